/*
 * Keeps every client setting in one shared instance and persists it as pretty-printed JSON through
 * SafeJsonConfigIO and Gson. load parses the file and notes which one-time migrations are pending
 * before it replaces the shared instance. It then runs normalize to clamp numbers, repair nulls,
 * fill in defaults and migrate old lists, and saves again when anything was recovered or migrated.
 * Callers read get(), change its public fields and call save, which normalizes again before
 * writing. The party-class and carry-price helpers turn the string-keyed maps into typed values
 * and back.
 */
package no.beldetra.skylume;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.beldetra.skylume.config.SafeJsonConfigIO;
import no.beldetra.skylume.party.DungeonClass;
import no.beldetra.skylume.party.PartyChatHighlight;
import no.beldetra.skylume.party.PartyClassSetup;
import no.beldetra.skylume.party.PartyCompositionMode;
import no.beldetra.skylume.qol.ClockDisplayFormat;

public final class SkyLumeSettings {
    /**
     * One Gson instance does both jobs: it writes the file and, in save, parses the written text
     * again to check that it can be read back.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Path of the settings file, resolved by SkyLumeConfigFiles from the two file names given;
     * every load and save goes through this path.
     */
    private static final Path FILE = SkyLumeConfigFiles.file("settings.json", "oh-skyblock.json");

    /**
     * Starts as a default instance, so get() returns usable values before load runs. load replaces
     * the reference instead of copying fields, so callers should not keep an old reference across
     * a reload.
     */
    private static SkyLumeSettings settings = new SkyLumeSettings();

