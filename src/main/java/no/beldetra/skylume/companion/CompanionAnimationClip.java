/*
 * Defines the companion's animation clips as fixed sequences of timed frames, each tagged with a
 * state, a priority, a loop flag, an interrupt rule and a follow-up tag. The constructor sums the
 * frame durations once. frameAt turns elapsed time into a frame, wrapping for loops and clamping
 * otherwise. accepts asks the clip's InterruptRule whether a request of a given priority may
 * replace it. primaryFor reads a per-state clip from a static map built after all constants exist,
 * and three predicates group clips into speech holds, area entrances and idle gestures.
 */
package no.beldetra.skylume.companion;

import java.util.EnumMap;

/**
 * Constant arguments in order: state, priority, loop, interrupt rule, follow-up tag, then frames
 * in play order with durations in milliseconds.
 */
public enum CompanionAnimationClip {
    /**
     * Base loop at priority 0, so under HIGHER_OR_EQUAL any request of 0 or more replaces it; its
     * single 60000 ms frame makes it a steady pose.
     */
    IDLE_LOOP(CompanionState.IDLE, 0, true, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 60_000)),
    /**
     * A single 360 ms frame at priority 5, the same priority as the gestures below, but
     * idleGesture() does not include it.
     */
    BLINK(CompanionState.BLINK, 5, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 360)),
    /**
     * From here to IDLE_STRETCH are the clips idleGesture() reports: all are priority 5 with one
     * IDLE_0 frame and a BASE_MOOD follow-up, and they differ only in state and length.
     */
    IDLE_LOOK(CompanionState.CURIOUS, 5, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 3_200)),
    IDLE_TAIL_SWISH(CompanionState.IDLE, 5, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 3_600)),
    IDLE_WING_STRETCH(CompanionState.IDLE, 5, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 4_200)),
    IDLE_HEAD_TILT(CompanionState.CURIOUS, 5, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 3_800)),
    IDLE_NOD(CompanionState.IDLE, 5, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 2_800)),
    IDLE_SNIFF(CompanionState.CURIOUS, 5, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 3_000)),
    IDLE_PREEN(CompanionState.IDLE, 5, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 4_600)),
    IDLE_STRETCH(CompanionState.IDLE, 5, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 4_800)),
    /**
     * Lasts 100+300+300+500 = 1200 ms; frameAt(450) passes IDLE_0 and CLICK (400 ms) and lands 50
     * ms into HAPPY_SETTLE.
     */
    CLICK(CompanionState.CLICK_REACTION, 20, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 100), f(CompanionFrame.CLICK, 300),
            f(CompanionFrame.HAPPY_SETTLE, 300), f(CompanionFrame.IDLE_0, 500)),
    /**
     * SPEECH_OR_SETTLE is only a tag stored on the clip; this enum does not pick which clip
     * follows.
     */
    CURIOUS(CompanionState.CURIOUS, 20, false, InterruptRule.HIGHER_OR_EQUAL, Next.SPEECH_OR_SETTLE,
            f(CompanionFrame.IDLE_0, 180), f(CompanionFrame.IDLE_1, 280), f(CompanionFrame.CURIOUS, 760)),
    SLEEPY(CompanionState.SLEEPY, 20, false, InterruptRule.HIGHER_OR_EQUAL, Next.SPEECH_OR_SETTLE,
            f(CompanionFrame.IDLE_0, 180), f(CompanionFrame.IDLE_1, 420), f(CompanionFrame.SLEEP_0, 760)),
    /**
     * Ends on SLEEP_0 and names SLEEP_LOOP as next, whose only frame is also SLEEP_0.
     */
    LIE_DOWN(CompanionState.LIE_DOWN, 10, false, InterruptRule.HIGHER_OR_EQUAL, Next.SLEEP_LOOP,
            f(CompanionFrame.LIE_DOWN_0, 180), f(CompanionFrame.LIE_DOWN_1, 220), f(CompanionFrame.SLEEP_0, 220)),
    /**
     * Like the other loops, it names itself as next.
     */
    SLEEP_LOOP(CompanionState.SLEEPING, 10, true, InterruptRule.HIGHER_OR_EQUAL, Next.SLEEP_LOOP,
            f(CompanionFrame.SLEEP_0, 2800)),
    WAKE_UP(CompanionState.WAKE_UP, 10, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.LIE_DOWN_1, 180), f(CompanionFrame.LIE_DOWN_0, 160), f(CompanionFrame.WAKE_STRETCH, 260)),
    /**
     * The worried clips sit at priority 30 and yield to requests of 30 or more; the enter clip
     * ends on WORRIED_0, the loop's only frame.
     */
    WORRIED_ENTER(CompanionState.WORRIED, 30, false, InterruptRule.HIGHER_OR_EQUAL, Next.WORRIED_LOOP,
            f(CompanionFrame.WORRIED_ENTER, 240), f(CompanionFrame.WORRIED_0, 180)),
    WORRIED_LOOP(CompanionState.WORRIED, 30, true, InterruptRule.HIGHER_OR_EQUAL, Next.WORRIED_LOOP,
            f(CompanionFrame.WORRIED_0, 3200)),
    WORRIED_EXIT(CompanionState.RELIEF, 30, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.WORRIED_0, 160), f(CompanionFrame.WORRIED_ENTER, 200), f(CompanionFrame.IDLE_0, 180)),
    /**
     * CRITICAL_ONLY ignores the clip's own priority and accepts only requests of 80 or more, so
     * EXCITED at 60 cannot replace it while SCARED_ENTER at 80 can.
     */
    SCARED_ENTER(CompanionState.SCARED, 80, false, InterruptRule.CRITICAL_ONLY, Next.SCARED_LOOP,
            f(CompanionFrame.SCARED_ENTER, 180), f(CompanionFrame.SCARED_0, 140)),
    SCARED_LOOP(CompanionState.SCARED, 80, true, InterruptRule.CRITICAL_ONLY, Next.SCARED_LOOP,
            f(CompanionFrame.SCARED_0, 1800)),
    /**
     * Priority 70 but CRITICAL_ONLY, so a request of 75 is refused even though it exceeds 70.
     */
    RELIEF(CompanionState.RELIEF, 70, false, InterruptRule.CRITICAL_ONLY, Next.BASE_MOOD,
            f(CompanionFrame.SCARED_0, 120), f(CompanionFrame.WORRIED_ENTER, 220), f(CompanionFrame.IDLE_0, 220)),
    HAPPY(CompanionState.HAPPY, 40, false, InterruptRule.HIGHER_OR_EQUAL, Next.SPEECH_OR_SETTLE,
            f(CompanionFrame.IDLE_0, 160), f(CompanionFrame.HAPPY_ANTICIPATE, 260),
            f(CompanionFrame.HAPPY_PEAK, 360), f(CompanionFrame.HAPPY, 360), f(CompanionFrame.HAPPY_SETTLE, 520)),
    /**
     * Shows HAPPY_PEAK twice and runs 120+220+320+300+280+560 = 1800 ms.
     */
    EXCITED(CompanionState.EXCITED, 60, false, InterruptRule.HIGHER_OR_EQUAL, Next.SPEECH_OR_SETTLE,
            f(CompanionFrame.IDLE_0, 120), f(CompanionFrame.HAPPY_ANTICIPATE, 220),
            f(CompanionFrame.HAPPY_PEAK, 320), f(CompanionFrame.HAPPY, 300),
            f(CompanionFrame.HAPPY_PEAK, 280), f(CompanionFrame.HAPPY_SETTLE, 560)),
    CONFUSED(CompanionState.CONFUSED, 20, false, InterruptRule.HIGHER_OR_EQUAL, Next.SPEECH_OR_SETTLE,
            f(CompanionFrame.IDLE_0, 180), f(CompanionFrame.IDLE_1, 300), f(CompanionFrame.CURIOUS, 680),
            f(CompanionFrame.IDLE_1, 300), f(CompanionFrame.CURIOUS, 520)),
    /**
     * The two ALERT frames in a row show as one 1280 ms hold, since frameAt returns the frame and
     * not its position in the list.
     */
    ALERT(CompanionState.ALERT, 25, false, InterruptRule.HIGHER_OR_EQUAL, Next.SPEECH_OR_SETTLE,
            f(CompanionFrame.IDLE_0, 180), f(CompanionFrame.ALERT, 860), f(CompanionFrame.ALERT, 420)),
    FLINCH(CompanionState.FLINCH, 70, false, InterruptRule.CRITICAL_ONLY, Next.BASE_MOOD,
            f(CompanionFrame.ALERT, 180), f(CompanionFrame.BLINK, 140), f(CompanionFrame.IDLE_0, 240)),
    /**
     * The five TALK loops are what speechHold() reports; each holds one frame for 5000 ms and
     * names BASE_MOOD as next.
     */
    TALK_HAPPY_LOOP(CompanionState.HAPPY, 20, true, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.HAPPY_SETTLE, 5_000)),
    TALK_CURIOUS_LOOP(CompanionState.CURIOUS, 20, true, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.CURIOUS, 5_000)),
    TALK_SLEEPY_LOOP(CompanionState.SLEEPY, 20, true, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.SLEEP_0, 5_000)),
    TALK_CONFUSED_LOOP(CompanionState.CONFUSED, 20, true, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.CURIOUS, 5_000)),
    TALK_ALERT_LOOP(CompanionState.ALERT, 20, true, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.ALERT, 5_000)),
    /**
     * Each settle-out clip ends on IDLE_0, the frame IDLE_LOOP shows; HAPPY, CURIOUS and ALERT run
     * 1600 ms, SLEEPY 420*3+760 = 2020 ms.
     */
    HAPPY_SETTLE_OUT(CompanionState.HAPPY, 20, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.HAPPY_SETTLE, 420), f(CompanionFrame.IDLE_1, 420), f(CompanionFrame.IDLE_0, 760)),
    CURIOUS_SETTLE_OUT(CompanionState.CURIOUS, 20, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.CURIOUS, 360), f(CompanionFrame.IDLE_1, 440), f(CompanionFrame.IDLE_0, 800)),
    SLEEPY_SETTLE_OUT(CompanionState.SLEEPY, 20, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.SLEEP_0, 420), f(CompanionFrame.LIE_DOWN_1, 420),
            f(CompanionFrame.IDLE_1, 420), f(CompanionFrame.IDLE_0, 760)),
    ALERT_SETTLE_OUT(CompanionState.ALERT, 20, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.ALERT, 320), f(CompanionFrame.CURIOUS, 420), f(CompanionFrame.IDLE_0, 860)),
    /**
     * The AREA clips are what contextEntrance() reports, all at priority 15 and ending on a long
     * IDLE_0; this one runs 300+420+1000+520+520+1180 = 3940 ms.
     */
    AREA_BRACE(CompanionState.ALERT, 15, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 300), f(CompanionFrame.CURIOUS, 420),
            f(CompanionFrame.ALERT, 1_000), f(CompanionFrame.CURIOUS, 520),
            f(CompanionFrame.IDLE_1, 520), f(CompanionFrame.IDLE_0, 1_180)),
    AREA_ENDER(CompanionState.EXCITED, 15, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 280), f(CompanionFrame.CURIOUS, 420),
            f(CompanionFrame.HAPPY_ANTICIPATE, 360), f(CompanionFrame.HAPPY_PEAK, 700),
            f(CompanionFrame.HAPPY, 440), f(CompanionFrame.HAPPY_SETTLE, 520),
            f(CompanionFrame.IDLE_1, 520), f(CompanionFrame.IDLE_0, 1_120)),
    AREA_RIFT(CompanionState.CONFUSED, 15, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 300), f(CompanionFrame.IDLE_1, 500), f(CompanionFrame.CURIOUS, 720),
            f(CompanionFrame.SCARED_ENTER, 420), f(CompanionFrame.CURIOUS, 620),
            f(CompanionFrame.IDLE_1, 540), f(CompanionFrame.IDLE_0, 1_120)),
    AREA_PROSPECT(CompanionState.CURIOUS, 15, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 320), f(CompanionFrame.IDLE_1, 520), f(CompanionFrame.CURIOUS, 700),
            f(CompanionFrame.HAPPY_ANTICIPATE, 420), f(CompanionFrame.CURIOUS, 600),
            f(CompanionFrame.IDLE_1, 520), f(CompanionFrame.IDLE_0, 1_100)),
    AREA_FISHING(CompanionState.CURIOUS, 15, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 340), f(CompanionFrame.IDLE_1, 700),
            f(CompanionFrame.CURIOUS, 900), f(CompanionFrame.IDLE_1, 700),
            f(CompanionFrame.CURIOUS, 620), f(CompanionFrame.IDLE_0, 1_200)),
    AREA_GROW(CompanionState.HAPPY, 15, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 300), f(CompanionFrame.CURIOUS, 520),
            f(CompanionFrame.HAPPY_ANTICIPATE, 360), f(CompanionFrame.HAPPY, 700),
            f(CompanionFrame.HAPPY_SETTLE, 560), f(CompanionFrame.IDLE_1, 520), f(CompanionFrame.IDLE_0, 1_100)),
    AREA_FORAGE(CompanionState.HAPPY, 15, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 300), f(CompanionFrame.IDLE_1, 440), f(CompanionFrame.CURIOUS, 620),
            f(CompanionFrame.HAPPY_ANTICIPATE, 400), f(CompanionFrame.HAPPY_PEAK, 520),
            f(CompanionFrame.HAPPY_SETTLE, 560), f(CompanionFrame.IDLE_1, 500), f(CompanionFrame.IDLE_0, 1_100)),
    AREA_GREET(CompanionState.HAPPY, 15, false, InterruptRule.HIGHER_OR_EQUAL, Next.BASE_MOOD,
            f(CompanionFrame.IDLE_0, 260), f(CompanionFrame.CLICK, 420), f(CompanionFrame.HAPPY, 600),
            f(CompanionFrame.HAPPY_SETTLE, 520), f(CompanionFrame.IDLE_1, 460), f(CompanionFrame.IDLE_0, 1_040)),
    /**
     * The mourning chain has priority 100 and rule NEVER, so accepts() is false for every request;
     * its next tags lead DEATH_STARTLE to SAD_ENTER to SAD_LOOP.
     */
    DEATH_STARTLE(CompanionState.MOURNING, 100, false, InterruptRule.NEVER, Next.SAD_ENTER,
            f(CompanionFrame.ALERT, 200)),
    SAD_ENTER(CompanionState.MOURNING, 100, false, InterruptRule.NEVER, Next.SAD_LOOP,
            f(CompanionFrame.SAD_ENTER, 240), f(CompanionFrame.SAD_0, 260)),
    SAD_LOOP(CompanionState.MOURNING, 100, true, InterruptRule.NEVER, Next.SAD_LOOP,
            f(CompanionFrame.SAD_0, 3_600)),
    /**
     * Priority 100 and rule NEVER like the mourning clips, but its state is RELIEF and its next
     * tag is RELIEF.
     */
    SAD_EXIT(CompanionState.RELIEF, 100, false, InterruptRule.NEVER, Next.RELIEF,
            f(CompanionFrame.SAD_1, 180), f(CompanionFrame.SAD_ENTER, 240), f(CompanionFrame.WORRIED_ENTER, 180));

    /**
     * Decides from the playing clip's priority and the requested one whether the clip may be
     * replaced.
     */
    public enum InterruptRule {
        HIGHER_OR_EQUAL,
        CRITICAL_ONLY,
        NEVER;

        boolean accepts(int currentPriority, int requestedPriority) {
            return switch (this) {
                case HIGHER_OR_EQUAL -> requestedPriority >= currentPriority;
                // A fixed threshold: the current priority is not consulted, so clips at 80 or 70
                // behave the same here.
                case CRITICAL_ONLY -> requestedPriority >= 80;
                case NEVER -> false;
            };
        }
    }

    /**
     * Follow-up tag stored per clip; most names match a clip constant, while BASE_MOOD and
     * SPEECH_OR_SETTLE name no single clip.
     */
    public enum Next {
        BASE_MOOD,
        SLEEP_LOOP,
        WORRIED_LOOP,
        SCARED_LOOP,
        SAD_ENTER,
        SAD_LOOP,
        RELIEF,
        SPEECH_OR_SETTLE
    }

    /**
     * Maps each state to its representative clip; it is filled once in the static block and read
     * only by primaryFor.
     */
    private static final EnumMap<CompanionState, CompanionAnimationClip> PRIMARY =
            new EnumMap<>(CompanionState.class);

    // First declared clip per state is the fallback; the explicit entries below take precedence.
    static {
        // An enum's static initializer runs after every constant is built, so values() is complete
        // here.
        for (CompanionAnimationClip clip : values()) {
            PRIMARY.putIfAbsent(clip.state, clip);
        }
        // The puts below override the fallback, e.g. RELIEF would otherwise get WORRIED_EXIT,
        // declared first with that state; LIE_DOWN and WAKE_UP have no put and keep the clips of
        // the same name.
        PRIMARY.put(CompanionState.IDLE, IDLE_LOOP);
        PRIMARY.put(CompanionState.BLINK, BLINK);
        PRIMARY.put(CompanionState.CLICK_REACTION, CLICK);
        PRIMARY.put(CompanionState.CURIOUS, CURIOUS);
        PRIMARY.put(CompanionState.SLEEPY, SLEEPY);
        PRIMARY.put(CompanionState.HAPPY, HAPPY);
        PRIMARY.put(CompanionState.EXCITED, EXCITED);
        PRIMARY.put(CompanionState.CONFUSED, CONFUSED);
        PRIMARY.put(CompanionState.ALERT, ALERT);
        PRIMARY.put(CompanionState.FLINCH, FLINCH);
        PRIMARY.put(CompanionState.SLEEPING, SLEEP_LOOP);
        PRIMARY.put(CompanionState.WORRIED, WORRIED_LOOP);
        PRIMARY.put(CompanionState.SCARED, SCARED_LOOP);
        PRIMARY.put(CompanionState.MOURNING, SAD_LOOP);
        PRIMARY.put(CompanionState.RELIEF, RELIEF);
    }

    private final CompanionState state;
    private final int priority;
    private final boolean loop;
    private final InterruptRule interruptRule;
    private final Next next;
    /**
     * Holds the varargs array; nothing in this class writes to it after construction.
     */
    private final TimedFrame[] frames;
    /**
     * Sum of the frame durations; frameAt uses it as the loop period and the clamp bound.
     */
    private final long durationMillis;

    CompanionAnimationClip(
            CompanionState state,
            int priority,
            boolean loop,
            InterruptRule interruptRule,
            Next next,
            TimedFrame... frames
    ) {
        this.state = state;
        this.priority = priority;
        this.loop = loop;
        this.interruptRule = interruptRule;
        this.next = next;
        this.frames = frames;
        // E.g. WORRIED_ENTER: 240 + 180 = 420 ms.
        long duration = 0;
        for (TimedFrame frame : frames) {
            duration += frame.durationMillis;
        }
        this.durationMillis = duration;
    }

    public CompanionState state() {
        return this.state;
    }

    public int priority() {
        return this.priority;
    }

    public boolean loop() {
        return this.loop;
    }

    public InterruptRule interruptRule() {
        return this.interruptRule;
    }

    public Next next() {
        return this.next;
    }

    public long durationMillis() {
        return this.durationMillis;
    }

    /**
     * Loops wrap with floorMod, so negative time also maps into range: for SLEEP_LOOP (2800 ms),
     * -100 becomes 2700. Other clips clamp to 0..duration-1, so any time past the end shows the
     * last frame.
     */
    public CompanionFrame frameAt(long elapsedMillis) {
        long position = this.loop
                ? Math.floorMod(elapsedMillis, this.durationMillis)
                : Math.max(0, Math.min(this.durationMillis - 1, elapsedMillis));
        // Subtracts each frame's duration until the position falls inside one, e.g. WAKE_UP at
        // 400: 400-180=220, 220-160=60, and 60 < 260 gives WAKE_STRETCH.
        for (TimedFrame frame : this.frames) {
            if (position < frame.durationMillis) {
                return frame.frame;
            }
            position -= frame.durationMillis;
        }
        // Since the position stays below the summed duration, the loop returns first for every
        // clip declared here; this line covers the case where every frame is passed.
        return this.frames[this.frames.length - 1].frame;
    }

    /**
     * Passes this clip's own priority to its rule, e.g. HAPPY (40) accepts EXCITED's 60 but
     * refuses CLICK's 20.
     */
    public boolean accepts(int requestedPriority) {
        return this.interruptRule.accepts(this.priority, requestedPriority);
    }

    /**
     * Identity checks against fixed constants, so a new TALK clip must also be listed here to
     * count.
     */
    public boolean speechHold() {
        return this == TALK_HAPPY_LOOP
                || this == TALK_CURIOUS_LOOP
                || this == TALK_SLEEPY_LOOP
                || this == TALK_CONFUSED_LOOP
                || this == TALK_ALERT_LOOP;
    }

    /**
     * Same pattern for the AREA clips; a new one must be added here to count.
     */
    public boolean contextEntrance() {
        return this == AREA_BRACE
                || this == AREA_ENDER
                || this == AREA_RIFT
                || this == AREA_PROSPECT
                || this == AREA_FISHING
                || this == AREA_GROW
                || this == AREA_FORAGE
                || this == AREA_GREET;
    }

    /**
     * Same pattern for the eight idle gestures; BLINK and IDLE_LOOP are not included.
     */
    public boolean idleGesture() {
        return this == IDLE_LOOK
                || this == IDLE_TAIL_SWISH
                || this == IDLE_WING_STRETCH
                || this == IDLE_HEAD_TILT
                || this == IDLE_NOD
                || this == IDLE_SNIFF
                || this == IDLE_PREEN
                || this == IDLE_STRETCH;
    }

    /**
     * Every state used by a constant is in the map, so the IDLE_LOOP default applies only to
     * states that no clip declares.
     */
    public static CompanionAnimationClip primaryFor(CompanionState state) {
        return PRIMARY.getOrDefault(state, IDLE_LOOP);
    }

    private static TimedFrame f(CompanionFrame frame, long durationMillis) {
        return new TimedFrame(frame, durationMillis);
    }

    /**
     * Pairs a frame with how long it shows, in milliseconds.
     */
    private record TimedFrame(CompanionFrame frame, long durationMillis) {
    }
}
