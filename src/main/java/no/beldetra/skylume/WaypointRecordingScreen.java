/*
 * Control panel for the shared in-memory route recorder, kept apart from the editor draft it
 * receives. Buttons are enabled by recorder state (EMPTY, RECORDING, PAUSED, REVIEW). Most actions
 * go through run, which turns runtime errors into `status` and rebuilds widgets while this screen
 * is still shown, so labels and enabled flags follow the new state. Review loads an export into a
 * separate read-only preview service; Add appends the export to the draft and discards the
 * recording.
 */
package no.beldetra.skylume;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.state.ClientThreadExecutor;
import no.beldetra.skylume.waypoints.WaypointRecorder;
import no.beldetra.skylume.waypoints.WaypointService;
import no.beldetra.skylume.waypoints.WaypointStore;
import no.beldetra.skylume.waypoints.WaypointTransfer;

final class WaypointRecordingScreen extends SkyLumeMenuScreen {
    private final Screen parent;
    private final WaypointService draft;
    private final WaypointRecorder recorder = WaypointRecordingClient.RECORDER;
    private String name = "Recorded route";
    private String status = "Only your manual movement is recorded. Nothing is saved until reviewed.";
    private boolean automatic;
    private int spacing = 4;

    WaypointRecordingScreen(Screen parent, WaypointService draft) {
        super(Component.literal("Route recorder"));
        this.parent = parent;
        this.draft = draft;
    }

    @Override
    protected void initMenu() {
        int x = Math.max(14, width / 2 - 210);
        int w = Math.min(420, width - 28);
        EditBox field = new EditBox(font, x, 34, w, 20, Component.literal("Route name"));
        field.setMaxLength(80);
        field.setValue(name);
        // Keeping the typed name in a field preserves it across widget rebuilds.
        field.setResponder(v -> name = v);
        addRenderableWidget(field);

        // Capture mode and spacing can only be changed before recording starts.
        boolean empty = recorder.state() == WaypointRecorder.State.EMPTY;
        Button mode = addRenderableWidget(WaypointUi.button(x, 59, w / 2 - 3,
                "Capture: " + (automatic ? "every " + spacing + " blocks" : "manual key"),
                "Manual captures use the unbound Record point key. Automatic samples only while you walk.", () -> {
                    automatic = !automatic;
                    rebuildWidgets();
                }));
        mode.active = empty;
        Button spacingButton = addRenderableWidget(WaypointUi.button(x + w / 2 + 3, 59, w / 2 - 3,
                "Spacing: " + spacing + " blocks", "Automatic sampling interval, 2–16 blocks", () -> {
                    // Cycles 4, 6, ... 16, then back to 2.
                    spacing = spacing >= 16 ? 2 : spacing + 2;
                    rebuildWidgets();
                }));
        spacingButton.active = empty;

        // In REVIEW the label reads "Review ready", but the button is disabled below.
        String primary = empty ? "Start recording"
                : recorder.state() == WaypointRecorder.State.RECORDING ? "Pause"
                : recorder.state() == WaypointRecorder.State.PAUSED ? "Resume" : "Review ready";
        Button start = addRenderableWidget(WaypointUi.button(x, 86, w / 2 - 3, primary,
                "Recording stays separate from saved waypoints. Use /sl w record to reopen.", () -> run(() -> {
                    if (empty) {
                        if (minecraft.player == null)
                            throw new IllegalStateException("Join a world first.");
                        recorder.start(SkyBlockLocationClient.island(), spacing, automatic,
                                4096 - draft.snapshot().waypoints().size());
                        // The starting position is captured immediately as the first point.
                        WaypointRecordingClient.sample(true);
                    } else if (recorder.state() == WaypointRecorder.State.RECORDING) {
                        recorder.pause("Paused by you.");
                    } else {
                        recorder.resume(SkyBlockLocationClient.island());
                    }
                })));
        start.active = recorder.state() != WaypointRecorder.State.REVIEW;
        Button stop = addRenderableWidget(WaypointUi.button(x + w / 2 + 3, 86, w / 2 - 3, "Stop & review",
                "Stop sampling before importing the recording into the draft", () -> run(recorder::stop)));
        stop.active = recorder.state() == WaypointRecorder.State.RECORDING || recorder.state()
                == WaypointRecorder.State.PAUSED;
        Button mark = addRenderableWidget(WaypointUi.button(x, 111, w / 2 - 3, "Capture point now",
                "Block below your feet; duplicate consecutive positions are ignored", () -> run(() ->
                        WaypointRecordingClient.sample(true))));
        mark.active = recorder.state() == WaypointRecorder.State.RECORDING;
        Button undo = addRenderableWidget(WaypointUi.button(x + w / 2 + 3, 111, w / 2 - 3, "Undo last point",
                "Remove the most recent captured point", () -> run(recorder::undo)));
        undo.active = !recorder.points().isEmpty();

        Button review = addRenderableWidget(WaypointUi.button(x, 136, w / 2 - 3, "Review map",
                "Preview recording in a separate temporary route workbench", () -> run(() -> {
                    // Sampling is stopped before exporting, so the preview matches the recorded
                    // points.
                    recorder.stop();
                    WaypointStore store = recorder.export(name, System.currentTimeMillis());
                    // A separate service restored from the export holds only the recording, apart
                    // from the draft passed to this screen.
                    WaypointService preview = new WaypointService(ClientThreadExecutor.direct());
                    preview.restore(store);
                    // Opens the export's first group read-only, with a callback that does nothing.
                    minecraft.setScreen(new WaypointRouteScreen(this, preview,
                            store.groups.getFirst().id, (id, point) -> {
                    }).readOnly());
                })));
        review.active = !recorder.points().isEmpty();
        Button add = addRenderableWidget(WaypointUi.button(x + w / 2 + 3, 136, w / 2 - 3,
                "Add to editor draft", "Atomic import; Save in the main editor saves the route", () ->
                        run(() -> {
                            // If append throws, discard is not reached, so the recording is kept
                            // and the error is shown.
                            WaypointTransfer.append(draft, recorder.export(name, System.currentTimeMillis()));
                            recorder.discard();
                            WaypointClientService.setRecordingReturnScreen(null);
                            minecraft.setScreen(parent);
                        })));
        add.active = recorder.state() == WaypointRecorder.State.REVIEW && !recorder.points().isEmpty();
        Button discard = addRenderableWidget(WaypointUi.button(x, height - 56, w / 2 - 3, "Discard recording",
                "Only deletes the in-memory recording", () -> minecraft.setScreen(new ConfirmScreen(ok -> {
                    if (ok) {
                        recorder.discard();
                        WaypointClientService.setRecordingReturnScreen(null);
                    }
                    minecraft.setScreen(this);
                }, Component.literal("Discard recorded points?"),
                        Component.literal("Saved routes and the editor draft are unchanged.")))));
        discard.active = !empty;
        addRenderableWidget(WaypointUi.button(x + w / 2 + 3, height - 56, w / 2 - 3, "Return to game",
                "Keep recording. Reopen with /sl w record. The editor draft remains open when you return.", () -> {
                    // Stores this screen as the return screen and closes to the game without
                    // pausing the recorder.
                    WaypointClientService.setRecordingReturnScreen(this);
                    minecraft.setScreen(null);
                }));
        addRenderableWidget(WaypointUi.button(x, height - 31, w, "Back to editor",
                "Recording remains available in memory until saved or discarded", this::onClose));
    }

