package no.beldetra.skylume.chat.tabs;

/** Direction for directed chat events such as private messages. */
public enum ChatDirection {
  INCOMING, OUTGOING, UNSPECIFIED
}
