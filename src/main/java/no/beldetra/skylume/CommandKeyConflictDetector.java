/*
 * Lists the game's other key mappings bound to the same key as a given mapping or key, and formats
 * them as a short comma-separated text. A mapping matches when its `saveString()` equals the key's
 * name. Repeated mapping names are reported once. An unbound target, an unknown key or options
 * that are not loaded yield an empty list.
 */
package no.beldetra.skylume;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class CommandKeyConflictDetector {
	private CommandKeyConflictDetector() {
	}

	public record Conflict(String mappingName, String actionName) {
	}

	public static List<Conflict> find(final KeyMapping target) {
		if (target == null || target.isUnbound()) {
			return List.of();
		}
		// Rebuilds the key from the target's saved string and passes the target as the mapping to
		// skip.
		return find(InputConstants.getKey(target.saveString()), target);
	}

	/**
	 * Finds the bound key mappings, other than {@code ignoredMapping}, that use the given key.
	 */
	public static List<Conflict> find(
			final InputConstants.Key key,
			final KeyMapping ignoredMapping) {
		if (key == null || key.equals(InputConstants.UNKNOWN)) {
			return List.of();
		}
		final Minecraft minecraft = Minecraft.getInstance();
		// Options or their mapping array can still be null early in client start-up.
		if (minecraft.options == null || minecraft.options.keyMappings == null) {
			return List.of();
		}
		final List<Conflict> conflicts = new ArrayList<>();
		final Set<String> seenMappings = new LinkedHashSet<>();
		final String keyName = key.getName();
		for (final KeyMapping mapping : minecraft.options.keyMappings) {
			if (mapping == null
					|| mapping == ignoredMapping
					|| mapping.isUnbound()
					|| !keyName.equals(mapping.saveString())
					|| !seenMappings.add(mapping.getName())) {
				continue;
			}
			final String actionName = Component.translatable(mapping.getName()).getString();
			conflicts.add(new Conflict(mapping.getName(), actionName));
		}
		return List.copyOf(conflicts);
	}

	public static String summary(final List<Conflict> conflicts, final int maximumNames) {
		if (conflicts == null || conflicts.isEmpty()) {
			return "";
		}
		// At least one name is shown even when maximumNames is 0 or negative; e.g. 5 conflicts
		// with maximumNames 2 gives "A, B +3", and with 0 gives "A +4".
		final int shown = Math.max(1, Math.min(maximumNames, conflicts.size()));
		final StringBuilder result = new StringBuilder();
		for (int index = 0; index < shown; index++) {
			if (index > 0) {
				result.append(", ");
			}
			result.append(conflicts.get(index).actionName());
		}
		if (conflicts.size() > shown) {
			result.append(" +").append(conflicts.size() - shown);
		}
		return result.toString();
	}
}
