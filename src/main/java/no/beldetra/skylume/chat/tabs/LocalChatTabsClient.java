/*
 * Tags each chat message with classification metadata and filters the chat component so only the
 * selected tab's messages stay visible. An incoming component is classified, stashed per thread by
 * prepareMessage, then bound to its GuiMessage in observeNew; messages missed there are classified
 * lazily by metadata(). Tab selection saves the current scroll, may send a server channel command
 * on Hypixel, and the controller calls back refreshAfterSelection to re-apply the filter and
 * restore the new tab's scroll. tick() re-runs the filter only when the configuration bitmask
 * changes or a refresh is pending. All of this state is static and shared by every caller.
 */
package no.beldetra.skylume.chat.tabs;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.SkyBlockLocationClient;
import no.beldetra.skylume.SkyLumeSettings;
import no.beldetra.skylume.chat.search.ChatSearchModule;
import no.beldetra.skylume.mixin.ChatComponentAccessor;

/**
 * Small stable facade used by the chat renderer and mixins.
 */
public final class LocalChatTabsClient {
	private static final HypixelChatClassifier CLASSIFIER = new HypixelChatClassifier();
	private static final LocalChatTabState STATE = new LocalChatTabState();
	private static final ChatChannelSession CHANNEL = new ChatChannelSession();
	/**
	 * Newest system message recognised as channel feedback; it stays visible in every tab while
	 * the bar is shown, and is cleared on tab selection, on reset, or when pruned.
	 */
	private static GuiMessage latestChannelFeedback;
	/**
	 * Makes the next tick() refresh the chat even when the configuration is unchanged.
	 */
	private static boolean feedbackRefreshPending;
	/**
	 * Identity keys keep two messages with equal content as separate entries.
	 */
	private static final Map<GuiMessage, ChatMessageMetadata> METADATA = new IdentityHashMap<>();
	/**
	 * Insertion order of METADATA keys, so pruning drops the oldest entries first.
	 */
	private static final ArrayDeque<GuiMessage> METADATA_ORDER = new ArrayDeque<>();
	private static final Predicate<GuiMessage> VISIBLE_FILTER = LocalChatTabsClient::isVisible;
	private static final ThreadLocal<PreparedPresentation> PREPARED = new ThreadLocal<>();

	private static final LocalChatTabController CONTROLLER = new LocalChatTabController(STATE, LocalChatTabsClient::refreshAfterSelection);
	private static Predicate<GuiMessage> searchFilter = message -> true;
	/**
	 * Starts at -1, which no bitmask from configuration() can equal (they fall in 0..15), so the
	 * first tick always refreshes.
	 */
	private static int lastConfiguration = -1;
	private static int chatBottomInset;

	private LocalChatTabsClient() {
	}

	/**
	 * Classifies an incoming message from its plain text before it is added to chat.
	 */
	public static ChatMessageMetadata classifyIncoming(Component original) {
		String text = original == null ? "" : original.getString();
		// The system flag is passed as false here; observeNew replaces it from the message source
		// when the prepared entry is bound.
		return CLASSIFIER.classify(text, System.currentTimeMillis(), false);
	}

	/** Carries display-only classification through Minecraft's synchronous chat flow to metadata binding. */
	public static void prepareMessage(Component component, ChatMessageMetadata metadata, boolean highlighted, boolean compacted) {
		PREPARED.set(new PreparedPresentation(component, metadata, highlighted, compacted));
	}

	public static void observeNew(GuiMessage message) {
		// A message already bound keeps its metadata, and METADATA_ORDER never gets a duplicate
		// entry.
		if (message == null || METADATA.containsKey(message)) {
			return;
		}

		PreparedPresentation prepared = PREPARED.get();
		// Removed right away so a leftover entry cannot attach to a later, unrelated message on
		// this thread.
		PREPARED.remove();
		ChatMessageMetadata metadata;
		// The prepared data is used only for the very same component instance; otherwise the
		// message text is classified again.
		if (prepared != null && prepared.component() == message.content()) {
			boolean system = message.source() != GuiMessageSource.PLAYER;
			metadata = prepared.metadata().withSystemMessage(system).withPresentation(true, prepared.highlighted(), prepared.compacted());
		} else {
			metadata = classify(message);
		}
		METADATA.put(message, metadata);
		rememberFeedback(message, metadata);
		METADATA_ORDER.addLast(message);
		pruneMetadata();

		SkyLumeSettings settings = SkyLumeSettings.get();
		boolean chatOpen = Minecraft.getInstance().screen instanceof ChatScreen;
		// Unread counts change only while the tab bar is shown.
		if (showTabBar()) {
			STATE.observe(metadata.channel(), chatOpen, settings.chatLocalTabsUnreadIndicators);
		}
		if (settings.chatSearchEnabled) {
			ChatSearchModule.observe(metadata);
		}
	}

