/*
 * Renders a filterable, scrollable list of stored carry-history entries beside a summary of those
 * entries and the details of the selected one, with clipboard export and two-step deletion. Filter
 * state lives in fields, and each filter change sets queryDirty. visibleEntries reruns the
 * CarryHistoryIndex query only when that flag is set or the store returns a different list
 * instance. Filter and delete buttons call rebuildWidgets so init re-creates every widget with
 * fresh labels and enabled states. Scroll is counted in whole 34-pixel rows, and the scrollbar is
 * reconfigured before each render, press and drag so it matches the current scroll and entry
 * count.
 */
package no.beldetra.skylume;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

import no.beldetra.skylume.carry.CarryHistoryEntry;
import no.beldetra.skylume.carry.CarryHistoryIndex;
import no.beldetra.skylume.carry.CarryHistoryPaymentFilter;
import no.beldetra.skylume.carry.CarryHistoryQuery;
import no.beldetra.skylume.carry.CarryHistorySort;
import no.beldetra.skylume.carry.CarryHistorySummary;
import no.beldetra.skylume.carry.SlayerType;

/** Local carry-history browser and management surface. */
public final class CarryHistoryScreen extends Screen implements TooltipScrollOwnerScreen {
  /**
   * The order here is the cycle order of the Slayer filter button; UNKNOWN is absent, so it can
   * never be chosen as a filter.
   */
  private static final List<SlayerType> SLAYERS =
      List.of(
          SlayerType.REVENANT,
          SlayerType.TARANTULA,
          SlayerType.SVEN,
          SlayerType.VOIDGLOOM,
          SlayerType.INFERNO,
          SlayerType.RIFTSTALKER);
  /**
   * End times are shown in the machine's default time zone.
   */
  private static final DateTimeFormatter DATE =
      DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());

  private final Screen parent;
  private String searchText = "";
  /**
   * Null means no slayer filter ("All").
   */
  private SlayerType slayerFilter;
  private DateRange dateRange = DateRange.ALL;
  private CarryHistoryPaymentFilter paymentFilter = CarryHistoryPaymentFilter.ALL;
  private CarryHistorySort sort = CarryHistorySort.NEWEST;
  /**
   * The selection is kept as an order id rather than a row index, so it survives re-sorting and
   * refiltering.
   */
  private UUID selectedOrderId;
  private int scroll;
  private boolean confirmDeleteAll;
  /**
   * Holds the order armed for deletion; the delete runs only when this still equals
   * selectedOrderId on the next press.
   */
  private UUID confirmDeleteOrderId;
  private EditBox search;
  /**
   * The source list last queried; visibleEntries compares it by reference to detect a changed
   * store list.
   */
  private List<CarryHistoryEntry> cachedHistorySource = List.of();
  private List<CarryHistoryEntry> cachedVisibleEntries = List.of();
  private boolean queryDirty = true;
  private final SkyLumeScrollbar scrollbar = new SkyLumeScrollbar();

  public CarryHistoryScreen(Screen parent) {
    super(Component.literal("Carry History"));
    this.parent = parent;
  }

  @Override
  protected void init() {
    Layout layout = layout();
    // A third of the inner width less 32, clamped to 72..205; with a 960-wide panel, (960 - 32) /
    // 3 = 309 gives 205.
    int searchWidth = Math.max(72, Math.min(205, (layout.right - layout.left - 32) / 3));
    search =
        addRenderableWidget(
            new EditBox(
                font,
                layout.left + 12,
                layout.top + 42,
                searchWidth,
                20,
                Component.literal("Search Customer")));
    search.setHint(Component.literal("Search Customer"));
    search.setMaxLength(32);
    search.setValue(searchText);
    // Only marks the query dirty, without rebuilding widgets; scroll returns to the top because
    // the list length may change.
    search.setResponder(
        value -> {
          searchText = value;
          scroll = 0;
          queryDirty = true;
        });

    int x = layout.left + 16 + searchWidth;
    int gap = 4;
    // The four filter buttons share what is left right of the search box; the last one instead
    // stretches to right - 12, so the remainder of the integer division leaves no gap.
    int width = Math.max(1, (layout.right - x - 12 - gap * 3) / 4);
    addRenderableWidget(
        Button.builder(
                Component.literal("Slayer: " + (slayerFilter == null ? "All" : slayerLabel(slayerFilter))),
                button -> {
                  // A null filter maps to index -1, so the next press picks the first slayer;
                  // after the last one, 5 + 1 >= 6 wraps back to null (All).
                  int index = slayerFilter == null ? -1 : SLAYERS.indexOf(slayerFilter);
                  slayerFilter = index + 1 >= SLAYERS.size() ? null : SLAYERS.get(index + 1);
                  scroll = 0;
                  queryDirty = true;
                  rebuildWidgets();
                })
            .bounds(x, layout.top + 42, width, 20)
            .build());
    addRenderableWidget(
        Button.builder(
                Component.literal("Date: " + dateRange.label),
                button -> {
                  // Advancing the ordinal modulo the value count wraps the last range back to ALL.
                  dateRange =
                      DateRange.values()[(dateRange.ordinal() + 1) % DateRange.values().length];
                  scroll = 0;
                  queryDirty = true;
                  rebuildWidgets();
                })
            .bounds(x + width + gap, layout.top + 42, width, 20)
            .build());
    addRenderableWidget(
        Button.builder(
                Component.literal("Payment: " + paymentLabel(paymentFilter)),
                button -> {
                  paymentFilter =
                      CarryHistoryPaymentFilter.values()[
                          (paymentFilter.ordinal() + 1) % CarryHistoryPaymentFilter.values().length];
                  scroll = 0;
                  queryDirty = true;
                  rebuildWidgets();
                })
            .bounds(x + (width + gap) * 2, layout.top + 42, width, 20)
            .build());
    addRenderableWidget(
        Button.builder(
                Component.literal("Sort: " + sortLabel(sort)),
                button -> {
                  // Scroll is not reset because sorting keeps the number of entries.
                  sort = CarryHistorySort.values()[(sort.ordinal() + 1) % CarryHistorySort.values().length];
                  queryDirty = true;
                  rebuildWidgets();
                })
            .bounds(x + (width + gap) * 3, layout.top + 42, layout.right - 12 - (x + (width + gap) * 3), 20)
            .build());

    int bottomY = layout.bottom - 30;
    // Four equal action buttons with 4-pixel gaps; Back takes whatever width remains up to right -
    // 12.
    int actionWidth = Math.max(1, (layout.right - layout.left - 40) / 4);
    Button export =
        addRenderableWidget(
            Button.builder(
                    Component.literal("Export Visible"),
                    button -> {
                      // Exports exactly the filtered and sorted rows, not the whole store.
                      List<CarryHistoryEntry> visible = visibleEntries();
                      minecraft.keyboardHandler.setClipboard(CarryHistoryStore.exportReadable(visible));
                    })
                .bounds(layout.left + 12, bottomY, actionWidth, 20)
                .build());
    // Enabled state is computed only when widgets are built, so it reflects the list at the last
    // rebuild.
    export.active = !visibleEntries().isEmpty();

    Button deleteSelected =
        addRenderableWidget(
            Button.builder(
                    Component.literal(
                        selectedOrderId != null && selectedOrderId.equals(confirmDeleteOrderId)
                            ? "Confirm Delete Selected"
                            : "Delete Selected"),
                    button -> {
                      // The first press arms confirmation for the current selection and relabels
                      // the button; a second press on the same selection deletes.
                      if (selectedOrderId != null && selectedOrderId.equals(confirmDeleteOrderId)) {
                        CarryHistoryStore.delete(selectedOrderId);
                        selectedOrderId = null;
                        confirmDeleteOrderId = null;
                        // Brings scroll back within the range allowed by the list visibleEntries
                        // now returns.
                        scroll = clampScroll(scroll);
                      } else {
                        confirmDeleteOrderId = selectedOrderId;
                      }
                      rebuildWidgets();
                    })
                .bounds(layout.left + 16 + actionWidth, bottomY, actionWidth, 20)
                .build());
    deleteSelected.active = selectedOrderId != null;

    addRenderableWidget(
        Button.builder(
                Component.literal(confirmDeleteAll ? "Confirm Delete All" : "Delete All History"),
                button -> {
                  // Two-step like the single delete; selecting a row or moving with the arrow keys
                  // disarms it.
                  if (confirmDeleteAll) {
                    CarryHistoryStore.clear();
                    selectedOrderId = null;
                    confirmDeleteOrderId = null;
                    confirmDeleteAll = false;
                  } else {
                    confirmDeleteAll = true;
                  }
                  rebuildWidgets();
                })
            .bounds(layout.left + 20 + actionWidth * 2, bottomY, actionWidth, 20)
            .build());
    addRenderableWidget(
        Button.builder(Component.literal("Back"), button -> onClose())
            .bounds(
                layout.left + 24 + actionWidth * 3,
                bottomY,
                layout.right - 12 - (layout.left + 24 + actionWidth * 3),
                20)
            .build());
  }

  @Override
  public void extractRenderState(
      GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    // Panel and pane backgrounds are filled before super draws the widgets, so the widgets appear
    // on top.
    Layout layout = layout();
    SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.CARRY);
    graphics.fill(layout.left, layout.top, layout.right, layout.bottom, palette.panel);
    graphics.fill(layout.left + 2, layout.top + 2, layout.right - 2, layout.top + 34, palette.header);
    graphics.fill(layout.left + 8, layout.top + 69, layout.listRight - 4, layout.bottom - 38, withOpacity(palette.slot, 0.48F));
    graphics.fill(layout.listRight + 3, layout.top + 69, layout.right - 8, layout.bottom - 38, withOpacity(palette.slot, 0.42F));
    super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    graphics.text(font, Component.literal("Carry History"), layout.left + 12, layout.top + 10, palette.highlight, true);
    graphics.text(
        font,
        Component.literal("Local history · retention: " + retentionLabel(SkyLumeSettings.get().carryHistoryRetentionDays)),
        layout.left + 135,
        layout.top + 10,
        palette.muted,
        false);

    // The scroll is clamped every frame, which absorbs list changes made without an explicit
    // clamp, such as re-sorting.
    List<CarryHistoryEntry> visible = visibleEntries();
    scroll = clampScroll(scroll);
    // Each row is 30 pixels tall at a 34-pixel pitch, shifted up by the scroll; with scroll 2, the
    // first row starts at top + 8, above the clip area.
    int y = layout.top + 76 - scroll * 34;
    int listBottom = layout.bottom - 43;
    // Clips rows that are partly outside the list area; the top edge at top + 70 matches the hit
    // test in mouseClicked.
    graphics.enableScissor(layout.left + 9, layout.top + 70, layout.listRight - 5, listBottom);
    if (visible.isEmpty()) {
      graphics.text(
          font,
          Component.literal("No history entries match these filters."),
          layout.left + 18,
          y + 8,
          palette.muted,
          false);
    }
    for (CarryHistoryEntry entry : visible) {
      // Only rows that overlap the list area are drawn, but y still advances for every row so
      // positions stay consistent.
      if (y + 30 >= layout.top + 70 && y < listBottom) {
        boolean selected = entry.orderId().equals(selectedOrderId);
        graphics.fill(layout.left + 13, y, layout.listRight - 10, y + 30, selected ? palette.header : withOpacity(palette.panel, 0.76F));
        if (selected) {
          graphics.outline(layout.left + 13, y, layout.listRight - layout.left - 23, 30, palette.highlight);
        }
        String heading =
            entry.customerName()
                + "  "
                + slayerLabel(entry.slayerType())
                + " T"
                + entry.slayerTier().level();
        graphics.text(font, Component.literal(fitText(heading, layout.listRight - layout.left - 34)), layout.left + 19, y + 5, palette.text, true);
        graphics.text(
            font,
            Component.literal(
                entry.completedCarries()
                    + "/"
                    + entry.orderedCarries()
                    + "  ·  "
                    + fullCoins(entry.netIncome())
                    + "  ·  "
                    + entry.paymentStatus()),
            layout.left + 19,
            y + 17,
            palette.muted,
            false);
      }
      y += 34;
    }
    graphics.disableScissor();
    configureScrollbar(layout);
    scrollbar.extractRenderState(graphics);

    // The summary covers only the filtered entries, so the totals follow the active filters.
    CarryHistorySummary summary = CarryHistoryIndex.summarize(visible);
    int detailX = layout.listRight + 13;
    int detailY = layout.top + 78;
    graphics.text(font, Component.literal("Summary"), detailX, detailY, palette.highlight, true);
    graphics.text(font, Component.literal("Orders: " + summary.orders()), detailX, detailY + 18, palette.text, false);
    graphics.text(font, Component.literal("Carries: " + summary.completedCarries()), detailX, detailY + 32, palette.text, false);
    graphics.text(font, Component.literal("Revenue: " + fullCoins(summary.netIncome())), detailX, detailY + 46, palette.accent, false);
    graphics.text(font, Component.literal("Refunded: " + fullCoins(summary.refunded())), detailX, detailY + 60, palette.muted, false);
    graphics.text(font, Component.literal("Outstanding: " + fullCoins(summary.outstanding())), detailX, detailY + 74, palette.highlight, false);
    // Details appear only while the selected id still exists in the store.
    selectedEntry().ifPresent(entry -> renderDetails(graphics, entry, detailX, detailY + 105, palette));
  }

  private void renderDetails(
      GuiGraphicsExtractor graphics, CarryHistoryEntry entry, int x, int y, SkyLumeTheme.Palette palette) {
    graphics.text(font, Component.literal(entry.customerName()), x, y, palette.highlight, true);
    // endedAt is read as epoch milliseconds.
    graphics.text(font, Component.literal(DATE.format(Instant.ofEpochMilli(entry.endedAt()))), x, y + 16, palette.muted, false);
    graphics.text(font, Component.literal("Agreed: " + fullCoins(entry.agreedTotalPrice())), x, y + 32, palette.text, false);
    graphics.text(font, Component.literal("Received: " + fullCoins(entry.receivedPayment())), x, y + 46, palette.text, false);
    graphics.text(font, Component.literal("Refunded: " + fullCoins(entry.refundedPayment())), x, y + 60, palette.text, false);
    graphics.text(font, Component.literal("Average/boss: " + duration(entry.averageMillisPerBoss())), x, y + 74, palette.text, false);
    graphics.text(font, Component.literal("Manual corrections: " + entry.manualCorrections().size()), x, y + 88, palette.muted, false);
    graphics.text(font, Component.literal("Detection: " + confidenceText(entry)), x, y + 102, palette.muted, false);
    if (!entry.note().isBlank()) {
      // Truncates the note against the panel's right edge with a 16-pixel margin.
      graphics.text(font, Component.literal(fitText("Note: " + entry.note(), layout().right - x - 16)), x, y + 120, palette.text, false);
    }
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
    // Geometry is refreshed before hit-testing; the scrollbar gets the first chance at the click,
    // then the widgets, then the rows.
    configureScrollbar(layout());
    if (scrollbar.mouseClicked(click)) {
      return true;
    }
    if (super.mouseClicked(click, doubled)) {
      return true;
    }
    Layout layout = layout();
    // These bounds match the row fill columns and the clip rectangle, so clicks outside the drawn
    // rows are ignored.
    if (click.x() < layout.left + 13
        || click.x() >= layout.listRight - 10
        || click.y() < layout.top + 70
        || click.y() >= layout.bottom - 43) {
      return false;
    }
    // Converts the click height to a row and adds the scroll; a click at top + 120 with scroll 3
    // gives 44 / 34 = 1, so row 4. Clicks in the 4-pixel gap below a row still select that row.
    int index = (int) ((click.y() - (layout.top + 76)) / 34) + scroll;
    List<CarryHistoryEntry> visible = visibleEntries();
    if (index >= 0 && index < visible.size()) {
      selectedOrderId = visible.get(index).orderId();
      confirmDeleteOrderId = null;
      confirmDeleteAll = false;
      rebuildWidgets();
      return true;
    }
    return false;
  }

  @Override
  public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
    configureScrollbar(layout());
    if (scrollbar.mouseDragged(click)) {
      return true;
    }
    return super.mouseDragged(click, deltaX, deltaY);
  }

  @Override
  public boolean mouseReleased(MouseButtonEvent click) {
    // A release is offered to the scrollbar before other widgets.
    if (scrollbar.mouseReleased(click)) {
      return true;
    }
    return super.mouseReleased(click);
  }

  @Override
  public boolean keyPressed(KeyEvent key) {
    // While the search box has focus, every key, including the arrows, goes to the text box.
    if (getFocused() instanceof EditBox) {
      return super.keyPressed(key);
    }
    int delta =
        switch (key.key()) {
          case GLFW.GLFW_KEY_UP -> -1;
          case GLFW.GLFW_KEY_DOWN -> 1;
          case GLFW.GLFW_KEY_PAGE_UP -> -5;
          case GLFW.GLFW_KEY_PAGE_DOWN -> 5;
          default -> 0;
        };
    if (delta == 0) return super.keyPressed(key);
    List<CarryHistoryEntry> entries = visibleEntries();
    // With nothing to select, the arrow key is still consumed.
    if (entries.isEmpty()) return true;
    // A linear scan finds the selected row; the last match wins, and -1 remains if the selection
    // is filtered out.
    int current = -1;
    for (int index = 0; index < entries.size(); index++) {
      if (entries.get(index).orderId().equals(selectedOrderId)) current = index;
    }
    // With no current row, any movement selects the first entry; otherwise the target is clamped
    // to the list, so with 10 entries, row 8 plus PAGE_DOWN (5) gives 9.
    int next = Math.max(0, Math.min(entries.size() - 1, current < 0 ? 0 : current + delta));
    selectedOrderId = entries.get(next).orderId();
    confirmDeleteOrderId = null;
    confirmDeleteAll = false;
    // Scrolls just enough to keep the new row in view; with 6 visible rows, scroll 0 and target 7,
    // scroll becomes 7 - 6 + 1 = 2.
    int visibleRows = Math.max(1, (layout().bottom - 43 - (layout().top + 70)) / 34);
    if (next < scroll) {
      scroll = next;
    } else if (next >= scroll + visibleRows) {
      scroll = next - visibleRows + 1;
    }
    scroll = clampScroll(scroll);
    rebuildWidgets();
    return true;
  }

  @Override
  public boolean mouseScrolled(
      double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
    Layout layout = layout();
    // The wheel region covers the list pane, including the scrollbar, and moves one row per event
    // whatever the magnitude.
    if (mouseX >= layout.left
        && mouseX < layout.listRight
        && mouseY >= layout.top + 69
        && mouseY < layout.bottom - 38
        && verticalAmount != 0.0) {
      scroll = clampScroll(scroll + (verticalAmount > 0.0 ? -1 : 1));
      return true;
    }
    return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
  }

  @Override
  public void onClose() {
    minecraft.setScreen(parent);
  }

  /**
   * The query reruns only when a filter changed or the store hands back a different list object;
   * otherwise the cached result is returned unchanged.
   */
  private List<CarryHistoryEntry> visibleEntries() {
    List<CarryHistoryEntry> source = CarryHistoryStore.entries();
    if (queryDirty || source != cachedHistorySource) {
      // now is read only when the query reruns, so the date window stays fixed until the cache is
      // invalidated.
      long now = System.currentTimeMillis();
      // ALL has 0 days, so there is no lower bound; "7 days" starts 7 × 86,400,000 = 604,800,000
      // ms before now. The upper bound is always open.
      Long from = dateRange.days <= 0L ? null : now - dateRange.days * 86_400_000L;
      cachedHistorySource = source;
      cachedVisibleEntries = CarryHistoryIndex.query(
          source,
          new CarryHistoryQuery(searchText, slayerFilter, from, null, paymentFilter, sort));
      queryDirty = false;
    }
    return cachedVisibleEntries;
  }

  /**
   * Looks up the id in the full store rather than the filtered list, so details stay visible when
   * filters hide the row.
   */
  private Optional<CarryHistoryEntry> selectedEntry() {
    if (selectedOrderId == null) return Optional.empty();
    return CarryHistoryStore.entries().stream()
        .filter(entry -> entry.orderId().equals(selectedOrderId))
        .findFirst();
  }

  /**
   * The largest scroll is the number of rows that do not fit; with a 300-pixel list area (8 rows)
   * and 20 entries, it is 12, and it is 0 when everything fits.
   */
  private int clampScroll(int value) {
    Layout layout = layout();
    int visibleRows = Math.max(1, (layout.bottom - 43 - (layout.top + 70)) / 34);
    return Math.max(0, Math.min(Math.max(0, visibleEntries().size() - visibleRows), value));
  }

  /**
   * totalRows is at least visibleRows, so a short list gives a maximum of 0; dragging the thumb
   * rounds to a whole row and clamps.
   */
  private void configureScrollbar(Layout layout) {
    int visibleRows = Math.max(1, (layout.bottom - 43 - (layout.top + 70)) / 34);
    int totalRows = Math.max(visibleRows, visibleEntries().size());
    int maximum = Math.max(0, totalRows - visibleRows);
    scrollbar.configure(
        layout.listRight - 13,
        layout.top + 73,
        6,
        Math.max(1, layout.bottom - layout.top - 119),
        scroll,
        maximum,
        visibleRows,
        totalRows,
        value -> scroll = clampScroll((int) Math.round(value)));
  }

  /**
   * The panel is at most 960 wide with a 4-pixel side margin, centered, and uses a top margin of
   * height / 20 capped at 12. The list pane takes 62% of the width, but each pane keeps at least
   * min(180, width / 3); at width 960, that is 595.
   */
  private Layout layout() {
    int width = Math.max(1, Math.min(960, this.width - 8));
    int left = (this.width - width) / 2;
    int top = Math.min(12, Math.max(0, height / 20));
    int right = left + width;
    int bottom = Math.max(top + 1, height - Math.max(4, top));
    int minimumPaneWidth = Math.min(180, Math.max(1, width / 3));
    int listOffset = Math.max(minimumPaneWidth, Math.min(width - minimumPaneWidth, width * 62 / 100));
    int listRight = left + listOffset;
    return new Layout(left, right, top, bottom, listRight);
  }

  private static String slayerLabel(SlayerType type) {
    return switch (type) {
      case REVENANT -> "Rev";
      case TARANTULA -> "Tara";
      case SVEN -> "Sven";
      case VOIDGLOOM -> "Eman";
      case INFERNO -> "Blaze";
      case RIFTSTALKER -> "Rift";
      case UNKNOWN -> "Unknown";
    };
  }

  private static String paymentLabel(CarryHistoryPaymentFilter filter) {
    return switch (filter) {
      case ALL -> "All";
      case PAID -> "Paid";
      case UNPAID -> "Unpaid";
    };
  }

  private static String sortLabel(CarryHistorySort sort) {
    return switch (sort) {
      case NEWEST -> "Newest";
      case OLDEST -> "Oldest";
      case CUSTOMER -> "Customer";
      case REVENUE -> "Revenue";
      case COMPLETIONS -> "Carries";
    };
  }

  /**
   * Locale.ROOT fixes the grouping separator as a comma, which is then replaced by a space:
   * 1234567 becomes "1 234 567 coins".
   */
  private static String fullCoins(long amount) {
    return String.format(Locale.ROOT, "%,d", amount).replace(',', ' ') + " coins";
  }

  /**
   * Truncates to whole seconds: 125400 ms gives 125 s, shown as "2m 5s"; zero or negative means no
   * timing was recorded.
   */
  private static String duration(long millis) {
    if (millis <= 0L) return "unknown";
    long seconds = millis / 1_000L;
    return (seconds / 60L) + "m " + (seconds % 60L) + "s";
  }

  /**
   * Counts how often each confidence value occurs; groupingBy collects into a HashMap, so the
   * order of the pairs is not defined.
   */
  private static String confidenceText(CarryHistoryEntry entry) {
    if (entry.detectionConfidences().isEmpty()) return "none";
    return entry.detectionConfidences().stream()
        .collect(Collectors.groupingBy(value -> value, Collectors.counting()))
        .entrySet().stream()
        .map(value -> value.getKey() + " " + value.getValue())
        .collect(Collectors.joining(", "));
  }

  private static String retentionLabel(int days) {
    return days <= 0 ? "forever" : days + " days";
  }

  /**
   * Drops characters from the end until the rest plus the ellipsis fits, measuring again after
   * each removal; it returns an empty string when even the ellipsis does not fit.
   */
  private String fitText(String value, int maxWidth) {
    if (value == null || value.isEmpty() || maxWidth <= 0) return "";
    if (font.width(value) <= maxWidth) return value;
    String suffix = "…";
    int suffixWidth = font.width(suffix);
    if (suffixWidth > maxWidth) return "";
    int end = value.length();
    while (end > 0 && font.width(value.substring(0, end)) + suffixWidth > maxWidth) --end;
    return value.substring(0, end) + suffix;
  }

  /**
   * Replaces the color's alpha with the clamped opacity; 0.48 × 255 = 122.4 truncates to 122.
   */
  private static int withOpacity(int color, float opacity) {
    return ((int) (Math.max(0.0F, Math.min(1.0F, opacity)) * 255.0F) << 24) | (color & 0x00FFFFFF);
  }

  /**
   * Date windows for the filter; a value of 0 days means no limit.
   */
  private enum DateRange {
    ALL("All", 0L),
    DAYS_7("7 days", 7L),
    DAYS_30("30 days", 30L),
    DAYS_90("90 days", 90L),
    DAYS_365("1 year", 365L);

    private final String label;
    private final long days;

    DateRange(String label, long days) {
      this.label = label;
      this.days = days;
    }
  }

  /**
   * Panel edges in screen pixels; listRight divides the entry list from the summary and details
   * pane.
   */
  private record Layout(int left, int right, int top, int bottom, int listRight) {}
}
