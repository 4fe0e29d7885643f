// Stand-in of Minecraft 1.21.1 (CropBlock): plain replacement written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemLike;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A farm crop: planted on farmland, it grows one age step at a time on random ticks, faster on well-watered
 * farmland, up to its max age. Bone meal adds 2 to 5 steps.
 */
public class CropBlock extends BushBlock implements BonemealableBlock {
    public static final int MAX_AGE = 7;
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(getAgeProperty(), 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    protected IntegerProperty getAgeProperty() { return AGE; }

    public int getMaxAge() { return MAX_AGE; }

    public int getAge(BlockState state) { return state.getValue(getAgeProperty()); }

    public BlockState getStateForAge(int age) { return defaultBlockState().setValue(getAgeProperty(), age); }

    public final boolean isMaxAge(BlockState state) { return getAge(state) >= getMaxAge(); }

    /** The item that plants this crop (what pick-block gives). */
    protected ItemLike getBaseSeedId() { return Items.WHEAT_SEEDS; }

    /**
     * Survival here rests only on this soil test, while vanilla's crops also need a light level of
     * at least 8 or open sky to stay.
     */
    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getBlock() instanceof FarmBlock;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) { return !isMaxAge(state); }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = getAge(state);
        // No light check here, while vanilla grows a crop only at a raw brightness of 9 or more.
        if (age < getMaxAge()) {
            float speed = getGrowthSpeed(state, level, pos);
            if (random.nextInt((int) (25.0F / speed) + 1) == 0) {
                level.setBlock(pos, getStateForAge(age + 1), Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * How fast a crop grows here: 1, plus the farmland under it (1 dry, 3 moist) and a quarter of that for each of
     * the 8 farmland blocks around; halved when the same crop crowds it in both row directions or diagonally.
     */
    public static float getGrowthSpeed(BlockState state, BlockGetter level, BlockPos pos) {
        Block block = state.getBlock();
        float speed = 1.0F;
        BlockPos below = pos.below();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockState soil = level.getBlockState(below.offset(dx, 0, dz));
                float f = 0.0F;
                if (soil.getBlock() instanceof FarmBlock) {
                    f = soil.getValue(FarmBlock.MOISTURE) > 0 ? 3.0F : 1.0F;
                }
                if (dx != 0 || dz != 0) f /= 4.0F;
                speed += f;
            }
        }
        boolean eastWest = level.getBlockState(pos.west()).is(block) || level.getBlockState(pos.east()).is(block);
        boolean northSouth = level.getBlockState(pos.north()).is(block) || level.getBlockState(pos.south()).is(block);
        boolean diagonal = level.getBlockState(pos.offset(-1, 0, -1)).is(block) || level.getBlockState(pos.offset(1, 0, -1)).is(block)
                || level.getBlockState(pos.offset(1, 0, 1)).is(block) || level.getBlockState(pos.offset(-1, 0, 1)).is(block);
        if ((eastWest && northSouth) || diagonal) speed /= 2.0F;
        return speed;
    }

    protected int getBonemealAgeIncrease(Level level) { return 2 + level.getRandom().nextInt(4); }

    public void growCrops(Level level, BlockPos pos, BlockState state) {
        int age = Math.min(getAge(state) + getBonemealAgeIncrease(level), getMaxAge());
        level.setBlock(pos, getStateForAge(age), Block.UPDATE_CLIENTS);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) { return !isMaxAge(state); }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) { growCrops(level, pos, state); }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) { return new ItemStack(getBaseSeedId()); }
}
