/*
 * Confidence levels given to a member's planned or live dungeon class.
 */
package no.beldetra.skylume.party;

public enum RoleConfidence
{
    CONFIRMED,
    HIGH,
    MEDIUM,
    LOW,
    UNKNOWN
}
