// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.gui.controllers.ControllerPopupWidget;
import dev.isxander.yacl3.gui.tab.CustomTabProvider;
import dev.isxander.yacl3.gui.tab.TabExt;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.components.tabs.TabManager;
import net.minecraft.client.gui.components.tabs.TabNavigationBar;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

/**
 * The config screen: a tab bar with one tab per category above the tab area. Every category is a
 * CustomTabProvider and makes its own tab.
 *
 * <p>Saving writes every changed pending value through its option's binding and then runs the
 * config's save callback.
 */
public class YACLScreen extends Screen {
    private static final int TAB_BAR_HEIGHT = 24;

    public final YetAnotherConfigLib config;
    private final Screen parent;
    public final TabManager tabManager = new TabManager(widget -> addRenderableWidget(widget), widget -> removeWidget(widget));
    public TabNavigationBar tabNavigationBar;
    public ScreenRectangle tabArea = ScreenRectangle.empty();
    public @Nullable ControllerPopupWidget<?> currentPopupController;

    public YACLScreen(YetAnotherConfigLib config, Screen parent) {
        super(config.title());
        this.config = config;
        this.parent = parent;
    }

    @Override
    protected void init() {
        // A re-init (for example after a resize) builds fresh tabs but stays on the same category.
        int selected = tabNavigationBar == null ? 0 : Math.max(0, tabNavigationBar.getTabs().indexOf(tabManager.getCurrentTab()));
        tabArea = new ScreenRectangle(0, TAB_BAR_HEIGHT, width, height - TAB_BAR_HEIGHT);
        List<Tab> tabs = new ArrayList<>();
        for (ConfigCategory category : config.categories()) {
            tabs.add(((CustomTabProvider) category).createTab(this, tabArea));
        }
        tabNavigationBar = new TabNavigationBar(tabManager, tabs, 0, 0, width, TAB_BAR_HEIGHT);
        addRenderableWidget(tabNavigationBar);
        tabManager.setTabArea(tabArea);
        if (!tabs.isEmpty()) tabManager.setCurrentTab(tabs.get(Math.min(selected, tabs.size() - 1)), false);
    }

    public void tick() {
        if (tabManager.getCurrentTab() instanceof TabExt tab) tab.tick();
    }

    /** Whether any option holds a pending value different from its bound value. */
    public boolean pendingChanges() {
        return config.options().anyMatch(Option::changed);
    }

    /** Saves the pending changes when there are any, otherwise closes the screen. */
    public void finishOrSave() {
        if (pendingChanges()) {
            config.options().forEach(Option::applyValue);
            config.saveFunction().run();
        } else {
            onClose();
        }
    }

    /** Drops the pending changes and closes when there are any, otherwise resets every option to its default. */
    public void cancelOrReset() {
        if (pendingChanges()) {
            undo();
            onClose();
        } else {
            config.options().forEach(Option::requestSetDefault);
        }
    }

    /** Puts every option's pending value back to its bound value. */
    public void undo() {
        config.options().forEach(Option::forgetPendingValue);
    }

    /** Records the open popup; the screen that shows it decides how it is displayed. */
    public void addPopupControllerWidget(ControllerPopupWidget<?> widget) {
        currentPopupController = widget;
    }

    public void clearPopupControllerWidget() {
        currentPopupController = null;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }
}
