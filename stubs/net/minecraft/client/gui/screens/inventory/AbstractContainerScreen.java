// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import no.beldetra.skylume.mixin.AbstractContainerScreenAccessor;

import org.lwjgl.glfw.GLFW;

/**
 * A screen over an open menu: a 176 pixel wide panel centred in the window (a chest panel is
 * 114 + 18 per row high, others 166) with every slot's item drawn at the slot position. Clicking
 * a slot sends a pickup (shift: quick move) click to the server; Escape or the inventory key
 * closes it and the player goes back to the inventory menu.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen
        implements AbstractContainerScreenAccessor {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        // Chest panel height is set here in the base class for any screen over a chest menu, while
        // in the game only the chest screen sets 114 + 18 per row.
        if (menu instanceof ChestMenu chest) imageHeight = 114 + chest.getRowCount() * 18;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    public int skylume$getLeftPos() {
        return leftPos;
    }

    @Override
    public int skylume$getTopPos() {
        return topPos;
    }

    @Override
    public Slot skylume$findHoveredSlot(double x, double y) {
        return getHoveredSlot(x, y);
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.text(font, title, leftPos + 8, topPos + 6, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, leftPos + 8, topPos + imageHeight - 94, 0xFF404040, false);
        hoveredSlot = getHoveredSlot(mouseX, mouseY);
        for (Slot slot : menu.slots) {
            graphics.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
            graphics.itemDecorations(font, slot.getItem(), leftPos + slot.x, topPos + slot.y);
        }
        graphics.item(menu.getCarried(), mouseX - 8, mouseY - 8);
        if (hoveredSlot != null && hoveredSlot.hasItem() && menu.getCarried().isEmpty()) {
            graphics.setComponentTooltipForNextFrame(font, getTooltipFromItem(minecraft, hoveredSlot.getItem()),
                    mouseX, mouseY);
        }
    }

    private Slot getHoveredSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) return slot;
        }
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        Slot slot = getHoveredSlot(event.x(), event.y());
        // A click that hits no slot does nothing here, while the game sends an outside click that
        // throws the carried item when it lands off the panel.
        if (slot == null) return false;
        boolean shift = (event.modifiers() & GLFW.GLFW_MOD_SHIFT) != 0;
        slotClicked(slot, slot.index, event.button(), shift ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP);
        return true;
    }

    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        if (minecraft.gameMode != null && minecraft.player != null) {
            minecraft.gameMode.handleContainerInput(menu.containerId, slotId, button, input, minecraft.player);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) return true;
        if (!minecraft.options.keyInventory.matches(event)) return false;
        onClose();
        return true;
    }

    @Override
    public void onClose() {
        // This stub only switches the menu back on the client, while the game closes the container
        // through the player and tells the server.
        if (minecraft.player != null) minecraft.player.containerMenu = minecraft.player.inventoryMenu;
        super.onClose();
    }
}