    /**
     * Each public field is read and written directly by callers and serialized by name. Gson
     * builds the object through the private no-argument constructor, so a key missing from the
     * file keeps the initializer shown here. A key written as null arrives as null, which is why
     * normalize repairs nulls.
     */
    public boolean showStatusHud = false;
    public boolean showWidgetHud = true;
    public boolean showSprintWidget = false;
    public boolean showPingWidget = false;
    public boolean showTpsWidget = false;
    public boolean showClockWidget = false;
    /**
     * Stored as an enum constant name; normalize passes it through ClockDisplayFormat.fromConfig
     * and writes back the name of the constant it returns.
     */
    public String clockDisplayFormat = ClockDisplayFormat.TWENTY_FOUR_HOUR.name();
    public boolean showCoordinatesWidget = false;
    public boolean showCookieWidget = false;
    /**
     * Gson reads either the current name or the alternate name but always writes the current one.
     * A file with only the old key therefore loads, and after the next save it holds only the new
     * key.
     */
    @SerializedName(value = "tooltipMovementEnabled", alternate = "scrollableTooltipsEnabled")
    public boolean tooltipMovementEnabled = true;
    @SerializedName(value = "tooltipHorizontalMovement", alternate = "tooltipHorizontalScrolling")
    public boolean tooltipHorizontalMovement = true;
    @SerializedName(value = "tooltipMoveOnlyWhenClipped", alternate = "tooltipScrollOnlyWhenClipped")
    public boolean tooltipMoveOnlyWhenClipped = true;
    @SerializedName(value = "tooltipSmoothMovement", alternate = "tooltipSmoothScrolling")
    public boolean tooltipSmoothMovement = true;
    @SerializedName(value = "tooltipMovementSpeed", alternate = "tooltipScrollSpeed")
    public int tooltipMovementSpeed = 12;
    public boolean showLocalFeedback = true;
    public boolean rememberMenuCursorPosition = true;
    /**
     * Clamped to 100..5000 milliseconds by normalize.
     */
    public int cursorRestoreTimeoutMillis = 500;
    public boolean quickAccessEnabled = true;
    /**
     * normalize drops null entries, keeps at most 64 buttons and gives any button whose id repeats
     * an earlier one a fresh random UUID.
     */
    public List<no.beldetra.skylume.quickaccess.QuickAccessButtonDefinition> quickAccessButtons = new ArrayList<>();
    /**
     * Boxed so a missing key reads as null. Any value other than 2, null included, makes normalize
     * reset every button to its default grid position and then set the version to 2.
     */
    public Integer quickAccessLayoutVersion;
    public boolean showPartyHud = false;
    public boolean partyHudShowPlayerHeads = true;
    public boolean partyHudShowClassLevel = true;
    public boolean partyHudShowFullClassName = true;
    public boolean partyHudClassIconOnly = false;
    public boolean partyHudShowPartyRank = true;
    public boolean partyHudShowMissingClass = true;
    public boolean partyHudShowComposition = true;
    public boolean partyHudShowCarryStatus = true;
    /**
     * Old flag only. normalize moves a true value into showCarryHud and clears it, and load saves
     * whenever the loaded file had it set.
     */
    public boolean partyHudCarryMode = false;
    public boolean showCarryHud = false;
    public boolean partyHudCarryShowService = true;
    public boolean partyHudCarryShowProgress = true;
    public boolean partyHudCarryShowPayment = true;
    public boolean partyHudCarryShowSession = true;
    public boolean partyHudCarryShowRevenue = true;
    /**
     * Both this and partyHudMaxMembers are clamped to 1..20.
     */
    public int carryHudMaxCustomers = 5;
    public boolean partyHudHideWhenSolo = true;
    public int partyHudMaxMembers = 5;
    /**
     * This and the two fields after it must match one of a fixed set of names; normalize resets an
     * unknown or null value to the initializer shown.
     */
    public String partyHudSortMode = "PARTY_RANK";
    public String partyHudDensity = "COMPACT";
    public String partyHudOrientation = "VERTICAL";
    public boolean partyManagerConfirmKick = true;
    public boolean partyManagerConfirmTransfer = true;
    public boolean partyCommandsEnabled = false;
    /**
     * Allowed values are LEADER_ONLY, MODERATOR_OR_LEADER, PARTY_MEMBERS and NOBODY. Anything
     * else, including a lowercase spelling, becomes PARTY_MEMBERS.
     */
    public String partyCommandTrust = "PARTY_MEMBERS";
    public boolean partyCommandAllowSelfTrigger = false;
    public boolean partyCommandTransferEnabled = false;
    public boolean partyCommandWarpEnabled = false;
    public boolean partyCommandAllInviteEnabled = false;
    public boolean partyCommandDungeonEnabled = false;
    public boolean partyCommandPingEnabled = false;
    public boolean partyCommandTpsEnabled = false;
    public boolean partyCommandDowntimeEnabled = true;
    public boolean partyCommandShowNotices = true;
    /**
     * Clamped to 2..30 seconds.
     */
    public int partyCommandCooldownSeconds = 5;
    public boolean partyManagerHideCompositionWarnings = false;
    /**
     * Must be ONE_OF_EACH, NO_DUPES or CUSTOM after normalize; partyClassSetup also falls back to
     * ONE_OF_EACH if the name does not parse.
     */
    public String partyCompositionMode = "ONE_OF_EACH";
    /**
     * Keyed by DungeonClass constant name; partyClassSetup reads it and savePartyClassSetup
     * rewrites it completely.
     */
    public Map<String, Integer> partyCompositionCounts = new LinkedHashMap<>();
    /**
     * Only entries whose value is Boolean.TRUE count as allowed duplicates; false or null entries
     * are ignored on read.
     */
    public Map<String, Boolean> partyAllowedDuplicates = new LinkedHashMap<>();
    /**
     * Keyed by slayer type name, an underscore and tier name. normalize turns null or negative
     * values into 0 and adds each CarryServicePreset starter price only where its key is absent,
     * so prices the user has changed survive.
     */
    public Map<String, Long> carryPricePresets = new LinkedHashMap<>();
    public boolean carryServiceEnabled = true;
    public boolean carryImportPartyMembers = true;
    public boolean carryUsePricePresets = true;
    public boolean carryShowAdvancedOrderFields = false;
    public boolean carryCompletionDetectionEnabled = true;
    public boolean carryTradeSuggestionsEnabled = true;
    /**
     * Rewritten by normalize to the name of whatever CarryServicePreset.parse returns for the
     * stored text.
     */
    public String carryDefaultService = no.beldetra.skylume.carry.CarryServicePreset.VOIDGLOOM_IV.name();
    public boolean carryDetectionDebug = false;
    /**
     * 0 is left untouched by normalize; any other value is clamped to 7..3650, so 3 becomes 7.
     */
    public int carryHistoryRetentionDays = 365;
    public boolean partyChatEnhancementsEnabled = false;
    public boolean partyChatShowRank = true;
    public boolean partyChatShowPlannedClass = true;
    public boolean partyChatShowActiveClass = true;
    public boolean partyChatShowCarryStatus = true;
    public boolean partyChatHighlightActiveCustomer = true;
    public boolean partyChatHighlightWaitingCustomer = true;
    public boolean partyChatHighlightUnpaidCustomer = true;
    public boolean partyChatHighlightLeader = true;
    public boolean partyChatHighlightMentions = true;
    /**
     * Keyed by PartyChatHighlight name; normalize adds a colour only for highlights that have none
     * yet.
     */
    public Map<String, String> partyChatHighlightColors = new LinkedHashMap<>();
    /**
     * Keyed by CarryReplyTemplate id. Missing ids get the template default, and load then lets
     * each template rewrite an old default text through migrateLegacyReplyDefaults.
     */
    public Map<String, String> carryReplyTemplates = new LinkedHashMap<>();
    public boolean chatCopyEnabled = true;
    /**
     * Only MIDDLE and RIGHT survive normalize; anything else becomes MIDDLE.
     */
    public String chatCopyMouseButton = "MIDDLE";
    public boolean chatHighlightsEnabled = false;
    public boolean chatHighlightMentions = true;
    public boolean chatHighlightCustomTerms = true;
    public boolean chatHighlightCaseSensitive = false;
    public String chatHighlightColor = "GOLD";
    /**
     * Old term list. While chatHighlightRulesVersion is below 1, normalize copies each term into a
     * TEXT rule that takes its colour and case flag from the two fields above.
     */
    public List<String> chatHighlightTerms = new ArrayList<>();
    public List<no.beldetra.skylume.chat.highlights.ChatHighlightRule> chatHighlightRules = new ArrayList<>();
    /**
     * Set to 1 once the term-to-rule copy has run, so it does not run again on later loads or
     * saves.
     */
    public int chatHighlightRulesVersion = 0;
    public boolean chatFiltersEnabled = false;
    public boolean chatCompactorEnabled = false;
    public String chatCompactorPreset = "SQUARE_BRACKETS";
    /**
     * Rewritten on every normalize by ChatCompactorPreset.normalizeCustom.
     */
    public String chatCompactorCustomFormat = "[x$]";
    public String chatCompactorColor = no.beldetra.skylume.chat.compactor.ChatCompactorColor.GRAY.name();
    public String chatCompactorCountColor = no.beldetra.skylume.chat.compactor.ChatCompactorColor.WHITE.name();
    public String chatCompactorMatchMode = "CONSECUTIVE";
    /**
     * Clamped to 2..100.
     */
    public int chatCompactorDistance = 20;
    public boolean chatCompactorCheckStyle = false;
    public boolean chatSearchEnabled = true;
    public boolean chatSearchResetOnClose = true;
    public boolean chatSearchKeepDraft = true;
    public boolean chatSearchCaseSensitive = false;
    public boolean chatSearchRegex = false;
    /**
     * Bounded by ChatHistoryLimits.clamp rather than by a literal range here.
     */
    public int chatMaxMessages = 16384;
    public boolean chatToastsEnabled = false;
    public boolean chatToastMentions = true;
    public boolean chatToastDirectMessages = true;
    public boolean chatToastPartyInvites = true;
    public boolean chatToastCustomTerms = true;
    public boolean chatToastCaseSensitive = false;
    public boolean chatToastsOnlyWhenChatClosed = true;
    /**
     * Cooldown is clamped to 0..30 seconds and preview length to 32..200.
     */
    public int chatToastCooldownSeconds = 4;
    public int chatToastPreviewLength = 90;
    /**
     * Both this and chatFilterTerms are stripped and deduplicated, then moved into rule lists once
     * while chatRuleListsVersion is below 1, and emptied afterwards.
     */
    public List<String> chatToastTerms = new ArrayList<>();
    public List<String> chatFilterTerms = new ArrayList<>();
    public List<no.beldetra.skylume.chat.rules.ChatMatchRule> chatFilterRules = new ArrayList<>();
    public List<no.beldetra.skylume.chat.rules.ChatMatchRule> chatToastRules = new ArrayList<>();
    /**
     * Set to 1 after the filter and toast terms have been moved into rule lists.
     */
    public int chatRuleListsVersion = 0;
    public boolean chatPopupsEnabled = false;
    public boolean chatPopupsOnlyWhenChatClosed = true;
    public boolean chatPopupMentions = true;
    public boolean chatPopupDirectMessages = true;
    public boolean chatPopupPartyInvites = true;
    public boolean chatPopupCustomRules = true;
    public boolean chatPopupCaseSensitive = false;
    /**
     * Like the filter and toast rules, limited to 64 entries with unique ids by
     * normalizeChatRules.
     */
    public List<no.beldetra.skylume.chat.rules.ChatMatchRule> chatPopupRules = new ArrayList<>();
    /**
     * normalize clamps cooldown to 0..30, duration to 1..30 and preview length to 32..200.
     */
    public int chatPopupCooldownSeconds = 4;
    public int chatPopupDurationSeconds = 5;
    public int chatPopupPreviewLength = 90;
    public boolean chatPopupDefaultBold = false;
    public boolean chatPopupDefaultScrolling = false;
    /** Marquee speed in pixels per second. */
    public int chatPopupScrollSpeed = 40;
    public String chatPopupDefaultSound = no.beldetra.skylume.chat.rules.ChatPopupSound.PLING.name();
    /** Percentages, 0..100. */
    public int chatPopupSoundVolume = 100;
    /**
     * Clamped to 0..100, the same range as the volume above.
     */
    public int chatPopupBackgroundOpacity = 85;
    public int chatPopupBackgroundColor = 0xFF14141C;
    public int chatPopupAccentColor = 0xFF39D9FF;
    public int chatPopupTitleColor = 0xFFFFFFFF;
    public int chatPopupTextColor = 0xFFE0E0E0;
    /** x and y below 0 mean the automatic spot, centred above the middle of the screen. */
    public WidgetLayout chatPopupLayout = new WidgetLayout(-1, -1, 1.0F);
    /**
     * The chat tab flags are saved as they are; normalize leaves them unchanged.
     */
    public boolean chatLocalTabsEnabled = false;
    public boolean chatLocalTabsShowBar = true;
    public boolean chatLocalTabsOutsideSkyBlock = false;
    public boolean chatLocalTabsPartyEnabled = true;
    public boolean chatLocalTabsGuildEnabled = true;
    public boolean chatLocalTabsPrivateEnabled = true;
    public boolean chatLocalTabsUnreadIndicators = true;
    /**
     * Both HUD anchors must be one of the four corner names; anything else becomes TOP_LEFT.
     */
    public String partyHudAnchor = "TOP_LEFT";
    public String carryHudAnchor = "TOP_LEFT";
    public boolean storageOverlayEnabled = true;
    public boolean dimInactiveStoragePages = true;
    public boolean waypointsEnabled = true;
    public boolean waypointClickableChatCoordinates = true;
    public boolean waypointShowNames = true;
    public boolean waypointShowDistance = true;
    public boolean waypointBeaconByDefault = false;
    public boolean waypointTracerByDefault = false;
    public boolean waypointThroughWalls = true;
    public boolean waypointHideNearLabels = true;
    /**
     * normalize bounds these waypoint values: near-label distance 0..64, reached radius 1..64,
     * temporary lifetime 5..86400 s, party lifetime 5..3600 s, share cooldown 1..60 s and render
     * distance 32..4096.
     */
    public int waypointNearLabelDistance = 4;
    public int waypointReachedRadius = 5;
    public int waypointTemporaryTtlSeconds = 300;
    public int waypointPartyTtlSeconds = 60;
    public int waypointShareCooldownSeconds = 5;
    public int waypointRenderDistance = 512;
    /**
     * Clamped to 0.25..4.0.
     */
    public float waypointDistanceScale = 1.0F;
    /**
     * Mirror of waypointPermanentColor after normalize. If the permanent colour still holds the
     * initializer value while this one differs, the permanent colour takes this value first. For
     * example, a file with only waypointDefaultColor 0xFFFF0000 ends with both fields 0xFFFF0000.
     */
    public int waypointDefaultColor = 0xFF39D9FF;
    public int waypointPermanentColor = 0xFF39D9FF;
    public int waypointTemporaryColor = 0xFFFFFF55;
    public int waypointPartyColor = 0xFF55FF55;
    public int waypointEventColor = 0xFFFFAA00;
    /**
     * normalize clamps marker scale to 0.5..4, line width to 1..8, beacon width to 1..16 and
     * opacity to 0.1..1.
     */
    public float waypointMarkerScale = 1.45F;
    public float waypointLineWidth = 3.0F;
    public float waypointBeaconWidth = 4.0F;
    public float waypointOpacity = 1.0F;
    public boolean sprintToggled = false;
    /**
     * Clamped to 0.5..3.0. It also becomes the scale of most widget layouts that normalize has to
     * rebuild because they were null.
     */
    public float hudScale = 1.0F;
    /**
     * Base position for rebuilt layouts. With the defaults 6 and 6, a rebuilt ping layout lands at
     * (6, 24) and a rebuilt carry layout at (6, 178), matching the field initializers.
     */
    public int hudX = 6;
    public int hudY = 6;
    /**
     * normalizeLayout clamps x and y of these layouts to at least 0 and scale to 0.5..3, so a
     * negative position becomes 0.
     */
    public WidgetLayout sprintLayout = new WidgetLayout(6, 6, 1.0F);
    public WidgetLayout pingLayout = new WidgetLayout(6, 24, 1.0F);
    public WidgetLayout tpsLayout = new WidgetLayout(110, 6, 1.0F);
    public WidgetLayout clockLayout = new WidgetLayout(110, 24, 1.0F);
    public WidgetLayout coordinatesLayout = new WidgetLayout(6, 42, 1.0F);
    public WidgetLayout cookieLayout = new WidgetLayout(6, 60, 1.0F);
    public WidgetLayout partyLayout = new WidgetLayout(6, 86, 1.0F);
    public WidgetLayout carryLayout = new WidgetLayout(6, 178, 1.0F);
    /**
     * Uses normalizeFeedbackLayout, which keeps -1 as its automatic position instead of raising it
     * to 0.
     */
    public WidgetLayout localFeedbackLayout = new WidgetLayout(-1, -1, 1.0F);
    public WidgetLayout pestRepellentLayout = new WidgetLayout(110, 60, 1.0F);
    public WidgetLayout dungeonMapLayout = new WidgetLayout(506, 6, 1.0F);
    public WidgetLayout dungeonScoreLayout = new WidgetLayout(244, 6, 1.0F);
    public WidgetLayout dungeonInfoLayout = new WidgetLayout(466, 140, 1.0F);
    /** x and y below 0 mean the automatic spot, bottom right above the hotbar. */
    public WidgetLayout enderlingLayout = new WidgetLayout(-1, -1, 1.0F);
    /**
     * The editor flags are saved as they are; only the grid size is clamped, to 4..32.
     */
    public boolean guiEditorShowGrid = true;
    public boolean guiSnapToGrid = true;
    public boolean guiSnapToEdges = true;
    public boolean guiSnapToWidgets = true;
    public int guiGridSize = 8;
    public long cookieExpiresAt = 0L;
    /**
     * Base palette. normalize resolves it first, falling back to MIDNIGHT, and each section
     * palette below except quick access uses the result as its fallback when it is null.
     */
    public String palette = "MIDNIGHT";
    public String dashboardPalette = "MIDNIGHT";
    public String guiPalette = "CLASSIC";
    public String gameplayPalette = "SUNSET";
    public String commandsPalette = "SLATE";
    /**
     * Falls back to COBALT rather than to the base palette when null.
     */
    public String quickAccessPalette = "COBALT";
    public String storagePalette = "GRAY";
    /**
     * Only a null value is repaired, to GOLD; no other value is checked.
     */
    public String storageSearchHighlight = "GOLD";
    public String dataPalette = "ROSE";
    public String carryPalette = "COPPER";
    public String appearancePalette = "MIDNIGHT";
    public boolean themeCompactLayout = false;
    public boolean themeHighContrast = false;
    /**
     * A null map is replaced with an empty one; the entries are not checked.
     */
    public Map<String, Boolean> configAccordions = new LinkedHashMap<>();
    /**
     * normalize always leaves exactly three non-null entries. While commandKeysVersion is below 1,
     * every non-blank slot is copied into commandKeys.
     */
    public String[] commandSlots = new String[] {"", "", ""};
    /**
     * Limited to 12 entries; ids are made unique, and of entries sharing a key slot only the first
     * is kept.
     */
    public List<no.beldetra.skylume.commands.CommandKeyDefinition> commandKeys =
            new ArrayList<>();
    public int commandKeysVersion = 0;
    /**
     * A version below 1 fills an empty alias list with CommandAliasPresets defaults once. A list
     * that already has entries is left as it is and only marked migrated.
     */
    public boolean commandAliasesEnabled = true;
    public List<no.beldetra.skylume.commands.CommandAliasDefinition> commandAliases =
            new ArrayList<>();
    public int commandAliasesVersion = 0;
    /**
     * Rebuilt on each normalize by CommandGroupHierarchy.normalize.
     */
    public List<no.beldetra.skylume.commands.CommandGroupDefinition> commandGroups = new ArrayList<>();
    public boolean skyblockCommandsEnabled = true;
    /** 1, 3 or 7; any other value reads as 3, as in SkyBlockCommands.Average.of. */
    public int commandLbinAverageDays = 3;
    public boolean enderlingEnabled = false;
    /**
     * These three Enderling settings are stored as enum names and passed through each enum's
     * fromConfig on every normalize.
     */
    public String enderlingVisibility = no.beldetra.skylume.companion.CompanionVisibility.SKYBLOCK_ONLY.name();
    public String enderlingAnimations = no.beldetra.skylume.companion.CompanionAnimationLevel.SUBTLE.name();
    public String enderlingSpeech = no.beldetra.skylume.companion.CompanionSpeechSetting.RARE.name();
    public boolean enderlingContextReactions = no.beldetra.skylume.companion.CompanionFeatureDefaults.CONTEXT_REACTIONS;
    public boolean enderlingAfkSleep = no.beldetra.skylume.companion.CompanionFeatureDefaults.AFK_SLEEP;
    public boolean enderlingParticles = true;
    public boolean dungeonScoreAlerts = true;
    public boolean dungeonScoreAlertSound = true;
    public boolean dungeonShareScore = false;
    /**
     * Both score messages are reset to these texts only when they are null; an empty string is
     * kept.
     */
    public String dungeonScoreMessage270 = "[SkyLume] 270 score reached!";
    public String dungeonScoreMessage300 = "[SkyLume] 300 score reached!";
    public boolean dungeonMapOutline = true;
    /**
     * Passed through DungeonMapLabelMode.fromConfig on every normalize.
     */
    public String dungeonMapLabels = no.beldetra.skylume.dungeon.DungeonMapLabelMode.ROOM_NAMES.name();
    public boolean dungeonRoutesEnabled = true;
    public boolean dungeonRoutesThroughWalls = true;
    public boolean dungeonSkipLockedChests = false;
    /** Preferred route variant ids, at most one per room. */
    public Set<String> dungeonRouteRooms = new LinkedHashSet<>();
    /** Rooms whose secret routes are switched off. */
    public Set<String> dungeonRouteDisabledRooms = new LinkedHashSet<>();
    /**
     * Of the planner settings, normalize repairs only a null query.
     */
    public boolean accessoryPlannerEnabled = true;
    public boolean accessoryPlannerPanelOpen = false;
    public String accessoryPlannerQuery = "";
    public String accessoryPlannerTab = "RECOMMENDED";
    public String accessoryPlannerSort = "COINS_PER_MP";
    public boolean accessoryPlannerHighestTierOnly = true;
    public boolean accessoryPlannerIncludeRecombobulation = true;
    public boolean pestRepellentEnabled = false;
    public boolean pestRepellentWarning = true;
    public boolean enchantmentColorsEnabled = true;
    /** Tooltip colours (RGB is used) for enchants at their maximum level and one level below. */
    public int enchantmentPerfectColor = 0xFFFFAA00;
    public int enchantmentNearColor = 0xFFFFFF55;
    /** Off by default: Item Guard locks, blocks and marks nothing until this is turned on. */
    public boolean itemGuardEnabled = false;
    public boolean itemGuardBlockedFeedback = true;
    public boolean itemGuardStar = true;

