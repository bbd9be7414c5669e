// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.LivingEntity;

/** A bat. */
public class Bat extends LivingEntity {
}
