package no.beldetra.skylume.state;

/**
 * Hands work to the thread that owns client state. Services mutate their state only through
 * dispatch, so listeners and readers on the client thread never see a half-applied change.
 */
public interface ClientThreadExecutor {
    boolean isOnClientThread();

    /** Queues the task for the client thread; it may run later even when called from it. */
    void execute(Runnable task);

    /** Runs the task at once on the client thread, otherwise queues it there. */
    default void dispatch(Runnable task) {
        // On the client thread the task has finished when dispatch returns; from any other thread
        // the caller cannot assume it has run.
        if (isOnClientThread()) {
            task.run();
        } else {
            execute(task);
        }
    }

    /**
     * Runs every task synchronously on the calling thread. Meant for throwaway services such as
     * screen previews, whose state no other thread touches.
     */
    static ClientThreadExecutor direct() {
        return new ClientThreadExecutor() {
            @Override
            public boolean isOnClientThread() {
                // Always true, so dispatch runs every task inline on the caller's thread.
                return true;
            }

            @Override
            public void execute(Runnable task) {
                task.run();
            }
        };
    }
}
