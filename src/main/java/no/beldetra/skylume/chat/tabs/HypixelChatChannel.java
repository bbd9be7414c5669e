package no.beldetra.skylume.chat.tabs;

import java.util.Locale;

/** Hypixel chat channels selectable with the chat command. */
public enum HypixelChatChannel {
  ALL("All", "all"),
  PARTY("Party", "party"),
  GUILD("Guild", "guild"),
  OFFICER("Officer", "officer"),
  COOP("Co-op", "coop");

  private final String label;
  private final String argument;

  HypixelChatChannel(String label, String argument) {
    this.label = label;
    this.argument = argument;
  }

  public String label() { return label; }
  public String command() { return "chat " + argument; }

  public LocalChatTab tab() {
    return switch (this) {
      case ALL, COOP -> LocalChatTab.ALL;
      case PARTY -> LocalChatTab.PARTY;
      case GUILD, OFFICER -> LocalChatTab.GUILD;
    };
  }

  public static HypixelChatChannel forTab(LocalChatTab tab) {
    return switch (tab) {
      case ALL -> ALL;
      case PARTY -> PARTY;
      case GUILD -> GUILD;
      case PRIVATE -> null;
    };
  }

  public static HypixelChatChannel named(String value) {
    if (value == null) return null;
    return switch (value.toLowerCase(Locale.ROOT)) {
      case "a", "all" -> ALL;
      case "p", "party" -> PARTY;
      case "g", "guild" -> GUILD;
      case "o", "officer" -> OFFICER;
      case "coop", "co-op", "skyblock co-op" -> COOP;
      default -> null;
    };
  }
}
