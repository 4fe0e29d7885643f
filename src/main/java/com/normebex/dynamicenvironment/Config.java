/*
 * Defines the mod's settings as one NeoForge ModConfigSpec and copies each value into public
 * static fields that other code reads directly. Static initializers run top to bottom against one
 * shared builder, so the order of the push, pop and define calls decides which section each key
 * lands in, and SPEC is built only after the last define. Whenever this spec loads or reloads,
 * onLoad fills the live fields. On the way it turns seconds and in-game days into ticks, raises
 * each clamped maximum to at least its minimum, and turns the item and season lists into sets.
 * Before the first load the live fields keep Java defaults: false, zero, or an empty set.
 */
package com.normebex.dynamicenvironment;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

// The config covers every switch and number:
//   - replanting: how long items lie before planting themselves, stack spreading, a blocked list
//   - earthquakes: rare shakes near players with rock falls and cracks (/dynamicenvironment earthquake)
//   - tsunamis: sea draws back, then water rolls inland and drains away
//       (/dynamicenvironment tsunami)
//   - waves: periodic waves of real water washing up shorelines near players and draining back
//   - rockFalls: loose blocks tumbling down near players
//   - treeFalls: storms topple trees near players (and old trees now and then in calm weather)
//   - sinkholes: the ground above a cave caves in - at random (more often in rain), sometimes
//       during earthquakes
//   - floodPools: storm water trapped in dips dries up after 1-4 in-game days by default
//   - cyclones: huge storm while it thunders away from snow (storm warning, eye, wind from the
//       other side, exposed items scattered, a little exposed glass shatters)
//   - blizzards: while it snows somewhere cold: snowy wind, slow freezing out in the open,
//       drifts, whiteout
//   - puddles: rain collects in low spots of natural ground; Serene Seasons' melting snow leaves
//       a puddle behind, which dries up after a while
//   - snowPiles: while it snows, snow layers on natural ground pile up into snow blocks (and now
//       and then powder snow), one block deep at most; when it's no longer cold there,
//       those blocks melt back into snow layers
//   - breezes: everyday particles (leaves, dust, snow, pollen), wind sound, downwind smoke,
//       stronger wind in rain/thunder
//   - villagers.takeCover: villagers run indoors during disasters, like for a bell ring
// This class also takes care of reading config values and turning them into easy to use variables.
@EventBusSubscriber(modid = "dynamicenvironment", bus = EventBusSubscriber.Bus.MOD)
public class Config {
	/**
	 * Shared by every static field below. push opens a named section, pop closes the current one,
	 * and a comment() call attaches to the next push or define. Because static fields initialize
	 * in source order, moving a field moves its key into whatever section is open at that point.
	 * Removing a pop would nest every later section inside the one before it.
	 */
	private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

	// ---- replanting ----
	private static final ModConfigSpec.BooleanValue REPLANTING_ENABLED = BUILDER
			.comment("Dropped saplings, seeds and other plants replant themselves").push("replanting")
			.comment("Turn the whole replanting feature on or off").define("enabled", true);

	/**
	 * This is the first define after push("replanting"), so its key is
	 * replanting.plantDelaySeconds. onLoad multiplies it by 20 into plantDelayTicks, so the
	 * default 5 becomes 100 ticks and the top of the range, 300, becomes 6000.
	 */
	private static final ModConfigSpec.IntValue PLANT_DELAY_SECONDS =
			BUILDER.comment("Seconds a dropped plant item must lie on the ground (not picked up) before it plants itself")
					.defineInRange("plantDelaySeconds", 5, 1, 300);

	/**
	 * Also multiplied by 20 in onLoad: the default 1 second gives a spreadIntervalTicks of 20, and
	 * the maximum 60 gives 1200.
	 */
	private static final ModConfigSpec.IntValue SPREAD_INTERVAL_SECONDS =
			BUILDER.comment("For stacks: seconds between each extra item planting itself nearby")
					.defineInRange("spreadIntervalSeconds", 1, 1, 60);

	/**
	 * Copied unchanged into spreadRadius. Its range starts at 0, unlike the two timing values
	 * above, which start at 1.
	 */
	private static final ModConfigSpec.IntValue SPREAD_RADIUS =
			BUILDER.comment("For stacks: how many blocks away from the landing spot extra items may plant")
					.defineInRange("spreadRadius", 2, 0, 8);

	/**
	 * validateItemName checks each entry, and an empty list is accepted. onLoad's last step
	 * resolves the surviving ids into Item objects for blockedItems, so duplicate ids collapse
	 * into one entry there.
	 */
	private static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_ITEMS =
			BUILDER.comment("Items that should never replant themselves, e.g. [\"minecraft:carrot\", \"minecraft:poppy\"]")
					.defineListAllowEmpty("blockedItems", List.of(), Config::validateItemName);

	/**
	 * Still part of the replanting section, because the next pop is chained onto the waves
	 * definition. Copied as-is into debugLogging.
	 */
	private static final ModConfigSpec.BooleanValue DEBUG_LOGGING =
			BUILDER.comment("Write every planting attempt to the game log (for troubleshooting)").define("debugLogging", false);

	// ---- waves ----
	private static final ModConfigSpec.BooleanValue WAVES_ENABLED =
			BUILDER.pop().comment("Waves of real water wash up shorelines near players and drain back").push("waves")
					.comment("Turn waves on or off").define("enabled", true);

	/**
	 * The pop chained before WAVES_ENABLED closed replanting, and its push opened waves, so this
	 * key and every key down to maxFrontLength sit under waves. Copied unchanged into waveRadius.
	 */
	private static final ModConfigSpec.IntValue WAVE_RADIUS =
			BUILDER.comment("Waves only start within this many blocks of a player")
					.defineInRange("radius", 32, 8, 96);

	/**
	 * Seconds, turned into waveMinIntervalTicks by multiplying by 20: the default 1 gives 20
	 * ticks.
	 */
	private static final ModConfigSpec.IntValue WAVE_MIN_INTERVAL =
			BUILDER.comment("Shortest time between rounds of waves near a player, in seconds")
					.defineInRange("minIntervalSeconds", 1, 1, 600);

    /**
     * Both interval bounds allow 1 to 600 independently, so onLoad sets waveMaxIntervalTicks to
     * the larger of the two converted values. For example, min 10 and max 4 seconds both end up as
     * 200 ticks.
     */
    private static final ModConfigSpec.IntValue WAVE_MAX_INTERVAL =
            BUILDER.comment("Longest time between rounds of waves near a player, in seconds (must be >= minIntervalSeconds)")
                    .defineInRange("maxIntervalSeconds", 2, 1, 600);

    /**
     * Blocks, copied unchanged into waveMinReach. Its range of 1 to 7 matches maxReach below.
     */
    private static final ModConfigSpec.IntValue WAVE_MIN_REACH =
            BUILDER.comment("Smallest distance (blocks) a wave washes up the shore in clear weather")
                    .defineInRange("minReach", 2, 1, 7);

    /**
     * onLoad stores Math.max(waveMinReach, this), so minReach 5 with maxReach 3 gives a
     * waveMaxReach of 5.
     */
    private static final ModConfigSpec.IntValue WAVE_MAX_REACH =
            BUILDER.comment("Largest distance (blocks) a wave washes up the shore in clear weather (must be >= minReach)")
                    .defineInRange("maxReach", 4, 1, 7);

    /**
     * Stored as-is in waveRainBonus. onLoad neither adds it to the reach values nor caps it, so
     * any cap described in the config text is not applied here.
     */
    private static final ModConfigSpec.IntValue WAVE_RAIN_BONUS =
            BUILDER.comment("Extra reach while it rains (capped at 7, water's longest flow)")
                    .defineInRange("rainBonus", 1, 0, 6);

    /**
     * Kept as its own field, waveThunderBonus, next to the rain bonus, and copied just as
     * directly.
     */
    private static final ModConfigSpec.IntValue WAVE_THUNDER_BONUS =
            BUILDER.comment("Extra reach during thunderstorms (instead of the rain bonus, capped at 7)")
                    .defineInRange("thunderBonus", 2, 0, 6);

	/**
	 * Already in ticks, so there is no conversion. At the default of 8, rolling in 4 blocks at one
	 * block per 8 ticks takes 32 ticks.
	 */
	private static final ModConfigSpec.IntValue WAVE_TICKS_PER_BLOCK =
			BUILDER.comment("How fast a wave rolls in: ticks per block (20 ticks = 1 second). Vanilla water spreads at 5.")
					.defineInRange("rollInTicksPerBlock", 8, 1, 40);

