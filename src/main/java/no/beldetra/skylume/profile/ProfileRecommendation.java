/*
 * Holds one recommendation: what to do, why, its category and priority, evidence lines, a
 * market-dependence flag and a score. Nulls are replaced by defaults when it is built.
 */
package no.beldetra.skylume.profile;

import java.util.List;

public record ProfileRecommendation(
        String action,
        String reason,
        Category category,
        Priority priority,
        List<String> evidence,
        boolean marketDependent,
        int score
) {
    public ProfileRecommendation {
        action = action == null ? "" : action;
        reason = reason == null ? "" : reason;
        category = category == null ? Category.PROGRESSION : category;
        priority = priority == null ? Priority.NORMAL : priority;
        evidence = evidence == null ? List.of() : List.copyOf(evidence);
        // Negative scores become 0, for example -5 gives 0, so score is never below zero.
        score = Math.max(0, score);
    }

    public enum Category {
        SKILLS, SLAYERS, DUNGEONS, PETS, UNLOCKS, ECONOMY, ACCESSORIES, PROGRESSION
    }

    public enum Priority {
        CRITICAL, HIGH, NORMAL, LOW
    }
}
