package com.normebex.dynamicenvironment.world;

import com.normebex.dynamicenvironment.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

/**
 * Sends mobs for cover as if they had heard a village bell, and remembers the alarmed areas for a
 * while so other code can ask whether a mob should be taking cover.
 */
public final class VillagerAlarm {

  /** How far beyond a bounding box the alarm reaches, in blocks. */
  public static final int BELL_RANGE = 32;
  public static final int REPEAT_TICKS = 100;

  /** How long an alarmed area keeps mobs taking cover, in ticks. */
  private static final int HIDE_TICKS = 300;

  private VillagerAlarm() {
  }

  /** Alarms every living mob within {@code radius} blocks of the centre that the filter accepts. */
  public static void sound(ServerLevel level, BlockPos centre, int radius, Predicate<LivingEntity> filter) {
    // The unit cube at the block grows by radius on each side. For example, radius 5 gives an
    // 11-block cube.
    sound(level, new AABB(centre).inflate(radius), filter);
  }

  /** Alarms every living mob in the area, widened by {@link #BELL_RANGE}. */
  public static void sound(ServerLevel level, BoundingBox area) {
    sound(level, AABB.of(area).inflate(BELL_RANGE), entity -> true);
  }

  private static void sound(ServerLevel level, AABB area, Predicate<LivingEntity> filter) {
    // When the config is off, no mob is alarmed and no zone is recorded.
    if (!Config.villagersTakeCover) {
      return;
    }
    long now = level.getGameTime();
    for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area,
        candidate -> candidate.isAlive() && filter.test(candidate))) {
      entity.getBrain().setMemory(MemoryModuleType.HEARD_BELL_TIME, now);
    }
    List<Zone> zones = ZONES.computeIfAbsent(level, l -> new ArrayList<>());
    // Expired zones are pruned on every alarm and every query. A zone stays live while until >=
    // now, which is HIDE_TICKS + 1 game ticks.
    zones.removeIf(zone -> zone.until < now);
    // The filter is stored with the area, so a matching mob that walks in later also counts as
    // taking cover.
    zones.add(new Zone(area, filter, now + HIDE_TICKS));
  }

  /** An alarmed area, the mobs it applies to, and the game time it expires at. */
  private record Zone(AABB area, Predicate<LivingEntity> filter, long until) {
  }

  /** Active alarm areas per level; weak keys let unloaded levels be collected. */
  private static final Map<ServerLevel, List<Zone>> ZONES = new WeakHashMap<>();

  /** True while the entity stands in an unexpired alarm area that applies to it. */
  public static boolean isTakingCover(LivingEntity entity) {
    // Only server levels keep zones, so client-side entities never take cover here.
    if (!Config.villagersTakeCover || !(entity.level() instanceof ServerLevel level)) {
      return false;
    }
    List<Zone> zones = ZONES.get(level);
    if (zones == null || zones.isEmpty()) {
      return false;
    }
    long now = level.getGameTime();
    zones.removeIf(zone -> zone.until < now);
    for (Zone zone : zones) {
      if (zone.area.contains(entity.position()) && zone.filter.test(entity)) {
        return true;
      }
    }
    return false;
  }
}
