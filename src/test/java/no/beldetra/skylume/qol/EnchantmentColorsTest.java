package no.beldetra.skylume.qol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Colours from the bundled enchantment data: maximum level perfect, one below it near. */
class EnchantmentColorsTest {
    private static final int PERFECT = 0xFFAA00;
    private static final int NEAR = 0xFFFF55;

    @Test
    void maxLevelIsPerfectOneBelowIsNearOthersStayPlain() throws Exception {
        EnchantmentColors colors;
        // The bundled enchantment data decides which level is the maximum.
        try (var input = EnchantmentColors.class.getResourceAsStream("/assets/skylume/data/enchantments.json")) {
            colors = new EnchantmentColors(new InputStreamReader(input, StandardCharsets.UTF_8));
        }
        String lore = "Sharpness VII, Critical VI, Ender Slayer V, Ultimate Wise V";
        // Spans are start-inclusive, end-exclusive character offsets. "Sharpness VII" is 0 to 13
        // and "Critical VI" is 15 to 26. "Ender Slayer V" at 28 to 42 stays plain.
        assertEquals(List.of(new EnchantmentColors.Span(0, 13, PERFECT), new EnchantmentColors.Span(15, 26, NEAR),
                        new EnchantmentColors.Span(44, 59, PERFECT)),
                colors.spans(lore, Map.of(), PERFECT, NEAR));
        // A lore level that disagrees with the item's own data is not coloured.
        assertEquals(List.of(), colors.spans("Sharpness VII", Map.of("sharpness", 6), PERFECT, NEAR));
        // Lore with no enchantment in it yields no spans.
        assertEquals(List.of(), colors.spans("Made by Steve, 2 days ago", Map.of(), PERFECT, NEAR));
    }
}
