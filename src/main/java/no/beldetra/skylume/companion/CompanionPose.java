package no.beldetra.skylume.companion;

/**
 * The full pose of the companion at one moment: the body motion plus the head, wing and tail
 * offsets that bend the sprite mesh. headAngle is in radians around the head pivot; headY, wing
 * and tail are in 64-unit sprite pixels (positive headY and tail move down, positive wing lifts).
 * Poses add, subtract and scale component by component, which the animator uses to blend from
 * one clip into the next.
 */
public record CompanionPose(CompanionMotion body, float headAngle, float headY, float wing, float tail) {
    /** The additive identity: every component, the body scales included, is zero. */
    public static final CompanionPose ZERO = new CompanionPose(new CompanionMotion(0f, 0f, 0f, 0f), 0f, 0f, 0f, 0f);
    /** The resting pose: no offsets and unit body scale. */
    public static final CompanionPose STILL = new CompanionPose(CompanionMotion.STATIC, 0f, 0f, 0f, 0f);

    /**
     * Samples the clip: the body comes from CompanionMotion, and the idle gestures that move one
     * part add it on top, rising and falling with the clip so they start and end at rest. FULL
     * plays them at full size, other levels at 72%, and OFF is STILL.
     */
    public static CompanionPose sample(CompanionAnimationClip clip, long nowMillis, float progress,
                                       CompanionAnimationLevel level) {
        if (level == CompanionAnimationLevel.OFF) return STILL;
        CompanionMotion body = CompanionMotion.sample(clip, nowMillis, progress, level);
        float strength = level == CompanionAnimationLevel.FULL ? 1.0f : 0.72f;
        float envelope = pulse(progress);
        float p = Math.max(0f, Math.min(1f, progress));
        float headAngle = 0f, headY = 0f, wing = 0f, tail = 0f;
        switch (clip) {
            // Three swishes of the tail.
            case IDLE_TAIL_SWISH -> tail = (float) Math.sin(p * Math.PI * 6.0) * 2.0f * envelope;
            case IDLE_WING_STRETCH -> wing = 2.5f * envelope;
            // A tilt of about 10 degrees.
            case IDLE_HEAD_TILT -> headAngle = 0.18f * envelope;
            // Two nods.
            case IDLE_NOD -> headY = (float) Math.abs(Math.sin(p * Math.PI * 2.0)) * 1.6f * envelope;
            // Small quick bobs, with the head held slightly down.
            case IDLE_SNIFF -> {
                headY = (0.5f + (float) Math.sin(p * Math.PI * 10.0) * 0.35f) * envelope;
                headAngle = 0.05f * envelope;
            }
            default -> {
            }
        }
        return new CompanionPose(body, headAngle * strength, headY * strength, wing * strength, tail * strength);
    }

    public CompanionPose plus(CompanionPose other) {
        return new CompanionPose(new CompanionMotion(body.x() + other.body.x(), body.y() + other.body.y(),
                body.scaleX() + other.body.scaleX(), body.scaleY() + other.body.scaleY()),
                headAngle + other.headAngle, headY + other.headY, wing + other.wing, tail + other.tail);
    }

    public CompanionPose minus(CompanionPose other) {
        return plus(other.times(-1f));
    }

    public CompanionPose times(float factor) {
        return new CompanionPose(new CompanionMotion(body.x() * factor, body.y() * factor,
                body.scaleX() * factor, body.scaleY() * factor),
                headAngle * factor, headY * factor, wing * factor, tail * factor);
    }

    /**
     * A single smooth rise and fall over progress 0..1: 0 at both ends and 1 in the middle.
     * Progress outside 0..1 is clamped.
     */
    public static float pulse(float progress) {
        return (float) Math.sin(Math.PI * Math.max(0f, Math.min(1f, progress)));
    }
}
