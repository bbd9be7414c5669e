/*
 * Checks that WaypointChatDecorator returns the very same component when a line has no
 * coordinates, when the second argument marks it as an overlay, and when clickable coordinates are
 * off in the settings. assertSame fails on any copy, even an equal one, and the setting is put
 * back on at the end.
 */
package no.beldetra.skylume;

import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

/** Clickable coordinates in received chat. */
class WaypointChatDecoratorTest {
    @Test
    void linesWithoutCoordinatesOverlaysAndTheSettingOffStayUntouched() {
        Component plain = Component.literal("Party > Alex: meet at the bank");
        Component share = Component.literal("Alex: x: 1, y: 2, z: 3");
        SkyLumeSettings.get().waypointClickableChatCoordinates = true;
        assertSame(plain, WaypointChatDecorator.decorate(plain, false));
        assertSame(share, WaypointChatDecorator.decorate(share, true));
        SkyLumeSettings.get().waypointClickableChatCoordinates = false;
        assertSame(share, WaypointChatDecorator.decorate(share, false));
        SkyLumeSettings.get().waypointClickableChatCoordinates = true;
    }
}
