package com.normebex.dynamicenvironment.world;

import com.normebex.dynamicenvironment.Config;
import com.normebex.dynamicenvironment.ModTags;
import com.normebex.dynamicenvironment.cyclones.Cyclones;
import com.normebex.dynamicenvironment.trees.TreeFalls;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Snow piles that build up around players while it snows.
 *
 * Snow layers on natural ground thicken during snowfall; once a layer stack is nearly full it
 * becomes a full snow or powder snow block. Those blocks are remembered and melt back into layers
 * when it is no longer cold.
 */
@EventBusSubscriber(modid = "dynamicenvironment")
public class SnowPiles extends SavedData {

  private static final String DATA_NAME = "dynamicenvironment_snow_piles";
  /** How often the world is checked, in ticks. */
  private static final int CHECK_TICKS = 20;
  /** Horizontal distance around a player that snow is piled up in, in blocks. */
  private static final int RADIUS = 32;
  /** Reach of the neighbourhood that must look natural around a pile, in blocks. */
  private static final int BUILD_DISTANCE = 1;
  /** Average ticks a remembered pile block lasts once it is no longer cold. */
  private static final int MELT_TICKS = 2400;

  private final Set<Long> blocks = new HashSet<>();

  public static SnowPiles get(ServerLevel level) {
    return level.getDataStorage().computeIfAbsent(
        new SavedData.Factory<>(SnowPiles::new, SnowPiles::load),
        DATA_NAME);
  }

  @SubscribeEvent
  public static void onLevelTick(LevelTickEvent.Post event) {
    if (!(event.getLevel() instanceof ServerLevel level)) {
      return;
    }
    if (level.getGameTime() % CHECK_TICKS != 0) {
      return;
    }
    SnowPiles data = get(level);
    // Melting runs before the weather and config checks, so piles still melt after snowfall stops
    // or piling is switched off.
    if (!data.blocks.isEmpty()) {
      melt(level, data);
    }
    if (!Config.snowPilesEnabled || !level.isRaining()) {
      return;
    }

    RandomSource random = level.getRandom();
    for (ServerPlayer player : level.players()) {
      if (player.isSpectator()) {
        continue;
      }
      for (int i = 0; i < Config.snowPileAttempts; i++) {
        // nextInt(65) - 32 gives offsets from -32 to 32 inclusive on each axis.
        int x = player.getBlockX() + random.nextInt(RADIUS * 2 + 1) - RADIUS;
        int z = player.getBlockZ() + random.nextInt(RADIUS * 2 + 1) - RADIUS;
        if (!Chunks.isReady(level, x, z)) {
          continue;
        }
        BlockPos top = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
        if (isSnowingAt(level, top)) {
          grow(level, data, top, random);
        }
      }
    }
  }

  /** True when rain at this position lands as snow: open to the sky and cold there. */
  public static boolean isSnowingAt(ServerLevel level, BlockPos pos) {
    // Rain is checked here too, because grow and this method are public and can be called outside
    // the tick handler.
    return level.isRaining() && level.canSeeSky(pos) && Cyclones.isCold(level, pos);
  }

  /**
   * Adds a layer to existing snow layers at this position. A stack of seven layers turns into a
   * full snow or powder snow block, which is remembered, as long as the pile cap is not reached.
   */
  public static boolean grow(ServerLevel level, SnowPiles data, BlockPos pos, RandomSource random) {
    BlockState existing = level.getBlockState(pos);
    if (existing.is(Blocks.SNOW) && canPileAt(level, pos)) {
      int layers = existing.getValue(SnowLayerBlock.LAYERS);
      // Stacks of one to six layers gain a layer. A seven-layer stack converts, so a stack never
      // reaches eight layers here.
      if (layers < 7) {
        level.setBlockAndUpdate(pos, existing.setValue(SnowLayerBlock.LAYERS, layers + 1));
        return true;
      }
      // The cap only stops conversion. Layer stacks keep thickening up to seven after the cap is
      // reached.
      if (data.blocks.size() >= Config.snowPileMax) {
        return false;
      }
      boolean powdery = random.nextDouble() < Config.snowPilePowderChance;
      data.blocks.add(pos.asLong());
      data.setDirty();
      level.setBlockAndUpdate(pos, (powdery ? Blocks.POWDER_SNOW : Blocks.SNOW_BLOCK).defaultBlockState());
      return true;
    }
    return false;
  }

