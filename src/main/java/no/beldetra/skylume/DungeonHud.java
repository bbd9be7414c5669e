/*
 * Draws three dungeon HUD widgets from the shared dungeon state: a 128-pixel map with rooms,
 * labels and player heads, an info panel with current room, score, time and route help, and a
 * six-line score summary. refresh() reads DungeonClientService and DungeonRouteClient and caches
 * derived text, player icons and room labels in static fields. render() mostly draws from those
 * caches, so anything refresh() has not yet filled shows the empty defaults. The info panel's
 * height depends on the cached route help, so bounds() can change after each refresh().
 */
package no.beldetra.skylume;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import no.beldetra.skylume.dungeon.DungeonFloor;
import no.beldetra.skylume.dungeon.DungeonMap;
import no.beldetra.skylume.dungeon.DungeonMapLabelMode;
import no.beldetra.skylume.dungeon.DungeonObservation;
import no.beldetra.skylume.dungeon.DungeonScoreEngine;
import no.beldetra.skylume.dungeon.DungeonState;
import no.beldetra.skylume.party.DungeonRosterEntry;

public final class DungeonHud {
    /**
     * Six summary lines built by refresh(); the summary widget draws them in order and colors
     * index 1 cyan.
     */
    private static List<String> lines = List.of();
    /**
     * The uuid is what render() uses to find the live entity for interpolated position and yaw.
     */
    private record PlayerIcon(Identifier texture, int color, UUID uuid) {}
    /**
     * Keyed by the exact map player name; render() looks icons up with that same unmodified name.
     */
    private static Map<String, PlayerIcon> icons = Map.of();
    private record RoomLabel(int x, int y, int color, List<FormattedCharSequence> lines) {}
    private static List<RoomLabel> roomLabels = List.of();
    /**
     * Cache keys for refreshRoomLabels: the room list is compared by identity, the projection with
     * equals.
     */
    private static List<DungeonMap.Room> labeledRooms = List.of();
    private static DungeonMap.Projection labelProjection;
    private static DungeonMapLabelMode labelMode;
    private static String routeLine = "";
    private static List<FormattedCharSequence> routeHelp = List.of();

    /**
     * Rebuilds every cached value from the current state; render() reads only these caches for
     * route text, icons, labels and summary lines.
     */
    public static void refresh() {
        DungeonState s = DungeonClientService.state();
        DungeonScoreEngine.Result score = s.score();
        routeLine = DungeonRouteClient.currentStatus();
        // Drops a leading room name already shown on the panel's first line, e.g. "Museum · Step
        // 2/6" in room Museum becomes "Step 2/6"; the extra 3 covers the " · " separator.
        if (s.currentRoom() != null && routeLine.startsWith(s.currentRoom().name() + " · ")) {
            routeLine = routeLine.substring(s.currentRoom().name().length() + 3);
        }
        Minecraft client = Minecraft.getInstance();
        // Wrapped at 156 pixels, the info panel's width of 168 less 6 on each side.
        routeHelp = client.font.split(
                Component.literal(DungeonRouteClient.currentInstruction()), 156);
        Map<String, PlayerIcon> nextIcons = new HashMap<>();
        if (client.getConnection() != null) {
            for (DungeonMap.Player player : s.map().players()) {
                // Anonymous players get no icon and render() draws them with the plain grey marker
                // instead.
                if (player.anonymous()) continue;
                // Players not present in the connection's player list are skipped, so they too are
                // drawn without a skin.
                PlayerInfo info = client.getConnection().getPlayerInfoIgnoreCase(player.name());
                if (info == null) continue;
                // The roster is keyed by lower-cased names, so the map name is lower-cased with
                // the root locale to match.
                DungeonRosterEntry member = s.players().get(player.name().toLowerCase(Locale.ROOT));
                // Frame color by dungeon class; a player missing from the roster is cyan, any
                // class not listed is grey.
                int color = member == null ? 0xFF55FFFF : switch (member.dungeonClass()) {
                    case TANK -> 0xFF60CF77; case MAGE -> 0xFF67D5FF;
                    case BERSERK -> 0xFFED6969; case HEALER -> 0xFFF794C8;
                    case ARCHER -> 0xFFFFC24B; default -> 0xFFAAAAAA;
                };
                nextIcons.put(player.name(), new PlayerIcon(
                        info.getSkin().body().texturePath(), color, info.getProfile().id()));
            }
        }
        // The whole map is replaced at once, so render() never sees a half-built icon set.
        icons = Map.copyOf(nextIcons);
        refreshRoomLabels(s.map());
        lines = List.of(floorLabel(s) + " · " + phase(s) + " · " + time(s.elapsedSeconds()),
                scoreReady(s) ? scoreLabel(s) : "Waiting for score data",
                "Clear " + percent(s.clearPercent()) + " · Secrets " + (s.secrets() == null ? "?" : s.secrets())
                        + " (" + percent(s.secretsPercent()) + ")",
                "Deaths " + (s.deaths() == null ? "?" : s.deaths()) + " · Puzzles "
                        + s.puzzles().values().stream().filter(
                        p -> p == DungeonObservation.Puzzle.COMPLETE).count() + "/" + s.puzzles().size(),
                "Skill " + score.skill() + " · Explore " + score.exploration() + " · Bonus " + score.bonus(),
                timeStatus(s));
    }

