package no.beldetra.skylume.state;

/**
 * Handle returned when a listener subscribes to a state service; close() removes the listener.
 * Closing twice does nothing more.
 */
@FunctionalInterface
public interface StateSubscription {
    /**
     * Implementations must accept repeated calls; calls after the first have no effect.
     */
    void close();
}
