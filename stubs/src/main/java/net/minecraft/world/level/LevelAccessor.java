// Stand-in of Minecraft 1.21.1 (LevelAccessor): plain replacement written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.LevelTicks;

/** Read and write access to a world. */
public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean removeBlock(BlockPos pos, boolean isMoving);

    boolean destroyBlock(BlockPos pos, boolean dropBlock);

    boolean addFreshEntity(Entity entity);

    LevelTicks<Block> getBlockTicks();

    LevelTicks<Fluid> getFluidTicks();

    default void scheduleTick(BlockPos pos, Block block, int delay) {
        getBlockTicks().schedule(pos, block, delay);
    }

    default void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        getFluidTicks().schedule(pos, fluid, delay);
    }

    RandomSource getRandom();

    long getGameTime();

    void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    void levelEvent(int type, BlockPos pos, int data);

    void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context);
}