    /**
     * Position comes from the saved layout, size is the widget's base size times its scale,
     * rounded.
     */
    public static HudWidgets.Bounds bounds(HudWidgets.Widget widget) {
        SkyLumeSettings.WidgetLayout l = HudWidgets.layout(widget);
        return new HudWidgets.Bounds(l.x, l.y, Math.round(width(widget) * l.scale),
                Math.round(height(widget) * l.scale));
    }

    private static int width(HudWidgets.Widget widget) {
        return widget == HudWidgets.Widget.DUNGEON_MAP ? 128
                : widget == HudWidgets.Widget.DUNGEON_INFO ? 168 : 242;
    }
    private static int height(HudWidgets.Widget widget) {
        // Info height is 58 plus 10 per help line, clamped to 2 to 5 lines: 0 lines gives 78, 3
        // gives 88, 7 gives 108.
        return widget == HudWidgets.Widget.DUNGEON_MAP ? 128
                : widget == HudWidgets.Widget.DUNGEON_INFO
                ? 58 + Math.max(2, Math.min(5, routeHelp.size())) * 10 : 80;
    }

    /**
     * In preview mode fixed sample content is drawn instead of state, so the widget can be placed
     * even outside a dungeon.
     */
    public static void render(GuiGraphicsExtractor g, HudWidgets.Widget widget,
                              boolean preview, boolean selected) {
        DungeonState s = DungeonClientService.state();
        if (!preview && !s.visible()) return;
        boolean map = widget == HudWidgets.Widget.DUNGEON_MAP;
        SkyLumeSettings.WidgetLayout l = HudWidgets.layout(widget);
        int width = width(widget), height = height(widget);
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI);
        // Everything below uses unscaled widget coordinates; the matching pop is at the end of the
        // method.
        g.pose().pushMatrix(); g.pose().translate(l.x, l.y); g.pose().scale(l.scale);
        // Background alpha is 220 times the layout opacity, e.g. opacity 0.5 gives 110, placed
        // over the palette panel color's RGB.
        g.fill(0, 0, width, height, Math.round(220.0F * l.opacity) << 24 | palette.panel & 0xFFFFFF);
        Font font = Minecraft.getInstance().font;
        if (map) {
            // The scissor keeps map tiles, labels and heads inside the 128-pixel square until it
            // is disabled below.
            g.enableScissor(0, 0, 128, 128); g.fill(0, 0, 128, 128, 0xFF000000);
            // Sample tiles sit on a 6-wide grid with a 20-pixel pitch: tile 14 is column 2, row 2,
            // filled from 44 to 60; tile 0 is green and tile 28 red.
            if (preview) for (int tile : new int[]{0,1,2,6,8,9,12,13,14,15,21,27,28})
                g.fill(4 + tile%6*20, 4 + tile/6*20, 20 + tile%6*20, 20 + tile/6*20,
                        tile == 0 ? 0xFF4DB86A : tile == 28 ? 0xFFB75264 : 0xFF906540);
            if (preview) {
                g.text(font, "?", 47, 28, 0xFFFFFFFF, false);
                LocalPlayer p = Minecraft.getInstance().player;
                PlayerIcon icon = p == null ? null : new PlayerIcon(p.getSkin().body().texturePath(), 0xFF55FFFF, p.getUUID());
                drawHead(g, 42F, 52F, -45F, icon, false);
            } else DungeonMapTexture.draw(g, s.map().raster());
            if (!preview && s.map().raster() == null) g.text(font, "Waiting for map", 13, 60, 0xFFAAAABC, true);
            if (!preview) {
                for (RoomLabel label : roomLabels) {
                    g.pose().pushMatrix(); g.pose().translate(label.x(), label.y());
                    g.pose().scale(.55F);
                    // Starts half the block height above the anchor: two lines begin at -10 and
                    // -1.
                    int y = -label.lines().size() * 5;
                    for (FormattedCharSequence text : label.lines()) {
                        g.text(font, text, -font.width(text) / 2, y, label.color(), true);
                        y += 9;
                    }
                    g.pose().popMatrix();
                }
                // Player heads go on a new stratum so they are drawn above the room labels.
                g.nextStratum();
                Minecraft client = Minecraft.getInstance();
                float partial = client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
                // Other players on the first pass, the local player on the second so it stays on top.
                for (int layer = 0; layer < 2; layer++) for (DungeonMap.Player p : s.map().players()) {
                    boolean self = client.player != null && p.name().equalsIgnoreCase(client.player.getName().getString());
                    // A player is drawn only when it carries map coordinates or the projection is
                    // ready to convert its position.
                    if (self != (layer == 1) || !(p.mapCoordinates() || s.map().projection().ready())) continue;
                    PlayerIcon icon = icons.get(p.name());
                    // Without an icon there is no uuid, so such players keep the position and yaw
                    // from the map data.
                    Player entity = client.level == null || icon == null ? null : client.level.getPlayerByUUID(icon.uuid());
                    double x = s.map().projection().pixelX(p), y = s.map().projection().pixelZ(p);
                    float yaw = p.yaw();
                    if (entity != null) {
                        // Yaw is interpolated between the previous and current tick so heads turn
                        // smoothly between ticks.
                        yaw = Mth.rotLerp(partial, entity.yRotO, entity.getYRot());
                        if (s.map().projection().ready()) {
                            Vec3 position = entity.getPosition(partial);
                            // The interpolated world position is shifted by 201 and divided by 32
                            // into the form the projection takes, e.g. x = -185 gives 0.5.
                            var live = new DungeonMap.Player(p.name(), (position.x + 201.0) / 32.0,
                                    (position.z + 201.0) / 32.0, yaw, false);
                            x = s.map().projection().pixelX(live);
                            y = s.map().projection().pixelZ(live);
                        }
                    }
                    // Heads outside the 0 to 128 square are skipped; the scissor would cut them
                    // off anyway.
                    if (!(x < 0 || y < 0 || x > 128 || y > 128)) drawHead(g, (float) x, (float) y, yaw, icon, p.anonymous());
                }
            }
            g.disableScissor();
            // Drawn after the scissor is released so the one-pixel outline is not clipped.
            if (SkyLumeSettings.get().dungeonMapOutline) border(g, 128, 128, 0xFF45454D);
        } else if (widget == HudWidgets.Widget.DUNGEON_INFO) {
            String room = preview ? "Museum" : s.currentRoom() == null
                    ? "Finding your room…"
                    : s.currentRoom().identified() ? s.currentRoom().name() : "Unknown room";
            g.text(font, font.plainSubstrByWidth(room, 156),
                    6, 6, palette.text, true);
            String scoreLine = preview ? "Projected 287 (S)"
                    : scoreReady(s) ? scoreLabel(s) : "Waiting for score data";
            g.text(font, font.plainSubstrByWidth(scoreLine, 156),
                    6, 18, 0xFF55DDDD, true);
            String timeLine = preview ? "Time -0 · -1 in 8:48" : mapTimeStatus(s);
            // Floor E tops out at 70 time points, other floors at 100; the line turns orange once
            // any time points are lost.
            int maximumTime = s.floor() == DungeonFloor.E ? 70 : 100;
            g.text(font, font.plainSubstrByWidth(timeLine, 156),
                    6, 30, s.score().time() < maximumTime ? 0xFFFFB35C : 0xFFAAAABC, true);
            g.text(font, font.plainSubstrByWidth(preview ? "Step 2/6 · FlameOfWar" : routeLine, 156),
                    6, 42, 0xFFAAAABC, true);
            List<FormattedCharSequence> help = preview
                    ? font.split(Component.literal("Use Superboom TNT here"), 156)
                    : routeHelp;
            // At most five help lines are drawn, matching the clamp height() uses for the panel
            // size.
            for (int i = 0; i < Math.min(5, help.size()); i++)
                g.text(font, help.get(i), 6, 56 + i * 10, 0xFFFFD27A, true);
        } else {
            List<String> rendered = preview ? List.of(
                    "F7 · Clear · 5:24", "Score 287 · 270+", "Clear 92% · Secrets 48 (83%)",
                    "Deaths 1 · Puzzles 3/3", "Skill 98 · Explore 89 · Bonus 0", "Time 100/100 · -1 in 8:48") : lines;
            for (int i = 0; i < rendered.size(); i++)
                g.text(font, font.plainSubstrByWidth(rendered.get(i), 230), 6, 6 + i * 12,
                        i == 1 ? 0xFF55FFFF : palette.text, false);
        }
        if (selected) border(g, width, height, palette.highlight);
        g.pose().popMatrix();
    }

    /**
     * Draws one map marker centered on the given point and rotated by yaw: a skin face in a
     * colored frame when an icon exists, otherwise a small arrow.
     */
    private static void drawHead(GuiGraphicsExtractor g, float x, float y, float yaw,
                                 PlayerIcon icon, boolean anonymous) {
        g.pose().pushMatrix(); g.pose().translate(x, y);
        // The notch and arrow tip point toward negative y; adding 180 degrees makes a yaw of 0
        // point them toward positive y.
        g.pose().rotate((float) Math.toRadians(yaw + 180.0F));
        int color = icon == null ? anonymous ? 0xFFAAAAAA : 0xFF55FFFF : icon.color();
        // Without an icon: grey for anonymous players, cyan for everyone else.
        if (icon == null) { g.fill(-2, -3, 2, 3, color); g.fill(-1, -5, 1, -3, color); }
        else {
            // Colored frame with a notch marking the facing direction, then the face and hat layer of the skin.
            g.fill(-5, -5, 5, -4, color); g.fill(-5, 4, 5, 5, color);
            g.fill(-5, -4, -4, 4, color); g.fill(4, -4, 5, 4, color);
            g.fill(-1, -7, 1, -5, color);
            // New stratum so the skin layers are drawn over the frame.
            g.nextStratum();
            // UVs are fractions of the skin texture: the face spans .125 to .25 in both
            // directions, the hat overlay .625 to .75 across on the same rows.
            g.blit(icon.texture(), -4, -4, 4, 4, .125F, .25F, .125F, .25F);
            g.blit(icon.texture(), -4, -4, 4, 4, .625F, .75F, .125F, .25F);
        }
        g.pose().popMatrix();
    }
    /**
     * Drawn on a new stratum so it sits above the widget's content; the side strips span 1 to
     * height-1 so corners are not filled twice.
     */
    private static void border(GuiGraphicsExtractor g, int width, int height, int color) {
        g.nextStratum();
        g.fill(0, 0, width, 1, color); g.fill(0, height - 1, width, height, color);
        g.fill(0, 1, 1, height - 1, color); g.fill(width - 1, 1, width, height - 1, color);
    }
    /**
     * Rebuilds label anchors, text and colors only when the room list, projection or label mode
     * changed since the last call.
     */
    private static void refreshRoomLabels(DungeonMap.Snapshot map) {
        DungeonMapLabelMode mode = DungeonMapLabelMode.fromConfig(
                SkyLumeSettings.get().dungeonMapLabels);
        // Identity comparison: a new list with equal contents still rebuilds, while a list changed
        // in place does not.
        if (labeledRooms == map.rooms() && Objects.equals(labelProjection, map.projection())
                && labelMode == mode) return;
        labeledRooms = map.rooms(); labelProjection = map.projection();
        labelMode = mode;
        // The keys are already updated, so labels stay empty until one of them changes again.
        if (mode == DungeonMapLabelMode.OFF || !map.projection().ready()) { roomLabels = List.of(); return; }
        List<RoomLabel> labels = new ArrayList<>();
        Font font = Minecraft.getInstance().font;
        for (DungeonMap.Room room : map.rooms()) {
            if (!room.identified() || room.tiles().isEmpty()) continue;
            // Tile indices are on a 6-wide grid, so index % 6 is the column and index / 6 the row;
            // these average to the room's centroid.
            double cx = room.tiles().stream().mapToInt(i -> i % 6).average().orElse(0);
            double cz = room.tiles().stream().mapToInt(i -> i / 6).average().orElse(0);
            // Picks the room's tile nearest that centroid so the label lands on the room itself:
            // tiles {0,1,2,8} give a centroid of (1.25, 0.25), and tile 1 is nearest at distance
            // squared 0.125.
            int tile = room.tiles().stream().min(Comparator.comparingDouble(i ->
                    Math.pow(i % 6 - cx, 2) + Math.pow(i / 6 - cz, 2))).orElse(room.id());
            DungeonMap.Projection p = map.projection();
            // Tile column times room size plus a 4-pixel gap, plus half a room, from the
            // projection origin: room size 16, origin 4, column 1 gives 32.
            int x = p.x() + tile % 6 * (p.roomSize() + 4) + p.roomSize() / 2;
            int y = p.z() + tile / 6 * (p.roomSize() + 4) + p.roomSize() / 2;
            // Secret counts are shown in every mode except room names only, and only for rooms
            // with a positive secret total.
            boolean showCount = mode != DungeonMapLabelMode.ROOM_NAMES
                    && room.maxSecrets() != null && room.maxSecrets() > 0;
            List<FormattedCharSequence> text = new ArrayList<>();
            if (mode != DungeonMapLabelMode.SECRETS) {
                // Labels are drawn at 0.55x, so wrap at the correspondingly larger width.
                List<FormattedCharSequence> wrapped = font.split(
                        Component.literal(room.name()),
                        (int) (p.roomSize() * 1.4 / .55));
                // The name is cut to two lines when a count follows, otherwise three; with room
                // size 16 the wrap width is 40 pixels.
                text.addAll(wrapped.subList(0, Math.min(showCount ? 2 : 3, wrapped.size())));
            }
            // An unknown found count shows as "?", e.g. "?/5".
            if (showCount) text.add(Component.literal((room.foundSecrets() == null
                    ? "?" : room.foundSecrets()) + "/" + room.maxSecrets()).getVisualOrderText());
            if (text.isEmpty()) continue;
            // Label color follows the room mark: green complete, red failed, white cleared, grey
            // otherwise.
            int color = switch (room.mark()) {
                case COMPLETE -> 0xFF55FF55; case FAILED -> 0xFFFF5555;
                case CLEARED -> 0xFFFFFFFF; default -> 0xFFB8B8C4;
            };
            labels.add(new RoomLabel(x, y, color, List.copyOf(text)));
        }
        roomLabels = List.copyOf(labels);
    }

    /**
     * A final score wins over the projection; ranks step at 300, 270, 230, 160 and 100, and "~"
     * flags an incomplete projection, e.g. "Projected ~275 (S)".
     */
    private static String scoreLabel(DungeonState s) {
        int score = s.finalScore() == null ? s.score().projected() : s.finalScore();
        String rank = score >= 300 ? "S+" : score >= 270 ? "S" : score >= 230 ? "A"
                : score >= 160 ? "B" : score >= 100 ? "C" : "D";
        return (s.finalScore() == null ? "Projected " : "Final ")
                + (s.finalScore() == null && !s.score().complete() ? "~" : "")
                + score + " (" + rank + ")";
    }
    /**
     * Builds the summary's time line, e.g. 96 of 100 with 65 seconds left gives "Time 96/100 (-4)
     * · -1 in 1:05"; finished runs omit the countdown.
     */
    public static String timeStatus(DungeonState s) {
        if (s.floor() == DungeonFloor.UNKNOWN || s.phase() == DungeonState.Phase.WAITING)
            return "Waiting for run timer";
        int maximum = s.floor() == DungeonFloor.E ? 70 : 100;
        int loss = maximum - s.score().time();
        String base = "Time " + s.score().time() + "/" + maximum
                + (loss > 0 ? " (-" + loss + ")" : "");
        if (s.phase() == DungeonState.Phase.COMPLETE) return base;
        int next = DungeonScoreEngine.secondsUntilTimeLoss(s.elapsedSeconds(), s.floor());
        // A negative countdown from the score engine means no further loss is pending, so nothing
        // is appended.
        return base + (next < 0 ? "" : " · -1 in " + time(next));
    }

    /**
     * Shorter form for the info panel showing only points lost, e.g. "Time -4 · -1 in 1:05".
     */
    private static String mapTimeStatus(DungeonState s) {
        if (s.floor() == DungeonFloor.UNKNOWN || s.phase() == DungeonState.Phase.WAITING)
            return "Waiting for run timer";
        int loss = (s.floor() == DungeonFloor.E ? 70 : 100) - s.score().time();
        int next = DungeonScoreEngine.secondsUntilTimeLoss(s.elapsedSeconds(), s.floor());
        return "Time -" + loss
                + (s.phase() == DungeonState.Phase.COMPLETE || next < 0
                ? "" : " · -1 in " + time(next));
    }

    /**
     * Formats seconds as minutes and zero-padded seconds: 125 becomes "2:05".
     */
    public static String time(int s) { return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60; }
    private static String floorLabel(DungeonState s) {
        return s.floor() == DungeonFloor.UNKNOWN ? "Dungeons" : s.floor().name();
    }
    /**
     * && binds tighter than ||, so a final score alone is enough; otherwise floor, estimated rooms
     * and secret percentage must all be known.
     */
    private static boolean scoreReady(DungeonState s) {
        return s.finalScore() != null || s.floor() != DungeonFloor.UNKNOWN
                && s.score().estimatedRooms() > 0 && s.secretsPercent() != null;
    }
    /**
     * Math.round rounds halves up, so 82.5 shows as "83%"; null shows as "?".
     */
    public static String percent(Double value) { return value == null ? "?" : Math.round(value) + "%"; }
    /**
     * Any phase not listed maps to "Outside".
     */
    public static String phase(DungeonState s) { return switch (s.phase()) {
        case CLEAR -> "Clear"; case BLOOD -> "Blood"; case BOSS -> "Boss";
        case COMPLETE -> "Finished"; case WAITING -> "Waiting"; default -> "Outside";
    }; }
}
