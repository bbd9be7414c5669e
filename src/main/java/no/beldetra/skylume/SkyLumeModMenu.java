/*
 * Links the Mod Menu config button to the screen built by SkyLumeConfigScreenFactory.create.
 */
package no.beldetra.skylume;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class SkyLumeModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return SkyLumeConfigScreenFactory::create;
    }
}
