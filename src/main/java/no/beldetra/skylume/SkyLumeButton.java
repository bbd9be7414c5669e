package no.beldetra.skylume;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The single place SkyLume's own screens create their buttons. */
public final class SkyLumeButton {
    private SkyLumeButton() {
    }

    /** A button builder for the message and action; callers set bounds and build it. */
    public static Button.Builder builder(Component message, Button.OnPress onPress) {
        // Returns the plain vanilla builder. Because SkyLume screens build their buttons here, a
        // change here reaches all of them.
        return Button.builder(message, onPress);
    }
}
