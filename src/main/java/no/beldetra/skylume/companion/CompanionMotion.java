/*
 * Computes a per-frame offset and scale for drawing the companion from an animation clip,
 * wall-clock milliseconds and a clip progress fraction. A sine-based idle breath and sway form the
 * base. Speech, context-entrance, idle-gesture and settle-out clips are checked in that order and
 * add their own terms, and any other clip falls through to a switch on the clip's state. The
 * animation level sets the amplitude (FULL 1.0, otherwise 0.72), and OFF returns STATIC. Terms
 * driven by nowMillis loop forever, while terms driven by progress run once over 0..1.
 */
package no.beldetra.skylume.companion;

public record CompanionMotion(
        float x,
        float y,
        float scaleX,
        float scaleY
) {
    /**
     * Zero offset and unit scale, returned whenever animation is OFF.
     */
    public static final CompanionMotion STATIC = new CompanionMotion(0f, 0f, 1f, 1f);

    public static CompanionMotion sample(
            CompanionState state,
            long nowMillis,
            float progress,
            CompanionAnimationLevel level
    ) {
        // Samples the state's primary clip, so state-only callers get the same motion as that
        // clip.
        return sample(CompanionAnimationClip.primaryFor(state), nowMillis, progress, level);
    }

    public static CompanionMotion sample(
            CompanionAnimationClip clip,
            long nowMillis,
            float progress,
            CompanionAnimationLevel level
    ) {
        if (level == CompanionAnimationLevel.OFF) return STATIC;
        // Clamping keeps the easing curves below inside their defined range.
        progress = clamp(progress);
        CompanionState state = clip.state();
        float strength = level == CompanionAnimationLevel.FULL ? 1.0f : 0.72f;
        // sin(t/1600) has a period of 2π·1600 ≈ 10 s; the sideways sway below repeats about every
        // 26 s.
        float breath = (float) Math.sin(nowMillis / 1_600.0);
        float idleX = (float) Math.sin(nowMillis / 4_200.0) * 0.28f * strength;
        float idleY = breath * 0.48f * strength;
        // Width and height move in opposite directions with the breath, so the figure stretches
        // taller as it narrows.
        float idleScaleX = 1.0f - breath * 0.003f * strength;
        float idleScaleY = 1.0f + breath * 0.006f * strength;

        // Sleep values are computed for every clip but used only by the LIE_DOWN, SLEEPING and
        // WAKE_UP cases, centred on a vertical offset of 1.20.
        float sleepBreath = (float) Math.sin(nowMillis / 1_400.0);
        float sleepY = 1.20f + sleepBreath * 0.16f * strength;
        float sleepScaleX = 1.0f + sleepBreath * 0.004f * strength;
        float sleepScaleY = 1.0f - sleepBreath * 0.004f * strength;

        if (clip.speechHold()) {
            // Talk cycles about every 3.3 s; the sleepy talk loop moves at half the energy of
            // other speech clips.
            float talk = (float) Math.sin(nowMillis / 520.0);
            float energy = clip == CompanionAnimationClip.TALK_SLEEPY_LOOP ? 0.35f : 0.7f;

            // Because talk + 1 lies in 0..2, the vertical term only subtracts, by at most
            // 0.18·strength·energy.
            return new CompanionMotion(
                    idleX + talk * 0.12f * strength * energy,
                    idleY - (talk + 1.0f) * 0.09f * strength * energy,
                    idleScaleX - talk * 0.002f * strength * energy,
                    idleScaleY + talk * 0.004f * strength * energy
            );
        }

        if (clip.contextEntrance()) {
            // The envelope is 0 at both ends and peaks at progress 0.5, while phase runs one full
            // sine cycle and so also ends at 0. Example: progress 0.25 gives smoothstep 0.156 and
            // an envelope of about 0.47.
            float envelope = (float) Math.sin(Math.PI * smoothstep(progress));
            float phase = (float) Math.sin(Math.PI * 2.0 * smoothstep(progress));
            float dx = 0f;
            float dy = 0f;
            float sx = 0f;
            float sy = 0f;

            switch (clip) {
                case AREA_BRACE -> {
                    dx = -0.45f * envelope;
                    dy = 0.45f * envelope;
                    sx = 0.012f * envelope;
                    sy = -0.018f * envelope;
                }
                case AREA_ENDER -> {
                    dx = phase * 0.55f;
                    dy = -2.0f * envelope;
                    sx = -0.014f * envelope;
                    sy = 0.028f * envelope;
                }
                case AREA_RIFT -> {
                    dx = phase * 0.80f;
                    dy = -0.65f * envelope;
                    sx = 0.008f * envelope;
                    sy = 0.012f * envelope;
                }
                case AREA_PROSPECT -> {
                    dx = phase * 0.50f;
                    dy = -0.90f * envelope;
                    sx = -0.010f * envelope;
                    sy = 0.018f * envelope;
                }
                case AREA_FISHING -> {
                    dx = phase * 0.25f;
                    // Squaring phase keeps this vertical offset non-negative.
                    dy = phase * phase * 0.35f;
                    sx = 0.008f * envelope;
                    sy = -0.010f * envelope;
                }
                case AREA_GROW -> {
                    dy = -1.60f * envelope;
                    sx = -0.018f * envelope;
                    sy = 0.030f * envelope;
                }
                case AREA_FORAGE -> {
                    dx = phase * 0.70f;
                    dy = -1.15f * envelope;
                    sx = -0.012f * envelope;
                    sy = 0.022f * envelope;
                }
                case AREA_GREET -> {
                    dx = phase * 0.35f;
                    dy = -1.35f * envelope;
                    sx = -0.016f * envelope;
                    sy = 0.026f * envelope;
                }
                // Other entrance clips fall back to plain idle motion.
                default -> {
                }
            }

            return new CompanionMotion(
                    idleX + dx * strength,
                    idleY + dy * strength,
                    idleScaleX + sx * strength,
                    idleScaleY + sy * strength
            );
        }

        if (clip.idleGesture()) {
            float envelope = (float) Math.sin(Math.PI * smoothstep(progress));
            float look = (float) Math.sin(Math.PI * 2.0 * smoothstep(progress));
            // Only IDLE_LOOK moves sideways and only IDLE_STRETCH stretches; every gesture gets
            // the small 0.18 lift from the envelope.
            float dx = clip == CompanionAnimationClip.IDLE_LOOK ? look * 0.42f : 0.0f;
            float stretch = clip == CompanionAnimationClip.IDLE_STRETCH ? envelope : 0.0f;

            return new CompanionMotion(
                    idleX + dx * strength,
                    idleY - envelope * 0.18f * strength - stretch * 0.55f * strength,
                    idleScaleX - stretch * 0.012f * strength,
                    idleScaleY + stretch * 0.022f * strength
            );
        }

        if (clip == CompanionAnimationClip.HAPPY_SETTLE_OUT
                || clip == CompanionAnimationClip.CURIOUS_SETTLE_OUT
                || clip == CompanionAnimationClip.SLEEPY_SETTLE_OUT
                || clip == CompanionAnimationClip.ALERT_SETTLE_OUT) {
            // remaining falls from 1 to 0, so lift starts at 1 and eases to 0, bringing the clip
            // from a raised pose back to idle; only the curious variant also drifts sideways.
            float remaining = 1.0f - smoothstep(progress);
            float lift = (float) Math.sin(remaining * Math.PI * 0.5);
            float horizontal = clip == CompanionAnimationClip.CURIOUS_SETTLE_OUT ? 0.35f : 0.0f;

            return new CompanionMotion(
                    idleX + horizontal * remaining * strength,
                    idleY - lift * 0.45f * strength,
                    idleScaleX - 0.006f * remaining * strength,
                    idleScaleY + 0.010f * remaining * strength
            );
        }

        // The switch expression has no default branch, so it must cover every CompanionState
        // constant, and adding a state needs a case here.
        return switch (state) {
            case IDLE, BLINK, CURIOUS, SLEEPY, WORRIED -> {
                // WORRIED keeps 45% of the idle sway, and lerp pulls its scale toward 1 by the
                // same share.
                float subdued = state == CompanionState.WORRIED ? 0.45f : 1.0f;
                yield new CompanionMotion(idleX * subdued, idleY * subdued, lerp(1.0f, idleScaleX, subdued), lerp(1.0f, idleScaleY, subdued));
            }
            case CLICK_REACTION -> {
                float pulse = (float) Math.sin(Math.PI * smoothstep(progress));
                yield new CompanionMotion(
                        idleX,
                        idleY + pulse * 1.2f * strength,
                        idleScaleX + pulse * 0.035f * strength,
                        idleScaleY - pulse * 0.060f * strength
                );
            }
            case HAPPY -> {
                float hop = CompanionPose.pulse(progress);
                yield new CompanionMotion(
                        idleX,
                        idleY - hop * 3.0f * strength,
                        idleScaleX - hop * 0.025f * strength,
                        idleScaleY + hop * 0.040f * strength
                );
            }
            case EXCITED -> {
                float pulse = (float) Math.sin(progress * Math.PI * 2.0);
                float envelope = CompanionPose.pulse(progress);
                // pulse² times (1 − progress) makes each bounce smaller, reaching 0 at the end of
                // the clip.
                float bounce = pulse * pulse * (1.0f - progress);
                yield new CompanionMotion(
                        idleX + pulse * envelope * 1.2f * strength,
                        idleY - bounce * 3.2f * strength,
                        idleScaleX - envelope * 0.018f * strength,
                        idleScaleY + bounce * 0.045f * strength
                );
            }
            case ALERT -> new CompanionMotion(
                    idleX,
                    idleY - easeOut(Math.min(1.0f, progress * 3.0f)) * (1.0f - smoothstep(progress)) * strength,
                    idleScaleX,
                    idleScaleY
            );
            case CONFUSED -> new CompanionMotion(
                    idleX + CompanionPose.pulse(progress) * 0.8f * strength,
                    idleY,
                    idleScaleX,
                    idleScaleY
            );
            case FLINCH -> {
                // The 3.5 sine cycles over the clip are damped by decay, which is 0 at progress 1,
                // so the recoil dies out.
                float decay = CompanionPose.pulse(progress) * (1.0f - progress);
                float recoil = (float) Math.sin(progress * Math.PI * 7.0) * decay;
                yield new CompanionMotion(
                        idleX + recoil * 2.2f * strength,
                        idleY + recoil * recoil * 0.8f * strength,
                        idleScaleX + recoil * recoil * 0.025f * strength,
                        idleScaleY - recoil * recoil * 0.040f * strength
                );
            }
            case SCARED -> {
                // SCARED_ENTER ramps the crouch in over the clip; other SCARED clips hold it at
                // full strength. The tremble repeats about every 1.2 s.
                float enter = clip == CompanionAnimationClip.SCARED_ENTER ? smoothstep(progress) : 1.0f;
                float tremble = (float) Math.sin(nowMillis / 190.0) * 0.32f * strength * enter;
                yield new CompanionMotion(
                        idleX * (1.0f - enter * 0.75f) + tremble - 0.65f * strength * enter,
                        lerp(idleY, idleY * 0.25f + 0.70f, enter),
                        lerp(idleScaleX, 0.982f, enter),
                        lerp(idleScaleY, 1.012f, enter)
                );
            }
            case LIE_DOWN -> {
                float eased = smoothstep(progress);
                // Squash peaks midway and is 0 at both ends, so the blend from idle to sleep
                // values starts and ends on those exact values.
                float squash = (float) Math.sin(Math.PI * eased) * 0.025f * strength;
                yield new CompanionMotion(
                        idleX * (1.0f - eased),
                        lerp(idleY, sleepY, eased),
                        lerp(idleScaleX, sleepScaleX, eased) + squash,
                        lerp(idleScaleY, sleepScaleY, eased) - squash
                );
            }
            // Sleeping has no sideways sway and uses only the sleep breath.
            case SLEEPING -> new CompanionMotion(0f, sleepY, sleepScaleX, sleepScaleY);
            case WAKE_UP -> {
                float eased = smoothstep(progress);
                float stretch = (float) Math.sin(Math.PI * eased);
                // Reverses LIE_DOWN, blending sleep values back to idle, with an added lift and
                // widen that peak mid-clip.
                yield new CompanionMotion(
                        idleX * eased,
                        lerp(sleepY, idleY, eased) - stretch * 0.80f * strength,
                        lerp(sleepScaleX, idleScaleX, eased) + stretch * 0.035f * strength,
                        lerp(sleepScaleY, idleScaleY, eased)
                );
            }
            case RELIEF -> {
                float eased = smoothstep(progress);
                // SAD_EXIT starts at 1.3, MOURNING's vertical centre; other relief clips start at
                // 0.70, the centre SCARED reaches at full entry.
                float startY = clip == CompanionAnimationClip.SAD_EXIT ? 1.3f : 0.7f;
                yield new CompanionMotion(idleX * eased, lerp(startY, idleY, eased), lerp(0.985f, idleScaleX, eased), lerp(1.010f, idleScaleY, eased));
            }
            // Ignores progress; the slow sway and bob repeat about every 22.6 s and 13.8 s.
            case MOURNING -> new CompanionMotion(
                    (float) Math.sin(nowMillis / 3_600.0) * 0.18f * strength,
                    1.3f + (float) Math.sin(nowMillis / 2_200.0) * 0.22f * strength,
                    0.99f,
                    1.00f
            );
        };
    }

    /**
     * progress is not clamped here; callers pass values in 0..1, including the fixed 0.45 share
     * for WORRIED.
     */
    private static float lerp(float start, float end, float progress) {
        return start + (end - start) * progress;
    }

    /**
     * Computes 3v² − 2v³ with zero slope at both ends, e.g. 0.25 gives 0.156 and 0.5 gives 0.5.
     */
    private static float smoothstep(float value) {
        float v = clamp(value);
        return v * v * (3f - 2f * v);
    }

    /**
     * Quadratic ease-out that moves fast early and slows near 1, e.g. 0.5 gives 0.75.
     */
    private static float easeOut(float value) {
        float v = clamp(value);
        return 1f - (1f - v) * (1f - v);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
