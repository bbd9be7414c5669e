// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;

/** An armor stand; servers use named ones as floating labels. */
public class ArmorStand extends LivingEntity {
}
