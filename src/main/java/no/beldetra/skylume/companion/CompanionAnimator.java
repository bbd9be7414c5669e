/*
 * Tracks the companion's mood and current animation clip against caller-supplied millisecond
 * timestamps, and turns game events, reactions and speech windows into clip changes. The public
 * entry points (signal, react, setMood, holdSpeech) choose a clip and switch to it through enter.
 * Enter records the clip start time and the pose offsets needed for a smooth blend. Update must be
 * called regularly: it chains finished one-shot clips, ends speech holds and fires blinks and idle
 * gestures. Frame, progress and pose read the shared clip and start time for rendering. Level OFF
 * collapses everything to the idle loop with no blend.
 */
package no.beldetra.skylume.companion;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;
import java.util.random.RandomGenerator;

/** Semantic animation state machine for the companion. */
public final class CompanionAnimator {
    /**
     * A blink is scheduled between 3000 and 8000 ms ahead, because nextLong(5001) returns 0 to
     * 5000 inclusive.
     */
    private static final long MIN_BLINK_DELAY = 3_000L;
    private static final long BLINK_DELAY_RANGE = 5_001L;
    /**
     * Idle gestures fire 18000 to 35000 ms after scheduling, since nextLong(17001) yields 0 to
     * 17000.
     */
    private static final long MIN_IDLE_GESTURE_DELAY = 18_000L;
    private static final long IDLE_GESTURE_DELAY_RANGE = 17_001L;
    /**
     * Length of the pose blend after each clip switch; pose divides elapsed time by this to get
     * the 0..1 blend parameter.
     */
    private static final float TRANSITION_MILLIS = 240.0F;

    private final RandomGenerator random;
    /**
     * Time at which each reaction was last accepted, used for its cooldown; rejected reactions
     * leave it unchanged.
     */
    private final EnumMap<CompanionReaction, Long> lastReactionAt = new EnumMap<>(CompanionReaction.class);
    private CompanionMood mood = CompanionMood.NORMAL;
    /** Mood restored when the companion wakes up. */
    private CompanionMood wakeMood = CompanionMood.NORMAL;
    private CompanionAnimationClip clip = CompanionAnimationClip.IDLE_LOOP;
    /**
     * Timestamp the current clip is measured from; frame, progress and pose all measure elapsed
     * time against it. Update chains clips from clipStartedAt plus duration, so timing does not
     * drift with how often update is called.
     */
    private long clipStartedAt;
    private long nextBlinkAt;
    private long nextIdleGestureAt;
    /**
     * Emotion and end time of the active speech window; Long.MIN_VALUE means none, so
     * hasSpeechHold is false for any time.
     */
    private CompanionState speechEmotion = CompanionState.IDLE;
    private long speechHoldUntil = Long.MIN_VALUE;
    /**
     * Set while level is OFF, so the first update at another level re-enters the mood's base clip.
     */
    private boolean animationWasOff;
    /**
     * Remaining idle gestures of the current shuffle round; refilled only once empty, so each
     * gesture plays once per round.
     */
    private final List<CompanionAnimationClip> gestureBag = new ArrayList<>();
    private CompanionAnimationClip lastGesture;
    // Hermite-blend offsets taking the model smoothly from the previous clip to
    // this one. Kept per animation level.
    private CompanionPose subtleOffset = CompanionPose.ZERO;
    private CompanionPose fullOffset = CompanionPose.ZERO;
    private CompanionPose subtleVelocity = CompanionPose.ZERO;
    private CompanionPose fullVelocity = CompanionPose.ZERO;

    public CompanionAnimator(RandomGenerator random, long nowMillis) {
        this.random = Objects.requireNonNull(random, "random");
        // Delegates to reset so the first blink and gesture are scheduled relative to the given
        // time.
        reset(nowMillis);
    }

