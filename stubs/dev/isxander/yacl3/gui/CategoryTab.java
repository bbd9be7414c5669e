// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.gui.tab.TabExt;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * The default tab of a category: its option list above a footer of Cancel/Reset, Undo and
 * Save/Done buttons.
 */
final class CategoryTab implements TabExt {
    private static final int FOOTER_HEIGHT = 20;

    private final YACLScreen screen;
    private final ConfigCategory category;
    private final OptionListWidget optionList;
    private final Button cancelResetButton;
    private final Button undoButton;
    private final Button saveButton;

    CategoryTab(YACLScreen screen, ConfigCategory category) {
        this.screen = screen;
        this.category = category;
        this.optionList = new OptionListWidget(screen, category, Minecraft.getInstance(), 0, 0, 1, 1, description -> {});
        this.cancelResetButton = Button.builder(CommonComponents.GUI_CANCEL, button -> screen.cancelOrReset()).build();
        this.undoButton = Button.builder(Component.literal("Undo"), button -> screen.undo()).build();
        this.saveButton = Button.builder(CommonComponents.GUI_DONE, button -> screen.finishOrSave()).build();
        tick();
    }

    @Override
    public Component getTabTitle() {
        return category.name();
    }

    @Override
    public void visitChildren(Consumer<AbstractWidget> consumer) {
        consumer.accept(optionList);
        consumer.accept(cancelResetButton);
        consumer.accept(undoButton);
        consumer.accept(saveButton);
    }

    @Override
    public void doLayout(ScreenRectangle tabArea) {
        int footerY = tabArea.top() + tabArea.height() - FOOTER_HEIGHT - 4;
        optionList.setX(tabArea.left());
        optionList.setY(tabArea.top());
        optionList.setWidth(tabArea.width());
        optionList.setHeight(footerY - 4 - tabArea.top());
        optionList.setScrollAmount(optionList.scrollAmount());
        int buttonWidth = (tabArea.width() - 16) / 3;
        cancelResetButton.setRectangle(buttonWidth, FOOTER_HEIGHT, tabArea.left() + 4, footerY);
        undoButton.setRectangle(buttonWidth, FOOTER_HEIGHT, tabArea.left() + 8 + buttonWidth, footerY);
        saveButton.setRectangle(buttonWidth, FOOTER_HEIGHT, tabArea.left() + 12 + buttonWidth * 2, footerY);
    }

    /** With pending changes the footer reads Cancel, Undo, Save; without them Reset, Undo (inactive), Done. */
    @Override
    public void tick() {
        boolean pending = screen.pendingChanges();
        cancelResetButton.setMessage(pending ? CommonComponents.GUI_CANCEL : Component.literal("Reset"));
        undoButton.active = pending;
        saveButton.setMessage(pending ? Component.literal("Save") : CommonComponents.GUI_DONE);
    }

    @Override
    public Tooltip getTooltip() {
        return Tooltip.create(category.tooltip());
    }
}
