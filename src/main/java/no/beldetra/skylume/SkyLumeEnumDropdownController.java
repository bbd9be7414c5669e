/*
 * Enum dropdown control whose element swaps in the full list of constants whenever a click arrives
 * while the dropdown is closed. When focus leaves while the dropdown is open, it commits the
 * highlighted entry.
 */
package no.beldetra.skylume;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.controller.ValueFormatter;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;
import dev.isxander.yacl3.gui.controllers.dropdown.EnumDropdownController;
import dev.isxander.yacl3.gui.controllers.dropdown.EnumDropdownControllerElement;

import java.util.List;

import net.minecraft.client.input.MouseButtonEvent;

final class SkyLumeEnumDropdownController<E extends Enum<E>> extends EnumDropdownController<E> {
    SkyLumeEnumDropdownController(Option<E> option, ValueFormatter<E> formatter) {
        super(option, formatter);
    }

    @Override
    public AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> dimension) {
        return new Element<>(this, screen, dimension);
    }

    private List<String> allValues() {
        // Collects what getValidEnumConstants returns for an empty query into a list.
        return getValidEnumConstants("").toList();
    }

    private void selectValue(String value) {
        setFromString(value);
    }

    private static final class Element<E extends Enum<E>> extends EnumDropdownControllerElement<E> {
        private final SkyLumeEnumDropdownController<E> controller;

        private Element(SkyLumeEnumDropdownController<E> controller, YACLScreen screen,
                        Dimension<Integer> dimension) {
            super(controller, screen, dimension);
            this.controller = controller;
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // This runs only while the dropdown is closed, so clicks inside an open dropdown keep
            // its current entries.
            if (!isDropdownVisible()) {
                matchingValues = controller.allValues();
            }
            return super.mouseClicked(event, doubleClick);
        }

        @Override
        public void unfocus() {
            if (isDropdownVisible() && dropdownWidget() != null && matchingValues != null
                    && !matchingValues.isEmpty()) {
                // The index is clamped into the list: a selectedIndex of 5 with three values picks
                // index 2, and a negative one picks index 0.
                int index = Math.max(0, Math.min(dropdownWidget().selectedIndex(), matchingValues.size() - 1));
                String selected = matchingValues.get(index);
                // The text, caret and selection are updated before the value is set and before the
                // parent unfocus runs, so the field shows the committed constant with the caret at
                // its end.
                inputField = selected;
                caretPos = selected.length();
                selectionLength = 0;
                controller.selectValue(selected);
            }
            super.unfocus();
        }
    }
}
