/*
 * Client screen with two modes in one panel. Party mode shows a roster with per-member class,
 * marker and party-command controls. Carry mode shows a slayer-carry queue with order editing,
 * payment handling and review of detected completions or trades. Each init builds its widgets from
 * fresh snapshots of the party state and the carry session, and tick compares update stamps and
 * pending ids so that any change triggers a rebuild. Each frame draws the panels, then the
 * widgets, then the text, and refills the card lists that clicks, drags and drops later hit-test.
 */
package no.beldetra.skylume;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

import no.beldetra.skylume.carry.CarryAccounting;
import no.beldetra.skylume.carry.CarryCustomer;
import no.beldetra.skylume.carry.CarryDetectionDebugEntry;
import no.beldetra.skylume.carry.CarryDetectionDecision;
import no.beldetra.skylume.carry.CarryOrder;
import no.beldetra.skylume.carry.CarryPaymentSummary;
import no.beldetra.skylume.carry.CarryServicePreset;
import no.beldetra.skylume.carry.CarrySession;
import no.beldetra.skylume.carry.CarryStatus;
import no.beldetra.skylume.carry.DetectionConfidence;
import no.beldetra.skylume.carry.DetectionEvidence;
import no.beldetra.skylume.carry.PaymentStatus;
import no.beldetra.skylume.carry.SlayerTier;
import no.beldetra.skylume.carry.SlayerType;
import no.beldetra.skylume.carry.TradeMatchCandidate;
import no.beldetra.skylume.carry.TradeMatchProposal;
import no.beldetra.skylume.party.ClassComposition;
import no.beldetra.skylume.party.DungeonClass;
import no.beldetra.skylume.party.DungeonRoleSource;
import no.beldetra.skylume.party.PartyActionPolicy;
import no.beldetra.skylume.party.PartyClassSetup;
import no.beldetra.skylume.party.PartyCompositionMode;
import no.beldetra.skylume.party.PartyMember;
import no.beldetra.skylume.party.PartyMemberMarkers;
import no.beldetra.skylume.party.PartyRank;
import no.beldetra.skylume.party.PartyServerAction;
import no.beldetra.skylume.party.PartyState;
import no.beldetra.skylume.party.RoleConfidence;

/**
 * Selection, scroll offsets, the form draft and pending confirmations live in fields, because
 * rebuildWidgets clears every widget and runs init again. Each build reads these fields to decide
 * which controls to show, so they are the only state that survives a rebuild.
 */
public class PartyTemplatesScreen extends Screen implements TooltipScrollOwnerScreen {
    /**
     * Height of the header band. layout() puts contentTop this far below top, and the header fill
     * stops five pixels short of it.
     */
    private static final int HEADER_HEIGHT = 76;
    /**
     * Vertical step between member cards. Each card is drawn 56 pixels tall with a 4-pixel gap,
     * and member scrolling moves in whole steps of this size.
     */
    private static final int MEMBER_CARD_HEIGHT = 60;
    /**
     * Space between the right edge of the list pane and detailLeft. The scissor rectangle, the
     * scroll hit area and the scrollbar position all subtract it.
     */
    private static final int GAP = 6;
    /**
     * Fixed order of the five classes used for the composition rows and for their -, + and
     * duplicate controls. Both lists are built from this same order so rows and buttons line up.
     */
    private static final List<DungeonClass> CLASSES = List.of(DungeonClass.ARCHER, DungeonClass.MAGE, DungeonClass.TANK,
            DungeonClass.HEALER, DungeonClass.BERSERK);
    /**
     * Cycle order of the Slayer button in the carry form. A current type that is not in this list
     * gives indexOf -1, so the next click wraps to the first entry.
     */
    private static final List<SlayerType> SLAYER_TYPES = List.of(SlayerType.REVENANT, SlayerType.TARANTULA, SlayerType.SVEN,
            SlayerType.VOIDGLOOM, SlayerType.INFERNO, SlayerType.RIFTSTALKER);

    /**
     * Screen that onClose returns to.
     */
    private final Screen parent;
    /**
     * Hit regions of the member cards drawn in the last frame. renderMemberList clears and refills
     * this list, so clicks are tested against positions from the previous frame.
     */
    private final ArrayList<MemberCard> memberCards = new ArrayList<>();
    /**
     * Hit regions of the carry rows drawn in the last frame. renderCarryQueue refills this list;
     * clicks and drag drops use it.
     */
    private final ArrayList<CarryCard> carryCards = new ArrayList<>();
    /**
     * Chooses which controls init builds and what extractRenderState draws. Buttons such as From
     * Party or Open Carry Card switch it and then rebuild.
     */
    private Mode mode = Mode.PARTY;
    /**
     * Normalized name of the selected member, matching the keys of the party state. tick clears it
     * once that member is no longer in the state.
     */
    private String selectedName;
    /**
     * Id of the selected carry order. tick clears it when the session no longer has the order, and
     * a confirmed delete clears it directly.
     */
    private UUID selectedOrderId;
    /**
     * Order picked up by a left click on a carry row. mouseReleased drops it onto another row's
     * queue position and then clears it.
     */
    private UUID draggingOrderId;
    /**
     * Scroll offset of the member list in whole cards, kept in range by clampScroll.
     */
    private int memberScroll;
    /**
     * Scroll offset of the carry queue in 43-pixel rows, kept in range by clampCarryScroll.
     */
    private int carryScroll;
    /**
     * Set by a right click on a member card. While true, addMemberControls replaces the party
     * actions with carry actions for that member.
     */
    private boolean memberCarryContext;
    /**
     * Whether the evidence list of a pending detection is shown. It moves the detection buttons
     * lower, and it is reset when the decision is ignored or disappears.
     */
    private boolean showDetectionDetails;
    /**
     * Index into the candidate orders of the pending trade. It resets to 0 when the trade changes,
     * and selectedTradeCandidate clamps it on every read.
     */
    private int selectedTradeCandidateIndex;
    /**
     * Add/edit carry form state. When non-null the form replaces the order controls, unless a
     * trade or detection decision is pending, since those take priority.
     */
    private CarryDraft carryDraft;
    /**
     * Assigned only in party mode. tick updates its enabled state, and carry mode sets it to null
     * so tick leaves it alone.
     */
    private Button refreshButton;
    private Component status = Component.translatable("skylume.party_manager.status.ready");
    /**
     * Kick or transfer waiting for a confirm click. It is cleared by confirm, by cancel or by
     * clicking any member card.
     */
    private PendingConfirmation pendingConfirmation;
    /**
     * First click of a two-click cancel, refund or delete. It is cleared when another carry row or
     * keyboard selection is made.
     */
    private PendingCarryConfirmation pendingCarryConfirmation;
    /**
     * Party command already sent whose effect tick watches for in the roster until it appears or
     * times out.
     */
    private AwaitingServerAction awaitingServerAction;
    /**
     * Update stamps of the snapshots the current widgets were built from. init overwrites the
     * initial values, so tick rebuilds only when a stamp changes later.
     */
    private long renderedStateUpdate = Long.MIN_VALUE;
    private long renderedCarryUpdate = Long.MIN_VALUE;
    /**
     * Ids of the pending detection decision and trade that the current widgets were built for.
     * null means none was pending.
     */
    private UUID renderedPendingDecisionId;
    private UUID renderedPendingTradeId;
    /**
     * One scrollbar per mode. activeScrollbar picks the one matching the current mode for input
     * events.
     */
    private final SkyLumeScrollbar memberScrollbar = new SkyLumeScrollbar();
    private final SkyLumeScrollbar carryScrollbar = new SkyLumeScrollbar();

    /**
     * Opens in party mode with no carry order selected.
     */
    public PartyTemplatesScreen(Screen parent) {
        this(parent, false);
    }

    public PartyTemplatesScreen(Screen parent, boolean openCarryMode) {
        this(parent, openCarryMode, null);
    }

    /**
     * Mode and selection are set before the first init runs, so the first build already shows the
     * carry queue and the controls of the given order.
     */
    public PartyTemplatesScreen(Screen parent, boolean openCarryMode, UUID selectedOrderId) {
        super(Component.translatable("skylume.party_manager.title"));
        this.parent = parent;
        this.mode = openCarryMode ? Mode.CARRY : Mode.PARTY;
        this.selectedOrderId = selectedOrderId;
    }

    @Override
    protected void init() {
        // Layout comes from the current screen size on every init, so a resize repositions every
        // widget.
        Layout layout = layout();
        PartyState state = PartyRoster.stateService().snapshot();
        // Storing both stamps here keeps tick from rebuilding again right after this build.
        renderedStateUpdate = state.updatedAt();
        renderedCarryUpdate = CarryTracker.sessionService().snapshot().updatedAt();

        // 16-pixel close button in the top-right corner, present in both modes.
        addRenderableWidget(Button.builder(Component.literal("X"), button -> onClose())
                .bounds(layout.right() - 22, layout.top() + 5, 16, 16)
                .build());

        if (mode == Mode.CARRY) {
            initCarryMode(layout);
        } else {
            initPartyMode(layout, state);
        }
    }

    private void initPartyMode(Layout layout, PartyState state) {
        // Three header buttons share one row. On an 854-wide screen, left is 4 and right 850, so x
        // is 16 and available is 800. Each of the first two buttons is (800-8)/3=264 wide, and the
        // third takes what remains so rounding leaves no gap at the right.
        int actionsX = layout.left() + 12;
        int available = Math.max(3, layout.right() - actionsX - 34);
        int actionWidth = Math.max(1, (available - 8) / 3);
        refreshButton = addRenderableWidget(Button.builder(Component.translatable("skylume.party.refresh"), button -> refresh())
                .tooltip(SkyLumeHelp.named("party_refresh"))
                .bounds(actionsX, layout.top() + 43, actionWidth, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Slayer Carry"), button ->
                        minecraft.setScreen(new CarryServiceScreen(this)))
                .bounds(actionsX + actionWidth + 4, layout.top() + 43, actionWidth, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("skylume.party_manager.settings"), button ->
                        minecraft.setScreen(new PartyManagerSettingsScreen(this)))
                .bounds(actionsX + (actionWidth + 4) * 2, layout.top() + 43,
                        available - (actionWidth + 4) * 2, 20)
                .build());

        // Member controls are added only while the selected name still resolves in this snapshot.
        selectedMember(state).ifPresent(member -> addMemberControls(layout, state, member));
        // The composition controls are built in party mode whether or not a member is selected.
        addCompositionControls(layout, state.classSetup());
    }

    private void initCarryMode(Layout layout) {
        // Carry mode has no refresh button. Clearing the reference stops tick from toggling a
        // button from the previous party layout.
        refreshButton = null;
        CarrySession session = CarryTracker.sessionService().snapshot();

        int x = layout.left() + 12;
        int y = layout.top() + 49;
        int available = Math.max(6, layout.right() - x - 12);
        // Six header buttons with 4-pixel gaps. With available 822, each is (822-20)/6=133 wide
        // and Undo takes the remaining 822-685=137.
        int width = Math.max(1, (available - 20) / 6);
        addRenderableWidget(Button.builder(Component.literal("+ Carry"), button -> openCarryForm(null, null))
                .bounds(x, y, width, 20)
                .build());
        // The label, the toggle direction and the status text all use the paused flag captured in
        // this init's snapshot, so the status names the state being switched to.
        addRenderableWidget(Button.builder(Component.literal(session.paused() ? "Start Session" : "Pause Session"), button -> {
                    CarryTracker.sessionService().setPaused(!session.paused());
                    status = Component.literal(session.paused()
                            ? "Session started."
                            : "Session paused.");
                })
                .bounds(x + width + 4, y, width, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("History"), button ->
                        minecraft.setScreen(new CarryHistoryScreen(this)))
                .bounds(x + (width + 4) * 2, y, width, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Prices"), button ->
                        minecraft.setScreen(new CarryPricePresetsScreen(this)))
                .bounds(x + (width + 4) * 3, y, width, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Party Manager"), button ->
                        minecraft.setScreen(new PartyTemplatesScreen(this)))
                .bounds(x + (width + 4) * 4, y, width, 20)
                .build());
        Button undo = addRenderableWidget(Button.builder(Component.literal("Undo +1"), button -> {
                    CarryTracker.sessionService().undoLastCompletion();
                    status = Component.literal("The latest completion was undone.");
                })
                .bounds(x + (width + 4) * 5, y, available - (width + 4) * 5, 20)
                .build());
        // Undo is enabled only when at least one order in the session has a recorded completion.
        undo.active = session.orders().stream()
                .anyMatch(order -> !order.completions().isEmpty());

        // Only one detail control set is built, in this priority: pending trade, pending
        // detection, open form, selected order. renderCarryDetails checks the same order, so the
        // text and buttons always belong together.
        Optional<TradeMatchProposal> pendingTrade = CarryTracker.pendingTradeProposal();
        Optional<CarryDetectionDecision> pending = CarryTracker.detectionService().pendingDecision();
        if (pendingTrade.isPresent()) {
            addPendingTradeControls(layout, pendingTrade.get());
        } else if (pending.isPresent()) {
            addPendingDetectionControls(layout);
        } else if (carryDraft != null) {
            addCarryFormControls(layout);
        } else {
            selectedCarry(session).ifPresent(order -> addCarryOrderControls(layout, order));
        }
    }

    private void addPendingTradeControls(Layout layout, TradeMatchProposal proposal) {
        int x = layout.detailLeft() + 10;
        int width = layout.right() - x - 10;
        // Buttons sit 133 below contentTop. The warning text of the trade stops before
        // contentTop+128, so the two do not overlap.
        int y = layout.contentTop() + 133;
        int third = (width - 8) / 3;
        // A trade with coins received offers to record payment; otherwise the label speaks of a
        // refund. Both call confirmTrade with the chosen candidate's order. No candidate, or a
        // refusal from confirmTrade, sets the failure status instead.
        carryAction(x, y, third, proposal.trade().receivedCoins() > 0L ? "Mark as Paid" : "Record Refund", () -> {
            Optional<TradeMatchCandidate> selected = selectedTradeCandidate(proposal);
            if (selected.isPresent() && CarryTracker.confirmTrade(selected.get().orderId())) {
                status = Component.literal("The trade amount was recorded after confirmation.");
                selectedTradeCandidateIndex = 0;
            } else {
                status = Component.literal("The trade amount could not be recorded on this order.");
            }
        });
        // Steps through candidates with wrap-around, e.g. index 2 of 3 candidates goes to 0. With
        // no candidates the index is left alone.
        carryAction(x + third + 4, y, third, "Choose Another Order", () -> {
            if (!proposal.candidates().isEmpty()) {
                selectedTradeCandidateIndex = (selectedTradeCandidateIndex + 1) % proposal.candidates().size();
            }
        });
        // Ignoring the trade also resets the candidate index, so a later trade starts at its first
        // candidate.
        carryAction(x + (third + 4) * 2, y, width - (third + 4) * 2, "Ignore", () -> {
            CarryTracker.ignorePendingTrade();
            selectedTradeCandidateIndex = 0;
        });
    }

