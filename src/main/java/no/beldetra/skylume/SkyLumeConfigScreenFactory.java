/*
 * Builds the in-game settings screen with the YACL library. create() reads the shared
 * SkyLumeSettings instance once and passes it to one builder method per category, then wraps the
 * finished config in SkyLumeConfigScreen with the caller's screen as parent. Most options come
 * from small helpers (bool, intSlider, floatSlider, enumDropdown, color and others). Each helper
 * pairs a default value with a getter and a setter that close over that one settings object, so
 * applied edits go straight into its fields. Enum and colour choices are kept as strings or packed
 * ints: they are parsed on read and written back with name() or getRGB(). Buttons go through
 * openButton, which asks a ScreenFactory for the next screen and switches only when a different
 * screen comes back.
 */
package no.beldetra.skylume;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.LabelOption;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.BooleanControllerBuilder;
import dev.isxander.yacl3.api.controller.ColorControllerBuilder;
import dev.isxander.yacl3.api.controller.EnumControllerBuilder;
import dev.isxander.yacl3.api.controller.FloatSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerFieldControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.StringControllerBuilder;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.carry.CarryServicePreset;
import no.beldetra.skylume.chat.ChatHistoryLimits;
import no.beldetra.skylume.chat.compactor.ChatCompactorColor;
import no.beldetra.skylume.chat.compactor.ChatCompactorMatchMode;
import no.beldetra.skylume.chat.compactor.ChatCompactorPreset;
import no.beldetra.skylume.chat.copy.ChatCopyMouseButton;
import no.beldetra.skylume.chat.highlights.ChatHighlightColor;
import no.beldetra.skylume.chat.search.ChatSearchModule;
import no.beldetra.skylume.party.PartyCompositionMode;
import no.beldetra.skylume.partycommands.PartyCommandTrust;
import no.beldetra.skylume.qol.ClockDisplayFormat;

/**
 * Static factory with no state of its own. All option state lives in the SkyLumeSettings object
 * threaded through the builder methods, and the private constructor keeps the class from being
 * instantiated.
 */
public final class SkyLumeConfigScreenFactory {
    private SkyLumeConfigScreenFactory() {}

    /**
     * Builds a fresh YACL config on every call, so the values shown are those in the settings at
     * the moment the screen opens. Categories appear in the order they are chained below, from
     * About to Developer, and each passes through SkyLumeConfigCategory.wrap before it is added.
     * The parent goes to SkyLumeConfigScreen, not to the YACL builder.
     */
    public static Screen create(Screen parent) {
        // One settings instance is fetched here and captured by every getter and setter lambda
        // below. All options therefore read and write the same object, and the static
        // SkyLumeSettings.save then persists that object.
        SkyLumeSettings settings = SkyLumeSettings.get();
        // YACL applies changed option values through their setters when the user saves, and then
        // runs the save callback. The persisted data therefore includes each change the user
        // applied on this screen.
        YetAnotherConfigLib config = YetAnotherConfigLib.createBuilder()
            .title(text("SkyLume"))
            .category(SkyLumeConfigCategory.wrap(about()))
            .category(SkyLumeConfigCategory.wrap(general(settings)))
            .category(SkyLumeConfigCategory.wrap(waypoints(settings)))
            .category(SkyLumeConfigCategory.wrap(qol(settings)))
            .category(SkyLumeConfigCategory.wrap(inventory(settings)))
            .category(SkyLumeConfigCategory.wrap(tooltips(settings)))
            .category(SkyLumeConfigCategory.wrap(chat(settings)))
            .category(SkyLumeConfigCategory.wrap(hud(settings)))
            .category(SkyLumeConfigCategory.wrap(party(settings)))
            .category(SkyLumeConfigCategory.wrap(carry(settings)))
            .category(SkyLumeConfigCategory.wrap(storage(settings)))
            .category(SkyLumeConfigCategory.wrap(commands(settings)))
            .category(SkyLumeConfigCategory.wrap(developer(settings)))
            .save(SkyLumeSettings::save)
            .build();
        return new SkyLumeConfigScreen(config, parent);
    }

    /**
     * Informational category built only from labels and a button, with no settings bindings, so
     * nothing in it is saved. The community button's caption is chosen once, when the screen is
     * built, from SkyLumeLinks.hasDiscord(). Its action calls SkyLumeLinks.openDiscord with the
     * current screen whatever that caption says, so the case where the link is not yet set is left
     * to that method.
     */
    private static ConfigCategory about() {
        return ConfigCategory.createBuilder()
            .name(text("About"))
            .tooltip(text("A modern quality-of-life mod for Hypixel SkyBlock."))
            .group(OptionGroup.createBuilder()
                .name(text("SkyLume"))
                .description(description("A modern quality-of-life mod for Hypixel SkyBlock."))
                .option(LabelOption.createBuilder()
                    .line(text("SkyLume 3.5.14 by Rowan Example"))
                    .line(text("Hypixel SkyBlock Quality of Life, designed to stay out of your way."))
                    .build())
                .option(LabelOption.createBuilder()
                    .line(text("All features run locally. Actions that affect a server require your explicit input."))
                    .build())
                .collapsed(true)
                .build())
            .group(OptionGroup.createBuilder()
                .name(text("Getting started"))
                .description(description("Use the SkyLume client commands or Mod Menu to open these settings."))
                .option(LabelOption.createBuilder()
                    .line(text("/skylume and /sl open this menu."))
                    .line(text("Use Minecraft Controls to assign and manage SkyLume keybinds."))
                    .build())
                .collapsed(true)
                .build())
            .group(OptionGroup.createBuilder()
                .name(text("Community"))
                .description(description("The official SkyLume Discord link will be enabled here when it is ready."))
                .option(ButtonOption.createBuilder()
                    .name(text("◆ Discord"))
                    .text(text(SkyLumeLinks.hasDiscord() ? "Open" : "Coming soon"))
                    .description(description("Opens the official SkyLume Discord after a confirmation screen."))
                    .action((screen, option) -> SkyLumeLinks.openDiscord(screen))
                    .build())
                .collapsed(true)
                .build())
            .build();
    }

    /**
     * Appearance and shortcut options. Palette choices are stored as enum names: palette() turns
     * the stored string back into a Palette through SkyLumeTheme.fromName, and each setter writes
     * value.name(). The interface palette uses the custom dropdown, while the dashboard palette
     * uses YACL's cycling enum controller, even though both store to plain string fields.
     */
    private static ConfigCategory general(SkyLumeSettings settings) {
        // The two tool buttons pass the config screen as parent to GuiEditorScreen and
        // CalculatorScreen. The explicit lambda and the constructor reference work the same way,
        // since both fit ScreenFactory.
        return ConfigCategory.createBuilder()
            .name(text("General"))
            .tooltip(text("SkyLume identity, appearance and common tools."))
            .group(OptionGroup.createBuilder()
                .name(text("Appearance"))
                .description(description("Choose the palette used by SkyLume's main utility screens."))
                .option(enumDropdown("Interface palette", "Controls SkyLume menu panels without changing Minecraft textures.",
                    SkyLumeTheme.Palette.CLASSIC, () -> palette(settings.guiPalette), value -> settings.guiPalette = value.name(), SkyLumeTheme.Palette.class))
                .option(enumCycle("Dashboard palette", "Colour family used by dashboard-style screens.",
                    SkyLumeTheme.Palette.MIDNIGHT, () -> palette(settings.dashboardPalette), value -> settings.dashboardPalette = value.name(), SkyLumeTheme.Palette.class))
                .option(bool("Compact layout", "Uses shorter setting cards while preserving wrapped descriptions.", false,
                    () -> settings.themeCompactLayout, value -> settings.themeCompactLayout = value))
                .option(bool("High contrast", "Raises text, border and focus contrast while preserving the selected hue.", false,
                    () -> settings.themeHighContrast, value -> settings.themeHighContrast = value))
                .collapsed(true)
                .build())
            .group(OptionGroup.createBuilder()
                .name(text("Common tools"))
                .description(description("Open focused tools without leaving the config hierarchy."))
                .option(openButton("HUD editor", "Move, scale and align every HUD element.", screen -> new GuiEditorScreen(screen)))
                .option(openButton("Calculator", "Open SkyLume's local calculator.", CalculatorScreen::new))
                .build())
            .build();
    }

    /**
     * A single collapsed group. Quick Access is on by default, its palette falls back to COBALT on
     * reset, and the manager button hands the config screen to QuickAccessManagerScreen's
     * constructor as parent.
     */
    private static ConfigCategory inventory(SkyLumeSettings settings) {
        return ConfigCategory.createBuilder()
            .name(text("Inventory"))
            .tooltip(text("Inventory overlays and programmable buttons."))
            .group(OptionGroup.createBuilder()
                .name(text("Quick Access"))
                .description(description("User-created inventory buttons only run their command after an explicit click."))
                .option(bool("Enable Quick Access", "Shows your configured buttons around compatible inventory screens.", true,
                    () -> settings.quickAccessEnabled, value -> settings.quickAccessEnabled = value))
                .option(enumDropdown("Quick Access palette", "Colour family used by the button manager and placement editor.",
                    SkyLumeTheme.Palette.COBALT, () -> palette(settings.quickAccessPalette), value -> settings.quickAccessPalette = value.name(), SkyLumeTheme.Palette.class))
                .option(openButton("Manage inventory buttons", "Create, edit, remove and arrange programmable inventory buttons.", QuickAccessManagerScreen::new))
                .collapsed(true)
                .build())
            .build();
    }

