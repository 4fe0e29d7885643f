// Stand-in of Minecraft 1.21.1 (StemBlock): plain replacement written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A melon or pumpkin stem: grows through ages 0..7 on farmland; at age 7 a growth step puts its fruit on a free
 * neighbouring spot over dirt, grass or farmland and the stem turns into the attached stem facing the fruit.
 * Fruit, attached stem and seed are named by registry key and looked up when needed.
 */
public class StemBlock extends BushBlock implements BonemealableBlock {
    public static final int MAX_AGE = 7;
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    private final ResourceKey<Block> fruit;
    private final ResourceKey<Block> attachedStem;
    private final ResourceKey<Item> seed;

    public StemBlock(ResourceKey<Block> fruit, ResourceKey<Block> attachedStem, ResourceKey<Item> seed, BlockBehaviour.Properties properties) {
        super(properties);
        this.fruit = fruit;
        this.attachedStem = attachedStem;
        this.seed = seed;
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getBlock() instanceof FarmBlock;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) { return true; }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Minecraft grows a stem only when the raw light level at it is at least 9; this stub
        // grows it in any light.
        float speed = CropBlock.getGrowthSpeed(state, level, pos);
        if (random.nextInt((int) (25.0F / speed) + 1) != 0) return;
        int age = state.getValue(AGE);
        if (age < MAX_AGE) {
            level.setBlock(pos, state.setValue(AGE, age + 1), Block.UPDATE_CLIENTS);
        } else {
            growFruit(level, pos, random);
        }
    }

    private void growFruit(ServerLevel level, BlockPos pos, RandomSource random) {
        Direction side = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        BlockPos spot = pos.relative(side);
        BlockState ground = level.getBlockState(spot.below());
        if (!level.getBlockState(spot).isAir() || !(ground.getBlock() instanceof FarmBlock || ground.is(BlockTags.DIRT))) return;
        Block fruitBlock = BuiltInRegistries.BLOCK.get(fruit.location());
        Block attached = BuiltInRegistries.BLOCK.get(attachedStem.location());
        if (fruitBlock == null || attached == null) return;
        level.setBlock(spot, fruitBlock.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos, attached.defaultBlockState().trySetValue(AttachedStemBlock.FACING, side), Block.UPDATE_ALL);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) { return state.getValue(AGE) != MAX_AGE; }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        int age = Math.min(MAX_AGE, state.getValue(AGE) + 2 + random.nextInt(4));
        level.setBlock(pos, state.setValue(AGE, age), Block.UPDATE_CLIENTS);
        // Minecraft runs a full random tick at age 7, so the light and growth chance still apply;
        // this stub puts out fruit at once.
        if (age == MAX_AGE) growFruit(level, pos, random);
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        Item item = BuiltInRegistries.ITEM.get(seed.location());
        // When the seed key is not found, Minecraft clones the stem block itself rather than an
        // empty stack.
        return new ItemStack(item != null ? item : Items.AIR);
    }
}
