/*
 * Builds tooltips from keys under the skylume.help prefix.
 */
package no.beldetra.skylume;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public final class SkyLumeHelp {
    private SkyLumeHelp() {
    }

    public static Tooltip config(String translationKey) {
        // Every occurrence is removed. For example, "skylume.config.fps" becomes "fps", which
        // gives the key "skylume.help.fps".
        String suffix = translationKey.replace("skylume.config.", "");
        return named(suffix);
    }

    public static Tooltip named(String id) {
        return Tooltip.create(Component.translatable("skylume.help." + id));
    }
}
