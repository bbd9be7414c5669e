// Stand-in for Fabric API (net.fabricmc.fabric.api.event): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.event;

import net.minecraft.resources.Identifier;

/**
 * A list of listeners of type T. The host fires it through {@link #invoker()}, which calls the
 * listeners phase by phase, each phase in registration order.
 */
public abstract class Event<T> {
    /** Phase that {@link #register(Object)} uses. */
    public static final Identifier DEFAULT_PHASE = Identifier.fromNamespaceAndPath("fabric", "default");

    /** Rebuilt by the implementation whenever listeners or phase orderings change. */
    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    public void register(T listener) {
        register(DEFAULT_PHASE, listener);
    }

    public abstract void register(Identifier phase, T listener);

    /** Makes every listener of firstPhase run before those of secondPhase. */
    public abstract void addPhaseOrdering(Identifier firstPhase, Identifier secondPhase);
}
