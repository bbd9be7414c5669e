// Stand-in for Fabric API (net.fabricmc.fabric.api.event): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

/** Creates events whose invoker is built from an array of the current listeners. */
public final class EventFactory {
    private EventFactory() {
    }

    /**
     * The invoker factory receives the listeners in firing order and returns the combined
     * listener; with no listeners it receives an empty array.
     */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new ArrayBackedEvent<>(type, invokerFactory);
    }

    private static final class ArrayBackedEvent<T> extends Event<T> {
        private final Class<? super T> type;
        private final Function<T[], T> invokerFactory;
        /** Phases in the order they were first seen; DEFAULT_PHASE is always first. */
        private final Map<Identifier, List<T>> phases = new LinkedHashMap<>();
        private final Set<List<Identifier>> orderings = new LinkedHashSet<>();

        private ArrayBackedEvent(Class<? super T> type, Function<T[], T> invokerFactory) {
            this.type = type;
            this.invokerFactory = invokerFactory;
            phases.put(DEFAULT_PHASE, new ArrayList<>());
            rebuild();
        }

        @Override
        public synchronized void register(Identifier phase, T listener) {
            // Null phases and listeners are accepted here. Fabric API throws NullPointerException
            // when either is registered.
            phases.computeIfAbsent(phase, ignored -> new ArrayList<>()).add(listener);
            rebuild();
        }

        @Override
        public synchronized void addPhaseOrdering(Identifier firstPhase, Identifier secondPhase) {
            phases.computeIfAbsent(firstPhase, ignored -> new ArrayList<>());
            phases.computeIfAbsent(secondPhase, ignored -> new ArrayList<>());
            // A phase ordered after itself is accepted here. Fabric API rejects that with
            // IllegalArgumentException.
            orderings.add(List.of(firstPhase, secondPhase));
            rebuild();
        }

        /**
         * Orders the phases so every ordering holds, taking the earliest-seen free phase each
         * step; phases caught in a cycle keep their first-seen order at the end.
         */
        @SuppressWarnings("unchecked")
        private void rebuild() {
            List<Identifier> pending = new ArrayList<>(phases.keySet());
            List<T> listeners = new ArrayList<>();
            while (!pending.isEmpty()) {
                Identifier next = pending.stream()
                        .filter(phase -> orderings.stream().noneMatch(order -> order.get(1).equals(phase)
                                && pending.contains(order.get(0))))
                        .findFirst().orElse(pending.getFirst());
                pending.remove(next);
                listeners.addAll(phases.get(next));
            }
            T[] array = (T[]) Array.newInstance(type, listeners.size());
            invoker = invokerFactory.apply(listeners.toArray(array));
        }
    }
}
