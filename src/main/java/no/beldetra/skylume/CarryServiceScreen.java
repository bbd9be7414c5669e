/*
 * Opens the shared PartyTemplatesScreen with its flag set to true, passing an order id through
 * when one is given.
 */
package no.beldetra.skylume;

import java.util.UUID;

import net.minecraft.client.gui.screens.Screen;

public final class CarryServiceScreen extends PartyTemplatesScreen {
    public CarryServiceScreen(Screen parent) {
        super(parent, true);
    }

    public CarryServiceScreen(Screen parent, UUID selectedOrderId) {
        super(parent, true, selectedOrderId);
    }
}