    /**
     * Returns to normal mood and the idle loop, forgets cooldowns, speech and gesture history, and
     * reschedules blink and idle gesture from nowMillis.
     */
    public void reset(long nowMillis) {
        mood = CompanionMood.NORMAL;
        wakeMood = CompanionMood.NORMAL;
        clip = CompanionAnimationClip.IDLE_LOOP;
        clipStartedAt = nowMillis;
        lastReactionAt.clear();
        speechEmotion = CompanionState.IDLE;
        speechHoldUntil = Long.MIN_VALUE;
        animationWasOff = false;
        gestureBag.clear();
        lastGesture = null;
        clearTransition();
        scheduleBlink(nowMillis);
        scheduleIdleGesture(nowMillis);
    }

    public void update(long nowMillis, CompanionAnimationLevel level) {
        // With animation off the clip is pinned to the idle loop and restarted on every call,
        // speech is dropped and no blend is kept, so nothing chains or blinks.
        if (level == CompanionAnimationLevel.OFF) { clip = CompanionAnimationClip.IDLE_LOOP; clipStartedAt = nowMillis; clearSpeechHold(); animationWasOff = true; clearTransition(); return; }
        // Mood may have changed while clips were pinned to idle, so the first update afterwards
        // enters the clip matching the current mood.
        if (animationWasOff) { animationWasOff = false; enter(baseClip(), nowMillis); }
        // When a speech-holding clip outlives its hold, the settle clip starts at the hold's end,
        // but never before the clip began. For example, a hold ending at 1000 on a clip begun at
        // 900, updated at 1040, enters settle at 1000, so settle is already 40 ms in.
        if (clip.speechHold() && nowMillis >= speechHoldUntil) { long boundary = Math.max(clipStartedAt, speechHoldUntil); CompanionState finishedEmotion = speechEmotion; clearSpeechHold(); enter(settleFor(finishedEmotion), boundary); }
        int transitions = 0;
        // Each finished one-shot clip hands over to its successor at its exact end time, so a long
        // gap between updates can pass through several clips in one call. The counter caps this at
        // 8 transitions and leaves any remainder for the next update.
        while (!clip.loop() && nowMillis - clipStartedAt >= clip.durationMillis() && transitions++ < 8) {
            long boundary = clipStartedAt + clip.durationMillis();
            enter(resolveNext(clip.next(), boundary), boundary);
        }
        // Blinks and idle gestures start only from the idle loop in normal mood. A due blink wins;
        // the gesture stays due and is considered on a later update once the clip is the idle loop
        // again.
        if (clip == CompanionAnimationClip.IDLE_LOOP && mood == CompanionMood.NORMAL && nowMillis >= nextBlinkAt) {
            enter(CompanionAnimationClip.BLINK, nowMillis);
            scheduleBlink(nowMillis);
        } else if (clip == CompanionAnimationClip.IDLE_LOOP && mood == CompanionMood.NORMAL && nowMillis >= nextIdleGestureAt) {
            enter(nextGesture(), nowMillis);
            scheduleIdleGesture(nowMillis);
        }
    }

    /**
     * Maps a game event to a mood change or a clip and returns whether anything was accepted;
     * speech-emotion and idle events are ignored here.
     */
    public boolean signal(CompanionGameEvent event, long nowMillis, CompanionAnimationLevel level) {
        Objects.requireNonNull(event, "event");
        return switch (event.type()) {
            case DEATH -> setMood(CompanionMood.MOURNING, nowMillis, level);
            case RESPAWN -> recoverFromDeath(nowMillis, level);
            case HEALTH_SCARED -> setMood(CompanionMood.SCARED, nowMillis, level);
            case HEALTH_WORRIED -> setMood(CompanionMood.WORRIED, nowMillis, level);
            case HEALTH_NORMAL -> setMood(CompanionMood.NORMAL, nowMillis, level);
            case AFK -> setMood(CompanionMood.SLEEPING, nowMillis, level);
            case WAKE -> wake(nowMillis, level);
            case FLINCH -> play(CompanionAnimationClip.FLINCH, nowMillis, level, false);
            // Positive clips are refused while sleeping, scared or mourning, and must still pass
            // the current clip's priority check.
            case COINS_MAJOR, RARE_DROP, PROGRESSION, MAJOR_SUCCESS ->
                    playPositive(CompanionAnimationClip.EXCITED, nowMillis, level);
            case COINS_GAINED, HAPPY ->
                    playPositive(CompanionAnimationClip.HAPPY, nowMillis, level);
            case LOCATION_CHANGE ->
                    playPositive(contextClip(event.locationTrigger()), nowMillis, level);
            case SPEECH_EMOTION, IDLE -> false;
        };
    }

