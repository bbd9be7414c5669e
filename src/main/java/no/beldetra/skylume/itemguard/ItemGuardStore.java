/*
 * Keeps, for each account string, a set of locked item identity keys and stores them as versioned
 * JSON through SafeJsonConfigIO. The constructor loads the file with decode and records whether
 * the data was recovered. Queries read the in-memory map. toggle builds a complete new map, writes
 * it, and switches to it only after the save returns. A failed write therefore leaves the previous
 * state in place.
 */
package no.beldetra.skylume.itemguard;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import no.beldetra.skylume.config.SafeJsonConfigIO;

public final class ItemGuardStore {
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path file;
    /**
     * Not final, because toggle replaces the whole map instead of editing it, so readers never see
     * a half-applied change.
     */
    private Map<String, Set<String>> accounts;
    private final boolean recovered;

    public ItemGuardStore(Path file) {
        this.file = file;
        var loaded = SafeJsonConfigIO.load(file, ItemGuardStore::decode, HashMap::new);
        this.accounts = loaded.value();
        // True when the load set aside a corrupt copy or read from the backup source, so callers
        // can tell the stored data was not read cleanly.
        this.recovered = loaded.corruptCopy() != null || loaded.source() == SafeJsonConfigIO.Source.BACKUP;
    }

    public boolean recovered() { return recovered; }
    /**
     * An unknown account reads as an empty set, so it has nothing locked, counts as empty and has
     * a count of 0.
     */
    public boolean locked(String account, GuardIdentity identity) { return accounts.getOrDefault(account, Set.of()).contains(identity.key()); }
    public boolean empty(String account) { return accounts.getOrDefault(account, Set.of()).isEmpty(); }
    public int count(String account) { return accounts.getOrDefault(account, Set.of()).size(); }

    /**
     * Returns true when the key was added (now locked) and false when it was removed. If the save
     * throws IOException, the in-memory state is unchanged.
     */
    public boolean toggle(String account, GuardIdentity identity) throws IOException {
        if (account == null || account.isBlank() || !identity.available()) throw new IllegalArgumentException("Missing item/account identity");
        // Works on a sorted copy so the live set is not touched before the save and the key list
        // is written in a stable order.
        TreeSet<String> keys = new TreeSet<>(accounts.getOrDefault(account, Set.of()));
        boolean locked = keys.add(identity.key());
        if (!locked) keys.remove(identity.key());
        Map<String, Set<String>> next = new TreeMap<>(accounts);
        next.put(account, keys);
        JsonObject document = new JsonObject();
        document.addProperty("version", 1);
        document.add("accounts", JSON.toJsonTree(next));
        // The check given to save runs decode on the exact text being written. decode throws on a
        // bad version or key rather than returning false.
        SafeJsonConfigIO.save(file, JSON.toJson(document), json -> { decode(json); return true; });
        // Assigned only after save returns normally, so memory matches what was written.
        accounts = next;
        return locked;
    }

    /**
     * Expects {"version":1,"accounts":{name:[keys]}}. A missing field or wrong JSON type throws
     * from Gson, and a bad version or key throws IllegalArgumentException.
     */
    private static Map<String, Set<String>> decode(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        if (root.get("version").getAsInt() != 1) throw new IllegalArgumentException("Unsupported guard data version");
        Map<String, Set<String>> result = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("accounts").entrySet()) {
            Set<String> keys = new HashSet<>();
            for (JsonElement value : entry.getValue().getAsJsonArray()) {
                String key = value.getAsString();
                // The whole string must match: "uuid:" plus 32 lowercase hex digits, or "type:"
                // plus 1 to 160 of A-Z, 0-9, _ : ; . or -. For example, "type:ENCHANTED_DIAMOND"
                // passes and "uuid:ABC" fails.
                if (!key.matches("uuid:[0-9a-f]{32}|type:[A-Z0-9_:;.-]{1,160}")) throw new IllegalArgumentException("Invalid item identity");
                keys.add(key);
            }
            result.put(entry.getKey(), keys);
        }
        return result;
    }
}
