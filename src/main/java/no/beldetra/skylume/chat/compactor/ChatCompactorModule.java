/*
 * Merges a repeated chat line into a single line with a repeat counter. compact runs on each
 * incoming game message and searches recent chat entries for a case-insensitive text match. On a
 * match it deletes the old entry from both message lists and returns the incoming text with a
 * styled counter appended. METADATA, keyed by component identity, remembers each returned
 * component's plain text, original component and count, so later repeats keep counting up.
 */
package no.beldetra.skylume.chat.compactor;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import no.beldetra.skylume.SkyLumeSettings;
import no.beldetra.skylume.chat.copy.ChatCopyText;
import no.beldetra.skylume.mixin.ChatComponentAccessor;

public final class ChatCompactorModule {
    /**
     * Identity keys tie each entry to the exact component object that was returned, not to any
     * equal one.
     */
    private static final Map<Component, CompactMetadata> METADATA = new IdentityHashMap<>();

    private ChatCompactorModule() {
    }

    public static Component compact(ChatComponent chat, Component incoming) {
        SkyLumeSettings settings = SkyLumeSettings.get();
        // A disabled compactor drops all metadata, so counting starts over when it is turned back
        // on.
        if (incoming == null || !settings.chatCompactorEnabled) {
            reset();
            return incoming;
        }

        String baseText = ChatCopyText.normalize(incoming.getString());
        // Blank lines are recorded but never merged.
        if (baseText.isBlank()) {
            remember(incoming, baseText, incoming, 1);
            return incoming;
        }

        ChatComponentAccessor access = (ChatComponentAccessor) chat;
        // Index 0 is the newest entry, so CONSECUTIVE's distance of 1 checks only the last line.
        List<GuiMessage> messages = access.skylume$getAllMessages();
        int attemptDistance = attemptDistance(chat, messages.size(), settings);
        for (int index = 0; index < attemptDistance; index++) {
            GuiMessage candidate = messages.get(index);
            CompactMetadata candidateMetadata = METADATA.get(candidate.content());
            // A merged line's displayed text includes its counter, so its remembered base text is
            // compared instead; lines without metadata are normalized on the spot.
            String candidateText = candidateMetadata == null
                    ? ChatCopyText.normalize(candidate.content().getString())
                    : candidateMetadata.baseText();
            if (!baseText.equalsIgnoreCase(candidateText)) {
                continue;
            }
            Component candidateBase = candidateMetadata == null
                    ? candidate.content()
                    : candidateMetadata.baseComponent();
            // With style checking on, the whole incoming component must equal the candidate's
            // original component, not only its text.
            if (settings.chatCompactorCheckStyle && !incoming.equals(candidateBase)) {
                continue;
            }

            // A match without metadata counts as the second occurrence, and a known one adds one;
            // e.g. a line showing 3 repeats becomes 4.
            int count = candidateMetadata == null ? 2 : candidateMetadata.occurrences() + 1;
            // The old line is removed from the logical list and from its wrapped display lines,
            // which are matched by parent identity.
            removeMessage(access, index, candidate);
            MutableComponent compacted = incoming.copy()
                    .append(Component.literal(" "))
                    .append(renderCounter(settings, count));
            // The old component's entry is dropped, so only the newest merged line carries the
            // count.
            METADATA.remove(candidate.content());
            remember(compacted, baseText, incoming, count);
            return compacted;
        }

        remember(incoming, baseText, incoming, 1);
        return incoming;
    }

    public static void reset() {
        METADATA.clear();
    }

    private static int attemptDistance(ChatComponent chat, int messageCount, SkyLumeSettings settings) {
        if (messageCount <= 0) {
            return 0;
        }
        ChatCompactorMatchMode mode = ChatCompactorMatchMode.fromConfig(settings.chatCompactorMatchMode);
        int distance = switch (mode) {
            case CONSECUTIVE -> 1;
            case RECENT_MESSAGES -> settings.chatCompactorDistance;
            case VISIBLE_CHAT -> chat.getLinesPerPage();
        };
        // The distance is at least 1 and at most the number of stored messages; e.g. a configured
        // 50 with 12 messages scans 12.
        return Math.min(messageCount, Math.max(1, distance));
    }

    private static void removeMessage(ChatComponentAccessor access, int logicalIndex, GuiMessage candidate) {
        access.skylume$getAllMessages().remove(logicalIndex);
        access.skylume$getTrimmedMessages().removeIf(line -> line.parent() == candidate);
    }