    /**
     * Private so that new instances come only from the defaults in load and save or from Gson.
     * Gson uses this constructor, so the field initializers apply.
     */
    private SkyLumeSettings() {}

    /**
     * Returns whatever instance load last installed, or the startup default if load has not
     * replaced it.
     */
    public static SkyLumeSettings get() {
        return settings;
    }

    /**
     * Any RuntimeException from reading, normalizing or saving is logged and swallowed. If it
     * happens before the assignment to settings, the previous instance stays in use.
     */
    public static void load() {
        try {
            // The parser turns the file text into an instance, and SkyLumeSettings::new supplies a
            // default instance to the loader. The result reports the value, whether it was
            // recovered, where it came from and any copy kept of an unreadable file.
            SafeJsonConfigIO.LoadResult<SkyLumeSettings> result =
                    SafeJsonConfigIO.load(
                            FILE,
                            json -> GSON.fromJson(json, SkyLumeSettings.class),
                            SkyLumeSettings::new);
            SkyLumeSettings loaded = result.value();
            // These flags are computed before normalize runs, because normalize sets every version
            // number to its current value and clears partyHudCarryMode, which would hide the need
            // to save.
            boolean quickAccessLayoutMigrated =
                    loaded.quickAccessLayoutVersion == null
                            || loaded.quickAccessLayoutVersion != 2;
            boolean highlightRulesMigrated = loaded.chatHighlightRulesVersion < 1;
            boolean chatRuleListsMigrated = loaded.chatRuleListsVersion < 1;
            boolean commandKeysMigrated = loaded.commandKeysVersion < 1;
            boolean commandAliasesMigrated = loaded.commandAliasesVersion < 1;
            // A true value means the old carry flag is about to be folded into showCarryHud, so
            // the file has to be rewritten.
            boolean carryHudMigrated = loaded.partyHudCarryMode;
            // The new instance must be installed first, because normalize and
            // migrateLegacyReplyDefaults work only on the static field.
            settings = loaded;
            normalize();
            // Runs after normalize, which guarantees that carryReplyTemplates exists and has an
            // entry for every template id.
            boolean replyDefaultsMigrated = migrateLegacyReplyDefaults();
            // The file is rewritten only when recovery or a migration changed it; a clean load
            // causes no write.
            if (result.recovered()
                    || quickAccessLayoutMigrated
                    || highlightRulesMigrated
                    || chatRuleListsMigrated
                    || commandKeysMigrated
                    || commandAliasesMigrated
                    || carryHudMigrated
                    || replyDefaultsMigrated) {
                save();
            }
            // A backup source gets one warning; otherwise a preserved corrupt copy gets a
            // different one; a normal load logs nothing.
            if (result.source() == SafeJsonConfigIO.Source.BACKUP) {
                SkyLumeClient.LOGGER.warn(
                        "Recovered SkyLume settings from {} after the primary config could not be read",
                        SafeJsonConfigIO.backupPath(FILE));
            } else if (result.corruptCopy() != null) {
                SkyLumeClient.LOGGER.warn(
                        "Preserved corrupt SkyLume settings as {} and restored safe defaults",
                        result.corruptCopy());
            }
        } catch (RuntimeException exception) {
            // The shared instance is not reset here, so get() still returns a usable object.
            SkyLumeClient.LOGGER.warn("Could not read SkyLume settings", exception);
        }
    }

