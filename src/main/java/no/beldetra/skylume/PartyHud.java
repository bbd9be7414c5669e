/*
 * Draws two client HUD panels, a party roster with class icons and composition chips and a
 * carry-order table, and converts between their on-screen bounds and the anchored offsets stored
 * in the layout settings. initialize subscribes listeners that copy the latest party state, carry
 * session and manager labels into volatile fields and set the dirty flags. tick polls the legacy
 * carry labels and rebuilds the skin texture cache, and model() rebuilds the cached view model
 * only when something is dirty or the options changed. bounds, render and the editor setters all
 * go through the same metrics and resolvePosition maths, so the area the editor drags matches the
 * area that is drawn. Preview mode replaces live data with fixed sample rows and numbers, so the
 * panels can be placed without a party or carry session.
 */
package no.beldetra.skylume;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import no.beldetra.skylume.carry.CarryOrder;
import no.beldetra.skylume.carry.CarrySession;
import no.beldetra.skylume.carry.CarryStatus;
import no.beldetra.skylume.carry.PaymentStatus;
import no.beldetra.skylume.party.DungeonClass;
import no.beldetra.skylume.party.DungeonRoleSource;
import no.beldetra.skylume.party.PartyHudDensity;
import no.beldetra.skylume.party.PartyHudOptions;
import no.beldetra.skylume.party.PartyHudOrientation;
import no.beldetra.skylume.party.PartyHudSortMode;
import no.beldetra.skylume.party.PartyHudViewModel;
import no.beldetra.skylume.party.PartyMember;
import no.beldetra.skylume.party.PartyRank;
import no.beldetra.skylume.party.PartyState;
import no.beldetra.skylume.party.RoleConfidence;

/**
 * Static-only holder whose state lives in the static fields below; the private constructor
 * prevents instances.
 */
public final class PartyHud {
    /**
     * Inner margin in unscaled pixels, used on both panels for the left text edge and for the
     * width padding on each side.
     */
    private static final int PADDING = 5;
    /**
     * Also used as the compact member row height and as the vertical step between carry rows, not
     * only for the title band.
     */
    private static final int HEADER_HEIGHT = 13;

    /**
     * Starts as an empty state stamped 0 so rendering works before the first subscription callback
     * arrives.
     */
    private static volatile PartyState partyState = PartyState.empty(0L);
    private static volatile CarrySession carrySession = CarrySession.empty(0L);
    /**
     * Labels from CarryTracker.active(), keyed by normalised player name, replaced only by tick
     * when a poll returns a different map.
     */
    private static volatile Map<String, String> legacyCarryLabels = Map.of();
    /**
     * The live and preview models are cached separately, each with the options it was built from,
     * so model() can tell when settings changed.
     */
    private static volatile PartyHudViewModel liveModel;
    private static volatile PartyHudViewModel previewModel;
    private static volatile PartyHudOptions cachedLiveOptions;
    private static volatile PartyHudOptions cachedPreviewOptions;
    /**
     * Normalised member name to skin texture, replaced as a whole immutable copy so renderHead
     * never sees a half-built map.
     */
    private static volatile Map<String, Identifier> skinTextures = Map.of();
    private static volatile Map<String, String> partyManagerLabels = Map.of();
    /**
     * Starts true so the first model() call builds the live model.
     */
    private static volatile boolean dirty = true;
    private static volatile boolean skinCacheDirty = true;
    /**
     * Set when some online member had no PlayerInfo yet, which makes tick retry the skin lookup
     * once per second.
     */
    private static volatile boolean skinCacheNeedsRetry;
    /**
     * These three are plain fields; in the shown code only tick writes the two timestamps and only
     * initialize writes the flag.
     */
    private static long lastSkinRefreshAt;
    private static long lastLegacyCarryPollAt;
    private static boolean initialized;

    private PartyHud() {}

    /**
     * The flag makes repeat calls do nothing, so each listener is registered once. A party change
     * also marks skins dirty because the member list may have changed.
     */
    public static void initialize() {
        if (initialized) return;
        initialized = true;
        PartyRoster.stateService().subscribe(state -> {
            partyState = state;
            dirty = true;
            skinCacheDirty = true;
        }, true);
        CarryTracker.sessionService().subscribe(session -> {
            carrySession = session;
            dirty = true;
        }, true);
        PartyManagerMarkers.subscribe(labels -> {
            // The argument is ignored and the labels are read back through hudLabels(), so the HUD
            // stores that method's view of the markers.
            partyManagerLabels = PartyManagerMarkers.hudLabels();
            dirty = true;
        }, true);
    }

    /**
     * Runs the two periodic jobs. Legacy labels are polled at most every 250 ms, and the model is
     * only marked dirty when the polled map differs by equals.
     */
    public static void tick() {
        long now = System.currentTimeMillis();
        if (now - lastLegacyCarryPollAt >= 250L) {
            lastLegacyCarryPollAt = now;
            Map<String, String> latest = legacyCarryLabels();
            if (!latest.equals(legacyCarryLabels)) {
                legacyCarryLabels = latest;
                dirty = true;
            }
        }

        // A dirty cache refreshes at once; a pending retry refreshes only when 1000 ms have passed
        // since the last attempt, e.g. a failed attempt at t=0 retries at t=1000 or later.
        if (skinCacheDirty || (skinCacheNeedsRetry && now - lastSkinRefreshAt >= 1_000L)) {
            lastSkinRefreshAt = now;
            skinCacheNeedsRetry = refreshSkinCache(Minecraft.getInstance());
            skinCacheDirty = false;
        }
    }

    /**
     * Preview always draws; live draws when the HUD is enabled and either solo hiding is off or
     * the party state reports being in a party.
     */
    public static boolean shouldRender(boolean preview) {
        if (preview) return true;
        SkyLumeSettings settings = SkyLumeSettings.get();
        return settings.showPartyHud && (!settings.partyHudHideWhenSolo || partyState.inParty());
    }

    /**
     * Returns the screen rectangle the editor uses, from the same metrics and anchor maths as
     * render. For example, unscaled metrics of 140x60 at scale 1.5 give 210x90 before positioning.
     */
    public static HudWidgets.Bounds bounds(boolean preview) {
        Minecraft client = Minecraft.getInstance();
        SkyLumeSettings.WidgetLayout layout = SkyLumeSettings.get().partyLayout;
        PartyHudViewModel model = model(preview);
        Metrics metrics = metrics(client, model, layout.scale);
        int width = Math.round(metrics.width * layout.scale);
        int height = Math.round(metrics.height * layout.scale);
        Position position = resolvePosition(
                layout,
                SkyLumeSettings.get().partyHudAnchor,
                width,
                height,
                client.getWindow().getGuiScaledWidth(),
                client.getWindow().getGuiScaledHeight()
        );
        return new HudWidgets.Bounds(position.x, position.y, width, height);
    }

