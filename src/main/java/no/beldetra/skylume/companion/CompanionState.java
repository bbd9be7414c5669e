/*
 * Lists the companion's emotional states. Each accessor delegates to the clip that
 * CompanionAnimationClip.primaryFor returns for the state, so the enum stores no data of its own
 * and timing, looping and priority all come from that clip.
 */
package no.beldetra.skylume.companion;

/** Emotional states; animation details come from each state's primary clip. */
public enum CompanionState {
    IDLE,
    BLINK,
    CLICK_REACTION,
    CURIOUS,
    SLEEPY,
    LIE_DOWN,
    SLEEPING,
    WAKE_UP,
    WORRIED,
    HAPPY,
    EXCITED,
    CONFUSED,
    ALERT,
    FLINCH,
    SCARED,
    MOURNING,
    RELIEF;

    public CompanionFrame frameAt(long elapsedMillis) {
        return CompanionAnimationClip.primaryFor(this).frameAt(elapsedMillis);
    }

    public long durationMillis() {
        return CompanionAnimationClip.primaryFor(this).durationMillis();
    }

    public boolean loop() {
        return CompanionAnimationClip.primaryFor(this).loop();
    }

    public int priority() {
        return CompanionAnimationClip.primaryFor(this).priority();
    }
}
