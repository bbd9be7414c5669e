/*
 * Edits one command group through a working definition: the constructor finds the group by id in
 * the settings list and uses its `copy()`, or builds a new definition when the id is null. The
 * name box and the parent-cycling button change that working definition. Only Save or Delete write
 * the shared settings list; each then persists the settings and returns to the parent screen. Save
 * renormalizes the whole hierarchy. Delete first moves the group's children, aliases or keys to
 * its parent.
 */
package no.beldetra.skylume;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.commands.CommandAliasDefinition;
import no.beldetra.skylume.commands.CommandGroupDefinition;
import no.beldetra.skylume.commands.CommandGroupHierarchy;
import no.beldetra.skylume.commands.CommandGroupScope;
import no.beldetra.skylume.commands.CommandKeyDefinition;

public final class CommandGroupEditScreen extends SkyLumeMenuScreen {
	private final Screen parent;
	private final String existingId;
	private final CommandGroupScope scope;
	/**
	 * The definition the widgets edit; Save puts this very object into the settings list, either
	 * replacing the old entry or appended.
	 */
	private final CommandGroupDefinition working;
	private EditBox name;
	private Button parentButton;
	private Component status = Component.empty();

	public CommandGroupEditScreen(
			final Screen parent,
			final String existingId,
			final String initialParentId,
			final CommandGroupScope scope) {
		super(Component.literal(existingId == null ? "New Command Group" : "Edit Command Group"));
		this.parent = parent;
		this.existingId = existingId;
		final CommandGroupDefinition existing = find(existingId);
		// An existing group keeps its own scope, so the scope argument only takes effect for a new
		// group.
		this.scope = existing == null ? scope : existing.scope;
		this.working = existing == null
				? new CommandGroupDefinition(null, "New group", initialParentId, true, false, this.scope)
				: existing.copy();
	}

	@Override
	protected void initMenu() {
		// Panel is capped at 620 px with a 12 px margin on each side, matching the render method;
		// e.g. width 500 gives panelWidth 476, left 32 and fieldWidth 436.
		final int panelWidth = Math.min(620, width - 24);
		final int left = (width - panelWidth) / 2 + 20;
		final int fieldWidth = panelWidth - 40;
		name = addRenderableWidget(new EditBox(font, left, 72, fieldWidth, 20, Component.literal("Group name")));
		name.setMaxLength(48);
		name.setHint(Component.literal("Group name"));
		name.setValue(working.name);
		parentButton = addRenderableWidget(SkyLumeButton.builder(Component.empty(), button -> cycleParent())
				.bounds(left, 119, fieldWidth, 20).build());
		updateParentLabel();

		final int footerY = height - 39;
		final int gap = 7;
		// Three footer buttons share fieldWidth less two 7 px gaps, and Delete takes the remainder
		// so rounding never shortens the row; e.g. fieldWidth 436 gives 140, 140 and 142.
		final int width = (fieldWidth - gap * 2) / 3;
		addRenderableWidget(SkyLumeButton.builder(Component.literal("Save"), button -> save())
				.bounds(left, footerY, width, 20).build());
		addRenderableWidget(SkyLumeButton.builder(Component.literal("Cancel"), button -> onClose())
				.bounds(left + width + gap, footerY, width, 20).build());
		final Button delete = addRenderableWidget(SkyLumeButton.builder(Component.literal("Delete group"), button -> delete())
				.bounds(left + (width + gap) * 2, footerY, fieldWidth - (width + gap) * 2, 20).build());
		// A group not yet saved has nothing to delete.
		delete.active = existingId != null;
	}

	private void cycleParent() {
		final List<String> choices = parentChoices();
		final int current = choices.indexOf(working.parentId);
		// Advances to the next allowed parent and wraps; e.g. with 3 choices, index 2 goes to
		// (2+1+3)%3 = 0, top level, and a parent missing from the list (index -1) also lands on 0.
		working.parentId = choices.get((current + 1 + choices.size()) % choices.size());
		updateParentLabel();
	}

	/**
	 * Index 0 is always "", which the label and the data use for top level.
	 */
	private List<String> parentChoices() {
		final List<String> result = new ArrayList<>();
		result.add("");
		// A group's own descendants are excluded as parents, since nesting under one would form a
		// cycle; a new group has no descendants yet.
		final Set<String> forbidden = existingId == null
				? Set.of()
				: CommandGroupHierarchy.descendants(existingId, SkyLumeSettings.get().commandGroups);
		final List<CommandGroupDefinition> scopedGroups =
				CommandGroupHierarchy.forScope(SkyLumeSettings.get().commandGroups, scope);
		for (final CommandGroupDefinition group : CommandGroupHierarchy.depthFirst(scopedGroups)) {
			// Skips the group itself, its descendants and any group at depth 6 or more, with depth
			// measured over all groups, not only the scoped ones.
			if (!group.id.equals(existingId)
					&& !forbidden.contains(group.id)
					&& CommandGroupHierarchy.depth(group.id, SkyLumeSettings.get().commandGroups)
					< 6) {
				result.add(group.id);
			}
		}
		return result;
	}