	public static ChatMessageMetadata metadata(GuiMessage message) {
		if (message == null) {
			// A null message gets metadata for empty system text, which is not stored.
			return CLASSIFIER.classify("", System.currentTimeMillis(), true);
		}
		ChatMessageMetadata known = METADATA.get(message);
		if (known != null) {
			return known;
		}

		// Messages that were not seen by observeNew are classified lazily and remembered.
		ChatMessageMetadata classified = classify(message);
		METADATA.put(message, classified);
		METADATA_ORDER.addLast(message);
		pruneMetadata();
		return classified;
	}

	public static LocalChatTab activeTab() {
		LocalChatTab active = STATE.activeTab();
		// Writes the ALL fallback back into STATE, so the disabled tab is not reselected later.
		if (!isTabEnabled(active)) {
			STATE.select(LocalChatTab.ALL);
			return LocalChatTab.ALL;
		}
		return active;
	}

	public static boolean selectTab(LocalChatTab tab) {
		if (tab == null || !showTabBar() || !isTabEnabled(tab)) {
			return false;
		}

		HypixelChatChannel target = HypixelChatChannel.forTab(tab);
		// Tabs whose forTab result is null only filter locally and send no server command.
		if (SkyBlockLocationClient.inHypixel() && target != null) {
			CHANNEL.expire(now());
			// While an unexpired switch is pending, the tab stays unchanged and false is returned.
			if (CHANNEL.pending() != null) {
				return false;
			}
			Minecraft client = Minecraft.getInstance();
			if (client.getConnection() == null) {
				return false;
			}
			// If request returns false, no command is sent but the local tab still changes below.
			if (CHANNEL.request(target, now())) {
				try {
					client.getConnection().sendCommand(target.command());
				} catch (RuntimeException exception) {
					// The send failure becomes the error shown by channelStatus; the local
					// selection still proceeds.
					CHANNEL.fail("Could not change channel. Click a tab to retry.");
				}
			}
		}

		ChatComponent chat = Minecraft.getInstance().gui.getChat();
		ChatComponentAccessor access = (ChatComponentAccessor) chat;
		latestChannelFeedback = null;
		feedbackRefreshPending = true;
		// Saves the outgoing tab's scroll before the controller switches, so refreshAfterSelection
		// can restore each tab's own position.
		STATE.rememberScroll(activeTab(), access.skylume$getChatScrollbarPos());
		return CONTROLLER.select(tab);
	}

	public static void onChatOpened() {
		if (showTabBar()) {
			STATE.markActiveRead();
		}
		refreshVisibleMessages();
	}

	public static int unread(LocalChatTab tab) {
		SkyLumeSettings settings = SkyLumeSettings.get();
		return showTabBar() && settings.chatLocalTabsUnreadIndicators ? STATE.unread(tab) : 0;
	}

	public static List<LocalChatTab> enabledTabs() {
		List<LocalChatTab> tabs = new ArrayList<>(LocalChatTab.values().length);
		for (LocalChatTab tab : LocalChatTab.values()) {
			if (isTabEnabled(tab)) {
				tabs.add(tab);
			}
		}
		return List.copyOf(tabs);
	}

	public static boolean showTabBar() {
		SkyLumeSettings settings = SkyLumeSettings.get();
		return ChatChannelSession.enabled(settings.chatLocalTabsEnabled, settings.chatLocalTabsShowBar, SkyBlockLocationClient.inSkyBlock(), settings.chatLocalTabsOutsideSkyBlock);
	}

