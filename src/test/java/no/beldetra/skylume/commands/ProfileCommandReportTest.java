/*
 * Builds a Hypixel profiles payload for one player with two profiles and checks the lines of the
 * "croesus" report. Only the selected profile's dungeon treasure runs should be reported, limited
 * to unpaid chests of runs finished within 48 hours.
 */
package no.beldetra.skylume.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Croesus report lines built from a Hypixel profiles response (the selected profile's runs). */
class ProfileCommandReportTest {
    private static final String UUID = "0123456789abcdef0123456789abcdef";
    /**
     * A fixed instant keeps each run's age the same on every run of the test.
     */
    private static final Instant NOW = Instant.ofEpochMilli(1_800_000_000_000L);

    @Test
    void croesusListsUnpaidRunsOfTheLast48Hours() {
        // Run a is 1 h old and lists both of its unpaid chests as "bedrock, obsidian", not in the
        // JSON order. Run b is 50 h old and falls outside 48 h, so the count is 1.
        assertEquals(List.of("Mango · Croesus", "catacombs 7: bedrock, obsidian",
                        "1 runs with unclaimed chests in the returned 48h history"),
                ProfileCommandReport.describe("croesus", payload(), UUID, NOW));
    }

    private static JsonObject payload() {
        long now = NOW.toEpochMilli();
        // %1$s places the player UUID as the member key, %2$d puts run a 1 h before NOW, and %3$d
        // puts run b 50 h before NOW.
        return JsonParser.parseString("""
                {"profiles":[
                 {"profile_id":"p1","cute_name":"Apple","selected":false,"members":{"%1$s":{}}},
                 {"profile_id":"p2","cute_name":"Mango","selected":true,"members":{"%1$s":{
                   "dungeons":{"treasures":{
                    "runs":[{"run_id":"a","completion_ts":%2$d,"dungeon_type":"catacombs","dungeon_tier":7},
                            {"run_id":"b","completion_ts":%3$d,"dungeon_type":"catacombs","dungeon_tier":5}],
                    "chests":[{"run_id":"a","treasure_type":"obsidian","paid":false},
                              {"run_id":"a","treasure_type":"bedrock","paid":false},
                              {"run_id":"b","treasure_type":"gold","paid":false}]}}}}}]}
                """.formatted(UUID, now - 3_600_000L, now - 50 * 3_600_000L)).getAsJsonObject();
    }
}
