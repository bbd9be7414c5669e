/*
 * Tracks a pest repellent's remaining time from activation chat, TAB rows and effect-menu rows.
 * Each source cleans its text with StashMessageFilter.clean, parses the time with duration and
 * calls observe, which turns a remaining time into an absolute expiry on the injected clock. Clear
 * messages and "None"/"OFF" rows call inactive instead. remainingMillis, takeWarning and status
 * all read that expiry against the same clock, so the clock must be monotonic for the fields to
 * stay consistent.
 */
package no.beldetra.skylume.qol;

import java.util.Locale;
import java.util.Optional;
import java.util.function.LongSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PestRepellentTimer {
	public enum Tier {REGULAR, MAX}

	/**
	 * precisionMillis is the size of the last unit in the reading, 1 meaning exact: "5m" is 300000
	 * ms with precision 60000, so the true time may be up to a minute longer.
	 */
	public record Duration(long millis, long precisionMillis) {
	}

	private static final Pattern ACTIVATION = Pattern.compile(
			"YUM! [\\p{Co}\\s]*Pests will now spawn ([24])x less while you break crops for the next ([0-9dhms :]+)!"
	);
	private static final Pattern TAB = Pattern.compile("(?:Repellent: (Regular|MAX|Max) \\(([^)]+)\\)|Pest Repellent (II|I): ([0-9dhms :]+))");
	private static final Pattern UNIT = Pattern.compile("(\\d+)\\s*([dhms])");

	private final LongSupplier clock;
	private Tier tier;
	/**
	 * Absolute clock time in milliseconds at which the effect ends.
	 */
	private long expiry;
	private boolean known;
	/** True while the expiry comes from a coarser-than-exact reading. */
	private boolean approximate;
	private boolean warned;
	private Duration lastObservation;
	/**
	 * Long.MIN_VALUE marks that no activation message has been seen.
	 */
	private long lastActivation = Long.MIN_VALUE;

	public PestRepellentTimer(LongSupplier clock) {
		this.clock = clock;
	}

	/** Forgets all observed state. */
	public void clear() {
		tier = null;
		expiry = 0;
		known = false;
		approximate = false;
		warned = false;
		lastObservation = null;
		lastActivation = Long.MIN_VALUE;
	}

	/** Handles the activation and effect-clear chat messages. */
	public void observeChat(String raw) {
		String text = StashMessageFilter.clean(raw);
		if (text.equals("You cleared all of your active effects!")) {
			inactive();
			return;
		}
		Matcher match = ACTIVATION.matcher(text);
		if (match.matches()) duration(match.group(2)).ifPresent(value -> observe(
				match.group(1).equals("4") ? Tier.MAX : Tier.REGULAR,
				new Duration(value.millis(), 1L), true
		));
	}

	/** Accepts both TAB spellings of the repellent line, keeping the precision of the shown duration. */
	public void observeTab(String raw) {
		String line = StashMessageFilter.clean(raw);
		if (line.equalsIgnoreCase("Repellent: None") || line.equalsIgnoreCase("Repellent: OFF")) {
			inactive();
			return;
		}
		Matcher match = TAB.matcher(line);
		if (!match.matches()) return;
		// "II" in the second spelling or "MAX"/"Max" in the first means the MAX tier; anything
		// else is REGULAR.
		Tier value = "II".equals(match.group(3)) || match.group(1) != null && match.group(1).equalsIgnoreCase("MAX")
				? Tier.MAX : Tier.REGULAR;
		duration(match.group(2) == null ? match.group(4) : match.group(2))
				.ifPresent(duration -> observe(value, duration, false));
	}

	/** Reads only cleaned menu rows reporting an existing repellent tier. */
	public void observeMenu(String title, String remainingLine) {
		String cleanTitle = StashMessageFilter.clean(title);
		if (!cleanTitle.equals("Pest Repellent I") && !cleanTitle.equals("Pest Repellent II")) return;
		String remaining = StashMessageFilter.clean(remainingLine);
		if (!remaining.startsWith("Remaining: ")) return;
		duration(remaining.substring("Remaining: ".length()))
				.ifPresent(duration -> observe(cleanTitle.endsWith("II") ? Tier.MAX : Tier.REGULAR, new Duration(duration.millis(), 1L), false));
	}

	/** Records an observed remaining duration for the given tier. */
	public void observe(Tier value, Duration duration, boolean activation) {
		// Readings longer than seven days or negative are dropped before any state changes.
		long now = clock.getAsLong();
		long exact = now + duration.millis();
		long deadline = exact + Math.max(1L, duration.precisionMillis());
		if (duration.millis() < 0 || duration.millis() > 604_800_000L) return;
		// A second event for one physical activation or the adjacent TAB row must not be interpreted as a
		// new effect, regardless of which order the two client callbacks arrive in.
		if (known && tier == value && duration.equals(lastObservation) &&
				(!activation || lastActivation != Long.MIN_VALUE && now - lastActivation < 2_000L)) {
			return;
		}
		// A reading starts a new effect on activation, first sight, a tier change, or a refresh:
		// it must exceed the last reading by over 2 s and push the exact end over 2 s past the
		// current expiry.
		boolean newEffect = activation || !known || tier != value ||
				lastObservation != null && duration.millis() > lastObservation.millis() + 2_000L &&
						exact > expiry + 2_000L;
		lastObservation = duration;
		if (activation) lastActivation = now;
		if (newEffect) warned = false;
		// Precise readings take the earlier of old and new expiry so the timer only counts down.
		// Coarse ones use the latest possible end: "5m" at time t gives t + 300000 + 60000 − 1.
		boolean precise = duration.precisionMillis() <= 1L;
		if (precise) expiry = newEffect ? exact : Math.min(expiry, exact);
		else expiry = newEffect ? deadline - 1L : Math.min(expiry, deadline - 1L);
		// A precise reading clears approximate; a coarse one sets it only when it begins a new
		// effect, otherwise leaves it.
		approximate = precise ? false : approximate || newEffect;
		tier = value;
		known = true;
	}

	private void inactive() {
		tier = null;
		known = true;
		// Expiry at now makes remaining zero, warned stops a warning, and known with a null tier
		// makes status report inactive rather than unknown.
		expiry = clock.getAsLong();
		warned = true;
		approximate = false;
		lastObservation = null;
	}

	public long remainingMillis() {
		// −1 means no state observed yet, distinct from 0 for an expired or inactive effect.
		return known ? Math.max(0L, expiry - clock.getAsLong()) : -1L;
	}

	public boolean known() {
		return known;
	}

	public Tier tier() {
		return tier;
	}

	/** True at most once for an active effect whose remaining duration crossed one minute. */
	public boolean takeWarning() {
		long remaining = remainingMillis();
		if (warned || tier == null || remaining <= 0L || remaining > 60_000L) return false;
		warned = true;
		return true;
	}

	public String status() {
		if (!known) return "Repellent: unknown — open /effects";
		// Rounds up to whole seconds: 60001 ms becomes 61 s and shows as "1:01".
		long seconds = (remainingMillis() + 999L) / 1_000L;
		if (seconds <= 0L || tier == null) return "Repellent: inactive";
		return "Repellent " + (tier == Tier.MAX ? "MAX" : "Regular") + ": " +
				(approximate ? "~" : "") + (seconds / 60L) + ":" +
				String.format(java.util.Locale.ROOT, "%02d", seconds % 60L);
	}

	public static Optional<Duration> duration(String raw) {
		if (raw == null) return Optional.empty();
		String text = raw.strip().toLowerCase(Locale.ROOT);
		try {
			// Colon form: "1:05" is 65 s, "1:02:03" is 3723 s; later fields must be below 60, and
			// precision is one second.
			if (text.matches("\\d{1,4}:\\d{2}(?::\\d{2})?")) {
				String[] parts = text.split(":");
				long seconds = 0L;
				for (int i = 0; i < parts.length; i++) {
					int value = Integer.parseInt(parts[i]);
					if (i > 0 && value >= 60) return Optional.empty();
					seconds = seconds * 60L + value;
				}
				return Optional.of(new Duration(seconds * 1_000L, 1_000L));
			}
			Matcher match = UNIT.matcher(text);
			long seconds = 0L;
			long precisionSeconds = 1L;
			int cursor = 0;
			boolean found = false;
			while (match.find()) {
				// Units must follow each other with only whitespace between, so "5m 30s" gives 330
				// s while "5m and 30s" is rejected.
				if (!text.substring(cursor, match.start()).isBlank()) return Optional.empty();
				long unit = switch (match.group(2)) {
					case "d" -> 86_400L;
					case "h" -> 3_600L;
					case "m" -> 60L;
					default -> 1L;
				};
				seconds = Math.addExact(seconds, Math.multiplyExact(Long.parseLong(match.group(1)), unit));
				precisionSeconds = unit;
				cursor = match.end();
				found = true;
			}
			// Trailing text or more than seven days rejects the reading; overflow from addExact,
			// multiplyExact or parseLong lands in the catch below.
			if (!found || !text.substring(cursor).isBlank() || seconds > 604_800L) return Optional.empty();
			return Optional.of(new Duration(seconds * 1_000L, precisionSeconds * 1_000L));
		} catch (RuntimeException ignored) {
			return Optional.empty();
		}
	}
}
