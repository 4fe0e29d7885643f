// Stand-in of Minecraft 1.21.1 (Biome): plain replacement written from the mod's calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

/** A biome reduced to its climate: a temperature and whether it has precipitation at all. */
public class Biome {
    /** Below this temperature precipitation falls as snow. */
    private static final float SNOW_BELOW = 0.15F;

    public enum Precipitation { NONE, RAIN, SNOW }

    private final float temperature;
    private final boolean hasPrecipitation;

    public Biome(float temperature, boolean hasPrecipitation) {
        this.temperature = temperature;
        this.hasPrecipitation = hasPrecipitation;
    }

    public float getBaseTemperature() {
        return temperature;
    }

    /** The same everywhere in the biome: this stand-in has no altitude cooling. */
    public float getTemperature(BlockPos pos) {
        return temperature;
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }

    public boolean coldEnoughToSnow(BlockPos pos) {
        return getTemperature(pos) < SNOW_BELOW;
    }

    public boolean warmEnoughToRain(BlockPos pos) {
        return !coldEnoughToSnow(pos);
    }

    public Precipitation getPrecipitationAt(BlockPos pos) {
        if (!hasPrecipitation) return Precipitation.NONE;
        return coldEnoughToSnow(pos) ? Precipitation.SNOW : Precipitation.RAIN;
    }
}
