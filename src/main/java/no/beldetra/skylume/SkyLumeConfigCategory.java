package no.beldetra.skylume;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.gui.YACLScreen;
import dev.isxander.yacl3.gui.tab.CustomTabProvider;
import dev.isxander.yacl3.gui.tab.TabExt;

import java.util.List;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;

/**
 * A config category that shows as a SkyLume tab (SkyLumeConfigTab) in the SkyLume config screen
 * instead of YACL's default tab; its name, tooltip and groups are those of the wrapped category.
 */
final class SkyLumeConfigCategory implements ConfigCategory, CustomTabProvider {
    /**
     * Supplies the name, tooltip and groups; this class only changes the tab.
     */
    private final ConfigCategory category;

    /**
     * Instances are made only through wrap.
     */
    private SkyLumeConfigCategory(ConfigCategory category) {
        this.category = category;
    }

    static SkyLumeConfigCategory wrap(ConfigCategory category) {
        return new SkyLumeConfigCategory(category);
    }

    @Override
    public Component name() {
        return category.name();
    }

    @Override
    public List<OptionGroup> groups() {
        return category.groups();
    }

    @Override
    public Component tooltip() {
        return category.tooltip();
    }

    /** The tab lays itself out in the area the SkyLume screen gives it, so tabArea is not used. */
    @Override
    public TabExt createTab(YACLScreen screen, ScreenRectangle tabArea) {
        // Requires a SkyLumeConfigScreen; any other YACLScreen causes a ClassCastException.
        return new SkyLumeConfigTab((SkyLumeConfigScreen) screen, this);
    }
}
