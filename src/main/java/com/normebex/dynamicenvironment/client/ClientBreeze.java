/*
 * Each client tick, onClientTick either sets strength to zero (no world or player, a paused game,
 * breezes switched off, live storm wind from ClientWind, or a dimension without sky light) or
 * reads the surface wind from Wind.of into the shared static fields windX, windZ and strength.
 * From those fields it keeps one looping WindSound alive and spawns a random number of particles
 * in columns upwind of the player: leaves where a canopy tops the column, motes over snow, sand,
 * terracotta or flowers. smokePush and the sound's volume read the same fields, so both go quiet
 * whenever strength is zero.
 */
package com.normebex.dynamicenvironment.client;

import com.normebex.dynamicenvironment.Config;
import com.normebex.dynamicenvironment.particle.ModParticles;
import com.normebex.dynamicenvironment.world.Wind;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Gentle ambient wind: leaves blown off tree canopies and motes (snow, sand,
 * pollen) lifted off open ground, all streaming downwind past the player,
 * plus a looping wind sound.
 *
 * <p>Client-side and decorative only. Breezes stay quiet while
 * {@link ClientWind} is blowing and in dimensions without sky light.
 */
@EventBusSubscriber(modid = "dynamicenvironment", value = Dist.CLIENT)
public final class ClientBreeze {
    private ClientBreeze() {}

    /** Spawn radius around the player, blocks. */
    private static final int SPAWN_RADIUS = 14;
    /** Particle speed at full wind, blocks per tick. */
    private static final double FULL_SPEED = 0.3;
    /** Full-strength push handed to smoke particles, blocks per tick. */
    private static final double SMOKE_SPEED = 0.06;
    /** Easing factor handed to smoke particles along with the push. */
    private static final double SMOKE_EASE = 0.05;
    /** Pollen flecks drift in pale yellow. */
    private static final int POLLEN_COLOR = 0xF2E9A8;
    /** Snow flecks drift in snow white. */
    private static final int SNOW_COLOR = 0xF4F7FF;

    /**
     * Unit wind direction: the cosine and sine of the angle from Wind.of, so every particle
     * velocity and smoke push is scaled along a vector of length 1.
     */
    private static double windX;
    private static double windZ;
    /** Current strength 0-1; zero wherever nothing should blow. */
    private static double strength;

    /**
     * The single live wind loop; it is replaced only once it has stopped or the sound manager no
     * longer reports it active.
     */
    private static WindSound sound;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        // Zeroing strength here means volume() returns 0 and smokePush returns null while paused
        // or out of a world.
        if (level == null || player == null || minecraft.isPaused()) {
            strength = 0;
            return;
        }

        boolean gentle = Config.breezesEnabled && !ClientWind.isBlowing() && level.dimensionType().hasSkyLight();
        if (!gentle) {
            strength = 0;
            return;
        }
        // Index 0 is read as an angle in radians and index 1 as the 0-1 strength.
        double[] surface = Wind.of(level, 0);
        windX = Math.cos(surface[0]);
        windZ = Math.sin(surface[0]);
        strength = surface[1];

