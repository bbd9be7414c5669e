/*
 * Client-side screen for managing waypoints. It lays out a centred panel with a search box, a
 * filter cycle button and two rows of six action buttons, and below them a scrolling list of
 * either the filtered waypoints or the history entries in reverse order. Each list read takes a
 * fresh WaypointClientService snapshot, so the screen holds only view state: search text, filter,
 * selected id, scroll offset and history mode. Actions that need a waypoint go through
 * withSelected, which resolves the selected id against the current snapshot. Drawing, clicking,
 * wheel scrolling and the scrollbar all measure against the same visibleRows count, and closing
 * saves before returning to the parent screen.
 */
package no.beldetra.skylume;

import java.time.Instant;
import java.time.ZoneId;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.waypoints.Waypoint;
import no.beldetra.skylume.waypoints.WaypointFilter;
import no.beldetra.skylume.waypoints.WaypointHistoryEntry;
import no.beldetra.skylume.waypoints.WaypointImportExport;
import no.beldetra.skylume.waypoints.WaypointPosition;

public final class WaypointManagerScreen extends Screen implements TooltipScrollOwnerScreen {
	/**
	 * Vertical pitch of one list row in pixels. Rows are filled 25 pixels high, which leaves a
	 * 5-pixel gap, and mouseClicked divides by this value to find the clicked row.
	 */
	private static final int ROW_HEIGHT = 30;
	private final Screen parent;
	/**
	 * Reconfigured before each draw, click and drag, so its geometry and range always match the
	 * current list length.
	 */
	private final SkyLumeScrollbar scrollbar = new SkyLumeScrollbar();
	private EditBox search;
	/**
	 * Cycled by the filter button through the WaypointFilter constants in ordinal order.
	 */
	private WaypointFilter filter = WaypointFilter.ALL;
	/**
	 * Holds an id rather than a Waypoint, so every action resolves it against the latest snapshot;
	 * null means nothing is selected.
	 */
	private String selectedId;
	/**
	 * Index of the first shown row. It is not narrowed when the list shrinks, so renderWaypoints
	 * and mouseClicked clamp it before use.
	 */
	private int scroll;
	private boolean historyMode;
	/**
	 * Drawn centred above the footer unless blank; the actions set it to report their outcome.
	 */
	private Component status = Component.empty();

	public WaypointManagerScreen(final Screen parent) {
		super(Component.literal("SkyLume Waypoints"));
		this.parent = parent;
	}

	/**
	 * Builds every widget from layout(). The search text is restored from searchValue, so it
	 * survives each rebuild of the widgets.
	 */
	@Override
	protected void init() {
		final Layout layout = layout();
		this.search = this.addRenderableWidget(new EditBox(this.font, layout.left + 14, layout.top + 42,
				layout.width - 160, 20, Component.literal("Search waypoints")));
		this.search.setHint(Component.literal("Search name, sender or zone..."));
		this.search.setValue(this.searchValue);
		this.search.setMaxLength(80);
		// Mirrors each edit into searchValue, which visibleWaypoints filters on.
		this.search.setResponder(value -> this.searchValue = value);
		this.addRenderableWidget(Button.builder(Component.literal(this.filterLabel()), button -> {
				// Wraps to the first constant after the last: with four constants, ordinal 3
				// becomes (3 + 1) % 4 = 0. Scroll resets because the newly filtered list may be
				// shorter.
				this.filter = WaypointFilter.values()[(this.filter.ordinal() + 1) % WaypointFilter.values().length];
				button.setMessage(Component.literal(this.filterLabel()));
				this.scroll = 0;
			}).bounds(layout.right - 136, layout.top + 42, 122, 20).build());

		final int footerTop = layout.bottom - 66;
		final int gap = 5;
		// Six buttons share the inner width, which is the panel minus 14 pixels of padding per
		// side, minus five gaps. A 940-wide panel gives (940 - 28 - 25) / 6 = 147.
		final int buttonWidth = (layout.width - 28 - gap * 5) / 6;
		this.addAction("Add here", layout.left + 14, footerTop, buttonWidth, this::addHere);
		this.addAction("Edit", layout.left + 14 + (buttonWidth + gap), footerTop, buttonWidth, this::edit);
		this.addAction("Hide / show", layout.left + 14 + (buttonWidth + gap) * 2, footerTop, buttonWidth,
				() -> this.withSelected(value -> {
					WaypointClientService.service().toggleVisible(value.id);
				}));
		this.addAction("Permanent", layout.left + 14 + (buttonWidth + gap) * 3, footerTop, buttonWidth,
				() -> this.withSelected(value -> WaypointClientService.service().savePermanent(value.id)));
		this.addAction("Delete", layout.left + 14 + (buttonWidth + gap) * 4, footerTop, buttonWidth,
				() -> this.withSelected(value -> {
					WaypointClientService.service().delete(value.id);
					this.selectedId = null;
				}));
		// The last button stretches to the right padding and absorbs the remainder of the integer
		// division: at width 940 it gets 940 - 14 - 774 = 152 pixels instead of 147.
		final int undoX = layout.left + 14 + (buttonWidth + gap) * 5;
		this.addAction("Undo", undoX, footerTop, layout.right - 14 - undoX, this::undo);

		final int secondY = footerTop + 25;
		final int secondWidth = (layout.width - 28 - gap * 5) / 6;
		this.addAction("Groups / routes", layout.left + 14, secondY, secondWidth, () -> this.minecraft.setScreen(new WaypointGroupsScreen(this)));
		this.addAction("History", layout.left + 14 + (secondWidth + gap), secondY, secondWidth, () -> {
			// Scroll resets because history and waypoint lists differ in length.
			this.historyMode = !this.historyMode;
			this.scroll = 0;
			this.status = Component.literal(this.historyMode ? "Showing local waypoint history" : "Showing waypoints");
		});
		this.addAction("Import", layout.left + 14 + (secondWidth + gap) * 2, secondY, secondWidth, this::importClipboard);
		this.addAction("Export", layout.left + 14 + (secondWidth + gap) * 3, secondY, secondWidth, this::exportClipboard);
		this.addAction("Share", layout.left + 14 + (secondWidth + gap) * 4, secondY, secondWidth,
				() -> this.withSelected(value -> SkyLumeClient.shareWaypoint(this.minecraft, value)));
		final int doneX = layout.left + 14 + (secondWidth + gap) * 5;
		this.addAction("Done", doneX, secondY, layout.right - 14 - doneX, this::onClose);
	}