    /**
     * Four groups: the manager with default colours, world rendering, lifetime and sharing, then
     * the shared keybind shortcut. Colours are kept as packed ARGB ints. Each getter builds a
     * Color with hasalpha set to true, so the top byte is read as alpha and not forced to opaque,
     * and each setter stores getRGB(), which keeps alpha in that top byte.
     */
    private static ConfigCategory waypoints(SkyLumeSettings settings) {
        // The permanent-colour setter writes the same int to both waypointPermanentColor and
        // waypointDefaultColor, while its getter reads only the permanent field, so applying this
        // option leaves the two fields equal. Slider bounds exist only in the controllers; the
        // setters store the value unchanged. For example, render distance moves in steps of 32
        // between 32 and 2048, near-label distance allows 0, and lifetimes move in 5-second steps.
        return ConfigCategory.createBuilder()
            .name(text("Waypoints"))
            .tooltip(text("Local markers, routes and explicitly shared party coordinates."))
            .group(OptionGroup.createBuilder()
                .name(text("Waypoint manager"))
                .description(description("Create, search, edit, import and organize local waypoints and routes."))
                .option(bool("Enable waypoints", "Render visible SkyLume waypoints in the world.", true,
                    () -> settings.waypointsEnabled, value -> settings.waypointsEnabled = value))
                .option(openButton("Open waypoint manager", "Open the same manager as /sl w.", WaypointManagerScreen::new))
                .option(color("Permanent colour", "Colour stored on newly created permanent waypoints.",
                    new Color(0xFF39D9FF, true), () -> new Color(settings.waypointPermanentColor, true),
                    value -> { settings.waypointPermanentColor = value.getRGB(); settings.waypointDefaultColor = value.getRGB(); }))
                .option(color("Temporary colour", "Colour stored on newly created temporary waypoints.",
                    new Color(0xFFFFFF55, true), () -> new Color(settings.waypointTemporaryColor, true),
                    value -> settings.waypointTemporaryColor = value.getRGB()))
                .option(color("Party colour", "Colour stored on newly received or created party waypoints.",
                    new Color(0xFF55FF55, true), () -> new Color(settings.waypointPartyColor, true),
                    value -> settings.waypointPartyColor = value.getRGB()))
                .option(color("Event colour", "Colour stored on newly created event waypoints.",
                    new Color(0xFFFFAA00, true), () -> new Color(settings.waypointEventColor, true),
                    value -> settings.waypointEventColor = value.getRGB()))
                .build())
            .group(OptionGroup.createBuilder()
                .name(text("World rendering"))
                .description(description("Smooth client-side labels and markers; no work is performed during server gameplay."))
                .option(bool("Show names", "Show the saved waypoint name above each marker.", true,
                    () -> settings.waypointShowNames, value -> settings.waypointShowNames = value))
                .option(bool("Show distance", "Append the current distance to waypoint labels.", true,
                    () -> settings.waypointShowDistance, value -> settings.waypointShowDistance = value))
                .option(bool("Through walls", "Allow labels configured for through-wall rendering to remain visible.", true,
                    () -> settings.waypointThroughWalls, value -> settings.waypointThroughWalls = value))
                .option(bool("Hide nearby labels", "Hide label text near the marker while retaining the marker itself.", true,
                    () -> settings.waypointHideNearLabels, value -> settings.waypointHideNearLabels = value))
                .option(intSlider("Near-label distance", "Distance in blocks before a hidden nearby label returns.", 4, 0, 32, 1,
                    () -> settings.waypointNearLabelDistance, value -> settings.waypointNearLabelDistance = value))
                .option(intSlider("Render distance", "Maximum local waypoint render distance in blocks.", 512, 32, 2048, 32,
                    () -> settings.waypointRenderDistance, value -> settings.waypointRenderDistance = value))
                .option(floatSlider("Label scale", "Base scale for waypoint names and distance text.", 1.0F, 0.5F, 2.0F, 0.05F,
                    () -> settings.waypointDistanceScale, value -> settings.waypointDistanceScale = value))
                .option(floatSlider("Marker size", "Size of waypoint symbols and their vertical marker line.", 1.45F, 0.5F, 3.0F, 0.05F,
                    () -> settings.waypointMarkerScale, value -> settings.waypointMarkerScale = value))
                .option(floatSlider("Line width", "Thickness of waypoint symbols and tracers.", 3.0F, 1.0F, 6.0F, 0.25F,
                    () -> settings.waypointLineWidth, value -> settings.waypointLineWidth = value))
                .option(floatSlider("Beacon thickness", "Thickness of the vertical waypoint beam, independent of marker lines.", 4.0F, 1.0F, 12.0F, 0.5F,
                    () -> settings.waypointBeaconWidth, value -> settings.waypointBeaconWidth = value))
                .option(floatSlider("Marker opacity", "Global opacity applied to waypoint markers and lines.", 1.0F, 0.1F, 1.0F, 0.05F,
                    () -> settings.waypointOpacity, value -> settings.waypointOpacity = value))
                .collapsed(true)
                .build())
            .group(OptionGroup.createBuilder()
                .name(text("Lifetime and sharing"))
                .description(description("Shared coordinates are passive, deduplicated and expire locally."))
                .option(bool("Clickable chat coordinates", "Adds a local click action to clearly formatted coordinates.", true,
                    () -> settings.waypointClickableChatCoordinates, value -> settings.waypointClickableChatCoordinates = value))
                .option(intSlider("Reached radius", "Temporary waypoints expire after entering this radius.", 5, 1, 32, 1,
                    () -> settings.waypointReachedRadius, value -> settings.waypointReachedRadius = value))
                .option(intSlider("Temporary lifetime", "Default lifetime in seconds for temporary waypoints.", 300, 5, 3600, 5,
                    () -> settings.waypointTemporaryTtlSeconds, value -> settings.waypointTemporaryTtlSeconds = value))
                .option(intSlider("Party lifetime", "Default lifetime in seconds for party-shared waypoints.", 60, 5, 600, 5,
                    () -> settings.waypointPartyTtlSeconds, value -> settings.waypointPartyTtlSeconds = value))
                .option(intSlider("Share cooldown", "Minimum time between explicit party-share key presses.", 5, 1, 30, 1,
                    () -> settings.waypointShareCooldownSeconds, value -> settings.waypointShareCooldownSeconds = value))
                .option(bool("Beacon by default", "Enable a vertical beacon line on newly created waypoints.", false,
                    () -> settings.waypointBeaconByDefault, value -> settings.waypointBeaconByDefault = value))
                .option(bool("Tracer by default", "Enable a camera-to-marker tracer on newly created waypoints.", false,
                    () -> settings.waypointTracerByDefault, value -> settings.waypointTracerByDefault = value))
                .collapsed(true)
                .build())
            .group(keybindGroup("Waypoint keybinds",
                "Configure the manager, player position, crosshair and manual party-share keys."))
            .build();
    }

    /**
     * Cursor and feedback refinements. The restore timeout is stored in milliseconds and chosen in
     * 50 ms steps from 100 to 5000, default 500. The cursor group sets no collapsed state, while
     * the feedback group starts collapsed. The move button opens LocalFeedbackPositionEditorScreen
     * with this screen as parent.
     */
    private static ConfigCategory qol(SkyLumeSettings settings) {
        return ConfigCategory.createBuilder()
            .name(text("QoL"))
            .tooltip(text("Small interaction refinements that preserve normal Minecraft behaviour."))
            .group(OptionGroup.createBuilder()
                .name(text("Cursor placement"))
                .description(description("Reduces mouse travel when opening related menus in quick succession."))
                .option(bool("Remember menu cursor",
                    "Restores the previous cursor position once when the next menu opens within the timeout.",
                    true, () -> settings.rememberMenuCursorPosition, value -> settings.rememberMenuCursorPosition = value))
                .option(intSlider("Restore timeout",
                    "After this delay the saved position is discarded, so unrelated menus are never affected.",
                    500, 100, 5000, 50, () -> settings.cursorRestoreTimeoutMillis, value -> settings.cursorRestoreTimeoutMillis = value))
                .build())
            .group(OptionGroup.createBuilder()
                .name(text("Local feedback"))
                .description(description("Short local confirmations for copied messages, commands and other explicit actions."))
                .option(bool("Show local feedback",
                    "Displays compact SkyLume confirmations without adding messages to chat.",
                    true, () -> settings.showLocalFeedback, value -> settings.showLocalFeedback = value))
                .option(openButton("Move local feedback",
                    "Open the dedicated placement and scaling editor.", LocalFeedbackPositionEditorScreen::new))
                .collapsed(true)
                .build())
            .build();
    }

