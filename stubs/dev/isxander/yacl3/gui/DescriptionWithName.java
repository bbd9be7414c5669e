// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.OptionDescription;

import net.minecraft.network.chat.Component;

/** The hovered option's or group's name with its description. */
public record DescriptionWithName(Component name, OptionDescription description) {
    public static DescriptionWithName of(Component name, OptionDescription description) {
        return new DescriptionWithName(name, description);
    }
}
