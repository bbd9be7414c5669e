/*
 * Pairs each short reaction with the CompanionState it shows and a cooldown in milliseconds,
 * ranging from 350 for CLICK to 10,000 for SLEEPY.
 */
package no.beldetra.skylume.companion;

public enum CompanionReaction {
    CLICK(CompanionState.CLICK_REACTION, 350),
    HAPPY(CompanionState.HAPPY, 650),
    EXCITED(CompanionState.EXCITED, 1_200),
    CURIOUS(CompanionState.CURIOUS, 1_200),
    SLEEPY(CompanionState.SLEEPY, 10_000),
    CONFUSED(CompanionState.CONFUSED, 1_500),
    ALERT(CompanionState.ALERT, 900),
    FLINCH(CompanionState.FLINCH, 2_500),
    SCARED(CompanionState.SCARED, 4_000);

    private final CompanionState state;
    /**
     * This enum only holds the value; it reads no clock and enforces nothing.
     */
    private final long cooldownMillis;

    CompanionReaction(CompanionState state, long cooldownMillis) {
        this.state = state;
        this.cooldownMillis = cooldownMillis;
    }

    public CompanionState state() { return state; }
    public long cooldownMillis() { return cooldownMillis; }
}
