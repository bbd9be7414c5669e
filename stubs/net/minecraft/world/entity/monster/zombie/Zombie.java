// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.LivingEntity;

/** A zombie, adult or baby. */
public class Zombie extends LivingEntity {
    /**
     * Always false here.
     */
    private boolean baby;

    public boolean isBaby() {
        return baby;
    }
}