    /** Starts or refreshes a speech animation held until the utterance ends. */
    public void holdSpeech(CompanionState emotion, long endsAtMillis, long nowMillis, CompanionAnimationLevel level) {
        // Ignored when animation is off, the utterance has already ended, or the mood is sleeping,
        // scared or mourning. A repeat call overwrites the emotion and end time.
        if (level == CompanionAnimationLevel.OFF || endsAtMillis <= nowMillis
                || mood == CompanionMood.SLEEPING || mood == CompanionMood.SCARED
                || mood == CompanionMood.MOURNING) return;
        speechEmotion = normalizedSpeechEmotion(emotion);
        speechHoldUntil = endsAtMillis;
        // Only the idle loop switches at once. Any other clip keeps playing, and resolveNext picks
        // up the hold when that clip finishes.
        if (clip == CompanionAnimationClip.IDLE_LOOP) enter(speechLoopFor(speechEmotion), nowMillis);
    }

    public boolean react(CompanionReaction reaction, long nowMillis, CompanionAnimationLevel level) {
        Objects.requireNonNull(reaction, "reaction");
        if (level == CompanionAnimationLevel.OFF) return false;
        Long last = lastReactionAt.get(reaction);
        // Cooldown is per reaction type. For example, with the last acceptance at 5000 and a 2000
        // ms cooldown, a call at 6500 is rejected and one at 7000 passes.
        if (last != null && nowMillis - last < reaction.cooldownMillis()) return false;
        boolean accepted = switch (reaction) {
            case SCARED -> setMood(CompanionMood.SCARED, nowMillis, level);
            case FLINCH -> play(CompanionAnimationClip.FLINCH, nowMillis, level, false);
            default -> playPositive(clipFor(reaction), nowMillis, level);
        };
        // Only accepted reactions start a new cooldown, so a refused one can be retried right
        // away.
        if (accepted) lastReactionAt.put(reaction, nowMillis);
        return accepted;
    }

    public boolean setMood(CompanionMood requested, long nowMillis, CompanionAnimationLevel level) {
        Objects.requireNonNull(requested, "requested");
        // Repeating a non-normal mood does nothing. NORMAL falls through so the switch below can
        // decide, and it returns false when the previous mood was already normal.
        if (requested == mood && requested != CompanionMood.NORMAL) return false;
        // Mourning overrides every other mood and any speech. While mourning, every other request
        // is refused until recoverFromDeath runs.
        if (requested == CompanionMood.MOURNING) {
            clearSpeechHold();
            mood = CompanionMood.MOURNING;
            return force(CompanionAnimationClip.DEATH_STARTLE, nowMillis, level);
        }
        if (mood == CompanionMood.MOURNING) return false;
        if (requested == CompanionMood.SLEEPING) {
            // Falling asleep is refused while scared or while a clip of at least flinch priority
            // plays. A worried mood is remembered for waking; anything else wakes to normal.
            if (mood == CompanionMood.SCARED || clip.priority() >= CompanionAnimationClip.FLINCH.priority()) return false;
            wakeMood = mood == CompanionMood.WORRIED ? CompanionMood.WORRIED : CompanionMood.NORMAL;
            clearSpeechHold();
            mood = CompanionMood.SLEEPING;
            return force(CompanionAnimationClip.LIE_DOWN, nowMillis, level);
        }
        // While asleep, a requested mood only changes what waking restores; only SCARED interrupts
        // sleep.
        if (mood == CompanionMood.SLEEPING) {
            wakeMood = requested;
            if (requested != CompanionMood.SCARED) return false;
            mood = CompanionMood.SCARED;
            return force(CompanionAnimationClip.SCARED_ENTER, nowMillis, level);
        }
        CompanionMood previous = mood;
        mood = requested;
        // Entering scared drops any speech hold, so the chained clips cannot resume talking.
        if (requested == CompanionMood.SCARED) clearSpeechHold();
        // Mood is already updated here, so at level OFF force returns false yet the new mood
        // stands.
        return switch (requested) {
            case SCARED -> force(CompanionAnimationClip.SCARED_ENTER, nowMillis, level);
            // Leaving scared plays relief whether stepping down to worried or to normal. Worried
            // to normal plays the worried exit, and normal to normal plays nothing.
            case WORRIED -> previous == CompanionMood.SCARED
                    ? force(CompanionAnimationClip.RELIEF, nowMillis, level)
                    : force(CompanionAnimationClip.WORRIED_ENTER, nowMillis, level);
            case NORMAL -> previous == CompanionMood.SCARED
                    ? force(CompanionAnimationClip.RELIEF, nowMillis, level)
                    : previous == CompanionMood.WORRIED
                            ? force(CompanionAnimationClip.WORRIED_EXIT, nowMillis, level) : false;
            default -> false;
        };
    }

