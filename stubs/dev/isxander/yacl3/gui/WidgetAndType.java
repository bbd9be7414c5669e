// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui;

import net.minecraft.client.gui.components.AbstractWidget;

/** A screen widget together with the typed object behind it. */
public final class WidgetAndType<T> {
    private final AbstractWidget widget;
    private final T type;

    public WidgetAndType(AbstractWidget widget, T type) {
        this.widget = widget;
        this.type = type;
    }

    public AbstractWidget getWidget() {
        return widget;
    }

    public T getType() {
        return type;
    }
}
