/*
 * Label modes for the dungeon map; fromConfig maps null or unrecognised text to OFF.
 */
package no.beldetra.skylume.dungeon;

public enum DungeonMapLabelMode {
	OFF,
	ROOM_NAMES,
	SECRETS,
	NAMES_AND_SECRETS;

	public static DungeonMapLabelMode fromConfig(String value) {
		try {
			return valueOf(value);
		} catch (RuntimeException ignored) {
			return OFF;
		}
	}

}