    /**
     * Four independent booleans plus a speed slider from 4 to 40 pixels per step, default 12. The
     * second group comes from keybindGroup, so its button opens the vanilla Controls screen rather
     * than a tooltip-specific screen.
     */
    private static ConfigCategory tooltips(SkyLumeSettings settings) {
        return ConfigCategory.createBuilder()
            .name(text("Tooltips"))
            .tooltip(text("Make long SkyBlock item descriptions easier to read."))
            .group(OptionGroup.createBuilder()
                .name(text("Tooltip movement"))
                .description(description("Moves oversized item tooltips without changing or scrolling their contents."))
                .option(bool("Enable tooltip movement", "Allows the mouse wheel and configured keys to move long tooltips.", true,
                    () -> settings.tooltipMovementEnabled, value -> settings.tooltipMovementEnabled = value))
                .option(bool("Horizontal movement", "Allows sideways movement when a tooltip is wider than the screen.", true,
                    () -> settings.tooltipHorizontalMovement, value -> settings.tooltipHorizontalMovement = value))
                .option(bool("Only when clipped", "Leaves normal-sized tooltips untouched.", true,
                    () -> settings.tooltipMoveOnlyWhenClipped, value -> settings.tooltipMoveOnlyWhenClipped = value))
                .option(bool("Smooth movement", "Interpolates tooltip movement instead of stepping instantly.", true,
                    () -> settings.tooltipSmoothMovement, value -> settings.tooltipSmoothMovement = value))
                .option(intSlider("Movement speed", "Pixels moved per wheel step or key press.", 12, 4, 40, 1,
                    () -> settings.tooltipMovementSpeed, value -> settings.tooltipMovementSpeed = value))
                .build())
            .group(keybindGroup("Tooltip movement", "Configure tooltip movement and reset keys in Minecraft Controls."))
            .build();
    }

    /**
     * Assembles the chat category from inline groups and the dedicated group builders below. The
     * order of the group calls is the display order, so highlights sit between copying and
     * filters. Enum settings such as the copy mouse button are stored as name() strings and read
     * back through each enum's own fromConfig parser.
     */
    private static ConfigCategory chat(SkyLumeSettings settings) {
        // The filter and toast rule managers share ChatRuleManagerScreen and differ only in the
        // Mode passed to it. In the party chat group the master switch defaults to off while its
        // detail switches default to on, so the details keep their values while the master is off.
        return ConfigCategory.createBuilder()
            .name(text("Chat"))
            .tooltip(text("Client-side chat tools. No message is sent automatically."))
            .group(OptionGroup.createBuilder()
                .name(text("Copy messages"))
                .description(description("Hover a visible chat message and click the selected mouse button to copy it."))
                .option(bool("Enable message copying", "Enables explicit clipboard actions for received chat.", true,
                    () -> settings.chatCopyEnabled, value -> settings.chatCopyEnabled = value))
                .option(enumDropdown("Copy mouse button",
                    "Choose the only mouse button that copies a hovered chat message. Keyboard input is never intercepted.",
                    ChatCopyMouseButton.MIDDLE, () -> ChatCopyMouseButton.fromConfig(settings.chatCopyMouseButton),
                    value -> settings.chatCopyMouseButton = value.name(), ChatCopyMouseButton.class))
                .collapsed(true)
                .build())
            .group(chatHighlightsGroup(settings))
            .group(OptionGroup.createBuilder()
                .name(text("Filters"))
                .description(description("Hide messages that match your independently enabled text or regex rules."))
                .option(bool("Enable filters", "Hide messages matching your local phrase list.", false,
                    () -> settings.chatFiltersEnabled, value -> settings.chatFiltersEnabled = value))
                .option(openButton("Manage filter rules", "Create multiple text or regular-expression filters with individual enabled states.",
                    screen -> new ChatRuleManagerScreen(screen, ChatRuleManagerScreen.Mode.FILTER)))
                .collapsed(true)
                .build())
            .group(chatCompactorGroup(settings))
            .group(chatSearchGroup(settings))
            .group(chatHistoryGroup(settings))
            .group(chatToastsGroup(settings))
            .group(OptionGroup.createBuilder()
                .name(text("Party chat"))
                .description(description("Optional local party rank, class and carry context. Original click and hover events are preserved."))
                .option(bool("Enable party chat context", "Decorates known party-member messages locally.", false,
                    () -> settings.partyChatEnhancementsEnabled, value -> settings.partyChatEnhancementsEnabled = value))
                .option(bool("Show party rank", "Shows leader, moderator or member context.", true,
                    () -> settings.partyChatShowRank, value -> settings.partyChatShowRank = value))
                .option(bool("Show planned class", "Shows a reliable planned dungeon class when available.", true,
                    () -> settings.partyChatShowPlannedClass, value -> settings.partyChatShowPlannedClass = value))
                .option(bool("Show active class", "Shows confirmed live dungeon class data.", true,
                    () -> settings.partyChatShowActiveClass, value -> settings.partyChatShowActiveClass = value))
                .option(bool("Show carry status", "Shows the local carry state for known customers.", true,
                    () -> settings.partyChatShowCarryStatus, value -> settings.partyChatShowCarryStatus = value))
                .option(openButton("Party chat settings", "Edit highlight rules, colours and carry reply templates.",
                    PartyChatSettingsScreen::new))
                .collapsed(true)
                .build())
            .build();
    }

    /**
     * Each option is built into a local first and then added in a fixed order, so the .option
     * calls below, not the declarations, decide the layout. Both colour options parse with
     * ChatCompactorColor.fromConfig, using GRAY and WHITE as fallbacks to match their defaults.
     */
    private static OptionGroup chatCompactorGroup(SkyLumeSettings settings) {
        Option<Boolean> enabled = bool("Enable compactor",
            "Collapse matching duplicate messages in the local visible chat history.", false,
            () -> settings.chatCompactorEnabled, value -> settings.chatCompactorEnabled = value);
        Option<ChatCompactorPreset> preset = enumDropdown("Counter preset",
            "Choose round brackets, square brackets, a multiplication mark, readable text, or a custom layout.",
            ChatCompactorPreset.SQUARE_BRACKETS,
            () -> ChatCompactorPreset.fromConfig(settings.chatCompactorPreset),
            value -> settings.chatCompactorPreset = value.name(), ChatCompactorPreset.class);
        // The setter passes the typed text through ChatCompactorPreset.normalizeCustom before
        // storing it. Whatever that helper returns is what is saved, and the getter later shows
        // that stored string, not the raw input.
        Option<String> customFormat = string("Custom counter text",
            "'$' becomes the duplicate count. Use '&' Minecraft formatting codes for extra text, for example &8[&bx$&8].",
            "[x$]", () -> settings.chatCompactorCustomFormat,
            value -> settings.chatCompactorCustomFormat = ChatCompactorPreset.normalizeCustom(value));
        Option<ChatCompactorColor> textColor = enumDropdown("Counter text colour",
            "Base colour for brackets, symbols, and custom words.", ChatCompactorColor.GRAY,
            () -> ChatCompactorColor.fromConfig(settings.chatCompactorColor, ChatCompactorColor.GRAY),
            value -> settings.chatCompactorColor = value.name(), ChatCompactorColor.class);
        Option<ChatCompactorColor> countColor = enumDropdown("Count colour",
            "Colour used for the number inserted at '$'.", ChatCompactorColor.WHITE,
            () -> ChatCompactorColor.fromConfig(settings.chatCompactorCountColor, ChatCompactorColor.WHITE),
            value -> settings.chatCompactorCountColor = value.name(), ChatCompactorColor.class);
        // Stored as the enum name and parsed back through ChatCompactorMatchMode.fromConfig, with
        // CONSECUTIVE as the reset default.
        Option<ChatCompactorMatchMode> mode = enumDropdown("Matching mode",
            "Consecutive matches only the newest line. Recent and visible modes can merge duplicates separated by other chat.",
            ChatCompactorMatchMode.CONSECUTIVE,
            () -> ChatCompactorMatchMode.fromConfig(settings.chatCompactorMatchMode),
            value -> settings.chatCompactorMatchMode = value.name(), ChatCompactorMatchMode.class);
        // Bounded 2 to 100, default 20. Nothing in this group hides or disables it when a match
        // mode other than Recent is selected.
        Option<Integer> distance = intSlider("Recent message distance",
            "Maximum logical messages checked in Recent Messages mode.", 20, 2, 100, 1,
            () -> settings.chatCompactorDistance, value -> settings.chatCompactorDistance = value);
        // Off by default. Turning it on changes only the stored flag; the comparison that uses it
        // lives outside this builder.
        Option<Boolean> checkStyle = bool("Check message formatting",
            "When enabled, equal text with different Minecraft formatting remains separate.", false,
            () -> settings.chatCompactorCheckStyle, value -> settings.chatCompactorCheckStyle = value);
        return OptionGroup.createBuilder()
            .name(text("Duplicate compactor"))
            .description(description("Merge duplicate chat lines with configurable ChatPatches-style counters and matching distance."))
            .option(enabled)
            .option(preset)
            .option(customFormat)
            .option(textColor)
            .option(countColor)
            .option(mode)
            .option(distance)
            .option(checkStyle)
            .option(LabelOption.createBuilder()
                .line(text("Preset examples: (x4)  [x4]  \u00D74  [\u00D74]  [4 repeats]"))
                .build())
            .collapsed(true)
            .build();
    }

