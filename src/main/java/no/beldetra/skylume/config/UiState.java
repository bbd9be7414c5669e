/*
 * Bounded text store for UI state, whose write rules normalized reapplies to whatever the public
 * map holds.
 */
package no.beldetra.skylume.config;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UiState {
	public static final int MAX_ENTRIES = 128;
	public Map<String, String> values = new LinkedHashMap<>();

	public String text(String key, String fallback) {
		return values == null ? fallback : values.getOrDefault(key, fallback);
	}

	public int number(String key, int fallback) {
		try {
			// Missing keys parse from empty text and fail, returning fallback unclamped. Parsed
			// values clamp to 0..1,000,000, so -5 reads as 0.
			return Math.max(0, Math.min(1_000_000, Integer.parseInt(text(key, ""))));
		} catch (NumberFormatException ignored) {
			return fallback;
		}
	}

	/**
	 * True only if the stored value changes. Keys must be non-blank and at most 160 chars, values
	 * are cut to 256, and a new key at 128 entries evicts the oldest inserted one.
	 */
	public boolean put(String key, String value) {
		if (key == null || key.isBlank() || key.length() > 160) return false;
		if (values == null) values = new LinkedHashMap<>();
		String clean = value == null ? "" : value.substring(0, Math.min(value.length(), 256));
		if (clean.equals(values.get(key))) return false;
		if (!values.containsKey(key) && values.size() >= MAX_ENTRIES) {
			values.remove(values.keySet().iterator().next());
		}
		values.put(key, clean);
		return true;
	}

	public UiState normalized() {
		Map<String, String> previous = values;
		values = new LinkedHashMap<>();
		if (previous != null) {
			previous.forEach(this::put);
		}
		return this;
	}
}
