// Stand-in of Minecraft 1.21.1 (FallingBlockEntity): plain replacement written from the mod's calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block falling with gravity. Where it stops it becomes that block again if the spot can be replaced and the
 * block can stay there (else it drops as its item); when set to hurt, it hurts the living entities it lands on by
 * the blocks fallen times the damage per block, capped.
 */
public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    private boolean hurtEntities;
    private float fallDamagePerDistance;
    private int fallDamageMax = 40;
    private double startY;
    public int time;
    public boolean dropItem = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Takes the block at {@code pos} out of the world (its fluid stays) and sets {@code state} falling from there. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        entity.startY = pos.getY();
        level.setBlock(pos, level.getBlockState(pos).getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
        level.addFreshEntity(entity);
        return entity;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setHurtsEntities(float damagePerDistance, int maxDamage) {
        hurtEntities = true;
        fallDamagePerDistance = damagePerDistance;
        fallDamageMax = maxDamage;
    }

    @Override
    public void tick() {
        baseTick();
        if (isRemoved()) return;
        time++;
        applyPhysics(0.04, 0.98, 0.7);
        if (level().isClientSide()) return;
        if (onGround()) {
            land();
        } else if (time > 600 || getY() < level().getMinBuildHeight()) {
            dropAsItem();
            discard();
        }
    }

    private void land() {
        BlockPos pos = blockPosition();
        if (hurtEntities) hurtLandedOn(startY - getY());
        if (level().getBlockState(pos).canBeReplaced() && blockState.canSurvive(level(), pos)) {
            level().setBlock(pos, blockState, Block.UPDATE_ALL);
        } else {
            dropAsItem();
        }
        discard();
    }

    private void hurtLandedOn(double fallen) {
        int damage = Math.min((int) Math.floor(fallen * fallDamagePerDistance), fallDamageMax);
        if (damage <= 0) return;
        for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox(), LivingEntity::isAlive)) {
            living.hurt(damageSources().fallingBlock(this), damage);
        }
    }

    private void dropAsItem() {
        if (!dropItem || blockState.getBlock().asItem() == null) return;
        ItemStack stack = new ItemStack(blockState.getBlock().asItem(), 1);
        if (stack.isEmpty()) return;
        level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), stack));
    }
}
