/*
 * Browses the community route catalog with a search box and a paged list, shows the selected
 * entry's details, and lets the user preview it read-only or append a copy to the draft waypoint
 * service. Typing only sets a refresh flag; `tick()` then rebuilds the widgets. Each `initMenu`
 * recomputes the matches, the selection and the page from the query, page and selected fields,
 * which survive rebuilds. A successful add passes the new group to the callback and returns to the
 * parent; an IllegalArgumentException becomes the status line.
 */
package no.beldetra.skylume;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.state.ClientThreadExecutor;
import no.beldetra.skylume.waypoints.CommunityRouteCatalog;
import no.beldetra.skylume.waypoints.WaypointGroup;
import no.beldetra.skylume.waypoints.WaypointIslands;
import no.beldetra.skylume.waypoints.WaypointService;
import no.beldetra.skylume.waypoints.WaypointTransfer;

public final class CommunityRouteScreen extends SkyLumeMenuScreen {
	private final Screen parent;
	private final WaypointService draft;
	private final Consumer<WaypointGroup> added;
	/**
	 * Starts at the first catalog entry; `getFirst` throws if the catalog is empty.
	 */
	private CommunityRouteCatalog.Entry selected = CommunityRouteCatalog.entries().getFirst();
	private String query = "";
	private String status = "";
	/**
	 * Set by the search responder and cleared in tick, so the rebuild happens outside the edit
	 * box's own callback.
	 */
	private boolean refresh;
	/**
	 * Makes the rebuilt search box take focus again so typing can continue.
	 */
	private boolean focusSearch;
	private boolean noResults;
	private int page;

	public CommunityRouteScreen(
			final Screen parent,
			final WaypointService draft,
			final Consumer<WaypointGroup> added) {
		super(Component.literal("Community routes"));
		this.parent = parent;
		this.draft = draft;
		this.added = added;
	}

	@Override
	protected void initMenu() {
		final int side = 154;
		final int right = width - side - 14;
		final EditBox search = new EditBox(
				font,
				10,
				34,
				side - 20,
				20,
				Component.literal("Search creators or routes"));
		search.setHint(Component.literal("Route, island, creator"));
		search.setValue(query);
		search.setResponder(value -> {
			query = value;
			page = 0;
			refresh = true;
			focusSearch = true;
		});
		addRenderableWidget(search);
		if (focusSearch) {
			setInitialFocus(search);
			focusSearch = false;
		}
		int y = 61;
		// Case-insensitive substring match over name, creator and island name joined by spaces; an
		// empty query matches every entry.
		final List<CommunityRouteCatalog.Entry> matches = CommunityRouteCatalog.entries().stream()
				.filter(candidate -> (candidate.name() + " " + candidate.creator() + " "
						+ WaypointIslands.name(candidate.island())).toLowerCase(Locale.ROOT)
						.contains(query.toLowerCase(Locale.ROOT)))
				.toList();
		// A selection that still matches is kept, otherwise the first match is selected; with no
		// matches the old selection stays but the actions that use it are disabled.
		if (!matches.isEmpty() && !matches.contains(selected)) {
			selected = matches.getFirst();
		}
		noResults = matches.isEmpty();
		// Rows are 25 px with 121 px reserved; e.g. height 300 gives 179/25 = 7 rows, and 20
		// matches give (20+6)/7 = 3 pages.
		final int perPage = Math.max(1, (height - 121) / 25);
		final int pages = Math.max(1, (matches.size() + perPage - 1) / perPage);
		// Clamping brings the page back in range when a new search returns fewer matches.
		page = Math.clamp(page, 0, pages - 1);
		for (final CommunityRouteCatalog.Entry entry : matches.stream()
				.skip((long) page * perPage)
				.limit(perPage)
				.toList()) {
			addRenderableWidget(WaypointUi.button(
					10,
					y,
					side - 20,
					font.plainSubstrByWidth(entry.name(), side - 30),
					entry.name() + " · " + entry.creator(),
					() -> {
						selected = entry;
						status = "";
						rebuildWidgets();
					}));
			y += 25;
		}
		addRenderableWidget(WaypointUi.button(10, height - 59, 36, "<", "Previous page", () -> {
			page--;
			rebuildWidgets();
		})).active = page > 0;
		addRenderableWidget(WaypointUi.button(108, height - 59, 36, ">", "Next page", () -> {
			page++;
			rebuildWidgets();
		})).active = page + 1 < pages;
		// Inactive button used only as the "page / pages" label.
		addRenderableWidget(WaypointUi.button(49, height - 59, 56, (page + 1) + " / " + pages,
				matches.size() + " matching routes", () -> {})).active = false;
		addRenderableWidget(WaypointUi.button(
				side + 8,
				height - 84,
				right - 8,
				"Preview map",
				"Inspect coordinates without enabling or adding the route",
				() -> {
					// Preview restores a fresh copy into a separate service with a direct
					// executor, so the draft is not changed.
					final var store = selected.createCopy(System.currentTimeMillis());
					final WaypointService preview = new WaypointService(ClientThreadExecutor.direct());
					preview.restore(store);
					minecraft.setScreen(new WaypointRouteScreen(
							this,
							preview,
							store.groups.getFirst().id,
							(id, point) -> {})
							.readOnly());
				})).active = !matches.isEmpty();
		// An entry counts as added when any draft group carries its id as catalogId, so it can be
		// added only once.
		final boolean exists = draft.snapshot().groups().stream()
				.anyMatch(group -> selected.id().equals(group.catalogId));
		addRenderableWidget(WaypointUi.button(
				side + 8,
				height - 59,
				right - 8,
				exists ? "Already in your routes" : "Add to my routes",
				"Adds an editable copy with visibility OFF. Enable it in the manager, then Save.",
				() -> {
					try {
						final var store = selected.createCopy(System.currentTimeMillis());
						WaypointTransfer.append(draft, store);
						added.accept(store.groups.getFirst());
						minecraft.setScreen(parent);
					} catch (final IllegalArgumentException error) {
						status = error.getMessage();
					}
				})).active = !exists && !matches.isEmpty();
		addRenderableWidget(WaypointUi.button(10, height - 34, side - 20, "Back", "Return to waypoint editor", this::onClose));
		addRenderableWidget(WaypointUi.button(
				side + 8,
				height - 34,
				right - 8,
				"Original source · " + selected.license(),
				"Open the credited " + selected.collection() + " source",
				() -> ConfirmLinkScreen.confirmLinkNow(this, selected.source())));
	}

