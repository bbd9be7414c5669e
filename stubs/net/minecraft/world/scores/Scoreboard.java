// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/** Objectives, their scores and teams, as the server last sent them. */
public class Scoreboard {
    private final Map<DisplaySlot, Objective> displayed = new EnumMap<>(DisplaySlot.class);
    private final Map<Objective, Map<String, PlayerScoreEntry>> scores = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public Objective getDisplayObjective(DisplaySlot slot) {
        return displayed.get(slot);
    }

    /** The objective's scores, highest first (the order the sidebar shows them in). */
    public List<PlayerScoreEntry> listPlayerScores(Objective objective) {
        List<PlayerScoreEntry> entries = new ArrayList<>(scores.getOrDefault(objective, Map.of()).values());
        entries.sort(Comparator.comparingInt(PlayerScoreEntry::value).reversed());
        return entries;
    }

    public PlayerTeam getPlayersTeam(String owner) {
        return teamsByPlayer.get(owner);
    }

    /**
     * Host hook: shows a sidebar with the title and the lines top to bottom (each line is a row
     * owner, scored so it sorts into place). A null title removes the sidebar.
     */
    public void setSidebar(Component title, List<String> lines) {
        Objective old = displayed.remove(DisplaySlot.SIDEBAR);
        if (old != null) scores.remove(old);
        if (title == null) return;
        Objective sidebar = new Objective(title);
        for (int index = 0; index < lines.size(); index++) {
            // Keyed by row so repeated (e.g. blank) lines stay separate rows.
            scores.computeIfAbsent(sidebar, key -> new LinkedHashMap<>())
                    .put("row" + index, new PlayerScoreEntry(lines.get(index), lines.size() - index, null));
        }
        displayed.put(DisplaySlot.SIDEBAR, sidebar);
    }
}