	/**
	 * Ticks, copied into waveHoldTicks. 0 is allowed, and the default 20 is one second.
	 */
	private static final ModConfigSpec.IntValue WAVE_HOLD_TICKS =
			BUILDER.comment("How long a wave stays at full reach before draining back, in ticks (20 ticks = 1 second)")
					.defineInRange("holdTicks", 20, 0, 200);

	/**
	 * A count, copied into waveMinPerRound.
	 */
	private static final ModConfigSpec.IntValue WAVE_MIN_PER_ROUND =
			BUILDER.comment("Fewest separate stretches of shoreline that get a wave each round")
					.defineInRange("minWavesPerRound", 3, 1, 16);

	/**
	 * onLoad raises waveMaxPerRound to at least waveMinPerRound: min 6 with max 2 gives 6 for
	 * both.
	 */
	private static final ModConfigSpec.IntValue WAVE_MAX_PER_ROUND =
			BUILDER.comment("Most separate stretches of shoreline that get a wave each round (must be >= minWavesPerRound)")
					.defineInRange("maxWavesPerRound", 5, 1, 16);

	/**
	 * Copied unchanged into waveMaxActive. onLoad does not compare it with the per-round counts.
	 */
	private static final ModConfigSpec.IntValue WAVE_MAX_ACTIVE =
			BUILDER.comment("Safety cap: most waves running at once in one dimension (all players together)")
					.defineInRange("maxActiveWaves", 60, 1, 1000);

    /**
     * The last key of the waves section: the next field's chained pop closes it before opening
     * tsunamis.
     */
    private static final ModConfigSpec.IntValue WAVE_FRONT_LENGTH =
            BUILDER.comment("How many blocks of shoreline one wave covers at most")
                    .defineInRange("maxFrontLength", 16, 1, 48);

    // ---- tsunamis (sea retreats, then a wave of water rolls inland) ----
	private static final ModConfigSpec.BooleanValue TSUNAMI_ENABLED =
			BUILDER.pop().comment("Tsunamis during thunderstorms: the sea draws back, then a wall of water rolls inland and drains away")
					.push("tsunamis")
					.comment("Turn tsunamis on or off (the /dynamicenvironment tsunami command still works)")
					.define("enabled", true);

	/**
	 * TSUNAMI_ENABLED's pop and push opened the tsunamis section for the keys that follow. This is
	 * a probability from 0 to 1, kept as a double in tsunamiStormChance.
	 */
	private static final ModConfigSpec.DoubleValue TSUNAMI_STORM_CHANCE =
			BUILDER.comment("Chance that a thunderstorm brings one tsunami (at most one per storm). 0.25 = 1 in 4")
					.defineInRange("chancePerThunderstorm", 0.25, 0.0, 1.0);

	/**
	 * Blocks, copied unchanged into tsunamiRadius.
	 */
	private static final ModConfigSpec.IntValue TSUNAMI_RADIUS =
			BUILDER.comment("A tsunami hits a coast within this many blocks of a player")
					.defineInRange("radius", 48, 16, 128);

	/**
	 * Wall height in blocks, from 1 to 6, stored as tsunamiMinHeight.
	 */
	private static final ModConfigSpec.IntValue TSUNAMI_MIN_HEIGHT =
			BUILDER.comment("Smallest wall height in blocks").defineInRange("minHeight", 3, 1, 6);

	/**
	 * tsunamiMaxHeight becomes Math.max(min, max): minHeight 5 with maxHeight 2 gives 5 for both.
	 */
	private static final ModConfigSpec.IntValue TSUNAMI_MAX_HEIGHT =
			BUILDER.comment("Largest wall height in blocks (must be >= minHeight)").defineInRange("maxHeight", 4, 1, 6);

	/**
	 * Blocks, copied into tsunamiMinReach. Its range of 4 to 64 is shared with maxReach.
	 */
	private static final ModConfigSpec.IntValue TSUNAMI_MIN_REACH =
			BUILDER.comment("Shortest distance the wall rolls inland, in blocks").defineInRange("minReach", 15, 4, 64);

	/**
	 * Clamped in onLoad to at least tsunamiMinReach: min 30 with max 20 gives 30.
	 */
	private static final ModConfigSpec.IntValue TSUNAMI_MAX_REACH =
			BUILDER.comment("Longest distance the wall rolls inland, in blocks (must be >= minReach)").defineInRange("maxReach", 25, 4, 64);

	/**
	 * Copied unchanged into tsunamiMaxCoastLength.
	 */
	private static final ModConfigSpec.IntValue TSUNAMI_COAST_LENGTH =
			BUILDER.comment("How many blocks of coastline one tsunami hits at most")
					.defineInRange("maxCoastLength", 40, 8, 128);

	/**
	 * Ticks per block, with no conversion. At the default 3, a 15-block reach takes 45 ticks.
	 */
	private static final ModConfigSpec.IntValue TSUNAMI_TICKS_PER_BLOCK =
			BUILDER.comment("How fast the wall moves inland: ticks per block (20 ticks = 1 second)")
					.defineInRange("ticksPerBlock", 3, 1, 20);

	/**
	 * Ticks, copied directly. 0 is allowed, and the default 80 is four seconds.
	 */
	private static final ModConfigSpec.IntValue TSUNAMI_DRAWBACK_TICKS =
			BUILDER.comment("How long the sea draws back before the wall arrives, in ticks")
					.defineInRange("drawbackTicks", 80, 0, 600);

	/**
	 * Blocks, from 0 to 12, stored in tsunamiDrawbackDistance.
	 */
	private static final ModConfigSpec.IntValue TSUNAMI_DRAWBACK_DISTANCE =
			BUILDER.comment("How far out from the shore the sea's top layer draws back, in blocks")
					.defineInRange("drawbackDistance", 4, 0, 12);

	/**
	 * Ticks, copied directly. The default 40 is two seconds.
	 */
	private static final ModConfigSpec.IntValue TSUNAMI_HOLD_TICKS =
			BUILDER.comment("How long the water stays at full reach before draining back, in ticks")
					.defineInRange("holdTicks", 40, 0, 600);

	// ---- flood pools (storm water in dips shrinks slowly after the storm) ----
	private static final ModConfigSpec.BooleanValue FLOOD_POOLS =
			BUILDER.comment("Water trapped in natural dips with no way back to the sea stays as flood pools that slowly dry up")
					.define("floodPools", true);

	/**
	 * FLOOD_POOLS has no pop before it, so floodPools and both day values are keys of the tsunamis
	 * section despite their separate heading. Unlike the other durations, onLoad keeps these in
	 * days as doubles and does not turn them into ticks.
	 */
	private static final ModConfigSpec.DoubleValue FLOOD_POOL_MIN_DAYS =
			BUILDER.comment("How long a small flood pool takes to dry up, in in-game days (1 day = 20 minutes)")
					.defineInRange("floodPoolMinDays", 1.0, 0.01, 100.0);

	/**
	 * floodPoolMaxDays is raised to at least floodPoolMinDays: min 3.0 with max 2.0 gives 3.0 for
	 * both.
	 */
	private static final ModConfigSpec.DoubleValue FLOOD_POOL_MAX_DAYS =
			BUILDER.comment("How long a big flood pool (200+ blocks) takes to dry up, in in-game days (must be >= floodPoolMinDays)")
					.defineInRange("floodPoolMaxDays", 4.0, 0.01, 100.0);

	// ---- rock falls ----
	private static final ModConfigSpec.BooleanValue ROCKFALL_ENABLED =
			BUILDER.pop().comment("Random rock falls from cave ceilings and cliffs near players").push("rockFalls")
					.comment("Turn rock falls on or off").define("enabled", true);

	/**
	 * The pop chained before ROCKFALL_ENABLED closes tsunamis, including the flood pool keys, and
	 * the push opens rockFalls. Copied unchanged into rockFallRadius.
	 */
	private static final ModConfigSpec.IntValue ROCKFALL_RADIUS =
			BUILDER.comment("Rock falls only happen within this many blocks of a player (horizontally)")
					.defineInRange("radius", 32, 8, 96);

	/**
	 * Seconds times 20: the default 120 gives 2400 ticks, and the maximum 36000 gives 720000, well
	 * inside int range.
	 */
	private static final ModConfigSpec.IntValue ROCKFALL_MIN_INTERVAL =
			BUILDER.comment("Shortest time between rock falls near a player, in seconds")
					.defineInRange("minIntervalSeconds", 120, 5, 36000);

