/*
 * Hides lines of a stash notice block: a count banner starts a block, storing its kind, count and
 * the hide decision; totals and blank lines within 2 s reuse that decision, and pickup or any
 * other line ends the block. Counts per kind persist across blocks so DUPLICATES mode can hide a
 * banner that repeats the last count.
 */
package no.beldetra.skylume.qol;

import java.util.EnumMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Independent duplicate suppression for the paired Hypixel stash banner and pickup footer. */
public final class StashMessageFilter {
	public enum Mode {
		OFF, DUPLICATES, REMINDERS;

		/**
		 * Unknown or null names fall back to OFF, since valueOf throws on both.
		 */
		public static Mode parse(String value) {
			try {
				return valueOf(value);
			} catch (RuntimeException ignored) {
				return OFF;
			}
		}
	}

	private enum Kind {ITEM, MATERIAL}

	private static final Pattern COUNT = Pattern.compile("You have ([\\d,]+) (items?|materials?) stashed away!");
	private static final Pattern TYPES = Pattern.compile("\\(This totals [\\d,]+ types? of (items?|materials?) stashed!\\)");
	private static final Pattern PICKUP = Pattern.compile(">>> CLICK HERE to pick (?:them|it) up! <<<");

	private final EnumMap<Kind, String> counts = new EnumMap<>(Kind.class);
	private Kind banner;
	private boolean hideBanner;
	private long bannerAt;

	/** Hides the banner, totals and footer lines of a stash block as selected by the mode of its kind. */
	public boolean hide(String raw, long now, Mode items, Mode materials) {
		String message = clean(raw);
		Matcher count = COUNT.matcher(message);
		if (count.matches()) {
			this.banner = count.group(2).startsWith("material") ? Kind.MATERIAL : Kind.ITEM;
			Mode mode = this.banner == Kind.ITEM ? items : materials;
			String value = count.group(1).replace(",", "");
			// Commas are removed first, so "1,200" and "1200" count as the same total.
			boolean duplicate = value.equals(counts.get(this.banner));
			hideBanner = mode == Mode.REMINDERS || mode == Mode.DUPLICATES && duplicate;
			counts.put(this.banner, value);
			bannerAt = now;
			return hideBanner;
		}
		// A block older than 2 s, or a clock that went backwards, ends the block without hiding.
		if (banner == null || now - bannerAt > 2_000L || now < bannerAt) {
			this.banner = null;
			return false;
		}
		Matcher types = TYPES.matcher(message);
		if (types.matches()) {
			Kind kind = types.group(1).startsWith("material") ? Kind.MATERIAL : Kind.ITEM;
			// A totals line of the other kind falls through and ends the block below.
			if (kind == this.banner) return hideBanner;
		}
		if (PICKUP.matcher(message).matches()) {
			boolean hide = hideBanner;
			this.banner = null;
			return hide;
		}
		if (message.isEmpty()) return hideBanner;
		// Any other line ends the block.
		this.banner = null;
		return false;
	}

	public void clearBanner() {
		banner = null;
	}

	/**
	 * Unlike clearBanner, this also forgets counts, so the next banner is never a duplicate.
	 */
	public void reset() {
		counts.clear();
		banner = null;
	}

	public static String clean(String raw) {
		// Removes each section sign with its formatting code, then trims whitespace; null becomes
		// an empty string.
		return raw == null ? "" : raw.replaceAll("§[0-9a-fk-orA-FK-OR]", "").strip();
	}

}
