/*
 * Tracks at most one item-locator destination and whether it applies to the current island. Each
 * operation works out a status and target and hands them to publish. publish replaces the State
 * and increments its revision only when status or target actually changes, so callers can compare
 * revisions to spot updates. The target is dropped when it is invalid, belongs to another profile,
 * or skyBlock is false.
 */
package no.beldetra.skylume.storage.locator;

import java.util.Objects;

public final class ItemLocatorNavigation {
    private State state = State.empty();

    public State state() {
        return state;
    }

    /**
     * The status is ACTIVE when the target's island equals the current island and PENDING
     * otherwise. An invalid target, or one for another profile, clears the state instead.
     */
    public State request(ItemLocatorTarget target, String activeProfileKey, SkyBlockIsland island) {
        if (target == null
                || !target.valid()
                || !target.profileKey().equals(activeProfileKey)) {
            return clear();
        }

        Status status = target.island() == island ? Status.ACTIVE : Status.PENDING;
        return publish(status, target);
    }

    /**
     * With no target this returns the state unchanged. Otherwise the status is recomputed against
     * the new island, as in request.
     */
    public State contextChanged(String activeProfileKey, SkyBlockIsland island, boolean skyBlock) {
        if (state.target() == null) {
            return state;
        }
        if (!skyBlock || !state.target().profileKey().equals(activeProfileKey)) {
            return clear();
        }

        Status status = state.target().island() == island ? Status.ACTIVE : Status.PENDING;
        return publish(status, state.target());
    }

    /**
     * Keeps the target but drops to PENDING; a later contextChanged or request can set it ACTIVE
     * again.
     */
    public State worldChanged() {
        return state.target() == null ? state : publish(Status.PENDING, state.target());
    }

    /**
     * Moves the target to a new profile key and keeps its status. This happens only when the
     * target belongs to previousProfileKey and the new key is not blank.
     */
    public State rekeyProfile(String previousProfileKey, String stableProfileKey) {
        if (state.target() == null
                || !state.target().profileKey().equals(previousProfileKey)
                || stableProfileKey == null
                || stableProfileKey.isBlank()) {
            return state;
        }

        ItemLocatorTarget target = state.target();
        return publish(
                state.status(),
                new ItemLocatorTarget(
                        stableProfileKey,
                        target.itemName(),
                        target.containerName(),
                        target.containerId(),
                        target.island(),
                        target.dimension(),
                        target.x(),
                        target.y(),
                        target.z()));
    }

    public State clear() {
        return publish(Status.NONE, null);
    }

    /**
     * Returning the same instance when nothing changes keeps revision stable, so calling clear
     * twice raises it only once.
     */
    private State publish(Status status, ItemLocatorTarget target) {
        if (state.status() == status && Objects.equals(state.target(), target)) {
            return state;
        }

        state = new State(status, target, state.revision() + 1L);
        return state;
    }

    public enum Status {
        NONE,
        PENDING,
        ACTIVE
    }

    public record State(Status status, ItemLocatorTarget target, long revision) {
        public State {
            // A null status becomes NONE.
            status = status == null ? Status.NONE : status;
        }

        public static State empty() {
            return new State(Status.NONE, null, 0L);
        }
    }
}
