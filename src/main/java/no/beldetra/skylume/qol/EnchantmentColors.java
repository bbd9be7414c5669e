package no.beldetra.skylume.qol;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Maps an enchant-book lore ("Sharpness VI, Scavenger VII") to per-enchant colors, using the normal and maximum levels read from JSON data. An enchant
 * at its maximum level gets the perfect colour, one level below (when above its normal level) the near-perfect colour; others stay uncoloured.
 */
public final class EnchantmentColors {
	/** One enchant: canonical name, NBT id and the normal/maximum levels. */
	public record Entry(String name, String id, int normal, int maximum) {
	}

	/** A coloured lore range: [start,end) plus colour. */
	public record Span(int start, int end, int color) {
	}

	private final Map<String, Entry> entries = new HashMap<>();
	private final Pattern segment;

	public EnchantmentColors(Reader reader) {
		JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
		for (String category : List.of("NORMAL", "ULTIMATE", "STACKING")) {
			for (Map.Entry<String, JsonElement> data : root.getAsJsonObject(category).entrySet()) {
				JsonObject e = data.getValue().getAsJsonObject();
				Entry entry = new Entry(
						e.get("loreName").getAsString(), e.get("nbtName").getAsString(),
						e.get("goodLevel").getAsInt(), e.get("maxLevel").getAsInt()
				);
				// Keyed by lower-cased lore name. A name that repeats in a later category replaces
				// the earlier entry.
				entries.put(entry.name().toLowerCase(Locale.ROOT), entry);
			}
		}
		// Longer names are tried first. Pattern.quote keeps every character of a name literal.
		String names = entries.values().stream().map(Entry::name)
				.sorted(java.util.Comparator.comparingInt(String::length).reversed())
				.map(Pattern::quote).collect(Collectors.joining("|"));
		segment = Pattern.compile("\\s*(" + names + ")\\s+([IVXLCDM]+|[0-9]+)\\s*", Pattern.CASE_INSENSITIVE);
	}

	/**
	 * The coloured ranges of a lore, or nothing when a segment looks neither like a known nor an unknown enchant. When {@code present} holds levels,
	 * a lore segment whose level disagrees with the NBT is never coloured.
	 */
	public List<Span> spans(String lore, Map<String, Integer> present, int perfect, int nearPerfect) {
		List<Span> result = new ArrayList<>();
		int start = 0;
		// The -1 limit keeps trailing empty parts, so a trailing comma yields an unmatched empty
		// part and no spans at all.
		for (String part : lore.split(",", -1)) {
			Matcher match = segment.matcher(part);
			if (!match.matches()) {
				if (!UNKNOWN_SEGMENT.matcher(part).matches()) {
					return List.of();
				}
				// The +1 counts the comma removed by split, so start stays an offset into the
				// whole lore.
				start += part.length() + 1;
				continue;
			}
			Entry enchant = entries.get(match.group(1).toLowerCase(Locale.ROOT));
			int level = level(match.group(2));
			// An empty map means nothing to check against. A missing id gives null, which never
			// equals a level.
			if (present.isEmpty() || Objects.equals(present.get(enchant.id()), level)) {
				// With normal 5 and maximum 7, level 7 gets perfect, 6 near-perfect and 5 nothing.
				// With maximum normal+1, the level below maximum is the normal level and stays
				// uncoloured.
				int color = level == enchant.maximum() ? perfect
						: level == enchant.maximum() - 1 && level > enchant.normal() ? nearPerfect : -1;
				if (color != -1) {
					// The span runs from the name to the end of the numeral, excluding surrounding
					// whitespace.
					result.add(new Span(start + match.start(1), start + match.end(2), color));
				}
			}
			start += part.length() + 1;
		}
		return List.copyOf(result);
	}

	/** A segment shaped like an enchant and level that is not in the data; it is skipped uncoloured. */
	private static final Pattern UNKNOWN_SEGMENT = Pattern.compile(
			"\\s*[\\p{L}][\\p{L} '\\-]*\\s+(?:[IVXLCDM]+|[0-9]+)\\s*"
	);

	/**
	 * Arabic digits first, otherwise subtractive Roman read right to left. "IX" gives 10 - 1 = 9.
	 * A digit string too large for an int falls through, counts every digit as 0 and yields 0.
	 */
	private static int level(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException ignored) {
			int total = 0;
			int previous = 0;
			for (int i = value.length() - 1; i >= 0; i--) {
				int current = switch (Character.toUpperCase(value.charAt(i))) {
					case 'I' -> 1;
					case 'V' -> 5;
					case 'X' -> 10;
					case 'L' -> 50;
					case 'C' -> 100;
					case 'D' -> 500;
					case 'M' -> 1000;
					default -> 0;
				};
				total += current < previous ? -current : current;
				previous = current;
			}
			return total;
		}
	}
}
