// Stand-in of Minecraft 1.21.1 (CactusBlock): plain replacement written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Cactus: stands on sand or cactus with nothing solid beside it; grows up to three tall (AGE counts to 15). */
public class CactusBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;
    public static final int MAX_HEIGHT = 3;

    public CactusBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AGE); }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockState side = level.getBlockState(pos.relative(d));
            // Any fluid beside the cactus blocks it here, water included; vanilla rejects only
            // lava beside it, and also rejects a liquid above.
            if (side.isSolid() || !side.getFluidState().isEmpty()) return false;
        }
        BlockState below = level.getBlockState(pos.below());
        return below.is(this) || below.is(BlockTags.SAND);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        // The cactus breaks at once with no drop, while vanilla schedules a tick and breaks it
        // there with a drop.
        return state.canSurvive(level, pos) ? state : Blocks.AIR.defaultBlockState();
    }

    @Override protected boolean isRandomlyTicking(BlockState state) { return true; }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        growTall(this, state, level, pos);
    }

    /** Cactus and sugar cane alike: AGE counts up each random tick; at 15 a new block grows on top, up to MAX_HEIGHT. */
    static void growTall(Block block, BlockState state, ServerLevel level, BlockPos pos) {
        BlockPos above = pos.above();
        if (!level.getBlockState(above).isAir()) return;
        int height = 1;
        while (level.getBlockState(pos.below(height)).is(block)) height++;
        if (height >= MAX_HEIGHT) return;
        int age = state.getValue(AGE);
        if (age == 15) {
            level.setBlock(above, block.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(pos, state.setValue(AGE, 0), Block.UPDATE_INVISIBLE);
        } else {
            level.setBlock(pos, state.setValue(AGE, age + 1), Block.UPDATE_INVISIBLE);
        }
    }

    @Override protected boolean isFullBlock(BlockState state) { return false; }
}
