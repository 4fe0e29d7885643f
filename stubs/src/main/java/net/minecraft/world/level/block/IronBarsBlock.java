// Stand-in of Minecraft 1.21.1 (IronBarsBlock): plain replacement written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A thin pane (iron bars, glass panes): it blocks movement but has no full face and is not a solid block. */
public class IronBarsBlock extends Block {
    public IronBarsBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override protected boolean isFullBlock(BlockState state) { return false; }
}
