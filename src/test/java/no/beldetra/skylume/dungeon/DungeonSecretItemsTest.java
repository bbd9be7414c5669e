/*
 * Checks that a secret item name matches despite a leading formatting code, an unrelated name does
 * not, and null gives false instead of throwing.
 */
package no.beldetra.skylume.dungeon;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Secret item names are matched without their formatting codes. */
class DungeonSecretItemsTest {

    @Test
    void secretItemsMatchByTheirCleanName() {
        assertTrue(DungeonSecretItems.matches("§9Spirit Leap"));
        assertFalse(DungeonSecretItems.matches("Bonzo's Staff"));
        assertFalse(DungeonSecretItems.matches(null));
    }
}