    /**
     * Normalizes before writing so the file never holds out-of-range or null values. This also
     * applies the one-time migrations if save is called before load.
     */
    public static void save() {
        normalize();
        try {
            // The validator parses the produced JSON back with the same Gson and reports success
            // only for a non-null result.
            SafeJsonConfigIO.save(
                    FILE,
                    GSON.toJson(settings),
                    json -> GSON.fromJson(json, SkyLumeSettings.class) != null);
        } catch (IOException exception) {
            // On a write failure only a warning is logged; the in-memory settings keep the
            // changes.
            SkyLumeClient.LOGGER.warn("Could not save SkyLume settings", exception);
        }
    }

    /**
     * Builds a typed party setup from the string maps. For example, with mode "CUSTOM" and counts
     * {HEALER: -2} the result is CUSTOM with HEALER 0; with an empty counts map and ONE_OF_EACH
     * the default one-of-each counts are used.
     */
    public static PartyClassSetup partyClassSetup() {
        PartyCompositionMode mode;
        try {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for null; both fall back to ONE_OF_EACH.
            mode = PartyCompositionMode.valueOf(settings.partyCompositionMode);
        } catch (IllegalArgumentException | NullPointerException exception) {
            mode = PartyCompositionMode.ONE_OF_EACH;
        }
        EnumMap<DungeonClass, Integer> desired = new EnumMap<>(DungeonClass.class);
        // UNKNOWN never gets a desired count, and a negative count is raised to 0.
        for (DungeonClass dungeonClass : DungeonClass.values()) {
            if (dungeonClass == DungeonClass.UNKNOWN) {
                continue;
            }
            Integer value = settings.partyCompositionCounts.get(dungeonClass.name());
            if (value != null) {
                desired.put(dungeonClass, Math.max(0, value));
            }
        }
        // Under NO_DUPES an empty count map stays empty, so that mode is not given the one-of-each
        // counts.
        if (desired.isEmpty() && mode != PartyCompositionMode.NO_DUPES) {
            desired.putAll(PartyClassSetup.oneOfEach().desiredCounts());
        }
        EnumSet<DungeonClass> duplicates = EnumSet.noneOf(DungeonClass.class);
        // Every DungeonClass is checked here, UNKNOWN included, and it is added only for an
        // explicit TRUE.
        for (DungeonClass dungeonClass : DungeonClass.values()) {
            if (Boolean.TRUE.equals(settings.partyAllowedDuplicates.get(dungeonClass.name()))) {
                duplicates.add(dungeonClass);
            }
        }
        return new PartyClassSetup(mode, desired, duplicates);
    }

    /**
     * Replaces both maps completely, so classes missing from the setup lose their stored count or
     * duplicate flag, and then writes the file.
     */
    public static void savePartyClassSetup(PartyClassSetup setup) {
        settings.partyCompositionMode = setup.mode().name();
        settings.partyCompositionCounts.clear();
        setup.desiredCounts().forEach((dungeonClass, count) -> settings.partyCompositionCounts.put(dungeonClass.name(), count));
        settings.partyAllowedDuplicates.clear();
        for (DungeonClass dungeonClass : setup.allowedDuplicates()) {
            settings.partyAllowedDuplicates.put(dungeonClass.name(), true);
        }
        save();
    }

    /**
     * Looks up the price under the "TYPE_TIER" key built from the two enum names, the same key
     * used by normalize's seeding. A null argument, a missing key or a negative stored value gives
     * 0.
     */
    public static long carryPricePreset(no.beldetra.skylume.carry.SlayerType type,
                                        no.beldetra.skylume.carry.SlayerTier tier) {
        if (type == null || tier == null) {
            return 0L;
        }
        return Math.max(0L, settings.carryPricePresets.getOrDefault(
                type.name() + "_" + tier.name(), 0L));
    }

    /**
     * A null argument or a negative price is ignored without saving. Otherwise the price replaces
     * any earlier one and the file is written at once.
     */
    public static void saveCarryPricePreset(no.beldetra.skylume.carry.SlayerType type,
                                            no.beldetra.skylume.carry.SlayerTier tier,
                                            long coins) {
        if (type == null || tier == null || coins < 0L) {
            return;
        }
        settings.carryPricePresets.put(type.name() + "_" + tier.name(), coins);
        save();
    }

