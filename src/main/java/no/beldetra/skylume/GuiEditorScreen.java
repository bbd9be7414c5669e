/*
 * Runs an interactive editor screen for moving, scaling and restyling widgets managed by
 * HudWidgets, storing results in SkyLumeSettings. A click picks the widget under the cursor, a
 * drag turns the cursor position into a clamped, snapped top-left corner passed to
 * HudWidgets.setEditorPosition, and scrolling changes the widget's scale. The bottom row of
 * buttons flips editor settings, saves them and calls rebuildWidgets so init runs again and each
 * label shows the new value. The selected widget, the drag offsets and the two guide lines are
 * shared between the mouse handlers and rendering.
 */
package no.beldetra.skylume;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class GuiEditorScreen extends Screen implements TooltipScrollOwnerScreen {
	private static final int SNAP_DISTANCE = 6;
	private final Screen parent;
	private HudWidgets.Widget selectedWidget;
	private boolean draggingWidget;
	private double dragOffsetX;
	private double dragOffsetY;
	/**
	 * Screen coordinate of the snap line drawn during and after a drag, or -1 for no line; it is
	 * only reset by the next click.
	 */
	private int verticalGuide = -1;
	private int horizontalGuide = -1;

	public GuiEditorScreen(Screen parent) {
		super(Component.translatable("skylume.gui_editor.title"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		// Two rows are anchored to the bottom edge: settings toggles at height-61 and per-widget
		// actions at height-35.
		int toggleY = this.height - 61;
		int actionY = this.height - 35;
		this.addRenderableWidget(Button.builder(this.settingMessage("skylume.gui_editor.grid", SkyLumeSettings.get().guiEditorShowGrid), button -> {
			SkyLumeSettings.get().guiEditorShowGrid = !SkyLumeSettings.get().guiEditorShowGrid;
			SkyLumeSettings.save();
			// Rebuilding re-runs init, which is the only place the button labels are computed, so
			// a toggle would otherwise keep showing its old ON/OFF text.
			this.rebuildWidgets();
		}).bounds(8, toggleY, 96, 20).build());
		this.addRenderableWidget(Button.builder(this.settingMessage("skylume.gui_editor.snap_grid", SkyLumeSettings.get().guiSnapToGrid), button -> {
			SkyLumeSettings.get().guiSnapToGrid = !SkyLumeSettings.get().guiSnapToGrid;
			SkyLumeSettings.save();
			this.rebuildWidgets();
		}).bounds(108, toggleY, 104, 20).build());
		this.addRenderableWidget(Button.builder(this.settingMessage("skylume.gui_editor.snap_edges", SkyLumeSettings.get().guiSnapToEdges), button -> {
			SkyLumeSettings.get().guiSnapToEdges = !SkyLumeSettings.get().guiSnapToEdges;
			SkyLumeSettings.save();
			this.rebuildWidgets();
		}).bounds(216, toggleY, 108, 20).build());
		this.addRenderableWidget(Button.builder(this.settingMessage("skylume.gui_editor.snap_widgets", SkyLumeSettings.get().guiSnapToWidgets), button -> {
			SkyLumeSettings.get().guiSnapToWidgets = !SkyLumeSettings.get().guiSnapToWidgets;
			SkyLumeSettings.save();
			this.rebuildWidgets();
		}).bounds(328, toggleY, 116, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("skylume.gui_editor.grid_size", SkyLumeSettings.get().guiGridSize), button -> {
			int size = SkyLumeSettings.get().guiGridSize;
			// Cycles 4 -> 8 -> 12 -> 16 -> 4
			SkyLumeSettings.get().guiGridSize = size == 4 ? 8 : size == 8 ? 12 : size == 12 ? 16 : 4;
			SkyLumeSettings.save();
			this.rebuildWidgets();
		}).bounds(448, toggleY, 112, 20).build());
		// The slider reads the selected widget's opacity when it is constructed, so it is
		// refreshed by each rebuildWidgets call after the selection changes.
		this.addRenderableWidget(new OpacitySlider(8, actionY, 154, 20));
		this.addRenderableWidget(Button.builder(this.iconMessage(), button -> {
			// Clicking with no selection, or with a widget whose icon is built in, does nothing;
			// the label from iconMessage already explains which case applies.
			if (this.selectedWidget != null && HudWidgets.supportsItemIcon(this.selectedWidget)) {
				SkyLumeSettings.WidgetLayout layout = HudWidgets.layout(this.selectedWidget);
				layout.showIcon = !layout.showIcon;
				SkyLumeSettings.save();
				this.rebuildWidgets();
			}
		}).bounds(166, actionY, 142, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("skylume.gui_editor.reset"), button -> this.resetLayouts())
			.tooltip(SkyLumeHelp.named("gui_reset"))
			.bounds(this.width - 220, actionY, 100, 20)
			.build());
		this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.onClose())
			.tooltip(SkyLumeHelp.named("done"))
			.bounds(this.width - 110, actionY, 100, 20)
			.build());
	}

	private Component settingMessage(String key, boolean value) {
		return Component.translatable(key, value ? "ON" : "OFF");
	}

	private Component iconMessage() {
		if (this.selectedWidget == null) {
			return Component.translatable("skylume.gui_editor.icon_none");
		}
		if (!HudWidgets.supportsItemIcon(this.selectedWidget)) {
			return Component.translatable("skylume.gui_editor.icon_builtin");
		}
		return Component.translatable("skylume.gui_editor.icon", HudWidgets.layout(this.selectedWidget).showIcon ? "ON" : "OFF");
	}

	/**
	 * Puts every widget layout back at a fixed default position with scale 1.0 and resets both
	 * anchors; opacity and icon settings are replaced along with the rest of each layout.
	 */
	private void resetLayouts() {
		SkyLumeSettings settings = SkyLumeSettings.get();
		settings.sprintLayout = new SkyLumeSettings.WidgetLayout(6, 6, 1.0F);
		settings.pingLayout = new SkyLumeSettings.WidgetLayout(6, 24, 1.0F);
		settings.tpsLayout = new SkyLumeSettings.WidgetLayout(110, 6, 1.0F);
		settings.clockLayout = new SkyLumeSettings.WidgetLayout(110, 24, 1.0F);
		settings.coordinatesLayout = new SkyLumeSettings.WidgetLayout(6, 42, 1.0F);
		settings.cookieLayout = new SkyLumeSettings.WidgetLayout(6, 60, 1.0F);
		settings.partyLayout = new SkyLumeSettings.WidgetLayout(6, 86, 1.0F);
		settings.carryLayout = new SkyLumeSettings.WidgetLayout(6, 178, 1.0F);
		settings.partyHudAnchor = "TOP_LEFT";
		settings.carryHudAnchor = "TOP_LEFT";
		SkyLumeSettings.save();
		this.rebuildWidgets();
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		// Buttons get the click first, so pressing a control never changes or clears the widget
		// selection.
		if (super.mouseClicked(click, doubled)) {
			return true;
		}
		// Clicking empty space selects null, which also stops dragging and clears the guides.
		this.selectedWidget = HudWidgets.widgetAt(click.x(), click.y());
		this.draggingWidget = this.selectedWidget != null;
		this.verticalGuide = -1;
		this.horizontalGuide = -1;
		if (this.draggingWidget) {
			EditorBounds bounds = this.selectedBounds();
			// Storing where the cursor sits inside the widget keeps that grab point under the
			// cursor while dragging instead of jumping the corner to it.
			this.dragOffsetX = click.x() - bounds.x();
			this.dragOffsetY = click.y() - bounds.y();
			// Rebuilding refreshes the icon button and opacity slider for the newly selected
			// widget.
			this.rebuildWidgets();
		}
		return this.draggingWidget;
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
		if (this.draggingWidget && this.selectedWidget != null) {
			EditorBounds currentBounds = this.selectedBounds();
			// Clamping happens before snapping so snap targets are compared with a position that
			// is already on screen.
			int candidateX = clamp((int) Math.round(click.x() - this.dragOffsetX), 0, this.width - currentBounds.width());
			int candidateY = clamp((int) Math.round(click.y() - this.dragOffsetY), 0, this.height - currentBounds.height());
			SnappedPosition snapped = this.snapPosition(candidateX, candidateY, currentBounds.width(), currentBounds.height());
			HudWidgets.setEditorPosition(this.selectedWidget, snapped.x(), snapped.y(), currentBounds.width(), currentBounds.height(), this.width, this.height);
			this.verticalGuide = snapped.verticalGuide();
			this.horizontalGuide = snapped.horizontalGuide();
			return true;
		}
		return super.mouseDragged(click, deltaX, deltaY);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent click) {
		if (this.draggingWidget) {
			this.draggingWidget = false;
			// Position changes during a drag are only kept in memory; saving once on release
			// avoids writing the settings on every mouse move.
			SkyLumeSettings.save();
			return true;
		}
		return super.mouseReleased(click);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		if (verticalAmount != 0 && this.selectedWidget != null) {
			SkyLumeSettings.WidgetLayout layout = HudWidgets.layout(this.selectedWidget);
			// Each wheel notch moves the scale by 0.05 in either direction within 0.5 to 3.0, so
			// 2.98 plus 0.05 becomes 3.0 rather than 3.03.
			layout.scale = Math.max(0.5F, Math.min(3.0F, layout.scale + (verticalAmount > 0 ? 0.05F : -0.05F)));
			SkyLumeSettings.save();
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	// Applies grid, screen-edge and widget snapping in that order; later snaps override earlier ones.
	private SnappedPosition snapPosition(int requestedX, int requestedY, int width, int height) {
		SkyLumeSettings settings = SkyLumeSettings.get();
		int x = requestedX;
		int y = requestedY;
		int verticalGuide = -1;
		int horizontalGuide = -1;

		// With grid size 8, a requested x of 13 gives 13/8 = 1.625, which rounds to 2, so x
		// becomes 16 and the guide is drawn at 16.
		if (settings.guiSnapToGrid) {
			int gridSize = settings.guiGridSize;
			x = Math.round(x / (float) gridSize) * gridSize;
			y = Math.round(y / (float) gridSize) * gridSize;
			verticalGuide = x;
			horizontalGuide = y;
		}
		if (settings.guiSnapToEdges) {
			// Targets are left edge, right edge and centred position; guides are the matching
			// screen lines. On a 320-wide screen a 100-wide widget at x 215 is 5 from 220, so it
			// snaps to 220 with a guide at 320.
			AxisSnap horizontal = this.snapAxis(x, new int[] {0, this.width - width, this.width / 2 - width / 2}, new int[] {0, this.width, this.width / 2});
			AxisSnap vertical = this.snapAxis(y, new int[] {0, this.height - height, this.height / 2 - height / 2}, new int[] {0, this.height, this.height / 2});
			if (horizontal.snapped()) {
				x = horizontal.position();
				verticalGuide = horizontal.guide();
			}
			if (vertical.snapped()) {
				y = vertical.position();
				horizontalGuide = vertical.guide();
			}
		}
		if (settings.guiSnapToWidgets) {
			for (HudWidgets.Widget widget : HudWidgets.Widget.values()) {
				// The dragged widget is skipped so it cannot snap to its own bounds, and disabled
				// widgets are ignored.
				if (widget == this.selectedWidget || !HudWidgets.isEnabled(widget)) {
					continue;
				}
				HudWidgets.Bounds other = HudWidgets.bounds(widget, true);
				AxisSnap horizontal = this.snapAxis(x, new int[] {other.x(), other.right() - width, other.centerX() - width / 2}, new int[] {other.x(), other.right(), other.centerX()});
				AxisSnap vertical = this.snapAxis(y, new int[] {other.y(), other.bottom() - height, other.centerY() - height / 2}, new int[] {other.y(), other.bottom(), other.centerY()});
				if (horizontal.snapped()) {
					x = horizontal.position();
					verticalGuide = horizontal.guide();
				}
				if (vertical.snapped()) {
					y = vertical.position();
					horizontalGuide = vertical.guide();
				}
			}
		}
		// Snapping can move the widget past an edge, for example by aligning it to another
		// widget's right side, so the result is clamped again.
		return new SnappedPosition(clamp(x, 0, this.width - width), clamp(y, 0, this.height - height), verticalGuide, horizontalGuide);
	}

	// Picks the nearest target within SNAP_DISTANCE, returning the matching guide line or -1 if none.
	private AxisSnap snapAxis(int value, int[] targets, int[] guides) {
		int bestDistance = SNAP_DISTANCE + 1;
		int bestPosition = value;
		int bestGuide = -1;
		for (int index = 0; index < targets.length; index++) {
			int distance = Math.abs(value - targets[index]);
			// The strict comparison means that when two targets are equally close, the earlier one
			// in the array wins.
			if (distance <= SNAP_DISTANCE && distance < bestDistance) {
				bestDistance = distance;
				bestPosition = targets[index];
				bestGuide = guides[index];
			}
		}
		// The snapped flag depends on the guide not being -1, because the starting guide of -1 is
		// the only sign that no target was within range.
		return new AxisSnap(bestPosition, bestGuide, bestGuide >= 0);
	}

	private static int clamp(int value, int min, int max) {
		// When max is below min, as when a widget is wider than the screen, the result is min,
		// which is 0 for every caller here.
		return Math.max(min, Math.max(min, Math.min(max, value)));
	}

	private EditorBounds selectedBounds() {
		if (this.selectedWidget == null) {
			// A 1x1 box at the origin is returned when nothing is selected so callers never
			// receive null.
			return new EditorBounds(0, 0, 1, 1);
		}
		HudWidgets.Bounds bounds = HudWidgets.bounds(this.selectedWidget, true);
		return new EditorBounds(bounds.x(), bounds.y(), bounds.width(), bounds.height());
	}

	@Override
	public void onClose() {
		SkyLumeSettings.save();
		this.minecraft.setScreen(this.parent);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// A widget switched off while selected is dropped so later drags, scrolls and labels never
		// act on a hidden widget.
		if (this.selectedWidget != null && !HudWidgets.isEnabled(this.selectedWidget)) {
			this.selectedWidget = null;
			this.draggingWidget = false;
		}
		// Draw order matters: the background goes first, then the grid and guides, then the
		// buttons, the text and the preview on top.
		graphics.fill(0, 0, this.width, this.height, 0xD0101626);
		this.renderGrid(graphics);
		this.renderGuides(graphics);
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.centeredText(this.font, this.title, this.width / 2, 18, SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI).highlight);
		graphics.centeredText(this.font, Component.translatable("skylume.gui_editor.help"), this.width / 2, 34, SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI).muted);
		Component selection = this.selectedWidget == null
			? Component.translatable("skylume.gui_editor.select")
			: Component.translatable("skylume.gui_editor.selected", this.selectedWidget.title());
		graphics.centeredText(this.font, selection, this.width / 2, 48, SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI).muted);
		HudWidgets.renderEditorPreview(graphics, this.selectedWidget);
	}

	private void renderGrid(GuiGraphicsExtractor graphics) {
		if (!SkyLumeSettings.get().guiEditorShowGrid) {
			return;
		}
		int size = SkyLumeSettings.get().guiGridSize;
		// Grid lines begin at 0 and repeat every guiGridSize pixels, which matches the multiples
		// that grid snapping rounds to.
		for (int x = 0; x < this.width; x += size) {
			graphics.fill(x, 0, x + 1, this.height, 0x202A405E);
		}
		for (int y = 0; y < this.height; y += size) {
			graphics.fill(0, y, this.width, y + 1, 0x202A405E);
		}
	}

	private void renderGuides(GuiGraphicsExtractor graphics) {
		int colour = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI).highlight;
		if (this.verticalGuide >= 0) {
			graphics.fill(this.verticalGuide, 0, this.verticalGuide + 1, this.height, colour);
		}
		if (this.horizontalGuide >= 0) {
			graphics.fill(0, this.horizontalGuide, this.width, this.horizontalGuide + 1, colour);
		}
	}

	private record EditorBounds(int x, int y, int width, int height) {
	}

	private record SnappedPosition(int x, int y, int verticalGuide, int horizontalGuide) {
	}

	private record AxisSnap(int position, int guide, boolean snapped) {
	}

	private final class OpacitySlider extends AbstractSliderButton {
		private OpacitySlider(int x, int y, int width, int height) {
			super(x, y, width, height, Component.empty(),
				GuiEditorScreen.this.selectedWidget == null ? 1.0 : HudWidgets.layout(GuiEditorScreen.this.selectedWidget).opacity);
			// The slider is disabled without a selection; its setting changes only rebuild through
			// other controls.
			this.active = GuiEditorScreen.this.selectedWidget != null;
			this.updateMessage();
		}

		@Override
		protected void updateMessage() {
			if (GuiEditorScreen.this.selectedWidget == null) {
				this.setMessage(Component.translatable("skylume.gui_editor.opacity_none"));
				return;
			}
			// Shows the value as a whole percentage, so 0.456 is shown as 46.
			this.setMessage(Component.translatable("skylume.gui_editor.opacity", Math.round(this.value * 100.0)));
		}

		@Override
		protected void applyValue() {
			if (GuiEditorScreen.this.selectedWidget == null) {
				return;
			}
			// Each slider movement writes the opacity and saves at once, unlike dragging, which
			// saves only on release.
			HudWidgets.layout(GuiEditorScreen.this.selectedWidget).opacity = (float) this.value;
			SkyLumeSettings.save();
		}
	}
}