    private void addPendingDetectionControls(Layout layout) {
        int x = layout.detailLeft() + 10;
        int width = layout.right() - x - 10;
        // With details shown, the row moves to 27 above compositionTop but never above its normal
        // place at contentTop+133. The evidence list in renderCarryDetails uses the same formula
        // and stops 7 pixels above it.
        int y = showDetectionDetails
                ? Math.max(layout.contentTop() + 133, layout.compositionTop() - 27)
                : layout.contentTop() + 133;
        int third = (width - 8) / 3;
        // Status changes only when confirmPending reports success; otherwise the previous status
        // stays.
        carryAction(x, y, third, "Confirm", () -> {
            if (CarryTracker.detectionService().confirmPending()) {
                status = Component.literal("The completion was confirmed and recorded.");
            }
        });
        carryAction(x + third + 4, y, third, "Ignore", () -> {
            CarryTracker.detectionService().ignorePending();
            showDetectionDetails = false;
            status = Component.literal("The detection was ignored.");
        });
        // Toggling details must rebuild, because the row position of all three buttons depends on
        // the flag.
        addRenderableWidget(Button.builder(Component.literal(showDetectionDetails ? "Hide Details" : "View Details"), button -> {
                    showDetectionDetails = !showDetectionDetails;
                    rebuildWidgets();
                })
                .bounds(x + (third + 4) * 2, y, width - (third + 4) * 2, 20)
                .build());
    }

    private void addMemberControls(Layout layout, PartyState state, PartyMember member) {
        int x = layout.detailLeft() + 10;
        int width = layout.right() - x - 10;
        int y = layout.contentTop() + 105;
        // Row of three buttons; each is at least 1 pixel wide, and the third takes the remainder.
        int third = Math.max(1, (width - 8) / 3);
        actionButton(x, y, third, "skylume.party_manager.copy", () -> {
            minecraft.keyboardHandler.setClipboard(member.playerName());
            status = Component.translatable("skylume.party_manager.status.copied", member.playerName());
        });
        // Opens the chat screen with a whisper command prefilled for this member, ending in a
        // space so the message can be typed at once.
        actionButton(
                x + third + 4,
                y,
                third,
                "skylume.party_manager.whisper",
                () -> minecraft.setScreen(new ChatScreen("/w " + member.playerName() + " ", false))
        );
        actionButton(x + (third + 4) * 2, y, width - (third + 4) * 2, "skylume.party_manager.profile",
                () -> openProfile(member));
        y += 25;
        // In carry context the carry rows replace everything below, so no markers, class buttons
        // or party actions are built.
        if (memberCarryContext) {
            addMemberCarryControls(x, y, width, member);
            return;
        }

        int half = (width - 4) / 2;
        // Marker labels come from the markers at build time, so each toggle rebuilds to flip its
        // label.
        PartyMemberMarkers markers = PartyManagerMarkers.snapshot();
        actionButton(x, y, half,
                markers.isCarryCustomer(member.playerName()) ? "skylume.party_manager.unmark_customer" : "skylume.party_manager.mark_customer",
                () -> {
                    PartyManagerMarkers.toggleCarryCustomer(member.playerName());
                    rebuildWidgets();
                });
        actionButton(x + half + 4, y, width - half - 4,
                markers.isCarrier(member.playerName()) ? "skylume.party_manager.unmark_carrier" : "skylume.party_manager.mark_carrier",
                () -> {
                    PartyManagerMarkers.toggleCarrier(member.playerName());
                    rebuildWidgets();
                });
        y += 30;

        // Class buttons share the row with 3-pixel gaps and are at least 25 wide. For instance,
        // six values in a 345-wide row would give (345-15)/6=55 each.
        int classWidth = Math.max(25, (width - (DungeonClass.values().length - 1) * 3) / DungeonClass.values().length);
        for (int index = 0; index < DungeonClass.values().length; index++) {
            DungeonClass dungeonClass = DungeonClass.values()[index];
            // Records the click as a manual, confirmed planned class for this member.
            addRenderableWidget(Button.builder(Component.literal(PartyHud.abbreviation(dungeonClass)), button -> {
                PartyRoster.stateService().setPlannedClass(
                        member.playerName(), dungeonClass, null,
                        DungeonRoleSource.MANUAL, RoleConfidence.CONFIRMED
                );
                status = Component.translatable(
                        "skylume.party_manager.status.class_set",
                        member.playerName(),
                        PartyHud.classLabel(dungeonClass)
                );
            }).tooltip(SkyLumeHelp.named("party_manager_class_" + dungeonClass.name().toLowerCase(Locale.ROOT)))
                    .bounds(x + index * (classWidth + 3), y, classWidth, 20)
                    .build());
        }
        y += 25;
        // The clear button and its row exist only while this member's class is manually
        // overridden.
        if (member.manuallyOverridden()) {
            actionButton(x, y, width, "skylume.party_manager.clear_manual", () -> {
                PartyRoster.stateService().clearManualClass(member.playerName());
                status = Component.translatable("skylume.party_manager.status.manual_cleared", member.playerName());
            });
            y += 25;
        }

        // local is null when the player's own name is not in the party state. canUse receives that
        // null as is.
        PartyMember local = localMember(state).orElse(null);
        ArrayList<PartyServerAction> allowed = new ArrayList<>();
        // Only actions that the policy allows for this local member and this target get buttons;
        // if none are allowed, the row is not built at all.
        for (PartyServerAction action : PartyServerAction.values()) {
            if (PartyActionPolicy.canUse(local, member, action)) {
                allowed.add(action);
            }
        }
        if (!allowed.isEmpty()) {
            // Equal widths with 4-pixel gaps, the last button taking the remainder. Three actions
            // in width 345 give (345-8)/3=112, and the last gets 345-232=113.
            int actionWidth = Math.max(1, (width - (allowed.size() - 1) * 4) / allowed.size());
            for (int index = 0; index < allowed.size(); index++) {
                PartyServerAction action = allowed.get(index);
                actionButton(x + index * (actionWidth + 4), y,
                        index == allowed.size() - 1 ? width - index * (actionWidth + 4) : actionWidth,
                        "skylume.party_manager.action." + action.name().toLowerCase(Locale.ROOT),
                        () -> requestServerAction(action, member));
            }
            y += 25;
        }
        // Confirm and cancel appear only under the member that the pending kick or transfer
        // targets.
        if (pendingConfirmation != null && pendingConfirmation.targetNormalizedName().equals(member.normalizedName())) {
            actionButton(x, y, half, "skylume.party_manager.confirm", this::confirmServerAction);
            actionButton(x + half + 4, y, width - half - 4, "skylume.party_manager.cancel_confirmation", () -> {
                pendingConfirmation = null;
                status = Component.translatable("skylume.party_manager.status.cancelled");
                rebuildWidgets();
            });
        }
    }

    private void addMemberCarryControls(int x, int y, int width, PartyMember member) {
        // Every button here acts on this member's most recently updated order, whatever its
        // status.
        Optional<CarryOrder> existing = latestCarryFor(member.playerName());
        int half = (width - 4) / 2;
        // This button always starts a new carry form with the member filled in as customer, even
        // when an order exists.
        actionButton(x, y, half, "skylume.party_manager.mark_customer",
                () -> openCarryForm(null, member.playerName()));
        // Switches to carry mode with the member's latest order selected, or starts a new form
        // when there is none.
        addRenderableWidget(Button.builder(Component.literal("Open Carry Card"), button -> {
                    if (existing.isPresent()) {
                        selectedOrderId = existing.get().orderId();
                        mode = Mode.CARRY;
                        memberCarryContext = false;
                        rebuildWidgets();
                    } else {
                        openCarryForm(null, member.playerName());
                    }
                })
                .bounds(x + half + 4, y, width - half - 4, 20)
                .build());
        y += 25;

        Button activate = addRenderableWidget(Button.builder(Component.literal("Set Active"), button ->
                        existing.ifPresent(order -> CarryTracker.sessionService().activateOrder(order.orderId())))
                .bounds(x, y, half, 20)
                .build());
        // Set Active is enabled only for an order that is not completed, cancelled or refunded and
        // still has carries left.
        activate.active = existing.filter(order -> !isTerminal(order) && order.remainingCarries() > 0).isPresent();
        // Payment opens the edit form of the existing order, which holds the received amount, or a
        // new form when there is none.
        addRenderableWidget(Button.builder(Component.literal("Payment"), button -> {
                    if (existing.isPresent()) {
                        openCarryForm(existing.get(), null);
                    } else {
                        openCarryForm(null, member.playerName());
                    }
                })
                .bounds(x + half + 4, y, width - half - 4, 20)
                .build());
        y += 25;

        Button completion = addRenderableWidget(Button.builder(Component.literal("Completed +1"), button ->
                        existing.ifPresent(order -> addManualCompletion(order.orderId())))
                .bounds(x, y, half, 20)
                .build());
        // Same rule as Set Active: a non-terminal order with carries left.
        completion.active = existing.filter(order -> !isTerminal(order) && order.remainingCarries() > 0).isPresent();
        Button pause = addRenderableWidget(Button.builder(Component.literal("Pause"), button ->
                        existing.ifPresent(order -> CarryTracker.sessionService().pauseOrder(order.orderId())))
                .bounds(x + half + 4, y, width - half - 4, 20)
                .build());
        // Pause stays enabled for any non-terminal order, even one with no carries left.
        pause.active = existing.filter(order -> !isTerminal(order)).isPresent();
        y += 25;

        // Back returns to the party controls for the same member.
        addRenderableWidget(Button.builder(Component.literal("Back"), button -> {
                    memberCarryContext = false;
                    rebuildWidgets();
                })
                .bounds(x, y, width, 20)
                .build());
    }

    private void addCompositionControls(Layout layout, PartyClassSetup setup) {
        int x = layout.detailLeft() + 10;
        int width = layout.right() - x - 10;
        // Controls start 23 below compositionTop, under the title that renderComposition draws at
        // +7.
        int y = layout.compositionTop() + 23;
        addRenderableWidget(Button.builder(Component.translatable("skylume.party_manager.composition.mode",
                        Component.translatable("skylume.party_manager.composition." + setup.mode().name().toLowerCase(Locale.ROOT))),
                        button -> cycleCompositionMode())
                .bounds(x, y, width, 20)
                .build());
        y += 25;

        // Labels take up to 82 pixels or a third of the width, and the buttons fill the rest.
        // Width 345: label 82, available 263, small max(20, 65)=65, duplicate toggle
        // 263-130-6=127.
        int labelWidth = Math.min(82, width / 3);
        int controlX = x + labelWidth;
        int available = width - labelWidth;
        int small = Math.max(20, available / 4);
        // Rows start at compositionTop+48 and step by 21, the same step as renderComposition,
        // whose text rows start at +53 inside these button rows.
        for (DungeonClass dungeonClass : CLASSES) {
            // - and + exist only in custom mode. The duplicate toggle keeps the same position in
            // every mode, so the columns do not shift when the mode changes.
            if (setup.mode() == PartyCompositionMode.CUSTOM) {
                addRenderableWidget(Button.builder(Component.literal("-"), button -> adjustCustomCount(dungeonClass, -1))
                        .bounds(controlX, y, small, 18)
                        .build());
                addRenderableWidget(Button.builder(Component.literal("+"), button -> adjustCustomCount(dungeonClass, 1))
                        .bounds(controlX + small + 3, y, small, 18)
                        .build());
            }
            addRenderableWidget(Button.builder(Component.translatable(setup.allowedDuplicates().contains(dungeonClass)
                            ? "skylume.party_manager.composition.duplicate_on"
                            : "skylume.party_manager.composition.duplicate_off"),
                            button -> toggleDuplicate(dungeonClass))
                    .bounds(controlX + small * 2 + 6, y, Math.max(42, available - small * 2 - 6), 18)
                    .build());
            y += 21;
        }
    }

