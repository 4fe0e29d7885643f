// Stand-in of Minecraft 1.21.1 (PotatoBlock): plain replacement written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.item.ItemLike;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The potato crop (ages 0..7), planted from Items.POTATO. */
public class PotatoBlock extends CropBlock {
    public PotatoBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemLike getBaseSeedId() { return Items.POTATO; }
}
