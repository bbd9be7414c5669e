/*
 * Reads two yes/no facts from parsed JSON responses, returning null when the needed fields are
 * absent so callers can tell unknown from false.
 */
package no.beldetra.skylume.dungeon;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class DungeonBonusData {
	/**
	 * Needs success true and a mayor with perks. Any mayor perk, or the minister's single perk,
	 * that is named EZPZ gives true.
	 */
	public static Boolean paul(JsonObject root) {
		if (root == null || !root.has("success") || !root.get("success").getAsBoolean() || !root.has("mayor")) return null;
		JsonObject mayor = root.getAsJsonObject("mayor");
		if (!mayor.has("perks")) return null;
		for (JsonElement perk : mayor.getAsJsonArray("perks")) if (ezpz(perk)) return true;
		if (mayor.has("minister")) {
			JsonObject minister = mayor.getAsJsonObject("minister");
			if (minister.has("perk") && ezpz(minister.get("perk"))) return true;
		}
		return false;
	}

	/**
	 * Non-object perks never match.
	 */
	private static boolean ezpz(JsonElement element) {
		return element.isJsonObject() && element.getAsJsonObject().has("name")
				&& element.getAsJsonObject().get("name").getAsString().equals("EZPZ");
	}

	/**
	 * The profile is the selected entry of a profiles array, else the profile object, else root
	 * itself. Members match uuid ignoring dashes and case, and the last match wins. Any pet that
	 * is both SPIRIT and LEGENDARY gives true.
	 */
	public static Boolean spirit(JsonObject root, String uuid) {
		if (root == null) return null;
		JsonObject profile = root;
		if (root.has("profiles")) {
			profile = null;
			for (JsonElement e : root.getAsJsonArray("profiles")) {
				if (e.isJsonObject() && e.getAsJsonObject().has("selected") && e.getAsJsonObject().get("selected").getAsBoolean()) {
					profile = e.getAsJsonObject();
					break;
				}
			}
		} else if (root.has("profile")) profile = root.getAsJsonObject("profile");
		if (profile == null || !profile.has("members")) return null;
		JsonObject members = profile.getAsJsonObject("members");
		JsonObject member = null;
		for (Map.Entry<String, JsonElement> e : members.entrySet()) {
			if (e.getKey().replace("-", "").equalsIgnoreCase(uuid.replace("-", ""))) member = e.getValue().getAsJsonObject();
		}
		if (member == null || !member.has("pets_data") || !member.getAsJsonObject("pets_data").has("pets")) return null;
		for (JsonElement e : member.getAsJsonObject("pets_data").getAsJsonArray("pets")) {
			JsonObject pet = e.getAsJsonObject();
			if (pet.has("type") && pet.has("tier") && pet.get("type").getAsString().equals("SPIRIT") && pet.get("tier").getAsString().equals("LEGENDARY")) {
				return true;
			}
		}
		return false;
	}
}
