/*
 * Loads an enchantment catalog once from a bundled JSON resource, then on each SkyBlock item
 * tooltip recolors the parts of lines that the catalog matches against the item's enchantment
 * levels. Levels come from the item's custom data, and the catalog returns character spans over
 * the code-stripped line text. Lines still carrying legacy § codes are first rebuilt into styled
 * components, so the recoloring walk sees the same plain text the spans were computed on.
 */
package no.beldetra.skylume;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.core.component.DataComponents;

import no.beldetra.skylume.accessories.SkyBlockItemIdentity;
import no.beldetra.skylume.qol.EnchantmentColors;

/** Wires the enchantment catalog into item tooltips. */
public final class EnchantmentColorsClient {
    /**
     * Stays null when the resource is missing or fails to parse; the tooltip callback then does
     * nothing.
     */
    private static EnchantmentColors catalog;

    private EnchantmentColorsClient() {}

    public static void initialize() {
        // A load failure is logged and the callback is still registered.
        try (var input = EnchantmentColorsClient.class.getResourceAsStream("/assets/skylume/data/enchantments.json")) {
            if (input != null) {
                catalog = new EnchantmentColors(new InputStreamReader(input, StandardCharsets.UTF_8));
            }
        } catch (Exception exception) {
            SkyLumeClient.LOGGER.error("Could not load enchantment catalog", exception);
        }
        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> {
            if (catalog == null || !SkyLumeSettings.get().enchantmentColorsEnabled || !SkyBlockLocationClient.inSkyBlock() || SkyBlockItemIdentity.id(stack).isBlank()) return;
            var enchants = new HashMap<String, Integer>();
            var custom = stack.get(DataComponents.CUSTOM_DATA);
            if (custom != null) {
                var root = custom.copyTag();
                var extra = root.getCompoundOrEmpty("ExtraAttributes");
                // Prefers ExtraAttributes.enchantments and falls back to a root-level enchantments
                // tag; a missing tag gives no entries.
                var tag = extra.getCompound("enchantments").orElseGet(() -> root.getCompoundOrEmpty("enchantments"));
                for (String name : tag.keySet()) enchants.put(name, tag.getIntOr(name, 0));
            }
            // Starts at 1, leaving the first line (the item name) alone.
            for (int index = 1; index < lines.size(); index++) {
                var line = lines.get(index);
                // Codes are stripped so span offsets line up with the text seen during the visit
                // below.
                var clean = line.getString().replaceAll("§[0-9a-fk-orA-FK-OR]", "");
                List<EnchantmentColors.Span> spans = catalog.spans(
                        clean,
                        enchants,
                        SkyLumeSettings.get().enchantmentPerfectColor & 0x00ffffff,
                        SkyLumeSettings.get().enchantmentNearColor & 0x00ffffff);
                if (spans.isEmpty()) continue;
                if (line.getString().indexOf('\u00a7') >= 0) line = legacyStyles(line);
                var recolored = net.minecraft.network.chat.Component.empty();
                // Single-element array so the lambda can advance the count of characters in
                // earlier segments.
                final int[] offset = {0};
                line.visit((style, text) -> {
                    int local = 0;
                    // Splits each segment at span edges. For a segment at offset 10 of length 8
                    // and a span [12,15): run 0..2 keeps its style, 2..5 gets the span color, 5..8
                    // keeps its style again.
                    while (local < text.length()) {
                        int absolute = offset[0] + local;
                        int run = text.length();
                        var replacement = style;
                        for (var span : spans) {
                            if (absolute >= span.start() && absolute < span.end()) {
                                replacement = style.withColor(span.color());
                                run = Math.min(run, span.end() - offset[0]);
                                break;
                            }
                            if (span.start() > absolute) run = Math.min(run, span.start() - offset[0]);
                        }
                        recolored.append(net.minecraft.network.chat.Component.literal(text.substring(local, run)).setStyle(replacement));
                        local = run;
                    }
                    offset[0] += text.length();
                    // Returning empty tells visit to continue to the next segment.
                    return java.util.Optional.empty();
                }, net.minecraft.network.chat.Style.EMPTY);
                lines.set(index, recolored);
            }
        });
    }

    /**
     * Walks the formatted text code point by code point and groups consecutive characters with the
     * same style into one literal, so § codes become styles and vanish from the text.
     */
    private static net.minecraft.network.chat.Component legacyStyles(
            net.minecraft.network.chat.Component source) {
        var out = net.minecraft.network.chat.Component.empty();
        var text = new StringBuilder();
        final net.minecraft.network.chat.Style[] previous = {net.minecraft.network.chat.Style.EMPTY};
        net.minecraft.util.StringDecomposer.iterateFormatted(source, net.minecraft.network.chat.Style.EMPTY, (index, style, codePoint) -> {
            // A style change closes the current group; the empty check avoids emitting a blank
            // first component.
            if (!style.equals(previous[0]) && !text.isEmpty()) {
                out.append(net.minecraft.network.chat.Component.literal(text.toString()).setStyle(previous[0]));
                text.setLength(0);
            }
            previous[0] = style;
            text.appendCodePoint(codePoint);
            return true;
        });
        if (!text.isEmpty()) {
            out.append(net.minecraft.network.chat.Component.literal(text.toString()).setStyle(previous[0]));
        }
        return out;
    }
}
