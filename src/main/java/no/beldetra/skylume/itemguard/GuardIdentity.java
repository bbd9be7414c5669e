/*
 * Turns raw item data into a lock key. A stable 32-hex-digit UUID gives a per-copy "uuid:" key,
 * else a valid item ID gives a "type:" key for every copy, else NONE.
 */
package no.beldetra.skylume.itemguard;

import java.util.Locale;

public record GuardIdentity(String key, boolean itemType) {
    public static final GuardIdentity NONE = new GuardIdentity("", false);

    public static GuardIdentity of(String id, String uuid, boolean changingUuid) {
        String stableId = id == null ? "" : id.strip().toUpperCase(Locale.ROOT);
        String unique = uuid == null ? "" : uuid.strip().toLowerCase(Locale.ROOT).replace("-", "");
        // Dashes are removed first, so a standard 36-character UUID becomes 32 hex digits and can
        // pass.
        if (!changingUuid && unique.matches("[0-9a-f]{32}")) {
            return new GuardIdentity("uuid:" + unique, false);
        }
        if (stableId.matches("[A-Z0-9_:;.-]{1,160}")) {
            return new GuardIdentity("type:" + stableId, true);
        }
        return NONE;
    }

    public boolean available() { return !key.isEmpty(); }
}