    /**
     * Editor entry point for the party panel; delegates with the party layout and anchor.
     */
    public static void setEditorPosition(int absoluteX, int absoluteY, int width, int height, int screenWidth, int screenHeight) {
        SkyLumeSettings settings = SkyLumeSettings.get();
        setEditorPosition(settings.partyLayout, settings.partyHudAnchor, absoluteX, absoluteY, width, height, screenWidth, screenHeight);
    }

    /**
     * Preview always draws; live needs the carry HUD setting and at least one order in the
     * session.
     */
    public static boolean shouldRenderCarry(boolean preview) {
        if (preview) return true;
        SkyLumeSettings settings = SkyLumeSettings.get();
        return settings.showCarryHud && !carrySession.orders().isEmpty();
    }

    /**
     * Carry counterpart of bounds, using the carry layout, anchor and metrics.
     */
    public static HudWidgets.Bounds carryBounds(boolean preview) {
        Minecraft client = Minecraft.getInstance();
        SkyLumeSettings settings = SkyLumeSettings.get();
        SkyLumeSettings.WidgetLayout layout = settings.carryLayout;
        CarryMetrics metrics = carryMetrics(client, preview);
        int width = Math.round(metrics.width * layout.scale);
        int height = Math.round(metrics.height * layout.scale);
        Position position = resolvePosition(
                layout,
                settings.carryHudAnchor,
                width,
                height,
                client.getWindow().getGuiScaledWidth(),
                client.getWindow().getGuiScaledHeight()
        );
        return new HudWidgets.Bounds(position.x, position.y, width, height);
    }

    /**
     * Editor entry point for the carry panel; delegates with the carry layout and anchor.
     */
    public static void setCarryEditorPosition(int absoluteX, int absoluteY, int width, int height, int screenWidth, int screenHeight) {
        SkyLumeSettings settings = SkyLumeSettings.get();
        setEditorPosition(settings.carryLayout, settings.carryHudAnchor, absoluteX, absoluteY, width, height, screenWidth, screenHeight);
    }

    /**
     * Inverse of resolvePosition: turns an absolute top-left corner into offsets from the anchored
     * corner and writes them into the layout. For TOP_RIGHT, a screen width of 480, absoluteX 300
     * and width 100 give layout.x 80, and resolvePosition then gives 480 - 80 - 100 = 300 again.
     * Negative offsets clamp to 0, and any anchor string not listed falls to the top-left default.
     */
    private static void setEditorPosition(
            SkyLumeSettings.WidgetLayout layout,
            String anchor,
            int absoluteX,
            int absoluteY,
            int width,
            int height,
            int screenWidth,
            int screenHeight
    ) {
        switch (anchor) {
            case "TOP_RIGHT" -> {
                layout.x = Math.max(0, screenWidth - absoluteX - width);
                layout.y = Math.max(0, absoluteY);
            }
            case "BOTTOM_LEFT" -> {
                layout.x = Math.max(0, absoluteX);
                layout.y = Math.max(0, screenHeight - absoluteY - height);
            }
            case "BOTTOM_RIGHT" -> {
                layout.x = Math.max(0, screenWidth - absoluteX - width);
                layout.y = Math.max(0, screenHeight - absoluteY - height);
            }
            default -> {
                layout.x = Math.max(0, absoluteX);
                layout.y = Math.max(0, absoluteY);
            }
        }
    }

    /**
     * Order matters: the model and metrics are computed first, then everything is drawn in
     * unscaled widget-local coordinates inside one pushed matrix, and the tooltip runs after the
     * pop because it works in screen coordinates.
     */
    public static void render(GuiGraphicsExtractor graphics, boolean preview, boolean selected) {
        if (!shouldRender(preview)) return;
        Minecraft client = Minecraft.getInstance();
        SkyLumeSettings settings = SkyLumeSettings.get();
        SkyLumeSettings.WidgetLayout layout = settings.partyLayout;
        PartyHudViewModel model = model(preview);
        Metrics metrics = metrics(client, model, layout.scale);
        int scaledWidth = Math.round(metrics.width * layout.scale);
        int scaledHeight = Math.round(metrics.height * layout.scale);
        Position position = resolvePosition(layout, settings.partyHudAnchor, scaledWidth, scaledHeight, graphics.guiWidth(), graphics.guiHeight());
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI);
        List<IconHitbox> icons = new ArrayList<>();

        // Translate then scale, so drawing coordinates are unscaled pixels measured from the
        // panel's top-left; every push here is matched by the popMatrix below.
        graphics.pose().pushMatrix();
        graphics.pose().translate(position.x, position.y);
        graphics.pose().scale(layout.scale);
        // The panel background takes the layout opacity, while the 1-pixel top line keeps the
        // palette header colour as is.
        graphics.fill(0, 0, metrics.width, metrics.height, withOpacity(palette.panel, layout.opacity));
        graphics.fill(0, 0, metrics.width, 1, palette.header);
        if (selected) graphics.outline(0, 0, metrics.width, metrics.height, palette.highlight);

        String title = Component.translatable(
                "skylume.party_hud.header",
                model.memberCount(),
                model.targetSize()
        ).getString();
        // A trailing " ..." marks a model that is still refreshing; footerWidth measures the title
        // without it.
        if (model.refreshing()) title += " ...";
        graphics.text(client.font, title, PADDING, 3, palette.highlight, true);

        if (model.options().orientation() == PartyHudOrientation.VERTICAL) {
            renderVertical(graphics, client, model, metrics, palette, settings, icons);
        } else {
            renderHorizontal(graphics, client, model, metrics, palette, settings, icons);
        }
        // The footer is drawn at metrics.footerTop, which already accounts for how many member
        // rows were drawn above.
        renderFooter(graphics, client, model, metrics, palette, settings);

        graphics.pose().popMatrix();

