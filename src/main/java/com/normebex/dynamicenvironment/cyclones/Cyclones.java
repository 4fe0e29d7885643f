package com.normebex.dynamicenvironment.cyclones;

import com.normebex.dynamicenvironment.Config;
import com.normebex.dynamicenvironment.DynamicEnvironment;
import com.normebex.dynamicenvironment.ModTags;
import com.normebex.dynamicenvironment.compat.sereneseasons.SereneSeasonsCompat;
import com.normebex.dynamicenvironment.network.ModNetwork;
import com.normebex.dynamicenvironment.trees.TreeFalls;
import com.normebex.dynamicenvironment.world.Chunks;
import com.normebex.dynamicenvironment.world.VillagerAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "dynamicenvironment")
public class Cyclones {
    // A planned event that could not start yet is retried after this many ticks.
    private static final int RETRY_TICKS = 200;
    // The gust is updated and the wind re-sent to clients this often (ticks).
    private static final int WIND_UPDATE_TICKS = 5;
    // Blocks and plants are damaged at most this often, in batches (ticks).
    private static final int SCAN_TICKS = 20;
    // Radius of the blocks scan around each spot.
    private static final int SCAN_RADIUS = 48;
    // At most this many columns are scanned per spot per scan.
    private static final int SCAN_COLUMNS = 64;
    // Blocks considered below/above each scanned column.
    private static final int SCAN_DOWN = 16;
    private static final int SCAN_UP = 32;
    // Below this strength nothing is broken, drifted or frozen.
    private static final double MIN_BREAK_STRENGTH = 0.5;
    // Entities beyond this distance from each scanned spot are not blown about.
    private static final int ENTITY_RANGE = 64;
    // Push added per tick at full strength and a gust of 1.0.
    private static final double FULL_PUSH = 0.05;
    // The gale howls this often (ticks)
    private static final int SOUND_TICKS = 40;
    // Snow drifts are deposited this often, and this many columns are tried per spot.
    private static final int DRIFT_TICKS = 10;
    private static final int DRIFT_COLUMNS = 128;
    // Snow only drifts where the block light is below this.
    private static final int MAX_DRIFT_LIGHT = 10;
    // Phase boundaries of the main phase (fraction of the duration)
    private static final double RAMP_END = 0.12;
    private static final double EYE_START = 0.42;
    private static final double EYE_END = 0.58;
    // Width of the soft transition between a storm side and the eye (fraction of the duration)
    private static final double EYE_EDGE = 0.03;
    // Strength holds full until this fraction, then falls linearly to zero
    private static final double FADE_START = 0.88;

    /**
     * Weak keys let a level's state be dropped once the level itself is no longer held.
     */
    private static final Map<ServerLevel, LevelState> STATES = new WeakHashMap<>();

    private static final class LevelState {
        boolean wasRaining;
        boolean wasThundering;
        // Game time the planned event should start at, or -1 if none is planned.
        long plannedTick = -1L;
        // Whether the planned event is a blizzard.
        boolean plannedBlizzard;
        Cyclone current;
    }

    public enum StormKind { NONE, CYCLONE, BLIZZARD }

    // The phases of one event. Without the eye a cyclone goes straight from the front to the back side.
    private enum Phase { WARNING, FRONT, EYE, BACK, DONE }

    /**
     * One running storm event.
     */
    private static final class Cyclone {
        final BlockPos centre;
        final boolean blizzard;
        final int warning;
        final int duration;
        // Base wind direction in radians; turned by pi on the back side.
        final double direction;
        // Test runs: fixed positions at which the world is scanned instead of player positions.
        final List<BlockPos> testSpots;
        // Test override of the open air check.
        final Predicate<BlockPos> testOpenAir;
        // Test override of the cold check.
        final Predicate<BlockPos> testCold;
        final int scanRadius;

        int age;
        // Current gust.
        double gust = 1.0;
        Phase phase = Phase.WARNING;

        Cyclone(BlockPos centre, boolean blizzard, int warning, int duration, double direction,
                List<BlockPos> testSpots, Predicate<BlockPos> testOpenAir, Predicate<BlockPos> testCold,
                int scanRadius) {
            this.centre = centre;
            this.blizzard = blizzard;
            this.warning = warning;
            this.duration = duration;
            this.direction = direction;
            this.testSpots = testSpots;
            this.testOpenAir = testOpenAir;
            this.testCold = testCold;
            this.scanRadius = scanRadius;
        }

