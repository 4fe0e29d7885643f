// Stand-in of Minecraft 1.21.1 (Entity): plain replacement written from the mod's calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Something in a level with a position, a motion and a box of its type's size. Moving entities fall, slow down and
 * are stopped by blocks that block motion (taken as full cubes).
 */
public abstract class Entity {
    private static final double EPS = 1.0E-7;
    private static long nextUuid;

    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private RemovalReason removalReason;
    private final UUID uuid;
    private CompoundTag persistentData;
    private int ticksFrozen;
    public int tickCount;
    public float fallDistance;

    public enum RemovalReason { KILLED, DISCARDED }

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Minecraft gives each entity a random UUID instead of one from a counter.
        this.uuid = new UUID(0x5354414E44494EL, ++nextUuid); // deterministic, so equal runs match
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public UUID getUUID() {
        return uuid;
    }

    /**
     * Gives the type's id path as literal text, unlike Minecraft, which gives a custom name or the
     * type's translatable name.
     */
    public Component getName() {
        return Component.literal(type.getName());
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- position and motion ----

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return new BlockPos(getBlockX(), getBlockY(), getBlockZ());
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public void push(double dx, double dy, double dz) {
        setDeltaMovement(deltaMovement.add(dx, dy, dz));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    // ---- life ----

    public boolean isAlive() {
        return removalReason == null;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    /** Plain entities take no damage. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    // ---- freezing ----

    public boolean canFreeze() {
        // Always true in this stub; Minecraft returns false for types in the freeze-immune entity
        // type tag.
        return true;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public boolean isFullyFrozen() {
        return ticksFrozen >= getTicksRequiredToFreeze();
    }

    // ---- ticking ----

    public void tick() {
        baseTick();
    }

    /** Counts the tick; an entity fallen far below the world is removed. */
    protected void baseTick() {
        // Minecraft's base tick also handles fire, water, portals and more; this stub only counts
        // ticks and removes entities below the world.
        tickCount++;
        if (y < level.getMinBuildHeight() - 64) discard();
    }

    /** One tick of falling and sliding: gravity, the move, then drag (in the air) or friction (on the ground). */
    protected void applyPhysics(double gravity, double airDrag, double groundFriction) {
        deltaMovement = deltaMovement.add(0, -gravity, 0);
        move(deltaMovement);
        double f = onGround ? groundFriction : airDrag;
        deltaMovement = new Vec3(deltaMovement.x * f, deltaMovement.y * 0.98, deltaMovement.z * f);
    }

    /** Moves by {@code motion}, stopping at solid blocks axis by axis (y, then x, then z). */
    public void move(Vec3 motion) {
        double w = getBbWidth() / 2.0;
        double[] min = {x - w, y, z - w};
        double[] max = {x + w, y + getBbHeight(), z + w};
        double[] want = {motion.x, motion.y, motion.z};
        double[] got = new double[3];
        // Always y, x, z here; Minecraft moves along z before x when the z motion is larger, and
        // lets an entity with a step height climb a low block, which this stub never does.
        for (int axis : new int[] {1, 0, 2}) {
            got[axis] = clip(min, max, axis, want[axis]);
            double size = max[axis] - min[axis];
            if (got[axis] == want[axis]) {
                min[axis] += got[axis];
                max[axis] += got[axis];
            } else if (want[axis] < 0) { // stopped on a block face: land exactly on it
                min[axis] = Math.round(min[axis] + got[axis]);
                max[axis] = min[axis] + size;
            } else {
                max[axis] = Math.round(max[axis] + got[axis]);
                min[axis] = max[axis] - size;
            }
        }
        boolean hitX = got[0] != want[0], hitY = got[1] != want[1], hitZ = got[2] != want[2];
        onGround = hitY && want[1] < 0;
        if (want[1] < 0 && !onGround) fallDistance -= (float) got[1];
        if (onGround) fallDistance = 0;
        setPos(min[0] + w, min[1], min[2] + w);
        deltaMovement = new Vec3(hitX ? 0 : deltaMovement.x, hitY ? 0 : deltaMovement.y, hitZ ? 0 : deltaMovement.z);
    }

    /** How far the box may go along {@code axis} (0 x, 1 y, 2 z) before a solid block; the box face lands exactly on it. */
    private double clip(double[] min, double[] max, int axis, double amount) {
        if (amount == 0) return 0;
        int a1 = (axis + 1) % 3, a2 = (axis + 2) % 3;
        int lo1 = (int) Math.floor(min[a1] + EPS), hi1 = (int) Math.floor(max[a1] - EPS);
        int lo2 = (int) Math.floor(min[a2] + EPS), hi2 = (int) Math.floor(max[a2] - EPS);
        int[] c = new int[3];
        if (amount > 0) {
            int end = (int) Math.floor(max[axis] + amount - EPS);
            for (int cell = (int) Math.floor(max[axis] - EPS) + 1; cell <= end; cell++) {
                if (solidSlice(c, axis, cell, a1, lo1, hi1, a2, lo2, hi2)) return cell - max[axis];
            }
        } else {
            int end = (int) Math.floor(min[axis] + amount + EPS);
            for (int cell = (int) Math.floor(min[axis] + EPS) - 1; cell >= end; cell--) {
                if (solidSlice(c, axis, cell, a1, lo1, hi1, a2, lo2, hi2)) return cell + 1 - min[axis];
            }
        }
        return amount;
    }

    private boolean solidSlice(int[] c, int axis, int cell, int a1, int lo1, int hi1, int a2, int lo2, int hi2) {
        c[axis] = cell;
        for (int i = lo1; i <= hi1; i++) {
            for (int j = lo2; j <= hi2; j++) {
                c[a1] = i;
                c[a2] = j;
                if (level.getBlockState(new BlockPos(c[0], c[1], c[2])).blocksMotion()) return true;
            }
        }
        return false;
    }
}
