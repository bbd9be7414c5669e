package no.beldetra.skylume.chat.tabs;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.beldetra.skylume.party.PartyChatLine;
import no.beldetra.skylume.party.PartyMessage;
import no.beldetra.skylume.party.PartyMessageParser;
import no.beldetra.skylume.party.PartyMessageType;

/**
 * Classifies Hypixel chat lines; callers use the result only to attach local tab metadata.
 */
public final class HypixelChatClassifier {
  private static final PartyMessageParser PARTY_PARSER = new PartyMessageParser();

  private static final Pattern GUILD = Pattern.compile("(?i)^(?:\\[[^]]+]\\s*)*(?:Guild|Officer)\\s*>\\s*(.+?):\\s*(.*)$");
  private static final Pattern PRIVATE_INCOMING = Pattern.compile("(?i)^(?:\\[[^]]+]\\s*)*From\\s+(.+?):\\s*(.*)$");
  private static final Pattern PRIVATE_OUTGOING = Pattern.compile("(?i)^(?:\\[[^]]+]\\s*)*To\\s+(.+?):\\s*(.*)$");
  private static final Pattern WHISPER_INCOMING = Pattern.compile("(?i)^(.+?)\\s+whispers(?:\\s+to\\s+you)?\\s*:\\s*(.*)$");
  private static final Pattern WHISPER_OUTGOING = Pattern.compile("(?i)^You\\s+whisper(?:ed)?\\s+to\\s+(.+?)\\s*:\\s*(.*)$");
  private static final Pattern BRACKETED = Pattern.compile("\\[[^]]*]");
  private static final Pattern GUILD_NOTICE = Pattern.compile("(?i)^Guild > (.+?) (?:joined|left)\\.?$");
  private static final Pattern USERNAME = Pattern.compile("(?<![A-Za-z0-9_])[A-Za-z0-9_]{3,16}(?![A-Za-z0-9_])");

  public ChatMessageMetadata classify(String rawText, long receivedAt, boolean systemMessage) {
    String raw = rawText == null ? "" : rawText;
    String plain = PartyMessageParser.cleanFormatting(raw);

    Optional<PartyChatLine> party = PARTY_PARSER.parsePartyChat(plain);
    if (party.isPresent()) {
      return metadata(receivedAt, raw, plain, ChatChannel.PARTY, ChatDirection.UNSPECIFIED,
          party.get().speaker().playerName(), "", systemMessage);
    }

    Matcher guild = GUILD.matcher(plain);
    if (guild.matches()) {
      Optional<String> sender = playerName(guild.group(1));
      if (sender.isPresent())
        return metadata(receivedAt, raw, plain, ChatChannel.GUILD, ChatDirection.UNSPECIFIED,
            sender.get(), "", systemMessage);
    }

    ChatMessageMetadata directed = privateMessage(plain, raw, receivedAt, systemMessage);
    if (directed != null) return directed;

    PartyMessage partyOutput = PARTY_PARSER.parse(plain).orElse(null);
    if (partyOutput != null && partyOutput.type() != PartyMessageType.UNKNOWN_PARTY_MESSAGE
        && partyOutput.type() != PartyMessageType.DUNGEON_CLASS)
      return metadata(receivedAt, raw, plain, ChatChannel.PARTY, ChatDirection.UNSPECIFIED, "", "",
          systemMessage);

    Matcher guildNotice = GUILD_NOTICE.matcher(plain);
    if (guildNotice.matches() && playerName(guildNotice.group(1)).isPresent())
      return metadata(receivedAt, raw, plain, ChatChannel.GUILD, ChatDirection.UNSPECIFIED,
          "", "", systemMessage);

    return metadata(receivedAt, raw, plain, ChatChannel.UNKNOWN, ChatDirection.UNSPECIFIED, "",
        "", systemMessage);
  }

  private static ChatMessageMetadata privateMessage(String plain, String raw, long receivedAt,
      boolean systemMessage) {
    Matcher incoming = PRIVATE_INCOMING.matcher(plain);
    if (incoming.matches()) {
      Optional<String> sender = playerName(incoming.group(1));
      if (sender.isPresent())
        return metadata(receivedAt, raw, plain, ChatChannel.PRIVATE, ChatDirection.INCOMING,
            sender.get(), "", systemMessage);
    }
    Matcher outgoing = PRIVATE_OUTGOING.matcher(plain);
    if (outgoing.matches()) {
      Optional<String> receiver = playerName(outgoing.group(1));
      if (receiver.isPresent())
        return metadata(receivedAt, raw, plain, ChatChannel.PRIVATE, ChatDirection.OUTGOING,
            "", receiver.get(), systemMessage);
    }
    Matcher whisperOut = WHISPER_OUTGOING.matcher(plain);
    if (whisperOut.matches()) {
      Optional<String> receiver = playerName(whisperOut.group(1));
      if (receiver.isPresent())
        return metadata(receivedAt, raw, plain, ChatChannel.PRIVATE, ChatDirection.OUTGOING,
            "", receiver.get(), systemMessage);
    }
    Matcher whisperIn = WHISPER_INCOMING.matcher(plain);
    if (whisperIn.matches()) {
      Optional<String> sender = playerName(whisperIn.group(1));
      if (sender.isPresent())
        return metadata(receivedAt, raw, plain, ChatChannel.PRIVATE, ChatDirection.INCOMING,
            sender.get(), "", systemMessage);
    }
    return null;
  }

  private static Optional<String> playerName(String display) {
    if (display == null) return Optional.empty();
    String withoutRanks = BRACKETED.matcher(display).replaceAll(" ");
    Matcher match = USERNAME.matcher(withoutRanks);
    if (!match.find()) return Optional.empty();
    String candidate = match.group();
    return match.find() ? Optional.empty() : Optional.of(candidate);
  }

  private static ChatMessageMetadata metadata(long receivedAt, String raw, String plain,
      ChatChannel channel, ChatDirection direction, String sender, String receiver,
      boolean systemMessage) {
    return new ChatMessageMetadata(receivedAt, raw, plain, channel, direction, sender,
        receiver, systemMessage, true, false, false);
  }
}