        // A new loop starts only when there is none, it has stopped, or the sound manager dropped
        // it, so repeated ticks never stack copies.
        if (Config.breezeSound && (sound == null || sound.isStopped() || !minecraft.getSoundManager().isActive(sound))) {
            sound = new WindSound(level.getRandom());
            minecraft.getSoundManager().play(sound);
        }
        if (Config.breezeParticles && minecraft.options.particles().get() != ParticleStatus.MINIMAL) {
            spawnParticles(minecraft, level, player);
        }
    }

    private static void spawnParticles(Minecraft minecraft, ClientLevel level, LocalPlayer player) {
        RandomSource random = level.getRandom();
        // Rate grows with the square of strength: at strength 0.5 and amount 1.0 it is 1 particle
        // per tick, at full strength 4.
        double rate = strength * strength * 4.0 * Config.breezeParticleAmount;
        if (minecraft.options.particles().get() == ParticleStatus.DECREASED) {
            rate /= 2;
        }
        // Stochastic rounding keeps the average equal to the rate: 2.3 gives 2 particles, plus a
        // third 30% of the time.
        int count = (int) rate + (random.nextDouble() < rate - (int) rate ? 1 : 0);

        for (int i = 0; i < count; i++) {
            // The column lies up to SPAWN_RADIUS back along the wind and up to SPAWN_RADIUS to
            // either side; with wind toward +X this becomes x = playerX - back and z = playerZ +
            // side.
            double back = random.nextDouble() * SPAWN_RADIUS;
            double side = (random.nextDouble() - 0.5) * 2 * SPAWN_RADIUS;
            int x = (int) Math.floor(player.getX() - windX * back - windZ * side);
            int z = (int) Math.floor(player.getZ() - windZ * back + windX * side);
            BlockPos column = new BlockPos(x, 0, z);
            // Unloaded columns are skipped before any heightmap read.
            if (!level.hasChunkAt(column)) {
                continue;
            }
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            // The full heightmap rising above the no-leaves heightmap means leaves top the column,
            // so top - 1 is the uppermost leaf block.
            if (top > ground) {
                leaf(minecraft, level, random, new BlockPos(x, top - 1, z), player);
            } else {
                mote(minecraft, level, random, new BlockPos(x, ground, z), player);
            }
        }
    }

    private static void leaf(Minecraft minecraft, ClientLevel level, RandomSource random, BlockPos canopy, LocalPlayer player) {
        // Canopies more than 16 blocks above or below the player spawn nothing.
        if (Math.abs(canopy.getY() - player.getY()) > 16) {
            return;
        }
        BlockState leaves = level.getBlockState(canopy);
        if (!leaves.is(BlockTags.LEAVES)) {
            return;
        }
        int color = minecraft.getBlockColors().getColor(leaves, level, canopy, 0);
        // A colour of -1 means no tint handler applies, so the block's map colour is used instead.
        if (color == -1) {
            color = leaves.getMapColor(level, canopy).col;
        }
        // Leaves travel at 0.6 of mote speed and start just under the leaf block.
        spawn(minecraft, ModParticles.WIND_LEAF.get(),
                canopy.getX() + random.nextDouble(), canopy.getY() - 0.1, canopy.getZ() + random.nextDouble(),
                0.6, color, random);
    }

    private static void mote(Minecraft minecraft, ClientLevel level, RandomSource random, BlockPos above, LocalPlayer player) {
        // Ground motes need to be within 10 blocks vertically of the player.
        if (Math.abs(above.getY() - player.getY()) > 10) {
            return;
        }
        BlockPos groundPos = above.below();
        BlockState ground = level.getBlockState(groundPos);
        BlockState onTop = level.getBlockState(above);
        int color;
        if (onTop.is(Blocks.SNOW) || ground.is(Blocks.SNOW_BLOCK) || level.getBiome(above).value().coldEnoughToSnow(above)) {
            // Snow cover or a snowy biome
            color = SNOW_COLOR;
        } else if (ground.is(BlockTags.SAND) || ground.is(BlockTags.TERRACOTTA)) {
            // Sand and terracotta motes take the ground block's own map colour.
            color = ground.getMapColor(level, groundPos).col;
        } else if (onTop.getBlock() instanceof FlowerBlock && level.isDay() && !level.isRaining()) {
            // Flower pollen rides the wind on clear days
            color = POLLEN_COLOR;
        } else {
            // Any other surface, or flowers at night or in rain, gives no mote.
            return;
        }
        // Motes start between 0.2 and 2.7 blocks above the ground surface.
        spawn(minecraft, ModParticles.WIND_MOTE.get(),
                above.getX() + random.nextDouble(), above.getY() + 0.2 + random.nextDouble() * 2.5, above.getZ() + random.nextDouble(),
                1.0, color, random);
    }

    private static void spawn(Minecraft minecraft, SimpleParticleType type, double x, double y, double z, double speedFactor, int color, RandomSource random) {
        // Example: strength 0.5 on a leaf gives 0.3 × 0.5 × 0.6 = 0.09, then a random factor of
        // 0.7-1.3 yields 0.063-0.117 blocks per tick.
        double velocity = FULL_SPEED * strength * speedFactor * (0.7 + random.nextDouble() * 0.6);
        Particle particle = minecraft.particleEngine.createParticle(type, x, y, z,
                windX * velocity, (random.nextDouble() - 0.5) * 0.02, windZ * velocity);
        if (particle != null) {
            // Splits the 0xRRGGBB int into three 0-1 channels; a null particle is simply left
            // uncoloured.
            particle.setColor(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f);
        }
    }

    /**
     * Wind push for a smoke particle at the given position, or null where
     * nothing blows.
     *
     * @return {x push, z push, easing factor}
     */
    public static double[] smokePush(double x, double y, double z) {
        // Strength is zero whenever onClientTick found nothing to blow, so this also covers paused
        // games and live storm wind.
        if (!Config.breezesEnabled || !Config.breezeSmoke || strength <= 0) {
            return null;
        }
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return null;
        }
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        // Smoke below the open-sky height is sheltered
        if (y < level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz)) {
            return null;
        }
        // At full strength smoke is pushed 0.06 blocks per tick along the wind.
        double push = SMOKE_SPEED * strength;
        return new double[]{windX * push, windZ * push, SMOKE_EASE};
    }

    /** Loop volume: grows with wind strength and altitude, muffled indoors. */
    private static float volume() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        if (!Config.breezesEnabled || !Config.breezeSound || player == null || level == null || strength <= 0) {
            return 0;
        }
        // Outdoors means standing at or above the no-leaves height of the player's column.
        boolean outdoors = player.getBlockY() >= level.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, player.getBlockX(), player.getBlockZ());
        // Altitude rises linearly over the first 100 blocks above sea level: 50 above gives 0.5,
        // anything below sea level 0.
        double altitude = Math.max(0, Math.min(1, (player.getY() - level.getSeaLevel()) / 100));
        // Full strength at 100 or more blocks above sea level gives 0.6, at sea level 0.25;
        // indoors this is cut to a fifth.
        double loudness = strength * strength * (0.25 + 0.35 * altitude);
        // Muffled indoors
        return (float) (outdoors ? loudness : loudness * 0.2);
    }

    /**
     * Non-positional loop: relative with no attenuation, so it plays at the listener; it starts
     * near silent and fades in through tick.
     */
    private static final class WindSound extends AbstractTickableSoundInstance {
        WindSound(RandomSource random) {
            // The elytra flight loop serves as the wind drone
            super(SoundEvents.ELYTRA_FLYING, SoundSource.AMBIENT, random);
            this.looping = true;
            this.delay = 0;
            this.relative = true;
            this.attenuation = Attenuation.NONE;
            this.volume = 0.0001f;
            this.pitch = 0.5f;
        }

        @Override
        public void tick() {
            // Stops once the config is off or the world is closed
            if (!Config.breezesEnabled || !Config.breezeSound || Minecraft.getInstance().level == null) {
                // After stop(), onClientTick starts a fresh loop on a later tick if the settings
                // allow it again.
                stop();
                return;
            }
            float target = volume();
            // Eases 5% of the gap per tick toward the target: from 0.0001 toward 0.6 the first
            // step reaches about 0.03. The 0.0001 floor keeps the volume above zero.
            volume += (Math.max(0.0001f, target) - volume) * 0.05f;
            // Pitch runs from 0.45 in calm air to 0.65 at full strength.
            pitch = (float) (0.45 + 0.2 * strength);
        }
    }
}
