package com.normebex.dynamicenvironment.world;

import net.minecraft.world.level.Level;

/**
 * The one wind everything listens to, derived from game time, the dimension and the weather.
 */
public final class Wind {

  private Wind() {
  }

  /** The current wind at this level: an angle and a 0-1 strength. */
  public static double[] of(Level level, float partialTick) {
    return at(level.getGameTime(), partialTick,
        level.dimension().location().toString(),
        level.getRainLevel(partialTick), level.getThunderLevel(partialTick));
  }

  /**
   * The wind for given parts - a few slow waves of unrelated periods, offset per dimension. Rain
   * and thunder each make it blow harder.
   */
  public static double[] at(long gameTime, float partialTick, String dimension,
      float rain, float thunder) {
    double t = gameTime + partialTick;
    // floorMod keeps negative hashes in 0..6282. Dividing by 1000 gives a fixed heading offset per
    // dimension from 0 to just under 2π radians.
    double offset = Math.floorMod(dimension.hashCode(), 6283) / 1000.0;
    // The angle is in radians and is not wrapped. The waves swing up to ±3.25 around the offset.
    double angle = offset
        + 2.0 * Math.sin(t / 31000.0)
        + 0.9 * Math.sin(t / 7300.0 + 1.3)
        + 0.35 * Math.sin(t / 1900.0 + 0.4);
    // Before weather, this ranges from -0.03 to 0.67. Full rain and thunder add 0.6, and the
    // result is clamped to 0-1.
    double strength = 0.32
        + 0.20 * Math.sin(t / 5200.0 + 2.1)
        + 0.10 * Math.sin(t / 830.0 + 0.7)
        + 0.05 * Math.sin(t / 97.0);
    strength += 0.3 * rain + 0.3 * thunder;
    return new double[] { angle, Math.max(0.0, Math.min(1.0, strength)) };
  }
}
