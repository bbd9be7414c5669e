// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/**
 * Something in the world with an id, position, rotation and optional custom name. The previous
 * position and yaw ({@code xo}, {@code yRotO}, ...) are what they were before the last move, for
 * smooth drawing between ticks.
 */
public abstract class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    private float yRot;
    public float yRotO;
    private Component customName;
    private boolean sprinting;

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** Moves the entity; the old position becomes the previous one. */
    public void setPos(double newX, double newY, double newZ) {
        // Minecraft's setPos leaves xo/yo/zo alone; here every move shifts them.
        xo = x;
        yo = y;
        zo = z;
        x = newX;
        y = newY;
        z = newZ;
    }

    /** The position between the previous and current one at the partial tick. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 point) {
        return distanceToSqr(point.x, point.y, point.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    /** The custom name when set, else the entity type's name. */
    public Component getName() {
        return customName != null ? customName : Component.literal(typeName());
    }

    public Component getDisplayName() {
        return getName();
    }

    public Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    /** The type's name from the class name: ArmorStand gives "Armor Stand". */
    protected String typeName() {
        // Minecraft names an entity from its type's translation, not the class name.
        return getClass().getSimpleName().replaceAll("(?<=[a-z])(?=[A-Z])", " ");
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }
}
