// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.util;

/** Text already laid out for drawing: a walk over styled code points with § codes applied. */
@FunctionalInterface
public interface FormattedCharSequence {
    /** Feeds every code point to the sink; returns false when the sink stopped early. */
    boolean accept(FormattedCharSink sink);
}
