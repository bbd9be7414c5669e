// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

/** A scoreboard objective; the sidebar objective's display name is the sidebar title. */
public class Objective {
    private final Component displayName;

    public Objective(Component displayName) {
        this.displayName = displayName;
    }

    public Component getDisplayName() {
        return displayName;
    }
}
