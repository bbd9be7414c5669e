package no.beldetra.skylume.chat.tabs;

/** Client-side Skylume tab. ALL is also the fallback when no tab is given. */
public enum LocalChatTab {
  ALL, PARTY, GUILD, PRIVATE;

  public boolean accepts(ChatChannel channel) {
    return this == ALL || channel != null && name().equals(channel.name());
  }
}
