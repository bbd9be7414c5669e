// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

import net.minecraft.network.chat.Component;

/**
 * Edits one option's pending value through the widget it provides.
 */
public interface Controller<T> {
    Option<T> option();

    Component formatValue();

    AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension);
}
