package no.beldetra.skylume;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.OptionalLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import no.beldetra.skylume.storage.SidebarLocationParser;
import no.beldetra.skylume.storage.locator.SkyBlockIsland;
import no.beldetra.skylume.waypoints.WaypointIslands;

/**
 * Works out where the player is, for waypoint zones and the services that read the SkyBlock
 * sidebar. Zone keys are pipe-delimited: "skyblock|<island name>" from the Hypixel location mode
 * (e.g. "skyblock|Dwarven Mines", "skyblock|Hub"), else "skyblock|<sidebar location>" when the
 * sidebar names a known island (e.g. "skyblock|Your Island"), else "skyblock" on any other
 * SkyBlock sidebar, and "world|<dimension>" outside SkyBlock. Outside a world the key is "".
 */
public final class WaypointZoneResolver {
    private static final Pattern FORMATTING = Pattern.compile("§.");
    private static final Pattern PURSE = Pattern.compile("^(?:Purse|Piggy): ([\\d,]+)");

    private WaypointZoneResolver() {
    }

    public static String resolve(Minecraft client) {
        // Outside a world the key is "", which the tick never treats as a zone change.
        if (client == null || client.level == null) return "";
        String mode = SkyBlockLocationClient.island();
        // The location mode wins over anything the sidebar says.
        if (!mode.isBlank()) return "skyblock|" + WaypointIslands.name(mode);
        if (hasSkyBlockSidebar(client)) {
            // Sidebar areas change as the player walks, so only a location naming a whole island
            // is kept; otherwise every area change would expire zone-bound waypoints.
            String location = sidebarLocation(client);
            return SkyBlockIsland.fromZone(location) == SkyBlockIsland.UNKNOWN ? "skyblock" : "skyblock|" + location;
        }
        // The dimension identifier is appended as is, e.g. "world|minecraft:overworld".
        return "world|" + client.level.dimension().identifier();
    }

    /** True when the sidebar title reads SKYBLOCK (any case, formatting removed). */
    public static boolean hasSkyBlockSidebar(Minecraft client) {
        Objective objective = sidebar(client);
        return objective != null && strip(objective.getDisplayName().getString()).toUpperCase(Locale.ROOT).contains("SKYBLOCK");
    }

    /**
     * The sidebar rows top to bottom as shown (team prefix, name, suffix), with formatting codes
     * removed and the title left out; empty without a sidebar.
     */
    public static List<String> sidebarLines(Minecraft client) {
        Objective objective = sidebar(client);
        if (objective == null) return List.of();
        Scoreboard scoreboard = client.level.getScoreboard();
        List<String> lines = new ArrayList<>();
        // Highest score first and ties by owner name ignoring case, which is the order the sidebar
        // shows.
        for (PlayerScoreEntry entry : scoreboard.listPlayerScores(objective).stream()
                .sorted(Comparator.comparingInt(PlayerScoreEntry::value).reversed()
                        .thenComparing(PlayerScoreEntry::owner, String.CASE_INSENSITIVE_ORDER))
                .toList()) {
            // Hidden entries are not shown on the sidebar, so they are left out here too.
            if (entry.isHidden()) continue;
            PlayerTeam team = scoreboard.getPlayersTeam(entry.owner());
            // The row text is joined with the team prefix and suffix because the visible line is
            // built from all three.
            lines.add(strip(PlayerTeam.formatNameForTeam(team, entry.ownerName()).getString()));
        }
        // Callers get an unmodifiable list.
        return List.copyOf(lines);
    }

    /** The area after the sidebar's location marker, e.g. "Village"; "" when there is none. */
    public static String sidebarLocation(Minecraft client) {
        return SidebarLocationParser.location(sidebarLines(client));
    }

    /** The coins on the "Purse:" (or Rift "Piggy:") line, ignoring separators; empty without one. */
    public static OptionalLong sidebarPurse(Minecraft client) {
        for (String line : sidebarLines(client)) {
            Matcher matcher = PURSE.matcher(line.strip());
            // The first line starting with "Purse:" or "Piggy:" decides the result.
            if (!matcher.find()) continue;
            try {
                return OptionalLong.of(Long.parseLong(matcher.group(1).replace(",", "")));
            } catch (NumberFormatException ignored) {
                return OptionalLong.empty();
            }
        }
        return OptionalLong.empty();
    }

    private static Objective sidebar(Minecraft client) {
        if (client == null || client.level == null) return null;
        return client.level.getScoreboard().getDisplayObjective(DisplaySlot.SIDEBAR);
    }

    private static String strip(String text) {
        return FORMATTING.matcher(text).replaceAll("");
    }
}