    /**
     * Five boolean options and a button. resetOnClose is added before keepDraft even though it is
     * declared after it, so the order on screen differs from the order of declaration here.
     */
    private static OptionGroup chatSearchGroup(SkyLumeSettings settings) {
        Option<Boolean> enabled = bool("Enable chat search",
            "Add a compact live search bar to the normal Minecraft chat screen.", true,
            () -> settings.chatSearchEnabled, value -> settings.chatSearchEnabled = value);
        Option<Boolean> keepDraft = bool("Remember search text",
            "Keep the current search query when chat is closed and reopened.", true,
            () -> settings.chatSearchKeepDraft, value -> settings.chatSearchKeepDraft = value);
        Option<Boolean> resetOnClose = bool("Reset search when chat closes",
            "Hide Chat Search, clear its query and restore every chat line when the chat screen closes.", true,
            () -> settings.chatSearchResetOnClose, value -> settings.chatSearchResetOnClose = value);
        Option<Boolean> caseSensitive = bool("Case-sensitive search",
            "Require matching upper- and lower-case letters.", false,
            () -> settings.chatSearchCaseSensitive, value -> settings.chatSearchCaseSensitive = value);
        Option<Boolean> regex = bool("Regular expression",
            "Treat the query as a Java regular expression. Regex uses a full-line match.", false,
            () -> settings.chatSearchRegex, value -> settings.chatSearchRegex = value);
        // This factory does its work through ChatSearchModule.open and then returns the same
        // screen it was given. openButton sees next == screen and skips setScreen, so any screen
        // change is left entirely to ChatSearchModule.open.
        ButtonOption open = openButton("Open chat search",
            "Open normal chat and focus the integrated search field.", screen -> {
                ChatSearchModule.open(screen);
                return screen;
            });
        return OptionGroup.createBuilder()
            .name(text("Search"))
            .description(description("ChatPatches-style live filtering with match status, optional regex, and no interference with vanilla history."))
            .option(enabled)
            .option(resetOnClose)
            .option(keepDraft)
            .option(caseSensitive)
            .option(regex)
            .option(open)
            .collapsed(true)
            .build();
    }

    /**
     * The slider runs from 1 to 32767 in steps of 16, default 16384. The setter stores
     * ChatHistoryLimits.clamp(value) instead of the raw slider value, so the final bound on the
     * stored field comes from that helper, not only from the slider.
     */
    private static OptionGroup chatHistoryGroup(SkyLumeSettings settings) {
        return OptionGroup.createBuilder()
            .name(text("Chat history"))
            .description(description("Control how many messages Minecraft keeps in memory for scrolling during the current session."))
            .option(intSlider("Maximum chat messages",
                "Maximum received messages and sent commands kept for this session. Vanilla uses 100; higher values use more memory.",
                16_384, 1, 32767, 16,
                () -> settings.chatMaxMessages, value -> settings.chatMaxMessages = ChatHistoryLimits.clamp(value)))
            .option(LabelOption.createBuilder()
                .line(text("Session only - SkyLume does not create a permanent chat log."))
                .build())
            .collapsed(true)
            .build();
    }

    /**
     * Four switches and a button. mentionColour is declared fourth but added third, so it appears
     * right under the name switch it belongs to. The colour is stored as an enum name in
     * chatHighlightColor and read back through ChatHighlightColor.fromConfig.
     */
    private static OptionGroup chatHighlightsGroup(SkyLumeSettings settings) {
        Option<Boolean> enabled = bool("Enable highlights",
            "Apply local colour to received lines matching the rules below.", false,
            () -> settings.chatHighlightsEnabled, value -> settings.chatHighlightsEnabled = value);
        Option<Boolean> mentions = bool("Highlight my name",
            "Match your complete Minecraft player name with name boundaries.", true,
            () -> settings.chatHighlightMentions, value -> settings.chatHighlightMentions = value);
        Option<Boolean> customEnabled = bool("Enable saved rules",
            "Apply the individually enabled text and regex rules saved in the manager.", true,
            () -> settings.chatHighlightCustomTerms, value -> settings.chatHighlightCustomTerms = value);
        Option<ChatHighlightColor> mentionColour = enumDropdown("Mention colour",
            "Colour used when a received line contains your complete player name.",
            ChatHighlightColor.GOLD,
            () -> ChatHighlightColor.fromConfig(settings.chatHighlightColor),
            value -> settings.chatHighlightColor = value.name(), ChatHighlightColor.class);
        // Opens ChatHighlightManagerScreen with this screen as parent. The individual rules are
        // edited there and are not bound to any option in this group.
        ButtonOption manageRules = openButton("Manage highlight rules",
            "Create multiple text or regex rules with independent colours and enabled states.",
            ChatHighlightManagerScreen::new);
        return OptionGroup.createBuilder()
            .name(text("Highlights"))
            .description(description("Highlight mentions and your own configurable phrases entirely client-side."))
            .option(enabled)
            .option(mentions)
            .option(mentionColour)
            .option(customEnabled)
            .option(manageRules)
            .collapsed(true)
            .build();
    }

    /**
     * Nine options, added in the same order they are declared. The master switch defaults to off
     * while the event switches default to on, so enabling the master turns on mentions, whispers
     * and invites together unless the user changed them.
     */
    private static OptionGroup chatToastsGroup(SkyLumeSettings settings) {
        Option<Boolean> enabled = bool("Enable chat toasts",
            "Show selected received chat events as local notifications.", false,
            () -> settings.chatToastsEnabled, value -> settings.chatToastsEnabled = value);
        Option<Boolean> mentions = bool("Mentions",
            "Notify when a received message contains your complete player name.", true,
            () -> settings.chatToastMentions, value -> settings.chatToastMentions = value);
        Option<Boolean> directMessages = bool("Direct messages",
            "Notify for recognizable incoming whisper formats.", true,
            () -> settings.chatToastDirectMessages, value -> settings.chatToastDirectMessages = value);
        Option<Boolean> partyInvites = bool("Party invites",
            "Notify for recognizable party invitation messages.", true,
            () -> settings.chatToastPartyInvites, value -> settings.chatToastPartyInvites = value);
        Option<Boolean> customEnabled = bool("Enable saved rules",
            "Allow the independently enabled text and regex rules in the manager to trigger a local toast.", true,
            () -> settings.chatToastCustomTerms, value -> settings.chatToastCustomTerms = value);
        // The same ChatRuleManagerScreen as the filter button, opened in TOAST mode so it works on
        // the toast rules.
        ButtonOption manageRules = openButton("Manage toast rules",
            "Create multiple text or regular-expression toast rules with individual enabled states.",
            screen -> new ChatRuleManagerScreen(screen, ChatRuleManagerScreen.Mode.TOAST));
        Option<Boolean> chatClosed = bool("Only when chat is closed",
            "Avoid showing a toast while you are already reading the chat screen.", true,
            () -> settings.chatToastsOnlyWhenChatClosed, value -> settings.chatToastsOnlyWhenChatClosed = value);
        // The range starts at 0, which the description treats as turning the duplicate check off;
        // the default is 4 seconds. Preview length below runs from 32 to 200 characters, default
        // 90.
        Option<Integer> cooldown = intSlider("Duplicate cooldown",
            "Seconds before the exact same message may create another toast. Zero disables this safeguard.",
            4, 0, 30, 1, () -> settings.chatToastCooldownSeconds,
            value -> settings.chatToastCooldownSeconds = value);
        Option<Integer> previewLength = intSlider("Preview length",
            "Maximum number of characters displayed in the toast preview.", 90, 32, 200, 1,
            () -> settings.chatToastPreviewLength, value -> settings.chatToastPreviewLength = value);
        return OptionGroup.createBuilder()
            .name(text("Toasts"))
            .description(description("Choose exactly which received chat events may create a local notification."))
            .option(enabled)
            .option(mentions)
            .option(directMessages)
            .option(partyInvites)
            .option(customEnabled)
            .option(manageRules)
            .option(chatClosed)
            .option(cooldown)
            .option(previewLength)
            .collapsed(true)
            .build();
    }

