// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

/**
 * A chest menu of 1-6 rows: the chest slots first, then the player's 27 main and 9 hotbar slots,
 * laid out as the chest screen draws them.
 */
public class ChestMenu extends AbstractContainerMenu {
    private final int rows;

    public ChestMenu(int containerId, Inventory playerInventory, int rows) {
        this(containerId, playerInventory, new SimpleContainer(rows * 9), rows);
    }

    public ChestMenu(int containerId, Inventory playerInventory, Container container, int rows) {
        super(containerId);
        // Minecraft checks the container holds rows × 9 slots; this stub does not.
        this.rows = rows;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(container, column + row * 9, 8 + column * 18, 18 + row * 18));
            }
        }
        int offset = (rows - 4) * 18;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 103 + row * 18 + offset));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 161 + offset));
        }
    }

    public int getRowCount() {
        return rows;
    }
}