	/** Bitmask of tab bar visibility and enabled tabs; tick() refreshes the chat when it changes. */
	public static int configuration() {
		SkyLumeSettings s = SkyLumeSettings.get();
		// Example: bar shown with party and private enabled gives 1 | 2 | 8 = 11.
		return (showTabBar() ? 1 : 0)
				| (s.chatLocalTabsPartyEnabled ? 2 : 0)
				| (s.chatLocalTabsGuildEnabled ? 4 : 0)
				| (s.chatLocalTabsPrivateEnabled ? 8 : 0);
	}

	public static void tick() {
		CHANNEL.expire(now());
		int configuration = configuration();
		if (lastConfiguration == configuration && !feedbackRefreshPending) {
			return;
		}
		lastConfiguration = configuration;
		feedbackRefreshPending = false;
		// Falls back to the ALL tab when the selected tab has been disabled.
		activeTab();
		refreshVisibleMessages();
	}

	/** Clamped to the range 0..64. */
	public static void setChatBottomInset(int inset) {
		// Example: -5 becomes 0 and 100 becomes 64.
		chatBottomInset = Math.max(0, Math.min(64, inset));
	}

	public static int chatBottomInset() {
		// The saved inset applies only while the chat screen is open and the bar is shown;
		// otherwise it is 0.
		return showTabBar() && Minecraft.getInstance().screen instanceof ChatScreen ? chatBottomInset : 0;
	}

	// Lets the channel session track commands sent by the player.
	public static void onCommandSent(String command) {
		if (SkyBlockLocationClient.inHypixel()) {
			CHANNEL.sentCommand(command, now());
		}
	}

	public static void observeServerMessage(Component message, boolean overlay) {
		if (overlay || message == null || !SkyBlockLocationClient.inHypixel()) {
			return;
		}
		// A revision change after receive marks a channel state change caused by this message.
		int before = CHANNEL.revision();
		CHANNEL.receive(message.getString(), now());
		if (CHANNEL.revision() != before && CHANNEL.pending() == null && CHANNEL.error().isEmpty()
				&& CHANNEL.confirmed() != null && showTabBar() && activeTab() != LocalChatTab.PRIVATE) {
			LocalChatTab tab = CHANNEL.confirmed().tab();
			if (isTabEnabled(tab)) {
				// Unlike selectTab, this path saves no scroll and sends no command.
				CONTROLLER.select(tab);
			}
		}
	}

	public static boolean blocksPlainMessage(String message) {
		if (!showTabBar() || !SkyBlockLocationClient.inHypixel()) {
			return false;
		}
		// Expiring first stops a timed-out pending switch from blocking the message.
		CHANNEL.expire(now());
		return CHANNEL.blocksPlainMessage(message);
	}

	public static boolean switchingTo(LocalChatTab tab) {
		return CHANNEL.pending() != null && CHANNEL.pending().tab() == tab;
	}

	public static boolean channelWarning() {
		return CHANNEL.pending() != null || !CHANNEL.error().isEmpty();
	}

	public static String channelStatus() {
		if (!SkyBlockLocationClient.inHypixel()) {
			return "Local filters · server channel unchanged";
		}
		if (CHANNEL.pending() != null) {
			return "Switching to " + CHANNEL.pending().label() + "… · draft kept";
		}
		if (!CHANNEL.error().isEmpty()) {
			return CHANNEL.error() + " · draft kept";
		}
		String channel = CHANNEL.confirmed() == null ? "Server channel" : "Sending to " + CHANNEL.confirmed().label();
		// The private hint appears on whichever channel line applies.
		return activeTab() == LocalChatTab.PRIVATE ? channel + " · use /msg or /r for private messages" : channel;
	}

	public static String tabTooltip(LocalChatTab tab) {
		HypixelChatChannel channel = HypixelChatChannel.forTab(tab);
		// A tab with no channel is described as private messaging.
		String action = channel == null ? "Private messages · use /msg <player> or /r to reply"
				: tab == LocalChatTab.ALL ? "Show all messages · /chat all"
				: "Show " + channel.label() + " messages · /" + channel.command();
		return action + "\n" + channelStatus();
	}

	public static boolean isInActiveTab(GuiMessage message) {
		// With the bar hidden every message counts as in the active tab.
		return !showTabBar() || activeTab().accepts(metadata(message).channel());
	}

	public static void setSearchFilter(Predicate<GuiMessage> filter) {
		// A null filter restores the accept-everything default.
		searchFilter = filter == null ? message -> true : filter;
		refreshVisibleMessages();
	}

