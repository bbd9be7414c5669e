/*
 * Holds a named set of widget layouts that is shared as a text code: encode validates the record,
 * serialises it to JSON with Gson, Base64-encodes the UTF-8 bytes and puts the prefix in front,
 * and decode reverses those steps. Both encode and decode end in validated, which returns the same
 * instance or throws IllegalArgumentException. Entry positions are fractions of the free screen
 * space, not pixels.
 */
package no.beldetra.skylume.qol;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** A bounded, validated SKYLUME-HUD-1 bundle of independent widget layouts. */
public record HudPreset(int version, String name, Map<String, Entry> widgets) {
	public static final String PREFIX = "SKYLUME-HUD-1:";
	private static final Gson JSON = new Gson();
	/**
	 * Only these widget ids are accepted; its size also caps how many entries a preset may hold.
	 */
	private static final Set<String> WIDGETS = Set.of(
			"SPRINT", "PING", "TPS", "CLOCK", "COORDINATES", "COOKIE", "PEST_REPELLENT", "ROUTE",
			"DUNGEON_MAP", "DUNGEON_SCORE", "DUNGEON_INFO", "PARTY", "CARRY", "ENDERLING"
	);

	public record Entry(double x, double y, float scale, float opacity, boolean showIcon, String anchor, boolean automatic) {
		public int left(int screenWidth, int widgetWidth) {
			// x is a fraction of the width left beside the widget: screen 1920, widget 200, x 0.5
			// gives round(0.5 × 1720) = 860. The max keeps a widget wider than the screen at 0.
			return (int) Math.round(x * Math.max(0, screenWidth - widgetWidth));
		}

		public int top(int screenHeight, int widgetHeight) {
			return (int) Math.round(y * Math.max(0, screenHeight - widgetHeight));
		}
	}

	public HudPreset validated() {
		if (version != 1 || name == null || name.isBlank() || name.length() > 80 || widgets == null || widgets.isEmpty() || widgets.size() > WIDGETS.size()) {
			throw new IllegalArgumentException("Invalid HUD preset name, version or widget count.");
		}
		widgets.forEach((id, e) -> {
			// The isFinite checks matter because NaN fails every comparison and would slip past
			// the range tests; a null anchor is mapped to an empty string since Set.of rejects a
			// null lookup.
			if (!WIDGETS.contains(id) || e == null || !Double.isFinite(e.x) || !Double.isFinite(e.y) || e.x < 0 || e.x > 1 || e.y < 0 || e.y > 1 ||
					!Float.isFinite(e.scale) || e.scale < 0.5f || e.scale > 3f || !Float.isFinite(e.opacity) || e.opacity < 0 || e.opacity > 1 ||
					!Set.of("TOP_LEFT", "TOP_RIGHT", "BOTTOM_LEFT", "BOTTOM_RIGHT").contains(e.anchor == null ? "" : e.anchor)) {
				throw new IllegalArgumentException("Invalid HUD widget: " + id);
			}
		});
		return this;
	}

	public HudPreset renamed(String name) {
		return new HudPreset(version, name.strip(), widgets).validated();
	}

	public String encode() {
		return PREFIX + Base64.getEncoder().encodeToString(JSON.toJson(validated()).getBytes(StandardCharsets.UTF_8));
	}

	public static HudPreset decode(String code) {
		if (code == null || code.length() > 65_536 || !code.strip().startsWith(PREFIX)) {
			throw new IllegalArgumentException("Expected SKYLUME-HUD-1 data (maximum 64 KiB).");
		}
		try {
			String json = new String(Base64.getDecoder().decode(code.strip().substring(PREFIX.length())), StandardCharsets.UTF_8);
			// Reject deeply nested JSON before Gson parses it.
			int depth = 0;
			boolean quoted = false;
			boolean escaped = false;
			for (char c : json.toCharArray()) {
				if (escaped) escaped = false;
				else if (quoted && c == '\\') escaped = true;
				else {
					if (c == '"') quoted = !quoted;
					if (!quoted && (c == '{' || c == '[') && ++depth > 8) throw new IllegalArgumentException("HUD data is too deeply nested.");
					if (!quoted && (c == '}' || c == ']')) depth--;
				}
			}
			// Gson returns null for empty JSON, hence requireNonNull; every runtime failure here,
			// from Base64 to validation, is rewrapped as one IllegalArgumentException.
			return Objects.requireNonNull(JSON.fromJson(json, HudPreset.class)).validated();
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Invalid HUD preset: " + e.getMessage(), e);
		}
	}
}
