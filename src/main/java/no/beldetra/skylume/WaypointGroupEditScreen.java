/*
 * Creates or edits a waypoint group or route: its name, island key, visibility flag and, for
 * routes, loop mode. The `visible` and `loop` fields are local copies taken from the stored group
 * in initMenu and written back only by save. By contrast, the show/hide-members and route-step
 * buttons call the service at once and only report through `status`. A null id means a new group:
 * save creates it first, applies the edits through the same update path, persists, and returns to
 * the parent.
 */
package no.beldetra.skylume;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.waypoints.Waypoint;
import no.beldetra.skylume.waypoints.WaypointGroup;

public final class WaypointGroupEditScreen extends SkyLumeMenuScreen implements TooltipScrollOwnerScreen {
    private final Screen parent;
    private final String id;
    private final boolean route;
    private EditBox name;
    private EditBox zone;
    private boolean visible = true;
    private boolean loop;
    private Button visibilityButton;
    private Button loopButton;
    private Component status = Component.empty();

    public WaypointGroupEditScreen(Screen parent, String id, boolean route) {
        // The title depends on whether an id exists and on the route flag.
        super(Component.literal(id == null ? (route ? "Add Route" : "Add Waypoint Group")
                : (route ? "Edit Route" : "Edit Waypoint Group")));
        this.parent = parent;
        this.id = id;
        this.route = route;
    }

    @Override
    protected void initMenu() {
        WaypointGroup current = current();
        // Each run of initMenu reloads these flags and the text fields from the stored group, so
        // unsaved edits are replaced by stored values.
        if (current != null) {
            visible = current.visible;
            loop = current.loopRoute;
        }

        Layout layout = layout();
        int left = layout.left + 20;
        int contentWidth = layout.right() - layout.left() - 40;

        name = addRenderableWidget(new EditBox(font, left, layout.top() + 64, contentWidth, 20,
                Component.literal("Name")));
        name.setHint(Component.literal("Group or route name"));
        name.setMaxLength(80);
        name.setValue(current == null ? "" : current.name);

        // The box is narrowed by 196 pixels to fit the two island buttons at its right (90 and 92
        // wide, with small gaps).
        zone = addRenderableWidget(new EditBox(font, left, layout.top() + 109, contentWidth - 196, 20,
                Component.literal("Island")));
        zone.setHint(Component.literal("Island / zone (blank = every island)"));
        zone.setMaxLength(120);
        zone.setValue(current == null ? "" : current.zoneKey);

        addRenderableWidget(SkyLumeButton.builder(Component.literal("Current island"),
                        button -> zone.setValue(WaypointClientService.zoneKey()))
                .bounds(left + contentWidth - 188, layout.top() + 109, 90, 20).build());
        addRenderableWidget(SkyLumeButton.builder(Component.literal("Every island"),
                        button -> zone.setValue(""))
                .bounds(left + contentWidth - 92, layout.top() + 109, 92, 20).build());

        int gap = 7;
        // Routes use four columns and groups three, e.g. contentWidth 610 gives (610 - 21) / 4 =
        // 147 for routes and (610 - 14) / 3 = 198 for groups.
        int optionWidth = (contentWidth - gap * (route ? 3 : 2)) / (route ? 4 : 3);
        visibilityButton = option(left, layout.top() + 151, optionWidth, () -> {
            visible = !visible;
            updateLabels();
        });
        Button showAll = option(left + optionWidth + gap, layout.top() + 151, optionWidth,
                () -> setMembersVisible(true));
        showAll.setMessage(Component.literal("Show all members"));
        Button hideAll = option(left + (optionWidth + gap) * 2, layout.top() + 151, optionWidth,
                () -> setMembersVisible(false));
        hideAll.setMessage(Component.literal("Hide all members"));
        if (route) {
            // The loop button takes the leftover width so its right edge lines up despite
            // rounding: 610 - 154 * 3 = 148.
            loopButton = option(left + (optionWidth + gap) * 3, layout.top() + 151,
                    contentWidth - (optionWidth + gap) * 3, () -> {
                        loop = !loop;
                        updateLabels();
                    });
        }
        // Member and route commands need an existing group; a new one has no members yet.
        showAll.active = id != null;
        hideAll.active = id != null;

        if (route) {
            // These route commands act on the service immediately, independent of Save or Cancel.
            int routeWidth = (contentWidth - gap * 2) / 3;
            Button previous = addRenderableWidget(SkyLumeButton.builder(Component.literal("Previous step"),
                            button -> {
                                WaypointClientService.service().previousRoute(id);
                                status = Component.literal("Moved to the previous route step");
                            })
                    .bounds(left, layout.top() + 183, routeWidth, 20).build());
            Button restart = addRenderableWidget(SkyLumeButton.builder(Component.literal("Restart route"),
                            button -> {
                                WaypointClientService.service().resetRoute(id);
                                status = Component.literal("Route restarted from its first waypoint");
                            })
                    .bounds(left + routeWidth + gap, layout.top() + 183, routeWidth, 20).build());
            Button next = addRenderableWidget(SkyLumeButton.builder(Component.literal("Next step"),
                            button -> {
                                WaypointClientService.service().advanceRoute(id);
                                status = Component.literal("Moved to the next route step");
                            })
                    .bounds(left + (routeWidth + gap) * 2, layout.top() + 183,
                            contentWidth - (routeWidth + gap) * 2, 20).build());
            previous.active = id != null;
            restart.active = id != null;
            next.active = id != null;
        }

        int footerY = layout.bottom() - 35;
        int footerWidth = (contentWidth - gap) / 2;
        addRenderableWidget(SkyLumeButton.builder(Component.literal("Save"), button -> save())
                .bounds(left, footerY, footerWidth, 20).build());
        addRenderableWidget(SkyLumeButton.builder(Component.literal("Cancel"), button -> onClose())
                .bounds(left + footerWidth + gap, footerY, contentWidth - footerWidth - gap, 20)
                .build());
        updateLabels();
    }