    /**
     * Three groups: widget switches, editor alignment, and per-widget panel opacity. Each opacity
     * option is bound to a WidgetLayout object read from settings when this method runs
     * (sprintLayout, pingLayout and the rest). Each slider therefore writes into that object's
     * opacity field, not into a top-level settings field.
     */
    private static ConfigCategory hud(SkyLumeSettings settings) {
        // Every widget switch except the master defaults to off. The HUD editor button here and
        // the position buttons in the Party and Carry categories all open the same
        // GuiEditorScreen.
        return ConfigCategory.createBuilder()
            .name(text("HUD"))
            .tooltip(text("Visible widgets, layout behaviour, scaling and opacity."))
            .group(OptionGroup.createBuilder()
                .name(text("Widgets"))
                .description(description("Each HUD element can be moved and scaled independently."))
                .option(bool("Enable HUD widgets", "Master switch for SkyLume's compact status widgets.", true,
                    () -> settings.showWidgetHud, value -> settings.showWidgetHud = value))
                .option(bool("Sprint status", "Shows TOGGLED for Minecraft toggle-sprint and SPRINTING for the live player state.", false,
                    () -> settings.showSprintWidget, value -> settings.showSprintWidget = value))
                .option(bool("Ping", "Shows current network latency.", false,
                    () -> settings.showPingWidget, value -> settings.showPingWidget = value))
                .option(bool("TPS", "Passively estimates server tick rate from packets already received by the client.", false,
                    () -> settings.showTpsWidget, value -> settings.showTpsWidget = value))
                .option(bool("Clock", "Shows the current local time with seconds.", false,
                    () -> settings.showClockWidget, value -> settings.showClockWidget = value))
                .option(enumDropdown("Clock format",
                    "Choose a European 24-hour clock or a 12-hour clock with AM/PM. Both include seconds.",
                    ClockDisplayFormat.TWENTY_FOUR_HOUR,
                    () -> ClockDisplayFormat.fromConfig(settings.clockDisplayFormat),
                    value -> settings.clockDisplayFormat = value.name(), ClockDisplayFormat.class))
                .option(bool("Coordinates", "Shows your current world coordinates.", false,
                    () -> settings.showCoordinatesWidget, value -> settings.showCoordinatesWidget = value))
                .option(bool("Booster Cookie", "Shows the cached Booster Cookie duration.", false,
                    () -> settings.showCookieWidget, value -> settings.showCookieWidget = value))
                .option(openButton("Open HUD editor", "Move, scale, snap and align HUD elements.", GuiEditorScreen::new))
                .collapsed(true)
                .build())
            .group(OptionGroup.createBuilder()
                .name(text("Editor alignment"))
                .description(description("Optional grid and guide behaviour used only while editing the HUD."))
                .option(bool("Show grid", "Displays a placement grid in the HUD editor.", true,
                    () -> settings.guiEditorShowGrid, value -> settings.guiEditorShowGrid = value))
                .option(bool("Snap to grid", "Aligns widgets to the configured grid size.", true,
                    () -> settings.guiSnapToGrid, value -> settings.guiSnapToGrid = value))
                .option(bool("Snap to screen edges", "Snaps widgets to safe screen boundaries.", true,
                    () -> settings.guiSnapToEdges, value -> settings.guiSnapToEdges = value))
                .option(bool("Snap to other widgets", "Shows guides and aligns neighbouring widgets.", true,
                    () -> settings.guiSnapToWidgets, value -> settings.guiSnapToWidgets = value))
                .option(intSlider("Grid size", "Spacing between editor grid lines.", 8, 4, 32, 1,
                    () -> settings.guiGridSize, value -> settings.guiGridSize = value))
                .collapsed(true)
                .build())
            .group(OptionGroup.createBuilder()
                .name(text("Widget opacity"))
                .description(description("Panel opacity uses decimal values from 0% to 100%. Text stays readable."))
                .option(opacity("Sprint panel opacity", settings.sprintLayout))
                .option(opacity("Ping panel opacity", settings.pingLayout))
                .option(opacity("TPS panel opacity", settings.tpsLayout))
                .option(opacity("Clock panel opacity", settings.clockLayout))
                .option(opacity("Coordinates panel opacity", settings.coordinatesLayout))
                .option(opacity("Cookie panel opacity", settings.cookieLayout))
                .option(opacity("Party panel opacity", settings.partyLayout))
                .option(opacity("Carry panel opacity", settings.carryLayout))
                .collapsed(true)
                .build())
            .build();
    }

    /**
     * Five groups. Party Manager and Party HUD start expanded with collapsed(false), and the
     * others start collapsed. Compact Party HUD is a boolean view over the string partyHudDensity.
     * Its getter is true only for exactly "COMPACT", so null or any other stored text shows as
     * off, and its setter writes either "COMPACT" or "DETAILED".
     */
    private static ConfigCategory party(SkyLumeSettings settings) {
        // Sorting, orientation and anchor use the private enums at the end of this class, and each
        // is parsed with a fallback. An unknown stored string therefore shows as PARTY_RANK,
        // VERTICAL or TOP_LEFT. In the command group, downtime defaults to on while the master and
        // every other command default to off, and the cooldown runs from 2 to 30 seconds.
        return ConfigCategory.createBuilder()
            .name(text("Party"))
            .tooltip(text("Party Manager and dungeon class composition."))
            .group(OptionGroup.createBuilder()
                .name(text("Party Manager"))
                .description(description("View the current party, planned classes and composition. Server commands always require a click."))
                .option(openButton("Open Party Manager", "Open the simple party overview and member actions.", PartyTemplatesScreen::new))
                .collapsed(false)
                .build())
            .group(OptionGroup.createBuilder()
                .name(text("Party Commands"))
                .description(description("Opt-in commands read from server-delivered party chat. Each enabled action sends at most one command.",
                    "Downtime uses the established literal !dt [reason] message and never echoes it."))
                .option(bool("Enable Party Commands", "Master switch. Individual command choices below are preserved while this is off.",
                    false, () -> settings.partyCommandsEnabled, value -> settings.partyCommandsEnabled = value))
                .option(enumDropdown("Command trust",
                    "Limits server-affecting commands by the requester's current party rank. Downtime remains available to every party member.",
                    PartyCommandTrust.PARTY_MEMBERS,
                    () -> PartyCommandTrust.fromConfig(settings.partyCommandTrust),
                    value -> settings.partyCommandTrust = value.name(), PartyCommandTrust.class))
                .option(bool("Allow self-trigger", "Allows your own received party message to trigger commands. Downtime always records your own request.",
                    false, () -> settings.partyCommandAllowSelfTrigger,
                    value -> settings.partyCommandAllowSelfTrigger = value))
                .option(bool("Party transfer (!pt)", "Leader-only response to !pt, !ptme or !transfer. Transfers to the requester.",
                    false, () -> settings.partyCommandTransferEnabled,
                    value -> settings.partyCommandTransferEnabled = value))
                .option(bool("Party warp (!warp)", "Leader-only response to !warp, !pw or !warpus.",
                    false, () -> settings.partyCommandWarpEnabled,
                    value -> settings.partyCommandWarpEnabled = value))
                .option(bool("All Invite (!allinv)", "Leader-only response to !allinv or !allinvite.",
                    false, () -> settings.partyCommandAllInviteEnabled,
                    value -> settings.partyCommandAllInviteEnabled = value))
                .option(bool("Dungeon floors (!f1 / !m1)", "Leader-only Join Instance commands for F1-F7 and M1-M7.",
                    false, () -> settings.partyCommandDungeonEnabled,
                    value -> settings.partyCommandDungeonEnabled = value))
                .option(bool("Share ping (!ping)", "Replies once in party chat with SkyLume's cached ping.",
                    false, () -> settings.partyCommandPingEnabled,
                    value -> settings.partyCommandPingEnabled = value))
                .option(bool("Share TPS (!tps)", "Replies once in party chat with SkyLume's cached TPS.",
                    false, () -> settings.partyCommandTpsEnabled,
                    value -> settings.partyCommandTpsEnabled = value))
                .option(bool("Downtime (!dt)", "Records !dt [reason] from party chat for this run. Compatible with Odin and Bloom; !undt removes it.",
                    true, () -> settings.partyCommandDowntimeEnabled,
                    value -> settings.partyCommandDowntimeEnabled = value))
                .option(bool("Local notices", "Shows compact local feedback for accepted, ignored and downtime commands.",
                    true, () -> settings.partyCommandShowNotices,
                    value -> settings.partyCommandShowNotices = value))
                .option(intSlider("Command cooldown", "Minimum seconds between repeated server-affecting commands of the same type.",
                    5, 2, 30, 1, () -> settings.partyCommandCooldownSeconds,
                    value -> settings.partyCommandCooldownSeconds = value))
                .collapsed(true)
                .build())
            .group(OptionGroup.createBuilder()
                .name(text("Party HUD"))
                .description(description("A lightweight party list that works both outside and inside dungeons."))
                .option(bool("Show Party HUD", "Displays the Party HUD without affecting the separate Carry HUD.", false,
                    () -> settings.showPartyHud, value -> settings.showPartyHud = value))
                .option(bool("Compact Party HUD", "Uses shorter rows and less screen space.", true,
                    () -> "COMPACT".equals(settings.partyHudDensity),
                    value -> settings.partyHudDensity = value ? "COMPACT" : "DETAILED"))
                .option(bool("Hide when solo", "Hides the Party HUD when no party is active.", true,
                    () -> settings.partyHudHideWhenSolo, value -> settings.partyHudHideWhenSolo = value))
                .option(bool("Party rank markers", "Shows leader and moderator markers.", true,
                    () -> settings.partyHudShowPartyRank, value -> settings.partyHudShowPartyRank = value))
                .option(bool("Missing classes", "Shows classes missing from the selected composition.", true,
                    () -> settings.partyHudShowMissingClass, value -> settings.partyHudShowMissingClass = value))
                .option(bool("Class composition", "Shows the compact A/M/T/H/B composition row.", true,
                    () -> settings.partyHudShowComposition, value -> settings.partyHudShowComposition = value))
                .option(openButton("Edit Party HUD position", "Move and scale Party HUD independently in the HUD editor.", GuiEditorScreen::new))
                .collapsed(false)
                .build())
            .group(OptionGroup.createBuilder()
                .name(text("Party safety and composition"))
                .description(description("Optional confirmations and the desired dungeon class setup."))
                .option(bool("Confirm kick", "Requires confirmation before sending one party kick command.", true,
                    () -> settings.partyManagerConfirmKick, value -> settings.partyManagerConfirmKick = value))
                .option(bool("Confirm transfer", "Requires confirmation before sending one transfer command.", true,
                    () -> settings.partyManagerConfirmTransfer, value -> settings.partyManagerConfirmTransfer = value))
                .option(bool("Hide composition warnings", "Hides missing and duplicate class warnings only.", false,
                    () -> settings.partyManagerHideCompositionWarnings, value -> settings.partyManagerHideCompositionWarnings = value))
                .option(enumDropdown("Desired class setup",
                    "One of each, no duplicate classes, or your saved custom composition.", PartyCompositionMode.ONE_OF_EACH,
                    () -> enumValue(settings.partyCompositionMode, PartyCompositionMode.class, PartyCompositionMode.ONE_OF_EACH),
                    value -> {
                        // Applied to the live roster as the Party Manager does.
                        settings.partyCompositionMode = value.name();
                        // The mode field is assigned first, so anything partyClassSetup reads from
                        // the settings already sees the new choice. Unlike most setters in this
                        // file, this one also pushes the result into PartyRoster's state service
                        // right away. The getter parses with enumValue and falls back to
                        // ONE_OF_EACH.
                        PartyRoster.stateService().setClassSetup(SkyLumeSettings.partyClassSetup());
                    }, PartyCompositionMode.class))
                .collapsed(true)
                .build())
            .group(OptionGroup.createBuilder()
                .name(text("Party HUD details"))
                .description(description("Fine-tune member rows without changing whether Party HUD is enabled."))
                .option(bool("Player heads", "Displays cached player heads where available.", true,
                    () -> settings.partyHudShowPlayerHeads, value -> settings.partyHudShowPlayerHeads = value))
                .option(bool("Class level", "Shows known dungeon class levels.", true,
                    () -> settings.partyHudShowClassLevel, value -> settings.partyHudShowClassLevel = value))
                .option(bool("Full class name", "Shows class names instead of icon-only rows.", true,
                    () -> settings.partyHudShowFullClassName, value -> settings.partyHudShowFullClassName = value))
                .option(bool("Class icon only", "Uses compact class icons without class names.", false,
                    () -> settings.partyHudClassIconOnly, value -> settings.partyHudClassIconOnly = value))
                .option(bool("Carry status", "Adds local carry state to matching Party HUD members.", true,
                    () -> settings.partyHudShowCarryStatus, value -> settings.partyHudShowCarryStatus = value))
                .option(intSlider("Visible members", "Maximum rows shown before the HUD is truncated.", 5, 1, 20, 1,
                    () -> settings.partyHudMaxMembers, value -> settings.partyHudMaxMembers = value))
                .option(enumDropdown("Sorting", "Sort members by party rank, class or join order.", PartySort.PARTY_RANK,
                    () -> PartySort.parse(settings.partyHudSortMode), value -> settings.partyHudSortMode = value.name(), PartySort.class))
                .option(enumCycle("Orientation", "Arrange the HUD vertically or horizontally.", Orientation.VERTICAL,
                    () -> Orientation.parse(settings.partyHudOrientation), value -> settings.partyHudOrientation = value.name(), Orientation.class))
                .option(enumDropdown("Screen anchor", "Keeps the HUD attached to a chosen screen corner.", Anchor.TOP_LEFT,
                    () -> Anchor.parse(settings.partyHudAnchor), value -> settings.partyHudAnchor = value.name(), Anchor.class))
                .collapsed(true)
                .build())
            .build();
    }

