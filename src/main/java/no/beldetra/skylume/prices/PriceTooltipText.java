package no.beldetra.skylume.prices;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Text formatting shared by price lines and profile reports. */
public final class PriceTooltipText {
    private PriceTooltipText() {
    }

    /**
     * Formats an amount with US digit grouping and at most one decimal, rounded half up and
     * without trailing zeros: 1234567.84 gives "1,234,567.8", 2500 gives "2,500".
     */
    public static String coins(BigDecimal amount) {
        // DecimalFormat must not be shared across threads without locking, so each call builds its
        // own. Locale.US fixes comma grouping and dot decimals whatever the default locale is.
        DecimalFormat format = new DecimalFormat("#,##0.#", DecimalFormatSymbols.getInstance(Locale.US));
        // DecimalFormat rounds half-even by default, which would turn 0.25 into "0.2"; half-up
        // gives "0.3".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(amount);
    }
}
