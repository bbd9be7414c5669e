package no.beldetra.skylume.chat.tabs;

import java.util.Objects;

/** UI-policy layer for selecting Skylume's local native-chat tabs. */
public final class LocalChatTabController {
  private final LocalChatTabState state;
  private final Runnable refreshView;

  public LocalChatTabController(LocalChatTabState state, Runnable refreshView) {
    this.state = Objects.requireNonNull(state, "state");
    this.refreshView = Objects.requireNonNull(refreshView, "refreshView");
  }

  public boolean select(LocalChatTab tab) {
    boolean changed = state.select(tab);
    if (changed) refreshView.run();
    return changed;
  }
}
