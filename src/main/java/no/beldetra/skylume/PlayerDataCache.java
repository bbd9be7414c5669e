/*
 * Reads the Booster Cookie's remaining time from chest menus whose title contains "cookie" or
 * "skyblock menu". It stores that time in settings as an absolute expiry and formats what is left
 * for display. capture scans the items in order: the first tooltip that mentions a cookie or buff
 * and holds a parseable duration sets the expiry and ends the scan. If no item yields a duration
 * but a Booster Cookie item was seen, any stored future expiry is cleared. cookieStatus and
 * hasCookieDuration compare the stored expiry with the current clock.
 */
package no.beldetra.skylume;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class PlayerDataCache {
	/**
	 * Every part is optional, so the pattern also matches empty stretches between characters, and
	 * extractDuration skips those. A full match looks like "3d 4h 5m".
	 */
	private static final Pattern DURATION = Pattern.compile("(?i)(?:\\b(\\d+)d)?\\s*(?:\\b(\\d+)h)?\\s*(?:\\b(\\d+)m)?");

	private PlayerDataCache() { }

	public static void capture(Screen screen) {
		Minecraft client = Minecraft.getInstance();
		if (client.player == null || !(screen instanceof AbstractContainerScreen<?> containerScreen)
			|| !(containerScreen.getMenu() instanceof ChestMenu menu)) {
			return;
		}
		String title = screen.getTitle().getString().toLowerCase(Locale.ROOT);
		if (!title.contains("cookie") && !title.contains("skyblock menu")) {
			return;
		}
		boolean inactiveCookie = false;
		for (ItemStack stack : menu.getItems()) {
			if (stack.isEmpty()) {
				continue;
			}
			List<String> tooltipLines = stack.getTooltipLines(Item.TooltipContext.EMPTY, client.player, TooltipFlag.NORMAL)
				.stream()
				.map(component -> component.getString())
				.toList();
			String tooltip = String.join(" ", tooltipLines);
			String normalized = tooltip.toLowerCase(Locale.ROOT);
			if (!normalized.contains("cookie") && !normalized.contains("buff")) {
				continue;
			}
			CachedDuration duration = extractDuration(tooltip);
			if (duration != null) {
				long expiry = System.currentTimeMillis() + duration.millis();
				// The expiry is only rewritten when it moves by more than a minute. Re-reading a
				// minute-resolution tooltip therefore does not save on every capture.
				if (Math.abs(SkyLumeSettings.get().cookieExpiresAt - expiry) > 60_000L) {
					SkyLumeSettings.get().cookieExpiresAt = expiry;
					SkyLumeSettings.save();
				}
				// The first item that yields a duration ends the scan, so later items are never
				// examined.
				return;
			}
			// The Booster Cookie item itself without any duration means the buff is not active.
			inactiveCookie |= stack.getHoverName().getString().contains("Booster Cookie");
		}
		// The expiry is cleared only when the stored one still lies in the future. A lapsed value
		// is left as it is.
		if (inactiveCookie && hasCookieDuration()) {
			clearCookieDuration();
		}
	}

	public static String cookieStatus() {
		long remaining = SkyLumeSettings.get().cookieExpiresAt - System.currentTimeMillis();
		// Once the expiry has passed, or was never set (0), a prompt is returned instead of a
		// time.
		return remaining <= 0L ? "open Booster Cookie menu" : formatDuration(remaining);
	}

	public static boolean hasCookieDuration() {
		return SkyLumeSettings.get().cookieExpiresAt > System.currentTimeMillis();
	}

	public static void clearCookieDuration() {
		SkyLumeSettings.get().cookieExpiresAt = 0L;
		SkyLumeSettings.save();
	}

	private static CachedDuration extractDuration(String tooltip) {
		for (String line : tooltip.split("\\R")) {
			Matcher matcher = DURATION.matcher(line);
			while (matcher.find()) {
				String days = matcher.group(1);
				String hours = matcher.group(2);
				String minutes = matcher.group(3);
				if (days == null && hours == null && minutes == null) {
					continue;
				}
				// Minutes are summed from each present unit. For example, "1d 2h 30m" gives 1440 +
				// 120 + 30 = 1590 minutes, which is 95,400,000 ms.
				long durationMinutes = (days == null ? 0L : Long.parseLong(days) * 24L * 60L)
					+ (hours == null ? 0L : Long.parseLong(hours) * 60L)
					+ (minutes == null ? 0L : Long.parseLong(minutes));
				// A match that parses to zero minutes, such as "0m", is passed over and the search
				// continues.
				if (durationMinutes > 0L) {
					return new CachedDuration(durationMinutes * 60_000L);
				}
			}
		}
		return null;
	}

	private static String formatDuration(long millis) {
		// Rounds up to whole minutes, with a minimum of 1. For example, 3,700,000 ms becomes
		// 3,759,999 / 60,000 = 62 minutes, shown as "1h 2m". Zero units are omitted, so exactly 60
		// minutes shows as "1h". trim removes the trailing space left after a final d or h.
		long minutes = Math.max(1L, (millis + 59_999L) / 60_000L);
		long days = minutes / 1_440L;
		minutes %= 1_440L;
		long hours = minutes / 60L;
		minutes %= 60L;
		StringBuilder result = new StringBuilder();
		if (days > 0L) result.append(days).append('d').append(' ');
		if (hours > 0L) result.append(hours).append('h').append(' ');
		if (minutes > 0L || result.isEmpty()) result.append(minutes).append('m');
		return result.toString().trim();
	}

	private record CachedDuration(long millis) { }
}
