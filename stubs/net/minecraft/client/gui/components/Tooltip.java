// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** The text shown while a widget is hovered, wrapped at 170 pixels. */
public class Tooltip {
    private static final int MAX_WIDTH = 170;
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    public List<FormattedCharSequence> toCharSequence(Minecraft minecraft) {
        return minecraft.font.split(message, MAX_WIDTH);
    }
}
