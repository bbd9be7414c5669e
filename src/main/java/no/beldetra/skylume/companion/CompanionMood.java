/*
 * Moods a companion can show; CompanionMoodResolver produces all of them except SLEEPING.
 */
package no.beldetra.skylume.companion;

public enum CompanionMood {
    NORMAL,
    WORRIED,
    SCARED,
    MOURNING,
    SLEEPING
}
