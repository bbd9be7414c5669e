package no.beldetra.skylume.commands;

import java.util.List;

/** Built-in SkyBlock warp aliases, seeded on first start and restorable from the alias list. */
public final class CommandAliasPresets {
    private CommandAliasPresets() {
    }

    /**
     * Returns fresh, mutable preset definitions, filed under the preset folders of
     * CommandGroupHierarchy. Aliases are chosen so they do not shadow Hypixel's own commands.
     */
    public static List<CommandAliasDefinition> createDefaults() {
        return List.of(
                preset("Dungeon Hub", "dh", "/warp dungeon_hub", CommandGroupHierarchy.DUNGEON_PRESETS_ID),
                preset("Garden", "gd", "/warp garden", CommandGroupHierarchy.WARP_PRESETS_ID),
                preset("Dwarven Mines", "dwarven", "/warp mines", CommandGroupHierarchy.WARP_PRESETS_ID),
                preset("The Park", "park", "/warp park", CommandGroupHierarchy.WARP_PRESETS_ID),
                preset("The Barn", "barn", "/warp barn", CommandGroupHierarchy.WARP_PRESETS_ID));
    }

    private static CommandAliasDefinition preset(String name, String alias, String command, String groupId) {
        CommandAliasDefinition definition = new CommandAliasDefinition(null, name, alias, command, true, true);
        definition.groupId = groupId;
        return definition;
    }
}
