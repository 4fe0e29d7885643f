package com.normebex.dynamicenvironment.compat.sereneseasons;

import com.normebex.dynamicenvironment.Config;
import com.normebex.dynamicenvironment.DynamicEnvironment;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import sereneseasons.api.season.ISeasonState;
import sereneseasons.api.season.SeasonHelper;
import sereneseasons.season.SeasonHooks;

/**
 * The Serene Seasons features: a seasonal snow check for blizzards, and
 * cyclones that follow the configured (sub- or tropical) seasons.
 */
public final class SereneSeasonsCompat {
    public static final String MODID = "sereneseasons";

    /** Latches true the first time the seasonal-snow call fails to link, so
     *  later calls skip straight to the fallback. */
    private static boolean noSeasonalSnow;
    private SereneSeasonsCompat() {}

    /**
     * Seasonal snow test for a position, or null when Serene Seasons offers no
     * way to do it. Callers must still make the vanilla test the default.
     */
    public static Boolean coldEnoughToSnow(ServerLevel level, BlockPos pos) {
        if (noSeasonalSnow) return null; // the path previously failed; no point retrying
        try {
            return SeasonHooks.coldEnoughToSnowSeasonal(level, pos);
        }
        // the method may be missing from this Serene Seasons build; latch the
        // failure so it is only reported once
        catch (LinkageError error) {
            // Set before logging, so the warning appears once; every later call returns null
            // without touching Serene Seasons again.
            noSeasonalSnow = true;
            DynamicEnvironment.LOGGER.warn(
                    "This Serene Seasons version has no seasonal snow check ({}); "
                  + "blizzards follow the biome temperature only", error.toString());
            return null;
        }
    }

    // ================================================================
    //  Cyclones: tropical biomes use the config's tropical season list,
    //  everything else the config's sub-season list.
    // ================================================================

    public static boolean isCycloneSeason(ServerLevel level, BlockPos pos) {
        // The season state is read per level, but the list that applies is chosen per position, by
        // whether that biome uses tropical seasons.
        ISeasonState state = SeasonHelper.getSeasonState(level);
        if (SeasonHelper.usesTropicalSeasons(level.getBiome(pos)))
            return Config.cycloneTropicalSeasons.contains(state.getTropicalSeason().name());
        // Config entries must equal the enum constant's name() exactly as written; no case folding
        // is done here.
        return Config.cycloneSeasons.contains(state.getSubSeason().name());
    }
}