	/**
	 * The clamp happens after conversion: the default 300 becomes 6000 ticks. A max of 60 under a
	 * min of 120 would give both 2400.
	 */
	private static final ModConfigSpec.IntValue ROCKFALL_MAX_INTERVAL =
			BUILDER.comment("Longest time between rock falls near a player, in seconds (must be >= minIntervalSeconds)")
					.defineInRange("maxIntervalSeconds", 300, 5, 36000);

	/**
	 * A count of blocks, copied into rockFallMinBlocks.
	 */
	private static final ModConfigSpec.IntValue ROCKFALL_MIN_BLOCKS =
			BUILDER.comment("Fewest blocks in one rock fall").defineInRange("minBlocks", 1, 1, 32);

	/**
	 * Raised in onLoad to at least rockFallMinBlocks.
	 */
	private static final ModConfigSpec.IntValue ROCKFALL_MAX_BLOCKS =
			BUILDER.comment("Most blocks in one rock fall (must be >= minBlocks)").defineInRange("maxBlocks", 6, 1, 32);

	/**
	 * Already in ticks, so it is copied without the times-20 step used for the interval above.
	 */
	private static final ModConfigSpec.IntValue ROCKFALL_WARNING_MIN =
			BUILDER.comment("Shortest warning (dust + crumbling sounds) before the rocks fall, in ticks (20 = 1 second)")
					.defineInRange("minWarningTicks", 20, 0, 200);

	/**
	 * Clamped against the minimum warning: min 100 with max 50 gives 100 for both.
	 */
	private static final ModConfigSpec.IntValue ROCKFALL_WARNING_MAX =
			BUILDER.comment("Longest warning before the rocks fall, in ticks (must be >= minWarningTicks)")
					.defineInRange("maxWarningTicks", 60, 0, 200);

	/**
	 * Read as a double and narrowed to the float rockFallDamagePerBlock.
	 */
	private static final ModConfigSpec.DoubleValue ROCKFALL_DAMAGE_PER_BLOCK =
			BUILDER.comment("Damage a falling rock deals per block it fell (anvils use 2.0; 1 damage = half a heart)")
					.defineInRange("damagePerBlockFallen", 1.0, 0.0, 10.0);

	/**
	 * An integer from 0 to 100, copied unchanged into rockFallMaxDamage.
	 */
	private static final ModConfigSpec.IntValue ROCKFALL_MAX_DAMAGE =
			BUILDER.comment("Most damage one falling rock can deal (anvils use 40)")
					.defineInRange("maxDamage", 10, 0, 100);

	// ---- earthquakes ----
	private static final ModConfigSpec.BooleanValue QUAKE_ENABLED =
			BUILDER.pop().comment("Rare earthquakes near players: screen shake, rumbling, rock falls, cracks, broken glass;"
					+ " may cause tsunamis and sinkholes")
					.push("earthquakes")
					.comment("Turn earthquakes on or off (the /dynamicenvironment earthquake command still works)")
					.define("enabled", true);

	/**
	 * In-game days. onLoad multiplies by 24000 and truncates to int: the default 5.0 gives 120000
	 * ticks, and the smallest, 0.05, gives about 1200.
	 */
	private static final ModConfigSpec.DoubleValue QUAKE_MIN_DAYS =
			BUILDER.comment("Shortest time between earthquakes near a player, in in-game days (1 day = 20 minutes)")
					.defineInRange("minDaysBetween", 5.0, 0.05, 100.0);

	/**
	 * 12.0 days gives 288000 ticks, and the top of the range, 100.0, gives 2400000, which still
	 * fits an int. The result is then raised to at least the converted minimum.
	 */
	private static final ModConfigSpec.DoubleValue QUAKE_MAX_DAYS =
			BUILDER.comment("Longest time between earthquakes near a player, in in-game days (must be >= minDaysBetween)")
					.defineInRange("maxDaysBetween", 12.0, 0.05, 100.0);

	/**
	 * Blocks, copied into quakeRadius. 0 is inside the range.
	 */
	private static final ModConfigSpec.IntValue QUAKE_RADIUS =
			BUILDER.comment("The epicentre is within this many blocks of the player")
					.defineInRange("epicentreRadius", 48, 0, 256);

	/**
	 * Copied unchanged into quakeFeltRange. onLoad does not relate it to the epicentre radius.
	 */
	private static final ModConfigSpec.IntValue QUAKE_FELT_RANGE =
			BUILDER.comment("Players within this many blocks of the epicentre feel the shaking (weaker further away)")
					.defineInRange("feltRange", 96, 16, 512);

	/**
	 * Seconds times 20: the default 5 gives quakeMinTicks 100.
	 */
	private static final ModConfigSpec.IntValue QUAKE_MIN_SECONDS =
			BUILDER.comment("Shortest earthquake, in seconds").defineInRange("minDurationSeconds", 5, 1, 120);

	/**
	 * 15 seconds gives 300 ticks. The value is raised to at least quakeMinTicks after conversion.
	 */
	private static final ModConfigSpec.IntValue QUAKE_MAX_SECONDS =
			BUILDER.comment("Longest earthquake, in seconds (must be >= minDurationSeconds)").defineInRange("maxDurationSeconds", 15, 1, 120);

	/**
	 * Narrowed from double to the float quakeIntensity.
	 */
	private static final ModConfigSpec.DoubleValue QUAKE_INTENSITY =
			BUILDER.comment("How hard the camera shakes at the epicentre, 0-1 (moderate = 0.5)")
					.defineInRange("shakeIntensity", 0.5, 0.0, 1.0);

	/**
	 * A count from 0 to 20. At 0 the value is simply stored as zero.
	 */
	private static final ModConfigSpec.IntValue QUAKE_ROCKFALLS =
			BUILDER.comment("Most rock falls one earthquake sets off").defineInRange("maxRockFalls", 4, 0, 20);

	/**
	 * Same handling as the rock fall cap: copied into quakeMaxCracks.
	 */
	private static final ModConfigSpec.IntValue QUAKE_CRACKS =
			BUILDER.comment("Most ground cracks one earthquake opens").defineInRange("maxCracks", 3, 0, 20);

	/**
	 * A probability, stored as a double.
	 */
	private static final ModConfigSpec.DoubleValue QUAKE_BREAK_CHANCE =
			BUILDER.comment("Chance for each fragile block (glass, panes, lanterns...) near the epicentre to shatter")
					.defineInRange("fragileBreakChance", 0.25, 0.0, 1.0);

	/**
	 * A probability, copied into quakeTsunamiChance.
	 */
	private static final ModConfigSpec.DoubleValue QUAKE_TSUNAMI_CHANCE =
			BUILDER.comment("Chance that an earthquake near a coast causes a tsunami afterwards")
					.defineInRange("tsunamiChance", 0.33, 0.0, 1.0);

	/**
	 * A probability, copied into quakeSinkholeChance. This is the last earthquakes key before the
	 * sinkholes pop.
	 */
	private static final ModConfigSpec.DoubleValue QUAKE_SINKHOLE_CHANCE =
			BUILDER.comment("Chance that an earthquake opens a sinkhole (only where a cave lies below)")
					.defineInRange("sinkholeChance", 0.5, 0.0, 1.0);

	// ---- sinkholes ----
	private static final ModConfigSpec.BooleanValue SINKHOLE_ENABLED =
			BUILDER.pop().comment("Sinkholes: the ground above a cave caves in, opening it to the surface").push("sinkholes")
					.comment("Turn random/rain sinkholes on or off (earthquake sinkholes and the command still work)")
					.define("enabled", true);

	/**
	 * The sinkholes section is open from here. Seconds times 20: the default 60 becomes
	 * sinkholeCheckTicks 1200.
	 */
	private static final ModConfigSpec.IntValue SINKHOLE_CHECK_SECONDS =
			BUILDER.comment("How often each player gets a chance for a random sinkhole nearby, in seconds")
					.defineInRange("checkIntervalSeconds", 60, 5, 3600);

	/**
	 * Stored as-is. onLoad keeps it separate from the rain multiplier and does not combine the
	 * two.
	 */
	private static final ModConfigSpec.DoubleValue SINKHOLE_CHANCE =
			BUILDER.comment("Chance per check in dry weather (0.01 = on average one every 100 checks)")
					.defineInRange("chancePerCheck", 0.01, 0.0, 1.0);