    /**
     * Works in place on the static instance and is called by both load and save, so every step
     * must give the same result when repeated. Version checks keep the migrations from running
     * twice, and dungeonLayout-style fields are rebuilt only when null.
     */
    private static void normalize() {
        settings.hudScale = Math.max(0.5F, Math.min(3.0F, settings.hudScale));
        settings.guiGridSize = Math.max(4, Math.min(32, settings.guiGridSize));
        settings.tooltipMovementSpeed = Math.max(4, Math.min(40, settings.tooltipMovementSpeed));
        settings.waypointNearLabelDistance = Math.max(0, Math.min(64, settings.waypointNearLabelDistance));
        settings.waypointReachedRadius = Math.max(1, Math.min(64, settings.waypointReachedRadius));
        settings.waypointTemporaryTtlSeconds = Math.max(5, Math.min(86400, settings.waypointTemporaryTtlSeconds));
        settings.waypointPartyTtlSeconds = Math.max(5, Math.min(3600, settings.waypointPartyTtlSeconds));
        settings.waypointShareCooldownSeconds = Math.max(1, Math.min(60, settings.waypointShareCooldownSeconds));
        settings.waypointRenderDistance = Math.max(32, Math.min(4096, settings.waypointRenderDistance));
        settings.waypointDistanceScale = Math.max(0.25F, Math.min(4.0F, settings.waypointDistanceScale));
        if (settings.waypointPermanentColor == 0xFF39D9FF
                && settings.waypointDefaultColor != 0xFF39D9FF) {
            settings.waypointPermanentColor = settings.waypointDefaultColor;
        }
        settings.waypointDefaultColor = settings.waypointPermanentColor;
        settings.waypointMarkerScale = Math.max(0.5F, Math.min(4.0F, settings.waypointMarkerScale));
        settings.waypointLineWidth = Math.max(1.0F, Math.min(8.0F, settings.waypointLineWidth));
        settings.waypointBeaconWidth = Math.max(1.0F, Math.min(16.0F, settings.waypointBeaconWidth));
        settings.waypointOpacity = Math.max(0.1F, Math.min(1.0F, settings.waypointOpacity));
        // An unreadable format name becomes whatever ClockDisplayFormat.fromConfig chooses, and
        // the stored name is then that constant's name.
        settings.clockDisplayFormat =
        ClockDisplayFormat.fromConfig(settings.clockDisplayFormat).name();
        settings.cursorRestoreTimeoutMillis = Math.max(100, Math.min(5_000, settings.cursorRestoreTimeoutMillis));
        // Null is repaired first because the loop below iterates the list directly.
        if (settings.quickAccessButtons == null) {
            settings.quickAccessButtons = new ArrayList<>();
        }
        List<no.beldetra.skylume.quickaccess.QuickAccessButtonDefinition> quickAccessButtons =
                new ArrayList<>();
        Set<String> quickAccessIds = new HashSet<>();
        // Nulls are skipped and only the first 64 buttons are kept. Each button normalizes itself
        // before its id is checked, so the id compared is the normalized one.
        for (no.beldetra.skylume.quickaccess.QuickAccessButtonDefinition button : settings.quickAccessButtons) {
            if (button == null
                    || quickAccessButtons.size() >= 64) {
                continue;
            }
            button.normalize();
            // A repeated id is replaced with a random UUID and recorded, so a third copy of the
            // same id is renamed as well.
            if (!quickAccessIds.add(button.id)) {
                button.id = java.util.UUID.randomUUID().toString();
                quickAccessIds.add(button.id);
            }
            quickAccessButtons.add(button);
        }
        settings.quickAccessButtons = quickAccessButtons;
        // Buttons are placed at the position their list index gives; for index 0 these are
        // defaultX(0) and defaultY(0).
        if (settings.quickAccessLayoutVersion == null
                || settings.quickAccessLayoutVersion != 2) {
            for (int index = 0; index < settings.quickAccessButtons.size(); index++) {
                no.beldetra.skylume.quickaccess.QuickAccessButtonDefinition button =
                        settings.quickAccessButtons.get(index);
                button.x = no.beldetra.skylume.quickaccess.QuickAccessButtonDefinition.defaultX(index);
                button.y = no.beldetra.skylume.quickaccess.QuickAccessButtonDefinition.defaultY(index);
            }
            settings.quickAccessLayoutVersion = 2;
        }
        settings.partyHudMaxMembers = Math.max(1, Math.min(20, settings.partyHudMaxMembers));
        settings.carryHudMaxCustomers = Math.max(1, Math.min(20, settings.carryHudMaxCustomers));
        // Folds the old carry mode into the separate carry HUD; the old flag is left false so the
        // step does nothing next time.
        if (settings.partyHudCarryMode) {
            settings.showCarryHud = true;
            settings.partyHudCarryMode = false;
        }
        if (settings.carryHistoryRetentionDays != 0) {
            settings.carryHistoryRetentionDays = Math.max(7, Math.min(3650, settings.carryHistoryRetentionDays));
        }
        // Missing widget layouts are rebuilt at offsets from hudX and hudY with hudScale, so they
        // follow the old single HUD position; tps and clock use fixed coordinates.
        if (settings.sprintLayout == null) {
            settings.sprintLayout = new WidgetLayout(settings.hudX, settings.hudY, settings.hudScale);
        }
        if (settings.pingLayout == null) {
            settings.pingLayout = new WidgetLayout(settings.hudX, settings.hudY + 18, settings.hudScale);
        }
        if (settings.tpsLayout == null) {
            settings.tpsLayout = new WidgetLayout(110, 6, settings.hudScale);
        }
        if (settings.clockLayout == null) {
            settings.clockLayout = new WidgetLayout(110, 24, settings.hudScale);
        }
        if (settings.coordinatesLayout == null) {
            settings.coordinatesLayout = new WidgetLayout(settings.hudX, settings.hudY + 36, settings.hudScale);
        }
        if (settings.cookieLayout == null) {
            settings.cookieLayout = new WidgetLayout(settings.hudX, settings.hudY + 54, settings.hudScale);
        }
        if (settings.partyLayout == null) {
            settings.partyLayout = new WidgetLayout(settings.hudX, settings.hudY + 80, settings.hudScale);
        }
        if (settings.carryLayout == null) {
            settings.carryLayout = new WidgetLayout(settings.hudX, settings.hudY + 172, settings.hudScale);
        }
        if (settings.localFeedbackLayout == null) {
            settings.localFeedbackLayout = new WidgetLayout(-1, -1, 1.0F);
        }
        // Runs after the rebuilds so every layout passed in is non-null.
        normalizeLayout(settings.sprintLayout);
        normalizeLayout(settings.pingLayout);
        normalizeLayout(settings.tpsLayout);
        normalizeLayout(settings.clockLayout);
        normalizeLayout(settings.coordinatesLayout);
        normalizeLayout(settings.cookieLayout);
        normalizeLayout(settings.partyLayout);
        normalizeLayout(settings.carryLayout);
        normalizeFeedbackLayout(settings.localFeedbackLayout);
        // These layouts use fixed coordinates; only the pest repellent layout takes hudScale, the
        // dungeon ones use scale 1.
        if (settings.pestRepellentLayout == null) {
            settings.pestRepellentLayout = new WidgetLayout(110, 60, settings.hudScale);
        }
        if (settings.dungeonMapLayout == null) {
            settings.dungeonMapLayout = new WidgetLayout(506, 6, 1.0F);
        }
        if (settings.dungeonScoreLayout == null) {
            settings.dungeonScoreLayout = new WidgetLayout(244, 6, 1.0F);
        }
        if (settings.dungeonInfoLayout == null) {
            settings.dungeonInfoLayout = new WidgetLayout(466, 140, 1.0F);
        }
        normalizeLayout(settings.pestRepellentLayout);
        normalizeLayout(settings.dungeonMapLayout);
        normalizeLayout(settings.dungeonScoreLayout);
        normalizeLayout(settings.dungeonInfoLayout);
        // The popup and the Enderling also keep -1 as their automatic position. The Enderling
        // scale stays inside the companion limits of 0.5..2.
        if (settings.chatPopupLayout == null) {
            settings.chatPopupLayout = new WidgetLayout(-1, -1, 1.0F);
        }
        if (settings.enderlingLayout == null) {
            settings.enderlingLayout = new WidgetLayout(-1, -1, 1.0F);
        }
        // After the general 0.5..3 clamp, the Enderling scale is clamped again by
        // CompanionScale.clamp.
        normalizeFeedbackLayout(settings.chatPopupLayout);
        normalizeFeedbackLayout(settings.enderlingLayout);
        settings.enderlingLayout.scale =
                no.beldetra.skylume.companion.CompanionScale.clamp(settings.enderlingLayout.scale);
        // isOneOf compares case-sensitively, so "party_rank" or null is also reset.
        if (!isOneOf(settings.partyHudSortMode, "PARTY_RANK", "CLASS", "JOIN_ORDER")) {
            settings.partyHudSortMode = "PARTY_RANK";
        }
        if (!isOneOf(settings.partyHudDensity, "COMPACT", "DETAILED")) {
            settings.partyHudDensity = "COMPACT";
        }
        if (!isOneOf(settings.partyHudOrientation, "VERTICAL", "HORIZONTAL")) {
            settings.partyHudOrientation = "VERTICAL";
        }
        if (!isOneOf(settings.partyHudAnchor, "TOP_LEFT", "TOP_RIGHT", "BOTTOM_LEFT", "BOTTOM_RIGHT")) {
            settings.partyHudAnchor = "TOP_LEFT";
        }
        if (!isOneOf(settings.carryHudAnchor, "TOP_LEFT", "TOP_RIGHT", "BOTTOM_LEFT", "BOTTOM_RIGHT")) {
            settings.carryHudAnchor = "TOP_LEFT";
        }
        // The base palette is resolved first and written back, so the section palettes fall back
        // to a valid theme name.
        String legacyPalette = normalizePalette(settings.palette, "MIDNIGHT");
        settings.palette = legacyPalette;
        settings.dashboardPalette = normalizePalette(settings.dashboardPalette, legacyPalette);
        settings.guiPalette = normalizePalette(settings.guiPalette, legacyPalette);
        settings.gameplayPalette = normalizePalette(settings.gameplayPalette, legacyPalette);
        settings.commandsPalette = normalizePalette(settings.commandsPalette, legacyPalette);
        settings.quickAccessPalette = normalizePalette(settings.quickAccessPalette, "COBALT");
        settings.storagePalette = normalizePalette(settings.storagePalette, legacyPalette);
        // Only null is replaced; the value is not checked against theme names.
        if (settings.storageSearchHighlight == null) {
            settings.storageSearchHighlight = "GOLD";
        }
        settings.dataPalette = normalizePalette(settings.dataPalette, legacyPalette);
        settings.carryPalette = normalizePalette(settings.carryPalette, legacyPalette);
        settings.appearancePalette = normalizePalette(settings.appearancePalette, legacyPalette);
        if (settings.configAccordions == null) {
            settings.configAccordions = new java.util.LinkedHashMap<>();
        }
        if (settings.partyCompositionCounts == null) {
            settings.partyCompositionCounts = new java.util.LinkedHashMap<>();
        }
        if (settings.partyAllowedDuplicates == null) {
            settings.partyAllowedDuplicates = new java.util.LinkedHashMap<>();
        }
        if (settings.carryPricePresets == null) {
            settings.carryPricePresets = new java.util.LinkedHashMap<>();
        }
        // Repairs null and negative prices before seeding, so a stored -5 becomes 0 rather than
        // being replaced by a starter price.
        settings.carryPricePresets.replaceAll(
                (key, value) -> value == null ? 0L : Math.max(0L, value));
        // putIfAbsent adds starter prices only for keys not present, so a user price of 0 is kept.
        for (no.beldetra.skylume.carry.CarryServicePreset preset :
                no.beldetra.skylume.carry.CarryServicePreset.values()) {
            settings.carryPricePresets.putIfAbsent(
                    preset.slayerType().name() + "_" + preset.slayerTier().name(),
                    preset.starterPrice());
        }
        // An unknown or null name becomes whatever CarryServicePreset.parse returns.
        settings.carryDefaultService = no.beldetra.skylume.carry.CarryServicePreset
                .parse(settings.carryDefaultService).name();
        if (settings.partyChatHighlightColors == null) {
            settings.partyChatHighlightColors = new java.util.LinkedHashMap<>();
        }
        // Each highlight gets a colour only if it has none, so colours the user chose are kept.
        settings.partyChatHighlightColors.putIfAbsent(PartyChatHighlight.MENTION.name(), "GOLD");
        settings.partyChatHighlightColors.putIfAbsent(PartyChatHighlight.ACTIVE_CUSTOMER.name(), "AQUA");
        settings.partyChatHighlightColors.putIfAbsent(PartyChatHighlight.UNPAID_CUSTOMER.name(), "RED");
        settings.partyChatHighlightColors.putIfAbsent(PartyChatHighlight.WAITING_CUSTOMER.name(), "YELLOW");
        settings.partyChatHighlightColors.putIfAbsent(PartyChatHighlight.PARTY_LEADER.name(), "LIGHT_PURPLE");
        if (settings.carryReplyTemplates == null) {
            settings.carryReplyTemplates = new java.util.LinkedHashMap<>();
        }
        // Adds default texts only for missing ids; existing texts are left for
        // migrateLegacyReplyDefaults in load.
        for (no.beldetra.skylume.carry.CarryReplyTemplate template : no.beldetra.skylume.carry.CarryReplyTemplate.values()) {
            settings.carryReplyTemplates.putIfAbsent(template.id(), template.defaultText());
        }
        // These lists must be non-null before normalizeTerms and the migration loops, which
        // iterate them directly.
        if (settings.chatFilterTerms == null) {
            settings.chatFilterTerms = new ArrayList<>();
        }
        if (settings.chatHighlightTerms == null) {
            settings.chatHighlightTerms = new ArrayList<>();
        }
        if (settings.chatToastTerms == null) {
            settings.chatToastTerms = new ArrayList<>();
        }
        if (settings.chatFilterRules == null) {
            settings.chatFilterRules = new ArrayList<>();
        }
        if (settings.chatToastRules == null) {
            settings.chatToastRules = new ArrayList<>();
        }
        // Both checks are case-sensitive; "middle" becomes MIDDLE's default and an unlisted colour
        // becomes GOLD.
        if (!isOneOf(settings.chatCopyMouseButton, "MIDDLE", "RIGHT")) {
            settings.chatCopyMouseButton = "MIDDLE";
        }
        if (!isOneOf(settings.chatHighlightColor, "GOLD", "AQUA", "YELLOW", "LIGHT_PURPLE", "GREEN", "RED", "WHITE")) {
            settings.chatHighlightColor = "GOLD";
        }
        // The compactor preset, colours and match mode are each rewritten to the constant name
        // their fromConfig returns, with GRAY and WHITE passed as the colour fallbacks.
        settings.chatCompactorPreset =
                no.beldetra.skylume.chat.compactor.ChatCompactorPreset.fromConfig(
                        settings.chatCompactorPreset).name();
        settings.chatCompactorCustomFormat =
                no.beldetra.skylume.chat.compactor.ChatCompactorPreset.normalizeCustom(
                        settings.chatCompactorCustomFormat);
        settings.chatCompactorColor =
                no.beldetra.skylume.chat.compactor.ChatCompactorColor.fromConfig(
                        settings.chatCompactorColor,
                        no.beldetra.skylume.chat.compactor.ChatCompactorColor.GRAY).name();
        settings.chatCompactorCountColor =
                no.beldetra.skylume.chat.compactor.ChatCompactorColor.fromConfig(
                        settings.chatCompactorCountColor,
                        no.beldetra.skylume.chat.compactor.ChatCompactorColor.WHITE).name();
        settings.chatCompactorMatchMode =
                no.beldetra.skylume.chat.compactor.ChatCompactorMatchMode.fromConfig(
                        settings.chatCompactorMatchMode).name();
        // Clamped to 2..100.
        settings.chatCompactorDistance =
                Math.max(2, Math.min(100, settings.chatCompactorDistance));
        settings.chatMaxMessages =
                no.beldetra.skylume.chat.ChatHistoryLimits.clamp(settings.chatMaxMessages);
        settings.chatToastCooldownSeconds = Math.max(0, Math.min(30, settings.chatToastCooldownSeconds));
        settings.chatToastPreviewLength = Math.max(32, Math.min(200, settings.chatToastPreviewLength));
        // normalizeTerms returns lists from Stream.toList, which cannot be changed in place; they
        // are only read or replaced here.
        settings.chatFilterTerms = normalizeTerms(settings.chatFilterTerms);
        settings.chatHighlightTerms = normalizeTerms(settings.chatHighlightTerms);
        settings.chatToastTerms = normalizeTerms(settings.chatToastTerms);
        if (settings.chatHighlightRules == null) {
            settings.chatHighlightRules = new ArrayList<>();
        }
        // One-time copy of the old highlight terms. For example, the terms ["boss", "loot"] become
        // two enabled TEXT rules with fresh ids and the current case flag and colour.
        if (settings.chatHighlightRulesVersion < 1) {
            for (String term : settings.chatHighlightTerms) {
                settings.chatHighlightRules.add(
                        new no.beldetra.skylume.chat.highlights.ChatHighlightRule(
                                java.util.UUID.randomUUID().toString(),
                                term,
                                term,
                                no.beldetra.skylume.chat.highlights.ChatHighlightRule.MatchType.TEXT,
                                true,
                                settings.chatHighlightCaseSensitive,
                                settings.chatHighlightColor));
            }
            settings.chatHighlightRulesVersion = 1;
        }
        // Nulls are skipped and at most 64 rules are kept; each rule normalizes itself, and a
        // repeated id gets a new random UUID.
        List<no.beldetra.skylume.chat.highlights.ChatHighlightRule> highlightRules = new ArrayList<>();
        Set<String> highlightRuleIds = new HashSet<>();
        for (no.beldetra.skylume.chat.highlights.ChatHighlightRule rule : settings.chatHighlightRules) {
            if (rule == null
                    || highlightRules.size() >= 64) {
                continue;
            }
            rule.normalize();
            if (!highlightRuleIds.add(rule.id)) {
                rule.id = java.util.UUID.randomUUID().toString();
                highlightRuleIds.add(rule.id);
            }
            highlightRules.add(rule);
        }
        settings.chatHighlightRules = highlightRules;
        // One-time move of old terms into rules. Filter rules are created case-insensitive, while
        // toast rules take chatToastCaseSensitive. The term lists are then emptied so the terms
        // cannot be copied twice.
        if (settings.chatRuleListsVersion < 1) {
            for (String term : settings.chatFilterTerms) {
                settings.chatFilterRules.add(new no.beldetra.skylume.chat.rules.ChatMatchRule(
                        java.util.UUID.randomUUID().toString(), term, term,
                        no.beldetra.skylume.chat.rules.ChatMatchRule.MatchType.TEXT, true, false));
            }
            for (String term : settings.chatToastTerms) {
                settings.chatToastRules.add(new no.beldetra.skylume.chat.rules.ChatMatchRule(
                        java.util.UUID.randomUUID().toString(), term, term,
                        no.beldetra.skylume.chat.rules.ChatMatchRule.MatchType.TEXT, true,
                        settings.chatToastCaseSensitive));
            }
            settings.chatFilterTerms = new ArrayList<>();
            settings.chatToastTerms = new ArrayList<>();
            settings.chatRuleListsVersion = 1;
        }
        // Runs after the migration so that newly added rules are also capped and given unique ids.
        settings.chatFilterRules = normalizeChatRules(settings.chatFilterRules);
        settings.chatToastRules = normalizeChatRules(settings.chatToastRules);
        if (settings.chatPopupRules == null) {
            settings.chatPopupRules = new ArrayList<>();
        }
        settings.chatPopupRules = normalizeChatRules(settings.chatPopupRules);
        // normalize clamps the popup cooldown to 0..30 s, preview to 32..200 and duration to 1..30
        // s.
        settings.chatPopupCooldownSeconds = Math.max(0, Math.min(30, settings.chatPopupCooldownSeconds));
        settings.chatPopupPreviewLength = Math.max(32, Math.min(200, settings.chatPopupPreviewLength));
        settings.chatPopupDurationSeconds = Math.max(1, Math.min(30, settings.chatPopupDurationSeconds));
        // The marquee never runs slower than 10 pixels per second.
        settings.chatPopupScrollSpeed = Math.max(10, Math.min(200, settings.chatPopupScrollSpeed));
        // Volume and background opacity are both clamped to the 0..100 percent range.
        settings.chatPopupSoundVolume = Math.max(0, Math.min(100, settings.chatPopupSoundVolume));
        settings.chatPopupBackgroundOpacity = Math.max(0, Math.min(100, settings.chatPopupBackgroundOpacity));
        // An unknown sound name becomes whatever ChatPopupSound.fromConfig returns.
        settings.chatPopupDefaultSound =
                no.beldetra.skylume.chat.rules.ChatPopupSound.fromConfig(settings.chatPopupDefaultSound).name();
        // An unlisted or null mode becomes ONE_OF_EACH, the same fallback partyClassSetup uses.
        if (!isOneOf(settings.partyCompositionMode, "ONE_OF_EACH", "NO_DUPES", "CUSTOM")) {
            settings.partyCompositionMode = "ONE_OF_EACH";
        }
        if (!isOneOf(settings.partyCommandTrust, "LEADER_ONLY", "MODERATOR_OR_LEADER", "PARTY_MEMBERS", "NOBODY")) {
            settings.partyCommandTrust = "PARTY_MEMBERS";
        }
        // Clamped to 2..30 seconds.
        settings.partyCommandCooldownSeconds = Math.max(2, Math.min(30, settings.partyCommandCooldownSeconds));
        // Forces exactly three slots. For example, ["a"] becomes ["a", "", ""], and five entries
        // keep only the first three.
        if (settings.commandSlots == null) {
            settings.commandSlots = new String[] {"", "", ""};
        } else if (settings.commandSlots.length != 3) {
            String[] normalized = new String[] {"", "", ""};
            System.arraycopy(
                    settings.commandSlots,
                    0,
                    normalized,
                    0,
                    Math.min(settings.commandSlots.length, normalized.length));
            settings.commandSlots = normalized;
        }
        // Null entries inside the array, including ones copied from a padded array, become empty
        // strings.
        for (int index = 0; index < settings.commandSlots.length; index++) {
            if (settings.commandSlots[index] == null) {
                settings.commandSlots[index] = "";
            }
        }
        if (settings.commandKeys == null) {
            settings.commandKeys = new ArrayList<>();
        }
        // One-time conversion of slots to key definitions. A non-blank slot 1 holding "/warp"
        // becomes an enabled key named "Command key 2" bound to slot 1 with a fresh id.
        if (settings.commandKeysVersion < 1) {
            for (int index = 0; index < settings.commandSlots.length; index++) {
                if (settings.commandSlots[index] != null
                        && !settings.commandSlots[index].isBlank()) {
                    settings.commandKeys.add(
                            new no.beldetra.skylume.commands.CommandKeyDefinition(
                                    java.util.UUID.randomUUID().toString(),
                                    "Command key " + (index + 1),
                                    settings.commandSlots[index],
                                    true,
                                    index));
                }
            }
            settings.commandKeysVersion = 1;
        }
        // At most 12 definitions are kept, each normalized with 12 as its slot limit. Ids are made
        // unique, and a definition whose keySlot is already taken is dropped, so the first one per
        // slot wins.
        List<no.beldetra.skylume.commands.CommandKeyDefinition> commandKeys = new ArrayList<>();
        Set<String> commandIds = new HashSet<>();
        Set<Integer> commandSlotsInUse = new HashSet<>();
        for (no.beldetra.skylume.commands.CommandKeyDefinition definition : settings.commandKeys) {
            if (definition == null
                    || commandKeys.size() >= 12) {
                continue;
            }
            definition.normalize(12);
            // The id is fixed before the slot check, so a definition dropped for its slot still
            // takes up its id in the set.
            if (!commandIds.add(definition.id)) {
                definition.id = java.util.UUID.randomUUID().toString();
                commandIds.add(definition.id);
            }
            if (commandSlotsInUse.add(definition.keySlot)) {
                commandKeys.add(definition);
            }
        }
        settings.commandKeys = commandKeys;
        if (settings.commandAliases == null) {
            settings.commandAliases = new ArrayList<>();
        }
        // The defaults are added only when the list is empty and the version is below 1, so an
        // alias list the user has cleared stays empty later.
        if (settings.commandAliasesVersion < 1) {
            if (settings.commandAliases.isEmpty()) {
                settings.commandAliases.addAll(
                        no.beldetra.skylume.commands.CommandAliasPresets.createDefaults());
            }
            settings.commandAliasesVersion = 1;
        }
        // Only the first 64 aliases are considered. Each one normalizes itself, and an invalid one
        // or one repeating an earlier alias name is dropped; the first alias with a name wins.
        List<no.beldetra.skylume.commands.CommandAliasDefinition> commandAliases = new ArrayList<>();
        Set<String> commandAliasIds = new HashSet<>();
        Set<String> commandAliasNames = new HashSet<>();
        for (no.beldetra.skylume.commands.CommandAliasDefinition definition : settings.commandAliases) {
            if (definition == null
                    || commandAliases.size() >= 64) {
                continue;
            }
            definition.normalize();
            if (!definition.isValid() || !commandAliasNames.add(definition.alias)) {
                continue;
            }
            // Runs only for aliases that were kept, so a dropped alias never claims an id.
            if (!commandAliasIds.add(definition.id)) {
                definition.id = java.util.UUID.randomUUID().toString();
                commandAliasIds.add(definition.id);
            }
            commandAliases.add(definition);
        }
        settings.commandAliases = commandAliases;
        if (settings.commandGroups == null) {
            settings.commandGroups = new ArrayList<>();
        }
        settings.commandGroups =
                no.beldetra.skylume.commands.CommandGroupHierarchy.normalize(settings.commandGroups);
        if (settings.commandLbinAverageDays != 1 && settings.commandLbinAverageDays != 7) {
            settings.commandLbinAverageDays = 3;
        }
        // Each Enderling setting and the map label mode is rewritten to the name its fromConfig
        // returns.
        settings.enderlingVisibility = no.beldetra.skylume.companion.CompanionVisibility
                .fromConfig(settings.enderlingVisibility).name();
        settings.enderlingAnimations = no.beldetra.skylume.companion.CompanionAnimationLevel
                .fromConfig(settings.enderlingAnimations).name();
        settings.enderlingSpeech = no.beldetra.skylume.companion.CompanionSpeechSetting
                .fromConfig(settings.enderlingSpeech).name();
        settings.dungeonMapLabels = no.beldetra.skylume.dungeon.DungeonMapLabelMode
                .fromConfig(settings.dungeonMapLabels).name();
        // Only null is replaced; any other text, including an empty one, is kept.
        if (settings.dungeonScoreMessage270 == null) {
            settings.dungeonScoreMessage270 = "[SkyLume] 270 score reached!";
        }
        if (settings.dungeonScoreMessage300 == null) {
            settings.dungeonScoreMessage300 = "[SkyLume] 300 score reached!";
        }
        // Null sets are replaced with empty insertion-ordered sets; the entries are not checked.
        if (settings.dungeonRouteRooms == null) {
            settings.dungeonRouteRooms = new LinkedHashSet<>();
        }
        if (settings.dungeonRouteDisabledRooms == null) {
            settings.dungeonRouteDisabledRooms = new LinkedHashSet<>();
        }
        // Tab and sort names are resolved, with their fallbacks, where they are read.
        if (settings.accessoryPlannerQuery == null) {
            settings.accessoryPlannerQuery = "";
        }
    }