	private void updateParentLabel() {
		// Called from initMenu only after the button exists; the guard covers calls before the
		// widgets are built.
		if (parentButton == null) {
			return;
		}
		parentButton.setMessage(Component.literal("Parent: " + (working.parentId.isBlank()
				? "Top level"
				: CommandGroupHierarchy.path(working.parentId, SkyLumeSettings.get().commandGroups))));
	}

	/**
	 * The name box is read only here, and the blank check runs after `normalize()`, so it sees the
	 * normalized name.
	 */
	private void save() {
		working.name = name.getValue();
		working.preset = false;
		working.normalize();
		if (working.name.isBlank()) {
			status = Component.literal("Enter a group name.");
			return;
		}
		// Replaces the entry with the same id in place, keeping its position in the list.
		if (existingId != null) {
			for (int index = 0; index < SkyLumeSettings.get().commandGroups.size(); index++) {
				if (existingId.equals(SkyLumeSettings.get().commandGroups.get(index).id)) {
					SkyLumeSettings.get().commandGroups.set(index, working);
					break;
				}
			}
		} else {
			// The cap of 96 groups applies only when adding a new group, not when editing.
			if (SkyLumeSettings.get().commandGroups.size() >= 96) {
				status = Component.literal("The maximum number of command groups has been reached.");
				return;
			}
			SkyLumeSettings.get().commandGroups.add(working);
		}
		// The whole list is renormalized after every change and the returned list replaces the
		// settings field.
		SkyLumeSettings.get().commandGroups =
				CommandGroupHierarchy.normalize(SkyLumeSettings.get().commandGroups);
		SkyLumeSettings.save();
		minecraft.setScreen(parent);
	}

	private void delete() {
		if (existingId == null) {
			return;
		}
		// Children move to the parent chosen in this screen, even if that change was never saved.
		final String replacement = working.parentId;
		for (final CommandGroupDefinition group : SkyLumeSettings.get().commandGroups) {
			// Only groups of the same scope can be children, so other scopes are left untouched.
			if (group.scope == scope && existingId.equals(group.parentId)) {
				group.parentId = replacement;
			}
		}
		// ALIASES scope reassigns aliases; every other scope reassigns command keys.
		if (scope == CommandGroupScope.ALIASES) {
			for (final CommandAliasDefinition alias : SkyLumeSettings.get().commandAliases) {
				if (existingId.equals(alias.groupId)) {
					alias.groupId = replacement;
				}
			}
		} else {
			for (final CommandKeyDefinition key : SkyLumeSettings.get().commandKeys) {
				if (existingId.equals(key.groupId)) {
					key.groupId = replacement;
				}
			}
		}
		SkyLumeSettings.get().commandGroups.removeIf(group -> existingId.equals(group.id));
		SkyLumeSettings.save();
		minecraft.setScreen(parent);
	}

	@Override
	public void extractMenuRenderState(
			final GuiGraphicsExtractor graphics,
			final int mouseX,
			final int mouseY,
			final float partialTick) {
		final SkyLumeTheme.Palette palette = SkyLumeTheme.Palette.CLASSIC;
		final int panelWidth = Math.min(620, width - 24);
		final int panelLeft = (width - panelWidth) / 2;
		final int labelLeft = panelLeft + 20;
		// Panel and header are filled before super draws the widgets, and the labels after, so
		// both sit on the right layer.
		graphics.fill(panelLeft, 16, panelLeft + panelWidth, height - 11, palette.panel);
		graphics.fill(panelLeft + 2, 18, panelLeft + panelWidth - 2, 47, palette.header);
		super.extractMenuRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.centeredText(font, title, width / 2, 27, palette.highlight);
		graphics.text(font, Component.literal("Name"), labelLeft, 59, palette.text, false);
		graphics.text(font, Component.literal("Nested under"), labelLeft, 106, palette.text, false);
		// A non-blank status is shown in red.
		graphics.centeredText(font, status, width / 2, 158, status.getString().isBlank() ? palette.muted : 0xFFFF7777);
		graphics.centeredText(
				font,
				Component.literal("Deleting a group keeps its commands and moves them to the parent group."),
				width / 2,
				181,
				palette.muted);
	}

	@Override
	public void onClose() {
		minecraft.setScreen(parent);
	}

	/**
	 * Linear search by id; a null id means a new group and returns null without searching.
	 */
	private static CommandGroupDefinition find(final String id) {
		if (id == null) {
			return null;
		}
		for (final CommandGroupDefinition group : SkyLumeSettings.get().commandGroups) {
			if (id.equals(group.id)) {
				return group;
			}
		}
		return null;
	}
}