    public CompanionMood mood() { return mood; }
    public CompanionAnimationClip clip() { return clip; }
    public CompanionState state() { return clip.state(); }

    /**
     * Elapsed time is clamped at zero, so a timestamp before the clip start yields the clip's
     * first frame.
     */
    public CompanionFrame frame(long nowMillis, CompanionAnimationLevel level) {
        if (level == CompanionAnimationLevel.OFF) return CompanionFrame.IDLE_0;
        return clip.frameAt(Math.max(0L, nowMillis - clipStartedAt));
    }

    public float progress(long nowMillis) {
        long elapsed = Math.max(0L, nowMillis - clipStartedAt);
        // Looping clips wrap: a 1000 ms loop at 2500 ms elapsed gives 0.5. One-shots clamp to 1.0
        // once finished.
        if (clip.loop()) return (float) Math.floorMod(elapsed, clip.durationMillis()) / clip.durationMillis();
        return Math.max(0.0F, Math.min(1.0F, (float) elapsed / clip.durationMillis()));
    }

    public CompanionPose pose(long nowMillis, CompanionAnimationLevel level) {
        if (level == CompanionAnimationLevel.OFF) return CompanionPose.STILL;
        CompanionPose target = CompanionPose.sample(clip, nowMillis, progress(nowMillis), level);
        // t runs from 0 at the clip switch to 1 after 240 ms; after that the clip's own pose is
        // returned unchanged.
        float t = Math.clamp((nowMillis - clipStartedAt) / TRANSITION_MILLIS, 0.0F, 1.0F);
        if (t >= 1.0F) return target;
        CompanionPose offset = level == CompanionAnimationLevel.FULL ? fullOffset : subtleOffset;
        CompanionPose velocity = level == CompanionAnimationLevel.FULL ? fullVelocity : subtleVelocity;
        // Cubic Hermite basis: fade (h00) goes from 1 to 0. Tangent (h10, multiplied by
        // TRANSITION_MILLIS because velocity is per millisecond) starts with slope one per ms and
        // ends at 0. At t=0 the result equals the outgoing pose and velocity. At t=0.5, fade is
        // 0.5 and tangent is 0.125*240 = 30.
        float fade = 1.0F - 3.0F * t * t + 2.0F * t * t * t;
        float tangent = (t - 2.0F * t * t + t * t * t) * TRANSITION_MILLIS;
        return target.plus(offset.times(fade)).plus(velocity.times(tangent));
    }