    private void addCarryFormControls(Layout layout) {
        // Every lambda below captures this local draft, so edits go to it even if carryDraft is
        // later replaced or cleared.
        CarryDraft draft = carryDraft;
        if (draft == null) {
            return;
        }
        int x = layout.detailLeft() + 10;
        int width = layout.right() - x - 10;
        int y = layout.contentTop() + 37;
        // From Party exists only when party import is on. The customer field then narrows by the
        // button's width (at most 100 pixels or a third) plus a 4-pixel gap.
        boolean offerParty = SkyLumeSettings.get().carryImportPartyMembers;
        int partyButtonWidth = offerParty ? Math.min(100, width / 3) : 0;
        // Responders write each change into the draft at once, so typed text survives the rebuilds
        // that other buttons in this form trigger.
        textField(x, y, width - (offerParty ? partyButtonWidth + 4 : 0), "Customer", 16, draft.customer, value -> draft.customer = value);
        if (offerParty) {
            addRenderableWidget(Button.builder(Component.literal("From Party"), button -> {
                        // Cycles through party members in join order, earliest first. The loop
                        // finds the member whose name matches the current customer
                        // case-insensitively, the last match winning; the next member is chosen
                        // with wrap-around. No match gives -1, which selects the first member.
                        List<PartyMember> members = new ArrayList<>(PartyRoster.stateService().snapshot().members().values());
                        members.sort(Comparator.comparingLong(PartyMember::joinedAt));
                        if (members.isEmpty()) {
                            status = Component.literal("No active party members are available.");
                            return;
                        }
                        int current = -1;
                        for (int index = 0; index < members.size(); index++) {
                            if (members.get(index).playerName().equalsIgnoreCase(draft.customer)) {
                                current = index;
                            }
                        }
                        draft.customer = members.get((current + 1) % members.size()).playerName();
                        status = Component.literal("Party member selected locally.");
                        rebuildWidgets();
                    })
                    .bounds(x + width - partyButtonWidth, y, partyButtonWidth, 20)
                    .build());
        }
        y += 26;

        int half = (width - 4) / 2;
        // Moves to the next type in SLAYER_TYPES. If the current tier is not valid for it, the
        // first of its valid tiers is used instead. The saved price is then reapplied.
        addRenderableWidget(Button.builder(Component.literal("Slayer: " + slayerLabel(draft.slayerType)), button -> {
            int index = SLAYER_TYPES.indexOf(draft.slayerType);
            draft.slayerType = SLAYER_TYPES.get((index + 1) % SLAYER_TYPES.size());
            if (!draft.slayerType.supports(draft.slayerTier)) {
                draft.slayerTier = draft.slayerType.validTiers().iterator().next();
            }
            applySavedPrice(draft);
            rebuildWidgets();
        }).bounds(x, y, half, 20).build());
        // Cycles within the type's valid tiers. A tier not in the list gives index -1, so the
        // click selects the first valid tier.
        addRenderableWidget(Button.builder(Component.literal("Tier: " + tierLabel(draft.slayerTier)), button -> {
            List<SlayerTier> tiers = draft.slayerType.validTiers().stream().toList();
            int index = tiers.indexOf(draft.slayerTier);
            draft.slayerTier = tiers.get((index + 1) % tiers.size());
            applySavedPrice(draft);
            rebuildWidgets();
        }).bounds(x + half + 4, y, width - half - 4, 20).build());
        y += 26;

        // Four quick-count buttons, each at least 38 wide, with the last taking the remainder.
        // Each sets the count text, and presetButton rebuilds so the field shows it.
        int presetWidth = Math.max(38, (width - 12) / 4);
        presetButton(x, y, presetWidth, "1 carry", () -> draft.orderedCarries = "1");
        presetButton(x + presetWidth + 4, y, presetWidth, "5 carries", () -> draft.orderedCarries = "5");
        presetButton(x + (presetWidth + 4) * 2, y, presetWidth, "10 carries", () -> draft.orderedCarries = "10");
        presetButton(x + (presetWidth + 4) * 3, y, width - (presetWidth + 4) * 3, "Custom", () -> {
        });
        y += 25;

        // The fields hold text only. Numbers are parsed when saving, when showing the total
        // preview, or when a preset such as Paid in Advance needs them.
        textField(x, y, width, "Number of Carries", 5, draft.orderedCarries, value -> draft.orderedCarries = value);
        y += 25;
        textField(x, y, width, "Price per Boss", 20, draft.pricePerBoss, value -> draft.pricePerBoss = value);
        y += 25;
        textField(x, y, width, "Received Payment", 20, draft.receivedPayment, value -> draft.receivedPayment = value);
        y += 25;
        // Fixed total, note and carrier fields appear only with the advanced setting. They add 77
        // pixels of height and push the buttons below further down.
        if (SkyLumeSettings.get().carryShowAdvancedOrderFields) {
            textField(x, y, width, "Fixed Total Price (Optional)", 20, draft.fixedTotalPrice,
                    value -> draft.fixedTotalPrice = value);
            y += 25;
            textField(x, y, width, "Note", 180, draft.note, value -> draft.note = value);
            y += 25;
            textField(x, y, width, "Assigned Carrier (Optional)", 16, draft.assignedCarrier,
                    value -> draft.assignedCarrier = value);
            y += 27;
        }

        int third = (width - 8) / 3;
        // Zeroes the per-boss, fixed and received amounts, so the order's total is 0 and nothing
        // is recorded as received.
        presetButton(x, y, third, "Free", () -> {
            draft.pricePerBoss = "0";
            draft.fixedTotalPrice = "0";
            draft.receivedPayment = "0";
        });
        // Copies the draft total into the received amount. Five carries at 250000 give 1250000,
        // and a set fixed total is used instead. Bad input leaves the amount unchanged and shows a
        // hint.
        presetButton(x + third + 4, y, third, "Paid in Advance", () -> {
            try {
                draft.receivedPayment = Long.toString(draftTotal(draft));
            } catch (IllegalArgumentException | ArithmeticException exception) {
                status = Component.literal("Check the price and count first.");
            }
        });
        presetButton(x + (third + 4) * 2, y, width - (third + 4) * 2, "Pay Afterwards", () -> draft.receivedPayment = "0");
        y += 25;

        // Parses only the per-boss price; a blank field saves 0. The value is stored under the
        // current type and tier before the settings are saved.
        addRenderableWidget(Button.builder(Component.literal("Save Price Preset"), button -> {
            try {
                long value = parseCoins(draft.pricePerBoss);
                SkyLumeSettings.saveCarryPricePreset(draft.slayerType, draft.slayerTier, value);
                SkyLumeSettings.save();
                status = Component.literal("Price preset saved for "
                        + slayerLabel(draft.slayerType) + " " + tierLabel(draft.slayerTier) + ".");
            } catch (IllegalArgumentException exception) {
                // Parse errors from parseCoins carry a user-facing message, which becomes the
                // status.
                status = Component.literal(exception.getMessage());
            }
        }).bounds(x, y, width, 20).build());
        y += 25;
        // The same button either creates or updates an order, depending on whether the draft came
        // from an existing order.
        addRenderableWidget(Button.builder(Component.literal(draft.editingOrderId == null ? "Add Carry" : "Save Changes"),
                        button -> saveCarryDraft())
                .bounds(x, y, half, 20)
                .build());
        // Cancel drops the draft without saving anything, and the rebuild shows the order controls
        // again.
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> {
                    carryDraft = null;
                    rebuildWidgets();
                })
                .bounds(x + half + 4, y, width - half - 4, 20)
                .build());
    }

    private void addCarryOrderControls(Layout layout, CarryOrder order) {
        int x = layout.detailLeft() + 10;
        int width = layout.right() - x - 10;
        // Controls start 153 below contentTop, under the carry card text whose last line is drawn
        // at contentTop+122.
        int y = layout.contentTop() + 153;
        int third = Math.max(1, (width - 8) / 3);
        boolean terminal = isTerminal(order);
        // Number of orders in the whole session. Down is disabled at the last queue position.
        int queueSize = CarryTracker.sessionService().snapshot().orders().size();

        // Enabled only for a non-terminal order with carries left that is not already active.
        carryAction(x, y, third, "Set Active", () -> CarryTracker.sessionService().activateOrder(order.orderId()),
                !terminal && order.remainingCarries() > 0 && order.status() != CarryStatus.ACTIVE);
        // A paused order shows Resume. A customer-offline order shows Pause, yet clicking it
        // reactivates the order as for a paused one. Any other status pauses.
        carryAction(x + third + 4, y, third,
                order.status() == CarryStatus.PAUSED ? "Resume" : "Pause",
                () -> {
                    if (order.status() == CarryStatus.PAUSED || order.status() == CarryStatus.CUSTOMER_OFFLINE) {
                        CarryTracker.sessionService().activateOrder(order.orderId());
                    } else {
                        CarryTracker.sessionService().pauseOrder(order.orderId());
                    }
                },
                !terminal);
        carryAction(x + (third + 4) * 2, y, width - (third + 4) * 2, "Edit", () -> openCarryForm(order, null));
        y += 25;

        // Up and Down pass the target position, 0 being the front. Up is disabled at position 0.
        carryAction(x, y, third, "Up", () -> CarryTracker.sessionService().reorder(order.orderId(), order.queuePosition() - 1),
                order.queuePosition() > 0);
        carryAction(x + third + 4, y, third, "Down", () -> CarryTracker.sessionService().reorder(order.orderId(), order.queuePosition() + 1),
                order.queuePosition() < queueSize - 1);
        carryAction(x + (third + 4) * 2, y, width - (third + 4) * 2, "Completed +1",
                () -> addManualCompletion(order.orderId()), !terminal && order.remainingCarries() > 0);
        y += 25;

        // Completed -1 is enabled whenever the order has a completion to remove, including
        // terminal orders.
        carryAction(x, y, third, "Completed -1", () -> CarryTracker.sessionService().removeCompletion(order.orderId()),
                order.completedCarries() > 0);
        carryAction(x + third + 4, y, third, "Complete", () -> CarryTracker.sessionService().finishOrder(order.orderId()),
                !terminal);
        // Cancel, Refund and Delete go through requestCarryDestructive, where the first click only
        // switches the label to a confirm prompt.
        carryAction(x + (third + 4) * 2, y, width - (third + 4) * 2,
                carryConfirmationLabel(order, CarryDestructiveAction.CANCEL, "Cancel"),
                () -> requestCarryDestructive(order, CarryDestructiveAction.CANCEL),
                !terminal);
        y += 25;

        // Refund is enabled while more has been received than refunded and the order is not
        // already refunded.
        carryAction(x, y, halfWidth(width),
                carryConfirmationLabel(order, CarryDestructiveAction.REFUND, "Refund"),
                () -> requestCarryDestructive(order, CarryDestructiveAction.REFUND),
                order.receivedPayment() > order.refundedPayment()
                        && order.status() != CarryStatus.REFUNDED);
        // Delete is enabled for every status.
        carryAction(x + halfWidth(width) + 4, y, width - halfWidth(width) - 4,
                carryConfirmationLabel(order, CarryDestructiveAction.DELETE, "Delete Order"),
                () -> requestCarryDestructive(order, CarryDestructiveAction.DELETE));
    }

    /**
     * Shorthand for an enabled carry button.
     */
    private void carryAction(int x, int y, int width, String label, Runnable action) {
        carryAction(x, y, width, label, action, true);
    }

    /**
     * Buttons narrower than 18 pixels, or whose bottom would come within 8 pixels of the screen
     * bottom, are not added. On short windows the lower rows are dropped instead of overlapping. A
     * disabled button gets a tooltip explaining why.
     */
    private void carryAction(int x, int y, int width, String label, Runnable action, boolean enabled) {
        if (width < 18 || y + 20 >= height - 8) {
            return;
        }
        Button widget = addRenderableWidget(Button.builder(Component.literal(label), button -> action.run())
                .bounds(x, y, width, 20)
                .build());
        widget.active = enabled;
        if (!enabled) {
            widget.setTooltip(Tooltip.create(Component.literal("Not available for this order in its current status.")));
        }
    }

    /**
     * Runs the action, then rebuilds so text fields reload their values from the changed draft.
     */
    private void presetButton(int x, int y, int width, String label, Runnable action) {
        addRenderableWidget(Button.builder(Component.literal(label), button -> {
                    action.run();
                    rebuildWidgets();
                })
                .bounds(x, y, width, 20)
                .build());
    }

    /**
     * Builds an edit box that uses the label as both its message and its hint, loads the value
     * (null as empty) and then attaches the responder. Because the responder is attached after
     * setValue, the initial load does not write back into the draft.
     */
    private EditBox textField(
            int x,
            int y,
            int width,
            String hint,
            int maxLength,
            String value,
            Consumer<String> responder
    ) {
        EditBox field = addRenderableWidget(new EditBox(font, x, y, width, 20, Component.literal(hint)));
        field.setHint(Component.literal(hint));
        field.setMaxLength(maxLength);
        field.setValue(value == null ? "" : value);
        field.setResponder(responder);
        return field;
    }

    /**
     * Switches to carry mode and leaves the member carry context. It then builds a draft from
     * defaults or from an existing order, and the rebuild shows the form in place of the order
     * controls.
     */
    private void openCarryForm(CarryOrder existing, String prefilledCustomer) {
        mode = Mode.CARRY;
        memberCarryContext = false;
        if (existing == null) {
            // A new order starts from the default service preset with one carry and 0 received.
            // The per-boss price comes from the saved preset, or is 0 when presets are off.
            CarryServicePreset preset = CarryServicePreset.parse(SkyLumeSettings.get().carryDefaultService);
            SlayerType type = preset.slayerType();
            SlayerTier tier = preset.slayerTier();
            carryDraft = new CarryDraft(
                    null,
                    prefilledCustomer == null ? "" : prefilledCustomer,
                    type,
                    tier,
                    "1",
                    Long.toString(SkyLumeSettings.get().carryUsePricePresets
                            ? SkyLumeSettings.carryPricePreset(type, tier)
                            : 0L),
                    "",
                    "0",
                    "",
                    ""
            );
            // Hints at From Party only when import is on, no customer was given and the party has
            // members.
            if (SkyLumeSettings.get().carryImportPartyMembers
                    && prefilledCustomer == null
                    && !PartyRoster.stateService().snapshot().members().isEmpty()) {
                status = Component.literal("Party detected. Use From Party to choose the customer.");
            }
        } else {
            // Editing selects the order so it stays highlighted after saving. A null fixed price
            // becomes an empty field, which saveCarryDraft turns back into null.
            selectedOrderId = existing.orderId();
            carryDraft = new CarryDraft(
                    existing.orderId(),
                    existing.customer().playerName(),
                    existing.slayerType(),
                    existing.slayerTier(),
                    Integer.toString(existing.orderedCarries()),
                    Long.toString(existing.pricePerBoss()),
                    existing.fixedTotalPrice() == null ? "" : Long.toString(existing.fixedTotalPrice()),
                    Long.toString(existing.receivedPayment()),
                    existing.note(),
                    existing.assignedCarrier() == null ? "" : existing.assignedCarrier()
            );
        }
        rebuildWidgets();
    }

    /**
     * Overwrites the typed per-boss price with the saved preset for the current type and tier, but
     * only when presets are enabled; otherwise the typed value stays.
     */
    private void applySavedPrice(CarryDraft draft) {
        if (!SkyLumeSettings.get().carryUsePricePresets) {
            return;
        }
        draft.pricePerBoss = Long.toString(SkyLumeSettings.carryPricePreset(draft.slayerType, draft.slayerTier));
    }

    private void saveCarryDraft() {
        CarryDraft draft = carryDraft;
        if (draft == null) {
            return;
        }
        try {
            // The trimmed name must be 3 to 16 letters, digits or underscores, so "ab" or "a-b"
            // fails with a message.
            String playerName = draft.customer == null ? "" : draft.customer.trim();
            if (!playerName.matches("[A-Za-z0-9_]{3,16}")) {
                throw new IllegalArgumentException("The customer must have a valid Minecraft name.");
            }
            // Every field is parsed before any service call, so one invalid field aborts the save
            // without creating or changing an order.
            int ordered = parsePositiveInt(draft.orderedCarries, "Number of carries");
            long price = parseCoins(draft.pricePerBoss);
            Long fixed = draft.fixedTotalPrice == null || draft.fixedTotalPrice.isBlank()
                    ? null
                    : parseCoins(draft.fixedTotalPrice);
            long received = parseCoins(draft.receivedPayment);
            // The tier is checked against the type before the order is written.
            draft.slayerType.validateTier(draft.slayerTier);
            CarryCustomer customer = carryCustomer(playerName);
            // New order: create it, record the received amount only if it is positive, then assign
            // the carrier only if one was typed. The new id becomes the selection.
            if (draft.editingOrderId == null) {
                UUID id = CarryTracker.sessionService().createOrder(
                        customer,
                        draft.slayerType,
                        draft.slayerTier,
                        ordered,
                        price,
                        fixed,
                        draft.note
                );
                if (received > 0L) {
                    CarryTracker.sessionService().recordPayment(id, received);
                }
                if (draft.assignedCarrier != null && !draft.assignedCarrier.isBlank()) {
                    CarryTracker.sessionService().assignCarrier(id, draft.assignedCarrier);
                }
                selectedOrderId = id;
                status = Component.literal("Carry order added.");
            } else {
                // An edit passes every field in one call, including the received amount and the
                // carrier text as typed.
                CarryTracker.sessionService().editOrder(
                        draft.editingOrderId,
                        customer,
                        draft.slayerType,
                        draft.slayerTier,
                        ordered,
                        price,
                        fixed,
                        received,
                        draft.note,
                        draft.assignedCarrier
                );
                selectedOrderId = draft.editingOrderId;
                status = Component.literal("Carry order updated.");
            }
            // The draft is cleared only after success. On failure the form stays with all its
            // text, and the error message becomes the status.
            carryDraft = null;
            rebuildWidgets();
        } catch (IllegalArgumentException | ArithmeticException exception) {
            // An exception without a message falls back to a generic text.
            status = Component.literal(exception.getMessage() == null
                    ? "Invalid carry data."
                    : exception.getMessage());
        }
    }

    /**
     * Prefers the party member's identity and online data. For a name not in the party, a customer
     * is created from the name and the current time.
     */
    private CarryCustomer carryCustomer(String playerName) {
        Optional<PartyMember> partyMember = PartyRoster.stateService().snapshot().member(playerName);
        if (partyMember.isPresent()) {
            PartyMember member = partyMember.get();
            return new CarryCustomer(member.uuid(), member.playerName(), member.normalizedName(),
                    member.displayName(), member.online(), member.lastSeenAt());
        }
        return CarryCustomer.create(playerName, System.currentTimeMillis());
    }

    /**
     * Records one completion through the same call used for detected completions, with manual
     * evidence marked confirmed and stamped with the current time.
     */
    private void addManualCompletion(UUID orderId) {
        CarryTracker.sessionService().completeOrder(orderId,
                new DetectionEvidence("MANUAL", "Party Manager +1", System.currentTimeMillis(),
                        DetectionConfidence.CONFIRMED));
        status = Component.literal("One carry was recorded.");
    }

    /**
     * A fixed total wins when set: 900000 stays 900000 whatever the count. Otherwise the result is
     * price times count, e.g. 250000 × 4 = 1000000. The count is validated first in both cases.
     * multiplyExact throws ArithmeticException on long overflow, and the callers catch it.
     */
    private long draftTotal(CarryDraft draft) {
        int amount = parsePositiveInt(draft.orderedCarries, "Number of carries");
        if (draft.fixedTotalPrice != null && !draft.fixedTotalPrice.isBlank()) {
            return parseCoins(draft.fixedTotalPrice);
        }
        return Math.multiplyExact(parseCoins(draft.pricePerBoss), amount);
    }

    /**
     * Strips spaces, underscores and commas, so "1 000_000" and "1,000,000" both give 1000000.
     * Blank or null gives 0. Non-numbers and negatives throw IllegalArgumentException with a
     * user-facing message.
     */
    private static long parseCoins(String value) {
        String normalized = value == null ? "" : value.replace(" ", "").replace("_", "").replace(",", "");
        if (normalized.isBlank()) {
            return 0L;
        }
        long parsed;
        try {
            parsed = Long.parseLong(normalized);
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException("The coin amount is invalid.");
        }
        if (parsed < 0L) {
            throw new IllegalArgumentException("The coin amount cannot be negative.");
        }
        return parsed;
    }

    /**
     * Trims, then parses. Zero, negatives, blanks and non-numbers all end as an
     * IllegalArgumentException naming the field, e.g. "Number of carries must be at least 1."
     */
    private static int parsePositiveInt(String value, String label) {
        try {
            int parsed = Integer.parseInt(value == null ? "" : value.trim());
            if (parsed <= 0) {
                throw new NumberFormatException();
            }
            return parsed;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(label + " must be at least 1.");
        }
    }

    /**
     * Width of each of two buttons separated by a 4-pixel gap: 345 gives 170.
     */
    private static int halfWidth(int width) {
        return (width - 4) / 2;
    }

    /**
     * Same size and space limits as carryAction, but with a translated label and no disabled
     * state.
     */
    private void actionButton(int x, int y, int width, String key, Runnable action) {
        if (width < 18 || y + 20 >= height - 8) {
            return;
        }
        addRenderableWidget(Button.builder(Component.translatable(key), button -> action.run())
                .bounds(x, y, width, 20)
                .build());
    }

    @Override
    public void tick() {
        super.tick();
        PartyState state = PartyRoster.stateService().snapshot();
        if (refreshButton != null) {
            // Refresh can be clicked only when no refresh is running and the cooldown has fully
            // run out.
            refreshButton.active = !state.refreshing() && PartyRoster.refreshCooldownRemainingMillis() == 0L;
        }
        // Runs every tick, so a sent command is confirmed or times out even when the party state
        // does not change.
        checkServerConfirmation(state);
        // Rebuilds only when the party state stamp moves. A selection whose member has left is
        // dropped first, so the new controls never target them.
        if (state.updatedAt() != renderedStateUpdate) {
            renderedStateUpdate = state.updatedAt();
            if (selectedName != null && state.member(selectedName).isEmpty()) {
                selectedName = null;
            }
            rebuildWidgets();
        }
        CarrySession carrySession = CarryTracker.sessionService().snapshot();
        // Same for the carry session: an order that has vanished is deselected before the rebuild.
        if (carrySession.updatedAt() != renderedCarryUpdate) {
            renderedCarryUpdate = carrySession.updatedAt();
            if (selectedOrderId != null && carrySession.order(selectedOrderId).isEmpty()) {
                selectedOrderId = null;
            }
            rebuildWidgets();
        }
        UUID pendingId = CarryTracker.detectionService().pendingDecision()
                .map(CarryDetectionDecision::decisionId)
                .orElse(null);
        // A new or cleared detection decision rebuilds so its buttons appear or disappear. Details
        // collapse once no decision remains.
        if (!Objects.equals(pendingId, renderedPendingDecisionId)) {
            renderedPendingDecisionId = pendingId;
            if (pendingId == null) {
                showDetectionDetails = false;
            }
            rebuildWidgets();
        }
        UUID pendingTradeId = CarryTracker.pendingTradeProposal()
                .map(proposal -> proposal.trade().tradeId())
                .orElse(null);
        // A different pending trade restarts the candidate choice at the first candidate.
        if (!Objects.equals(pendingTradeId, renderedPendingTradeId)) {
            renderedPendingTradeId = pendingTradeId;
            selectedTradeCandidateIndex = 0;
            rebuildWidgets();
        }
    }

    private void refresh() {
        // In the test sandbox the refresh is refused and nothing is requested.
        if (DeveloperTestSandbox.isActive()) {
            status = Component.literal("Party refresh is disabled in the local test sandbox.");
            return;
        }
        // Maps the refresh result to a status. The cooldown text rounds the remaining milliseconds
        // up to whole seconds, with at least 1: 1500 ms shows 2, 200 ms shows 1.
        status = switch (PartyRoster.requestRefreshDetailed(minecraft)) {
            case SENT -> Component.translatable("skylume.party.refresh_requested");
            case NO_CONNECTION -> Component.translatable("skylume.party.refresh_unavailable");
            case ALREADY_REFRESHING -> Component.translatable("skylume.party.refreshing");
            case COOLDOWN -> Component.translatable(
                    "skylume.party.refresh_cooldown",
                    Math.max(1L, (PartyRoster.refreshCooldownRemainingMillis() + 999L) / 1000L)
            );
        };
    }

    private void requestServerAction(PartyServerAction action, PartyMember member) {
        // Kick and transfer may need a confirm click, depending on their settings. Promote and
        // demote are sent at once.
        boolean confirmationRequired = switch (action) {
            case KICK -> SkyLumeSettings.get().partyManagerConfirmKick;
            case TRANSFER -> SkyLumeSettings.get().partyManagerConfirmTransfer;
            default -> false;
        };
        if (confirmationRequired) {
            // Stores the target by normalized name rather than the member object, so the confirm
            // step re-reads the member from the current state.
            pendingConfirmation = new PendingConfirmation(action, member.normalizedName());
            status = Component.translatable(
                    "skylume.party_manager.status.confirm_action",
                    Component.translatable("skylume.party_manager.action." + action.name().toLowerCase(Locale.ROOT)),
                    member.playerName()
            );
            rebuildWidgets();
        } else {
            sendServerAction(action, member);
        }
    }

    private void confirmServerAction() {
        // The pending request is cleared before sending. If the target has left the party by now,
        // nothing is sent, but the widgets still rebuild.
        PendingConfirmation confirmation = pendingConfirmation;
        if (confirmation == null) {
            return;
        }
        pendingConfirmation = null;
        PartyRoster.stateService().snapshot().member(confirmation.targetNormalizedName())
                .ifPresent(member -> sendServerAction(confirmation.action(), member));
        rebuildWidgets();
    }

    private void sendServerAction(PartyServerAction action, PartyMember member) {
        // In the test sandbox no command is sent and no wait is started.
        if (DeveloperTestSandbox.isActive()) {
            status = Component.literal("Server party commands are disabled in the local test sandbox.");
            return;
        }
        // Permission is checked again against a fresh snapshot, because ranks may have changed
        // since the button was built.
        PartyState state = PartyRoster.stateService().snapshot();
        PartyMember local = localMember(state).orElse(null);
        if (!PartyActionPolicy.canUse(local, member, action)) {
            status = Component.translatable("skylume.party_manager.status.no_permission");
            return;
        }
        // Without a connection nothing is sent and nothing is awaited.
        if (minecraft.getConnection() == null) {
            status = Component.translatable("skylume.party_manager.status.no_connection");
            return;
        }
        // The command text has no leading slash; it goes through the connection's command method.
        String command = switch (action) {
            case KICK -> "party kick " + member.playerName();
            case TRANSFER -> "party transfer " + member.playerName();
            case PROMOTE -> "party promote " + member.playerName();
            case DEMOTE -> "party demote " + member.playerName();
        };
        minecraft.getConnection().sendCommand(command);
        // The target's rank at send time is kept so that a later rank change can confirm a promote
        // or demote.
        awaitingServerAction = new AwaitingServerAction(
                action, member.normalizedName(), member.partyRank(), System.currentTimeMillis());
        status = Component.translatable("skylume.party_manager.status.awaiting_confirmation", member.playerName());
    }

    /**
     * Judges from the roster alone whether the command took effect. A kick is confirmed when the
     * target is gone, and a transfer when the target is the leader. A promote or demote is
     * confirmed when the rank's ordinal moved below or above the one recorded at send time. Lower
     * ordinals also sort first in sortedPartyMembers.
     */
    private void checkServerConfirmation(PartyState state) {
        AwaitingServerAction pending = awaitingServerAction;
        if (pending == null) {
            return;
        }
        PartyMember target = state.members().get(pending.targetNormalizedName());
        boolean confirmed = switch (pending.action()) {
            case KICK -> target == null;
            case TRANSFER -> pending.targetNormalizedName().equals(state.leaderNormalizedName());
            case PROMOTE -> target != null && target.partyRank().ordinal() < pending.originalRank().ordinal();
            case DEMOTE -> target != null && target.partyRank().ordinal() > pending.originalRank().ordinal();
        };
        if (confirmed) {
            awaitingServerAction = null;
            status = Component.translatable("skylume.party_manager.status.confirmed");
        } else if (System.currentTimeMillis() - pending.sentAt() > 10_000L) {
            awaitingServerAction = null;
            status = Component.translatable("skylume.party_manager.status.not_confirmed");
        }
    }

    /**
     * Loads an optional profile viewer screen class by name and builds it with the player name
     * through a constructor taking one String. A missing class, a missing constructor or a link
     * failure is logged at debug level, and any failure ends with the unavailable status.
     */
    private void openProfile(PartyMember member) {
        try {
            Class<?> type = Class.forName("de.hysky.skyblocker.skyblock.profileviewer.ProfileViewerScreen");
            Constructor<?> constructor = type.getConstructor(String.class);
            Object screen = constructor.newInstance(member.playerName());
            // An object that is not a Screen also falls through to the unavailable status.
            if (screen instanceof Screen profileScreen) {
                minecraft.setScreen(profileScreen);
                return;
            }
        } catch (ReflectiveOperationException | LinkageError exception) {
            SkyLumeClient.LOGGER.debug("Skyblocker Profile Viewer is unavailable", exception);
        }
        status = Component.translatable("skylume.party_manager.status.profile_unavailable");
    }

    /**
     * Cycles one-of-each → no dupes → custom → one-of-each and keeps the allowed duplicates.
     * Custom and one-of-each start from the one-of-each counts, while no dupes keeps no counts.
     */
    private void cycleCompositionMode() {
        PartyClassSetup current = PartyRoster.stateService().snapshot().classSetup();
        PartyClassSetup next = switch (current.mode()) {
            case ONE_OF_EACH -> new PartyClassSetup(PartyCompositionMode.NO_DUPES, Map.of(), current.allowedDuplicates());
            case NO_DUPES -> new PartyClassSetup(PartyCompositionMode.CUSTOM, PartyClassSetup.oneOfEach().desiredCounts(), current.allowedDuplicates());
            case CUSTOM -> new PartyClassSetup(PartyCompositionMode.ONE_OF_EACH, PartyClassSetup.oneOfEach().desiredCounts(), current.allowedDuplicates());
        };
        applyClassSetup(next);
    }

    /**
     * A count never drops below 0: pressing - on a count of 0 leaves it at 0.
     */
    private void adjustCustomCount(DungeonClass dungeonClass, int delta) {
        PartyClassSetup setup = PartyRoster.stateService().snapshot().classSetup();
        applyClassSetup(setup.withDesired(dungeonClass, Math.max(0, setup.desired(dungeonClass) + delta)));
    }

    /**
     * Flips whether this class may appear more than once, keeping the rest of the setup.
     */
    private void toggleDuplicate(DungeonClass dungeonClass) {
        PartyClassSetup setup = PartyRoster.stateService().snapshot().classSetup();
        applyClassSetup(setup.withAllowedDuplicate(dungeonClass, !setup.allowedDuplicates().contains(dungeonClass)));
    }

    /**
     * The same setup goes to the stored settings and then to the live party state.
     */
    private void applyClassSetup(PartyClassSetup setup) {
        SkyLumeSettings.savePartyClassSetup(setup);
        PartyRoster.stateService().setClassSetup(setup);
    }

    @Override
    public boolean keyPressed(KeyEvent key) {
        // A focused text field receives every key, so arrow keys move its cursor instead of the
        // selection.
        if (getFocused() instanceof EditBox) {
            return super.keyPressed(key);
        }
        // Arrow keys move by one entry and page keys by five. Any other key goes to the default
        // handling.
        int delta = switch (key.key()) {
            case GLFW.GLFW_KEY_DOWN -> 1;
            case GLFW.GLFW_KEY_UP -> -1;
            case GLFW.GLFW_KEY_PAGE_DOWN -> 5;
            case GLFW.GLFW_KEY_PAGE_UP -> -5;
            default -> 0;
        };
        if (delta == 0) {
            return super.keyPressed(key);
        }
        // Carry navigation follows the drawn group order. With 4 orders and the third selected,
        // Page Down clamps to the last, index 3. With nothing selected, any of these keys picks
        // index 0.
        if (mode == Mode.CARRY) {
            List<CarryOrder> orders = carryNavigationOrders(CarryTracker.sessionService().snapshot());
            // An empty list still consumes the key.
            if (orders.isEmpty()) {
                return true;
            }
            int current = -1;
            for (int index = 0; index < orders.size(); index++) {
                if (orders.get(index).orderId().equals(selectedOrderId)) {
                    current = index;
                }
            }
            int next = Math.max(0, Math.min(orders.size() - 1, current < 0 ? 0 : current + delta));
            selectedOrderId = orders.get(next).orderId();
            // Moving the selection drops an open form and any pending two-click action on the
            // previous order.
            carryDraft = null;
            pendingCarryConfirmation = null;
            ensureCarrySelectionVisible(next);
        } else {
            // Members are walked in the same rank-then-join order the list is drawn in.
            List<PartyMember> members = sortedPartyMembers(PartyRoster.stateService().snapshot());
            if (members.isEmpty()) {
                return true;
            }
            int current = -1;
            for (int index = 0; index < members.size(); index++) {
                if (members.get(index).normalizedName().equals(selectedName)) {
                    current = index;
                }
            }
            int next = Math.max(0, Math.min(members.size() - 1, current < 0 ? 0 : current + delta));
            selectedName = members.get(next).normalizedName();
            // Keyboard selection always shows the party controls, not the carry context.
            memberCarryContext = false;
            ensureMemberSelectionVisible(next);
        }
        rebuildWidgets();
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // The scrollbar is configured and tried first, then the widgets, then the card regions
        // from the last frame.
        configureActiveScrollbar();
        if (activeScrollbar().mouseClicked(click)) {
            return true;
        }
        if (super.mouseClicked(click, doubled)) {
            return true;
        }
        if (mode == Mode.CARRY) {
            for (CarryCard card : carryCards) {
                if (card.contains(click.x(), click.y())) {
                    selectedOrderId = card.order().orderId();
                    carryDraft = null;
                    pendingCarryConfirmation = null;
                    // Any button selects a row, but only a left click (button 0) starts a drag.
                    if (click.button() == 0) {
                        draggingOrderId = card.order().orderId();
                    }
                    rebuildWidgets();
                    return true;
                }
            }
            return false;
        }
        for (MemberCard card : memberCards) {
            if (card.contains(click.x(), click.y())) {
                selectedName = card.member().normalizedName();
                // A right click (button 1) opens the member's carry context and any other button
                // the party controls. Either way a pending kick or transfer is dropped.
                memberCarryContext = click.button() == 1;
                pendingConfirmation = null;
                rebuildWidgets();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        // Only the scrollbar handles drags. Carry rows are moved on release, using
        // draggingOrderId.
        configureActiveScrollbar();
        if (activeScrollbar().mouseDragged(click)) {
            return true;
        }
        return super.mouseDragged(click, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        if (activeScrollbar().mouseReleased(click)) {
            return true;
        }
        // Once released in carry mode the drag ends whether or not it lands on a row. Dropping on
        // a different row moves the dragged order to that row's queue position; dropping on itself
        // or on empty space changes nothing.
        if (mode == Mode.CARRY && draggingOrderId != null) {
            UUID dragged = draggingOrderId;
            draggingOrderId = null;
            for (CarryCard card : carryCards) {
                if (card.contains(click.x(), click.y()) && !card.order().orderId().equals(dragged)) {
                    CarryTracker.sessionService().reorder(dragged, card.order().queuePosition());
                    status = Component.literal("Queue position updated.");
                    return true;
                }
            }
        }
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        Layout layout = layout();
        // Only the list pane on the left reacts. Each scroll event moves one row, and a positive
        // amount (scrolling up) lowers the offset.
        if (mode == Mode.CARRY
                && mouseX >= layout.left() + 8
                && mouseX < layout.detailLeft() - GAP
                && mouseY >= layout.contentTop()
                && mouseY < layout.bottom() - 8
                && verticalAmount != 0.0D) {
            carryScroll = clampCarryScroll(carryScroll + (verticalAmount > 0.0D ? -1 : 1));
            return true;
        }
        // In carry mode the check above already handles scrolls inside the pane and this one has
        // the same bounds, so in practice it acts only in party mode.
        if (mouseX >= layout.left() + 8
                && mouseX < layout.detailLeft() - GAP
                && mouseY >= layout.contentTop()
                && mouseY < layout.bottom() - 8
                && verticalAmount != 0.0D) {
            memberScroll = clampScroll(memberScroll + (verticalAmount > 0.0D ? -1 : 1));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Layout layout = layout();
        // Carry mode takes its colors from the carry theme group and party mode from the general
        // one.
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(mode == Mode.CARRY
                ? SkyLumeTheme.Group.CARRY
                : SkyLumeTheme.Group.GUI);
        // Backgrounds come first so the widgets drawn by super appear above them, and the text
        // drawn afterwards appears above both.
        graphics.fill(layout.left(), layout.top(), layout.right(), layout.bottom(), palette.panel);
        graphics.fill(layout.left() + 2, layout.top() + 2, layout.right() - 2,
                layout.top() + HEADER_HEIGHT - 5, palette.header);
        // Left list pane, upper detail pane and lower composition pane. The detail pane ends 5
        // pixels above compositionTop.
        graphics.fill(layout.left() + 7, layout.contentTop() - 2, layout.detailLeft() - GAP, layout.bottom() - 7,
                withOpacity(palette.slot, 0.45F));
        graphics.fill(layout.detailLeft(), layout.contentTop() - 2, layout.right() - 7,
                layout.compositionTop() - 5, withOpacity(palette.slot, 0.42F));
        graphics.fill(layout.detailLeft(), layout.compositionTop(), layout.right() - 7,
                layout.bottom() - 7, withOpacity(palette.slot, 0.42F));

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Carry mode draws its own header and panes and then returns, skipping all the party text.
        if (mode == Mode.CARRY) {
            renderCarryMode(graphics, layout, palette, mouseX, mouseY);
            configureActiveScrollbar();
            carryScrollbar.extractRenderState(graphics);
            return;
        }

        PartyState state = PartyRoster.stateService().snapshot();
        ClassComposition composition = state.classComposition();
        graphics.text(font, Component.translatable("skylume.party_manager.title"),
                layout.left() + 12, layout.top() + 8, palette.highlight, true);
        // Member count against the target size from targetSize, e.g. 3 of 5.
        graphics.text(font,
                Component.translatable("skylume.party_manager.members_count",
                        state.members().size(), targetSize(state.classSetup())),
                layout.left() + 12, layout.top() + 23, palette.text, false);
        // With no known leader, the translated unknown label is shown.
        String leader = state.leader()
                .map(PartyMember::playerName)
                .orElse(Component.translatable("skylume.party_manager.unknown").getString());
        graphics.text(font, Component.translatable("skylume.party_manager.leader", leader),
                layout.left() + 145, layout.top() + 23, palette.text, false);
        String missing = composition.missingClasses().isEmpty()
                ? Component.translatable("skylume.party_manager.none").getString()
                : missingText(composition);
        graphics.text(font, Component.translatable("skylume.party_manager.missing", missing),
                layout.left() + 12, layout.top() + 36, palette.muted, false);
        // Prefers the last successful refresh time and falls back to the state's update stamp when
        // there has been none (0).
        long updatedAt = state.lastSuccessfulRefreshAt() > 0L ? state.lastSuccessfulRefreshAt() : state.updatedAt();
        graphics.text(font, Component.translatable("skylume.party_manager.updated",
                        PartyHud.freshness(updatedAt, System.currentTimeMillis())),
                layout.left() + 270, layout.top() + 23, palette.muted, false);
        graphics.text(font, status, layout.left() + 12, layout.top() + 57, palette.text, false);

        renderMemberList(graphics, state, layout, palette, mouseX, mouseY);
        renderDetails(graphics, state, layout, palette);
        renderComposition(graphics, composition, layout, palette);
        // The scrollbar is configured after renderMemberList has clamped the offset for this
        // frame.
        configureActiveScrollbar();
        memberScrollbar.extractRenderState(graphics);
    }

    private void renderCarryMode(GuiGraphicsExtractor graphics, Layout layout, SkyLumeTheme.Palette palette, int mouseX, int mouseY) {
        CarrySession session = CarryTracker.sessionService().snapshot();
        // Customer of the first active order, or "None".
        String activeCustomer = session.activeOrders().stream()
                .findFirst()
                .map(order -> order.customer().playerName())
                .orElse("None");
        graphics.text(font, Component.literal("Slayer Carry"), layout.left() + 12, layout.top() + 7,
                palette.highlight, true);
        graphics.text(font, status, layout.left() + 145, layout.top() + 7, palette.text, false);
        graphics.text(font, Component.literal("Active customer: " + activeCustomer
                        + "   |   Queue: " + session.waitingCustomerCount() + " customers"
                        + "   |   Completed: " + session.completedCarries()),
                layout.left() + 12, layout.top() + 21, palette.text, false);
        // While the session is paused, this line switches to the highlight color and ends with a
        // paused marker.
        graphics.text(font, Component.literal("Session revenue: " + formatFullCoins(session.incomeThisSession())
                        + "   |   Lifetime: " + formatFullCoins(CarryHistoryStore.incomeTotal(session))
                        + "   |   Outstanding: " + formatFullCoins(session.totalOutstanding())
                        + (session.paused() ? "   |   SESSION PAUSED" : "")),
                layout.left() + 12, layout.top() + 34,
                session.paused() ? palette.highlight : palette.muted, false);

        renderCarryQueue(graphics, session, layout, palette, mouseX, mouseY);
        renderCarryDetails(graphics, session, layout, palette);
        renderDetectionDebug(graphics, layout, palette);
    }

    private void renderCarryQueue(
            GuiGraphicsExtractor graphics,
            CarrySession session,
            Layout layout,
            SkyLumeTheme.Palette palette,
            int mouseX,
            int mouseY
    ) {
        // Regions are rebuilt from scratch each frame, so only rows drawn in this frame can be
        // clicked.
        carryCards.clear();
        List<CarryOrder> visible = visibleCarryOrders(session);
        // Clamped again here because orders may have been removed since the last scroll.
        carryScroll = clampCarryScroll(carryScroll);
        int x = layout.left() + 12;
        int width = layout.detailLeft() - x - GAP - 4;
        // Each row is 39 tall plus a 4-pixel gap (43). Each group header adds 17 before its rows
        // and 6 after them (23). clampCarryScroll counts the same 43 and 23.
        int y = layout.contentTop() + 5 - carryScroll * 43;
        int clipTop = layout.contentTop();
        int clipBottom = layout.bottom() - 10;
        // Clips drawing to the list pane so rows scrolled partly out of view are cut off at its
        // edges.
        graphics.enableScissor(layout.left() + 8, clipTop, layout.detailLeft() - GAP, clipBottom);
        if (visible.isEmpty()) {
            graphics.text(font, Component.literal("No carry orders. Click + Carry to begin."),
                    x + 6, y + 8, palette.muted, false);
        }
        // Groups are drawn in enum order: active orders first, then waiting, then finished ones.
        // Empty groups get no header.
        for (CarryGroup group : CarryGroup.values()) {
            List<CarryOrder> groupOrders = visible.stream().filter(group::contains).toList();
            if (groupOrders.isEmpty()) {
                continue;
            }
            graphics.text(font, Component.literal(group.label), x + 2, y + 2, group.color(palette), true);
            y += 17;
            for (CarryOrder order : groupOrders) {
                int rowHeight = 39;
                // Rows entirely outside the clip are skipped but still advance y. They get no hit
                // region, so hidden rows cannot be clicked.
                if (y + rowHeight < clipTop || y >= clipBottom) {
                    y += 43;
                    continue;
                }
                boolean selected = order.orderId().equals(selectedOrderId);
                boolean dragging = order.orderId().equals(draggingOrderId);
                // The selected row uses the header color; an order being dragged also gets the
                // accent outline.
                int background = selected
                        ? withOpacity(palette.header, 0.92F)
                        : withOpacity(palette.panel, 0.72F);
                graphics.fill(x, y, x + width, y + rowHeight, background);
                if (selected || dragging) {
                    graphics.outline(x, y, width, rowHeight, dragging ? palette.accent : palette.highlight);
                }
                String head = order.customer().playerName()
                        + "   " + slayerLabel(order.slayerType()) + " " + tierLabel(order.slayerTier());
                // Offline customers are drawn in the muted color.
                graphics.text(font, Component.literal(fitText(head, width - 14)), x + 7, y + 5,
                        order.customer().online() ? palette.text : palette.muted, true);
                String progress = order.completedCarries() + "/" + order.orderedCarries()
                        + "   " + paymentLabel(order.paymentStatus());
                graphics.text(font, Component.literal(progress), x + 7, y + 18,
                        paymentColor(order.paymentStatus(), palette), false);
                // The queue position is shown 1-based, so position 0 reads #1.
                graphics.text(font, Component.literal(statusLabel(order.status()) + "   #" + (order.queuePosition() + 1)),
                        x + 7, y + 29, palette.muted, false);
                carryCards.add(new CarryCard(order, x, y, width, rowHeight));
                y += 43;
            }
            y += 6;
        }
        graphics.disableScissor();
        // The drag hint appears at the bottom of the pane only while the mouse is over a drawn
        // row.
        for (CarryCard card : carryCards) {
            if (card.contains(mouseX, mouseY)) {
                graphics.text(font, Component.literal("Drag to change queue position"),
                        layout.left() + 15, layout.bottom() - 18, palette.muted, false);
                break;
            }
        }
    }

    private void renderCarryDetails(
            GuiGraphicsExtractor graphics,
            CarrySession session,
            Layout layout,
            SkyLumeTheme.Palette palette
    ) {
        int x = layout.detailLeft() + 10;
        int y = layout.contentTop() + 6;
        // Same priority as initCarryMode: trade, detection, form, selected order. Each branch
        // returns, so only one kind of detail is drawn.
        Optional<TradeMatchProposal> pendingTrade = CarryTracker.pendingTradeProposal();
        if (pendingTrade.isPresent()) {
            TradeMatchProposal proposal = pendingTrade.get();
            TradeMatchCandidate candidate = selectedTradeCandidate(proposal).orElse(null);
            // Match lines appear only when the chosen candidate's order still exists in the
            // session.
            CarryOrder order = candidate == null ? null : session.order(candidate.orderId()).orElse(null);
            graphics.text(font, Component.literal("Trade completed with " + proposal.trade().counterparty()),
                    x, y, palette.highlight, true);
            graphics.text(font, Component.literal("Received: " + formatFullCoins(proposal.trade().receivedCoins())
                    + "   Sent: " + formatFullCoins(proposal.trade().sentCoins())), x, y + 19, palette.text, false);
            if (order != null) {
                graphics.text(font, Component.literal("Match: " + order.customer().playerName()
                                + " · " + order.orderedCarries() + " × " + slayerLabel(order.slayerType())
                                + " " + tierLabel(order.slayerTier())),
                        x, y + 38, palette.accent, false);
                graphics.text(font, Component.literal("Total price: " + formatFullCoins(order.totalPrice())
                                + " · Outstanding: " + formatFullCoins(order.outstandingAmount())),
                        x, y + 54, palette.text, false);
            }
            // The line turns to the highlight color when the proposal is ambiguous.
            graphics.text(font, Component.literal("Items: " + (proposal.trade().containsItems() ? "yes" : "no")
                            + " · Candidates: " + proposal.candidates().size()),
                    x, y + 72, proposal.ambiguous() ? palette.highlight : palette.muted, false);
            // Warnings stop once the next line would reach contentTop+128, keeping them clear of
            // the trade buttons at +133.
            int warningY = y + 88;
            for (String warning : proposal.warnings()) {
                graphics.text(font, Component.literal("• " + warning), x, warningY, palette.highlight, false);
                warningY += 13;
                if (warningY >= layout.contentTop() + 128) {
                    break;
                }
            }
            return;
        }

        Optional<CarryDetectionDecision> pending = CarryTracker.detectionService().pendingDecision();
        if (pending.isPresent()) {
            CarryDetectionDecision decision = pending.get();
            graphics.text(font, Component.literal("Possible Slayer Completion"), x, y, palette.highlight, true);
            graphics.text(font, Component.literal("Customer: " + decision.customerName()), x, y + 19, palette.text, false);
            graphics.text(font, Component.literal("Slayer: " + slayerLabel(decision.slayerType())
                    + " " + tierLabel(decision.slayerTier())), x, y + 34, palette.text, false);
            // The denominator is the order's ordered count. If the order is gone, the larger of
            // the proposed progress and previous+1 is used: previous 2 and proposed 3 show "2/3 →
            // 3".
            graphics.text(font, Component.literal("Progress: " + decision.previousProgress() + "/"
                            + session.order(decision.orderId()).map(CarryOrder::orderedCarries)
                            .orElse(Math.max(decision.proposedProgress(), decision.previousProgress() + 1))
                            + " → " + decision.proposedProgress()),
                    x, y + 49, palette.accent, false);
            graphics.text(font, Component.literal("Confidence: " + decision.confidence()), x, y + 64,
                    palette.highlight, false);
            graphics.text(font, Component.literal(decision.reason()), x, y + 79, palette.muted, false);
            if (showDetectionDetails) {
                int evidenceY = y + 96;
                graphics.text(font, Component.literal("Evidence"), x, evidenceY, palette.accent, true);
                evidenceY += 14;
                for (DetectionEvidence evidence : decision.evidence()) {
                    // The cut-off is the same row formula as addPendingDetectionControls, so the
                    // list ends 7 pixels above the buttons.
                    int controlsY = Math.max(layout.contentTop() + 133, layout.compositionTop() - 27);
                    if (evidenceY >= controlsY - 7) {
                        break;
                    }
                    // Rejected evidence is drawn in the highlight color.
                    graphics.text(font, Component.literal("• " + evidence.type().name()
                                    + " [" + evidence.source() + "]"),
                            x, evidenceY, evidence.confidence() == DetectionConfidence.REJECTED
                                    ? palette.highlight : palette.text, false);
                    evidenceY += 12;
                }
            }
            return;
        }

        if (carryDraft != null) {
            graphics.text(font, Component.literal(carryDraft.editingOrderId == null ? "Add Carry" : "Edit Carry"),
                    x, y, palette.highlight, true);
            // Live preview recalculated from the draft strings each frame, with the refunded
            // amount taken as 0. Any parse or overflow error shows a prompt instead of the total.
            try {
                long total = draftTotal(carryDraft);
                long received = parseCoins(carryDraft.receivedPayment);
                PaymentStatus payment = CarryOrder.calculatePaymentStatus(total, received, 0L);
                graphics.text(font, Component.literal("Total: " + formatFullCoins(total)
                                + "   Payment: " + paymentLabel(payment)),
                        x, y + 15, paymentColor(payment, palette), false);
            } catch (IllegalArgumentException | ArithmeticException exception) {
                graphics.text(font, Component.literal("Payment: check the fields"), x, y + 15, palette.highlight, false);
            }
            return;
        }

        Optional<CarryOrder> selected = selectedCarry(session);
        graphics.text(font, Component.literal("Carry Card"), x, y, palette.highlight, true);
        if (selected.isEmpty()) {
            graphics.text(font, Component.literal("Select a customer in the queue."), x, y + 18, palette.muted, false);
            return;
        }
        CarryOrder order = selected.get();
        // The payment figures come from CarryAccounting.summarize rather than straight from the
        // order fields.
        CarryPaymentSummary payment = CarryAccounting.summarize(order);
        graphics.text(font, Component.literal(order.customer().displayName()), x, y + 18, palette.text, true);
        graphics.text(font, Component.literal(slayerLabel(order.slayerType()) + " " + tierLabel(order.slayerTier())
                        + "   " + order.completedCarries() + "/" + order.orderedCarries()),
                x, y + 32, palette.text, false);
        graphics.text(font, Component.literal("Status: " + statusLabel(order.status())
                        + "   Payment: " + paymentLabel(order.paymentStatus())),
                x, y + 46, paymentColor(order.paymentStatus(), palette), false);
        graphics.text(font, Component.literal("Agreed: " + formatFullCoins(payment.agreedTotalPrice())
                        + "   Per carry: " + formatFullCoins(payment.pricePerCompletedCarry())),
                x, y + 60, palette.text, false);
        graphics.text(font, Component.literal("Received: " + formatFullCoins(payment.receivedPayment())
                        + "   Refunded: " + formatFullCoins(payment.refundedPayment())),
                x, y + 74, palette.muted, false);
        graphics.text(font, Component.literal("Outstanding: " + formatFullCoins(payment.outstandingPayment())
                        + "   Overpayment: " + formatFullCoins(payment.overpayment())),
                x, y + 88, palette.muted, false);
        graphics.text(font, Component.literal("Carrier: " + (order.assignedCarrier() == null ? "-" : order.assignedCarrier())
                        + "   Queue position: " + (order.queuePosition() + 1)),
                x, y + 102, palette.muted, false);
        graphics.text(font, Component.literal("Note: " + (order.note().isBlank() ? "-" : order.note())),
                x, y + 116, palette.muted, false);
    }

    /**
     * Runs only with the debug setting on. It shows the detector state and at most the last 9
     * entries; with 20 entries it draws indexes 11 to 19. It stops earlier if the panel bottom is
     * reached.
     */
    private void renderDetectionDebug(GuiGraphicsExtractor graphics, Layout layout, SkyLumeTheme.Palette palette) {
        if (!SkyLumeSettings.get().carryDetectionDebug) {
            return;
        }
        List<CarryDetectionDebugEntry> entries = CarryTracker.detectionService().debugEntries();
        int x = layout.detailLeft() + 10;
        int y = layout.compositionTop() + 7;
        graphics.text(font, Component.literal("Detector debug: " + CarryTracker.detectionService().state()
                        + "  boss=" + abbreviate(CarryTracker.detectionService().activeBossFingerprint(), 18)),
                x, y, palette.highlight, true);
        y += 15;
        int start = Math.max(0, entries.size() - 9);
        for (int index = start; index < entries.size(); index++) {
            CarryDetectionDebugEntry entry = entries.get(index);
            if (y >= layout.bottom() - 14) {
                break;
            }
            graphics.text(font, Component.literal(entry.event() + " · " + entry.confidence()
                            + " · " + abbreviate(entry.detail(), 48)),
                    x, y, palette.muted, false);
            y += 12;
        }
    }

    private void renderMemberList(
            GuiGraphicsExtractor graphics,
            PartyState state,
            Layout layout,
            SkyLumeTheme.Palette palette,
            int mouseX,
            int mouseY
    ) {
        memberCards.clear();
        List<PartyMember> members = sortedPartyMembers(state);
        // Clamped each frame, since members may have left since the last scroll.
        memberScroll = clampScroll(memberScroll);
        int x = layout.left() + 12;
        int width = layout.detailLeft() - x - GAP - 4;
        // Cards start at contentTop+3 and step by MEMBER_CARD_HEIGHT, shifted up by whole cards
        // for the scroll offset.
        int y = layout.contentTop() + 3 - memberScroll * MEMBER_CARD_HEIGHT;
        int clipTop = layout.contentTop();
        int clipBottom = layout.bottom() - 10;
        PartyMember hoveredRole = null;
        graphics.enableScissor(layout.left() + 8, clipTop, layout.detailLeft() - GAP, clipBottom);
        if (members.isEmpty()) {
            graphics.text(font, Component.translatable("skylume.party_manager.empty"),
                    x + 8, y + 12, palette.muted, false);
        }
        for (PartyMember member : members) {
            int cardBottom = y + MEMBER_CARD_HEIGHT - 4;
            // Cards wholly outside the clip advance y but get no hit region.
            if (cardBottom < clipTop || y >= clipBottom) {
                y += MEMBER_CARD_HEIGHT;
                continue;
            }
            boolean selected = member.normalizedName().equals(selectedName);
            int background = selected
                    ? withOpacity(palette.header, 0.90F)
                    : withOpacity(palette.panel, 0.72F);
            graphics.fill(x, y, x + width, cardBottom, background);
            if (selected) {
                graphics.outline(x, y, width, MEMBER_CARD_HEIGHT - 4, palette.highlight);
            }

            PartyHud.renderHead(graphics, minecraft, member, x + 6, y + 7, 24);
            graphics.text(font, fitText(member.playerName(), Math.max(0, width - 70)), x + 35, y + 5,
                    member.online() ? palette.text : palette.muted, true);
            String rank = rankLabel(member.partyRank());
            // The leader's rank is drawn in the highlight color, other ranks in the accent color.
            graphics.text(font, rank, x + 35, y + 17,
                    member.partyRank() == PartyRank.LEADER ? palette.highlight : palette.accent, false);
            String planned = PartyHud.classLabel(member.plannedClass()).getString();
            // An unknown active class shows "-" on the card.
            String active = member.activeClass() == DungeonClass.UNKNOWN
                    ? "-"
                    : PartyHud.classLabel(member.activeClass()).getString();
            graphics.text(font, Component.translatable("skylume.party_manager.card.classes", planned, active),
                    x + 35, y + 29, palette.muted, false);
            // Age of the resolved class in milliseconds; no timestamp counts as infinitely old.
            // The source line is highlighted when a known source is older than 600000 ms, i.e. ten
            // minutes.
            long roleAge = member.resolvedClassUpdatedAt() <= 0L
                    ? Long.MAX_VALUE
                    : System.currentTimeMillis() - member.resolvedClassUpdatedAt();
            graphics.text(font, Component.translatable("skylume.party_manager.card.source",
                            PartyHud.sourceLabel(member.resolvedClassSource()),
                            PartyHud.freshness(member.resolvedClassUpdatedAt(), System.currentTimeMillis())),
                    x + 35, y + 41,
                    member.resolvedClassSource() != DungeonRoleSource.UNKNOWN && roleAge > 600_000L
                            ? palette.highlight
                            : palette.muted,
                    false);

            PartyHud.renderClassIcon(graphics, member.resolvedClass(), x + width - 27, y + 7, 18);
            // The class level shows "-" when none is known.
            graphics.text(font,
                    member.classLevel() == null ? "-" : Integer.toString(member.classLevel()),
                    x + width - 25, y + 28, palette.text, false);
            String marker = markerLabel(member);
            if (!marker.isEmpty()) {
                // The marker is right-aligned 34 pixels in from the card edge, so it sits left of
                // the class icon column.
                graphics.text(font, marker,
                        x + width - font.width(marker) - 34, y + 6,
                        palette.highlight, true);
            }
            memberCards.add(new MemberCard(member, x, y, width, MEMBER_CARD_HEIGHT - 4));
            // Hovering the 30-pixel icon column between y+4 and y+34 picks this member for the
            // role tooltip. The tooltip is drawn after the scissor is removed, so it is not
            // clipped by the pane.
            if (mouseX >= x + width - 30 && mouseX < x + width && mouseY >= y + 4 && mouseY < y + 34) {
                hoveredRole = member;
            }
            y += MEMBER_CARD_HEIGHT;
        }
        graphics.disableScissor();
        if (hoveredRole != null) {
            renderRoleTooltip(graphics, hoveredRole, mouseX, mouseY);
        }
    }

    private void renderDetails(
            GuiGraphicsExtractor graphics,
            PartyState state,
            Layout layout,
            SkyLumeTheme.Palette palette
    ) {
        int x = layout.detailLeft() + 10;
        int y = layout.contentTop() + 6;
        // Without a selected member, only the prompt to choose one is drawn.
        Optional<PartyMember> selected = selectedMember(state);
        graphics.text(font, Component.translatable("skylume.party_manager.details"), x, y, palette.highlight, true);
        if (selected.isEmpty()) {
            graphics.text(font, Component.translatable("skylume.party_manager.select_member"),
                    x, y + 17, palette.muted, false);
            return;
        }
        PartyMember member = selected.get();
        PartyHud.renderHead(graphics, minecraft, member, x, y + 16, 30);
        graphics.text(font, member.playerName(), x + 38, y + 16, member.online() ? palette.text : palette.muted, true);
        graphics.text(font, rankLabel(member.partyRank()) + " | "
                        + Component.translatable(member.online()
                                ? "skylume.party_hud.online"
                                : "skylume.party_hud.offline").getString(),
                x + 38, y + 29, palette.muted, false);

        // Unlike the card, the detail view shows the unknown active class by its label instead of
        // "-".
        String planned = PartyHud.classLabel(member.plannedClass()).getString();
        String active = PartyHud.classLabel(member.activeClass()).getString();
        // Each class line is followed by a short tag naming where the class came from, from
        // sourceMarker.
        graphics.text(font, Component.translatable(
                        "skylume.party_manager.detail.planned",
                        planned,
                        sourceMarker(member.plannedClassSource())
                ), x, y + 52, palette.text, false);
        graphics.text(font, Component.translatable(
                        "skylume.party_manager.detail.active",
                        active,
                        sourceMarker(member.activeClassSource())
                ), x, y + 64, palette.text, false);
        graphics.text(font, Component.translatable("skylume.party_manager.detail.freshness",
                        PartyHud.freshness(member.resolvedClassUpdatedAt(), System.currentTimeMillis()),
                        PartyHud.confidenceLabel(member.resolvedClassConfidence())),
                x, y + 76, palette.muted, false);
        String marker = markerLabel(member);
        if (!marker.isEmpty()) {
            graphics.text(font, marker, x, y + 88, palette.highlight, true);
        }
    }

    private void renderComposition(
            GuiGraphicsExtractor graphics,
            ClassComposition composition,
            Layout layout,
            SkyLumeTheme.Palette palette
    ) {
        int x = layout.detailLeft() + 10;
        int y = layout.compositionTop() + 7;
        graphics.text(font, Component.translatable("skylume.party_manager.composition.title"),
                x, y, palette.highlight, true);
        // Rows start 46 below the title, inside the control rows built by addCompositionControls.
        y += 46;
        for (DungeonClass dungeonClass : CLASSES) {
            int count = composition.count(dungeonClass);
            // In no-dupes mode every class is wanted once and only the count is shown. Other modes
            // show "count/desired", such as 1/2.
            int desired = composition.setup().mode() == PartyCompositionMode.NO_DUPES
                    ? 1
                    : composition.setup().desired(dungeonClass);
            boolean missing = composition.missingClasses().containsKey(dungeonClass);
            boolean duplicate = composition.duplicateClasses().contains(dungeonClass);
            int color = palette.text;
            // When warnings are not hidden, missing beats duplicate, which beats an exact match.
            // Anything else, and everything when hidden, keeps the text color.
            if (!SkyLumeSettings.get().partyManagerHideCompositionWarnings) {
                if (missing) {
                    color = palette.highlight;
                } else if (duplicate) {
                    color = 0xFFFF8A6A;
                } else if (count == desired) {
                    color = palette.accent;
                }
            }
            String value = composition.setup().mode() == PartyCompositionMode.NO_DUPES
                    ? Integer.toString(count)
                    : count + "/" + desired;
            graphics.text(font, PartyHud.classLabel(dungeonClass), x, y, color, false);
            graphics.text(font, value, layout.right() - 42, y, color, true);
            y += 21;
        }
    }

    /**
     * Four lines: the class, labelled active only when the active source is the live dungeon and
     * planned otherwise; then its source, age and confidence. They become tooltip components drawn
     * at the mouse.
     */
    private void renderRoleTooltip(GuiGraphicsExtractor graphics, PartyMember member, int mouseX, int mouseY) {
        ArrayList<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(
                member.activeClassSource() == DungeonRoleSource.LIVE_DUNGEON
                        ? "skylume.party_hud.tooltip.active"
                        : "skylume.party_hud.tooltip.planned",
                PartyHud.classLabel(member.resolvedClass())
        ));
        lines.add(Component.translatable("skylume.party_hud.tooltip.source",
                PartyHud.sourceLabel(member.resolvedClassSource())));
        lines.add(Component.translatable("skylume.party_hud.tooltip.updated",
                PartyHud.freshness(member.resolvedClassUpdatedAt(), System.currentTimeMillis())));
        lines.add(Component.translatable("skylume.party_hud.tooltip.confidence",
                PartyHud.confidenceLabel(member.resolvedClassConfidence())));
        ArrayList<ClientTooltipComponent> tooltip = new ArrayList<>();
        for (Component line : lines) {
            tooltip.add(ClientTooltipComponent.create(line.getVisualOrderText()));
        }
        graphics.tooltip(font, tooltip, mouseX, mouseY, DefaultTooltipPositioner.INSTANCE, null);
    }

    private Optional<PartyMember> selectedMember(PartyState state) {
        // A selection that no longer resolves in this state yields empty, so callers treat it as
        // no selection.
        return selectedName == null ? Optional.empty() : state.member(selectedName);
    }

    private Optional<CarryOrder> selectedCarry(CarrySession session) {
        return selectedOrderId == null ? Optional.empty() : session.order(selectedOrderId);
    }

    /**
     * Clamps the stored index so a shorter candidate list still yields a candidate: index 4 with 3
     * candidates returns the last. An empty list yields empty.
     */
    private Optional<TradeMatchCandidate> selectedTradeCandidate(TradeMatchProposal proposal) {
        if (proposal.candidates().isEmpty()) {
            return Optional.empty();
        }
        int index = Math.max(0, Math.min(selectedTradeCandidateIndex, proposal.candidates().size() - 1));
        return Optional.of(proposal.candidates().get(index));
    }

    /**
     * Matches orders by normalized customer name and returns the most recently updated one,
     * whatever its status.
     */
    private Optional<CarryOrder> latestCarryFor(String playerName) {
        String normalized = CarryCustomer.normalize(playerName);
        return CarryTracker.sessionService().snapshot().orders().stream()
                .filter(order -> order.customer().normalizedName().equals(normalized))
                .max(Comparator.comparingLong(CarryOrder::updatedAt));
    }

    private List<CarryOrder> visibleCarryOrders(CarrySession session) {
        return session.queuedOrders();
    }

    /**
     * Orders the queued orders by group, keeping queue order within each group. This matches the
     * drawn order, so keyboard indexes correspond to what is shown. The returned copy is
     * unmodifiable.
     */
    private List<CarryOrder> carryNavigationOrders(CarrySession session) {
        List<CarryOrder> queued = visibleCarryOrders(session);
        ArrayList<CarryOrder> ordered = new ArrayList<>(queued.size());
        for (CarryGroup group : CarryGroup.values()) {
            for (CarryOrder order : queued) {
                if (group.contains(order)) {
                    ordered.add(order);
                }
            }
        }
        return List.copyOf(ordered);
    }

    /**
     * Sorted by rank ordinal, then by join time, earliest first.
     */
    private List<PartyMember> sortedPartyMembers(PartyState state) {
        return state.members().values().stream()
                .sorted(Comparator.comparingInt((PartyMember member) -> member.partyRank().ordinal())
                        .thenComparingLong(PartyMember::joinedAt))
                .toList();
    }

    /**
     * Scrolls just enough to bring the row into view. With 6 visible rows, scroll 0 and index 7,
     * the offset becomes 7-6+1=2.
     */
    private void ensureMemberSelectionVisible(int selectedIndex) {
        Layout layout = layout();
        int visibleRows = Math.max(1, (layout.bottom() - 10 - layout.contentTop()) / MEMBER_CARD_HEIGHT);
        if (selectedIndex < memberScroll) {
            memberScroll = selectedIndex;
        } else if (selectedIndex >= memberScroll + visibleRows) {
            memberScroll = selectedIndex - visibleRows + 1;
        }
        memberScroll = clampScroll(memberScroll);
    }

    /**
     * Same logic with 43-pixel rows. Each order counts as one row, and group header heights are
     * not added.
     */
    private void ensureCarrySelectionVisible(int selectedIndex) {
        Layout layout = layout();
        int visibleRows = Math.max(1, (layout.bottom() - 10 - layout.contentTop()) / 43);
        if (selectedIndex < carryScroll) {
            carryScroll = selectedIndex;
        } else if (selectedIndex >= carryScroll + visibleRows) {
            carryScroll = selectedIndex - visibleRows + 1;
        }
        carryScroll = clampCarryScroll(carryScroll);
    }

    private Optional<PartyMember> localMember(PartyState state) {
        // Uses the in-world player's name when a player entity exists, otherwise the session user
        // name.
        String localName = minecraft.player == null ? minecraft.getUser().getName() : minecraft.player.getName().getString();
        return state.member(localName);
    }

    /**
     * The highest offset is the overflow in whole cards, rounded up. With 374 pixels visible and 8
     * members (480 pixels), (480-374+59)/60 = 2. When everything fits the overflow is negative and
     * the maximum is 0.
     */
    private int clampScroll(int value) {
        Layout layout = layout();
        int visibleHeight = layout.bottom() - 10 - layout.contentTop();
        int contentHeight = PartyRoster.stateService().snapshot().members().size() * MEMBER_CARD_HEIGHT;
        int maxRows = Math.max(0, (contentHeight - visibleHeight + MEMBER_CARD_HEIGHT - 1) / MEMBER_CARD_HEIGHT);
        return Math.max(0, Math.min(maxRows, value));
    }

    /**
     * Same rounding with 43-pixel rows: orders times 43 plus 23 per non-empty group, computed in
     * long and capped to int. 10 orders in 2 groups give 476 pixels, and with 374 visible the
     * maximum is (476-374+42)/43 = 3.
     */
    private int clampCarryScroll(int value) {
        Layout layout = layout();
        int visibleHeight = layout.bottom() - 10 - layout.contentTop();
        List<CarryOrder> visible = visibleCarryOrders(CarryTracker.sessionService().snapshot());
        long groupCount = Arrays.stream(CarryGroup.values())
                .filter(group -> visible.stream().anyMatch(group::contains))
                .count();
        int contentHeight = (int) Math.min(Integer.MAX_VALUE, visible.size() * 43L + groupCount * 23L);
        int maxRows = Math.max(0, (contentHeight - visibleHeight + 42) / 43);
        return Math.max(0, Math.min(maxRows, value));
    }

    private SkyLumeScrollbar activeScrollbar() {
        return mode == Mode.CARRY ? carryScrollbar : memberScrollbar;
    }

    /**
     * Places the bar in the 6-pixel strip just left of the pane gap and passes it the current
     * offset, the maximum offset (by clamping MAX_VALUE) and its sizes. The callback rounds and
     * clamps a dragged value back into the offset.
     */
    private void configureActiveScrollbar() {
        Layout layout = layout();
        int visibleHeight = Math.max(1, layout.bottom() - 10 - layout.contentTop());
        int x = layout.detailLeft() - GAP - 7;
        if (mode == Mode.CARRY) {
            List<CarryOrder> visible = visibleCarryOrders(CarryTracker.sessionService().snapshot());
            long groups = Arrays.stream(CarryGroup.values())
                    .filter(group -> visible.stream().anyMatch(group::contains))
                    .count();
            // The carry bar gets its offset in rows but the visible and total sizes in pixels. The
            // member bar below works in rows throughout.
            int contentHeight = (int) Math.min(Integer.MAX_VALUE, visible.size() * 43L + groups * 23L);
            carryScrollbar.configure(x, layout.contentTop(), 6, visibleHeight,
                    carryScroll, clampCarryScroll(Integer.MAX_VALUE), visibleHeight,
                    Math.max(visibleHeight, contentHeight),
                    value -> carryScroll = clampCarryScroll((int) Math.round(value)));
            return;
        }
        int totalRows = PartyRoster.stateService().snapshot().members().size();
        int visibleRows = Math.max(1, visibleHeight / MEMBER_CARD_HEIGHT);
        memberScrollbar.configure(x, layout.contentTop(), 6, visibleHeight,
                memberScroll, clampScroll(Integer.MAX_VALUE), visibleRows,
                Math.max(visibleRows, totalRows),
                value -> memberScroll = clampScroll((int) Math.round(value)));
    }

    private Layout layout() {
        // The panel is at most 920 wide and centred with at least 4 pixels on each side: width 854
        // gives 846, left 4, right 850.
        int panelWidth = Math.max(1, Math.min(920, width - 8));
        int left = (width - panelWidth) / 2;
        int right = left + panelWidth;
        // The top margin is a twentieth of the height capped at 10, and the bottom margin at least
        // 4: height 480 gives top 10 and bottom 470.
        int top = Math.min(10, Math.max(0, height / 20));
        int bottom = Math.max(top + 1, height - Math.max(4, top));
        // The detail pane starts at 55% of the panel, but at least 140 (or a third of a narrow
        // panel) from either edge: 846 gives offset 465 and detailLeft 469.
        int minimumPaneWidth = Math.min(140, Math.max(1, panelWidth / 3));
        int detailOffset = Math.max(minimumPaneWidth, Math.min(
                panelWidth - minimumPaneWidth, panelWidth * 55 / 100));
        int detailLeft = left + detailOffset;
        // Content starts at 86, below the header. The composition area takes up to 188 pixels, or
        // half the remaining height, from the bottom, so compositionTop is 470-188=282.
        int contentTop = Math.min(bottom, top + HEADER_HEIGHT);
        int availableHeight = Math.max(0, bottom - contentTop);
        int compositionHeight = Math.min(188, availableHeight / 2);
        int compositionTop = Math.max(contentTop, bottom - compositionHeight);
        return new Layout(left, right, top, bottom, detailLeft, contentTop, compositionTop);
    }

    /**
     * Completed, cancelled and refunded orders count as finished; most order actions are disabled
     * for them.
     */
    private static boolean isTerminal(CarryOrder order) {
        return order.status() == CarryStatus.COMPLETED
                || order.status() == CarryStatus.CANCELLED
                || order.status() == CarryStatus.REFUNDED;
    }

    /**
     * While the same order and action are pending, the label reads e.g. "Confirm delete order";
     * otherwise the normal label is kept.
     */
    private String carryConfirmationLabel(
            CarryOrder order,
            CarryDestructiveAction action,
            String normalLabel
    ) {
        return pendingCarryConfirmation != null
                && pendingCarryConfirmation.orderId().equals(order.orderId())
                && pendingCarryConfirmation.action() == action
                ? "Confirm " + normalLabel.toLowerCase(Locale.ROOT)
                : normalLabel;
    }

    /**
     * A second click on the same action for the same order runs it. Any other click stores this
     * order and action and asks for one more click, so choosing a different action replaces the
     * pending one without running either.
     */
    private void requestCarryDestructive(CarryOrder order, CarryDestructiveAction action) {
        if (pendingCarryConfirmation != null
                && pendingCarryConfirmation.orderId().equals(order.orderId())
                && pendingCarryConfirmation.action() == action) {
            pendingCarryConfirmation = null;
            switch (action) {
                case CANCEL -> CarryTracker.sessionService().cancelOrder(order.orderId());
                case REFUND -> CarryTracker.sessionService().refundOrder(order.orderId());
                // A deleted order can no longer be selected, so the selection is cleared along
                // with it.
                case DELETE -> {
                    CarryTracker.sessionService().deleteOrder(order.orderId());
                    selectedOrderId = null;
                }
            }
            // Status such as "Refund recorded." uses the action's completed label.
            status = Component.literal(action.completedLabel + " recorded.");
            rebuildWidgets();
            return;
        }
        pendingCarryConfirmation = new PendingCarryConfirmation(order.orderId(), action);
        status = Component.literal("Click once more to confirm " + action.label
                + " for " + order.customer().playerName() + ".");
        rebuildWidgets();
    }

    private Component modeLabel() {
        return Component.translatable(mode == Mode.PARTY
                ? "skylume.party_manager.mode.party"
                : "skylume.party_manager.mode.carry");
    }

    /**
     * Short slayer names used on rows, buttons and status texts.
     */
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

    /**
     * "T" plus the tier level, e.g. T4; an unknown tier shows "?".
     */
    private static String tierLabel(SlayerTier tier) {
        return tier == SlayerTier.UNKNOWN ? "?" : "T" + tier.level();
    }

    private static String paymentLabel(PaymentStatus status) {
        return switch (status) {
            case UNPAID -> "Unpaid";
            case PARTIALLY_PAID -> "Partially Paid";
            case PAID -> "Paid";
            case OVERPAID -> "Overpaid";
            case REFUNDED -> "Refunded";
            case FREE -> "Free";
        };
    }

    private static String statusLabel(CarryStatus status) {
        return switch (status) {
            case WAITING_FOR_PAYMENT -> "Waiting for Payment";
            case READY -> "Ready";
            case ACTIVE -> "Active";
            case PAUSED -> "Paused";
            case COMPLETED -> "Completed";
            case CANCELLED -> "Cancelled";
            case REFUNDED -> "Refunded";
            case CUSTOMER_OFFLINE -> "Customer Offline";
        };
    }

    /**
     * Unpaid and partly paid orders are highlighted, settled ones use the accent color, refunded
     * ones are muted.
     */
    private static int paymentColor(PaymentStatus status, SkyLumeTheme.Palette palette) {
        return switch (status) {
            case UNPAID, PARTIALLY_PAID -> palette.highlight;
            case PAID, OVERPAID, FREE -> palette.accent;
            case REFUNDED -> palette.muted;
        };
    }

    /**
     * Groups digits with spaces: 1234567 becomes "1 234 567".
     */
    private static String formatFullCoins(long amount) {
        return String.format(Locale.ROOT, "%,d", amount).replace(',', ' ');
    }

    /**
     * Cuts to maxLength characters including the ellipsis: a 20-character string with a maximum of
     * 18 keeps 17 characters plus "…". null becomes empty.
     */
    private static String abbreviate(String value, int maxLength) {
        if (value != null && value.length() > maxLength) {
            return value.substring(0, Math.max(0, maxLength - 1)) + "…";
        }
        return value == null ? "" : value;
    }

    /**
     * Measures with the font and drops characters from the end until the text plus "…" fits. The
     * result is empty when even the ellipsis does not fit or maxWidth is 0 or less.
     */
    private String fitText(String value, int maxWidth) {
        if (value == null || value.isEmpty() || maxWidth <= 0) {
            return "";
        }
        if (font.width(value) <= maxWidth) {
            return value;
        }
        String suffix = "…";
        int suffixWidth = font.width(suffix);
        if (suffixWidth > maxWidth) {
            return "";
        }
        int end = value.length();
        while (end > 0 && font.width(value.substring(0, end)) + suffixWidth > maxWidth) {
            end--;
        }
        return value.substring(0, end) + suffix;
    }

    /**
     * Non-custom modes aim for 5 members. Custom sums the desired counts with a minimum of 1, so
     * counts 2,1,1,1,0 target 5 and all zeros target 1.
     */
    private static int targetSize(PartyClassSetup setup) {
        if (setup.mode() != PartyCompositionMode.CUSTOM) {
            return 5;
        }
        int target = setup.desiredCounts().values().stream().mapToInt(Integer::intValue).sum();
        return Math.max(1, target);
    }

    /**
     * Joins the missing class labels with commas, adding " x2" and so on when more than one of a
     * class is missing.
     */
    private static String missingText(ClassComposition composition) {
        ArrayList<String> labels = new ArrayList<>();
        composition.missingClasses().forEach((dungeonClass, count) -> labels.add(
                PartyHud.classLabel(dungeonClass).getString() + (count > 1 ? " x" + count : "")));
        return String.join(", ", labels);
    }

    /**
     * Looks up the translated rank text from the rank's lower-case name.
     */
    private static String rankLabel(PartyRank rank) {
        return Component.translatable(
                "skylume.party_manager.rank." + rank.name().toLowerCase(Locale.ROOT)
        ).getString();
    }

    /**
     * Short tag for where a class came from, shown after the planned and active class in the
     * details.
     */
    private static String sourceMarker(DungeonRoleSource source) {
        return switch (source) {
            case MANUAL -> "[M]";
            case PARTY_FINDER -> "[PF]";
            case LIVE_DUNGEON -> "[LIVE]";
            case API_CACHE -> "[API]";
            case LOCAL_CACHE -> "[CACHE]";
            case UNKNOWN -> "[?]";
        };
    }

    /**
     * The latest order for the member gives a two-letter code: the state (A active, P paused, D
     * done, X cancelled or refunded, W any other) and the payment ($ settled, R refunded, !
     * otherwise), e.g. "[A!]". Without an order, the customer marker, then the carrier marker,
     * then active-customer status are checked in that order.
     */
    private static String markerLabel(PartyMember member) {
        Optional<CarryOrder> carry = CarryTracker.sessionService().snapshot().orders().stream()
                .filter(candidate -> candidate.customer().normalizedName().equals(member.normalizedName()))
                .max(Comparator.comparingLong(CarryOrder::updatedAt));
        if (carry.isPresent()) {
            CarryOrder order = carry.get();
            String state = switch (order.status()) {
                case ACTIVE -> "A";
                case PAUSED -> "P";
                case COMPLETED -> "D";
                case CANCELLED, REFUNDED -> "X";
                default -> "W";
            };
            String payment = switch (order.paymentStatus()) {
                case PAID, OVERPAID, FREE -> "$";
                case REFUNDED -> "R";
                default -> "!";
            };
            return "[" + state + payment + "]";
        }
        PartyMemberMarkers markers = PartyManagerMarkers.snapshot();
        if (markers.isCarryCustomer(member.playerName())) {
            return "CUSTOMER";
        }
        if (markers.isCarrier(member.playerName())) {
            return "CARRIER";
        }
        if (CarryTracker.isActiveCustomer(member.playerName())) {
            return "CARRY";
        }
        return "";
    }

    /**
     * Scales the alpha byte and keeps the RGB bits: alpha 255 at 0.45 becomes round(114.75)=115.
     */
    private static int withOpacity(int color, float opacity) {
        int alpha = Math.round((color >>> 24 & 255) * opacity);
        return alpha << 24 | color & 0x00FFFFFF;
    }

    /**
     * Returns to the parent screen given at construction.
     */
    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    private enum Mode {
        PARTY,
        CARRY
    }

    /**
     * Screen-space bounds from layout(): the outer edges, the x where the detail pane starts, the
     * y where content starts below the header, and the y of the composition area.
     */
    private record Layout(
            int left,
            int right,
            int top,
            int bottom,
            int detailLeft,
            int contentTop,
            int compositionTop
    ) {
    }

    /**
     * Hit region of a drawn member card. contains is half-open: the left and top edges are inside,
     * the right and bottom edges are not.
     */
    private record MemberCard(PartyMember member, int x, int y, int width, int height) {
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    /**
     * Hit region of a drawn carry row, with the same half-open test.
     */
    private record CarryCard(CarryOrder order, int x, int y, int width, int height) {
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    /**
     * Puts every carry status into exactly one group: active, waiting (any other non-terminal
     * status) or finished (terminal). Queue drawing, keyboard navigation and scroll height all
     * group orders by it.
     */
    private enum CarryGroup {
        ACTIVE("ACTIVE"),
        WAITING("WAITING"),
        COMPLETED("COMPLETED");

        private final String label;

        CarryGroup(String label) {
            this.label = label;
        }

        private boolean contains(CarryOrder order) {
            return switch (this) {
                case ACTIVE -> order.status() == CarryStatus.ACTIVE;
                case WAITING -> order.status() != CarryStatus.ACTIVE
                        && order.status() != CarryStatus.COMPLETED
                        && order.status() != CarryStatus.CANCELLED
                        && order.status() != CarryStatus.REFUNDED;
                case COMPLETED -> order.status() == CarryStatus.COMPLETED
                        || order.status() == CarryStatus.CANCELLED
                        || order.status() == CarryStatus.REFUNDED;
            };
        }

        /**
         * Header color of each group in the queue.
         */
        private int color(SkyLumeTheme.Palette palette) {
            return switch (this) {
                case ACTIVE -> palette.accent;
                case WAITING -> palette.highlight;
                case COMPLETED -> palette.muted;
            };
        }
    }

    /**
     * Holds the form values as raw strings, so partly typed text survives rebuilds. editingOrderId
     * is null for a new order and never changes during the draft's life.
     */
    private static final class CarryDraft {
        private final UUID editingOrderId;
        private String customer;
        private SlayerType slayerType;
        private SlayerTier slayerTier;
        private String orderedCarries;
        private String pricePerBoss;
        private String fixedTotalPrice;
        private String receivedPayment;
        private String note;
        private String assignedCarrier;

        private CarryDraft(
                UUID editingOrderId,
                String customer,
                SlayerType slayerType,
                SlayerTier slayerTier,
                String orderedCarries,
                String pricePerBoss,
                String fixedTotalPrice,
                String receivedPayment,
                String note,
                String assignedCarrier
        ) {
            this.editingOrderId = editingOrderId;
            this.customer = customer;
            this.slayerType = slayerType;
            this.slayerTier = slayerTier;
            this.orderedCarries = orderedCarries;
            this.pricePerBoss = pricePerBoss;
            this.fixedTotalPrice = fixedTotalPrice;
            this.receivedPayment = receivedPayment;
            this.note = note;
            this.assignedCarrier = assignedCarrier;
        }
    }

    /**
     * Kick or transfer waiting for confirmation, identified by the target's normalized name.
     */
    private record PendingConfirmation(PartyServerAction action, String targetNormalizedName) {
    }

    /**
     * label fills the "click once more" prompt, and completedLabel the status shown after the
     * action runs.
     */
    private enum CarryDestructiveAction {
        CANCEL("cancellation", "Cancellation"),
        REFUND("refund", "Refund"),
        DELETE("deletion", "Deletion");

        private final String label;
        private final String completedLabel;

        CarryDestructiveAction(String label, String completedLabel) {
            this.label = label;
            this.completedLabel = completedLabel;
        }
    }

    /**
     * The order and the action that the next matching click will run.
     */
    private record PendingCarryConfirmation(UUID orderId, CarryDestructiveAction action) {
    }

    /**
     * Sent command to watch for. sentAt is the epoch millisecond time used for the 10000 ms
     * timeout, and originalRank is the target's rank before sending.
     */
    private record AwaitingServerAction(
            PartyServerAction action,
            String targetNormalizedName,
            PartyRank originalRank,
            long sentAt
    ) {
    }
}
