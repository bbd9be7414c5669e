/*
 * Manages waypoint groups and routes through the client service, and re-reads its snapshot on
 * every frame and click. The list rows are drawn from that snapshot, and a left click on a row
 * stores its id as the selection. The name box feeds both Add and Rename, and it is cleared only
 * after one of them succeeds. Rename, hide/show and delete act on the selected id and do nothing
 * when there is no selection.
 */
package no.beldetra.skylume;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.waypoints.WaypointGroup;

/** Group and route manager. */
public final class WaypointGroupsScreen extends Screen {
	private final Screen parent;
	private EditBox name;
	/**
	 * Holds a group id rather than a row index, so the highlight follows the group if the list
	 * order changes; null means no selection.
	 */
	private String selectedGroup;

	public WaypointGroupsScreen(Screen parent) {
		super(Component.literal("Waypoint Groups & Routes"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		int w = Math.min(680, width - 24), x = (width - w) / 2 + 14;
		name = addRenderableWidget(new EditBox(this.font, x, 54, w - 198, 20, Component.literal("Group or route name")));
		name.setHint(Component.literal("Group or route name"));
		name.setMaxLength(80);
		addRenderableWidget(Button.builder(Component.literal("Add group"), button -> add(false))
				.bounds(x + w - 188, 54, 86, 20).build());
		addRenderableWidget(Button.builder(Component.literal("Add route"), button -> add(true))
				.bounds(x + w - 96, 54, 86, 20).build());
		int actionWidth = (w - 42) / 3;
		addRenderableWidget(Button.builder(Component.literal("Rename selected"), button -> renameSelected())
				.bounds(x, 80, actionWidth, 20).build());
		addRenderableWidget(Button.builder(Component.literal("Hide / show"), button -> toggleSelected())
				.bounds(x + actionWidth + 7, 80, actionWidth, 20).build());
		addRenderableWidget(Button.builder(Component.literal("Delete selected"), button -> deleteSelected())
				.bounds(x + (actionWidth + 7) * 2, 80, w - 28 - (actionWidth + 7) * 2, 20).build());
		addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
				.bounds(x, height - 38, w - 28, 20).build());
	}

	private void renameSelected() {
		String next = name.getValue().strip();
		// A blank name or no selection does nothing and keeps the box text.
		if (selectedGroup == null || next.isEmpty()) return;
		WaypointClientService.service().updateGroup(selectedGroup, group -> group.name = next);
		name.setValue("");
	}

	private void toggleSelected() {
		if (selectedGroup == null) return;
		WaypointClientService.service().updateGroup(selectedGroup, group -> group.visible = !group.visible);
	}

	private void deleteSelected() {
		if (selectedGroup == null) return;
		WaypointClientService.service().deleteGroup(selectedGroup);
		// Cleared because the deleted id can no longer match a row.
		selectedGroup = null;
	}

	private void add(boolean route) {
		String value = name.getValue().strip();
		if (value.isEmpty()) return;
		// The new group becomes the selection through the id returned by the service.
		selectedGroup = WaypointClientService.service().createGroup(value, route);
		name.setValue("");
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		int w = Math.min(680, width - 24), x = (width - w) / 2 + 14;
		// Rows are 27 px apart starting at y 110, so y 140 maps to row 1. The 5-px gap under each
		// 22-px row selects the row above it.
		if (event.button() == 0 && event.x() >= x && event.x() < x + w - 28 && event.y() >= 110) {
			int row = (int) ((event.y() - 110) / 27);
			List<WaypointGroup> groups = WaypointClientService.service().snapshot().groups();
			// Only rows that are actually drawn can be selected
			if (row >= 0 && row < groups.size() && 110 + row * 27 < height - 70) {
				selectedGroup = groups.get(row).id;
				return true;
			}
		}
		// Clicks outside the rows go to the widgets.
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI);
		int w = Math.min(680, width - 24), x = (width - w) / 2;
		graphics.fill(x, 16, x + w, height - 10, palette.panel);
		graphics.fill(x + 2, 18, x + w - 2, 45, palette.header);
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.centeredText(this.font, this.title, width / 2, 26, palette.highlight);
		List<WaypointGroup> groups = WaypointClientService.service().snapshot().groups();
		// A row is drawn only while its top is above height − 70, matching the click check. With
		// height 300, tops 110 to 218 are drawn, which is five rows.
		for (int index = 0; index < groups.size() && 110 + index * 27 < height - 70; index++) {
			WaypointGroup group = groups.get(index);
			int y = 110 + index * 27;
			graphics.fill(x + 14, y, x + w - 14, y + 22, group.id.equals(selectedGroup) ? palette.header : palette.slot);
			// Counts matching waypoints by scanning all of them for each row on every frame.
			long count = WaypointClientService.service().snapshot().waypoints().stream()
					.filter(value -> value.groupId.equals(group.id)).count();
			graphics.text(this.font, Component.literal((group.route ? "Route: " : "Group: ") + group.name), x + 22, y + 5, palette.text, false);
			String details = count + " waypoint(s)" + (group.visible ? "" : " - hidden");
			// Right-aligned against the row's inner edge by measuring the text width.
			graphics.text(this.font, Component.literal(details), x + w - 22 - this.font.width(details), y + 5, palette.muted, false);
		}
		// The empty message is drawn where the first row would be.
		if (groups.isEmpty()) graphics.centeredText(this.font, Component.literal("No groups or routes yet"), width / 2, 130, palette.muted);
	}

	@Override
	public void onClose() {
		minecraft.setScreen(parent);
	}
}
