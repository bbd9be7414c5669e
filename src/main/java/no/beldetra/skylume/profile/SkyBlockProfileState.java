/*
 * Five states the context machine moves a profile context between.
 */
package no.beldetra.skylume.profile;

/**
 * High-level profile availability.
 */
public enum SkyBlockProfileState {
    NOT_IN_SKYBLOCK,
    RESOLVING,
    CONFIRMED,
    CHANGING_PROFILE,
    UNAVAILABLE
}