    /** Switches to the recovery state's clip if the current state is still the expected one. */
    public boolean recoverFrom(CompanionState expected, CompanionState recovery, long nowMillis) {
        // Acts only while the clip's state still matches, so a stale recovery request does
        // nothing; a null recovery means idle.
        if (state() != expected) return false;
        if (expected == CompanionState.SCARED) mood = CompanionMood.NORMAL;
        // The level is fixed at SUBTLE, so once the state check passes this always enters the clip
        // and returns true.
        return force(CompanionAnimationClip.primaryFor(recovery == null ? CompanionState.IDLE : recovery),
                nowMillis, CompanionAnimationLevel.SUBTLE);
    }

    /**
     * A respawn matters only while mourning; it returns to normal mood through the sad exit clip.
     */
    private boolean recoverFromDeath(long nowMillis, CompanionAnimationLevel level) {
        if (mood != CompanionMood.MOURNING) return false;
        mood = CompanionMood.NORMAL;
        return force(CompanionAnimationClip.SAD_EXIT, nowMillis, level);
    }

    private boolean wake(long nowMillis, CompanionAnimationLevel level) {
        if (mood != CompanionMood.SLEEPING) return false;
        // Restores the mood remembered on falling asleep, or the last mood requested during sleep.
        mood = wakeMood;
        return force(CompanionAnimationClip.WAKE_UP, nowMillis, level);
    }

    private boolean playPositive(CompanionAnimationClip requested, long nowMillis, CompanionAnimationLevel level) {
        if (mood == CompanionMood.SLEEPING || mood == CompanionMood.SCARED
                || mood == CompanionMood.MOURNING) return false;
        return play(requested, nowMillis, level, false);
    }

    private boolean play(
            CompanionAnimationClip requested,
            long nowMillis,
            CompanionAnimationLevel level,
            boolean force
    ) {
        if (level == CompanionAnimationLevel.OFF) return false;
        // Without force, the current clip decides through accepts whether the requested priority
        // may interrupt it.
        if (!force && !clip.accepts(requested.priority())) return false;
        enter(requested, nowMillis);
        return true;
    }

    private boolean force(CompanionAnimationClip requested, long nowMillis, CompanionAnimationLevel level) {
        // With animation off the clip is reset to idle and false is returned. Callers may already
        // have changed mood, and update re-enters that mood's clip when the level returns.
        if (level == CompanionAnimationLevel.OFF) {
            clip = CompanionAnimationClip.IDLE_LOOP;
            clipStartedAt = nowMillis;
            clearTransition();
            return false;
        }
        enter(requested, nowMillis);
        return true;
    }

    /**
     * Samples the outgoing pose at both levels, plus its per-millisecond velocity as a 1 ms
     * backward difference, before switching. This keeps blends continuous even if a switch lands
     * mid-blend or the level changes afterwards.
     */
    private void enter(CompanionAnimationClip next, long nowMillis) {
        CompanionPose subtle = pose(nowMillis, CompanionAnimationLevel.SUBTLE);
        CompanionPose full = pose(nowMillis, CompanionAnimationLevel.FULL);
        CompanionPose subtleSpeed = subtle.minus(pose(nowMillis - 1L, CompanionAnimationLevel.SUBTLE));
        CompanionPose fullSpeed = full.minus(pose(nowMillis - 1L, CompanionAnimationLevel.FULL));
        clip = next == null ? CompanionAnimationClip.IDLE_LOOP : next;
        clipStartedAt = nowMillis;
        CompanionPose newSubtle = CompanionPose.sample(clip, nowMillis, 0.0F, CompanionAnimationLevel.SUBTLE);
        CompanionPose newFull = CompanionPose.sample(clip, nowMillis, 0.0F, CompanionAnimationLevel.FULL);
        // Offsets are old minus new pose, so pose at t=0 equals the outgoing pose. Velocities are
        // the old speed minus the new clip's own 1 ms forward speed, so the blend also starts with
        // the outgoing motion.
        subtleOffset = subtle.minus(newSubtle);
        fullOffset = full.minus(newFull);
        subtleVelocity = subtleSpeed.minus(CompanionPose.sample(
                clip,
                nowMillis + 1L,
                progress(nowMillis + 1L),
                CompanionAnimationLevel.SUBTLE
        ).minus(newSubtle));
        fullVelocity = fullSpeed.minus(CompanionPose.sample(
                clip,
                nowMillis + 1L,
                progress(nowMillis + 1L),
                CompanionAnimationLevel.FULL
        ).minus(newFull));
        // Entering idle with an overdue blink reschedules it, so returning to idle does not blink
        // instantly.
        if (clip == CompanionAnimationClip.IDLE_LOOP && nextBlinkAt <= nowMillis) {
            scheduleBlink(nowMillis);
        }
    }

