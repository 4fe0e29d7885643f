// Stand-in of Minecraft 1.21.1 (PitcherCropBlock): plain replacement written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluids;

/**
 * The pitcher crop: ages 0..4 on farmland. From age 3 it is two blocks tall: the lower half (HALF=LOWER) on the
 * ground and an upper half of the same age above it, which needs the lower half under it. Growth is driven from
 * the lower half; reaching age 3 needs air (or this crop) above.
 */
public class PitcherCropBlock extends BushBlock implements BonemealableBlock {
    public static final int MAX_AGE = 4;
    public static final IntegerProperty AGE = BlockStateProperties.AGE_4;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    private static final int DOUBLE_PLANT_AGE = 3;

    public PitcherCropBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(HALF, DoubleBlockHalf.LOWER).setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HALF, AGE);
    }

    /** The state with WATERLOGGED taken from the fluid at {@code pos}, when the state has that property. */
    public static BlockState copyWaterloggedFrom(LevelReader level, BlockPos pos, BlockState state) {
        return state.hasProperty(BlockStateProperties.WATERLOGGED)
                ? state.setValue(BlockStateProperties.WATERLOGGED, level.getFluidState(pos).is(Fluids.WATER))
                : state;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getBlock() instanceof FarmBlock;
    }

    private boolean isLower(BlockState state) { return state.is(this) && state.getValue(HALF) == DoubleBlockHalf.LOWER; }

    private boolean isUpper(BlockState state) { return state.is(this) && state.getValue(HALF) == DoubleBlockHalf.UPPER; }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        if (state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            BlockState below = level.getBlockState(pos.below());
            return isLower(below) && below.getValue(AGE) >= DOUBLE_PLANT_AGE;
        }
        return super.canSurvive(state, level, pos)
                && (state.getValue(AGE) < DOUBLE_PLANT_AGE || isUpper(level.getBlockState(pos.above())));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        return state.canSurvive(level, pos) ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER && state.getValue(AGE) < MAX_AGE;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        float speed = CropBlock.getGrowthSpeed(state, level, pos);
        if (random.nextInt((int) (25.0F / speed) + 1) == 0) grow(level, state, pos, 1);
    }

    private void grow(ServerLevel level, BlockState lower, BlockPos pos, int amount) {
        int age = Math.min(lower.getValue(AGE) + amount, MAX_AGE);
        if (!canGrow(level, pos, lower, age)) return;
        level.setBlock(pos, lower.setValue(AGE, age), Block.UPDATE_CLIENTS);
        if (age >= DOUBLE_PLANT_AGE) {
            BlockPos above = pos.above();
            level.setBlock(above, copyWaterloggedFrom(level, above,
                    defaultBlockState().setValue(AGE, age).setValue(HALF, DoubleBlockHalf.UPPER)), Block.UPDATE_ALL);
        }
    }

    /**
     * Minecraft also needs a raw light level of at least 8 here before the crop can grow, by
     * random tick or by bone meal; this stub ignores light.
     */
    private boolean canGrow(LevelReader level, BlockPos pos, BlockState lower, int newAge) {
        if (lower.getValue(AGE) >= MAX_AGE) return false;
        if (newAge < DOUBLE_PLANT_AGE) return true;
        BlockState above = level.getBlockState(pos.above());
        return above.isAir() || above.is(this);
    }

    private BlockPos lowerHalf(LevelReader level, BlockPos pos, BlockState state) {
        if (isLower(state)) return pos;
        BlockPos below = pos.below();
        return isLower(level.getBlockState(below)) ? below : null;
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        BlockPos lowerPos = lowerHalf(level, pos, state);
        if (lowerPos == null) return false;
        BlockState lower = level.getBlockState(lowerPos);
        return canGrow(level, lowerPos, lower, lower.getValue(AGE) + 1);
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        BlockPos lowerPos = lowerHalf(level, pos, state);
        if (lowerPos != null) grow(level, level.getBlockState(lowerPos), lowerPos, 1);
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) { return new ItemStack(Items.PITCHER_POD); }
}
