/*
 * Lays out a two-column panel of buttons, each running one DeveloperTestSandbox action, and draws
 * a status line with live counts below them. The shared action helper runs the sandbox call,
 * replaces the status text when a fixed success message is given, then refreshes the Restore
 * button, which is enabled only while the sandbox is active. tick repeats that refresh so the
 * button tracks sandbox changes made anywhere. Navigation buttons open the real party, HUD and
 * carry screens with this screen as parent, and Done returns to the screen that opened it.
 * Rendering draws the panel and header fills first, then the widgets, then the text on top.
 */
package no.beldetra.skylume;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.dev.DeveloperScenarioFactory;

/** Local developer UI for testing Party HUD, Party manager and Carry Mode without protocol traffic. */
public final class DeveloperTestSandboxScreen extends Screen {
    private static final int PANEL_WIDTH = 620;

    private final Screen parent;
    private Component status = Component.literal("Choose a local test scenario.");
    private Button restoreButton;

    public DeveloperTestSandboxScreen(Screen parent) {
        super(Component.literal("Developer Test Sandbox"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The panel is as wide as PANEL_WIDTH or the screen minus 16, whichever is smaller, and
        // centred. For a width of 800: left = (800 - 620) / 2 = 90, right = 710, contentWidth =
        // 710 - 90 - 24 = 596, columnWidth = (596 - 6) / 2 = 295, first = 102, second = 102 + 295
        // + 6 = 403.
        int left = Math.max(8, (width - Math.min(PANEL_WIDTH, width - 16)) / 2);
        int right = width - left;
        int contentWidth = right - left - 24;
        int columnGap = 6;
        int columnWidth = (contentWidth - columnGap) / 2;
        int first = left + 12;
        int second = first + columnWidth + columnGap;
        // The first row starts below the header and the subtitle line drawn at y 48.
        int y = 68;

        action(first, y, columnWidth, "Load Full Demo", "Loads a balanced party and a mixed carry queue.",
                DeveloperTestSandbox::loadFullDemo, "Full Party and Carry demo loaded.");
        // The reference is kept so updateButtonState can enable or disable this button.
        restoreButton = action(second, y, columnWidth, "Restore Real State",
                "Removes all mock data and restores the snapshots captured before testing.",
                DeveloperTestSandbox::restoreOriginalState, "Original Party and Carry state restored.");

        // The larger 45-pixel step leaves room for the "Party scenarios" label drawn at y 98,
        // between this row (y 68) and the next (y 113).
        y += 45;
        action(first, y, columnWidth, "Add Mock Member", "Adds one local member through the production PartyState service.",
                DeveloperTestSandbox::addPartyMember, "A mock party member was added.");
        action(second, y, columnWidth, "Remove Last Mock Member",
                "Removes the last SkyLume test member while preserving the local player.",
                DeveloperTestSandbox::removeLastPartyMember, "The last mock member was removed.");

        y += 25;
        action(first, y, columnWidth, "Balanced 5-player Party",
                "One of every dungeon class with leader, moderator and member ranks.",
                () -> DeveloperTestSandbox.loadParty(DeveloperScenarioFactory.PartyScenario.BALANCED), "Balanced party scenario loaded.");
        action(second, y, columnWidth, "Missing + Duplicate Classes",
                "Loads duplicate Archers, missing classes and an unknown role.",
                () -> DeveloperTestSandbox.loadParty(DeveloperScenarioFactory.PartyScenario.MISSING_AND_DUPLICATE),
                "Missing and duplicate class scenario loaded.");

        y += 25;
        action(first, y, columnWidth, "Live Dungeon Roles",
                "Adds confirmed live roles that override the planned roles in the UI.",
                () -> DeveloperTestSandbox.loadParty(DeveloperScenarioFactory.PartyScenario.LIVE_DUNGEON),
                "Live dungeon role scenario loaded.");
        action(second, y, columnWidth, "Toggle Member Online", "Switches one mock member between online and offline.",
                DeveloperTestSandbox::toggleMemberOnline, "A mock member's online state was toggled.");

        y += 25;
        // Navigation buttons pass a null success status, so the current status text stays
        // unchanged.
        action(first, y, columnWidth, "Open Party Manager", "Opens the real Party Manager using the current sandbox state.",
                () -> minecraft.setScreen(new PartyTemplatesScreen(this)), null);
        action(second, y, columnWidth, "Open HUD Editor",
                "Shows the Party HUD and other HUD elements in the existing editor.",
                () -> minecraft.setScreen(new GuiEditorScreen(this)), null);

        // After four 25-pixel rows (y 113 to 188), this 45-pixel step puts the carry rows at y
        // 233, below the "Carry scenarios" label at y 213.
        y += 45;
        action(first, y, columnWidth, "Load Carry Queue",
                "Loads active, waiting, paused and completed orders with varied payment states.",
                DeveloperTestSandbox::loadCarryQueue, "Carry queue scenario loaded.");
        action(second, y, columnWidth, "Add Carry Customer",
                "Adds a new unpaid Voidgloom customer to the production carry queue.",
                DeveloperTestSandbox::addCarryCustomer, "A mock carry customer was added.");

        y += 25;
        action(first, y, columnWidth, "Active Carry +1",
                "Records a local confirmed completion for the active test order.", () -> {
                    // These two handlers choose their own status from the boolean result, so they
                    // pass null to the helper.
                    boolean changed = DeveloperTestSandbox.advanceActiveCarry();
                    status = Component.literal(changed ? "The active test carry advanced by one."
                            : "No active carry could be advanced.");
                }, null);
        action(second, y, columnWidth, "Pay Next Outstanding",
                "Pays the remaining coin amount on the next unpaid test order.", () -> {
                    boolean changed = DeveloperTestSandbox.payNextOutstandingOrder();
                    status = Component.literal(changed ? "The next outstanding test order was marked paid."
                            : "Every test order is already paid.");
                }, null);

        y += 25;
        // Spans the full content width across both columns.
        action(first, y, contentWidth, "Open Slayer Carry Mode",
                "Opens the real Carry Mode. Test completions and payments stay local and temporary.",
                () -> minecraft.setScreen(new CarryServiceScreen(this)), null);

        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(first, Math.max(y + 34, height - 38), contentWidth, 20)
                .build());
        updateButtonState();
    }

    private Button action(int x, int y, int width, String label, String tooltip, Runnable action, String successStatus) {
        return addRenderableWidget(Button.builder(Component.literal(label), ignored -> {
                    action.run();
                    // The status is replaced only when a message was supplied; the button state is
                    // refreshed either way.
                    if (successStatus != null) { status = Component.literal(successStatus); }
                    updateButtonState();
                }).tooltip(Tooltip.create(Component.literal(tooltip)))
                .bounds(x, y, width, 20)
                .build());
    }

    private void updateButtonState() {
        // The field is null until init assigns it.
        if (restoreButton != null) { restoreButton.active = DeveloperTestSandbox.isActive(); }
    }

    @Override
    public void tick() {
        super.tick();
        // Rechecking every tick keeps the button in step with sandbox changes made outside this
        // screen.
        updateButtonState();
    }

    @Override
    public void onClose() {
        // Closing only switches screens; sandbox data stays loaded until Restore is pressed.
        minecraft.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.DATA);
        // Same centred geometry as init, so the panel fill lines up with the buttons.
        int width = Math.min(PANEL_WIDTH, this.width - 16);
        int left = (this.width - width) / 2;
        int right = left + width;
        int bottom = height - 10;
        graphics.fill(left, 10, right, bottom, palette.panel);
        graphics.fill(left + 2, 12, right - 2, 43, palette.header);
        // Widgets are drawn after the panel and header fills so they appear on top of them.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, this.width / 2, 21, palette.highlight);
        graphics.centeredText(font, Component.literal(
                "Local test data only — no commands are sent and no test carry history is saved."),
                this.width / 2, 48, palette.muted);
        graphics.text(font, Component.literal("Party scenarios"), left + 12, 98, palette.accent, true);
        graphics.text(font, Component.literal("Carry scenarios"), left + 12, 213, palette.accent, true);
        String state = (DeveloperTestSandbox.isActive() ? "SANDBOX ACTIVE" : "Sandbox inactive")
                + "  |  Party members: " + DeveloperTestSandbox.partyMemberCount()
                + "  |  Carry orders: " + DeveloperTestSandbox.carryOrderCount();
        // The summary and status lines are anchored to the panel bottom, 62 and 48 pixels above
        // it.
        graphics.text(font, Component.literal(state), left + 12, bottom - 62,
                DeveloperTestSandbox.isActive() ? palette.highlight : palette.muted, false);
        graphics.text(font, status, left + 12, bottom - 48, palette.text, false);
    }
}
