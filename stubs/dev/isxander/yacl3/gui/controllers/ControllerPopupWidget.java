// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui.controllers;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

import net.minecraft.network.chat.Component;

/** A controller editor opened above the config screen from one of its widgets. */
public abstract class ControllerPopupWidget<T extends Controller<?>> extends ControllerWidget<T> {
    /**
     * entryWidget is ignored here, unlike YACL, which keeps it.
     */
    protected ControllerPopupWidget(T control, YACLScreen screen, Dimension<Integer> dimension, AbstractWidget entryWidget) {
        super(control, screen, dimension);
    }

    public Component popupTitle() {
        return control.option().name();
    }

    /** Closes the popup: the config screen no longer holds it. */
    public void close() {
        if (screen.currentPopupController == this) screen.clearPopupControllerWidget();
    }
}