    /**
     * Four groups. Two options here share a field with options elsewhere. "Show carry status in
     * Party HUD" binds partyHudShowCarryStatus, which is also bound under Party HUD details.
     * "Detection debug" binds carryDetectionDebug, which also appears under Developer. One stored
     * value thus appears in two places on this screen.
     */
    private static ConfigCategory carry(SkyLumeSettings settings) {
        // The default service is stored as a CarryServicePreset name, read back through
        // CarryServicePreset.parse, and reset to VOIDGLOOM_IV. History retention uses a typed
        // integer field bounded 0 to 3650 instead of a slider.
        return ConfigCategory.createBuilder()
            .name(text("Carry"))
            .tooltip(text("Independent Slayer Carry Service, queue, prices and passive local assistance."))
            .group(OptionGroup.createBuilder()
                .name(text("Carry Service"))
                .description(description("A compact carry workflow backed by the existing local queue and history."))
                .option(bool("Enable Carry Service", "Master switch for Carry Service UI and passive observers.", true,
                    () -> settings.carryServiceEnabled, value -> settings.carryServiceEnabled = value))
                .option(openButton("Open Carry Service", "Open the independent carry queue and order editor.", CarryServiceScreen::new))
                .option(bool("Offer party members", "Makes current party members available in the customer selector.", true,
                    () -> settings.carryImportPartyMembers, value -> settings.carryImportPartyMembers = value))
                .option(bool("Use saved prices", "Pre-fills the selected Slayer and tier with its saved per-boss price.", true,
                    () -> settings.carryUsePricePresets, value -> settings.carryUsePricePresets = value))
                .option(bool("Advanced order fields", "Shows optional fixed-total, note and assigned-carrier fields in the order form.", false,
                    () -> settings.carryShowAdvancedOrderFields, value -> settings.carryShowAdvancedOrderFields = value))
                .option(enumDropdown("Default service",
                    "Initial service shown for a new carry. Includes Eman T1-T4 and every supported Slayer tier.",
                    CarryServicePreset.VOIDGLOOM_IV,
                    () -> CarryServicePreset.parse(settings.carryDefaultService),
                    value -> settings.carryDefaultService = value.name(),
                    CarryServicePreset.class))
                .option(openButton("Edit fixed prices", "Edit the local price per boss for every Slayer and tier.",
                    CarryPricePresetsScreen::new))
                .collapsed(false)
                .build())
            .group(OptionGroup.createBuilder()
                .name(text("Passive assistance"))
                .description(description("Only observes data already received by the client. It never attacks, clicks, trades or sends chat."))
                .option(bool("Completion detection", "Combines passive boss, chat and scoreboard evidence.", true,
                    () -> settings.carryCompletionDetectionEnabled, value -> settings.carryCompletionDetectionEnabled = value))
                .option(bool("Trade suggestions", "Suggests a matching order only after a trade is already complete.", true,
                    () -> settings.carryTradeSuggestionsEnabled, value -> settings.carryTradeSuggestionsEnabled = value))
                .option(bool("Detection debug", "Logs concise state transitions and decision reasons.", false,
                    () -> settings.carryDetectionDebug, value -> settings.carryDetectionDebug = value))
                .collapsed(true)
                .build())
            .group(OptionGroup.createBuilder()
                .name(text("Carry HUD"))
                .description(description("An independent Carry HUD. Party HUD can remain visible at the same time."))
                .option(bool("Show Carry HUD", "Displays active and waiting carry customers in a separate HUD element.", false,
                    () -> settings.showCarryHud, value -> settings.showCarryHud = value))
                .option(bool("Show carry status in Party HUD", "Adds carry state to known party members.", true,
                    () -> settings.partyHudShowCarryStatus, value -> settings.partyHudShowCarryStatus = value))
                .option(bool("Service", "Shows Slayer type and tier.", true,
                    () -> settings.partyHudCarryShowService, value -> settings.partyHudCarryShowService = value))
                .option(bool("Progress", "Shows completed and ordered carries.", true,
                    () -> settings.partyHudCarryShowProgress, value -> settings.partyHudCarryShowProgress = value))
                .option(bool("Payment", "Shows the local payment status.", true,
                    () -> settings.partyHudCarryShowPayment, value -> settings.partyHudCarryShowPayment = value))
                .option(bool("Session total", "Shows total carry progress for the current session.", true,
                    () -> settings.partyHudCarryShowSession, value -> settings.partyHudCarryShowSession = value))
                .option(bool("Revenue", "Shows locally recorded session revenue.", true,
                    () -> settings.partyHudCarryShowRevenue, value -> settings.partyHudCarryShowRevenue = value))
                .option(intSlider("Visible customers", "Maximum customer rows shown in Carry HUD.", 5, 1, 20, 1,
                    () -> settings.carryHudMaxCustomers, value -> settings.carryHudMaxCustomers = value))
                .option(enumDropdown("Screen anchor", "Keeps Carry HUD attached to a chosen screen corner.", Anchor.TOP_LEFT,
                    () -> Anchor.parse(settings.carryHudAnchor), value -> settings.carryHudAnchor = value.name(), Anchor.class))
                .option(openButton("Edit Carry HUD position", "Move and scale Carry HUD independently in the HUD editor.", GuiEditorScreen::new))
                .collapsed(false)
                .build())
            .group(OptionGroup.createBuilder()
                .name(text("History and replies"))
                .description(description("Local history and manual reply templates."))
                .option(intField("History retention days", "Use 0 to keep history indefinitely; otherwise 7-3650 days.", 365, 0, 3650,
                    () -> settings.carryHistoryRetentionDays, value -> settings.carryHistoryRetentionDays = value))
                .option(openButton("Open carry history", "Search, filter and manage saved local carry history.", CarryHistoryScreen::new))
                .option(openButton("Carry reply templates", "Edit, copy or insert local templates. SkyLume never sends them automatically.",
                    screen -> new CarryReplyTemplatesScreen(screen, "", null)))
                .collapsed(true)
                .build())
            .build();
    }

