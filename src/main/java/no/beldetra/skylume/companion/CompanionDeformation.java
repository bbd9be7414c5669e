/*
 * Displaces a 2D model point by blending head rotation and wing and tail offsets, each weighted by
 * smoothstep ramps over coordinate bands.
 */
package no.beldetra.skylume.companion;

/** Position-dependent deformation of model points. */
public final class CompanionDeformation {
    public static final int GRID = 16;

    private CompanionDeformation() {}

    /** Rotates and lifts the head region and bends the wing and tail regions according to the pose. */
    public static Point point(float x, float y, CompanionPose pose) {
        // Head weight rises from x=20 to 30 and falls as y goes from 36 to 52; the head rotates
        // about (38,43) and then shifts by headY.
        float headWeight = smooth((x - 20.0F) / 10.0F) * (1.0F - smooth((y - 36.0F) / 16.0F));
        float dx = x - 38.0F;
        float dy = y - 43.0F;
        float sin = (float) Math.sin(pose.headAngle());
        float cos = (float) Math.cos(pose.headAngle());
        float headX = (dx * cos - dy * sin - dx) * headWeight;
        float headY = (dx * sin + dy * cos - dy + pose.headY()) * headWeight;

        // Wings move points 0.8 in x for each unit in y.
        float wingWeight = (1.0F - smooth((x - 20.0F) / 11.0F))
                * smooth((y - 28.0F) / 10.0F) * (1.0F - smooth((y - 44.0F) / 9.0F));
        float tailWeight = (1.0F - smooth((x - 17.0F) / 12.0F)) * smooth((y - 43.0F) / 10.0F);
        return new Point(
                x + headX - pose.wing() * wingWeight * 0.8F,
                y + headY - pose.wing() * wingWeight + pose.tail() * tailWeight
        );
    }

    /**
     * Clamped smoothstep, for example 0.5 maps to 0.5.
     */
    private static float smooth(float t) {
        t = Math.clamp(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    public record Point(float x, float y) {}
}
