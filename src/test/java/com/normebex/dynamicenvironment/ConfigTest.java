/*
 * Checks that the common config file, written through HostTest.config, changes how the mod
 * behaves, and that values it refuses fall back to their defaults.
 */
package com.normebex.dynamicenvironment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import com.normebex.dynamicenvironment.block.ModBlocks;

/** config/dynamicenvironment-common.toml drives the mod; values it can't take fall back to their defaults. */
class ConfigTest extends HostTest {
    @Test
    void plantDelayAndBlockedItemsFromTheFileDriveReplanting() {
        // plantDelaySeconds 2 is 40 ticks, split below as 39 ticks and then 1.
        config("""
                [replanting]
                plantDelaySeconds = 2
                blockedItems = ["minecraft:carrot"]
                """);
        ItemEntity seeds = host.drop(Items.WHEAT_SEEDS, 1, new BlockPos(0, 1, 0));
        ItemEntity carrot = host.drop(Items.CARROT, 1, new BlockPos(4, 1, 0));
        host.tick(39);
        BlockPos landed = seeds.blockPosition();
        // After 39 ticks the block the seeds rest on is still air, so nothing was planted early.
        assertEquals(Blocks.AIR, host.level.getBlockState(landed).getBlock());
        host.tick(1);
        assertEquals(ModBlocks.SELF_SOWN_WHEAT.get(), host.level.getBlockState(landed).getBlock());
        host.tick(100);
        // The carrot is blocked by the file, so it is still an item 140 ticks after it was
        // dropped.
        assertTrue(carrot.isAlive(), "a blocked item does not plant itself");
    }

    @Test
    void refusedValuesFallBackToDefaultsAndMaximumsRiseToMinimums() {
        config("""
                [replanting]
                plantDelaySeconds = 301
                blockedItems = ["minecraft:carrot", "minecraft:no_such_item"]
                [waves]
                minIntervalSeconds = 10
                maxIntervalSeconds = 3
                [cyclones.seasons]
                cycloneSeason = ["EARLY_SUMMER", "mid_summer"]
                tropicalCycloneSeason = ["MID_WET"]
                """);
        // The unknown item id empties the whole blocked list, and the lower-case season makes
        // cycloneSeason fall back in the same way.
        assertEquals(100, Config.plantDelayTicks);
        assertEquals(Set.of(), Config.blockedItems);
        assertEquals(Set.of("LATE_SUMMER", "EARLY_AUTUMN", "MID_AUTUMN"), Config.cycloneSeasons);
        assertEquals(Set.of("MID_WET"), Config.cycloneTropicalSeasons);
        assertEquals(200, Config.waveMinIntervalTicks);
        // The maximum of 3 seconds lies below the 10-second minimum, so it is raised to the same
        // 200 ticks.
        assertEquals(200, Config.waveMaxIntervalTicks);
    }
}