	/**
	 * A factor from 1 to 100, copied into sinkholeRainMultiplier.
	 */
	private static final ModConfigSpec.DoubleValue SINKHOLE_RAIN_MULTIPLIER =
			BUILDER.comment("The chance is multiplied by this while it rains (heavy rain weakens the ground)")
					.defineInRange("rainMultiplier", 5.0, 1.0, 100.0);

	/**
	 * Blocks, copied into sinkholeRadius.
	 */
	private static final ModConfigSpec.IntValue SINKHOLE_RADIUS =
			BUILDER.comment("Sinkholes open within this many blocks of a player")
					.defineInRange("radius", 32, 4, 128);

	/**
	 * Copied unchanged into sinkholeMinPlayerDistance. onLoad does not compare it with the radius.
	 */
	private static final ModConfigSpec.IntValue SINKHOLE_MIN_PLAYER_DISTANCE =
			BUILDER.comment("Sinkholes never open closer than this to a player (so nobody drops in without warning)")
					.defineInRange("minPlayerDistance", 4, 0, 32);

	/**
	 * A radius from 1 to 8, stored in sinkholeMinRadius.
	 */
	private static final ModConfigSpec.IntValue SINKHOLE_MIN_RADIUS =
			BUILDER.comment("Smallest sinkhole radius (1 = 3 blocks wide)")
					.defineInRange("minRadius", 1, 1, 8);

	/**
	 * Raised in onLoad to at least sinkholeMinRadius: min 4 with max 2 gives 4 for both.
	 */
	private static final ModConfigSpec.IntValue SINKHOLE_MAX_RADIUS =
			BUILDER.comment("Largest sinkhole radius (3 = 7 blocks wide; must be >= minRadius)")
					.defineInRange("maxRadius", 3, 1, 8);

	/**
	 * Blocks, from 2 to 64, copied into sinkholeMaxDepth.
	 */
	private static final ModConfigSpec.IntValue SINKHOLE_MAX_DEPTH =
			BUILDER.comment("Deepest a cave may be below the surface for a sinkhole to open into it")
					.defineInRange("maxDepth", 16, 2, 64);

	/**
	 * Already in ticks, so unlike checkIntervalSeconds it skips the times-20 conversion.
	 */
	private static final ModConfigSpec.IntValue SINKHOLE_WARNING_TICKS =
			BUILDER.comment("Warning (cracking sounds, dust) before the ground gives way, in ticks (20 = 1 second)")
					.defineInRange("warningTicks", 50, 0, 400);

	// ---- tree falls ----
	private static final ModConfigSpec.BooleanValue TREE_FALL_ENABLED =
			BUILDER.pop().comment("Tree falls: storms topple natural trees near players (and old trees now and then fall in calm weather)")
					.push("treeFalls")
					.comment("Turn random tree falls on or off (the command still works)")
					.define("enabled", true);

	/**
	 * The treeFalls section is open. Seconds times 20: the default 60 becomes 1200 ticks.
	 */
	private static final ModConfigSpec.IntValue TREE_FALL_CHECK_SECONDS =
			BUILDER.comment("How often each player gets a chance of a tree falling nearby, in seconds")
					.defineInRange("checkIntervalSeconds", 60, 5, 3600);

	/**
	 * A probability, stored as treeFallStormChance.
	 */
	private static final ModConfigSpec.DoubleValue TREE_FALL_STORM_CHANCE =
			BUILDER.comment("Chance per check during a thunderstorm")
					.defineInRange("stormChance", 0.3, 0.0, 1.0);

	/**
	 * A probability, stored as treeFallCalmChance. The two chances are independent fields.
	 */
	private static final ModConfigSpec.DoubleValue TREE_FALL_CALM_CHANCE =
			BUILDER.comment("Chance per check the rest of the time (old trees falling on their own)")
					.defineInRange("calmChance", 0.03, 0.0, 1.0);

	/**
	 * Blocks, copied unchanged into treeFallRadius.
	 */
	private static final ModConfigSpec.IntValue TREE_FALL_RADIUS =
			BUILDER.comment("How far from a player (in blocks) a falling tree may be")
					.defineInRange("radius", 40, 8, 128);

	/**
	 * Copied into treeFallMinPlayerDistance. Its range reaches 64, and onLoad does not check it
	 * against the radius.
	 */
	private static final ModConfigSpec.IntValue TREE_FALL_MIN_PLAYER_DISTANCE =
			BUILDER.comment("Never pick a tree whose trunk is closer than this to a player (they can still be in the fall path)")
					.defineInRange("minPlayerDistance", 4, 0, 64);

	/**
	 * Ticks with no conversion: the default 60 is three seconds.
	 */
	private static final ModConfigSpec.IntValue TREE_FALL_WARNING_TICKS =
			BUILDER.comment("Warning (creaking wood, falling leaves) before the tree falls, in ticks (20 = 1 second)")
					.defineInRange("warningTicks", 60, 0, 400);

	/**
	 * Ticks from 20 to 1200, copied directly into treeFallMaxLogWaitTicks.
	 */
	private static final ModConfigSpec.IntValue TREE_FALL_MAX_LOG_WAIT_TICKS =
			BUILDER.comment("Dynamic Trees only: the fallen log appears when DT's falling animation ends, or after this many ticks at most")
					.defineInRange("maxLogWaitTicks", 300, 20, 1200);

	// ---- cyclones (storm winds and the eye, exposed items blow around,
	//      a little exposed glass shatters) ----
	private static final ModConfigSpec.BooleanValue CYCLONE_ENABLED =
			BUILDER.pop().comment("Cyclones during thunderstorms (not where it's cold enough to snow - those get blizzards):"
					+ " a huge storm passes over (warning, strong wind, the calm eye, wind from the other side);"
					+ " anything out in the open is blown around and exposed glass may shatter")
					.push("cyclones")
					.comment("Turn storm cyclones on or off (the /dynamicenvironment cyclone command still works)")
					.define("enabled", true);

	/**
	 * The cyclones section is open from here. A probability, kept as a double.
	 */
	private static final ModConfigSpec.DoubleValue CYCLONE_STORM_CHANCE =
			BUILDER.comment("Chance that a thunderstorm brings a cyclone near a player")
					.defineInRange("stormChance", 0.25, 0.0, 1.0);

	/**
	 * Blocks, from 32 to 2048, copied into cycloneRadius.
	 */
	private static final ModConfigSpec.IntValue CYCLONE_RADIUS =
			BUILDER.comment("Players within this many blocks of where the cyclone hits are caught in it")
					.defineInRange("radius", 256, 32, 2048);

	/**
	 * Seconds times 20: the default 60 gives 1200 ticks, and 0 gives no warning time.
	 */
	private static final ModConfigSpec.IntValue CYCLONE_WARNING_SECONDS =
			BUILDER.comment("Warning before the cyclone hits (chat message, rising wind, villagers take cover), in seconds")
					.defineInRange("warningSeconds", 60, 0, 600);

	/**
	 * Seconds times 20: 120 gives cycloneMinTicks 2400, and the maximum 1800 gives 36000.
	 */
	private static final ModConfigSpec.IntValue CYCLONE_MIN_SECONDS =
			BUILDER.comment("Shortest cyclone (after the warning), in seconds")
					.defineInRange("minDurationSeconds", 120, 20, 1800);

	/**
	 * 300 seconds becomes 6000 ticks, then is raised to at least cycloneMinTicks.
	 */
	private static final ModConfigSpec.IntValue CYCLONE_MAX_SECONDS =
			BUILDER.comment("Longest cyclone (after the warning), in seconds (must be >= minDurationSeconds)")
					.defineInRange("maxDurationSeconds", 300, 20, 1800);

	/**
	 * A plain boolean, copied into cycloneEye.
	 */
	private static final ModConfigSpec.BooleanValue CYCLONE_EYE =
			BUILDER.comment("Halfway through, the calm eye passes over: the wind and rain stop, then the wind returns from the other side")
					.define("eye", true);

	/**
	 * A double from 0 to 5, stored unchanged in cycloneStrength.
	 */
	private static final ModConfigSpec.DoubleValue CYCLONE_STRENGTH =
			BUILDER.comment("How hard the wind pushes players, mobs and dropped items out in the open (1 = normal, 2 = hard to walk against)")
					.defineInRange("windStrength", 1.0, 0.0, 5.0);

