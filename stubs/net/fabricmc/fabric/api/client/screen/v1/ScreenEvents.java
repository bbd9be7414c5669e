// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Screen lifecycle events. The host fires AFTER_INIT after a screen's init (having called
 * {@link Screens#resetEvents} before it), remove(screen) when the screen is closed or replaced,
 * and beforeExtract/afterExtract(screen) around drawing it. The per-screen events belong to one
 * screen instance.
 */
public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class,
            listeners -> (client, screen, scaledWidth, scaledHeight) -> {
                for (AfterInit listener : listeners) {
                    listener.afterInit(client, screen, scaledWidth, scaledHeight);
                }
            });

    private ScreenEvents() {
    }

    public static Event<Remove> remove(Screen screen) {
        return Screens.event(screen, Remove.class, listeners -> current -> {
            for (Remove listener : listeners) {
                listener.onRemove(current);
            }
        });
    }

    public static Event<BeforeExtract> beforeExtract(Screen screen) {
        return Screens.event(screen, BeforeExtract.class, listeners -> (current, graphics, mouseX, mouseY, tickDelta) -> {
            for (BeforeExtract listener : listeners) {
                listener.beforeExtract(current, graphics, mouseX, mouseY, tickDelta);
            }
        });
    }

    public static Event<AfterExtract> afterExtract(Screen screen) {
        return Screens.event(screen, AfterExtract.class, listeners -> (current, graphics, mouseX, mouseY, tickDelta) -> {
            for (AfterExtract listener : listeners) {
                listener.afterExtract(current, graphics, mouseX, mouseY, tickDelta);
            }
        });
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(Screen screen);
    }

    @FunctionalInterface
    public interface BeforeExtract {
        void beforeExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }
}
