// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.gui.controllers.SliderController;

import net.minecraft.network.chat.Component;

public final class IntegerSliderControllerBuilder implements ControllerBuilder<Integer> {
    private final Option<Integer> option;
    private int min;
    private int max = 100;
    private int step = 1;

    private IntegerSliderControllerBuilder(Option<Integer> option) {
        this.option = option;
    }

    public static IntegerSliderControllerBuilder create(Option<Integer> option) {
        return new IntegerSliderControllerBuilder(option);
    }

    public IntegerSliderControllerBuilder range(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public IntegerSliderControllerBuilder step(int step) {
        this.step = step;
        return this;
    }

    @Override
    public Controller<Integer> build() {
        return new SliderController<>(option, min, max, step, value -> (int) Math.round(value),
                value -> Component.literal(String.valueOf(value)));
    }
}