    /**
     * Drops nulls, keeps the first 64 rules, lets each rule normalize itself and replaces a
     * repeated id with a random UUID. It returns a new modifiable list, which the popup, filter
     * and toast rule fields all share in form.
     */
    private static List<no.beldetra.skylume.chat.rules.ChatMatchRule> normalizeChatRules(
            List<no.beldetra.skylume.chat.rules.ChatMatchRule> rules) {
        List<no.beldetra.skylume.chat.rules.ChatMatchRule> normalized = new ArrayList<>();
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (no.beldetra.skylume.chat.rules.ChatMatchRule rule : rules) {
            if (rule == null
                    || normalized.size() >= 64) {
                continue;
            }
            rule.normalize();
            if (!ids.add(rule.id)) {
                rule.id = java.util.UUID.randomUUID().toString();
                ids.add(rule.id);
            }
            normalized.add(rule);
        }
        return normalized;
    }

    /**
     * Strips each term, drops nulls and empty results, removes duplicates and keeps the first 64.
     * For example, [" foo ", null, "", "foo", "bar"] gives ["foo", "bar"]; matching is
     * case-sensitive, so "Foo" and "foo" both stay.
     */
    private static List<String> normalizeTerms(List<String> terms) {
        return terms.stream()
                .filter(java.util.Objects::nonNull)
                .map(String::strip)
                .filter(value -> !value.isEmpty())
                .distinct()
                .limit(64)
                .toList();
    }