	@Override
	public void tick() {
		if (refresh) {
			refresh = false;
			rebuildWidgets();
		}
	}

	@Override
	public void extractMenuRenderState(final GuiGraphicsExtractor g, final int x, final int y, final float delta) {
		SkyLumeMoulStyle.darkRect(g, 0, 0, 148, height, false);
		SkyLumeMoulStyle.darkRect(g, 154, 0, width - 154, height, false);
		g.centeredText(font, Component.literal("Community routes"), 74, 13, SkyLumeMoulStyle.category());
		// Lines are wrapped to width - 180 and drawing stops before height - 96 to leave the
		// buttons clear. Lines above y 35 use the highlight colour: with a one-line name, the name
		// sits at 15 and "By" at 33, so both are highlighted.
		int textY = 15;
		for (final String text : noResults
				? List.of("No matching routes", "Try an island, creator or route name.")
				: List.of(
				selected.name(),
				"By " + selected.creator(),
				selected.collection(),
				WaypointIslands.name(selected.island()) + " · " + selected.points().size() + " stops"
						+ (selected.markers().isEmpty() ? "" : " + " + selected.markers().size() + " setup markers"),
				selected.note(),
				"Added copies start hidden and can be edited or removed.")) {
			for (final var line : font.split(Component.literal(text), width - 180)) {
				if (textY + 10 > height - 96) {
					break;
				}
				g.text(font, line, 166, textY, textY < 35 ? SkyLumeMoulStyle.selected() : SkyLumeMoulStyle.secondary_text());
				textY += 11;
			}
			textY += 7;
		}
		// Widgets draw over the panels; the status is then drawn last along the bottom edge,
		// trimmed to the screen width.
		super.extractMenuRenderState(g, x, y, delta);
		if (!status.isBlank()) {
			g.text(font, font.plainSubstrByWidth(status, width - 20), 10, height - 12, 0xFFFFAA55, false);
		}
	}

	@Override
	public void onClose() {
		minecraft.setScreen(parent);
	}
}
