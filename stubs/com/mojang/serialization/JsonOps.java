// Stand-in for DataFixerUpper (com.mojang.serialization): minimal host class written from SkyLume's callers.
package com.mojang.serialization;

import com.google.gson.JsonElement;

/** The JSON format: codecs read and write Gson elements. */
public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }
}
