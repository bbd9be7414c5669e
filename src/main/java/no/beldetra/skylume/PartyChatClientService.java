/*
 * Decorates incoming chat lines that come from party members. Every message is first passed to
 * PartyCommandsClientService. Lines shown in chat (not the overlay) are then parsed, matched
 * against the party roster snapshot and the speaker's newest carry order, and turned into a
 * PartyChatPresentation under the user's display preferences. When that presentation has labels or
 * a highlight, a coloured prefix is placed before a copy of the original text. Carry customers'
 * prefixes also get a click action. Every early exit hands back the original component unchanged.
 */
package no.beldetra.skylume;

import java.util.Comparator;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import no.beldetra.skylume.carry.CarryCustomer;
import no.beldetra.skylume.carry.CarryOrder;
import no.beldetra.skylume.party.PartyChatHighlight;
import no.beldetra.skylume.party.PartyChatLine;
import no.beldetra.skylume.party.PartyChatPreferences;
import no.beldetra.skylume.party.PartyChatPresentation;
import no.beldetra.skylume.party.PartyMember;
import no.beldetra.skylume.party.PartyMessageParser;

public final class PartyChatClientService {
    private static final PartyMessageParser PARSER = new PartyMessageParser();

    private PartyChatClientService() {
    }

    public static Component decorate(Component original, boolean overlay) {
        // Runs before the null, overlay and setting checks, so command observation sees every
        // message, even when enhancements are off.
        PartyCommandsClientService.observePartyMessage(original, overlay);

        SkyLumeSettings settings = SkyLumeSettings.get();
        // Overlay (action bar) text and the disabled setting pass through untouched.
        if (original == null || overlay || !settings.partyChatEnhancementsEnabled) {
            return original;
        }

        // Parses the plain string, so styling in the original plays no part in recognition.
        Optional<PartyChatLine> parsed = PARSER.parsePartyChat(original.getString());
        if (parsed.isEmpty()) {
            return original;
        }

        PartyChatLine line = parsed.get();
        // Speakers missing from the roster snapshot get no decoration.
        Optional<PartyMember> member = PartyRoster.stateService()
                .snapshot()
                .member(line.speaker().playerName());
        if (member.isEmpty()) {
            return original;
        }

        // Passes the speaker's normalized name; latestCarry normalizes it again before comparing.
        Optional<CarryOrder> carryOrder = latestCarry(line.speaker().normalizedName());
        PartyChatPresentation presentation = PartyChatPresentation.resolve(
                member.get(),
                carryOrder,
                line.body(),
                localPlayerName(),
                new PartyChatPreferences(
                        settings.partyChatShowRank,
                        settings.partyChatShowPlannedClass,
                        settings.partyChatShowActiveClass,
                        settings.partyChatShowCarryStatus,
                        settings.partyChatHighlightActiveCustomer,
                        settings.partyChatHighlightWaitingCustomer,
                        settings.partyChatHighlightUnpaidCustomer,
                        settings.partyChatHighlightLeader,
                        settings.partyChatHighlightMentions));
        // Nothing to add, so the original is returned rather than an empty prefix.
        if (presentation.labels().isEmpty() && presentation.highlight() == PartyChatHighlight.NONE) {
            return original;
        }

        String prefixText = presentation.prefix();
        // Fallback text for when the presentation has labels or a highlight but an empty prefix.
        if (prefixText.isEmpty()) {
            prefixText = "[SkyLume] ";
        }
        ChatFormatting color = highlightColor(presentation.highlight());
        MutableComponent prefix = Component.literal(prefixText).withStyle(style -> {
            Style coloured = style.withColor(color);
            // Carry customers get a hover hint and a click that runs "/skylume chat-actions
            // <player>" with the roster's spelling of the name.
            if (presentation.carryCustomer()) {
                coloured = coloured
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.literal("Click for local carry quick actions")))
                        .withClickEvent(new ClickEvent.RunCommand(
                                "/skylume chat-actions " + member.get().playerName()));
            }
            return coloured;
        });
        // The prefix comes first, followed by a copy of the original, so the incoming component
        // itself is never appended to.
        return Component.empty().append(prefix).append(original.copy());
    }

    /**
     * Normalizes the name, keeps only orders whose customer has that normalized name, and returns
     * the one with the largest updatedAt. The result is empty when the session has no matching
     * order.
     */
    public static Optional<CarryOrder> latestCarry(String playerName) {
        String normalized = CarryCustomer.normalize(playerName);
        return CarryTracker.sessionService().snapshot().orders().stream()
                .filter(order -> order.customer().normalizedName().equals(normalized))
                .max(Comparator.comparingLong(CarryOrder::updatedAt));
    }

    /**
     * NONE is always gray. Other highlights read the configured name, or the default when no entry
     * exists, and uppercase it before lookup. For example, "gold" resolves to GOLD. A non-colour
     * format such as "bold" passes valueOf but fails isColor(), and an unknown name throws, so
     * both end up GRAY.
     */
    private static ChatFormatting highlightColor(PartyChatHighlight highlight) {
        if (highlight == PartyChatHighlight.NONE) {
            return ChatFormatting.GRAY;
        }
        String configured = SkyLumeSettings.get().partyChatHighlightColors
                .getOrDefault(highlight.name(), defaultColor(highlight));
        try {
            ChatFormatting resolved = ChatFormatting.valueOf(configured.toUpperCase(Locale.ROOT));
            return resolved.isColor() ? resolved : ChatFormatting.GRAY;
        } catch (IllegalArgumentException ignored) {
            return ChatFormatting.GRAY;
        }
    }

    /**
     * Used only when the settings map has no entry for this highlight.
     */
    private static String defaultColor(PartyChatHighlight highlight) {
        return switch (highlight) {
            case MENTION -> "GOLD";
            case ACTIVE_CUSTOMER -> "AQUA";
            case UNPAID_CUSTOMER -> "RED";
            case WAITING_CUSTOMER -> "YELLOW";
            case PARTY_LEADER -> "LIGHT_PURPLE";
            case NONE -> "GRAY";
        };
    }

    private static String localPlayerName() {
        Minecraft client = Minecraft.getInstance();
        // Uses the in-world player name, and falls back to the session user's name while no player
        // exists.
        return client.player == null ? client.getUser().getName() : client.player.getName().getString();
    }
}
