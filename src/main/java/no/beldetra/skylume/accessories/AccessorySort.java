/*
 * Names four sort keys: coins per MP, total price, rarity, name.
 */
package no.beldetra.skylume.accessories;

public enum AccessorySort {
    COINS_PER_MP,
    TOTAL_PRICE,
    RARITY,
    NAME
}
