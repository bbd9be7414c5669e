// Stand-in host support: where the stand-in Minecraft client shows the player something.
package host;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what the stand-in host would show the player (chat lines, action bar, titles, toasts,
 * sounds, packets sent to the server, clipboard) as tagged lines such as {@code [chat] hello}.
 * Lines go to standard output; tests read them back with {@link #drain()}.
 */
public final class HostLog {
    private static final List<String> recent = new ArrayList<>();

    private HostLog() {
    }

    /** Emits {@code [tag] text}. */
    public static synchronized void emit(String tag, String text) {
        String line = "[" + tag + "] " + text;
        recent.add(line);
        System.out.println(line);
    }

    /** Returns and forgets every line emitted since the last call. */
    public static synchronized List<String> drain() {
        List<String> lines = new ArrayList<>(recent);
        recent.clear();
        return lines;
    }
}
