/*
 * Derives page numbers and fallback labels from storage keys made of a prefix followed by a
 * number.
 */
package no.beldetra.skylume.storage;

public final class StoragePageKey {
    private StoragePageKey() {}

    /**
     * Returns -1 when the key lacks the prefix, has nothing after it, or the rest is not an int;
     * "backpack_12" with prefix "backpack_" gives 12.
     */
    public static int pageNumber(String key, String prefix) {
        if (key != null && prefix != null && key.startsWith(prefix) && key.length() > prefix.length()) {
            try {
                return Integer.parseInt(key.substring(prefix.length()));
            } catch (NumberFormatException exception) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Only positive numbers produce a label, so "ender_chest_0" falls through both checks and
     * returns the key itself.
     */
    public static String defaultLabel(String key) {
        int ender = pageNumber(key, "ender_chest_");
        if (ender > 0) {
            return "Ender Chest #" + ender;
        } else {
            int backpack = pageNumber(key, "backpack_");
            return backpack > 0 ? "Backpack #" + backpack : (key == null ? "" : key);
        }
    }
}
