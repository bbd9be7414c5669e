package no.beldetra.skylume.chat.tabs;

/** Metadata attached to a cached native Hypixel chat message. */
public record ChatMessageMetadata(
    long receivedAt,
    String rawText,
    String plainText,
    ChatChannel channel,
    ChatDirection direction,
    String sender,
    String receiver,
    boolean systemMessage,
    boolean allowedByFilters,
    boolean highlighted,
    boolean compacted
) {
  public ChatMessageMetadata {
    rawText = rawText == null ? "" : rawText;
    plainText = plainText == null ? "" : plainText;
    channel = channel == null ? ChatChannel.UNKNOWN : channel;
    direction = direction == null ? ChatDirection.UNSPECIFIED : direction;
    sender = sender == null ? "" : sender;
    receiver = receiver == null ? "" : receiver;
  }

  public ChatMessageMetadata withPresentation(boolean allowedByFilters, boolean highlighted,
      boolean compacted) {
    return new ChatMessageMetadata(receivedAt, rawText, plainText, channel, direction, sender,
        receiver, systemMessage, allowedByFilters, highlighted, compacted);
  }

  public ChatMessageMetadata withSystemMessage(boolean systemMessage) {
    return new ChatMessageMetadata(receivedAt, rawText, plainText, channel, direction, sender,
        receiver, systemMessage, allowedByFilters, highlighted, compacted);
  }
}