	public static void clearSearchFilter() {
		setSearchFilter(null);
	}

	/**
	 * Re-applies the visibility filter while keeping the current scroll position.
	 */
	public static void refreshVisibleMessages() {
		Minecraft client = Minecraft.getInstance();
		if (client == null || client.gui == null) {
			return;
		}

		ChatComponent chat = client.gui.getChat();
		int scrollPosition = ((ChatComponentAccessor) chat).skylume$getChatScrollbarPos();
		chat.setVisibleMessageFilter(VISIBLE_FILTER);
		// Resetting and then scrolling by the saved amount keeps the view in place after the
		// filter changes the message list.
		chat.resetChatScroll();
		chat.scrollChat(scrollPosition);
	}

	/**
	 * Clears tab, channel, metadata and search state unless the selected tab should be kept.
	 */
	public static void resetSession(boolean preserveSelectedTab) {
		if (preserveSelectedTab) {
			// Keeping the tab only re-applies the filter and leaves all stored state.
			refreshVisibleMessages();
			return;
		}
		STATE.reset();
		CHANNEL.reset();
		METADATA.clear();
		latestChannelFeedback = null;
		feedbackRefreshPending = false;
		METADATA_ORDER.clear();
		PREPARED.remove();
		searchFilter = message -> true;
		ChatSearchModule.clear();
		refreshVisibleMessages();
	}

	private static void refreshAfterSelection() {
		Minecraft client = Minecraft.getInstance();
		if (client == null || client.gui == null) {
			return;
		}
		ChatComponent chat = client.gui.getChat();
		chat.setVisibleMessageFilter(VISIBLE_FILTER);
		chat.resetChatScroll();
		// Uses the scroll saved for the newly active tab, not the current position.
		chat.scrollChat(STATE.scrollPosition(activeTab()));
	}

	private static boolean isVisible(GuiMessage message) {
		boolean inTab = isInActiveTab(message);
		// Search narrows messages only inside the active tab, while the feedback message passes
		// both checks.
		return (showTabBar() && message == latestChannelFeedback) || (inTab && searchFilter.test(message));
	}

	private static void rememberFeedback(GuiMessage message, ChatMessageMetadata metadata) {
		// Only system messages whose text the session treats as channel feedback are pinned.
		if (metadata.systemMessage() && ChatChannelSession.isFeedback(metadata.plainText())) {
			latestChannelFeedback = message;
			feedbackRefreshPending = true;
		}
	}

	private static long now() {
		// Monotonic milliseconds for channel timeouts, so wall clock changes do not affect them.
		return System.nanoTime() / 1_000_000L;
	}

	private static boolean isTabEnabled(LocalChatTab tab) {
		// Checked before the switch, which would throw on null.
		if (tab == null || tab == LocalChatTab.ALL) {
			return true;
		}
		SkyLumeSettings settings = SkyLumeSettings.get();
		return switch (tab) {
			case ALL -> true;
			case PARTY -> settings.chatLocalTabsPartyEnabled;
			case GUILD -> settings.chatLocalTabsGuildEnabled;
			case PRIVATE -> settings.chatLocalTabsPrivateEnabled;
		};
	}

	private static ChatMessageMetadata classify(GuiMessage message) {
		boolean system = message.source() != GuiMessageSource.PLAYER;
		return CLASSIFIER.classify(message.content().getString(), System.currentTimeMillis(), system);
	}

	private static void pruneMetadata() {
		// Example: chatMaxMessages 100 keeps max(128, 164) = 164 entries; 50 keeps 128.
		int maximum = Math.max(128, SkyLumeSettings.get().chatMaxMessages + 64);
		while (METADATA_ORDER.size() > maximum) {
			GuiMessage removed = METADATA_ORDER.removeFirst();
			METADATA.remove(removed);
			// Dropping the pinned feedback stops it from bypassing the filter once it is no longer
			// tracked.
			if (removed == latestChannelFeedback) {
				latestChannelFeedback = null;
			}
		}
	}

	/**
	 * Per-thread handoff from prepareMessage to observeNew, matched by component identity.
	 */
	private record PreparedPresentation(Component component, ChatMessageMetadata metadata, boolean highlighted, boolean compacted) {
	}
}