    /**
     * Builds the counter from the resolved format. Each $ becomes the count in the count colour.
     * &-codes switch the style of the text that follows, which starts in the base colour.
     */
    private static Component renderCounter(SkyLumeSettings settings, int count) {
        String format = ChatCompactorPreset.fromConfig(settings.chatCompactorPreset)
                .resolve(settings.chatCompactorCustomFormat);
        ChatFormatting baseColor = formatting(ChatCompactorColor.fromConfig(
                settings.chatCompactorColor,
                ChatCompactorColor.GRAY
        ));
        ChatFormatting countColor = formatting(ChatCompactorColor.fromConfig(
                settings.chatCompactorCountColor,
                ChatCompactorColor.WHITE
        ));
        MutableComponent result = Component.empty();
        StringBuilder literal = new StringBuilder();
        Style currentStyle = Style.EMPTY.applyFormat(baseColor);

        for (int index = 0; index < format.length(); index++) {
            char character = format.charAt(index);
            if (character == '$') {
                appendLiteral(result, literal, currentStyle);
                result.append(Component.literal(Integer.toString(count)).withStyle(countColor));
                continue;
            }
            // An & at the end of the format, or one followed by an unknown code, stays as plain
            // text.
            if (character == '&' && index + 1 < format.length()) {
                ChatFormatting formatting = legacyFormatting(format.charAt(index + 1));
                if (formatting != null) {
                    appendLiteral(result, literal, currentStyle);
                    // &r returns to the base colour, a colour code replaces the whole style, and
                    // other codes such as &l add to the current style; e.g. "&l[x$]" renders "[x"
                    // and "]" bold in the base colour.
                    currentStyle = formatting == ChatFormatting.RESET
                            ? Style.EMPTY.applyFormat(baseColor)
                            : formatting.isColor()
                            ? Style.EMPTY.applyFormat(formatting)
                            : currentStyle.applyFormat(formatting);
                    index++;
                    continue;
                }
            }
            literal.append(character);
        }

        appendLiteral(result, literal, currentStyle);
        return result;
    }

    private static void appendLiteral(MutableComponent result, StringBuilder literal, Style style) {
        // Empty runs add no component, so adjacent codes or $ signs leave no empty pieces.
        if (literal.isEmpty()) {
            return;
        }
        result.append(Component.literal(literal.toString()).setStyle(style));
        literal.setLength(0);
    }

    private static ChatFormatting legacyFormatting(char code) {
        // Codes are case-insensitive; unknown characters give null, so the caller keeps the & as
        // text.
        return switch (Character.toLowerCase(code)) {
            case '0' -> ChatFormatting.BLACK;
            case '1' -> ChatFormatting.DARK_BLUE;
            case '2' -> ChatFormatting.DARK_GREEN;
            case '3' -> ChatFormatting.DARK_AQUA;
            case '4' -> ChatFormatting.DARK_RED;
            case '5' -> ChatFormatting.DARK_PURPLE;
            case '6' -> ChatFormatting.GOLD;
            case '7' -> ChatFormatting.GRAY;
            case '8' -> ChatFormatting.DARK_GRAY;
            case '9' -> ChatFormatting.BLUE;
            case 'a' -> ChatFormatting.GREEN;
            case 'b' -> ChatFormatting.AQUA;
            case 'c' -> ChatFormatting.RED;
            case 'd' -> ChatFormatting.LIGHT_PURPLE;
            case 'e' -> ChatFormatting.YELLOW;
            case 'f' -> ChatFormatting.WHITE;
            case 'k' -> ChatFormatting.OBFUSCATED;
            case 'l' -> ChatFormatting.BOLD;
            case 'm' -> ChatFormatting.STRIKETHROUGH;
            case 'n' -> ChatFormatting.UNDERLINE;
            case 'o' -> ChatFormatting.ITALIC;
            case 'r' -> ChatFormatting.RESET;
            default -> null;
        };
    }

    private static ChatFormatting formatting(ChatCompactorColor color) {
        return switch (color) {
            case DARK_GRAY -> ChatFormatting.DARK_GRAY;
            case GRAY -> ChatFormatting.GRAY;
            case WHITE -> ChatFormatting.WHITE;
            case AQUA -> ChatFormatting.AQUA;
            case YELLOW -> ChatFormatting.YELLOW;
            case GOLD -> ChatFormatting.GOLD;
            case GREEN -> ChatFormatting.GREEN;
            case RED -> ChatFormatting.RED;
            case LIGHT_PURPLE -> ChatFormatting.LIGHT_PURPLE;
        };
    }

    private static void remember(Component rendered, String baseText, Component baseComponent, int count) {
        // Keep the metadata map bounded.
        if (METADATA.size() > 1_024) {
            METADATA.clear();
        }
        METADATA.put(rendered, new CompactMetadata(baseText, baseComponent, count));
    }

    private record CompactMetadata(String baseText, Component baseComponent, int occurrences) {
    }
}