    /**
     * One overlay group plus the shared keybind shortcut. The search highlight getter reads
     * SkyLumeTheme.storageSearchHighlight() instead of the settings field, and the setter writes
     * the colour back as a string.
     */
    private static ConfigCategory storage(SkyLumeSettings settings) {
        // The setter formats the ARGB int with "#%08X" under Locale.ROOT, which gives eight
        // uppercase hex digits with alpha first. For example, a colour whose getRGB() is
        // 0x80FF0000 is stored as "#80FF0000". The int is negative there, but %X prints it as its
        // unsigned 32-bit value, so it still fits in eight digits.
        return ConfigCategory.createBuilder()
            .name(text("Storage"))
            .tooltip(text("Indexed SkyBlock Storage replacement and search appearance."))
            .group(OptionGroup.createBuilder()
                .name(text("Storage overlay"))
                .description(description("Uses pages you opened manually and sends only the explicit Storage page click you choose."))
                .option(bool("Enable Storage overlay", "Disable this to use the original Hypixel menu.", true,
                    () -> settings.storageOverlayEnabled, value -> settings.storageOverlayEnabled = value))
                .option(bool("Dim inactive pages", "Softens saved pages while a live Storage page is selected.", true,
                    () -> settings.dimInactiveStoragePages, value -> settings.dimInactiveStoragePages = value))
                .option(enumDropdown("Storage palette", "Colour family used by the Storage replacement.",
                    SkyLumeTheme.Palette.GRAY, () -> palette(settings.storagePalette), value -> settings.storagePalette = value.name(), SkyLumeTheme.Palette.class))
                .option(color("Search highlight colour", "Colour drawn over matching saved item slots. Alpha is supported.",
                    new Color(SkyLumeTheme.SearchHighlight.GOLD.color, true),
                    () -> new Color(SkyLumeTheme.storageSearchHighlight(), true),
                    value -> settings.storageSearchHighlight =
                        String.format(java.util.Locale.ROOT, "#%08X", value.getRGB())))
                .option(openButton("Open Storage overview", "View the local index outside a live Storage menu.",
                    StorageOverviewScreen::new))
                .collapsed(true)
                .build())
            .group(keybindGroup("Storage keybinds",
                "Configure open, previous-page, next-page and clear-index keys."))
            .build();
    }

    /**
     * The command group takes a three-line description, passed as separate strings to
     * description() so each becomes its own line. The keybind group is the same shortcut used by
     * other categories, here under the title "Keybind settings".
     */
    private static ConfigCategory commands(SkyLumeSettings settings) {
        return ConfigCategory.createBuilder()
            .name(text("Commands"))
            .tooltip(text("Explicit, user-triggered command shortcuts and Minecraft Controls integration."))
            .group(OptionGroup.createBuilder()
                .name(text("Command keys and aliases"))
                .description(description("Create named shortcuts such as K for /warp dh.",
                    "Aliases such as /dh can expand to one server command and appear in normal command suggestions.",
                    "Each key press or submitted alias sends exactly one configured line. Nothing runs automatically."))
                .option(openButton("Manage Command Keys", "Add, edit, bind and independently enable command shortcuts.",
                    CommandKeysScreen::new))
                .option(bool("Enable command aliases", "Keep saved aliases but enable or disable their suggestions and expansion together.",
                    true, () -> settings.commandAliasesEnabled, value -> {
                        // The flag is assigned before refresh, so anything
                        // CommandAliasService.refresh reads from the settings sees the new value.
                        // This is the only setter in this category that does more than assign.
                        settings.commandAliasesEnabled = value;
                        CommandAliasService.refresh();
                    }))
                .option(openButton("Manage Command Aliases", "Edit abbreviations, restore common SkyBlock warp presets, and enable aliases individually.",
                    CommandAliasesScreen::new))
                .collapsed(true)
                .build())
            .group(keybindGroup("Keybind settings", "SkyLume bindings use Minecraft's native Controls menu, including conflict detection and reset."))
            .build();
    }

    /**
     * A sandbox button and a diagnostics group. The debug switch here is bound to
     * carryDetectionDebug, the same field as the Carry category's "Detection debug" option.
     */
    private static ConfigCategory developer(SkyLumeSettings settings) {
        return ConfigCategory.createBuilder()
            .name(text("Developer"))
            .tooltip(text("Diagnostics for development and controlled troubleshooting."))
            .group(OptionGroup.createBuilder()
                .name(text("Local test sandbox"))
                .description(description("Inject temporary Party and Carry scenarios into SkyLume's real state services.",
                    "No server commands are sent. Test carry data is excluded from local history and payment files."))
                .option(openButton("Open Developer Test Sandbox", "Test Party Manager, Party HUD, class composition, Carry Mode, payments and progress while solo.",
                    DeveloperTestSandboxScreen::new))
                .collapsed(true)
                .build())
            .group(OptionGroup.createBuilder()
                .name(text("Diagnostics"))
                .description(description("Debug output is disabled by default and never performs gameplay actions."))
                .option(bool("Carry detection debug", "Logs passive evidence, state transitions and decisions.", false,
                    () -> settings.carryDetectionDebug, value -> settings.carryDetectionDebug = value))
                .option(LabelOption.createBuilder()
                    .line(text("Party and Carry features remain work in progress."))
                    .line(text("Unknown Hypixel formats are handled defensively and may require debug logs."))
                    .build())
                .collapsed(true)
                .build())
            .build();
    }

    /**
     * Shared boolean builder. defaultValue is what YACL restores on reset, the getter supplies the
     * shown value, and the setter receives the applied value. The controller is YACL's standard
     * on/off toggle.
     */
    private static Option<Boolean> bool(String name, String description, boolean defaultValue,
                                        Supplier<Boolean> getter, Consumer<Boolean> setter) {
        return Option.<Boolean>createBuilder()
            .name(text(name))
            .description(description(description))
            .binding(defaultValue, getter, setter)
            .controller(BooleanControllerBuilder::create)
            .build();
    }

    /**
     * The range and step limit only what the slider can produce. The setter lambda receives the
     * slider value and stores it unchanged unless the caller clamps it, as the chat history option
     * does.
     */
    private static Option<Integer> intSlider(String name, String description, int defaultValue,
                                             int minimum, int maximum, int step,
                                             Supplier<Integer> getter, Consumer<Integer> setter) {
        return Option.<Integer>createBuilder()
            .name(text(name))
            .description(description(description))
            .binding(defaultValue, getter, setter)
            .controller(option -> IntegerSliderControllerBuilder.create(option).range(minimum, maximum).step(step))
            .build();
    }

    /**
     * Typed integer field with bounds but no step, used where values span a wide range, such as
     * carry history retention from 0 to 3650 days.
     */
    private static Option<Integer> intField(String name, String description, int defaultValue,
                                            int minimum, int maximum, Supplier<Integer> getter,
                                            Consumer<Integer> setter) {
        return Option.<Integer>createBuilder()
            .name(text(name))
            .description(description(description))
            .binding(defaultValue, getter, setter)
            .controller(option -> IntegerFieldControllerBuilder.create(option).range(minimum, maximum))
            .build();
    }