    private void clearTransition() {
        subtleOffset = fullOffset = CompanionPose.ZERO;
        subtleVelocity = fullVelocity = CompanionPose.ZERO;
    }

    private CompanionAnimationClip nextGesture() {
        if (gestureBag.isEmpty()) {
            for (CompanionAnimationClip candidate : CompanionAnimationClip.values()) {
                if (candidate.idleGesture()) gestureBag.add(candidate);
            }
        }
        int index = random.nextInt(gestureBag.size());
        // Avoids repeating the previous gesture, even across a bag refill, by stepping to the next
        // slot; a one-item bag may repeat.
        if (gestureBag.size() > 1 && gestureBag.get(index) == lastGesture) index = (index + 1) % gestureBag.size();
        // Removing the pick makes each gesture play once before the bag refills.
        lastGesture = gestureBag.remove(index);
        return lastGesture;
    }

    /**
     * Resolves a clip's symbolic successor against the current mood and the speech hold at the
     * boundary time. Mood loops fall back to the base clip if the mood changed while the entry
     * clip played.
     */
    private CompanionAnimationClip resolveNext(CompanionAnimationClip.Next next, long boundaryMillis) {
        return switch (next) {
            case SLEEP_LOOP -> CompanionAnimationClip.SLEEP_LOOP;
            case WORRIED_LOOP -> mood == CompanionMood.WORRIED
                    ? CompanionAnimationClip.WORRIED_LOOP : baseClip();
            case SCARED_LOOP -> mood == CompanionMood.SCARED
                    ? CompanionAnimationClip.SCARED_LOOP : baseClip();
            case SAD_ENTER -> CompanionAnimationClip.SAD_ENTER;
            case SAD_LOOP -> mood == CompanionMood.MOURNING
                    ? CompanionAnimationClip.SAD_LOOP : baseClip();
            case RELIEF -> CompanionAnimationClip.RELIEF;
            // Speech resumes if the hold is still active at the boundary; otherwise the finishing
            // clip's state chooses its settle clip.
            case SPEECH_OR_SETTLE -> hasSpeechHold(boundaryMillis)
                    ? speechLoopFor(speechEmotion) : settleFor(clip.state());
            // Only normal mood returns to a pending speech loop.
            case BASE_MOOD -> mood == CompanionMood.NORMAL && hasSpeechHold(boundaryMillis)
                    ? speechLoopFor(speechEmotion) : baseClip();
        };
    }

    private CompanionAnimationClip baseClip() {
        return switch (mood) {
            case SCARED -> CompanionAnimationClip.SCARED_LOOP;
            case WORRIED -> CompanionAnimationClip.WORRIED_LOOP;
            case NORMAL -> CompanionAnimationClip.IDLE_LOOP;
            case MOURNING -> CompanionAnimationClip.SAD_LOOP;
            case SLEEPING -> CompanionAnimationClip.SLEEP_LOOP;
        };
    }

    private void scheduleBlink(long nowMillis) {
        nextBlinkAt = nowMillis + MIN_BLINK_DELAY + random.nextLong(BLINK_DELAY_RANGE);
    }

    private void scheduleIdleGesture(long nowMillis) {
        nextIdleGestureAt = nowMillis + MIN_IDLE_GESTURE_DELAY
                + random.nextLong(IDLE_GESTURE_DELAY_RANGE);
    }

