package no.beldetra.skylume.accessories;

import java.util.Locale;

import net.minecraft.client.Minecraft;

import no.beldetra.skylume.profile.SkyBlockProfileContext;
import no.beldetra.skylume.profile.SkyBlockProfileContextClient;

/**
 * Whose Accessory Bag the planner looks at: the player's UUID (lower case, no dashes) and the
 * SkyBlock profile name from the shared profile context ("" while it is unknown).
 */
public record AccessoryProfileIdentity(String playerUuid, String skyBlockProfile) {
    public AccessoryProfileIdentity {
        // Dashes are removed and the text is lower-cased, so the dashed and undashed, upper- and
        // lower-case forms of one UUID give the same key.
        playerUuid = playerUuid == null ? "" : playerUuid.replace("-", "").toLowerCase(Locale.ROOT);
        // Surrounding whitespace is stripped, so padded profile names map to the same stored bag.
        skyBlockProfile = skyBlockProfile == null ? "" : skyBlockProfile.strip();
    }

    /** The identity of the current player and profile; the player's own UUID fills a blank context. */
    public static AccessoryProfileIdentity current() {
        SkyBlockProfileContext context = SkyBlockProfileContextClient.current();
        String uuid = context.playerUuid();
        Minecraft client = Minecraft.getInstance();
        // The player's own UUID is used only when the context has none. With no player either, the
        // UUID stays blank.
        if (uuid.isBlank() && client.player != null) {
            uuid = client.player.getUUID().toString();
        }
        return new AccessoryProfileIdentity(uuid, context.profileName());
    }

    /** Storage key "uuid:profile", with the profile normalized like other profile keys. */
    public String key() {
        // A blank UUID gives a key that starts with ":".
        return playerUuid + ":" + SkyBlockProfileContext.normalizeToken(skyBlockProfile);
    }
}
