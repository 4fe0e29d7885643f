// Stand-in of Minecraft 1.21.1 (CarrotBlock): plain replacement written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.item.ItemLike;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The carrot crop (ages 0..7), planted from Items.CARROT. */
public class CarrotBlock extends CropBlock {
    public CarrotBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemLike getBaseSeedId() { return Items.CARROT; }
}