	/**
	 * A probability, stored in cycloneBreakChance.
	 */
	private static final ModConfigSpec.DoubleValue CYCLONE_BREAK_CHANCE =
			BUILDER.comment("Chance that a fragile block facing the open air (glass, panes, lanterns...) shatters when a gust finds it")
					.defineInRange("fragileBreakChance", 0.25, 0.0, 1.0);

	/**
	 * A probability. 0 is in range and is stored as-is.
	 */
	private static final ModConfigSpec.DoubleValue CYCLONE_PLANT_CHANCE =
			BUILDER.comment("Chance that a plant out in the open (flowers, grass, ferns, dead bushes, saplings, berry bushes"
					+ " - tag cyclone_blowable) is ripped out when a gust finds it; it drops as an item. Crops are never touched"
					+ " (0 = off)")
					.defineInRange("plantBlowAwayChance", 0.3, 0.0, 1.0);

	/**
	 * A probability, stored in cycloneBarkChance.
	 */
	private static final ModConfigSpec.DoubleValue CYCLONE_BARK_CHANCE =
			BUILDER.comment("Chance that a gust strips the bark off an exposed log of a natural tree (one log at a time;"
					+ " Dynamic Trees branches too). Log builds are never stripped (0 = off)")
					.defineInRange("barkStripChance", 0.3, 0.0, 1.0);

	// cyclone season (only used when Serene Seasons is installed)
	private static final ModConfigSpec.ConfigValue<List<? extends String>> CYCLONE_SEASONS =
			BUILDER.comment("Only used when Serene Seasons is installed: cyclones are rarer outside cyclone season")
					.push("seasons")
					.comment("Cyclone season in normal biomes (Serene Seasons sub-seasons, e.g. EARLY_SUMMER, MID_AUTUMN, LATE_WINTER)")
					.defineListAllowEmpty("cycloneSeason", List.of("LATE_SUMMER", "EARLY_AUTUMN", "MID_AUTUMN"), Config::validateSeasonName);

	/**
	 * CYCLONE_SEASONS pushed a nested seasons section inside cyclones, so this list and
	 * offSeasonMultiplier live under cyclones.seasons. Entries must pass validateSeasonName, and
	 * onLoad turns the list into a set, dropping duplicates.
	 */
	private static final ModConfigSpec.ConfigValue<List<? extends String>> CYCLONE_TROPICAL_SEASONS =
			BUILDER.comment("Cyclone season in tropical biomes (Serene Seasons tropical seasons: EARLY_DRY ... LATE_WET)")
					.defineListAllowEmpty("tropicalCycloneSeason", List.of("EARLY_WET", "MID_WET", "LATE_WET"), Config::validateSeasonName);

	/**
	 * A factor from 0 to 1, so the range keeps it from raising the chance above the in-season
	 * value.
	 */
	private static final ModConfigSpec.DoubleValue CYCLONE_OFF_SEASON =
			BUILDER.comment("Outside cyclone season the storm chance is multiplied by this (0 = never out of season)")
					.defineInRange("offSeasonMultiplier", 0.2, 0.0, 1.0);

	// ---- blizzards (cold storms: snowy wind, slow freezing outdoors, drifts, whiteout) ----
	private static final ModConfigSpec.BooleanValue BLIZZARD_ENABLED =
			BUILDER.pop().pop().comment("Blizzards when snow starts falling somewhere cold (with Serene Seasons: also normal biomes"
					+ " in winter): strong gusty snowy wind with no eye; out in the open you slowly freeze, can barely see,"
					+ " and snow drifts pile up")
					.push("blizzards")
					.comment("Turn blizzards on or off (the /dynamicenvironment blizzard command still works)")
					.define("enabled", true);

	/**
	 * BLIZZARD_ENABLED pops twice, once to leave seasons and once to leave cyclones, before
	 * pushing blizzards, which makes blizzards a top-level section. A probability, copied as a
	 * double.
	 */
	private static final ModConfigSpec.DoubleValue BLIZZARD_CHANCE =
			BUILDER.comment("Chance that snowfall starting near a player in a cold place turns into a blizzard")
					.defineInRange("snowfallChance", 0.2, 0.0, 1.0);

	/**
	 * Blocks, copied into blizzardRadius.
	 */
	private static final ModConfigSpec.IntValue BLIZZARD_RADIUS =
			BUILDER.comment("Players within this many blocks of where the blizzard hits are caught in it")
					.defineInRange("radius", 256, 32, 2048);

	/**
	 * Seconds times 20: the default 30 gives 600 ticks.
	 */
	private static final ModConfigSpec.IntValue BLIZZARD_WARNING_SECONDS =
			BUILDER.comment("Warning before the blizzard hits (chat message, rising wind, villagers take cover), in seconds")
					.defineInRange("warningSeconds", 30, 0, 600);

	/**
	 * 120 seconds gives blizzardMinTicks 2400.
	 */
	private static final ModConfigSpec.IntValue BLIZZARD_MIN_SECONDS =
			BUILDER.comment("Shortest blizzard (after the warning), in seconds")
					.defineInRange("minDurationSeconds", 120, 20, 1800);

	/**
	 * Converted to ticks, then raised to at least blizzardMinTicks.
	 */
	private static final ModConfigSpec.IntValue BLIZZARD_MAX_SECONDS =
			BUILDER.comment("Longest blizzard (after the warning), in seconds (must be >= minDurationSeconds)")
					.defineInRange("maxDurationSeconds", 300, 20, 1800);

	/**
	 * A double from 0 to 5, stored unchanged.
	 */
	private static final ModConfigSpec.DoubleValue BLIZZARD_STRENGTH =
			BUILDER.comment("How hard the wind pushes players, mobs and dropped items out in the open (1 = like a cyclone)")
					.defineInRange("windStrength", 0.8, 0.0, 5.0);

	/**
	 * A boolean, copied into blizzardFreezing.
	 */
	private static final ModConfigSpec.BooleanValue BLIZZARD_FREEZING =
			BUILDER.comment("Players and mobs out in the open slowly freeze, like in powder snow (leather armour protects,"
					+ " shelter thaws). Turn off if another mod (e.g. Tough As Nails) already handles the cold")
					.define("freezing", true);

	/**
	 * Unlike the blizzard durations, this one is stored in seconds in blizzardSecondsToFreeze,
	 * with no times-20 step.
	 */
	private static final ModConfigSpec.IntValue BLIZZARD_FREEZE_SECONDS =
			BUILDER.comment("About how long out in the open until fully frozen (then it hurts, like powder snow), in seconds")
					.defineInRange("secondsToFreeze", 20, 7, 300);

	/**
	 * Snow layers from 0 to 8, copied into blizzardMaxDriftLayers.
	 */
	private static final ModConfigSpec.IntValue BLIZZARD_DRIFT_LAYERS =
			BUILDER.comment("Snow drifts pile up on exposed ground up to this many snow layers (8 = a full block, 0 = no drifts)")
					.defineInRange("maxDriftLayers", 3, 0, 8);

	/**
	 * Blocks, copied into blizzardWhiteoutDistance.
	 */
	private static final ModConfigSpec.IntValue BLIZZARD_WHITEOUT =
			BUILDER.comment("Client side: how far you can see out in the open at the height of a blizzard, in blocks")
					.defineInRange("whiteoutDistance", 24, 8, 256);

	// ---- rain puddles (real water in low spots of natural ground; with Serene Seasons
	//      melting snow can leave one too) ----
	private static final ModConfigSpec.BooleanValue PUDDLES_ENABLED =
			BUILDER.pop().comment("Rain puddles of real water (the thinnest vanilla water, about one snow layer): they collect"
					+ " in low spots of natural ground under the open sky while it rains and dry up after. Never on farmland,"
					+ " paths or floors, and never within 2 blocks of anything built")
					.push("puddles")
					.comment("Turn rain puddles on or off").define("enabled", true);

	/**
	 * The puddles section is open. A count from 0 to 10000, stored in puddleMax.
	 */
	private static final ModConfigSpec.IntValue PUDDLE_MAX =
			BUILDER.comment("Most puddles at once in a dimension")
					.defineInRange("maxPuddles", 400, 0, 10000);

	/**
	 * Attempts per second, copied unchanged into puddleAttempts.
	 */
	private static final ModConfigSpec.IntValue PUDDLE_ATTEMPTS =
			BUILDER.comment("Spots tried each second around every player while it rains (more = puddles appear faster)")
					.defineInRange("spotsPerSecond", 6, 1, 64);

