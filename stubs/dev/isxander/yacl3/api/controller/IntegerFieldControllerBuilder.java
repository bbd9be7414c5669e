// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.gui.controllers.string.IntegerFieldController;

public final class IntegerFieldControllerBuilder implements ControllerBuilder<Integer> {
    private final Option<Integer> option;
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;

    private IntegerFieldControllerBuilder(Option<Integer> option) {
        this.option = option;
    }

    public static IntegerFieldControllerBuilder create(Option<Integer> option) {
        return new IntegerFieldControllerBuilder(option);
    }

    public IntegerFieldControllerBuilder range(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    @Override
    public Controller<Integer> build() {
        return new IntegerFieldController(option, min, max);
    }
}
