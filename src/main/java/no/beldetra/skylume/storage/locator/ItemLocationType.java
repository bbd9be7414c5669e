/*
 * Kinds of storage location; declaration order decides how search hits are sorted.
 */
package no.beldetra.skylume.storage.locator;

public enum ItemLocationType {
    PLAYER_INVENTORY,
    ENDER_CHEST,
    BACKPACK,
    WARDROBE,
    PERSONAL_VAULT,
    SACKS,
    MUSEUM,
    ISLAND_CONTAINER,
    OTHER_CONTAINER
}
