/*
 * Gates incoming chat on the current filter settings, letting overlay messages and null messages
 * through unfiltered.
 */
package no.beldetra.skylume.chat.filters;

import net.minecraft.network.chat.Component;

import no.beldetra.skylume.SkyLumeSettings;

public final class ChatFiltersModule {
    private ChatFiltersModule() {
    }

    public static boolean allow(Component message, boolean overlay) {
        return overlay || message == null || !ChatFilterRules.shouldHide(
                message.getString(),
                SkyLumeSettings.get().chatFilterTerms,
                SkyLumeSettings.get().chatFilterRules);
    }
}
