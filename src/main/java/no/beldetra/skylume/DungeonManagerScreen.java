/*
 * Shows a two-tab dungeon menu: a run overview that prints live run state as text lines, and a
 * secret-routes tab that pages through route entries or swaps to a custom JSON import form.
 * initMenu builds the widgets for the active mode (the routes and imports flags) and records the
 * route count, search text and current room it used. tick compares that record with live values
 * and rebuilds when they drift, keeping the search box's focus and cursor. extractMenuRenderState
 * draws text for the same mode, page and list, so rows line up with their buttons. Search text,
 * page and tab are read from SkyLumeUiState on construction and written back in removed.
 */
package no.beldetra.skylume;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.dungeon.DungeonMap;
import no.beldetra.skylume.dungeon.DungeonRouteProgress;
import no.beldetra.skylume.dungeon.DungeonRoutes;
import no.beldetra.skylume.dungeon.DungeonState;
import no.beldetra.skylume.party.DungeonRosterEntry;
import no.beldetra.skylume.party.PartyMember;

public final class DungeonManagerScreen extends SkyLumeMenuScreen {

    private final Screen parent;

    private EditBox search;

    private EditBox path;

    private EditBox author;

    /**
     * Current search text, matched case-insensitively in filtered(); edits also reset the page to
     * 0.
     */
    private String query = "";

    /**
     * Import path text; kept here because the EditBox is recreated on every rebuild and refilled
     * from this field.
     */
    private String file = "";

    private String credit = "";

    /**
     * Zero-based page of the room list; initMenu clamps it to the pages that exist.
     */
    private int page;

    /**
     * True shows the secret-routes tab, false the run overview.
     */
    private boolean routes;

    /**
     * Within the routes tab, true replaces the room list with the import form.
     */
    private boolean imports;

    /**
     * Room rows per page, recomputed from the screen height in initMenu and kept between 1 and 6.
     */
    private int rows = 6;

    /**
     * Route count at the last routes-list build, -1 until one has happened; tick rebuilds when
     * DungeonRouteClient.routes().size() differs.
     */
    private int count = -1;

    /**
     * Search text and room name used for the last build; tick rebuilds when either no longer
     * matches.
     */
    private String builtQuery = "";

    private String builtRoom = "";

    /**
     * Filtered, sorted routes from the last build; the row buttons and the drawn rows both index
     * into this same list.
     */
    private List<DungeonRoutes.Route> visible = List.of();

    /**
     * Restores the saved search, page and tab; the tab is stored as a number, where 1 means
     * routes.
     */
    public DungeonManagerScreen(final Screen parent) {

        super(Component.literal("Dungeons"));
        this.parent = parent;
        this.query = SkyLumeUiState.text("dungeons.search", "");
        this.page = SkyLumeUiState.number("dungeons.page", 0);
        this.routes = SkyLumeUiState.number("dungeons.routes", 0) == 1;
    }

    /**
     * Opens on a chosen tab, overriding the tab restored by the other constructor.
     */
    public DungeonManagerScreen(final Screen parent, final boolean routes) {

        this(parent);
        this.routes = routes;
    }

    @Override
    protected int minimumContentHeight() {

        final DungeonState state = DungeonClientService.state();
        return this.routes
                ? 272
                : Math.max(350, 90 + 16 * (7 + state.party().members().size() + state.splits().size()));
    }

