// Stand-in of Minecraft 1.21.1 (AttachedStemBlock): plain replacement written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** A stem bent towards the fruit it grew (FACING). When that fruit goes, it turns back into the full-grown stem. */
public class AttachedStemBlock extends BushBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    private final ResourceKey<Block> stem;
    private final ResourceKey<Block> fruit;
    private final ResourceKey<Item> seed;

    public AttachedStemBlock(ResourceKey<Block> stem, ResourceKey<Block> fruit, ResourceKey<Item> seed, BlockBehaviour.Properties properties) {
        super(properties);
        this.stem = stem;
        this.fruit = fruit;
        this.seed = seed;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getBlock() instanceof FarmBlock;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        if (direction == state.getValue(FACING)) {
            Block fruitBlock = BuiltInRegistries.BLOCK.get(fruit.location());
            Block stemBlock = BuiltInRegistries.BLOCK.get(stem.location());
            if (!neighbor.is(fruitBlock) && stemBlock != null) {
                return stemBlock.defaultBlockState().trySetValue(StemBlock.AGE, StemBlock.MAX_AGE);
            }
        }
        return super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        Item item = BuiltInRegistries.ITEM.get(seed.location());
        // A seed item that is not registered gives an air stack in this stub, while Minecraft
        // falls back to the attached stem block itself as the picked item.
        return new ItemStack(item != null ? item : Items.AIR);
    }
}
