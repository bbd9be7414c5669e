package no.beldetra.skylume.carry;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads coin amounts as players write them: "2,500,000", "1.5k", "25m", "2 b".
 */
public final class CoinAmountParser {
    /**
     * Group 1 is the number, whole or with one fraction, and may start with the dot as in ".5".
     * Group 2 is the optional suffix. No sign is allowed, so negative input never matches.
     */
    private static final Pattern AMOUNT = Pattern.compile("(\\d+(?:\\.\\d+)?|\\.\\d+)([kmbt]?)");

    private CoinAmountParser() {
    }

    /**
     * Commas, underscores and whitespace are ignored. One decimal point is allowed, followed by an
     * optional suffix in any case: k = thousand, m = million, b = billion, t = trillion. The result
     * must be a whole number of coins, so "1.5m" is 1,500,000 while "1.5" and "1.2345k" are
     * refused. Blank, negative, non-numeric, fractional or too large input throws
     * IllegalArgumentException, never ArithmeticException.
     */
    public static long parse(String text) {
        if (text == null) {
            throw new IllegalArgumentException("The coin amount is empty.");
        }
        // Separators and spaces go before matching, so "2 b", "2,500,000" and "1_000" all match.
        // Lower-casing lets "25M" match too.
        String compact = text.replaceAll("[,_\\s]", "").toLowerCase(Locale.ROOT);
        Matcher matcher = AMOUNT.matcher(compact);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("The coin amount is invalid: " + text);
        }
        int exponent = switch (matcher.group(2)) {
            case "k" -> 3;
            case "m" -> 6;
            case "b" -> 9;
            case "t" -> 12;
            default -> 0;
        };
        // E.g. "1.5k" is 1.5 scaled by 10^3, giving 1,500; the digits stay exact in BigDecimal,
        // with no floating point.
        BigDecimal coins = new BigDecimal(matcher.group(1)).scaleByPowerOfTen(exponent);
        try {
            // This throws when a fraction is left, as in "1.2345k" = 1,234.5, or when the value
            // exceeds Long.MAX_VALUE; both become IllegalArgumentException below.
            return coins.longValueExact();
        } catch (ArithmeticException exception) {
            throw new IllegalArgumentException("The coin amount is not a whole number of coins in range: " + text);
        }
    }
}