    @Override
    protected void initMenu() {

        // Two tabs share the width left after the 60-wide Done button and margins, capped at 115;
        // a 300-wide screen gives (300 - 86) / 2 = 107.
        final int tabWidth = Math.min(115, (this.width - 86) / 2);
        this.addRenderableWidget(SkyLumeButton
                .builder(Component.literal("Run overview"), button -> {
                    this.routes = false;
                    this.rebuildWidgets();
                })
                .bounds(8, 8, tabWidth, 20)
                .build());
        this.addRenderableWidget(SkyLumeButton
                .builder(Component.literal("Secret routes"), button -> {
                    this.routes = true;
                    this.rebuildWidgets();
                })
                .bounds(13 + tabWidth, 8, tabWidth, 20)
                .build());
        this.addRenderableWidget(SkyLumeButton
                .builder(Component.literal("Done"), button -> this.onClose())
                .bounds(this.width - 68, 8, 60, 20)
                .build());
        // The overview tab gets only its three bottom buttons and stops here.
        if (!this.routes) {
            this.addRenderableWidget(SkyLumeButton
                    .builder(Component.literal("HUD editor"), button -> this.minecraft.setScreen(new GuiEditorScreen(
                            this)))
                    .bounds(8, this.height - 28, 115, 20)
                    .build());
            this.addRenderableWidget(SkyLumeButton
                    .builder(Component.literal("Party Manager"), button -> this.minecraft.setScreen(new PartyTemplatesScreen(
                            this)))
                    .bounds(128, this.height - 28, 115, 20)
                    .build());
            this.addRenderableWidget(SkyLumeButton
                    .builder(Component.literal("Copy score"), button -> {
                        final DungeonState state = DungeonClientService.state();
                        // Copies the final score when known, otherwise the projected score, with a
                        // "~" prefix while the score is not complete.
                        this.minecraft.keyboardHandler.setClipboard("[SkyLume] " + (state.finalScore() != null
                                ? state.finalScore()
                                : ((state.score().complete() ? "" : "~") + state.score().projected())) + " score (" + state
                                        .floor() + ")");
                    })
                    .bounds(248, this.height - 28, 115, 20)
                    .build());
            return;
        }
        final int actionWidth = Math.min(136, (this.width - 20) / 2);
        this.addRenderableWidget(SkyLumeButton
                .builder(
                        Component.literal(SkyLumeSettings.get().dungeonRoutesEnabled ? "Routes: automatic" : "Routes: paused"),
                        button -> {
                            // Flips and saves the setting, then ticks the route client so route
                            // state follows it at once, then rebuilds so the button label changes.
                            SkyLumeSettings.get().dungeonRoutesEnabled = !SkyLumeSettings.get().dungeonRoutesEnabled;
                            SkyLumeSettings.save();
                            DungeonRouteClient.tick();
                            this.rebuildWidgets();
                        })
                .bounds(8, 38, actionWidth, 20)
                .build());
        this.addRenderableWidget(SkyLumeButton
                .builder(Component.literal(
                        this.imports ? "Back to rooms" : "Import custom…"), button -> {
                    this.imports = !this.imports;
                    this.rebuildWidgets();
                })
                .bounds(this.width - 8 - actionWidth, 38, actionWidth, 20)
                .build());
        // Import form: the text boxes are rebuilt each time, so their contents survive only
        // through file and credit.
        if (this.imports) {
            this.path = new EditBox(
                    this.font,
                    8,
                    112,
                    this.width - 140,
                    20,
                    Component.literal("Route JSON path"));
            this.path.setMaxLength(2000);
            this.path.setValue(this.file);
            this.path.setResponder(value -> this.file = value);
            this.addRenderableWidget(this.path);
            // Imports using the values kept in file and credit, not the text boxes themselves.
            this.addRenderableWidget(SkyLumeButton
                    .builder(Component.literal("Import JSON"), button -> DungeonRouteClient.importFile(
                            this.file,
                            this.credit))
                    .bounds(this.width - 126, 112, 118, 20)
                    .build());
            this.author = new EditBox(
                    this.font,
                    8,
                    154,
                    this.width - 16,
                    20,
                    Component.literal("Route author"));
            this.author.setMaxLength(200);
            this.author.setValue(this.credit);
            this.author.setResponder(value -> this.credit = value);
            this.addRenderableWidget(this.author);
            return;
        }
        this.search = new EditBox(
                this.font,
                8,
                88,
                this.width - 16,
                18,
                Component.literal("Find room"));
        this.search.setHint(Component.literal("Search room or creator…"));
        this.search.setMaxLength(100);
        this.search.setValue(this.query);
        // The responder does not rebuild; tick notices query differs from builtQuery and rebuilds
        // the list.
        this.search.setResponder(value -> {
            this.query = value;
            this.page = 0;
        });
        this.addRenderableWidget(this.search);
        // Rows are 29 px apart from y 116, with room left for the bottom controls; height 300
        // gives 113 / 29 = 3 rows.
        this.rows = Math.clamp((this.height - 187) / 29, 1, 6);
        this.visible = this.filtered();
        this.builtQuery = this.query;
        this.builtRoom = DungeonManagerScreen.currentRoomName();
        // Clamps to the last page that has rows: 13 routes at 6 rows gives (13 - 1) / 6 = 2, so
        // pages 0 to 2; an empty list allows only page 0.
        this.page = Math.clamp(this.page, 0, Math.max(0, (this.visible.size() - 1) / this.rows));
        final int from = this.page * this.rows;
        // Adds a variant button and an on/off button for each route on the current page, both
        // carrying the same tooltip.
        for (int i = 0; i < this.rows && from + i < this.visible.size(); ++i) {
            final DungeonRoutes.Route route = this.visible.get(from + i);
            final int y = 116 + i * 29;
            final Tooltip tooltip = Tooltip.create(Component.literal(route
                    .room() + "\n" + route.variant() + "\n" + route.author() + "\n" + route.source()));
            this.addRenderableWidget(SkyLumeButton
                    .builder(Component.literal(route.variant()), button -> {
                        // Cycles the room's variant, then rebuilds so the button shows the new
                        // variant name.
                        DungeonRouteClient.nextVariant(route.room());
                        this.rebuildWidgets();
                    })
                    .tooltip(tooltip)
                    .bounds(this.width - 60 - this.variantWidth(), y, this.variantWidth(), 20)
                    .build());
            // ON or OFF is shown only for rooms DungeonClientService knows; others read "Unknown"
            // and are made inactive below.
            final Button toggle = this.addRenderableWidget(SkyLumeButton.builder(
                    Component.literal(DungeonClientService.knownRoom(route.room())
                            ? DungeonRouteClient.enabled(route.id())
                                    ? "ON"
                                    : "OFF"
                            : "Unknown"),
                    button -> {
                        DungeonRouteClient.toggle(route.id());
                        this.rebuildWidgets();
                    })
                    .tooltip(tooltip)
                    .bounds(this.width - 56, y, 48, 20)
                    .build());
            toggle.active = DungeonClientService.knownRoom(route.room());
        }
        // Four navigation buttons share the bottom row, each at most 80 wide.
        final int navigationWidth = Math.min(80, (this.width - 40) / 4);
        this.addRenderableWidget(SkyLumeButton.builder(Component.literal("< Rooms"), button -> {
            this.page = Math.max(0, this.page - 1);
            this.rebuildWidgets();
        }).bounds(8, this.height - 50, navigationWidth, 20).build());
        this.addRenderableWidget(SkyLumeButton.builder(Component.literal("Rooms >"), button -> {
            // Recomputes the filtered list rather than using visible, and moves forward only if
            // rows exist past the current page.
            if ((this.page + 1) * this.rows < this.filtered().size()) {
                ++this.page;
            }
            this.rebuildWidgets();
        }).bounds(12 + navigationWidth, this.height - 50, navigationWidth, 20).build());
        this.addRenderableWidget(SkyLumeButton
                .builder(Component.literal("< Step"), button -> DungeonRouteClient.step(-1))
                .bounds(this.width - 2 * navigationWidth - 12, this.height - 50, navigationWidth, 20)
                .build());
        this.addRenderableWidget(SkyLumeButton
                .builder(Component.literal("Skip step"), button -> DungeonRouteClient.step(1))
                .tooltip(Tooltip.create(Component.literal(
                        "Continue without counting this secret. You can assign a key in Minecraft Controls.")))
                .bounds(this.width - navigationWidth - 8, this.height - 50, navigationWidth, 20)
                .build());
        this.addRenderableWidget(SkyLumeButton
                .builder(Component.literal("Retry skipped"), button -> DungeonRouteClient.retrySkipped())
                .bounds(this.width - 108, this.height - 26, 100, 18)
                .build());
        // Records the route count this list was built from, for tick's change check.
        this.count = DungeonRouteClient.routes().size();
    }

