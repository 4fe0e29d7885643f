/*
 * Tests for weather-driven systems on the NaturalWorld base: cyclones in thunder, blizzards in
 * snowfall, and breezes, each switched on alone through likely. Serene Seasons cases run inside
 * inSeason, which marks that mod loaded and sets a season around one test body. Afterwards it
 * restores the loaded flag and early spring with early dry. Tests follow the walker's chat through
 * each phase, look for WindPacket lines, count blocks in marked areas, and check that things in
 * the open moved or froze while those under a shelter did not.
 */
package com.normebex.dynamicenvironment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import sereneseasons.api.season.Season;
import sereneseasons.api.season.SeasonHelper;

/** What starts by itself on the level tick in the weather: cyclones, blizzards (with and without Serene Seasons) and breezes. */
class NaturalStormsTest extends NaturalWorld {
    /** Runs {@code test} with Serene Seasons present, in this season. */
    static void inSeason(Season.SubSeason season, Season.TropicalSeason tropical, Runnable test) {
        // The earlier loaded flag is saved so that finally can restore it even when the body
        // throws. The season, though, is always reset to early spring with early dry, not to what
        // it was before.
        boolean present = ModList.get().isLoaded("sereneseasons");
        ModList.setLoaded("sereneseasons", true);
        SeasonHelper.setSeason(season, tropical);
        try {
            test.run();
        } finally {
            ModList.setLoaded("sereneseasons", present);
            SeasonHelper.setSeason(Season.SubSeason.EARLY_SPRING, Season.TropicalSeason.EARLY_DRY);
        }
    }

    @Test
    void cycloneComesWithThunderInTheWarmAndBlowsThroughItsPhasesOutInTheOpen() {
        likely("cyclones");
        // Each marked area is 10 by 10, i.e. 100 blocks: glass at x 10..19 and z -20..-11, poppies
        // at z 11..20. A count below 100 therefore means at least one block went.
        host.run("/fill 10 1 -20 19 1 -11 minecraft:glass");
        host.run("/fill 10 1 11 19 1 20 minecraft:poppy");
        host.run("/fill 19 5 -5 29 5 5 minecraft:oak_leaves");
        // Trunks four logs high every second block over x 20..28 and z -4..4 (5 by 5 = 25 trunks)
        // under a roof of leaves at y 5.
        for (int x = 20; x <= 28; x += 2) {
            for (int z = -4; z <= 4; z += 2) host.run("/fill " + x + " 1 " + z + " " + x + " 4 " + z + " minecraft:oak_log");
        }
        ItemEntity[] sticks = sticks();
        // This glass sits under the roof that sticks() built at 0 8.
        host.run("/setblock 0 1 8 minecraft:glass");
        Vec3 open = sticks[0].position(), sheltered = sticks[1].position();
        host.run("/weather thunder");
        assertTrue(tickUntil(3700, () -> told("A cyclone is approaching!")));
        assertTrue(host.level.isThundering());
        // warningSeconds = 1 is 20 ticks, so the hit is awaited for 40 ticks.
        assertTrue(tickUntil(40, () -> told("The cyclone has hit!")));
        assertTrue(tickUntil(800, () -> told("this is the eye of the cyclone")));
        assertFalse(host.level.isRaining(), "the eye clears the sky");
        assertTrue(moved(sticks[0], open) > 1, "the stick in the open stayed");
        assertEquals(0, moved(sticks[1], sheltered), 0.01, "the stick under the roof was blown");
        assertTrue(tickUntil(400, () -> told("The wind is back - from the other side!")));
        assertTrue(host.level.isThundering());
        assertTrue(tickUntil(700, () -> told("The cyclone has passed.")));
        assertTrue(received("WindPacket") > 0);
        assertTrue(count(s -> s.is(Blocks.GLASS), 10, 1, -20, 19, 1, -11) < 100, "no glass shattered");
        assertTrue(host.level.getBlockState(new BlockPos(0, 1, 8)).is(Blocks.GLASS), "glass under the roof");
        assertTrue(count(s -> s.is(Blocks.POPPY), 10, 1, 11, 19, 1, 20) < 100, "no plant blown away");
        assertTrue(count(s -> s.is(Blocks.STRIPPED_OAK_LOG), 20, 1, -4, 28, 4, 4) > 0, "no bark stripped");
    }

