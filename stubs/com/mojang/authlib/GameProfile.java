// Stand-in for Mojang authlib (com.mojang.authlib): minimal host class written from SkyLume's callers.
package com.mojang.authlib;

import java.util.UUID;

/** A player's account id and name. */
public record GameProfile(UUID id, String name) {
}
