package no.beldetra.skylume.qol;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts a cookie-buff duration from an item lore <em>only when it is unambiguously a duration</em>. A line qualifies when it or a neighbouring line
 * mentions a duration keyword ("Duration", "Remaining", "Expires", "Cookie Buff", "Active for", "Time left"), when it spells out two or more units
 * ("1 day 2 hours", "1h 30m", "5m 30s") or when it is a single compact unit of its own ("30m"). Any other line with a lone number is ignored.
 */
public final class CookieDurationParser {
	/**
	 * Units need a word boundary on both sides, so a glued form like "1h30m" yields no match while
	 * "1h 30m" and "5 m" do.
	 */
	private static final Pattern UNIT = Pattern.compile("(?i)\\b(\\d+)\\s*(d|day|days|h|hour|hours|m|min|mins|minute|minutes|s|sec|secs|second|seconds)\\b");
	private static final Pattern CONTEXT = Pattern.compile(
			"(?i)\\b(duration|remaining|expires?|cookie\\s+buff|active\\s+for|time\\s+left)\\b"
	);

	private CookieDurationParser() {
	}

	private record Duration(long millis, int unitCount) {
	}

	/**
	 * @return the duration in milliseconds, or 0 when no unambiguous duration is present.
	 */
	public static long parseMillis(List<String> lines) {
		if (lines == null || lines.isEmpty()) {
			return 0L;
		}
		for (int index = 0; index < lines.size(); index++) {
			String text = lines.get(index) == null ? "" : lines.get(index).strip();
			Duration duration = parseLine(text);
			if (duration.millis() == 0L) {
				continue;
			}
			// A null neighbour counts as an empty line. A keyword on the line before or after is
			// enough, so a "Duration:" header qualifies the value below it.
			boolean contextual = CONTEXT.matcher(text).find()
					|| index > 0 && CONTEXT.matcher(Objects.toString(lines.get(index - 1), "")).find()
					|| index + 1 < lines.size() && CONTEXT.matcher(Objects.toString(lines.get(index + 1), "")).find();
			// The first qualifying line wins. An unqualified line with a lone number is skipped
			// rather than ending the search.
			if (contextual || duration.unitCount() >= 2 || isCompactDuration(text, duration.unitCount())) {
				return duration.millis();
			}
		}
		return 0L;
	}

	private static Duration parseLine(String text) {
		Matcher matcher = UNIT.matcher(text);
		long seconds = 0L;
		int units = 0;
		while (matcher.find()) {
			long amount;
			try {
				// A digit run too large for a long is skipped and not counted as a unit.
				amount = Long.parseLong(matcher.group(1));
			} catch (NumberFormatException ignored) {
				continue;
			}
			String unit = matcher.group(2).toLowerCase(java.util.Locale.ROOT);
			if (unit.startsWith("d")) {
				seconds = saturatingAdd(seconds, amount, 24L * 60L * 60L);
			} else if (unit.startsWith("h")) {
				seconds = saturatingAdd(seconds, amount, 60L * 60L);
			} else if (unit.startsWith("m")) {
				seconds = saturatingAdd(seconds, amount, 60L);
			} else {
				seconds = saturatingAdd(seconds, amount, 1L);
			}
			units++;
		}
		// Clamped before the multiplication so that converting to milliseconds cannot overflow.
		return new Duration(seconds > Long.MAX_VALUE / 1000L ? Long.MAX_VALUE : seconds * 1000L, units);
	}

	private static boolean isCompactDuration(String text, int units) {
		if (units != 1) {
			return false;
		}
		String compact = text.strip().toLowerCase(java.util.Locale.ROOT);
		// Only a bare number plus a one-letter unit filling the whole line counts: "30m" gives
		// 1,800,000 ms, but "30 min" or "for 30m" does not.
		return compact.matches("\\d+\\s*[dhms]");
	}

	private static long saturatingAdd(long current, long amount, long multiplier) {
		// Amounts are non-negative, so this is the overflow test for current + amount *
		// multiplier.
		if (amount > (Long.MAX_VALUE - current) / multiplier) {
			return Long.MAX_VALUE;
		}
		return current + amount * multiplier;
	}
}