    /**
     * Matches the search against room, author and variant joined by spaces, so a term that
     * contains a space can match across two fields. Sorts the current room first, then by room
     * name.
     */
    private List<DungeonRoutes.Route> filtered() {

        final String term = this.query.toLowerCase(Locale.ROOT);
        final DungeonMap.Room current = DungeonClientService.state().currentRoom();
        final String name = current == null ? "" : current.name();
        return DungeonRouteClient
                .rooms()
                .stream()
                .filter(route -> (route.room() + " " + route.author() + " " + route.variant())
                        .toLowerCase(Locale.ROOT)
                        .contains(term))
                .sorted(Comparator
                        .comparingInt((DungeonRoutes.Route route) -> route.room().equals(name) ? 0 : 1)
                        .thenComparing(DungeonRoutes.Route::room))
                .toList();
    }

    @Override
    public void tick() {

        super.tick();
        // In overview mode, rebuilds whenever the needed content height exceeds the window height,
        // which is checked again each tick.
        if (!this.routes && this.minimumContentHeight() > this.height) {
            this.rebuildWidgets();
        }
        // Route-list rebuilds are skipped in the overview, in the import form, and while the route
        // count, search text and current room all match the last build.
        if (!this.routes ||
                this.imports ||
                this.count == DungeonRouteClient.routes().size() &&
                        this.query.equals(this.builtQuery) &&
                        this.builtRoom.equals(DungeonManagerScreen.currentRoomName())) {
            return;
        }
        // Read before rebuilding because the rebuild replaces the search box; afterwards
        // this.search refers to the new box, which regains focus and cursor.
        final boolean searching = this.search != null && this.search.isFocused();
        final int cursor = this.search == null ? 0 : this.search.getCursorPosition();
        this.rebuildWidgets();
        if (searching) {
            this.setFocused(this.search);
            this.search.setCursorPosition(cursor);
        }
    }

