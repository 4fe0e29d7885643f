// Stand-in of Serene Seasons (SeasonHooks): plain replacement written from the mod's calls.
package sereneseasons.season;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import sereneseasons.api.season.Season;
import sereneseasons.api.season.SeasonHelper;

public final class SeasonHooks {
    private SeasonHooks() {}

    /** Cold enough for snow: the biome is, or it is winter outside the tropics. */
    public static boolean coldEnoughToSnowSeasonal(Level level, BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        if (biome.value().coldEnoughToSnow(pos)) return true;
        return !SeasonHelper.usesTropicalSeasons(biome)
                && SeasonHelper.getSeasonState(level).getSubSeason().getSeason() == Season.WINTER;
    }
}
