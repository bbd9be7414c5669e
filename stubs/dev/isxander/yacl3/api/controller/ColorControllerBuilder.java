// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.gui.controllers.ColorController;

import java.awt.Color;

public final class ColorControllerBuilder implements ControllerBuilder<Color> {
    private final Option<Color> option;
    private boolean allowAlpha;

    private ColorControllerBuilder(Option<Color> option) {
        this.option = option;
    }

    public static ColorControllerBuilder create(Option<Color> option) {
        return new ColorControllerBuilder(option);
    }

    public ColorControllerBuilder allowAlpha(boolean allowAlpha) {
        this.allowAlpha = allowAlpha;
        return this;
    }

    @Override
    public Controller<Color> build() {
        return new ColorController(option, allowAlpha);
    }
}