    /**
     * Bound directly to one WidgetLayout's opacity float, default 1.0. The captured layout
     * reference means changes go into exactly the object passed in. Values run 0.0 to 1.0 in 0.05
     * steps and are shown as percentages: the value is multiplied by 100 and rounded, so 0.35
     * shows "35%", and a product of 5.0000005 still shows "5%".
     */
    private static Option<Float> opacity(String name, SkyLumeSettings.WidgetLayout layout) {
        return Option.<Float>createBuilder()
            .name(text(name))
            .description(description("0% is fully transparent; 100% is fully opaque."))
            .binding(1.0F, () -> layout.opacity, value -> layout.opacity = value)
            .controller(option -> FloatSliderControllerBuilder.create(option)
                .range(0.0F, 1.0F).step(0.05F)
                .formatValue(value -> text(Math.round(value * 100.0F) + "%")))
            .build();
    }

    /**
     * Float counterpart of intSlider. The step sets the slider granularity, for example 0.05 for
     * label scale and 0.25 for line width.
     */
    private static Option<Float> floatSlider(String name, String description, float defaultValue,
                                              float minimum, float maximum, float step,
                                              Supplier<Float> getter, Consumer<Float> setter) {
        return Option.<Float>createBuilder()
            .name(text(name))
            .description(description(description))
            .binding(defaultValue, getter, setter)
            .controller(option -> FloatSliderControllerBuilder.create(option).range(minimum, maximum).step(step))
            .build();
    }

    /**
     * Free-text option using YACL's string controller. Callers that need cleanup do it in their
     * own setter, as the compactor's custom format does.
     */
    private static Option<String> string(String name, String description, String defaultValue,
                                         Supplier<String> getter, Consumer<String> setter) {
        return Option.<String>createBuilder()
            .name(text(name))
            .description(description(description))
            .binding(defaultValue, getter, setter)
            .controller(StringControllerBuilder::create)
            .build();
    }

    @SuppressWarnings("unused")
    private static Option<String> commandSlot(SkyLumeSettings settings, int index) {
        return string("Command slot " + (index + 1), "Example: /warp spider. Newlines are removed before sending.", "",
            () -> settings.commandSlots[index],
            value -> settings.commandSlots[index] = value == null ? "" : value);
    }

    /**
     * Colour option with alpha editing enabled. The picker can therefore change the top byte that
     * the getRGB()-based setters store.
     */
    private static Option<Color> color(String name, String description, Color defaultValue,
                                       Supplier<Color> getter, Consumer<Color> setter) {
        return Option.<Color>createBuilder()
            .name(text(name))
            .description(description(description))
            .binding(defaultValue, getter, setter)
            .controller(option -> ColorControllerBuilder.create(option).allowAlpha(true))
            .build();
    }

    /**
     * Uses SkyLume's own dropdown controller. The controller lambda returns a second lambda, which
     * YACL treats as the ControllerBuilder and calls as its build method; that call creates
     * SkyLumeEnumDropdownController for this option. Labels come from displayEnum, so
     * SQUARE_BRACKETS shows as "Square Brackets".
     */
    private static <E extends Enum<E>> Option<E> enumDropdown(String name, String description,
                                                              E defaultValue, Supplier<E> getter,
                                                              Consumer<E> setter, Class<E> enumClass) {
        return Option.<E>createBuilder()
            .name(text(name))
            .description(description(description))
            .binding(defaultValue, getter, setter)
            .controller(option -> () -> new SkyLumeEnumDropdownController<>(option, value -> text(displayEnum(value))))
            .build();
    }

    /**
     * YACL's built-in enum controller, which steps through the constants of enumClass on each
     * click. Labels use the same displayEnum formatting as the dropdown.
     */
    private static <E extends Enum<E>> Option<E> enumCycle(String name, String description,
                                                           E defaultValue, Supplier<E> getter,
                                                           Consumer<E> setter, Class<E> enumClass) {
        return Option.<E>createBuilder()
            .name(text(name))
            .description(description(description))
            .binding(defaultValue, getter, setter)
            .controller(option -> EnumControllerBuilder.create(option)
                .enumClass(enumClass).formatValue(value -> text(displayEnum(value))))
            .build();
    }

    /**
     * Reusable collapsed group with one button that opens vanilla KeyBindsScreen, passing the
     * config screen as parent and the game's current options. The factory always returns a new
     * screen, so openButton always switches. The waypoint, tooltip, storage and command categories
     * each use it with their own title and description.
     */
    private static OptionGroup keybindGroup(String name, String description) {
        return OptionGroup.createBuilder()
            .name(text(name))
            .description(description(description))
            .option(openButton("Open Minecraft Controls", "Edit every SkyLume keybind with Minecraft's native binding and conflict system.",
                screen -> new KeyBindsScreen(screen, Minecraft.getInstance().options)))
            .collapsed(true)
            .build();
    }

    /**
     * Every open button shares the caption "Open" and this action. Only the name, description and
     * factory differ.
     */
    private static ButtonOption openButton(String name, String description, ScreenFactory screenFactory) {
        return ButtonOption.createBuilder()
            .name(text(name))
            .text(text("Open"))
            .description(description(description))
            .action((screen, option) -> {
                // screen is the screen the button is on, handed to the factory as the parent of
                // the screen to show next.
                Screen next = screenFactory.create(screen);
                // A reference comparison. A factory that handles navigation itself returns the
                // screen it received, as the chat search button does, and no switch happens. Any
                // other result, including a newly built screen, is shown with setScreen.
                if (next != screen) Minecraft.getInstance().setScreen(next);
            })
            .build();
    }

    /**
     * Maps the current screen to the next one, with the argument serving as the new screen's
     * parent. Constructors that take one Screen, such as CalculatorScreen::new, fit this shape
     * directly.
     */
    @FunctionalInterface
    private interface ScreenFactory {
        Screen create(Screen parent);
    }

    /**
     * Each string becomes its own Component and line in the option's description panel, in
     * argument order. Several groups pass two or three lines this way.
     */
    private static OptionDescription description(String... lines) {
        return OptionDescription.of(Arrays.stream(lines).map(SkyLumeConfigScreenFactory::text).toArray(Component[]::new));
    }

    /**
     * All labels are literal components, so the shown text is exactly these strings, with no
     * translation-key lookup.
     */
    private static Component text(String value) {
        return Component.literal(value);
    }

    /**
     * Varargs overload. Calls with a single String bind to text(String) instead, because Java
     * picks a fixed-arity method before it considers varargs ones.
     */
    private static Component[] text(String... values) {
        return Arrays.stream(values).map(SkyLumeConfigScreenFactory::text).toArray(Component[]::new);
    }

    @SuppressWarnings("unused")
    private static List<String> splitTerms(String value) {
        if (value == null || value.isBlank()) return new ArrayList<>();
        return Arrays.stream(value.split(";")).map(String::strip).filter(term -> !term.isEmpty())
            .distinct().limit(64).toList();
    }

    /**
     * Thin wrapper so stored palette strings are parsed in one place. Handling of null or unknown
     * names is left to SkyLumeTheme.fromName.
     */
    private static SkyLumeTheme.Palette palette(String name) {
        return SkyLumeTheme.fromName(name);
    }

    /**
     * Parses a stored enum name exactly, case included. Enum.valueOf throws
     * IllegalArgumentException for an unknown name and NullPointerException for null, and both
     * cases return the fallback. For example, "HORIZONTAL" gives HORIZONTAL, while "horizontal" or
     * null gives the fallback.
     */
    private static <E extends Enum<E>> E enumValue(String value, Class<E> type, E fallback) {
        try {
            return Enum.valueOf(type, value);
        } catch (IllegalArgumentException | NullPointerException ignored) {
            return fallback;
        }
    }

    /**
     * Turns a constant name into a title-case label. It lower-cases the name, splits it on
     * underscores, capitalizes the first letter of each piece and joins the pieces with spaces.
     * TWENTY_FOUR_HOUR becomes "Twenty Four Hour", and PARTY_RANK becomes "Party Rank".
     */
    private static String displayEnum(Enum<?> value) {
        String[] words = value.name().toLowerCase(java.util.Locale.ROOT).split("_");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            // A space is added only before the second and later words, so the label has no leading
            // or trailing space.
            if (!result.isEmpty()) result.append(' ');
            // Precondition: no piece between underscores may be empty, since charAt(0) is read
            // from each one.
            result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return result.toString();
    }

    private enum PartyDensity { COMPACT, DETAILED; private static PartyDensity parse(String value) { return enumValue(value, PartyDensity.class, COMPACT); } }

    /**
     * Sort mode as an enum. parse falls back to PARTY_RANK for null or unrecognized strings, which
     * matches the dropdown's default.
     */
    private enum PartySort { PARTY_RANK, CLASS, JOIN_ORDER; private static PartySort parse(String value) { return enumValue(value, PartySort.class, PARTY_RANK); } }

    /**
     * Shown with the cycling controller, not the dropdown. parse falls back to VERTICAL.
     */
    private enum Orientation { VERTICAL, HORIZONTAL; private static Orientation parse(String value) { return enumValue(value, Orientation.class, VERTICAL); } }

    /**
     * Shared by the Party HUD and Carry HUD anchor options, each stored in its own string field.
     * parse falls back to TOP_LEFT, which is also both options' default.
     */
    private enum Anchor { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT; private static Anchor parse(String value) { return enumValue(value, Anchor.class, TOP_LEFT); } }
}