    /**
     * A null value uses the fallback, and the result is the name of the theme
     * SkyLumeTheme.fromName returns, so any name it does not know is replaced by that theme's
     * name.
     */
    private static String normalizePalette(String value, String fallback) {
        return SkyLumeTheme.fromName(value == null ? fallback : value).name();
    }

    /**
     * Lets each reply template rewrite its current text through migrateLegacyDefault and stores
     * the result only when it is non-null and different. It returns true if any text changed, and
     * load then saves.
     */
    private static boolean migrateLegacyReplyDefaults() {
        boolean changed = false;
        for (no.beldetra.skylume.carry.CarryReplyTemplate template :
                no.beldetra.skylume.carry.CarryReplyTemplate.values()) {
            String current = settings.carryReplyTemplates.get(template.id());
            String migrated = template.migrateLegacyDefault(current);
            if (migrated != null && !migrated.equals(current)) {
                settings.carryReplyTemplates.put(template.id(), migrated);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Clamps scale to 0.5..3, opacity to 0..1 and x and y to at least 0. This is for widgets that
     * have no automatic position.
     */
    private static void normalizeLayout(WidgetLayout layout) {
        layout.scale = Math.max(0.5F, Math.min(3.0F, layout.scale));
        layout.opacity = Math.max(0.0F, Math.min(1.0F, layout.opacity));
        layout.x = Math.max(0, layout.x);
        layout.y = Math.max(0, layout.y);
    }

    /**
     * Same clamps as normalizeLayout, except that x and y may be -1, the automatic position; -5
     * becomes -1, while 0 and above stay as they are.
     */
    private static void normalizeFeedbackLayout(WidgetLayout layout) {
        layout.scale = Math.max(0.5F, Math.min(3.0F, layout.scale));
        layout.opacity = Math.max(0.0F, Math.min(1.0F, layout.opacity));
        layout.x = Math.max(-1, layout.x);
        layout.y = Math.max(-1, layout.y);
    }

    /**
     * Returns false for null and otherwise uses exact, case-sensitive equality with one of the
     * allowed names.
     */
    private static boolean isOneOf(String value, String... allowed) {
        if (value == null) {
            return false;
        }
        for (String candidate : allowed) {
            if (candidate.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Position, scale, opacity and icon flag of one movable widget. Gson fills it through the
     * no-argument constructor, so a missing opacity reads as 1 and a missing showIcon as false.
     */
    public static final class WidgetLayout {
        public int x;
        public int y;
        public float scale = 1.0F;
        public float opacity = 1.0F;
        public boolean showIcon = false;

        public WidgetLayout() {}

        /**
         * Sets position and scale only; opacity stays 1 and showIcon false.
         */
        public WidgetLayout(int x, int y, float scale) {
            this.x = x;
            this.y = y;
            this.scale = scale;
        }
    }
}
