// Stand-in of Minecraft 1.21.1 (DirectionalPlaceContext): plain replacement written from the mod's calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Placing a block at a given position without a player, looking along {@code direction}, against {@code face}. */
public class DirectionalPlaceContext extends BlockPlaceContext {
    private final Direction direction;

    public DirectionalPlaceContext(Level level, BlockPos pos, Direction direction, ItemStack itemStack, Direction face) {
        super(level, null, InteractionHand.MAIN_HAND, itemStack, new BlockHitResult(Vec3.atBottomCenterOf(pos), face, pos, false));
        this.direction = direction;
    }

    @Override public BlockPos getClickedPos() { return getHitResult().getBlockPos(); }

    @Override public boolean canPlace() { return getLevel().getBlockState(getClickedPos()).canBeReplaced(); }

    @Override public boolean replacingClickedOnBlock() { return canPlace(); }

    public Direction getNearestLookingDirection() { return direction; }
}
