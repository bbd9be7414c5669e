package no.beldetra.skylume.chat.tabs;

/** Local Skylume chat tab represented by a cached message. */
public enum ChatChannel {
  PARTY, GUILD, PRIVATE, UNKNOWN
}