    @Test
    void blizzardComesWithSnowfallInTheColdFreezingAndDriftingOutInTheOpen() {
        likely("blizzards");
        // Below zero, so rain falls as snow and snowfallChance = 1.0 brings the blizzard.
        host.level.setBiomeTemperature(-0.5F);
        shelter(0, 8);
        Pig open = spawn(EntityType.PIG, 0, 1, -8), sheltered = spawn(EntityType.PIG, 0, 1, 8);
        host.run("/weather rain");
        assertTrue(tickUntil(3700, () -> told("A blizzard is approaching!")));
        assertTrue(tickUntil(40, () -> told("The blizzard has hit!")));
        // secondsToFreeze = 7 is 140 ticks, well inside these 300 ticks for the pig in the open.
        host.tick(300);
        assertTrue(host.level.isRaining() && !host.level.isThundering());
        assertTrue(host.shown.stream().anyMatch(s -> s.startsWith("client received WindPacket") && s.contains("blizzard=true")));
        assertTrue(open.isFullyFrozen(), "the pig in the open");
        assertEquals(0, sheltered.getTicksFrozen(), "the pig under the roof");
        assertTrue(count(s -> s.is(Blocks.SNOW), -20, 1, -20, 20, 1, 20) > 0, "no drift");
        // The air from y 1 to y 2 under the roof at y 3, x -2..2 and z 6..10.
        assertEquals(0, count(s -> s.is(Blocks.SNOW), -2, 1, 6, 2, 2, 10), "drift under the roof");
        // maxDriftLayers = 2, so no snow block within 48 blocks may have more than two layers.
        assertEquals(0, count(s -> s.is(Blocks.SNOW) && s.getValue(SnowLayerBlock.LAYERS) > 2, -48, 1, -48, 48, 1, 48));
        // The blizzard lasts 20 s, or 400 ticks. 300 have passed since the hit, so its end falls
        // within these 120.
        assertTrue(tickUntil(120, () -> told("The blizzard has passed.")));
    }

    @Test
    void withSereneSeasonsTheSeasonOfTheBiomesCalendarDecidesTheCycloneSeason() {
        likely("cyclones");
        inSeason(Season.SubSeason.EARLY_SPRING, Season.TropicalSeason.MID_WET, () -> {
            host.run("/weather thunder");
            // offSeasonMultiplier = 0.0 takes the chance to zero outside the season.
            // told("cyclone") matches any cyclone message, including the warning.
            assertFalse(tickUntil(3700, () -> told("cyclone")), "spring is no cyclone season");
            host.run("/weather clear");
            host.tick();
            host.level.setBiomeTemperature(0.95F); // tropical: goes by the wet season, a cyclone season
            host.run("/weather thunder");
            assertTrue(tickUntil(3700, () -> told("A cyclone is approaching!")));
        });
    }

    @Test
    void withSereneSeasonsWinterMakesATemperatePlaceColdEnoughForABlizzard() {
        likely("blizzards");
        // The biome temperature is left unchanged here, so any cold enough for the blizzard comes
        // from the winter season.
        inSeason(Season.SubSeason.EARLY_WINTER, Season.TropicalSeason.EARLY_DRY, () -> {
            host.run("/weather rain");
            assertTrue(tickUntil(3700, () -> told("A blizzard is approaching!")));
        });
    }

    @Test
    void breezesPushLooseItemsOutInTheOpenInStrongWind() {
        likely("breezes");
        ItemEntity[] sticks = sticks();
        host.run("/weather thunder");
        // Positions are taken only after 100 ticks of thunder, then compared after 200 more.
        host.tick(100);
        Vec3 open = sticks[0].position(), sheltered = sticks[1].position();
        host.tick(200);
        assertTrue(moved(sticks[0], open) > 0.2, "the stick in the open stayed");
        assertEquals(0, moved(sticks[1], sheltered), 0.01, "the stick under the roof was blown");
    }
}