    /**
     * Option buttons start with an empty label; the caller or updateLabels sets the text.
     */
    private Button option(int x, int y, int width, Runnable action) {
        return addRenderableWidget(SkyLumeButton.builder(Component.empty(), button -> action.run())
                .bounds(x, y, width, 20).build());
    }

    private void updateLabels() {
        // Each label reflects the unsaved local flag, not the stored group.
        if (visibilityButton != null) {
            visibilityButton.setMessage(Component.literal("Group: " + onOff(visible)));
        }
        // loopButton is only created on route screens, so it stays null for plain groups.
        if (loopButton != null) {
            loopButton.setMessage(Component.literal("Loop: " + onOff(loop)));
        }
    }

    /**
     * Unlike the visibility toggle, this changes every member in the service at once, even if the
     * screen is later cancelled.
     */
    private void setMembersVisible(boolean membersVisible) {
        if (id == null) {
            return;
        }
        WaypointClientService.service().setGroupMembersVisible(id, membersVisible);
        status = Component.literal(membersVisible ? "Every member is now visible"
                : "Every member is now hidden");
    }

    private void save() {
        String cleanName = name.getValue().strip();
        // Stripping first means a whitespace-only name is rejected; the screen stays open and
        // shows the message instead.
        if (cleanName.isEmpty()) {
            status = Component.literal("Enter a group or route name");
            return;
        }
        // The service returns the new group's id, so new and existing groups share the update
        // below.
        String targetId = id == null
                ? WaypointClientService.service().createGroup(cleanName, route) : id;
        WaypointClientService.service().updateGroup(targetId, group -> {
            group.name = cleanName;
            group.visible = visible;
            group.zoneKey = zone.getValue().strip();
            // Plain groups always store false here, even if a loaded loopRoute flag was true.
            group.loopRoute = route && loop;
        });
        // Changes are written to storage right away, then the parent screen is shown.
        WaypointClientService.saveNow();
        minecraft.setScreen(parent);
    }

    @Override
    public void extractMenuRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                       float partialTick) {
        Layout layout = layout();
        SkyLumeTheme.Palette palette = SkyLumeTheme.Palette.CLASSIC;
        graphics.fill(layout.left(), layout.top(), layout.right(), layout.bottom(), palette.panel);
        graphics.fill(layout.left() + 2, layout.top() + 2, layout.right() - 2, layout.top() + 31,
                palette.header);
        // The panel is filled before the widgets are drawn so they appear on top of it; the labels
        // are drawn after.
        super.extractMenuRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, layout.top() + 11, palette.highlight);
        graphics.text(font, Component.literal("Name"), layout.left() + 20, layout.top() + 49,
                palette.text, false);
        graphics.text(font, Component.literal("Visible island"), layout.left() + 20,
                layout.top() + 94, palette.text, false);

        WaypointGroup current = current();
        if (current != null) {
            List<Waypoint> members = members();
            // Handles the singular, e.g. "1 waypoint" but "3 waypoints".
            String summary = members.size() + " waypoint" + (members.size() == 1 ? "" : "s");
            if (route) {
                // The step is shown 1-based and clamped to the member count, e.g. activeRouteIndex
                // 5 with 3 members shows "step 3/3", and an empty route shows "0/0".
                summary += current.routeCompleted ? " · complete"
                        : " · step " + (members.isEmpty() ? 0
                        : Math.min(members.size(), current.activeRouteIndex + 1)) + "/" + members.size();
            }
            graphics.text(font, Component.literal(summary), layout.left() + 20, layout.top() + 215,
                    palette.muted, false);
        }
        if (!status.getString().isBlank()) {
            graphics.centeredText(font, status, width / 2, layout.bottom() - 12, palette.muted);
        }
    }

    /**
     * Looks the id up in a fresh snapshot on every call, including every frame of rendering.
     * Returns null for a new group or one no longer in the snapshot.
     */
    private WaypointGroup current() {
        if (id == null) {
            return null;
        }
        return WaypointClientService.service().snapshot().groups().stream()
                .filter(group -> group.id.equals(id))
                .findFirst()
                .orElse(null);
    }

    private List<Waypoint> members() {
        return WaypointClientService.service().snapshot().waypoints().stream()
                .filter(waypoint -> waypoint.groupId.equals(id))
                .toList();
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    private Layout layout() {
        // The panel is capped at 650 by 360 pixels, with at least 12 pixels of margin per side,
        // and centred.
        int width = Math.min(650, this.width - 24);
        int height = Math.min(360, this.height - 24);
        int left = (this.width - width) / 2;
        int top = (this.height - height) / 2;
        return new Layout(left, top, left + width, top + height);
    }

    private record Layout(int left, int top, int right, int bottom) {
    }

    private static String onOff(boolean value) {
        return value ? "ON" : "OFF";
    }
}