	/**
	 * Seconds times 20: the default 180 gives puddleDryTicks 3600, and the maximum 24000 gives
	 * 480000.
	 */
	private static final ModConfigSpec.IntValue PUDDLE_DRY_SECONDS =
			BUILDER.comment("About how long a puddle lasts once it stops raining on it, in seconds")
					.defineInRange("drySeconds", 180, 1, 24000);

	/**
	 * A boolean, copied into puddlesFromSnow.
	 */
	private static final ModConfigSpec.BooleanValue PUDDLES_FROM_SNOW =
			BUILDER.comment("With Serene Seasons: snow it melts in the warm seasons leaves a puddle behind"
					+ " (same rules), which then dries up")
					.define("fromMeltingSnow", true);

	// ---- snow piles (snow builds up on the ground: loose layers -> blocks -> the
	//      occasional powder snow patch; blocks it made melt back when it's not cold there) ----
	private static final ModConfigSpec.BooleanValue SNOW_PILES_ENABLED =
			BUILDER.pop().comment("Snow piles: while it snows, snow layers on natural ground build up one layer at a time;"
					+ " a full stack (8 layers) becomes a snow block or, sometimes, powder snow - one block deep at most."
					+ " When it's no longer cold there (e.g. Serene Seasons spring) those blocks turn back into snow layers,"
					+ " which melt as usual. Never on farmland, paths or crops, and never next to anything built")
					.push("snowPiles")
					.comment("Turn snow piles on or off").define("enabled", true);

	/**
	 * The snowPiles section is open. A per-second count, copied unchanged.
	 */
	private static final ModConfigSpec.IntValue SNOW_PILE_ATTEMPTS =
			BUILDER.comment("Spots tried each second around every player while it snows (more = snow piles up"
					+ " faster; 16 is roughly vanilla's own snowfall speed)")
					.defineInRange("spotsPerSecond", 16, 1, 128);

	/**
	 * A probability, stored in snowPilePowderChance.
	 */
	private static final ModConfigSpec.DoubleValue SNOW_PILE_POWDER_CHANCE =
			BUILDER.comment("Chance a full stack becomes powder snow instead of a snow block (powder snow traps"
					+ " and freezes - keep it low)")
					.defineInRange("powderSnowChance", 0.2, 0.0, 1.0);

	/**
	 * A count from 0 to 100000, copied into snowPileMax.
	 */
	private static final ModConfigSpec.IntValue SNOW_PILE_MAX =
			BUILDER.comment("Most snow blocks made by snow piles at once in a dimension (they're remembered so"
					+ " they can melt back later)")
					.defineInRange("maxBlocks", 4000, 0, 100000);

	// ---- everyday breezes (particles, wind sound, downwind smoke, drifting items) ----
	private static final ModConfigSpec.BooleanValue BREEZES_ENABLED =
			BUILDER.pop().comment("Everyday breezes: a gentle wind that slowly changes direction and strength (stronger in rain,"
					+ " strongest in thunder). Particles, sound and smoke are client side")
					.push("breezes")
					.comment("Turn breezes on or off (all of the below)").define("enabled", true);

	/**
	 * The breezes section is open. The keys from here down to pushItems all belong to it.
	 */
	private static final ModConfigSpec.BooleanValue BREEZE_PARTICLES =
			BUILDER.comment("Things carried on the wind out in the open: leaves from trees, dust over sand,"
					+ " blowing snow in the cold, pollen over flowers")
					.define("particles", true);

	/**
	 * A multiplier from 0 to 5, stored as a double.
	 */
	private static final ModConfigSpec.DoubleValue BREEZE_PARTICLE_AMOUNT =
			BUILDER.comment("How many of those particles (1 = normal)")
					.defineInRange("particleAmount", 1.0, 0.0, 5.0);

	/**
	 * A boolean, copied into breezeSound.
	 */
	private static final ModConfigSpec.BooleanValue BREEZE_SOUND =
			BUILDER.comment("A soft wind sound outdoors, louder in strong wind and up high").define("sound", true);

	/**
	 * A boolean, copied into breezeSmoke.
	 */
	private static final ModConfigSpec.BooleanValue BREEZE_SMOKE =
			BUILDER.comment("Smoke (campfires, fires, furnaces...) leans downwind out in the open").define("smokeLeans", true);

	/**
	 * Copied into breezePushItems, the last breezes key before villagers opens.
	 */
	private static final ModConfigSpec.BooleanValue BREEZE_ITEMS =
			BUILDER.comment("In strong wind, dropped items out in the open drift a little downwind").define("pushItems", true);

	// ---- villagers ----
	private static final ModConfigSpec.BooleanValue VILLAGERS_TAKE_COVER =
			BUILDER.pop().comment("How villagers react to disasters").push("villagers")
					.comment("Villagers run indoors during earthquakes, tsunamis, cyclones and blizzards, just like when a bell is rung")
					.define("takeCover", true);

	/**
	 * The final pop closes the villagers section before build(). This field must stay after every
	 * define, because static fields initialize in order. onLoad compares each event's spec against
	 * this exact instance.
	 */
	static final ModConfigSpec SPEC = BUILDER.pop().build();

	// ---- live values, read from the config at game start and on every reload ----
	public static boolean replantingEnabled;
	/**
	 * Live values from here on are read by other code. Each is zero or false until onLoad first
	 * runs, and each is overwritten whole on every reload.
	 */
	public static int plantDelayTicks;
	/**
	 * Ticks: spreadIntervalSeconds times 20.
	 */
	public static int spreadIntervalTicks;
	public static int spreadRadius;
	/**
	 * Starts as an empty immutable set, so reads before the first load see no blocked items
	 * instead of null. onLoad then replaces it with the resolved items.
	 */
	public static Set<Item> blockedItems = Set.of();
	public static boolean debugLogging;

	/**
	 * Every earthquake interval and duration below is in ticks. The intervals come from days times
	 * 24000, and the durations from seconds times 20.
	 */
	public static boolean quakesEnabled;
	public static int quakeMinIntervalTicks;
	public static int quakeMaxIntervalTicks;
	public static int quakeRadius;
	public static int quakeFeltRange;
	public static int quakeMinTicks;
	public static int quakeMaxTicks;
	/**
	 * A float, narrowed from the double config value.
	 */
	public static float quakeIntensity;
	public static int quakeMaxRockFalls;
	public static int quakeMaxCracks;
	public static double quakeBreakChance;
	public static double quakeTsunamiChance;
	public static double quakeSinkholeChance;

	/**
	 * Tree fall fields: the check interval is converted to ticks, while the warning and log wait
	 * are copied as given.
	 */
	public static boolean treeFallsEnabled;
	public static int treeFallCheckTicks;
	public static double treeFallStormChance;
	public static double treeFallCalmChance;
	public static int treeFallRadius;
	public static int treeFallMinPlayerDistance;
	public static int treeFallWarningTicks;
	public static int treeFallMaxLogWaitTicks;

	/**
	 * Sinkhole fields. sinkholeMaxRadius is never below sinkholeMinRadius after onLoad.
	 */
	public static boolean sinkholesEnabled;
	public static int sinkholeCheckTicks;
	public static double sinkholeChance;
	public static double sinkholeRainMultiplier;
	public static int sinkholeRadius;
	public static int sinkholeMinPlayerDistance;
	public static int sinkholeMinRadius;
	public static int sinkholeMaxRadius;
	public static int sinkholeMaxDepth;
	public static int sinkholeWarningTicks;

	/**
	 * Tsunami fields. Each max height and max reach is at least its matching minimum after onLoad.
	 */
	public static boolean tsunamisEnabled;
	public static double tsunamiStormChance;
	public static int tsunamiRadius;
	public static int tsunamiMinHeight;
	public static int tsunamiMaxHeight;
	public static int tsunamiMinReach;
	public static int tsunamiMaxReach;
	public static int tsunamiMaxCoastLength;
	public static int tsunamiTicksPerBlock;
	public static int tsunamiDrawbackTicks;
	public static int tsunamiDrawbackDistance;
	public static int tsunamiHoldTicks;

	/**
	 * These two stay in in-game days, not ticks. floodPoolMaxDays is always at least
	 * floodPoolMinDays after a load.
	 */
	public static boolean floodPoolsEnabled;
	public static double floodPoolMinDays;
	public static double floodPoolMaxDays;

