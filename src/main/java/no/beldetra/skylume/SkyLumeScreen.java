package no.beldetra.skylume;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Common base of SkyLume's own full screens; subclasses draw their own panels on top of it. */
public abstract class SkyLumeScreen extends Screen {
    /**
     * Adds nothing to Screen except passing the title on.
     */
    protected SkyLumeScreen(Component title) {
        super(title);
    }
}
