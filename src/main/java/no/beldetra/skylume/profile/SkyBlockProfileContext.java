/*
 * Identifies which SkyBlock profile a player is on, normalized in the compact constructor. Strings
 * are stripped and null becomes "", the UUID is lowercased with its hyphens removed, and negative
 * revisions become 0. confirmed() gates both storage keys, which return "" when it fails.
 * storageKey prefers the profile id and falls back to the name-based legacyStorageKey.
 */
package no.beldetra.skylume.profile;

import java.time.Instant;
import java.util.Locale;

/**
 * Immutable identity of a SkyBlock profile.
 */
public record SkyBlockProfileContext(
        SkyBlockProfileState state,
        String playerUuid,
        String profileId,
        String profileName,
        ProfileSnapshot.GameMode gameMode,
        Confidence confidence,
        long revision,
        Instant changedAt
) {
    public enum Confidence {
        NONE,
        SERVER_CONFIRMED,
        API_CONFIRMED
    }

    /**
     * After this, "ABCD-EF..." is stored as lowercase hex with no hyphens, and whitespace around
     * every string is removed.
     */
    public SkyBlockProfileContext {
        state = state == null ? SkyBlockProfileState.NOT_IN_SKYBLOCK : state;
        playerUuid = normalizeUuid(playerUuid);
        profileId = safe(profileId);
        profileName = safe(profileName);
        gameMode = gameMode == null ? ProfileSnapshot.GameMode.UNKNOWN : gameMode;
        confidence = confidence == null ? Confidence.NONE : confidence;
        revision = Math.max(0L, revision);
        changedAt = changedAt == null ? Instant.EPOCH : changedAt;
    }

    public static SkyBlockProfileContext initial() {
        return new SkyBlockProfileContext(SkyBlockProfileState.NOT_IN_SKYBLOCK, "", "", "",
                ProfileSnapshot.GameMode.UNKNOWN, Confidence.NONE, 0L, Instant.EPOCH);
    }

    /**
     * Requires CONFIRMED state, a player UUID, and at least one of profile id or profile name.
     */
    public boolean confirmed() {
        return state == SkyBlockProfileState.CONFIRMED
                && !playerUuid.isBlank()
                && (!profileId.isBlank() || !profileName.isBlank());
    }

    /**
     * For UUID u and id "Abc Def", the key is "u:id:abc_def", using the unhyphenated UUID.
     */
    public String storageKey() {
        if (!confirmed()) {
            return "";
        }
        if (!profileId.isBlank()) {
            return playerUuid + ":id:" + normalizeToken(profileId);
        }
        return legacyStorageKey();
    }

    /**
     * Needs a profile name, and rebuilds the hyphenated UUID form. This yields keys like
     * "01234567-89ab-cdef-0123-456789abcdef:my_profile".
     */
    public String legacyStorageKey() {
        return confirmed() && !profileName.isBlank()
                ? hyphenatedUuid(playerUuid) + ":" + normalizeToken(profileName)
                : "";
    }

    public String displayName() {
        return profileName.isBlank() ? "SkyBlock profile" : profileName;
    }

    public static String normalizeToken(String value) {
        // Each run of disallowed characters collapses into one underscore, so "My Profile!"
        // becomes "my_profile_".
        return safe(value).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]+", "_");
    }

    private static String normalizeUuid(String value) {
        return safe(value).toLowerCase(Locale.ROOT).replace("-", "");
    }

    /**
     * A 32-character value is split 8-4-4-4-12. Any other length is returned lowercase and
     * unhyphenated, unchanged.
     */
    private static String hyphenatedUuid(String value) {
        String uuid = normalizeUuid(value);
        if (uuid.length() != 32) {
            return uuid;
        }
        return uuid.substring(0, 8) + "-"
                + uuid.substring(8, 12) + "-"
                + uuid.substring(12, 16) + "-"
                + uuid.substring(16, 20) + "-"
                + uuid.substring(20);
    }

    private static String safe(String value) {
        // Besides mapping null to "", strip removes leading and trailing whitespace.
        return value == null ? "" : value.strip();
    }
}
