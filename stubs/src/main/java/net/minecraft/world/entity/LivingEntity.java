// Stand-in of Minecraft 1.21.1 (LivingEntity): plain replacement written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * An entity with health and a brain. Each tick it thaws (two frozen ticks a tick, or freezes one a tick inside
 * powder snow), takes one freezing damage every 40 ticks while fully frozen, and falls and slides unless immobile.
 */
public abstract class LivingEntity extends Entity {
    private float health;
    private final Brain<?> brain;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
        brain = makeBrain();
    }

    protected Brain<?> makeBrain() {
        return new Brain<>();
    }

    public Brain<?> getBrain() {
        return brain;
    }

    public float getMaxHealth() {
        return 20.0F;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public void heal(float amount) {
        if (!isDeadOrDying()) setHealth(health + amount);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    /** Lowers health by the amount; at zero the entity dies and is removed. False when nothing was taken. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved() || isDeadOrDying() || amount <= 0 || isInvulnerableTo(source)) return false;
        setHealth(health - amount);
        if (isDeadOrDying()) remove(RemovalReason.KILLED);
        return true;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        return false;
    }

    /** An immobile entity is not moved by the level (no gravity, no sliding). */
    protected boolean isImmobile() {
        return false;
    }

    @Override
    public void tick() {
        baseTick();
        if (isRemoved()) return;
        if (!level().isClientSide()) {
            int frozen = getTicksFrozen();
            if (canFreeze() && level().getBlockState(blockPosition()).is(Blocks.POWDER_SNOW)) {
                setTicksFrozen(Math.min(getTicksRequiredToFreeze(), frozen + 1));
            } else {
                setTicksFrozen(Math.max(0, frozen - 2));
            }
            if (tickCount % 40 == 0 && canFreeze() && isFullyFrozen()) hurt(damageSources().freeze(), 1.0F);
        }
        if (!isRemoved() && !isImmobile()) applyPhysics(0.08, 0.91, 0.546);
    }
}
