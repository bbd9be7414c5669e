// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.gui.controllers.string.StringController;

public final class StringControllerBuilder implements ControllerBuilder<String> {
    private final Option<String> option;

    private StringControllerBuilder(Option<String> option) {
        this.option = option;
    }

    public static StringControllerBuilder create(Option<String> option) {
        return new StringControllerBuilder(option);
    }

    @Override
    public Controller<String> build() {
        return new StringController(option);
    }
}
