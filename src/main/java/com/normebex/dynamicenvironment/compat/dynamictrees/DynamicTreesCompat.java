/*
 * Ties Dynamic Trees into replanting and tree falls. init registers two Forge-bus listeners and
 * installs a TreeFalls hook. Using Dynamic Trees' own helpers, the hook decides whether a state is
 * a branch, a root or a tree part, fells a tree from a cut position into a falling entity, and
 * strips branches. The listeners shorten the lifespan of dropped seed items to just past the
 * planting delay and force voluntary planting, both only while replanting is enabled in Config.
 */
package com.normebex.dynamicenvironment.compat.dynamictrees;

import com.ferreusveritas.dynamictrees.api.TreeHelper;
import com.ferreusveritas.dynamictrees.api.treedata.TreePart;
import com.ferreusveritas.dynamictrees.block.DynamicSaplingBlock;
import com.ferreusveritas.dynamictrees.block.GrowableBlock;
import com.ferreusveritas.dynamictrees.block.branch.BranchBlock;
import com.ferreusveritas.dynamictrees.block.branch.SurfaceRootBlock;
import com.ferreusveritas.dynamictrees.block.branch.TrunkShellBlock;
import com.ferreusveritas.dynamictrees.entity.FallingTreeEntity;
import com.ferreusveritas.dynamictrees.event.SeedVoluntaryPlantEvent;
import com.ferreusveritas.dynamictrees.item.Seed;
import com.ferreusveritas.dynamictrees.util.BranchDestructionData;
import com.normebex.dynamicenvironment.Config;
import com.normebex.dynamicenvironment.DynamicEnvironment;
import com.normebex.dynamicenvironment.trees.TreeFalls;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class DynamicTreesCompat {
    public static final String MODID = "dynamictrees";

    // Vanilla ItemEntity's default lifespan; only untouched lifespans are replaced.
    private static final int VANILLA_ITEM_LIFESPAN = 6000;

    /**
     * Each call adds both listeners once more, so a second call would register them twice.
     */
    public static void init() {
        MinecraftForge.EVENT_BUS.addListener(DynamicTreesCompat::onEntityJoinLevel);
        MinecraftForge.EVENT_BUS.addListener(DynamicTreesCompat::onSeedVoluntaryPlant);

        // Bridge between the tree-fall feature and Dynamic Trees' block types.
        TreeFalls.setDynamicTreesHook(new TreeFalls.TreeHook() {
            @Override
            public boolean isBranch(BlockState state) {
                return TreeHelper.isBranch(state);
            }

            @Override
            public boolean isRooty(BlockState state) {
                return TreeHelper.isRooty(state);
            }

            // Any Dynamic Trees block that belongs to a tree: tree parts, surface roots,
            // trunk shells, growables and saplings.
            @Override
            public boolean isTreePart(BlockState state) {
                Block b = state.m_60734_();
                return b instanceof TreePart
                        || b instanceof SurfaceRootBlock
                        || b instanceof TrunkShellBlock
                        || b instanceof GrowableBlock
                        || b instanceof DynamicSaplingBlock;
            }

            // Returns null if there is no branch at the cut or the family has no primitive log.
            @Override
            public TreeFalls.Felled fell(ServerLevel level, BlockPos cutPos, Direction fall) {
                // getBranch gives null for a state that isn't a branch, which ends the fall here
                // with nothing changed.
                BranchBlock branchBlock = TreeHelper.getBranch(level.m_8055_(cutPos));
                if(branchBlock == null) return null;
                Direction away = fall.m_122424_();
                BranchDestructionData destroyData = branchBlock.destroyBranchFromNode(level, cutPos, away, false, null);
                // The branch is destroyed and the falling entity created before the primitive log
                // is looked up, so a null return below can come after the tree is already
                // destroyed.
                FallingTreeEntity entity = FallingTreeEntity.dropTree(level, destroyData, new ArrayList<>(), FallingTreeEntity.DestroyType.HARVEST);
                Block logForm = destroyData.species.getFamily().getPrimitiveLog().orElse(null);
                if(logForm == null) return null;
                return new TreeFalls.Felled(logForm, entity);
            }

            // Strips an unstripped branch if Dynamic Trees allows it with an iron axe;
            // returns whether the block state changed.
            @Override
            public boolean stripBranch(ServerLevel level, BlockPos pos, BlockState state) {
                if(state.m_60734_() instanceof BranchBlock branch && !branch.isStrippedBranch()) {
                    // A family with no stripped form can't be stripped at all.
                    if(branch.getFamily().getStrippedBranch().isEmpty()) return false;
                    // The check uses a new axe stack rather than a held item, so any held tool
                    // gives the same answer.
                    if(!branch.canBeStripped(state, level, pos, null, new ItemStack(Items.f_42386_)))
                        return false;
                    branch.stripBranch(state, level, pos);
                    // Block states are shared instances, so a reference comparison tells whether
                    // stripBranch actually changed the block.
                    return level.m_8055_(pos) != state;
                }
                return false;
            }
        });

        DynamicEnvironment.LOGGER.info("Dynamic Trees found: seeds plant after the replanting delay and always try to plant");
    }

    private static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Returns with no change while replanting is disabled, so seeds keep their normal lifespan
        // then.
        if(event.getLevel().m_5776_() || !Config.replantingEnabled) return;
        if(!(event.getEntity() instanceof ItemEntity itemEntity)) return;

        // Dropped Dynamic Trees seeds with the default lifespan live just past the planting delay.
        if(!(itemEntity.m_32055_().m_41720_() instanceof Seed)) return;
        // Only the untouched default lifespan is replaced, which leaves lifespans set elsewhere
        // alone. With plantDelayTicks of 100, the seed lives 120 ticks, one second past the delay.
        if(itemEntity.lifespan == VANILLA_ITEM_LIFESPAN) {
            itemEntity.lifespan = Config.plantDelayTicks + 20;
        }
    }

    /**
     * Overrides the event's own planting decision to true; with replanting off, the event is left
     * as it was.
     */
    private static void onSeedVoluntaryPlant(SeedVoluntaryPlantEvent event) {
        // Always let seeds try to plant while replanting is enabled.
        if(Config.replantingEnabled) event.setWillPlant(true);
    }
}
