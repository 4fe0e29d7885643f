// Stand-in of Serene Seasons (SeasonHelper): plain replacement written from the mod's calls.
package sereneseasons.api.season;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/** The current season (one for the whole run, set by the host) and which biomes follow tropical seasons. */
public final class SeasonHelper {
    private record State(Season.SubSeason getSubSeason, Season.TropicalSeason getTropicalSeason) implements ISeasonState {}

    private static ISeasonState state = new State(Season.SubSeason.EARLY_SPRING, Season.TropicalSeason.EARLY_DRY);
    /** Hot biomes (warmer than plains) follow the dry and wet seasons. */
    private static Predicate<Biome> tropical = biome -> biome.getBaseTemperature() > 0.8F;

    private SeasonHelper() {}

    public static ISeasonState getSeasonState(Level level) {
        return state;
    }

    public static boolean usesTropicalSeasons(Holder<Biome> biome) {
        return tropical.test(biome.value());
    }

    /** Host: sets the season every level is in. */
    public static void setSeason(Season.SubSeason subSeason, Season.TropicalSeason tropicalSeason) {
        state = new State(subSeason, tropicalSeason);
    }

    /** Host: which biomes use the tropical seasons. */
    public static void setTropicalBiomes(Predicate<Biome> isTropical) {
        tropical = isTropical;
    }
}
