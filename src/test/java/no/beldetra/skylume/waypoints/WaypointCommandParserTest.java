/*
 * Checks the text forms WaypointCommandParser accepts for "/sl w": plain coordinates followed by a
 * name and an optional "perm", and the share-message form with a name after a dash. Text without
 * three coordinates, or with coordinates it rejects as too far out, gives an empty Optional.
 */
package no.beldetra.skylume.waypoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The "/sl w" text forms. */
class WaypointCommandParserTest {
    @Test
    void coordinatesAsDoubleToStringPrintsThemWithNameAndPerm() {
        // Numbers in Double.toString form, exponent included, are read; the trailing "perm" sets
        // permanent and is left out of the name.
        var parsed = WaypointCommandParser.parseCommand("1.0E7 64.0 -3.5 Home base perm").orElseThrow();

        assertEquals(new WaypointPosition(1.0E7, 64.0, -3.5), parsed.position());
        assertEquals("Home base", parsed.name());
        assertTrue(parsed.permanent());
    }

    @Test
    void shareMessageFormKeepsTheNameAfterTheDash() {
        // In the share form the x:, y: and z: labels and commas are skipped, and only the text
        // after " - " is the name.
        var parsed = WaypointCommandParser.parseCommand("x: 12, y: 64, z: -30 - Mine").orElseThrow();

        assertEquals(new WaypointPosition(12, 64, -30), parsed.position());
        assertEquals("Mine", parsed.name());
        assertFalse(parsed.permanent());
    }

    @Test
    void missingNameIsWaypoint() {
        assertEquals("Waypoint", WaypointCommandParser.parseCommand("10 70 10").orElseThrow().name());
        // parseOptions reads just the words after the coordinates; "perm" alone gives the default
        // name.
        var options = WaypointCommandParser.parseOptions("perm");
        assertEquals("Waypoint", options.name());
        assertTrue(options.permanent());
    }

    @Test
    void textThatIsNotCoordinatesOrOutsideTheWorldIsEmpty() {
        assertTrue(WaypointCommandParser.parseCommand("nonsense").isEmpty());
        // Two numbers are not enough for a position.
        assertTrue(WaypointCommandParser.parseCommand("1 2").isEmpty());
        // 4.0E7 is refused while 1.0E7 above was accepted, so x has a limit between them.
        assertTrue(WaypointCommandParser.parseCommand("4.0E7 64 0").isEmpty());
    }
}