        String name() {
            return blizzard ? "blizzard" : "cyclone";
        }
    }

    // Ticks the running event, otherwise plans a new one when rain or thunder starts.
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        LevelState state = STATES.computeIfAbsent(level, l -> new LevelState());

        // While an event runs, the weather flags are still tracked, so rain or thunder that the
        // event itself switched on is not seen as a fresh start once it ends. No new event is
        // planned while one is running.
        if (state.current != null) {
            if (tick(level, state.current)) {
                state.current = null;
                state.wasRaining = level.isRaining();
                state.wasThundering = level.isThundering();
                state.plannedTick = -1L;
            } else {
                state.wasRaining = level.isRaining();
                state.wasThundering = level.isThundering();
                return;
            }
        }

        planStormCyclone(level, state);
    }

    private static void planStormCyclone(ServerLevel level, LevelState state) {
        boolean raining = level.isRaining();
        boolean thundering = level.isThundering();
        long now = level.getGameTime();
        RandomSource random = level.getRandom();
        boolean rainStarted = raining && !state.wasRaining;
        boolean thunderStarted = thundering && !state.wasThundering;

        // An event is planned only on the tick rain or thunder begins, only if none is planned
        // yet, and only with players present. The non-empty check also keeps nextInt from getting
        // a zero bound.
        if ((rainStarted || thunderStarted) && state.plannedTick < 0 && !level.players().isEmpty()) {
            ServerPlayer someone = level.players().get(random.nextInt(level.players().size()));
            boolean cold = isCold(level, someone.blockPosition());
            StormKind kind = stormKind(cold, rainStarted, thunderStarted);

            double chance = switch (kind) {
                case NONE -> 0.0;
                case CYCLONE -> Config.cyclonesEnabled
                        ? Config.cycloneStormChance * seasonMultiplier(level, someone.blockPosition()) : 0.0;
                case BLIZZARD -> Config.blizzardsEnabled ? Config.blizzardSnowfallChance : 0.0;
            };

            if (chance > 0 && random.nextDouble() < chance) {
                // The event starts 600 to 3599 ticks after the weather change, because
                // nextInt(3000) yields 0..2999.
                state.plannedTick = now + 600 + random.nextInt(3000);
                state.plannedBlizzard = kind == StormKind.BLIZZARD;
            }
        }

        state.wasRaining = raining;
        state.wasThundering = thundering;

        if (state.plannedTick < 0) return;

        // A blizzard needs the rain to continue and a cyclone needs the thunder to continue. If
        // that weather has ended or the kind is disabled, the plan is dropped.
        boolean stillPossible = state.plannedBlizzard
                ? raining && Config.blizzardsEnabled
                : thundering && Config.cyclonesEnabled;
        if (!stillPossible) {
            state.plannedTick = -1L;
            return;
        }
        if (now < state.plannedTick) return;

        List<ServerPlayer> players = new ArrayList<>(level.players());
        // The shuffle is seeded from the level's random source, so the host player is chosen
        // fairly.
        Collections.shuffle(players, new Random(random.nextLong()));
        for (ServerPlayer player : players) {
            // Only a player whose coldness matches the planned kind may host it, so a blizzard
            // never starts in a warm place.
            if (player.isSpectator() || isCold(level, player.blockPosition()) != state.plannedBlizzard) continue;

            boolean started = state.plannedBlizzard
                    ? triggerBlizzardNear(level, player, Config.blizzardWarningTicks)
                    : triggerNear(level, player, Config.cycloneWarningTicks);
            if (started) {
                state.plannedTick = -1L;
                return;
            }
        }

        // No suitable player could start it; try again shortly.
        state.plannedTick = now + RETRY_TICKS;
    }

    /**
     * Which kind of event a precipitation change can bring: in cold places a blizzard when rain (snowfall) starts,
     * elsewhere a cyclone when thunder starts.
     */
    public static StormKind stormKind(boolean cold, boolean rainStarted, boolean thunderStarted) {
        // In cold places thunder alone brings nothing. In warm places rain alone brings nothing.
        if (cold) return rainStarted ? StormKind.BLIZZARD : StormKind.NONE;
        return thunderStarted ? StormKind.CYCLONE : StormKind.NONE;
    }

    public static boolean isCold(ServerLevel level, BlockPos pos) {
        if (ModList.get().isLoaded("sereneseasons")) {
            Boolean seasonal = SereneSeasonsCompat.coldEnoughToSnow(level, pos);
            // A null answer from the seasons mod means it has no opinion, and the biome decides.
            if (seasonal != null) return seasonal;
        }
        return level.getBiome(pos).value().coldEnoughToSnow(pos);
    }

    /**
     * Cyclone chance multiplier by season: 1 without Serene Seasons or in cyclone season, otherwise the off-season multiplier.
     */
    public static double seasonMultiplier(ServerLevel level, BlockPos pos) {
        if (!ModList.get().isLoaded("sereneseasons")) return 1.0;
        return SereneSeasonsCompat.isCycloneSeason(level, pos) ? 1.0 : Config.cycloneOffSeasonMultiplier;
    }

    /** Kicks up a cyclone by the player, the wind starts blowing after the given warning time. */
    public static boolean triggerNear(ServerLevel level, ServerPlayer player, int warningTicks) {
        RandomSource random = level.getRandom();
        // Duration is uniform over min..max inclusive. The maximum must not be below the minimum,
        // or nextInt gets a bound of zero or less.
        int duration = Config.cycloneMinTicks
                + random.nextInt(Config.cycloneMaxTicks - Config.cycloneMinTicks + 1);
        return start(level, new Cyclone(player.blockPosition(), false, warningTicks,
                duration, random.nextDouble() * Math.PI * 2.0, null, null, null, SCAN_RADIUS));
    }

    /** Kicks up a blizzard by the player, the wind starts blowing after the given warning time. */
    public static boolean triggerBlizzardNear(ServerLevel level, ServerPlayer player, int warningTicks) {
        RandomSource random = level.getRandom();
        int duration = Config.blizzardMinTicks
                + random.nextInt(Config.blizzardMaxTicks - Config.blizzardMinTicks + 1);
        return start(level, new Cyclone(player.blockPosition(), true, warningTicks,
                duration, random.nextDouble() * Math.PI * 2.0, null, null, null, SCAN_RADIUS));
    }

    /**
     * Test hook: starts a cyclone without warning that scans the given spots instead of player positions.
     */
    public static boolean startForTest(ServerLevel level, List<BlockPos> spots, int durationTicks, double direction,
                                       Predicate<BlockPos> openAir, int scanRadius) {
        // The spots list must not be empty. Its first entry becomes the centre, and warning is 0,
        // so the wind hits on the first tick.
        return start(level, new Cyclone(spots.get(0), false, 0, durationTicks, direction, spots, openAir, null, scanRadius));
    }

    /**
     * Test hook: starts a blizzard on the given spots. {@code cold} decides where snow may drift.
     */
    public static boolean startBlizzardForTest(ServerLevel level, List<BlockPos> spots, int durationTicks, double direction,
                                               Predicate<BlockPos> openAir, Predicate<BlockPos> cold, int scanRadius) {
        return start(level, new Cyclone(spots.get(0), true, 0, durationTicks, direction, spots, openAir, cold, scanRadius));
    }

    /** The currently blowing event, or none. */
    public static StormKind current(ServerLevel level) {
        LevelState state = STATES.get(level);
        return state != null && state.current != null
                ? (state.current.blizzard ? StormKind.BLIZZARD : StormKind.CYCLONE) : StormKind.NONE;
    }

    private static boolean start(ServerLevel level, Cyclone cyclone) {
        LevelState state = STATES.computeIfAbsent(level, l -> new LevelState());

        // Only one event runs per level at a time. A second start is refused.
        if (state.current != null) return false;

        state.current = cyclone;
        // The storm weather outlasts the event by 600 ticks, so the sky does not clear before the
        // "has passed" message.
        setStorm(level, cyclone, true, cyclone.warning + cyclone.duration + 600);

        String shelter = cyclone.blizzard ? "Get indoors" : "Take shelter";
        for (ServerPlayer player : playersInStorm(level, cyclone)) {
            // Warning ticks are shown in whole seconds at 20 ticks per second. For example, 600
            // ticks read as 30 seconds.
            player.sendSystemMessage(Component.literal(cyclone.warning > 0
                    ? "A " + cyclone.name() + " is approaching! " + shelter + " - it hits in about "
                    + Math.round(cyclone.warning / 20.0) + " seconds."
                    : "A " + cyclone.name() + " is hitting! " + shelter + "!").withStyle(ChatFormatting.YELLOW));
        }

        if (Config.debugLogging) {
            DynamicEnvironment.LOGGER.info("[Cyclones debug] {} around {} warning {} duration {} ticks, wind towards {} rad",
                    cyclone.name(), cyclone.centre, cyclone.warning, cyclone.duration, cyclone.direction);
        }
        return true;
    }

    /** Stops the current event early. Returns {@code false} if none was running. */
    public static boolean stop(ServerLevel level) {
        LevelState state = STATES.get(level);
        if (state == null || state.current == null) return false;

        for (ServerPlayer player : playersInStorm(level, state.current)) {
            // Only players still inside the storm radius get the calm wind. The weather is left as
            // it is.
            ModNetwork.sendWind(player, 0f, 0f, false);
        }
        state.current = null;
        state.plannedTick = -1L;
        return true;
    }

    /** One event tick. Returns {@code true} if the event is over. */
    private static boolean tick(ServerLevel level, Cyclone cyclone) {
        // The local age is the value before the increment, so the first tick sees 0. phaseAt,
        // strength and windAngle read cyclone.age, which is already one higher here.
        int age = cyclone.age++;
        List<ServerPlayer> players = playersInStorm(level, cyclone);

        // Event over: calm the wind for everyone.
        if (age >= cyclone.warning + cyclone.duration) {
            for (ServerPlayer player : players) {
                ModNetwork.sendWind(player, 0f, 0f, false);
                player.displayClientMessage(Component.literal(
                        "The " + cyclone.name() + " has passed.").withStyle(ChatFormatting.GREEN), true);
            }
            return true;
        }

        changePhase(level, cyclone, players);

        RandomSource random = level.getRandom();

        // Gust factor: two slow sine swells plus an occasional sudden gust.
        if (age % WIND_UPDATE_TICKS == 0) {
            // The swell stays within 0.75 ± 0.6, so 0.15 to 1.35. A sudden gust adds 0.9, giving
            // up to 2.25, and the floor of 0.3 keeps a little wind blowing. The gust is held
            // between updates.
            double swell = 0.75 + 0.35 * Math.sin(age * 0.11) + 0.25 * Math.sin(age * 0.031 + 1.0);
            cyclone.gust = Math.max(0.3, random.nextDouble() < 0.12 ? swell + 0.9 : swell);
        }

        double strength = strength(cyclone);
        double angle = windAngle(cyclone);
        // Example: a config strength of 1, full strength and a gust of 1 add 0.05 blocks per tick
        // of velocity. In the eye the strength is 0, so the push is 0.
        double push = FULL_PUSH * (cyclone.blizzard ? Config.blizzardStrength : Config.cycloneStrength) * strength * cyclone.gust;
        // The angle is in radians in the X/Z plane: cosine goes to X and sine goes to Z.
        double pushX = Math.cos(angle) * push;
        double pushZ = Math.sin(angle) * push;

        // Send the current wind to the players in the storm.
        if (age % WIND_UPDATE_TICKS == 0) {
            for (ServerPlayer player : players) {
                ModNetwork.sendWind(player, (float) pushX, (float) pushZ, cyclone.blizzard);
            }
        }

        List<BlockPos> spots = spots(cyclone, players);

        boolean freezing = cyclone.blizzard && Config.blizzardFreezing && strength >= MIN_BREAK_STRENGTH;
        // During the eye the push is zero, but a blizzard may still freeze. A cyclone with no push
        // skips the entity scan entirely.
        if (push > 0 || freezing) {
            blowEntities(level, cyclone, spots, pushX, pushZ, freezing);
        }

        // Cyclones break loose blocks and plants and strip bark, only while strong enough.
        if (!cyclone.blizzard && age % SCAN_TICKS == 0 && strength >= MIN_BREAK_STRENGTH) {
            shatter(level, cyclone, spots, strength);
        }

        // Blizzards drift snow onto open cold ground.
        if (cyclone.blizzard && age % DRIFT_TICKS == 0 && strength >= MIN_BREAK_STRENGTH) {
            drift(level, cyclone, spots);
        }

        // Alarm villagers around each spot.
        if (age % VillagerAlarm.REPEAT_TICKS == 0) {
            for (BlockPos spot : spots) {
                VillagerAlarm.sound(level, spot, 64, entity -> true);
            }
        }

        if (age % SOUND_TICKS == 0 && strength > 0.05) {
            // The howl is muffled for players under cover.
            for (ServerPlayer player : players) {
                // Example: full strength and a gust of 1 give a volume of 1.2 in the open and 0.42
                // under cover.
                float volume = (float) (0.3 + strength * cyclone.gust * 0.9)
                        * (isOpenAir(level, cyclone, player.blockPosition()) ? 1.0f : 0.35f);
                player.playNotifySound(SoundEvents.ELYTRA_FLYING, SoundSource.WEATHER, volume,
                        (float) (0.5 + 0.15 * cyclone.gust));
            }
        }

        return false;
    }

    private static Phase phaseAt(Cyclone cyclone) {
        int main = cyclone.age - cyclone.warning;
        if (main < 0) return Phase.WARNING;
        // A blizzard has no eye and no back side.
        if (cyclone.blizzard) return Phase.FRONT;

        double t = (double) main / cyclone.duration;
        if (!Config.cycloneEye) return t < 0.5 ? Phase.FRONT : Phase.BACK;
        if (t < EYE_START) return Phase.FRONT;
        if (t < EYE_END) return Phase.EYE;
        return Phase.BACK;
    }

    private static void changePhase(ServerLevel level, Cyclone cyclone, List<ServerPlayer> players) {
        Phase now = phaseAt(cyclone);
        if (now == cyclone.phase) return;
        cyclone.phase = now;

        int left = cyclone.warning + cyclone.duration - cyclone.age;
        String message = switch (now) {
            case FRONT -> cyclone.blizzard
                    ? "The blizzard has hit! Get indoors before you freeze."
                    : "The cyclone has hit!";
            case EYE -> "The wind suddenly drops... this is the eye of the cyclone. It isn't over yet!";
            case BACK -> Config.cycloneEye
                    ? "The wind is back - from the other side!"
                    : "The wind swings round to the other side!";
            default -> null;
        };

        // The eye clears the weather for as long as it lasts.
        if (now == Phase.EYE) {
            // The clear spell lasts the eye's 16 % of the duration. For example, a 6000 tick event
            // clears for 960 ticks.
            setStorm(level, cyclone, false, (int) ((EYE_END - EYE_START) * cyclone.duration));
        }

        // After the eye the storm weather returns until the event has run out.
        if (now == Phase.BACK && Config.cycloneEye) {
            // Without the eye the storm weather was never cleared, so it is only restored after a
            // real eye.
            setStorm(level, cyclone, true, left + 600);
        }

        // WARNING and DONE have no message. With no warning, the first tick switches to FRONT and
        // announces the hit.
        if (message == null) return;
        for (ServerPlayer player : players) {
            player.displayClientMessage(Component.literal(message).withStyle(ChatFormatting.YELLOW), true);
        }
    }

    /**
     * Wind strength over the event: build-up during the warning, ramp up, plateau, linear fade and,
     * for cyclones with the eye enabled, a calm eye with soft edges.
     */
    private static double strength(Cyclone cyclone) {
        int main = cyclone.age - cyclone.warning;
        if (main < 0) {
            // During the warning the wind builds up to a quarter.
            return 0.25 * cyclone.age / Math.max(1, cyclone.warning);
        }

        double t = (double) main / cyclone.duration;
        double base;
        if (t < RAMP_END) {
            // Example: t = 0.06 gives 0.25 + 0.75 × 0.5 = 0.625. Full strength is reached at 12 %.
            base = 0.25 + 0.75 * t / RAMP_END;
        } else if (t < FADE_START) {
            base = 1.0;
        } else {
            // Example: t = 0.94 gives 1 − 0.06 / 0.12 = 0.5. The value reaches 0 at the end.
            base = 1.0 - (t - FADE_START) / (1.0 - FADE_START);
        }

        // Only the cyclone has an eye.
        if (!cyclone.blizzard && Config.cycloneEye) {
            if (t >= EYE_START && t < EYE_END) {
                return 0.0;
            }
            if (t >= EYE_START - EYE_EDGE && t < EYE_START) {
                // Fading out towards the eye
                base *= (EYE_START - t) / EYE_EDGE;
            } else if (t >= EYE_END && t < EYE_END + EYE_EDGE) {
                // Picking up again after the eye
                base *= (t - EYE_END) / EYE_EDGE;
            }
        }
        return Math.max(0, Math.min(1, base));
    }

    /**
     * Direction of the wind: slowly wandering around the base direction, reversed on the back side.
     */
    private static double windAngle(Cyclone cyclone) {
        // The direction wanders by up to ±0.35 rad around the base, with a period of about 2π /
        // 0.004 ≈ 1571 ticks.
        double angle = cyclone.direction + 0.35 * Math.sin(cyclone.age * 0.004);
        // On the back side the wind blows from the opposite direction.
        return phaseAt(cyclone) == Phase.BACK ? angle + Math.PI : angle;
    }

    // Turns the level's storm weather on or off for the given number of ticks.
    private static void setStorm(ServerLevel level, Cyclone cyclone, boolean storm, int ticks) {
        if (storm) {
            // A blizzard brings precipitation without thunder.
            level.setWeatherParameters(0, Math.max(ticks, 1), true, !cyclone.blizzard);
        } else {
            level.setWeatherParameters(Math.max(ticks, 1), 0, false, false);
        }
    }

    /** Non-spectator players within the storm radius. Test events have none. */
    private static List<ServerPlayer> playersInStorm(ServerLevel level, Cyclone cyclone) {
        List<ServerPlayer> inside = new ArrayList<>();
        // Test events return no players. They send no messages, wind packets or sounds, and they
        // scan only their fixed spots.
        if (cyclone.testSpots != null) return inside;

        double radius = cyclone.blizzard ? Config.blizzardRadius : Config.cycloneRadius;
        for (ServerPlayer player : level.players()) {
            double dx = player.getX() - cyclone.centre.getX();
            double dz = player.getZ() - cyclone.centre.getZ();
            // Only horizontal distance counts. Squared values are compared to avoid a square root.
            if (!player.isSpectator() && dx * dx + dz * dz <= radius * radius) {
                inside.add(player);
            }
        }
        return inside;
    }

    /** Where the world is scanned: the test spots if set, otherwise the player positions. */
    private static List<BlockPos> spots(Cyclone cyclone, List<ServerPlayer> players) {
        if (cyclone.testSpots != null) return cyclone.testSpots;

        List<BlockPos> spots = new ArrayList<>();
        for (ServerPlayer player : players) spots.add(player.blockPosition());
        return spots;
    }

    private static boolean isOpenAir(ServerLevel level, Cyclone cyclone, BlockPos pos) {
        if (cyclone.testOpenAir != null) return cyclone.testOpenAir.test(pos);
        // The heightmap ignores leaves, so a spot under a canopy still counts as open air.
        return pos.getY() >= level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
    }

    // region wind push
    // -----

    /** Pushes and freezes entities in open air near the spots. Players are frozen but not pushed here. */
    private static void blowEntities(ServerLevel level, Cyclone cyclone, List<BlockPos> spots,
                                     double pushX, double pushZ, boolean freezing) {
        // Entities near several spots are pushed and frozen only once per tick.
        Set<Entity> seen = new HashSet<>();
        for (BlockPos spot : spots) {
            for (Entity entity : level.getEntitiesOfClass(Entity.class, new AABB(spot)
                    .inflate(ENTITY_RANGE), Cyclones::isBlownAbout)) {
                // The entity is added to "seen" before the open air test, so a sheltered entity is
                // not rechecked for the next spot.
                if (!seen.add(entity) || !isOpenAir(level, cyclone, entity.blockPosition())) continue;

                if (freezing && entity instanceof LivingEntity living) freeze(living, cyclone.age);
                if (!(entity instanceof Player)) {
                    entity.setDeltaMovement(entity.getDeltaMovement().add(pushX, 0.0, pushZ));
                }
            }
        }
    }

    /** Which entities the wind affects: living entities and dropped items; players only outside spectator and creative. */
    private static boolean isBlownAbout(Entity entity) {
        if (!entity.isAlive()) return false;
        if (entity instanceof Player player) return !player.isSpectator() && !player.isCreative();
        return entity instanceof LivingEntity || entity instanceof ItemEntity;
    }

    /**
     * Freezes a living entity: two frozen ticks are added each tick, plus one more every few ticks so that
     * freezing through takes about the configured number of seconds. Capped at two above the required ticks.
     */
    private static void freeze(LivingEntity entity, int age) {
        if (!entity.canFreeze()) return;

        int required = entity.getTicksRequiredToFreeze();
        // The two frozen ticks added each tick offset the vanilla thaw of two per tick outside
        // powder snow, so the net gain is one tick every "every" ticks. Reaching "required" then
        // takes about 20 × seconds ticks. Example: required 140 and 30 seconds give every =
        // round(600 / 140) = 4, so 140 × 4 = 560 ticks, about 28 seconds.
        int every = Math.max(1, Math.round(20.0f * Config.blizzardSecondsToFreeze / required));
        int frozen = entity.getTicksFrozen() + 2 + (age % every == 0 ? 1 : 0);
        // The cap of required + 2 keeps the entity at or above the fully frozen count after the
        // next thaw, without the counter growing unbounded.
        entity.setTicksFrozen(Math.min(required + 2, frozen));
    }

    // endregion
    // region snow drift
    // -----

    /**
     * Tries random columns around each spot and adds a snow layer on top where it is open and cold.
     */
    private static void drift(ServerLevel level, Cyclone cyclone, List<BlockPos> spots) {
        if (Config.blizzardMaxDriftLayers <= 0) return;

        RandomSource random = level.getRandom();
        int radius = cyclone.scanRadius;
        // Offsets run from −radius to +radius. For a radius of 48 this is 97 columns across.
        int width = radius * 2 + 1;
        for (BlockPos spot : spots) {
            for (int i = 0; i < DRIFT_COLUMNS; i++) {
                int x = spot.getX() + random.nextInt(width) - radius;
                int z = spot.getZ() + random.nextInt(width) - radius;
                if (!Chunks.isReady(level, x, z)) continue;

                // Test runs use the spot's height instead of the heightmap.
                int y = cyclone.testSpots != null
                        ? spot.getY()
                        : level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                addSnowLayer(level, cyclone, new BlockPos(x, y, z));
            }
        }
    }

    /**
     * Adds one snow layer at the position, or on the snow layer just below it, up to the configured maximum.
     * Fresh snow is only placed into air where it can survive.
     */
    private static void addSnowLayer(ServerLevel level, Cyclone cyclone, BlockPos pos) {
        // If the column already has a snow layer, it is thickened instead of a new one being
        // stacked on top of it.
        if (level.getBlockState(pos.below()).is(Blocks.SNOW)) pos = pos.below();

        if (!isOpenAir(level, cyclone, pos) || !isColdAt(level, cyclone, pos)) return;
        // No drifts in brightly lit places.
        if (level.getBrightness(LightLayer.BLOCK, pos) >= MAX_DRIFT_LIGHT) return;

        BlockState state = level.getBlockState(pos);
        if (state.is(Blocks.SNOW)) {
            int layers = state.getValue(SnowLayerBlock.LAYERS);
            // Once a column has the configured number of layers, further drift adds nothing there.
            if (layers < Config.blizzardMaxDriftLayers) {
                level.setBlockAndUpdate(pos, state.setValue(SnowLayerBlock.LAYERS, layers + 1));
            }
            return;
        }

        BlockState snow = Blocks.SNOW.defaultBlockState();
        // Fresh snow only replaces air, and only where a snow layer could stand.
        if (state.isAir() && snow.canSurvive(level, pos)) {
            level.setBlockAndUpdate(pos, snow);
        }
    }

    private static boolean isColdAt(ServerLevel level, Cyclone cyclone, BlockPos pos) {
        return cyclone.testCold != null ? cyclone.testCold.test(pos) : isCold(level, pos);
    }

    // endregion
    // region block damage
    // -----

    /**
     * Breaks breakable blocks and blowable plants and strips bark around each spot, with chances scaled by strength.
     */
    private static void shatter(ServerLevel level, Cyclone cyclone, List<BlockPos> spots, double strength) {
        if (Config.cycloneBreakChance <= 0 && Config.cyclonePlantChance <= 0 && Config.cycloneBarkChance <= 0) return;

        RandomSource random = level.getRandom();
        double chance = Config.cycloneBreakChance * strength;
        double plantChance = Config.cyclonePlantChance * strength;
        double barkChance = Config.cycloneBarkChance * strength;
        int radius = cyclone.scanRadius;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (BlockPos spot : spots) {
            List<int[]> columns = new ArrayList<>();
            int width = radius * 2 + 1;
            // Every column is scanned only for a radius of 3 or less (7 × 7 = 49 ≤ 64). Larger
            // areas get 64 random columns, which may repeat.
            if (width * width <= SCAN_COLUMNS) {
                // Small area: every column of the square.
                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        columns.add(new int[]{spot.getX() + x, spot.getZ() + z});
                    }
                }
            } else {
                for (int i = 0; i < SCAN_COLUMNS; i++) {
                    columns.add(new int[]{spot.getX() + random.nextInt(width) - radius,
                                          spot.getZ() + random.nextInt(width) - radius});
                }
            }

            for (int[] column : columns) {
                // Don't load chunks.
                if (!Chunks.isReady(level, new BlockPos(column[0], 0, column[1]))) continue;

                boolean stripped = false;
                // Each column is scanned from 16 below to 32 above the spot, 49 blocks in all.
                for (int y = spot.getY() - SCAN_DOWN; y <= spot.getY() + SCAN_UP; y++) {
                    pos.set(column[0], y, column[1]);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) continue;

                    // Breakable blocks take precedence over plants, and plants take precedence
                    // over bark. A block is handled by the first matching rule only.
                    if (state.is(ModTags.Blocks.CYCLONE_BREAKABLE)) {
                        // Breakable blocks only go when they face open air; they drop as items.
                        if (facesOpenAir(level, cyclone, pos) && random.nextDouble() < chance) {
                            // pos is a mutable cursor reused for every block, so a fixed copy is
                            // passed on.
                            level.destroyBlock(pos.immutable(), true);
                        }
                    } else if (isBlownAway(state)) {
                        // Plants only go in open air.
                        if (random.nextDouble() < plantChance && isOpenAir(level, cyclone, pos)) {
                            level.destroyBlock(pos.immutable(), true);
                        }
                    } else if (!stripped && random.nextDouble() < barkChance && facesOpenAir(level, cyclone, pos)) {
                        // At most one block stripped per column and scan.
                        stripped = stripBark(level, pos.immutable(), state);
                    }
                }
            }
        }
    }

    /** Plants a cyclone blows away: blowable blocks except crops. */
    private static boolean isBlownAway(BlockState state) {
        // Crops are never blown away, even when tagged as blowable.
        return state.is(ModTags.Blocks.CYCLONE_BLOWABLE) && !state.is(BlockTags.CROPS)
                && !(state.getBlock() instanceof CropBlock) && !(state.getBlock() instanceof StemBlock);
    }

    /**
     * Strips the bark off a dynamic tree branch or a natural tree log and plays the strip sound.
     */
    private static boolean stripBark(ServerLevel level, BlockPos pos, BlockState state) {
        // Dynamic tree branches are tried first. Vanilla logs are only considered when no branch
        // was stripped.
        boolean stripped = TreeFalls.stripDynamicBranch(level, pos, state);

        if (!stripped && state.is(BlockTags.LOGS)) {
            BlockState bare = strippedLog(level, pos, state);
            // Only logs of natural trees are stripped.
            if (bare != null && bare != state && TreeFalls.isNaturalTreeLog(level, pos)) {
                level.setBlockAndUpdate(pos, bare);
                stripped = true;
            }
        }

        if (stripped) {
            level.playSound(null, pos, SoundEvents.AXE_STRIP, SoundSource.BLOCKS, 0.6f, 0.8f);
        }
        return stripped;
    }

    /** The stripped state via the axe tool modification hook, falling back to the vanilla axe stripping table. */
    private static BlockState strippedLog(ServerLevel level, BlockPos pos, BlockState state) {
        try {
            // The context has no player. A hook that cannot cope with that throws, and the vanilla
            // table is used instead.
            UseOnContext context = new UseOnContext(level, null, InteractionHand.MAIN_HAND,
                    new ItemStack(Items.IRON_AXE), new BlockHitResult(Vec3.atCenterOf(pos),
                    Direction.UP, pos, false));
            // Simulate mode only asks for the resulting state, so the hook should not change the
            // world or the item.
            BlockState bare = state.getToolModifiedState(context, ItemAbilities.AXE_STRIP, true);
            if (bare != null) return bare;
        } catch (RuntimeException ignored) {
            // Fall back to the vanilla table.
        }
        return AxeItem.getAxeStrippingState(state);
    }

    /** Whether any side of the block except the bottom touches open air. */
    private static boolean facesOpenAir(ServerLevel level, Cyclone cyclone, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            // The bottom face is ignored, so a block resting on open ground does not count as
            // exposed.
            if (direction == Direction.DOWN) continue;
            BlockPos next = pos.relative(direction);
            // The neighbour must be air and also lie at or above the heightmap. Air pockets under
            // cover do not count.
            if (level.getBlockState(next).isAir() && isOpenAir(level, cyclone, next)) return true;
        }
        return false;
    }

    // endregion
}
