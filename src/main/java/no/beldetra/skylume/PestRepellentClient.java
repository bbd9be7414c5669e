/*
 * Tracks the Pest Repellent effect for the SkyBlock player by feeding a PestRepellentTimer from
 * three sources: chat messages, tab-list lines and footer, and the tooltips of an open "Active
 * Effects" menu. The timer is cleared whenever the player, profile id or profile name changes. On
 * a change from a known profile, the tab lines visible at that moment are recorded as stale and
 * skipped afterwards, so the old profile's tab text is not read back in. Tab and menu scanning
 * runs every tenth client tick. A one-line warning is sent in chat on the garden when the timer
 * yields one.
 */
package no.beldetra.skylume;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import no.beldetra.skylume.mixin.PlayerTabOverlayAccessor;
import no.beldetra.skylume.profile.SkyBlockProfileContext;
import no.beldetra.skylume.profile.SkyBlockProfileContextClient;
import no.beldetra.skylume.qol.PestRepellentTimer;
import no.beldetra.skylume.qol.StashMessageFilter;

public final class PestRepellentClient {
    /**
     * The clock is in milliseconds from nanoTime, which is monotonic and unaffected by wall-clock
     * changes.
     */
    private static final PestRepellentTimer TIMER = new PestRepellentTimer(() -> System.nanoTime() / 1_000_000L);
    private static int ticks;
    /**
     * Identity string "uuid:profileId:profileName" of the last profile seen. It is empty before
     * the first check.
     */
    private static String profile = "";
    /**
     * Tab lines captured at the last invalidate(). Any line still equal to one of these is not
     * passed to the timer.
     */
    private static Set<String> staleTab = Set.of();

    private PestRepellentClient() {
    }

    public static void observe(Component message, boolean overlay) {
        // Only non-overlay messages are read, and only when the feature is enabled and the player
        // is in SkyBlock.
        if (!overlay && SkyLumeSettings.get().pestRepellentEnabled && SkyBlockLocationClient.inSkyBlock()) {
            checkProfile();
            TIMER.observeChat(message.getString());
        }
    }

    public static void invalidate() {
        TIMER.clear();
        staleTab = Set.copyOf(tabLines(Minecraft.getInstance()));
    }

    public static String status() {
        return TIMER.status();
    }

    public static void tick(Minecraft client) {
        if (!SkyLumeSettings.get().pestRepellentEnabled || client.player == null || !SkyBlockLocationClient.inSkyBlock())
            return;
        checkProfile();
        // Throttles the scans below. For example, ticks 1–9 return here and tick 10 scans, while
        // the profile check above still runs every tick.
        if (++ticks % 10 != 0)
            return;
        for (String line : tabLines(client)) {
            // Tab text must differ from the snapshot taken at invalidate() before it reaches the
            // timer.
            if (!staleTab.contains(line))
                TIMER.observeTab(line);
        }
        if (client.screen instanceof AbstractContainerScreen<?> screen
                && StashMessageFilter.clean(screen.getTitle().getString()).matches("(?:\\(\\d+/\\d+\\) )?Active Effects")) {
            for (ItemStack stack : screen.getMenu().getItems()) {
                if (stack.isEmpty())
                    continue;
                String name = stack.getHoverName().getString();
                if (!StashMessageFilter.clean(name).startsWith("Pest Repellent"))
                    continue;
                for (Component line : stack.getTooltipLines(
                        Item.TooltipContext.EMPTY,
                        client.player,
                        TooltipFlag.NORMAL
                ))
                    TIMER.observeMenu(name, line.getString());
            }
        }
        // Because of short-circuit evaluation, takeWarning() is called only when warnings are
        // enabled and the island is "garden".
        if (SkyLumeSettings.get().pestRepellentWarning
                && SkyBlockLocationClient.island().equals("garden")
                && TIMER.takeWarning()) {
            client.player.sendSystemMessage(Component
                    .literal("SkyLume: Pest Repellent expires in less than a minute.")
                    .withColor(0xFFAA00));
        }
    }

    private static void checkProfile() {
        SkyBlockProfileContext context = SkyBlockProfileContextClient.current();
        String identity = context.playerUuid() + ":" + context.profileId() + ":" + context.profileName();
        if (!identity.equals(profile)) {
            // The first identity after startup only clears the timer. A switch from a known
            // identity also snapshots the current tab lines as stale.
            if (!profile.isBlank())
                invalidate();
            else
                TIMER.clear();
            profile = identity;
        }
    }

    private static List<String> tabLines(Minecraft client) {
        List<String> result = new ArrayList<>();
        if (client.getConnection() != null) {
            for (PlayerInfo player : client.getConnection().getListedOnlinePlayers()) {
                Component display = player.getTabListDisplayName();
                if (display != null)
                    result.add(StashMessageFilter.clean(display.getString()));
            }
        }
        if (client.gui != null) {
            Component footer = ((PlayerTabOverlayAccessor) client.gui.getTabList()).skylume$getFooter();
            if (footer != null) {
                // The footer is split on any line-break sequence (\R), and each line is cleaned
                // separately.
                for (String line : footer.getString().split("\\R"))
                    result.add(StashMessageFilter.clean(line));
            }
        }
        return result;
    }
}