    private boolean hasSpeechHold(long nowMillis) {
        // A hold ending exactly at the given time counts as over.
        return speechHoldUntil > nowMillis;
    }

    private void clearSpeechHold() {
        speechEmotion = CompanionState.IDLE;
        speechHoldUntil = Long.MIN_VALUE;
    }

    private static CompanionState normalizedSpeechEmotion(CompanionState emotion) {
        // Null becomes curious, and any state outside the six listed emotions becomes alert, so
        // speechLoopFor and settleFor only see these six.
        if (emotion == null) return CompanionState.CURIOUS;
        return switch (emotion) {
            case HAPPY, EXCITED, CURIOUS, SLEEPY, CONFUSED, ALERT -> emotion;
            default -> CompanionState.ALERT;
        };
    }

    private static CompanionAnimationClip speechLoopFor(CompanionState emotion) {
        return switch (normalizedSpeechEmotion(emotion)) {
            case HAPPY, EXCITED -> CompanionAnimationClip.TALK_HAPPY_LOOP;
            case SLEEPY -> CompanionAnimationClip.TALK_SLEEPY_LOOP;
            case CONFUSED -> CompanionAnimationClip.TALK_CONFUSED_LOOP;
            case ALERT -> CompanionAnimationClip.TALK_ALERT_LOOP;
            // After normalization, only CURIOUS reaches this branch.
            default -> CompanionAnimationClip.TALK_CURIOUS_LOOP;
        };
    }

    private static CompanionAnimationClip settleFor(CompanionState emotion) {
        return switch (normalizedSpeechEmotion(emotion)) {
            case HAPPY, EXCITED -> CompanionAnimationClip.HAPPY_SETTLE_OUT;
            case SLEEPY -> CompanionAnimationClip.SLEEPY_SETTLE_OUT;
            case ALERT -> CompanionAnimationClip.ALERT_SETTLE_OUT;
            // CONFUSED and CURIOUS share the curious settle-out.
            default -> CompanionAnimationClip.CURIOUS_SETTLE_OUT;
        };
    }

    private static CompanionAnimationClip contextClip(CompanionTrigger trigger) {
        return switch (trigger) {
            case DUNGEON, CRIMSON_ISLE, SPIDER_DEN -> CompanionAnimationClip.AREA_BRACE;
            case THE_END -> CompanionAnimationClip.AREA_ENDER;
            case RIFT -> CompanionAnimationClip.AREA_RIFT;
            case MINING, DEEP_CAVERNS -> CompanionAnimationClip.AREA_PROSPECT;
            case FISHING -> CompanionAnimationClip.AREA_FISHING;
            case GARDEN, FARMING -> CompanionAnimationClip.AREA_GROW;
            case FORAGING -> CompanionAnimationClip.AREA_FORAGE;
            case HUB, JERRYS_WORKSHOP, PRIVATE_ISLAND -> CompanionAnimationClip.AREA_GREET;
            // Triggers without an area clip request the idle loop.
            default -> CompanionAnimationClip.IDLE_LOOP;
        };
    }

    /**
     * Also maps SCARED and FLINCH, though react handles those before reaching this.
     */
    private static CompanionAnimationClip clipFor(CompanionReaction reaction) {
        return switch (reaction) {
            case SCARED -> CompanionAnimationClip.SCARED_ENTER;
            case FLINCH -> CompanionAnimationClip.FLINCH;
            case CLICK -> CompanionAnimationClip.CLICK;
            case HAPPY -> CompanionAnimationClip.HAPPY;
            case EXCITED -> CompanionAnimationClip.EXCITED;
            case CURIOUS -> CompanionAnimationClip.CURIOUS;
            case SLEEPY -> CompanionAnimationClip.SLEEPY;
            case CONFUSED -> CompanionAnimationClip.CONFUSED;
            case ALERT -> CompanionAnimationClip.ALERT;
        };
    }
}
