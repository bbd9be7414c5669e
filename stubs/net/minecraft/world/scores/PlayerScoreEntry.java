// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

/**
 * One score row. The owner is the row's text when no display override is set; owners starting
 * with '#' are hidden.
 */
public record PlayerScoreEntry(String owner, int value, Component display) {
    public boolean isHidden() {
        return owner.startsWith("#");
    }

    /** The display override if set, else the owner as text. */
    public Component ownerName() {
        return display != null ? display : Component.literal(owner);
    }
}
