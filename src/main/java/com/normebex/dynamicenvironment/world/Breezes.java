package com.normebex.dynamicenvironment.world;

import com.normebex.dynamicenvironment.Config;
import com.normebex.dynamicenvironment.cyclones.Cyclones;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

// Open-air breezes: a strong enough wind pushes loose items lying under the
// open sky near players.
@EventBusSubscriber(modid = "dynamicenvironment")
public final class Breezes {
    private Breezes() {}

    // Only strong wind moves items, and only within this range of a player.
    private static final int ITEM_RANGE = 24;
    /**
     * Push scales linearly from 0 at this strength to FULL_ITEM_PUSH at strength 1.0. For example,
     * strength 0.725 gives 0.012 * 0.275 / 0.55 = 0.006 per tick.
     */
    private static final double MIN_STRENGTH = 0.45;
    private static final double FULL_ITEM_PUSH = 0.012;

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !Config.breezesEnabled
                || !Config.breezePushItems || level.players().isEmpty()) return;
        // No breeze pushing while a storm is active.
        if (Cyclones.current(level) != Cyclones.StormKind.NONE) return;
        // wind[0] is the direction as an angle fed to cos/sin for x/z. wind[1] is the strength.
        double[] wind = Wind.of(level, 0f);
        if (wind[1] < MIN_STRENGTH) return;
        double power = FULL_ITEM_PUSH * (wind[1] - MIN_STRENGTH) / (1.0 - MIN_STRENGTH);
        List<BlockPos> spots = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            spots.add(player.blockPosition());
        }
        // An item counts as open air at or above the MOTION_BLOCKING_NO_LEAVES height, so items
        // under leaves alone are still pushed.
        pushItems(level, spots, ITEM_RANGE, Math.cos(wind[0]) * power, Math.sin(wind[0]) * power,
                pos -> pos.getY() >= level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        pos.getX(), pos.getZ()));
    }

    // Adds the push to every loaded item near the spots that passes the
    // openAir test, once per item even where spots overlap.
    public static void pushItems(ServerLevel level, List<BlockPos> spots, int range,
                                 double pushX, double pushZ, Predicate<BlockPos> openAir) {
        // Shared across all spots, so an item near two players is pushed once per call.
        Set<ItemEntity> seen = new HashSet<>();
        for (BlockPos spot : spots) {
            AABB box = new AABB(spot).inflate(range);
            for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, box,
                    Entity::isAlive)) {
                if (!seen.add(item)) continue;
                if (!Chunks.isReady(level, item.blockPosition())
                        || !openAir.test(item.blockPosition())) continue;
                // Added to the current motion each tick, so the push accumulates while the wind
                // holds.
                item.setDeltaMovement(item.getDeltaMovement().add(pushX, 0.0, pushZ));
            }
        }
    }
}
