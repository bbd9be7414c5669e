/*
 * Recolors chat messages that mention the local player or match a custom highlight rule. It reads
 * the current settings for each message and checks for a mention and then the rules, each only
 * when its setting is on. A match returns a new component that applies the chosen color as a
 * parent style over a copy of the original. Overlay messages, null messages and messages with no
 * match come back unchanged.
 */
package no.beldetra.skylume.chat.highlights;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.SkyLumeSettings;

public final class ChatHighlightsModule {
    private ChatHighlightsModule() {
    }

    public static Component decorate(Component original, boolean overlay) {
        if (original == null || overlay) {
            return original;
        }

        SkyLumeSettings settings = SkyLumeSettings.get();
        var client = Minecraft.getInstance();
        // Before a player entity exists, the account user name stands in for the player's display
        // name.
        String playerName = client.player == null ? client.getUser().getName() : client.player.getName().getString();
        String text = original.getString();

        boolean mention = settings.chatHighlightMentions
                && ChatHighlightMatcher.containsPlayerName(text, playerName);
        ChatHighlightRule matchingRule = null;

        if (settings.chatHighlightCustomTerms) {
            // The first matching rule in saved order wins.
            for (ChatHighlightRule rule : settings.chatHighlightRules) {
                if (rule != null && rule.matches(text)) {
                    matchingRule = rule;
                    break;
                }
            }
        }

        if (!mention && matchingRule == null) {
            return original;
        }

        // When there is no mention, the check above guarantees a matching rule, so `matchingRule`
        // is non-null here.
        ChatHighlightColor color = mention
                ? ChatHighlightColor.fromConfig(settings.chatHighlightColor)
                : ChatHighlightColor.fromConfig(matchingRule.color);
        ChatFormatting formatting = formatting(color);

        // The mention color takes precedence over the matching rule's color.
        return Component.empty().withStyle(formatting).append(original.copy());
    }

    /**
     * Maps each highlight color to the game formatting code of the same name. The switch covers
     * every constant, so it needs no default.
     */
    private static ChatFormatting formatting(ChatHighlightColor color) {
        return switch (color) {
            case GOLD -> ChatFormatting.GOLD;
            case AQUA -> ChatFormatting.AQUA;
            case YELLOW -> ChatFormatting.YELLOW;
            case LIGHT_PURPLE -> ChatFormatting.LIGHT_PURPLE;
            case GREEN -> ChatFormatting.GREEN;
            case RED -> ChatFormatting.RED;
            case WHITE -> ChatFormatting.WHITE;
        };
    }
}