	/**
	 * Rock fall fields. Each pair of interval, block and warning bounds is ordered min ≤ max after
	 * onLoad.
	 */
	public static boolean rockFallsEnabled;
	public static int rockFallRadius;
	public static int rockFallMinIntervalTicks;
	public static int rockFallMaxIntervalTicks;
	public static int rockFallMinBlocks;
	public static int rockFallMaxBlocks;
	public static int rockFallMinWarningTicks;
	public static int rockFallMaxWarningTicks;
	public static float rockFallDamagePerBlock;
	public static int rockFallMaxDamage;

	/**
	 * A single switch read from the villagers section.
	 */
	public static boolean villagersTakeCover;

	/**
	 * Cyclone fields. The warning and durations are ticks, and cycloneMaxTicks is at least
	 * cycloneMinTicks.
	 */
	public static boolean cyclonesEnabled;
	public static double cycloneStormChance;
	public static int cycloneRadius;
	public static int cycloneWarningTicks;
	public static int cycloneMinTicks;
	public static int cycloneMaxTicks;
	public static boolean cycloneEye;
	public static double cycloneStrength;
	public static double cycloneBreakChance;
	public static double cyclonePlantChance;
	public static double cycloneBarkChance;
	/**
	 * Both season sets start empty and become immutable copies of the validated lists on load.
	 */
	public static Set<String> cycloneSeasons = Set.of();
	public static Set<String> cycloneTropicalSeasons = Set.of();
	public static double cycloneOffSeasonMultiplier;

	/**
	 * Puddle fields. puddleDryTicks is drySeconds times 20.
	 */
	public static boolean puddlesEnabled;
	public static int puddleMax;
	public static int puddleAttempts;
	public static int puddleDryTicks;
	public static boolean puddlesFromSnow;

	/**
	 * Snow pile fields, copied without conversion.
	 */
	public static boolean snowPilesEnabled;
	public static int snowPileAttempts;
	public static double snowPilePowderChance;
	public static int snowPileMax;

	/**
	 * Breeze fields, copied without conversion.
	 */
	public static boolean breezesEnabled;
	public static boolean breezeParticles;
	public static double breezeParticleAmount;
	public static boolean breezeSound;
	public static boolean breezeSmoke;
	public static boolean breezePushItems;

	/**
	 * Blizzard fields. The warning and durations are in ticks.
	 */
	public static boolean blizzardsEnabled;
	public static double blizzardSnowfallChance;
	public static int blizzardRadius;
	public static int blizzardWarningTicks;
	public static int blizzardMinTicks;
	public static int blizzardMaxTicks;
	public static double blizzardStrength;
	public static boolean blizzardFreezing;
	/**
	 * Held in seconds, unlike the tick fields around it.
	 */
	public static int blizzardSecondsToFreeze;
	public static int blizzardMaxDriftLayers;
	public static int blizzardWhiteoutDistance;

	/**
	 * Wave fields. The intervals are in ticks, and each max is at least its min after a load.
	 */
	public static boolean wavesEnabled;
	public static int waveRadius;
	public static int waveMinIntervalTicks;
	public static int waveMaxIntervalTicks;
	public static int waveMinReach;
	public static int waveMaxReach;
	public static int waveRainBonus;
	public static int waveThunderBonus;
	public static int waveMaxFrontLength;
	public static int waveTicksPerBlock;
	public static int waveHoldTicks;
	public static int waveMinPerRound;
	public static int waveMaxPerRound;
	public static int waveMaxActive;

	// Only names like EARLY_SUMMER (Serene Seasons sub-seasons) can be real seasons
	private static boolean validateSeasonName(final Object value) {
		// Requires one or more capital letters, optionally followed by groups of an underscore
		// plus capitals. MID_AUTUMN passes, while mid_autumn, MID__AUTUMN, MID_ and non-strings
		// fail. Only the shape is tested, so any such name passes.
		return value instanceof String s && s.matches("[A-Z]+(_[A-Z]+)*");
	}

	/**
	 * Validator for each blockedItems entry. An entry passes only if it is a string that parses as
	 * a resource location that the item registry contains.
	 */
	private static boolean validateItemName(final Object obj) {
		// tryParse gives null for a malformed id, and instanceof on null is false, so a bad string
		// fails before the registry lookup runs.
		return obj instanceof String itemName && ResourceLocation.tryParse(itemName) instanceof ResourceLocation id
				&& BuiltInRegistries.ITEM.containsKey(id);
	}

