// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

/** A team whose prefix and suffix wrap its members' names (how servers colour sidebar rows). */
public class PlayerTeam {
    /**
     * Always empty here, unlike Minecraft's settable prefix and suffix.
     */
    private final Component prefix = Component.empty();
    private final Component suffix = Component.empty();

    /** The name wrapped in the team's prefix and suffix; the bare name when there is no team. */
    public static Component formatNameForTeam(PlayerTeam team, Component name) {
        if (team == null) return name;
        return Component.empty().append(team.prefix).append(name).append(team.suffix);
    }
}
