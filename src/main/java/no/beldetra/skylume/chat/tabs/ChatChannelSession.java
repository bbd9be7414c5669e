package no.beldetra.skylume.chat.tabs;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.beldetra.skylume.party.PartyMessage;
import no.beldetra.skylume.party.PartyMessageParser;
import no.beldetra.skylume.party.PartyMessageType;

/**
 * Tracks Hypixel's real server-side chat channel. This is separate from Skylume's local tab cache:
 * switching tabs may request a Hypixel channel change.
 */
public final class ChatChannelSession {
  private static final PartyMessageParser PARTY_PARSER = new PartyMessageParser();
  public static final long TIMEOUT_MILLIS = 6_000L;

  private static final Pattern CONFIRMATION =
      Pattern.compile("(?i)^You (?:are|'re) now in the (ALL|PARTY|GUILD|OFFICER|SKYBLOCK CO-OP) channel[.!]?$");
  private static final Pattern FALLBACK = Pattern.compile("(?i)^(?:"
      + "You are no longer in .+ and have been moved back to the ALL channel|"
      + "You are not in a party and were moved to the ALL channel|"
      + "The conversation you were in expired and you have been moved back to the ALL channel"
      + ")[.!]?$");
  private static final Pattern REJECTION = Pattern.compile(
      "(?i)^You (?:are not (?:currently )?in (?:a party|a guild|a co-op)|do not have a co-op|"
          + "must be (?:a guild officer|an officer or guild master) to use this channel)[.!]?$");
  private static final Pattern COMMAND = Pattern.compile("(?i)^/?chat\\s+(\\S+)\\s*$");

  private HypixelChatChannel confirmed;
  private HypixelChatChannel pending;
  private long requestedAt;
  private boolean ambiguousReply;
  private String error = "";
  private int revision;

  public HypixelChatChannel confirmed() { return confirmed; }
  public HypixelChatChannel pending() { return pending; }
  public String error() { return error; }
  public int revision() { return revision; }

  public static boolean enabled(boolean enabled, boolean showBar,
      boolean inSkyBlock, boolean outsideSkyBlock) {
    return enabled && showBar && (inSkyBlock || outsideSkyBlock);
  }

  /** Returns true when a command should be sent to the Hypixel server. */
  public boolean request(HypixelChatChannel target, long now) {
    expire(now);
    if (target == null || pending != null) return false;
    if (confirmed == target && error.isEmpty()) return false;
    pending = target;
    requestedAt = now;
    ambiguousReply = false;
    error = "";
    revision++;
    return true;
  }

  /** Tracks channel commands typed by the player. */
  public void sentCommand(String command, long now) {
    Matcher matcher = COMMAND.matcher(command == null ? "" : command.trim());
    if (!matcher.matches()) return;
    HypixelChatChannel target = HypixelChatChannel.named(matcher.group(1));
    if (target == null || target == pending) return;
    ambiguousReply = pending != null;
    pending = target;
    requestedAt = now;
    error = "";
    revision++;
  }

  /** @return true when this visible message belonged to the channel-control flow. */
  public boolean receive(String visibleText, long now) {
    String clean = PartyMessageParser.cleanFormatting(visibleText);
    Matcher confirmation = CONFIRMATION.matcher(clean);
    if (confirmation.matches()) {
      confirmed = HypixelChatChannel.named(confirmation.group(1));
      if (pending == null || pending == confirmed) finish();
      revision++;
      return true;
    }

    if (FALLBACK.matcher(clean).matches()) {
      confirmed = HypixelChatChannel.ALL;
      finish();
      revision++;
      return true;
    }

    // Selecting the current channel again only yields an "already in this channel" reply.
    if (pending != null && !ambiguousReply && isAlreadySelected(clean)) {
      confirmed = pending;
      finish();
      revision++;
      return true;
    }

    if (REJECTION.matcher(clean).matches()) {
      if (pending != null) fail(clean);
      else if (confirmed == HypixelChatChannel.PARTY && clean.toLowerCase(Locale.ROOT).contains("party")) {
        partyEnded();
      }
      return true;
    }

    if (confirmed == HypixelChatChannel.PARTY && (pending == null || pending == HypixelChatChannel.PARTY)) {
      Optional<PartyMessage> partyMessage = PARTY_PARSER.parse(clean);
      if (partyMessage.isPresent() && partyMessage.get().type() == PartyMessageType.PARTY_ENDED) {
        partyEnded();
        return true;
      }
    }

    expire(now);
    return false;
  }

  private void partyEnded() {
    confirmed = null;
    fail("Party ended. Click All or another tab.");
  }

  /** Returns true for channel-switch feedback lines. */
  public static boolean isFeedback(String visibleText) {
    String clean = PartyMessageParser.cleanFormatting(visibleText);
    return CONFIRMATION.matcher(clean).matches()
        || FALLBACK.matcher(clean).matches()
        || REJECTION.matcher(clean).matches()
        || isAlreadySelected(clean);
  }

  private static boolean isAlreadySelected(String clean) {
    String lower = clean.toLowerCase(Locale.ROOT);
    return lower.equals("you are already in this channel!")
        || lower.equals("you are already in this channel.");
  }

  public void expire(long now) {
    if (pending == null || now - requestedAt < TIMEOUT_MILLIS) return;
    confirmed = null;
    fail("Channel not confirmed. Click a tab to retry.");
  }

  public void fail(String message) {
    pending = null;
    error = message;
    revision++;
  }

  /** Blocks plain messages while a switch is pending or failed. Commands are never blocked. */
  public boolean blocksPlainMessage(String message) {
    return message != null && !message.isBlank() && !message.stripLeading().startsWith("/")
        && (pending != null || !error.isEmpty());
  }

  public void reset() {
    confirmed = null;
    finish();
    revision++;
  }

  private void finish() {
    pending = null;
    error = "";
    ambiguousReply = false;
  }
}
