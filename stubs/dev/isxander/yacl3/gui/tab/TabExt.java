// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui.tab;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.tabs.Tab;

import org.jetbrains.annotations.Nullable;

/** A tab the config screen ticks every frame and whose tooltip it can show. */
public interface TabExt extends Tab {
    default void tick() {
    }

    default @Nullable Tooltip getTooltip() {
        return null;
    }
}
