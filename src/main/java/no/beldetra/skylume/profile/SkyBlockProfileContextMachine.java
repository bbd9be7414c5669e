/*
 * Owns the one current profile context and is the only place it is replaced. Each transition
 * method picks the fields for its state and hands them to the private publish. publish compares
 * them with the current context, ignoring revision and time. An unchanged payload returns the
 * current instance, while a changed one becomes a new context with a revision one higher, so
 * callers detect a real change by comparing revisions.
 */
package no.beldetra.skylume.profile;

import java.time.Instant;
import java.util.Objects;

/**
 * Tracks the current profile context and bumps its revision whenever the payload changes.
 */
public final class SkyBlockProfileContextMachine {
    private SkyBlockProfileContext current = SkyBlockProfileContext.initial();

    public SkyBlockProfileContext current() {
        return current;
    }

    public SkyBlockProfileContext resolving(String playerUuid, Instant now) {
        return publish(SkyBlockProfileState.RESOLVING, playerUuid, "", "", ProfileSnapshot.GameMode.UNKNOWN,
                SkyBlockProfileContext.Confidence.NONE, now);
    }

    public SkyBlockProfileContext unavailable(String playerUuid, Instant now) {
        return publish(SkyBlockProfileState.UNAVAILABLE, playerUuid, "", "", ProfileSnapshot.GameMode.UNKNOWN,
                SkyBlockProfileContext.Confidence.NONE, now);
    }

    public SkyBlockProfileContext notInSkyBlock(Instant now) {
        return publish(SkyBlockProfileState.NOT_IN_SKYBLOCK, "", "", "", ProfileSnapshot.GameMode.UNKNOWN,
                SkyBlockProfileContext.Confidence.NONE, now);
    }

    public SkyBlockProfileContext confirmServer(String playerUuid, String profileName, Instant now) {
        // A blank name is ignored and the current context is returned unchanged.
        if (profileName == null || profileName.isBlank()) {
            return current;
        }

        // If the name matches the current one after normalizeToken, the profile id, game mode and
        // API confidence carry over. Otherwise the id is cleared, the mode is UNKNOWN and
        // confidence is SERVER_CONFIRMED.
        boolean sameProfile = sameProfileName(profileName);
        String retainedId = sameProfile ? current.profileId() : "";
        ProfileSnapshot.GameMode retainedMode = sameProfile
                ? current.gameMode()
                : ProfileSnapshot.GameMode.UNKNOWN;
        SkyBlockProfileContext.Confidence retainedConfidence = sameProfile
                && current.confidence() == SkyBlockProfileContext.Confidence.API_CONFIRMED
                ? SkyBlockProfileContext.Confidence.API_CONFIRMED
                : SkyBlockProfileContext.Confidence.SERVER_CONFIRMED;
        return publish(SkyBlockProfileState.CONFIRMED, playerUuid, retainedId, profileName,
                retainedMode, retainedConfidence, now);
    }

    public SkyBlockProfileContext confirmApi(ProfileSnapshot snapshot, Instant now) {
        // && binds tighter than ||, so the snapshot is rejected when it is null, has no UUID, or
        // has neither an id nor a name.
        if (snapshot == null || snapshot.minecraftUuid().isBlank()
                || snapshot.profileId().isBlank() && snapshot.profileName().isBlank()) {
            return current;
        }
        return publish(SkyBlockProfileState.CONFIRMED, snapshot.minecraftUuid(), snapshot.profileId(),
                snapshot.profileName(), snapshot.gameMode(), SkyBlockProfileContext.Confidence.API_CONFIRMED, now);
    }

    public SkyBlockProfileContext changing(String playerUuid, String nextProfileName, Instant now) {
        // Keeps the id and mode only when the next name matches the current one; confidence always
        // drops to NONE.
        boolean sameProfile = sameProfileName(nextProfileName);
        return publish(SkyBlockProfileState.CHANGING_PROFILE, playerUuid,
                sameProfile ? current.profileId() : "", nextProfileName,
                sameProfile ? current.gameMode() : ProfileSnapshot.GameMode.UNKNOWN,
                SkyBlockProfileContext.Confidence.NONE, now);
    }

    private boolean sameProfileName(String candidate) {
        return SkyBlockProfileContext.normalizeToken(current.profileName())
                .equals(SkyBlockProfileContext.normalizeToken(candidate));
    }

    private SkyBlockProfileContext publish(SkyBlockProfileState state, String playerUuid, String profileId,
            String profileName, ProfileSnapshot.GameMode gameMode,
            SkyBlockProfileContext.Confidence confidence, Instant now) {
        // Built with the old revision only so the payloads can be compared.
        SkyBlockProfileContext next = new SkyBlockProfileContext(state, playerUuid, profileId, profileName,
                gameMode, confidence, current.revision(), now);
        if (samePayload(current, next)) {
            return current;
        }

        current = new SkyBlockProfileContext(state, playerUuid, profileId, profileName, gameMode, confidence,
                current.revision() + 1L, now);
        return current;
    }

    /**
     * Revision and timestamp are excluded, so a repeat call with a later Instant keeps the same
     * revision and timestamp.
     */
    private static boolean samePayload(SkyBlockProfileContext left, SkyBlockProfileContext right) {
        return left.state() == right.state()
                && Objects.equals(left.playerUuid(), right.playerUuid())
                && Objects.equals(left.profileId(), right.profileId())
                && Objects.equals(left.profileName(), right.profileName())
                && left.gameMode() == right.gameMode()
                && left.confidence() == right.confidence();
    }
}