	// Runs on every config load/reload: copies values from the raw config into the live
	// fields, converting seconds to ticks on the way (20 ticks = 1 second); minimum values
	// are kept at or below their maximums
	@SubscribeEvent
	static void onLoad(final ModConfigEvent event) {
		// ModConfigEvent can also come for other configs of this mod. Comparing the spec by
		// identity ensures only this spec's values are copied.
		if (event.getConfig().getSpec() != SPEC) {
			return;
		}

		// Each assignment reads the spec's current value. The feature groups are independent, so
		// their order here does not matter.
		Config.replantingEnabled = REPLANTING_ENABLED.get();
		// Seconds to ticks: the default 5 becomes 100.
		Config.plantDelayTicks = PLANT_DELAY_SECONDS.get() * 20;
		Config.spreadIntervalTicks = SPREAD_INTERVAL_SECONDS.get() * 20;
		Config.spreadRadius = SPREAD_RADIUS.get();
		Config.debugLogging = DEBUG_LOGGING.get();

		Config.quakesEnabled = QUAKE_ENABLED.get();
		// in-game days to ticks (1 day = 24000 ticks)
		Config.quakeMinIntervalTicks = (int) (QUAKE_MIN_DAYS.get() * 24000.0);
		// Clamped after both values are in ticks: 10 days min with 8 days max gives 240000 for
		// both.
		Config.quakeMaxIntervalTicks = Math.max(Config.quakeMinIntervalTicks,
				(int) (QUAKE_MAX_DAYS.get() * 24000.0));
		Config.quakeRadius = QUAKE_RADIUS.get();
		Config.quakeFeltRange = QUAKE_FELT_RANGE.get();
		Config.quakeMinTicks = QUAKE_MIN_SECONDS.get() * 20;
		// 5 and 15 seconds become 100 and 300 ticks. A max below the min is raised to match it.
		Config.quakeMaxTicks = Math.max(Config.quakeMinTicks, QUAKE_MAX_SECONDS.get() * 20);
		// floatValue narrows the double intensity.
		Config.quakeIntensity = QUAKE_INTENSITY.get().floatValue();
		Config.quakeMaxRockFalls = QUAKE_ROCKFALLS.get();
		Config.quakeMaxCracks = QUAKE_CRACKS.get();
		Config.quakeBreakChance = QUAKE_BREAK_CHANCE.get();
		Config.quakeTsunamiChance = QUAKE_TSUNAMI_CHANCE.get();
		Config.quakeSinkholeChance = QUAKE_SINKHOLE_CHANCE.get();

		Config.sinkholesEnabled = SINKHOLE_ENABLED.get();
		Config.sinkholeCheckTicks = SINKHOLE_CHECK_SECONDS.get() * 20;
		Config.sinkholeChance = SINKHOLE_CHANCE.get();
		Config.sinkholeRainMultiplier = SINKHOLE_RAIN_MULTIPLIER.get();
		Config.sinkholeRadius = SINKHOLE_RADIUS.get();
		Config.sinkholeMinPlayerDistance = SINKHOLE_MIN_PLAYER_DISTANCE.get();
		Config.sinkholeMinRadius = SINKHOLE_MIN_RADIUS.get();
		// Raising the max to the min keeps the radius range valid when the config has it reversed.
		Config.sinkholeMaxRadius = Math.max(Config.sinkholeMinRadius, SINKHOLE_MAX_RADIUS.get());
		Config.sinkholeMaxDepth = SINKHOLE_MAX_DEPTH.get();
		// No times-20 step: this value is already in ticks.
		Config.sinkholeWarningTicks = SINKHOLE_WARNING_TICKS.get();

		Config.treeFallsEnabled = TREE_FALL_ENABLED.get();
		Config.treeFallCheckTicks = TREE_FALL_CHECK_SECONDS.get() * 20;
		Config.treeFallStormChance = TREE_FALL_STORM_CHANCE.get();
		Config.treeFallCalmChance = TREE_FALL_CALM_CHANCE.get();
		Config.treeFallRadius = TREE_FALL_RADIUS.get();
		Config.treeFallMinPlayerDistance = TREE_FALL_MIN_PLAYER_DISTANCE.get();
		Config.treeFallWarningTicks = TREE_FALL_WARNING_TICKS.get();
		Config.treeFallMaxLogWaitTicks = TREE_FALL_MAX_LOG_WAIT_TICKS.get();

		Config.tsunamisEnabled = TSUNAMI_ENABLED.get();
		Config.tsunamiStormChance = TSUNAMI_STORM_CHANCE.get();
		Config.tsunamiRadius = TSUNAMI_RADIUS.get();
		Config.tsunamiMinHeight = TSUNAMI_MIN_HEIGHT.get();
		// Height clamp: min 5 with max 2 gives 5.
		Config.tsunamiMaxHeight = Math.max(Config.tsunamiMinHeight, TSUNAMI_MAX_HEIGHT.get());
		Config.tsunamiMinReach = TSUNAMI_MIN_REACH.get();
		// Reach clamp: min 30 with max 20 gives 30.
		Config.tsunamiMaxReach = Math.max(Config.tsunamiMinReach, TSUNAMI_MAX_REACH.get());
		Config.tsunamiMaxCoastLength = TSUNAMI_COAST_LENGTH.get();
		Config.tsunamiTicksPerBlock = TSUNAMI_TICKS_PER_BLOCK.get();
		Config.tsunamiDrawbackTicks = TSUNAMI_DRAWBACK_TICKS.get();
		Config.tsunamiDrawbackDistance = TSUNAMI_DRAWBACK_DISTANCE.get();
		Config.tsunamiHoldTicks = TSUNAMI_HOLD_TICKS.get();

		Config.floodPoolsEnabled = FLOOD_POOLS.get();
		Config.floodPoolMinDays = FLOOD_POOL_MIN_DAYS.get();
		// Compared in days, since neither value is converted.
		Config.floodPoolMaxDays = Math.max(Config.floodPoolMinDays, FLOOD_POOL_MAX_DAYS.get());

		Config.rockFallsEnabled = ROCKFALL_ENABLED.get();
		Config.rockFallRadius = ROCKFALL_RADIUS.get();
		Config.rockFallMinIntervalTicks = ROCKFALL_MIN_INTERVAL.get() * 20;
		// Both sides are in ticks before the comparison: 120 and 300 seconds give 2400 and 6000.
		Config.rockFallMaxIntervalTicks = Math.max(Config.rockFallMinIntervalTicks, ROCKFALL_MAX_INTERVAL.get() * 20);
		Config.rockFallMinBlocks = ROCKFALL_MIN_BLOCKS.get();
		// Block count clamp.
		Config.rockFallMaxBlocks = Math.max(Config.rockFallMinBlocks, ROCKFALL_MAX_BLOCKS.get());
		Config.rockFallMinWarningTicks = ROCKFALL_WARNING_MIN.get();
		// Warning ticks clamp, with no conversion.
		Config.rockFallMaxWarningTicks = Math.max(Config.rockFallMinWarningTicks, ROCKFALL_WARNING_MAX.get());
		// Narrowed to float, like quakeIntensity.
		Config.rockFallDamagePerBlock = ROCKFALL_DAMAGE_PER_BLOCK.get().floatValue();
		Config.rockFallMaxDamage = ROCKFALL_MAX_DAMAGE.get();

		Config.villagersTakeCover = VILLAGERS_TAKE_COVER.get();

		Config.cyclonesEnabled = CYCLONE_ENABLED.get();
		Config.cycloneStormChance = CYCLONE_STORM_CHANCE.get();
		Config.cycloneRadius = CYCLONE_RADIUS.get();
		Config.cycloneWarningTicks = CYCLONE_WARNING_SECONDS.get() * 20;
		Config.cycloneMinTicks = CYCLONE_MIN_SECONDS.get() * 20;
		// Duration clamp in ticks: 120 and 300 seconds give 2400 and 6000.
		Config.cycloneMaxTicks = Math.max(Config.cycloneMinTicks, CYCLONE_MAX_SECONDS.get() * 20);
		Config.cycloneEye = CYCLONE_EYE.get();
		Config.cycloneStrength = CYCLONE_STRENGTH.get();
		Config.cycloneBreakChance = CYCLONE_BREAK_CHANCE.get();
		Config.cyclonePlantChance = CYCLONE_PLANT_CHANCE.get();
		Config.cycloneBarkChance = CYCLONE_BARK_CHANCE.get();
		// Set.copyOf returns an immutable set and drops repeated season names.
		Config.cycloneSeasons = Set.copyOf(CYCLONE_SEASONS.get());
		// The tropical list is copied into its own set the same way.
		Config.cycloneTropicalSeasons = Set.copyOf(CYCLONE_TROPICAL_SEASONS.get());
		Config.cycloneOffSeasonMultiplier = CYCLONE_OFF_SEASON.get();

		Config.puddlesEnabled = PUDDLES_ENABLED.get();
		Config.puddleMax = PUDDLE_MAX.get();
		Config.puddleAttempts = PUDDLE_ATTEMPTS.get();
		// 180 seconds gives 3600 ticks.
		Config.puddleDryTicks = PUDDLE_DRY_SECONDS.get() * 20;
		Config.puddlesFromSnow = PUDDLES_FROM_SNOW.get();

		Config.snowPilesEnabled = SNOW_PILES_ENABLED.get();
		Config.snowPileAttempts = SNOW_PILE_ATTEMPTS.get();
		Config.snowPilePowderChance = SNOW_PILE_POWDER_CHANCE.get();
		Config.snowPileMax = SNOW_PILE_MAX.get();

		Config.breezesEnabled = BREEZES_ENABLED.get();
		Config.breezeParticles = BREEZE_PARTICLES.get();
		Config.breezeParticleAmount = BREEZE_PARTICLE_AMOUNT.get();
		Config.breezeSound = BREEZE_SOUND.get();
		Config.breezeSmoke = BREEZE_SMOKE.get();
		Config.breezePushItems = BREEZE_ITEMS.get();

		Config.blizzardsEnabled = BLIZZARD_ENABLED.get();
		Config.blizzardSnowfallChance = BLIZZARD_CHANCE.get();
		Config.blizzardRadius = BLIZZARD_RADIUS.get();
		Config.blizzardWarningTicks = BLIZZARD_WARNING_SECONDS.get() * 20;
		Config.blizzardMinTicks = BLIZZARD_MIN_SECONDS.get() * 20;
		// 120 and 300 seconds give 2400 and 6000 ticks. The max is raised to at least the min.
		Config.blizzardMaxTicks = Math.max(Config.blizzardMinTicks, BLIZZARD_MAX_SECONDS.get() * 20);
		Config.blizzardStrength = BLIZZARD_STRENGTH.get();
		Config.blizzardFreezing = BLIZZARD_FREEZING.get();
		// Left in seconds.
		Config.blizzardSecondsToFreeze = BLIZZARD_FREEZE_SECONDS.get();
		Config.blizzardMaxDriftLayers = BLIZZARD_DRIFT_LAYERS.get();
		Config.blizzardWhiteoutDistance = BLIZZARD_WHITEOUT.get();

		Config.wavesEnabled = WAVES_ENABLED.get();
		Config.waveRadius = WAVE_RADIUS.get();
		Config.waveMinIntervalTicks = WAVE_MIN_INTERVAL.get() * 20;
		// Interval clamp after conversion: 1 and 2 seconds give 20 and 40 ticks.
		Config.waveMaxIntervalTicks = Math.max(Config.waveMinIntervalTicks, WAVE_MAX_INTERVAL.get() * 20);
		Config.waveMinReach = WAVE_MIN_REACH.get();
		// Reach clamp in blocks.
		Config.waveMaxReach = Math.max(Config.waveMinReach, WAVE_MAX_REACH.get());
		Config.waveRainBonus = WAVE_RAIN_BONUS.get();
		Config.waveThunderBonus = WAVE_THUNDER_BONUS.get();
		Config.waveMaxFrontLength = WAVE_FRONT_LENGTH.get();
		Config.waveTicksPerBlock = WAVE_TICKS_PER_BLOCK.get();
		Config.waveHoldTicks = WAVE_HOLD_TICKS.get();
		Config.waveMinPerRound = WAVE_MIN_PER_ROUND.get();
		// Per-round count clamp. The blocked item list is resolved after this, as the last step.
		Config.waveMaxPerRound = Math.max(Config.waveMinPerRound, WAVE_MAX_PER_ROUND.get());
		Config.waveMaxActive = WAVE_MAX_ACTIVE.get();

		Config.blockedItems = BLOCKED_ITEMS.get().stream()
				.map(id -> BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(id)))
				.collect(Collectors.toSet());
	}
}
