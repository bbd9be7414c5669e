// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * A text box for the search query; every edit passes the new text to the update callback.
 */
public class SearchFieldWidget extends EditBox {
    private boolean quiet;

    public SearchFieldWidget(YACLScreen screen, Font font, int x, int y, int width, int height, Component text,
                             Component hint, Consumer<String> update) {
        super(font, x, y, width, height, text);
        setHint(hint);
        setResponder(value -> {
            if (!quiet) update.accept(value);
        });
    }

    /** Sets the text without running the update callback. */
    public void setValueDoNotUpdate(String value) {
        quiet = true;
        try {
            setValue(value);
        } finally {
            quiet = false;
        }
    }
}