	/**
	 * Kept outside the EditBox so it outlives widget rebuilds in init; visibleWaypoints reads it
	 * on every frame.
	 */
	private String searchValue = "";

	/**
	 * Width is raised to at least 35 pixels so buttons stay clickable on narrow screens.
	 */
	private void addAction(final String text, final int x, final int y, final int width, final Runnable action) {
		this.addRenderableWidget(Button.builder(Component.literal(text), button -> action.run())
			.bounds(x, y, Math.max(35, width), 20).build());
	}

	@Override
	public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
			final float partialTick) {
		final Layout layout = this.layout();
		final SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI);
		// Panel and header are filled before super draws the widgets, so the widgets appear on top
		// of them.
		graphics.fill(layout.left, layout.top, layout.right, layout.bottom, palette.panel);
		graphics.fill(layout.left + 2, layout.top + 2, layout.right - 2, layout.top + 31, palette.header);
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.centeredText(this.font, this.title, this.width / 2, layout.top + 11, palette.highlight);
		graphics.text(this.font, Component.literal("Client-side only • click a row to select it • /sl w for this menu"),
			layout.left + 14, layout.top + 67, palette.muted, false);

		// These list bounds must match the ones mouseClicked uses for hit testing.
		final int listTop = layout.top + 82;
		final int listBottom = layout.bottom - 72;
		// Clips all row drawing to the list area between the hint line and the footer.
		graphics.enableScissor(layout.left + 10, listTop, layout.right - 13, listBottom);
		if (this.historyMode) {
			this.renderHistory(graphics, layout, listTop, palette);
		} else {
			this.renderWaypoints(graphics, layout, listTop, palette);
		}
		graphics.disableScissor();
		// Configured after the rows are drawn so the thumb reflects the count just rendered.
		this.configureScrollbar();
		this.scrollbar.extractRenderState(graphics);
		if (!this.status.getString().isBlank()) {
			graphics.centeredText(this.font, this.status, this.width / 2, layout.bottom - 82, palette.muted);
		}
	}

	private void renderWaypoints(final GuiGraphicsExtractor graphics, final Layout layout, final int listTop,
			final SkyLumeTheme.Palette palette) {
		final List<Waypoint> entries = this.visibleWaypoints();
		if (entries.isEmpty()) {
			graphics.centeredText(this.font, Component.literal("No matching waypoints"), this.width / 2,
				listTop + 36, palette.muted);
			return;
		}
		final int visible = this.visibleRows();
		// Clamps the scroll into [0, size - visible]: with 12 entries and 14 visible rows the
		// offset is 0; with 20 entries it is at most 6.
		final int safeScroll = Math.max(0, Math.min(Math.max(0, entries.size() - visible), this.scroll));
		for (int row = 0; row < visible && safeScroll + row < entries.size(); row++) {
			final Waypoint waypoint = entries.get(safeScroll + row);
			final int y = listTop + row * ROW_HEIGHT;
			// The selected row uses the header colour as its highlight.
			final int background = waypoint.id.equals(this.selectedId) ? palette.header : palette.slot;
			graphics.fill(layout.left + 14, y, layout.right - 20, y + 25, background);
			// A 3-pixel colour stripe at the left edge turns grey while the waypoint is hidden.
			graphics.fill(layout.left + 14, y, layout.left + 17, y + 25, waypoint.visible ? waypoint.color : 0xFF666666);
			graphics.text(this.font, Component.literal(waypoint.name), layout.left + 24, y + 5,
				waypoint.visible ? palette.text : palette.muted, false);
			String meta = waypoint.type.name().replace('_', ' ') + "  •  " + waypoint.position().compact();
			if (!waypoint.senderName.isBlank()) {
				meta += "  •  " + waypoint.senderName;
			}
			// Right-aligns the metadata but never lets it start left of left + 230.
			final int metaX = Math.max(layout.left + 230, layout.right - 20 - this.font.width(meta) - 8);
			graphics.text(this.font, Component.literal(meta), metaX, y + 5, palette.muted, false);
		}
	}

	private void renderHistory(final GuiGraphicsExtractor graphics, final Layout layout, final int listTop,
			final SkyLumeTheme.Palette palette) {
		final List<WaypointHistoryEntry> entries = this.historyEntries();
		if (entries.isEmpty()) {
			graphics.centeredText(this.font, Component.literal("No waypoint history yet"), this.width / 2,
				listTop + 36, palette.muted);
			return;
		}
		// Uses the raw scroll offset as the index into the reversed history list.
		for (int row = 0; row < this.visibleRows() && this.scroll + row < entries.size(); row++) {
			final WaypointHistoryEntry entry = entries.get(this.scroll + row);
			final int y = listTop + row * ROW_HEIGHT;
			graphics.fill(layout.left + 14, y, layout.right - 20, y + 25, palette.slot);
			// An entry may carry no waypoint; then only the action text is shown.
			final String name = entry.waypoint() == null ? "" : " — " + entry.waypoint().name;
			graphics.text(this.font, Component.literal(entry.action() + name), layout.left + 24, y + 5,
				palette.text, false);
			// Local time of day in the system zone. LocalTime.toString drops the seconds when they
			// are zero, so both "14:03:27" and "14:03" can appear.
			final String time = Instant.ofEpochMilli(entry.timestamp()).atZone(ZoneId.systemDefault())
				.toLocalTime().withNano(0).toString();
			graphics.text(this.font, Component.literal(time), layout.right - 20 - this.font.width(time), y + 5,
				palette.muted, false);
		}
	}

	@Override
	public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
		// Configured first so the scrollbar hit test uses the current list size.
		this.configureScrollbar();
		if (this.scrollbar.mouseClicked(event)) {
			return true;
		}
		final Layout layout = this.layout();
		final int listTop = layout.top + 82;
		final int listBottom = layout.bottom - 72;
		// Rows are selectable only in waypoint mode, with the left button, inside the row
		// rectangle.
		if (!this.historyMode && event.button() == 0 && event.x() >= layout.left + 14
				&& event.x() < layout.right - 20 && event.y() >= listTop && event.y() < listBottom) {
			// Integer division maps y to a row: 65 pixels below listTop gives row 2. The 5-pixel
			// gap under a row counts toward that row.
			final int row = (int) ((event.y() - listTop) / ROW_HEIGHT);
			final List<Waypoint> entries = this.visibleWaypoints();
			// Same clamped offset as the rendered rows
			final int safeScroll = Math.max(0, Math.min(Math.max(0, entries.size() - this.visibleRows()), this.scroll));
			final int index = safeScroll + row;
			// row < visibleRows rejects clicks below the last drawn row.
			if (row < this.visibleRows() && index >= 0 && index < entries.size()) {
				this.selectedId = entries.get(index).id;
				// A double click selects the row and opens the editor.
				if (doubleClick) {
					this.edit();
				}
				return true;
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseScrolled(final double mouseX, final double mouseY,
			final double horizontalAmount, final double verticalAmount) {
		final Layout layout = this.layout();
		// Wheel scrolling applies anywhere between top + 80 and bottom - 70, slightly beyond the
		// list bounds. Each event moves one row, and a negative amount moves down.
		if (verticalAmount != 0.0D && !(mouseY < layout.top + 80) && !(mouseY >= layout.bottom - 70)) {
			final int maximum = this.maximumScroll();
			this.scroll = Math.max(0, Math.min(maximum, this.scroll + (verticalAmount < 0.0D ? 1 : -1)));
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	@Override
	public boolean mouseDragged(final MouseButtonEvent event, final double deltaX, final double deltaY) {
		this.configureScrollbar();
		// The scrollbar gets the drag first; otherwise it falls through to the default handling.
		return this.scrollbar.mouseDragged(event) || super.mouseDragged(event, deltaX, deltaY);
	}

	@Override
	public boolean mouseReleased(final MouseButtonEvent event) {
		return this.scrollbar.mouseReleased(event) || super.mouseReleased(event);
	}

	private void addHere() {
		if (this.minecraft.player == null) {
			return;
		}
		// Opens the editor with a null id at the player's current position.
		this.minecraft.setScreen(new WaypointEditScreen(this, null,
			new WaypointPosition(this.minecraft.player.getX(), this.minecraft.player.getY(), this.minecraft.player.getZ())));
	}

	private void edit() {
		this.withSelected(value -> this.minecraft.setScreen(new WaypointEditScreen(this, value.id, value.position())));
	}

	private void undo() {
		WaypointClientService.service().undo();
		this.status = Component.literal("Last waypoint change undone");
	}

	private void importClipboard() {
		// The current time is passed to the parser. Each parsed waypoint is added one by one and
		// the count is reported.
		final List<Waypoint> imported = WaypointImportExport.importText(this.minecraft.keyboardHandler.getClipboard(), System.currentTimeMillis());
		for (final Waypoint waypoint : imported) {
			WaypointClientService.service().add(waypoint);
		}
		this.status = Component.literal(imported.isEmpty() ? "No valid waypoints found on the clipboard"
			: "Imported " + imported.size() + " waypoint(s)");
	}

	private void exportClipboard() {
		// Exports only what the current search and filter show, not every waypoint.
		final List<Waypoint> values = this.visibleWaypoints();
		this.minecraft.keyboardHandler.setClipboard(WaypointImportExport.exportText(values));
		this.status = Component.literal("Exported " + values.size() + " waypoint(s) to the clipboard");
	}

	private void withSelected(final Consumer<Waypoint> action) {
		if (this.selectedId == null) {
			this.status = Component.literal("Select a waypoint first");
			return;
		}
		// Looks the id up in a fresh snapshot. If the waypoint was removed elsewhere, the action
		// is skipped and the status says so, while selectedId is left unchanged.
		WaypointClientService.service().snapshot().waypoint(this.selectedId)
			.ifPresentOrElse(action, () -> this.status = Component.literal("That waypoint no longer exists"));
	}

	private List<Waypoint> visibleWaypoints() {
		return WaypointClientService.service().snapshot().filtered(this.searchValue, this.filter);
	}

	private List<WaypointHistoryEntry> historyEntries() {
		final List<WaypointHistoryEntry> values = WaypointClientService.service().snapshot().history();
		// Shows the stored history order reversed.
		return values.reversed();
	}

	private int visibleRows() {
		// Rows that fit in the panel, at least one: a 600-high panel gives (600 - 160) / 30 = 14.
		return Math.max(1, (this.layout().height - 160) / ROW_HEIGHT);
	}

	private int maximumScroll() {
		final int count = this.historyMode ? this.historyEntries().size() : this.visibleWaypoints().size();
		// Largest valid first row: 20 entries with 14 rows visible gives 6.
		return Math.max(0, count - this.visibleRows());
	}

	private void configureScrollbar() {
		final Layout layout = this.layout();
		final int count = this.historyMode ? this.historyEntries().size() : this.visibleWaypoints().size();
		// The track sits 15 pixels inside the right edge, 6 wide. It receives the offset, the
		// maximum offset, the rows shown, the total (never less than the rows shown) and a
		// callback that writes the rounded position back to scroll.
		this.scrollbar.configure(layout.right - 15, layout.top + 82, 6, layout.height - 154,
			this.scroll, Math.max(0, count - this.visibleRows()), this.visibleRows(),
			Math.max(this.visibleRows(), count), value -> this.scroll = (int) Math.round(value));
	}

	private String filterLabel() {
		return "Filter: " + this.filter.name().replace('_', ' ');
	}

	@Override
	public void onClose() {
		// Saves waypoint state immediately before returning to the parent screen.
		WaypointClientService.saveNow();
		this.minecraft.setScreen(this.parent);
	}

	private Layout layout() {
		// Caps the panel at 940 by 600 and keeps at least a 12-pixel margin each side, then
		// centres it: an 800-wide screen gives width 776 and left 12.
		final int width = Math.min(940, this.width - 24);
		final int height = Math.min(600, this.height - 24);
		final int left = (this.width - width) / 2;
		final int top = (this.height - height) / 2;
		return new Layout(left, top, left + width, top + height, width, height);
	}

	private record Layout(int left, int top, int right, int bottom, int width, int height) {
	}
}