    /**
     * Gives an empty string when no room is current, so it can be compared directly with
     * builtRoom.
     */
    private static String currentRoomName() {

        final DungeonMap.Room room = DungeonClientService.state().currentRoom();
        return room == null ? "" : room.name();
    }

    /**
     * A third of the width less 28, held between 70 and 124; a 300-wide screen gives 272 / 3 = 90.
     */
    private int variantWidth() {

        return Math.min(124, Math.max(70, (this.width - 28) / 3));
    }

    @Override
    public void extractMenuRenderState(
            final GuiGraphicsExtractor g,
            final int x,
            final int y,
            final float delta) {

        final DungeonState state = DungeonClientService.state();
        if (!this.routes) {
            // Overview lines start at y 42, 16 px apart; the loop below stops before height - 44
            // so text stays above the bottom buttons.
            int row = 42;
            final List<String> text = new ArrayList<>();
            text.add(state.visible()
                    ? state.floor() + " · " + DungeonHud.phase(state) + " · " +
                            DungeonHud.time(state.elapsedSeconds())
                    : "Enter a dungeon to track this run.");
            if (state.visible()) {
                text.add((state.finalScore() != null ? "Final score " : "Projected score ") +
                        (state.finalScore() != null
                                ? state.finalScore()
                                : ((state.score().complete() ? "" : "~") +
                                        state.score().projected())) +
                        " · 270 / 300 tracking");
                text.add("Skill " + state.score().skill() + " · Exploration " + state
                        .score()
                        .exploration() + " · Time " + state.score().time() + " · Bonus " + state
                                .score()
                                .bonus());
                text.add(DungeonHud.timeStatus(state));
                text.add("Clear " + DungeonHud.percent(state.clearPercent()) + " · Secrets " +
                        (state.secrets() == null ? "?" : state.secrets()) + " · Deaths " +
                        (state.deaths() == null ? "?" : state.deaths()));
                if (!state.score().unknown().isEmpty()) {
                    text.add("Waiting for: " + String.join(", ", state.score().unknown()));
                }
                text.add(DungeonRouteClient.currentStatus());
                text.add(DungeonRouteClient.currentInstruction());
                for (final PartyMember member : state.party().members().values()) {
                    // Looks up the observed roster entry by normalized name, only to add a dead
                    // marker.
                    final DungeonRosterEntry observed = state.players().get(member.normalizedName());
                    text.add(member.playerName() +
                            " · " +
                            member.activeClass() +
                            (member.classLevel() == null ? "" : " " + member.classLevel()) +
                            (observed != null && observed.dead() ? " · Dead" : ""));
                }
                for (final Map.Entry<String, Integer> split : state.splits().entrySet()) {
                    text.add(split.getKey() +
                            "  " + DungeonHud.time(split.getValue()));
                }
            }
            for (final String line : text) {
                if (row > this.height - 44) {
                    break;
                }
                g.text(
                        this.font,
                        this.font.plainSubstrByWidth(line, this.width - 20),
                        10,
                        row,
                        0xFFD5D5DE,
                        false);
                row += 16;
            }
        } else {
            g.text(
                    this.font,
                    this.font.plainSubstrByWidth(DungeonRouteClient.currentStatus(), this.width - 16),
                    8,
                    68,
                    0xFF55DDDD,
                    false);
            g.text(
                    this.font,
                    this.font.plainSubstrByWidth(
                            DungeonRouteClient.currentInstruction(),
                            this.width - 16),
                    8,
                    79,
                    0xFFFFD27A,
                    false);
            if (this.imports) {
                g.text(this.font, "Standard routes are already included.", 8, 88, 0xFFD5D5DE, false);
                g.text(
                        this.font,
                        "SecretRoutes or SkyLume JSON path",
                        8,
                        100,
                        0xFFAAAABC,
                        false);
                g.text(this.font, "Creator (optional)", 8, 142, 0xFFAAAABC, false);
                g.text(
                        this.font,
                        this.font.plainSubstrByWidth(DungeonRouteClient.status(), this.width - 16),
                        8,
                        190,
                        0xFF55DDDD,
                        false);
            } else {
                // Uses the same visible list, page and rows as initMenu, so each drawn row sits
                // beside its buttons at y 116 + i * 29.
                final int from = this.page * this.rows;
                for (int i = 0; i < this.rows && from + i < this.visible.size(); ++i) {
                    final DungeonRoutes.Route route = this.visible.get(from + i);
                    final int row = 116 + i * 29;
                    g.fill(8, row - 2, this.width - 8, row + 24, 0x66131318);
                    String name = route.room();
                    // Marks the room the player is in; the sort in filtered() also puts it first.
                    if (state.currentRoom() != null && name.equals(state.currentRoom().name())) {
                        name = "› " + name;
                    }
                    g.text(
                            this.font,
                            this.font.plainSubstrByWidth(name, this.width - this.variantWidth() - 80),
                            12,
                            row,
                            0xFFD5D5DE,
                            false);
                    // Counts steps with a non-null target whose type is not "exit", shown as the
                    // number of stops.
                    final long targets = route
                            .steps()
                            .stream()
                            .map(DungeonRouteProgress::target)
                            .filter(Objects::nonNull)
                            .filter(target -> !target.type().equals("exit"))
                            .count();
                    g.text(
                            this.font,
                            this.font.plainSubstrByWidth(
                                    targets + " stops · " + route.steps().size() + " steps",
                                    this.width - this.variantWidth() - 80),
                            12,
                            row + 12,
                            0xFF9999AC,
                            false);
                }
                if (this.visible.isEmpty()) {
                    g.text(this.font, "No rooms match your search.", 8, 128, 0xFFAAAAAA, false);
                }
                // Page total is a ceiling division, at least 1: 13 rooms at 6 rows gives (13 + 5)
                // / 6 = 3.
                g.text(
                        this.font,
                        "Page " +
                                (this.page + 1) +
                                " / " +
                                Math.max(1, (this.visible.size() + this.rows - 1) / this.rows) +
                                " · " +
                                this.visible.size() +
                                " rooms",
                        8,
                        this.height - 66,
                        0xFFAAAABC,
                        false);
                g.text(
                        this.font,
                        this.font.plainSubstrByWidth(
                                "Vexmoor & Tallowick · Secret Routes Mod",
                                this.width - 125),
                        8,
                        this.height - 20,
                        0xFFAAAABC,
                        false);
            }
        }
        // The base screen's rendering is called after this screen's own text.
        super.extractMenuRenderState(g, x, y, delta);
    }

    @Override
    public void removed() {

        SkyLumeUiState.put("dungeons.search", this.query);
        SkyLumeUiState.put("dungeons.page", this.page);
        SkyLumeUiState.put("dungeons.routes", this.routes ? 1 : 0);
        super.removed();
    }

    @Override
    public void onClose() {

        this.minecraft.setScreen(this.parent);
    }
}