        // The icons list was filled during member drawing with widget-local hitboxes, so the
        // tooltip has to undo the same translate and scale.
        renderHoveredTooltip(graphics, client, model, icons, position, layout.scale);
    }

    public static void renderCarry(GuiGraphicsExtractor graphics, boolean preview, boolean selected) {
        if (!shouldRenderCarry(preview)) return;
        Minecraft client = Minecraft.getInstance();
        SkyLumeSettings settings = SkyLumeSettings.get();
        renderCarryHud(graphics, preview, selected, client, settings, settings.carryLayout);
    }

    /**
     * Draws the carry table with one row per order, capped at carryHudMaxCustomers, and columns
     * aligned using the widths measured in carryMetrics plus a 7-pixel gap. Each optional column
     * advances x only when its setting is on, so hidden columns take no space. The overflow line
     * and the session and revenue footers follow in that order.
     */
    private static void renderCarryHud(
            GuiGraphicsExtractor graphics,
            boolean preview,
            boolean selected,
            Minecraft client,
            SkyLumeSettings settings,
            SkyLumeSettings.WidgetLayout layout
    ) {
        List<CarryHudRow> rows = carryRows(preview);
        CarryMetrics metrics = carryMetrics(client, preview);
        int scaledWidth = Math.round(metrics.width * layout.scale);
        int scaledHeight = Math.round(metrics.height * layout.scale);
        Position position = resolvePosition(
                layout,
                settings.carryHudAnchor,
                scaledWidth,
                scaledHeight,
                graphics.guiWidth(),
                graphics.guiHeight()
        );
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.CARRY);

        graphics.pose().pushMatrix();
        graphics.pose().translate(position.x, position.y);
        graphics.pose().scale(layout.scale);
        graphics.fill(0, 0, metrics.width, metrics.height, withOpacity(palette.panel, layout.opacity));
        graphics.fill(0, 0, metrics.width, 1, palette.header);
        if (selected) graphics.outline(0, 0, metrics.width, metrics.height, palette.highlight);
        graphics.text(client.font, "CARRY PARTY", PADDING, 3, palette.highlight, true);

        // Rows begin at y=18, just below the title band, the same as the party panel member rows.
        int y = 18;
        int rendered = Math.min(rows.size(), settings.carryHudMaxCustomers);
        for (int i = 0; i < rendered; i++) {
            CarryHudRow row = rows.get(i);
            int x = PADDING;
            graphics.text(client.font, row.playerName, x, y, palette.text, true);
            x += metrics.nameWidth + 7;
            if (settings.partyHudCarryShowService) {
                graphics.text(client.font, row.service, x, y, palette.accent, false);
                x += metrics.serviceWidth + 7;
            }
            if (settings.partyHudCarryShowProgress) {
                graphics.text(client.font, row.progress, x, y, palette.text, false);
                x += metrics.progressWidth + 7;
            }
            if (settings.partyHudCarryShowPayment) {
                // Completed orders use the accent colour before payment is checked; paid rows use
                // the highlight colour, and the rest use a fixed colour constant.
                int colour = row.completed ? palette.accent : row.paid ? palette.highlight : 0xFFFF8A6A;
                graphics.text(client.font, row.payment, x, y, colour, true);
            }
            y += HEADER_HEIGHT;
        }
        // Orders beyond the cap are summarised as one "+N more" line; e.g. 7 rows with a cap of 5
        // prints "+2 more".
        if (rows.size() > rendered) {
            graphics.text(client.font, "+" + (rows.size() - rendered) + " more", PADDING, y, palette.muted, false);
            y += 11;
        }
        if (settings.partyHudCarryShowSession) {
            graphics.text(client.font, "Session: " + carryCompleted(preview) + "/" + carryOrdered(preview), PADDING, y, palette.muted, false);
            y += 11;
        }
        if (settings.partyHudCarryShowRevenue) {
            graphics.text(client.font, "Revenue: " + formatCoins(carryRevenue(preview)), PADDING, y, palette.highlight, false);
        }
        graphics.pose().popMatrix();
    }

    /**
     * Must mirror renderCarryHud's layout, or the editor bounds and the drawn panel would
     * disagree. Only the rows that will be drawn are measured, and the name column is at least as
     * wide as the text "Player". The width is floored at 116. For example, 3 drawn rows with
     * session and revenue shown give a height of 5 + 13 + 5 + 3*13 + 22 = 84.
     */
    private static CarryMetrics carryMetrics(Minecraft client, boolean preview) {
        SkyLumeSettings settings = SkyLumeSettings.get();
        List<CarryHudRow> rows = carryRows(preview);
        int rendered = Math.min(rows.size(), settings.carryHudMaxCustomers);
        int nameWidth = client.font.width("Player");
        int serviceWidth = 0;
        int progressWidth = 0;
        int paymentWidth = 0;
        for (int i = 0; i < rendered; i++) {
            CarryHudRow row = rows.get(i);
            nameWidth = Math.max(nameWidth, client.font.width(row.playerName));
            serviceWidth = Math.max(serviceWidth, client.font.width(row.service));
            progressWidth = Math.max(progressWidth, client.font.width(row.progress));
            paymentWidth = Math.max(paymentWidth, client.font.width(row.payment));
        }

        int contentWidth = nameWidth;
        if (settings.partyHudCarryShowService) {
            contentWidth += serviceWidth + 7;
        }
        if (settings.partyHudCarryShowProgress) {
            contentWidth += progressWidth + 7;
        }
        // The payment column adds a trailing 7-pixel gap like the others, even though nothing
        // follows it.
        if (settings.partyHudCarryShowPayment) {
            contentWidth += paymentWidth + 7;
        }
        int footerWidth = 0;
        if (settings.partyHudCarryShowSession) {
            footerWidth = client.font.width("Session: " + carryCompleted(preview) + "/" + carryOrdered(preview));
        }
        if (settings.partyHudCarryShowRevenue) {
            footerWidth = Math.max(footerWidth, client.font.width("Revenue: " + formatCoins(carryRevenue(preview))));
        }
        int width = Math.max(116, Math.max(contentWidth, footerWidth) + PADDING * 2);
        int rowsHeight = rendered * HEADER_HEIGHT + (rows.size() > rendered ? 11 : 0);
        int footerHeight = (settings.partyHudCarryShowSession ? 11 : 0) + (settings.partyHudCarryShowRevenue ? 11 : 0);
        // Payment width is folded into the total width only; the renderer needs no x offset after
        // the last column.
        return new CarryMetrics(width, 5 + HEADER_HEIGHT + 5 + rowsHeight + footerHeight, nameWidth, serviceWidth, progressWidth);
    }

    /**
     * Preview returns three fixed sample rows. Live rows come from queuedOrders with CANCELLED
     * dropped; "paid" covers PAID, OVERPAID and FREE, and a completed order shows "Done" in place
     * of its payment label.
     */
    private static List<CarryHudRow> carryRows(boolean preview) {
        if (preview) {
            return List.of(
                    new CarryHudRow("PlayerOne", "Eman T4", "4/5", "Paid", true, false),
                    new CarryHudRow("PlayerTwo", "Eman T4", "0/10", "Unpaid", false, false),
                    new CarryHudRow("PlayerThree", "Rev T5", "5/5", "Done", true, true)
            );
        }
        return carrySession.queuedOrders().stream()
                .filter(order -> order.status() != CarryStatus.CANCELLED)
                .map(order -> new CarryHudRow(
                        order.customer().playerName(),
                        slayerLabel(order),
                        order.completedCarries() + "/" + order.orderedCarries(),
                        order.status() == CarryStatus.COMPLETED ? "Done" : paymentLabel(order.paymentStatus()),
                        order.paymentStatus() == PaymentStatus.PAID || order.paymentStatus() == PaymentStatus.OVERPAID
                                || order.paymentStatus() == PaymentStatus.FREE,
                        order.status() == CarryStatus.COMPLETED
                ))
                .toList();
    }

    /**
     * The preview numbers here and in the next two methods go with the sample rows so the preview
     * footer has something to show.
     */
    private static int carryCompleted(boolean preview) {
        return preview ? 9 : carrySession.completedCarries();
    }

    private static int carryOrdered(boolean preview) {
        return preview ? 20 : carrySession.orderedCarries();
    }

    private static long carryRevenue(boolean preview) {
        return preview ? 42_500_000L : carrySession.totalReceived();
    }

    /**
     * Builds a short service tag, e.g. a VOIDGLOOM order at tier level 4 gives "Eman T4". The
     * switch has no default, so it must list every enum constant to compile.
     */
    static String slayerLabel(CarryOrder order) {
        String type = switch (order.slayerType()) {
            case VOIDGLOOM -> "Eman";
            case REVENANT -> "Rev";
            case TARANTULA -> "Tara";
            case SVEN -> "Sven";
            case INFERNO -> "Blaze";
            case RIFTSTALKER -> "Rift";
            case UNKNOWN -> "?";
        };
        return type + " T" + order.slayerTier().level();
    }

    /**
     * PAID and OVERPAID share one label; like the switch above, every constant must be listed.
     */
    static String paymentLabel(PaymentStatus status) {
        return switch (status) {
            case PAID, OVERPAID -> "Paid";
            case PARTIALLY_PAID -> "Partial";
            case UNPAID -> "Unpaid";
            case FREE -> "Free";
            case REFUNDED -> "Refund";
        };
    }

    /**
     * Picks the largest unit whose threshold the absolute value reaches, but divides the signed
     * value, so negatives keep their sign. For example, 42_500_000 gives "42.5m", 1_000_000 gives
     * "1m", 1_500 gives "1.5k" and 999 stays "999".
     */
    static String formatCoins(long coins) {
        long absolute = Math.abs(coins);
        if (absolute >= 1_000_000_000L) return trimDecimal(coins / 1_000_000_000.0D) + "b";
        if (absolute >= 1_000_000L) return trimDecimal(coins / 1_000_000.0D) + "m";
        if (absolute >= 1_000L) return trimDecimal(coins / 1_000.0D) + "k";
        return Long.toString(coins);
    }

    /**
     * Locale.ROOT fixes the decimal separator as '.', which the ".0" check depends on; "3.0"
     * becomes "3" and "3.5" is kept.
     */
    private static String trimDecimal(double value) {
        String formatted = String.format(Locale.ROOT, "%.1f", value);
        return formatted.endsWith(".0") ? formatted.substring(0, formatted.length() - 2) : formatted;
    }

    /**
     * One full-width row per drawn member, stacked from y=18; only the first
     * metrics.renderedMembers entries of the visible list are drawn.
     */
    private static void renderVertical(GuiGraphicsExtractor graphics, Minecraft client, PartyHudViewModel model, Metrics metrics, SkyLumeTheme.Palette palette, SkyLumeSettings settings, List<IconHitbox> icons) {
        int y = 18;
        for (int index = 0; index < metrics.renderedMembers; index++) {
            PartyHudViewModel.MemberRow row = model.visibleMembers().get(index);
            renderMember(graphics, client, row, PADDING, y, metrics.contentWidth, metrics.rowHeight, palette, settings, icons);
            y += metrics.rowHeight;
        }
    }

    /**
     * Fills the grid row by row. With 3 columns, index 4 lands in column 1, row 1, at x = 5 +
     * cardWidth and y = 18 + rowHeight; each card is drawn 2 pixels narrower than its slot to
     * leave a gap.
     */
    private static void renderHorizontal(GuiGraphicsExtractor graphics, Minecraft client, PartyHudViewModel model, Metrics metrics, SkyLumeTheme.Palette palette, SkyLumeSettings settings, List<IconHitbox> icons) {
        for (int index = 0; index < metrics.renderedMembers; index++) {
            int column = index % metrics.columns;
            int rowIndex = index / metrics.columns;
            int x = PADDING + column * metrics.cardWidth;
            int y = 18 + rowIndex * metrics.rowHeight;
            renderMember(graphics, client, model.visibleMembers().get(index), x, y, metrics.cardWidth - 2, metrics.rowHeight, palette, settings, icons);
        }
    }

    /**
     * Lays out one member from left to right: a 2-pixel online bar, an optional head, an optional
     * rank badge, the name, then a class block (icon, optional class text, optional carry label)
     * aligned to the row's right edge. The name is cut to fit before the class block, and if even
     * an empty name cannot make room, the block is pushed right of the name. Detailed density uses
     * 14-pixel icons and adds a second text line at y+10.
     */
    private static void renderMember(GuiGraphicsExtractor graphics, Minecraft client, PartyHudViewModel.MemberRow row, int x, int y, int width, int height, SkyLumeTheme.Palette palette, SkyLumeSettings settings, List<IconHitbox> icons) {
        PartyMember member = row.member();
        boolean detailed = "DETAILED".equals(settings.partyHudDensity);
        int iconSize = detailed ? 14 : 10;
        int cursor = x;

        // The bar uses the accent colour for online members and the muted colour for offline ones,
        // inset 2 pixels from the top and bottom of the row.
        graphics.fill(cursor, y + 2, cursor + 2, y + height - 2, member.online() ? palette.accent : palette.muted);
        cursor += 4;

        if (settings.partyHudShowPlayerHeads) {
            renderHead(graphics, client, member, cursor, y + Math.max(0, (height - iconSize) / 2), iconSize);
            cursor += iconSize + 3;
        }
        // Plain members get no badge; leaders get the highlight colour and other ranks the accent
        // colour, at 45% alpha behind the symbol.
        if (settings.partyHudShowPartyRank && member.partyRank() != PartyRank.MEMBER) {
            int badgeColour = member.partyRank() == PartyRank.LEADER ? palette.highlight : palette.accent;
            graphics.fill(cursor, y + 2, cursor + 9, y + 11, withOpacity(badgeColour, 0.45F));
            graphics.centeredText(client.font, member.partyRankSymbol(), cursor + 4, y + 2, palette.text);
            cursor += 11;
        }

        // Detailed rows put the name at the top; compact rows centre an 8-pixel line, e.g. a
        // height of 13 gives y + 2.
        int textY = detailed ? y + 1 : y + Math.max(1, (height - 8) / 2);
        // Starting the class block at this x makes it end at x + width, because classBlockWidth
        // sums the same advances used below.
        int intendedClassX = x + width - classBlockWidth(client, member, row, settings);
        String visibleName = fitText(client, member.playerName(), Math.max(0, intendedClassX - cursor - 4));
        graphics.text(client.font, visibleName, cursor, textY, member.online() ? palette.text : palette.muted, true);
        cursor += client.font.width(visibleName) + 4;

        // Only exceeds intendedClassX when the name text has already passed it, so the icon never
        // overlaps the name.
        int classX = Math.max(cursor, intendedClassX);
        renderClassIcon(graphics, member.resolvedClass(), classX, y + Math.max(0, (height - iconSize) / 2), iconSize);
        // The hitbox is stored in the same widget-local coordinates as the icon, for
        // renderHoveredTooltip to test later.
        icons.add(new IconHitbox(classX, y + Math.max(0, (height - iconSize) / 2), iconSize, member));
        classX += iconSize + 2;
        if (!settings.partyHudClassIconOnly) {
            String classText = classText(member, settings);
            graphics.text(client.font, classText, classX, textY, member.resolvedClass() == DungeonClass.UNKNOWN ? palette.muted : palette.accent, false);
            classX += client.font.width(classText) + 3;
        }
        if (settings.partyHudShowCarryStatus && row.carrying()) {
            graphics.text(client.font, row.carryLabel(), classX, textY, palette.highlight, true);
        }

        // The role source and online status line is drawn at the current cursor, which has already
        // advanced past the name.
        if (detailed) {
            String details = sourceLabel(member.resolvedClassSource()).getString()
                    + " | " + Component.translatable(member.online()
                    ? "skylume.party_hud.online"
                    : "skylume.party_hud.offline").getString();
            graphics.text(client.font, details, cursor, y + 10, palette.muted, false);
        }
    }

    /**
     * The "more" count joins members the model dropped (hiddenMemberCount) with visible members
     * that metrics could not fit. For example, 2 hidden plus 6 visible with 4 drawn gives 4. Each
     * footer line that is shown moves y down by 11.
     */
    private static void renderFooter(GuiGraphicsExtractor graphics, Minecraft client, PartyHudViewModel model, Metrics metrics, SkyLumeTheme.Palette palette, SkyLumeSettings settings) {
        int y = metrics.footerTop;
        int hidden = model.hiddenMemberCount() + model.visibleMembers().size() - metrics.renderedMembers;
        if (hidden > 0) {
            graphics.text(client.font, Component.translatable("skylume.party_hud.more", hidden), PADDING, y, palette.muted, false);
            y += 11;
        }
        if (settings.partyHudShowComposition) {
            int x = PADDING;
            // One chip per display class, even at a count of 0, so the chip row keeps a fixed set
            // of classes; the unknown chip appears only when that count is above 0.
            for (DungeonClass dungeonClass : PartyHudViewModel.displayClasses()) {
                int count = model.composition().count(dungeonClass);
                String chip = "[" + abbreviation(dungeonClass) + " " + count + "]";
                int colour = compositionColour(model, dungeonClass, palette);
                graphics.text(client.font, chip, x, y, colour, false);
                x += client.font.width(chip) + 3;
            }
            if (model.composition().unknownCount() > 0) {
                String unknown = "[? " + model.composition().unknownCount() + "]";
                graphics.text(client.font, unknown, x, y, palette.muted, false);
            }
            y += 11;
        }
        if (settings.partyHudShowMissingClass && !model.missingClasses().isEmpty()) {
            String missing = Component.translatable("skylume.party_hud.missing").getString()
                    + ": " + missingText(model.missingClasses());
            graphics.text(client.font, missing, PADDING, y, palette.highlight, true);
        }
    }

    /**
     * A duplicated class takes the match colour before the missing check, so a class in both sets
     * shows as a duplicate.
     */
    private static int compositionColour(PartyHudViewModel model, DungeonClass dungeonClass, SkyLumeTheme.Palette palette) {
        if (model.composition().duplicateClasses().contains(dungeonClass)) return palette.match;
        if (model.composition().missingClasses().containsKey(dungeonClass)) return palette.highlight;
        return palette.accent;
    }

    /**
     * Skipped while the mouse is grabbed, since there is no free cursor then. The mouse is mapped
     * into widget-local space: position (10,20), scale 2 and mouse (30,40) give (10,10). Only the
     * first icon that contains the point gets a tooltip. Live dungeon roles omit the "updated" age
     * line.
     */
    private static void renderHoveredTooltip(GuiGraphicsExtractor graphics, Minecraft client, PartyHudViewModel model, List<IconHitbox> icons, Position position, float scale) {
        if (client.mouseHandler.isMouseGrabbed()) return;
        double mouseX = client.mouseHandler.getScaledXPos(client.getWindow());
        double mouseY = client.mouseHandler.getScaledYPos(client.getWindow());
        double localX = (mouseX - position.x) / scale;
        double localY = (mouseY - position.y) / scale;
        for (IconHitbox icon : icons) {
            if (!icon.contains(localX, localY)) continue;
            PartyMember member = icon.member();
            boolean live = member.resolvedClassSource() == DungeonRoleSource.LIVE_DUNGEON;
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.translatable(live ? "skylume.party_hud.tooltip.active" : "skylume.party_hud.tooltip.planned",
                    classLabel(member.resolvedClass())));
            tooltip.add(Component.translatable("skylume.party_hud.tooltip.source", sourceLabel(member.resolvedClassSource())));
            if (!live) {
                tooltip.add(Component.translatable("skylume.party_hud.tooltip.updated",
                        freshness(member.resolvedClassUpdatedAt(), System.currentTimeMillis())));
            }
            tooltip.add(Component.translatable("skylume.party_hud.tooltip.confidence",
                    confidenceLabel(member.resolvedClassConfidence())));
            graphics.setComponentTooltipForNextFrame(client.font, tooltip, (int) mouseX, (int) mouseY);
            return;
        }
    }

    /**
     * Sizes the party panel to fit the screen in unscaled units: the screen size divided by the
     * scale (floored at 0.5), minus 4, with minimums of 100 wide and 60 high. For example, a GUI
     * width of 480 at scale 2 gives maxWidth 236. Member rows take what is left after padding,
     * title and footer. If that cuts members and the model hid none, an extra 11-pixel "more" line
     * is reserved and the fit is redone, because that line would not otherwise be counted.
     */
    private static Metrics metrics(Minecraft client, PartyHudViewModel model, float scale) {
        SkyLumeSettings settings = SkyLumeSettings.get();
        boolean detailed = model.options().density() == PartyHudDensity.DETAILED;
        int rowHeight = detailed ? 19 : HEADER_HEIGHT;
        int maxWidth = Math.max(100, Math.round(client.getWindow().getGuiScaledWidth() / Math.max(0.5F, scale)) - 4);
        int maxHeight = Math.max(60, Math.round(client.getWindow().getGuiScaledHeight() / Math.max(0.5F, scale)) - 4);
        int requested = model.visibleMembers().size();
        // When the model already hides members, the "more" line is counted here up front, so the
        // refit branches below only handle cuts that metrics makes itself.
        int footerHeight = footerContentHeight(model, settings) + (model.hiddenMemberCount() > 0 ? 11 : 0);

        if (model.options().orientation() == PartyHudOrientation.HORIZONTAL) {
            // Card width follows the widest member, clamped between 92 and 180, and the column
            // count is however many cards fit across, but never more than there are members.
            int cardWidth = Math.min(180, Math.max(92, widestMember(client, model, settings)));
            int columns = Math.max(1, Math.min(Math.max(1, requested), (maxWidth - PADDING * 2) / cardWidth));
            // Always leaves at least one row of space, so a tiny screen still draws one row of
            // members instead of none.
            int availableForMembers = Math.max(rowHeight, maxHeight - PADDING * 2 - HEADER_HEIGHT - footerHeight);
            int maxRows = Math.max(1, availableForMembers / rowHeight);
            int rendered = Math.min(requested, columns * maxRows);
            if (rendered < requested && model.hiddenMemberCount() == 0) {
                footerHeight += 11;
                availableForMembers = Math.max(rowHeight, maxHeight - PADDING * 2 - HEADER_HEIGHT - footerHeight);
                maxRows = Math.max(1, availableForMembers / rowHeight);
                rendered = Math.min(requested, columns * maxRows);
            }
            int usedColumns = Math.max(1, Math.min(columns, rendered));
            // Rounds up, so for example 5 members in 3 columns take 2 rows.
            int memberRows = rendered == 0 ? 0 : (int) Math.ceil((double) rendered / usedColumns);
            int width = Math.min(maxWidth, Math.max(132, PADDING * 2 + usedColumns * cardWidth));
            int footerTop = 18 + memberRows * rowHeight;
            // contentWidth for a horizontal panel is the full inner width; each card uses
            // cardWidth instead.
            return new Metrics(width, footerTop + footerHeight + 5, width - PADDING * 2, rowHeight, rendered, usedColumns, cardWidth, footerTop);
        }

        // Vertical case with the same fit-then-refit logic: e.g. maxHeight 236, a compact row
        // height of 13 and a 22-pixel footer leave 236 - 10 - 13 - 22 = 191, which fits 14 rows.
        int availableForMembers = Math.max(rowHeight, maxHeight - PADDING * 2 - HEADER_HEIGHT - footerHeight);
        int rendered = Math.min(requested, Math.max(1, availableForMembers / rowHeight));
        if (rendered < requested && model.hiddenMemberCount() == 0) {
            footerHeight += 11;
            availableForMembers = Math.max(rowHeight, maxHeight - PADDING * 2 - HEADER_HEIGHT - footerHeight);
            rendered = Math.min(requested, Math.max(1, availableForMembers / rowHeight));
        }
        // At least 122 wide but never past the inner width of the screen; the footer width can
        // make the panel wider, up to maxWidth.
        int contentWidth = Math.min(maxWidth - PADDING * 2, Math.max(122, widestMember(client, model, settings)));
        int footerWidth = footerWidth(client, model, settings);
        int width = Math.min(maxWidth, Math.max(contentWidth + PADDING * 2, footerWidth + PADDING * 2));
        int footerTop = 18 + rendered * rowHeight;
        return new Metrics(width, footerTop + footerHeight + 5, width - PADDING * 2, rowHeight, rendered, 1, width - PADDING * 2, footerTop);
    }

    /**
     * Estimates each row's width from the same pieces renderMember draws, with 13 pixels of fixed
     * allowance for the status bar and gaps. The head adds iconSize + 3 and a badge adds 11. An
     * empty member list returns 0, and the callers' minimums then apply.
     */
    private static int widestMember(Minecraft client, PartyHudViewModel model, SkyLumeSettings settings) {
        int widest = 0;
        for (PartyHudViewModel.MemberRow row : model.visibleMembers()) {
            int width = 7 + client.font.width(row.member().playerName()) + 6;
            if (settings.partyHudShowPlayerHeads) width += "DETAILED".equals(settings.partyHudDensity) ? 17 : 13;
            if (settings.partyHudShowPartyRank && row.member().partyRank() != PartyRank.MEMBER) width += 11;
            width += classBlockWidth(client, row.member(), row, settings);
            widest = Math.max(widest, width);
        }
        return widest;
    }

    /**
     * Icon plus 2, class text plus 3, carry label plus 3, matching the x advances in renderMember
     * so the right-aligned block fits within the row.
     */
    private static int classBlockWidth(Minecraft client, PartyMember member, PartyHudViewModel.MemberRow row, SkyLumeSettings settings) {
        int width = ("DETAILED".equals(settings.partyHudDensity) ? 14 : 10) + 2;
        if (!settings.partyHudClassIconOnly) width += client.font.width(classText(member, settings)) + 3;
        if (settings.partyHudShowCarryStatus && row.carrying()) width += client.font.width(row.carryLabel()) + 3;
        return width;
    }

    /**
     * Each optional footer line is 11 pixels; the "more" line is added separately by metrics.
     */
    private static int footerContentHeight(PartyHudViewModel model, SkyLumeSettings settings) {
        int height = 0;
        if (settings.partyHudShowComposition) height += 11;
        if (settings.partyHudShowMissingClass && !model.missingClasses().isEmpty()) height += 11;
        return height;
    }

    /**
     * The widest of the header title, the composition chip row and the missing-class line, so the
     * panel is never narrower than its title or footer text.
     */
    private static int footerWidth(Minecraft client, PartyHudViewModel model, SkyLumeSettings settings) {
        int width = client.font.width(Component.translatable("skylume.party_hud.header",
                model.memberCount(), model.targetSize()));
        if (settings.partyHudShowComposition) {
            int compositionWidth = 0;
            for (DungeonClass dungeonClass : PartyHudViewModel.displayClasses()) {
                compositionWidth += client.font.width("[" + abbreviation(dungeonClass) + " "
                        + model.composition().count(dungeonClass) + "]") + 3;
            }
            if (model.composition().unknownCount() > 0) compositionWidth += client.font.width("[? " + model.composition().unknownCount() + "]") + 3;
            width = Math.max(width, compositionWidth);
        }
        if (settings.partyHudShowMissingClass && !model.missingClasses().isEmpty()) {
            width = Math.max(width, client.font.width(Component.translatable("skylume.party_hud.missing").getString()
                    + ": " + missingText(model.missingClasses())));
        }
        return width;
    }

    /**
     * The full translated class name or its one-letter abbreviation, with the class level appended
     * only when the setting is on and a level is known.
     */
    private static String classText(PartyMember member, SkyLumeSettings settings) {
        String name = settings.partyHudShowFullClassName
                ? classLabel(member.resolvedClass()).getString()
                : abbreviation(member.resolvedClass());
        if (settings.partyHudShowClassLevel && member.classLevel() != null) name += " " + member.classLevel();
        return name;
    }

    /**
     * Collapses repeats while keeping first-seen order: [HEALER, TANK, HEALER] becomes the Healer
     * label with " x2", then the Tank label.
     */
    private static String missingText(List<DungeonClass> missing) {
        LinkedHashMap<DungeonClass, Integer> counts = new LinkedHashMap<>();
        for (DungeonClass dungeonClass : missing) counts.merge(dungeonClass, 1, Integer::sum);
        ArrayList<String> labels = new ArrayList<>();
        counts.forEach((dungeonClassKey, count) -> labels.add(
                classLabel(dungeonClassKey).getString()
                        + (count > 1 ? " x" + count : "")
        ));
        return String.join(", ", labels);
    }

    /**
     * Item icons draw at 16 pixels, so the pose is scaled by size/16; a size of 10 uses 0.625 and
     * a size of 14 uses 0.875.
     */
    static void renderClassIcon(GuiGraphicsExtractor graphics, DungeonClass dungeonClass, int x, int y, int size) {
        float iconScale = size / 16.0F;
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(iconScale);
        graphics.item(classIcon(dungeonClass), 0, 0);
        graphics.pose().popMatrix();
    }

    /**
     * Uses the cached texture, or the default skin until tick has filled the cache. The first blit
     * draws the face (pixels 8 to 16 on both axes of the 64x64 skin) and the second draws the hat
     * overlay (x 40 to 48), scaled to size.
     */
    static void renderHead(GuiGraphicsExtractor graphics, Minecraft client, PartyMember member, int x, int y, int size) {
        Identifier texture = skinTextures.get(member.normalizedName());
        if (texture == null) texture = defaultSkinTexture(member);
        graphics.blit(texture, x, y, size, size, 8.0F / 64.0F, 16.0F / 64.0F, 8.0F / 64.0F, 16.0F / 64.0F);
        graphics.blit(texture, x, y, size, size, 40.0F / 64.0F, 48.0F / 64.0F, 8.0F / 64.0F, 16.0F / 64.0F);
    }

    /**
     * Looks each member up by UUID, or by name ignoring case when there is no UUID, and falls back
     * to the default skin. With no connection every member gets the default and no retry is
     * requested. An online member without PlayerInfo requests a retry, since the player list may
     * not have caught up yet.
     */
    private static boolean refreshSkinCache(Minecraft client) {
        LinkedHashMap<String, Identifier> textures = new LinkedHashMap<>();
        boolean needsRetry = false;
        for (PartyMember member : partyState.members().values()) {
            Identifier texture = null;
            if (client.getConnection() != null) {
                PlayerInfo info = member.uuid() == null
                        ? client.getConnection().getPlayerInfoIgnoreCase(member.playerName())
                        : client.getConnection().getPlayerInfo(member.uuid());
                if (info != null) texture = info.getSkin().body().texturePath();
                else if (member.online()) needsRetry = true;
            }
            textures.put(member.normalizedName(), texture == null ? defaultSkinTexture(member) : texture);
        }
        // Published as an immutable copy in one write, so render threads read either the old map
        // or the new one.
        skinTextures = Map.copyOf(textures);
        return needsRetry;
    }

    /**
     * Without a UUID, a name-based (MD5, type 3) UUID is derived from "OfflinePlayer:" plus the
     * name, so the same name always gets the same default skin.
     */
    private static Identifier defaultSkinTexture(PartyMember member) {
        UUID uuid = member.uuid() == null
                ? UUID.nameUUIDFromBytes(("OfflinePlayer:" + member.playerName()).getBytes(StandardCharsets.UTF_8))
                : member.uuid();
        return DefaultPlayerSkin.get(uuid).body().texturePath();
    }

    /**
     * Picks a vanilla item as each class's icon; every enum constant must appear for the switch to
     * compile.
     */
    private static ItemStack classIcon(DungeonClass dungeonClass) {
        return switch (dungeonClass) {
            case ARCHER -> Items.ARROW.getDefaultInstance();
            case MAGE -> Items.BLAZE_POWDER.getDefaultInstance();
            case TANK -> Items.SHIELD.getDefaultInstance();
            case HEALER -> Items.GLISTERING_MELON_SLICE.getDefaultInstance();
            case BERSERK -> Items.IRON_SWORD.getDefaultInstance();
            case UNKNOWN -> Items.GRAY_DYE.getDefaultInstance();
        };
    }

    /**
     * Single letters used in chips and in compact class text.
     */
    static String abbreviation(DungeonClass dungeonClass) {
        return switch (dungeonClass) {
            case ARCHER -> "A";
            case MAGE -> "M";
            case TANK -> "T";
            case HEALER -> "H";
            case BERSERK -> "B";
            case UNKNOWN -> "?";
        };
    }

    /**
     * Translation keys come from the lower-cased enum name; Locale.ROOT keeps lower-casing
     * independent of the user's locale, as do the next two methods.
     */
    static Component classLabel(DungeonClass dungeonClass) {
        return Component.translatable("skylume.party_hud.class." + dungeonClass.name().toLowerCase(Locale.ROOT));
    }

    static Component sourceLabel(DungeonRoleSource source) {
        return Component.translatable("skylume.party_hud.source." + source.name().toLowerCase(Locale.ROOT));
    }

    static Component confidenceLabel(RoleConfidence confidence) {
        return Component.translatable("skylume.party_hud.confidence." + confidence.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Buckets the age into now, seconds, minutes, hours or days; e.g. 90_000 ms ago is 90 s, shown
     * as 1 minute. Future timestamps clamp to 0 and read as "now", and a timestamp of 0 or less is
     * treated as unknown.
     */
    static Component freshness(long updatedAt, long now) {
        if (updatedAt <= 0L) return Component.translatable("skylume.party_hud.age.unknown");
        long seconds = Math.max(0L, (now - updatedAt) / 1_000L);
        if (seconds < 5L) return Component.translatable("skylume.party_hud.age.now");
        if (seconds < 60L) return Component.translatable("skylume.party_hud.age.seconds", seconds);
        long minutes = seconds / 60L;
        if (minutes < 60L) return Component.translatable("skylume.party_hud.age.minutes", minutes);
        long hours = minutes / 60L;
        if (hours < 24L) return Component.translatable("skylume.party_hud.age.hours", hours);
        return Component.translatable("skylume.party_hud.age.days", hours / 24L);
    }

    /**
     * Drops characters from the end until the prefix plus an ellipsis fits, measuring each prefix
     * again. It can return the ellipsis alone, and it returns an empty string when not even the
     * ellipsis fits or the text is null or empty.
     */
    private static String fitText(Minecraft client, String value, int maxWidth) {
        if (value == null || value.isEmpty() || maxWidth <= 0) return "";
        if (client.font.width(value) <= maxWidth) return value;
        String suffix = "\u2026";
        int suffixWidth = client.font.width(suffix);
        if (suffixWidth > maxWidth) return "";
        int end = value.length();
        while (end > 0 && client.font.width(value.substring(0, end)) + suffixWidth > maxWidth) {
            end--;
        }
        return value.substring(0, end) + suffix;
    }

    /**
     * The preview model is rebuilt only when the options differ by Objects.equals, so its
     * timestamp stays at the first build. The live model is also rebuilt when the dirty flag is
     * set, and the flag is cleared after the rebuild.
     */
    private static PartyHudViewModel model(boolean preview) {
        PartyHudOptions options = currentOptions();
        if (preview) {
            if (previewModel == null || !Objects.equals(cachedPreviewOptions, options)) {
                cachedPreviewOptions = options;
                previewModel = PartyHudViewModel.preview(System.currentTimeMillis(), options);
            }
            return previewModel;
        }
        if (dirty || liveModel == null || !Objects.equals(cachedLiveOptions, options)) {
            cachedLiveOptions = options;
            liveModel = PartyHudViewModel.from(partyState, options, activeCarryLabels());
            dirty = false;
        }
        return liveModel;
    }

    /**
     * Parses the string settings into enums, with a default for each value that is null or not a
     * constant name.
     */
    private static PartyHudOptions currentOptions() {
        SkyLumeSettings settings = SkyLumeSettings.get();
        return new PartyHudOptions(
                enumValue(PartyHudSortMode.class, settings.partyHudSortMode, PartyHudSortMode.PARTY_RANK),
                enumValue(PartyHudDensity.class, settings.partyHudDensity, PartyHudDensity.COMPACT),
                enumValue(PartyHudOrientation.class, settings.partyHudOrientation, PartyHudOrientation.VERTICAL),
                settings.partyHudMaxMembers
        );
    }

    /**
     * Sorting by carryPriority before putIfAbsent keeps each customer's most relevant order, e.g.
     * an ACTIVE order wins over a COMPLETED one. Legacy labels and then manager labels only fill
     * names that are still free, so orders take precedence over both.
     */
    private static Map<String, String> activeCarryLabels() {
        LinkedHashMap<String, String> labels = new LinkedHashMap<>();
        List<CarryOrder> prioritized = carrySession.orders().stream()
                .sorted(Comparator.comparingInt(PartyHud::carryPriority))
                .toList();
        for (CarryOrder order : prioritized) {
            labels.putIfAbsent(order.customer().normalizedName(), carryPartyLabel(order));
        }
        legacyCarryLabels.forEach(labels::putIfAbsent);
        partyManagerLabels.forEach(labels::putIfAbsent);
        return Map.copyOf(labels);
    }

    /**
     * Lower numbers sort first; statuses sharing a number keep their stream order because sorted
     * is stable for ordered streams.
     */
    private static int carryPriority(CarryOrder order) {
        return switch (order.status()) {
            case ACTIVE -> 0;
            case PAUSED -> 1;
            case READY, WAITING_FOR_PAYMENT, CUSTOMER_OFFLINE -> 2;
            case COMPLETED -> 3;
            case REFUNDED, CANCELLED -> 4;
        };
    }

    /**
     * Builds a state letter, a payment mark and progress, e.g. ACTIVE, UNPAID and 2 of 5 give
     * "[A!] 2/5".
     */
    private static String carryPartyLabel(CarryOrder order) {
        String state = switch (order.status()) {
            case ACTIVE -> "A";
            case PAUSED -> "P";
            case READY, WAITING_FOR_PAYMENT, CUSTOMER_OFFLINE -> "W";
            case COMPLETED -> "D";
            case REFUNDED -> "R";
            case CANCELLED -> "X";
        };
        String payment = switch (order.paymentStatus()) {
            case PAID, OVERPAID, FREE -> "$";
            case PARTIALLY_PAID, UNPAID -> "!";
            case REFUNDED -> "R";
        };
        return "[" + state + payment + "] " + order.completedCarries() + "/" + order.orderedCarries();
    }

    /**
     * Every player in the active carry gets the fixed label "CARRY". A missing or empty carry
     * returns an empty map, so tick's equals check stays stable while nothing is active.
     */
    private static Map<String, String> legacyCarryLabels() {
        CarryTracker.ActiveCarry active = CarryTracker.active();
        if (active == null || active.players == null || active.players.isEmpty()) return Map.of();

        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (String player : active.players) {
            // Keys are normalised so they line up with the names used by orders and members.
            result.put(PartyMember.normalizeName(player), "CARRY");
        }
        return Map.copyOf(result);
    }

    /**
     * Anchors ending in RIGHT measure x from the right edge, and anchors starting with BOTTOM
     * measure y from the bottom. The result is clamped to keep the widget on screen, and a widget
     * larger than the screen is pinned at 0. For example, BOTTOM_RIGHT on 480x270 with offsets
     * (10,10) and size 100x50 gives (370,210).
     */
    private static Position resolvePosition(
            SkyLumeSettings.WidgetLayout layout,
            String anchor,
            int width,
            int height,
            int screenWidth,
            int screenHeight
    ) {
        int x = anchor.endsWith("RIGHT") ? screenWidth - layout.x - width : layout.x;
        int y = anchor.startsWith("BOTTOM") ? screenHeight - layout.y - height : layout.y;
        return new Position(
                Math.max(0, Math.min(Math.max(0, screenWidth - width), x)),
                Math.max(0, Math.min(Math.max(0, screenHeight - height), y))
        );
    }

    /**
     * Scales only the alpha byte and keeps the RGB bits; alpha 204 at opacity 0.5 becomes 102.
     */
    private static int withOpacity(int color, float opacity) {
        int alpha = Math.round((color >>> 24 & 0xFF) * opacity);
        return alpha << 24 | (color & 0x00FFFFFF);
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
     * for a null one; both map to the fallback.
     */
    private static <T extends Enum<T>> T enumValue(Class<T> type, String name, T fallback) {
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException | NullPointerException exception) {
            return fallback;
        }
    }

    /**
     * Top-left corner in GUI-scaled screen coordinates, after anchoring and clamping.
     */
    private record Position(int x, int y) {}

    /**
     * All values are unscaled widget-local pixels; footerTop is where renderFooter starts, and
     * columns is 1 for vertical panels.
     */
    private record Metrics(
            int width,
            int height,
            int contentWidth,
            int rowHeight,
            int renderedMembers,
            int columns,
            int cardWidth,
            int footerTop
    ) {}

    /**
     * Only the column widths the renderer needs for x offsets are kept; the payment width was
     * already added into the total width.
     */
    private record CarryMetrics(int width, int height, int nameWidth, int serviceWidth, int progressWidth) {}

    /**
     * Pre-formatted row text plus the two flags that pick the payment colour.
     */
    private record CarryHudRow(
            String playerName,
            String service,
            String progress,
            String payment,
            boolean paid,
            boolean completed
    ) {}

    /**
     * Icon square in widget-local coordinates with its member, used for the tooltip lookup.
     */
    private record IconHitbox(int x, int y, int size, PartyMember member) {
        /**
         * Both edges are inclusive, so a size-10 icon at x answers for x through x + 10.
         */
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + size && mouseY >= y && mouseY <= y + size;
        }
    }
}
