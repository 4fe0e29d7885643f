/*
 * Tests for dropped stacks that plant themselves, the self-sown crop blocks this places, and
 * reinforced glass facing earthquakes, cyclones and tsunamis. Each test sets a config, mostly
 * FAST, drops items or places blocks through the host, ticks, and reads states back with at and
 * planted. In FAST the plant delay of 2 s is 40 ticks and the spread interval of 1 s is 20 ticks,
 * which the tick counts follow. boneMeal asserts that a block accepts bone meal before applying
 * it, so a stage that refuses fails at once.
 */
package com.normebex.dynamicenvironment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.PitcherCropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import org.junit.jupiter.api.Test;

import com.normebex.dynamicenvironment.block.ModBlocks;

/** Replanting of dropped stacks, the self-sown crops it plants, and reinforced glass. */
class ReplantingCropsGlassTest extends HostTest {
    /** Breezes off, so a dropped stack lies where it landed. */
    private static final String FAST = "[breezes]\nenabled = false\n[replanting]\nplantDelaySeconds = 2\nspreadIntervalSeconds = 1\n";

    private Block at(int x, int y, int z) {
        return host.level.getBlockState(new BlockPos(x, y, z)).getBlock();
    }

    /**
     * Searches 3 blocks out in x and z and 1 up or down around the given position. p.immutable()
     * is needed because betweenClosed reuses one mutable position as it walks.
     */
    private List<BlockPos> planted(Block block, BlockPos around) {
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(around.offset(-3, -1, -3), around.offset(3, 1, 3))) {
            if (host.level.getBlockState(p).is(block)) found.add(p.immutable());
        }
        return found;
    }

    /**
     * The first item entity in the level, or null. Callers use it straight after a single /drop.
     */
    private ItemEntity dropped() {
        return (ItemEntity) host.level.getAllEntities().stream().filter(e -> e instanceof ItemEntity).findFirst().orElse(null);
    }

    @Test
    void droppedSeedsPlantThemselvesOneAtATimeAsSelfSownWheatThatGrows() {
        config(FAST);
        host.run("/setblock 3 0 3 minecraft:water");
        host.run("/drop minecraft:wheat_seeds 3");
        ItemEntity seeds = dropped();
        // 39 ticks is one short of the 40-tick plant delay.
        host.tick(39);
        assertTrue(planted(ModBlocks.SELF_SOWN_WHEAT.get(), BlockPos.ZERO).isEmpty());
        host.tick(1);
        // Searching around where the stack now lies, exactly one crop stands, at that position.
        BlockPos landing = seeds.blockPosition();
        assertEquals(List.of(landing), planted(ModBlocks.SELF_SOWN_WHEAT.get(), landing));
        assertEquals(2, seeds.getItem().getCount());
        // Each 20-tick spread interval plants one more seed from the stack.
        host.tick(20);
        assertEquals(2, planted(ModBlocks.SELF_SOWN_WHEAT.get(), landing).size());
        host.tick(20);
        List<BlockPos> crops = planted(ModBlocks.SELF_SOWN_WHEAT.get(), landing);
        assertEquals(3, crops.size());
        // distSqr <= 1 allows only the landing block or a face neighbour of it. The emptied stack
        // is gone.
        assertTrue(crops.stream().allMatch(p -> p.distSqr(landing) <= 1), crops::toString);
        assertTrue(seeds.isRemoved());

        // Crops are assumed at y 1. After 10000 random ticks at least one is past age 0.
        host.tick(10000);
        assertTrue(crops.stream().anyMatch(p -> ((CropBlock) at(p.getX(), 1, p.getZ())).getAge(host.level.getBlockState(p)) > 0));
    }

    @Test
    void wildSoilDecidesSelfSownCropElseThePlantsOwnBlockIsPlaced() {
        config(FAST);
        // Farmland is not wild soil, so the seed is placed as plain wheat. The poppy lands on
        // ordinary ground and is placed as itself.
        host.run("/fill -3 0 -3 3 0 3 minecraft:farmland");
        host.drop(Items.WHEAT_SEEDS, 1, new BlockPos(0, 1, 0));
        host.drop(Items.POPPY, 1, new BlockPos(10, 1, 10));
        host.tick(40);
        assertEquals(1, planted(Blocks.WHEAT, BlockPos.ZERO).size());
        assertTrue(planted(ModBlocks.SELF_SOWN_WHEAT.get(), BlockPos.ZERO).isEmpty());
        assertEquals(1, planted(Blocks.POPPY, new BlockPos(10, 1, 10)).size());
    }

    /** Wheat seeds on mud (dirt, but not wild soil) and the second carrot of a stack with nowhere left to spread. */
    @Test
    void stacksThatCannotPlantKeepTheRestOfTheirNormalLifespan() {
        // spreadRadius = 0 leaves the carrot stack only its landing block, so the second carrot
        // has nowhere to go.
        config(FAST + "spreadRadius = 0\n");
        host.run("/fill 7 0 -3 13 0 3 minecraft:mud");
        ItemEntity offSoil = host.drop(Items.WHEAT_SEEDS, 1, new BlockPos(10, 1, 0));
        ItemEntity crowded = host.drop(Items.CARROT, 2, new BlockPos(0, 1, 10));
        host.tick(80);
        assertTrue(planted(ModBlocks.SELF_SOWN_WHEAT.get(), new BlockPos(10, 1, 0)).isEmpty());
        assertEquals(1, planted(ModBlocks.SELF_SOWN_CARROTS.get(), new BlockPos(0, 1, 10)).size());
        for (ItemEntity e : List.of(offSoil, crowded)) {
            assertFalse(e.isRemoved());
            // 6000 ticks, five minutes, is an item entity's default lifespan. Failed planting must
            // not have changed it.
            assertEquals(6000, e.lifespan);
        }
        assertEquals(1, crowded.getItem().getCount());
    }

    @Test
    void selfSownPitcherGrowsIntoTwoBlocksAndTakesBoneMealOnEitherHalf() {
        config(FAST);
        // BlockPos.ZERO.above() is 0 1 0.
        ItemEntity pod = host.drop(Items.PITCHER_POD, 1, BlockPos.ZERO.above());
        host.tick(40);
        BlockPos lower = pod.blockPosition();
        Block pitcher = ModBlocks.SELF_SOWN_PITCHER_CROP.get();
        assertEquals(pitcher, at(lower.getX(), lower.getY(), lower.getZ()));
        // Three bone meals on the lower half make the plant grow its upper half.
        for (int i = 0; i < 3; i++) boneMeal(lower);
        BlockState upper = host.level.getBlockState(lower.above());
        assertTrue(upper.is(pitcher) && upper.getValue(PitcherCropBlock.HALF) == DoubleBlockHalf.UPPER);
        // A fourth bone meal, given to the upper half, takes the plant to age 4. At that age the
        // upper half no longer accepts bone meal.
        boneMeal(lower.above());
        assertEquals(4, host.level.getBlockState(lower).getValue(PitcherCropBlock.AGE));
        assertFalse(((BonemealableBlock) pitcher).isValidBonemealTarget(host.level, lower.above(), host.level.getBlockState(lower.above())));
    }

    @Test
    void selfSownMelonStemSetsItsFruitOnSoilAndBecomesTheAttachedStem() {
        config(FAST);
        ItemEntity seeds = host.drop(Items.MELON_SEEDS, 1, BlockPos.ZERO.above());
        host.tick(40);
        BlockPos stem = seeds.blockPosition();
        assertEquals(ModBlocks.SELF_SOWN_MELON_STEM.get(), at(stem.getX(), stem.getY(), stem.getZ()));
        // At most four bone meals, stopping as soon as the block is no longer the plain self-sown
        // stem, i.e. once the fruit is set.
        for (int i = 0; i < 4 && host.level.getBlockState(stem).is(ModBlocks.SELF_SOWN_MELON_STEM.get()); i++) boneMeal(stem);
        BlockState attached = host.level.getBlockState(stem);
        assertTrue(attached.is(ModBlocks.SELF_SOWN_ATTACHED_MELON_STEM.get()), attached::toString);
        // FACING of the attached stem points to the melon it set.
        assertTrue(host.level.getBlockState(stem.relative(attached.getValue(AttachedStemBlock.FACING))).is(Blocks.MELON));
    }

    @Test
    void selfSownCropsDoNotSurviveOffTheirSoil() {
        // Every ModBlocks entry whose registry path starts with self_sown. 10 is the count this
        // test expects.
        List<Block> crops = ModBlocks.BLOCKS.getEntries().stream().map(h -> (Block) h.get())
                .filter(b -> BuiltInRegistries.BLOCK.getKey(b).getPath().startsWith("self_sown")).toList();
        assertEquals(10, crops.size());
        // One crop every second block along x 0..18 at z 5.
        for (int i = 0; i < crops.size(); i++) host.setBlock(new BlockPos(i * 2, 1, 5), crops.get(i).defaultBlockState());
        // Mud under the whole row replaces each crop's soil. The following assertion expects every
        // crop to have turned to air.
        host.run("/fill 0 0 5 20 0 5 minecraft:mud");
        for (int i = 0; i < crops.size(); i++) assertTrue(host.level.getBlockState(new BlockPos(i * 2, 1, 5)).isAir(), crops.get(i)::toString);
    }

    @Test
    void reinforcedGlassItemsExistAsGlassAndStandThroughAnEarthquake() {
        // host.run returns 1 when the command succeeds.
        assertEquals(1, host.run("/drop dynamicenvironment:reinforced_glass"));
        assertEquals(1, host.run("/drop dynamicenvironment:reinforced_glass_pane"));
        assertTrue(ModBlocks.REINFORCED_GLASS.get().asItem().builtInRegistryHolder().is(itemTag("c:glass_blocks")));
        assertTrue(ModBlocks.REINFORCED_GLASS_PANE.get().asItem().builtInRegistryHolder().is(itemTag("c:glass_panes")));

        // A quake that only breaks fragile blocks, lasting 1 s, which the 40 ticks below outlast.
        config("[earthquakes]\nepicentreRadius = 0\nfragileBreakChance = 1.0\nmaxRockFalls = 0\nmaxCracks = 0\n"
                + "sinkholeChance = 0.0\ntsunamiChance = 0.0\nminDurationSeconds = 1\nmaxDurationSeconds = 1\n");
        host.run("/setblock 3 1 0 minecraft:glass");
        host.run("/setblock 3 1 2 minecraft:glass_pane");
        host.run("/setblock -3 1 0 dynamicenvironment:reinforced_glass");
        host.run("/setblock -3 1 2 dynamicenvironment:reinforced_glass_pane");
        assertEquals(1, host.run("/dynamicenvironment earthquake"));
        host.tick(40);
        assertTrue(host.level.getBlockState(new BlockPos(3, 1, 0)).isAir());
        assertTrue(host.level.getBlockState(new BlockPos(3, 1, 2)).isAir());
        assertEquals(ModBlocks.REINFORCED_GLASS.get(), at(-3, 1, 0));
        assertEquals(ModBlocks.REINFORCED_GLASS_PANE.get(), at(-3, 1, 2));
    }

    @Test
    void reinforcedGlassStandsWhereACycloneShattersGlass() {
        config("[cyclones]\nwarningSeconds = 0\nminDurationSeconds = 20\nmaxDurationSeconds = 20\nfragileBreakChance = 1.0\n");
        for (int x = -10; x <= 10; x++) {
            // Even x columns get glass, odd ones reinforced glass: 21 columns of 21 blocks.
            host.run("/fill " + x + " 1 -10 " + x + " 1 10 " + (x % 2 == 0 ? "minecraft:glass" : "dynamicenvironment:reinforced_glass"));
        }
        assertEquals(1, host.run("/dynamicenvironment cyclone now"));
        host.tick(100);
        int shattered = 0;
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-10, 1, -10), new BlockPos(10, 1, 10))) {
            // For negative odd x, x % 2 is -1, not 1, so the else branch still takes every odd
            // column. For example, x = -3 gives -1.
            if (p.getX() % 2 == 0) shattered += host.level.getBlockState(p).isAir() ? 1 : 0;
            else assertEquals(ModBlocks.REINFORCED_GLASS.get(), at(p.getX(), 1, p.getZ()));
        }
        assertTrue(shattered > 0);
    }

    @Test
    void reinforcedGlassStandsWhereATsunamiWashesGlassAway() {
        config("[tsunamis]\nradius = 16\nminHeight = 2\nmaxHeight = 2\nminReach = 8\nmaxReach = 8\ndrawbackTicks = 0\nholdTicks = 0\n");
        // Sea from z 4 to 40 at y -1..0. Both panes stand inland of it at z -2.
        host.run("/fill -30 -1 4 30 0 40 minecraft:water");
        host.run("/setblock 0 1 -2 minecraft:glass");
        host.run("/setblock 2 1 -2 dynamicenvironment:reinforced_glass");
        assertEquals(1, host.run("/dynamicenvironment tsunami"));
        host.tick(100);
        // Only checks that the block is no longer glass, so air or water both pass.
        assertFalse(host.level.getBlockState(new BlockPos(0, 1, -2)).is(Blocks.GLASS));
        assertEquals(ModBlocks.REINFORCED_GLASS.get(), at(2, 1, -2));
    }

    private void boneMeal(BlockPos pos) {
        BlockState state = host.level.getBlockState(pos);
        BonemealableBlock block = (BonemealableBlock) state.getBlock();
        assertTrue(block.isValidBonemealTarget(host.level, pos, state), state::toString);
        block.performBonemeal(host.level, host.level.getRandom(), pos, state);
    }

    private static TagKey<Item> itemTag(String id) {
        // ResourceLocation.parse reads namespace:path, e.g. c:glass_blocks.
        return TagKey.create(Registries.ITEM, ResourceLocation.parse(id));
    }
}
