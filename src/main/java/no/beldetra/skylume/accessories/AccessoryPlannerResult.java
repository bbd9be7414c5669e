/*
 * Holds the planner's recommendations, copied into an immutable list with null treated as empty,
 * and the summary.
 */
package no.beldetra.skylume.accessories;

import java.util.List;

public record AccessoryPlannerResult(List<AccessoryRecommendation> recommendations, AccessoryPlannerSummary summary) {
    public AccessoryPlannerResult { recommendations = List.copyOf(recommendations == null ? List.of() : recommendations); }
}