  /**
   * True where snow may pile up: the ground below is natural and every loaded block around the
   * position looks natural.
   */
  public static boolean canPileAt(ServerLevel level, BlockPos pos) {
    BlockPos soil = pos.below();
    if (!Chunks.isReady(level, pos) || !level.getBlockState(soil).is(ModTags.Blocks.NATURAL_GROUND)) {
      return false;
    }
    // The 3x3x3 cube includes the position itself and the soil below it. One unready or unnatural
    // block rejects the pile.
    for (BlockPos around : BlockPos.betweenClosed(
        pos.offset(-BUILD_DISTANCE, -BUILD_DISTANCE, -BUILD_DISTANCE),
        pos.offset(BUILD_DISTANCE, BUILD_DISTANCE, BUILD_DISTANCE))) {
      if (!Chunks.isReady(level, around)) {
        return false;
      }
      if (!TreeFalls.looksNatural(level.getBlockState(around))) {
        return false;
      }
    }
    return true;
  }

  private static void melt(ServerLevel level, SnowPiles data) {
    RandomSource random = level.getRandom();
    // This runs once every CHECK_TICKS (20) ticks, so a per-check chance of 20/2400 = 1/120 gives
    // an average life of 2400 ticks once it is not cold. The min keeps the chance at 1 if
    // MELT_TICKS drops below 20.
    double chance = Math.min(1.0, CHECK_TICKS / (double) MELT_TICKS);
    List<Long> gone = new ArrayList<>();
    // Iterates a snapshot. Removals are collected in gone and applied after the loop.
    for (long packed : new ArrayList<>(data.blocks)) {
      BlockPos pos = BlockPos.of(packed);
      // Positions in chunks that are not ready are kept for a later check.
      if (!Chunks.isReady(level, pos)) {
        continue;
      }
      BlockState state = level.getBlockState(pos);
      // A pile block that was replaced by anything else is forgotten and left as it is.
      if (!state.is(Blocks.SNOW_BLOCK) && !state.is(Blocks.POWDER_SNOW)) {
        gone.add(packed);
        continue;
      }
      // The chance is rolled first. A position that is still cold keeps its block and stays
      // remembered.
      if (random.nextDouble() >= chance || Cyclones.isCold(level, pos)) {
        continue;
      }
      gone.add(packed);
      meltBack(level, pos);
    }
    if (!gone.isEmpty()) {
      gone.forEach(data.blocks::remove);
      data.setDirty();
    }
  }

  /** Turns a melting pile block back into a stack of seven snow layers. */
  public static void meltBack(ServerLevel level, BlockPos pos) {
    // This gives back the seven-layer stack that converted, so the next grow here can turn it into
    // a pile block again at once.
    level.setBlockAndUpdate(pos,
        Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, 7));
  }

  public boolean remembers(BlockPos pos) {
    return blocks.contains(pos.asLong());
  }

  private static SnowPiles load(CompoundTag tag, HolderLookup.Provider registries) {
    SnowPiles data = new SnowPiles();
    // Positions are stored as BlockPos.asLong values. Duplicates collapse in the set.
    for (long packed : tag.getLongArray("blocks")) {
      data.blocks.add(packed);
    }
    return data;
  }

  @Override
  public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
    tag.putLongArray("blocks", blocks.stream().mapToLong(Long::longValue).toArray());
    return tag;
  }
}