    private void run(Runnable action) {
        try {
            action.run();
            // No rebuild happens if the action opened another screen, such as the review preview
            // or the parent.
            if (minecraft.screen == this) rebuildWidgets();
        } catch (RuntimeException e) {
            status = e.getMessage();
        }
    }

    @Override
    public void extractMenuRenderState(GuiGraphicsExtractor g, int x, int y, float delta) {
        WaypointUi.frame(g, width, height, "SkyLume / Route recorder", "PASSIVE CAPTURE · REVIEW · SAVE");
        super.extractMenuRenderState(g, x, y, delta);
        String info = recorder.state() + " · " + recorder.points().size() + " points";
        g.text(font, info, Math.max(14, width / 2 - 210), 162, WaypointUi.palette().highlight, false);
        // Extra text at y 182 and 198 is drawn only when height exceeds 280; the bottom buttons
        // sit at height - 56, e.g. 224 at height 280.
        if (height > 280) {
            // A non-blank recorder message takes priority over the local status.
            String message = recorder.message().isBlank()
                    ? status : recorder.message();
            g.text(font, font.plainSubstrByWidth(message,
                    width - 28), 14, 182, WaypointUi.palette().muted, false);
            g.text(font, "Set the Record point key in Controls. Reopen with /sl w record.",
                    14, 198, WaypointUi.palette().muted, false);
        }
    }

    @Override
    public void tick() {
        // While paused, the status mirrors the recorder's pause reason.
        if (recorder.state() == WaypointRecorder.State.PAUSED) status = recorder.message();
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
