package no.beldetra.skylume.chat.tabs;

import java.util.EnumMap;

/** Mutable client-session state for local unread and tab navigation only. */
public final class LocalChatTabState {
  private final EnumMap<ChatChannel, Integer> unread = new EnumMap<>(ChatChannel.class);
  private final EnumMap<LocalChatTab, Integer> scrollPositions = new EnumMap<>(LocalChatTab.class);
  private LocalChatTab activeTab = LocalChatTab.ALL;

  public LocalChatTabState() {
    reset();
  }

  public LocalChatTab activeTab() { return activeTab; }

  public boolean select(LocalChatTab tab) {
    LocalChatTab next = tab == null ? LocalChatTab.ALL : tab;
    boolean changed = next != activeTab;
    activeTab = next;
    markActiveRead();
    return changed;
  }

  public void observe(ChatChannel channel, boolean chatOpen, boolean unreadEnabled) {
    ChatChannel key = channel == null ? ChatChannel.UNKNOWN : channel;
    if (!unreadEnabled || chatOpen && activeTab.accepts(key)) return;
    unread.merge(key, 1, LocalChatTabState::saturatingAdd);
  }

  public int unread(LocalChatTab tab) {
    LocalChatTab key = tab == null ? LocalChatTab.ALL : tab;
    if (key == LocalChatTab.ALL) {
      long total = 0;
      for (int count : unread.values()) total += count;
      return (int) Math.min(Integer.MAX_VALUE, total);
    }
    return unread.getOrDefault(ChatChannel.valueOf(key.name()), 0);
  }

  public void markActiveRead() {
    if (activeTab == LocalChatTab.ALL) unread.replaceAll((ignored, count) -> 0);
    else unread.put(ChatChannel.valueOf(activeTab.name()), 0);
  }

  public void rememberScroll(LocalChatTab tab, int position) {
    scrollPositions.put(tab == null ? LocalChatTab.ALL : tab, Math.max(0, position));
  }

  public int scrollPosition(LocalChatTab tab) {
    return scrollPositions.getOrDefault(tab == null ? LocalChatTab.ALL : tab, 0);
  }

  public void reset() {
    activeTab = LocalChatTab.ALL;
    clearTransient();
  }

  public void resetForWorldChange() {
    LocalChatTab selected = activeTab;
    clearTransient();
    activeTab = selected;
  }

  private void clearTransient() {
    unread.clear();
    scrollPositions.clear();
    for (ChatChannel channel : ChatChannel.values()) unread.put(channel, 0);
    for (LocalChatTab tab : LocalChatTab.values()) scrollPositions.put(tab, 0);
  }

  private static int saturatingAdd(int left, int right) {
    return left > Integer.MAX_VALUE - right ? Integer.MAX_VALUE : left + right;
  }
}
