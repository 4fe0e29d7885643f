// Stand-in of Minecraft 1.21.1 (LevelTicks): plain replacement written from the mod's calls.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.function.LongSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Scheduled ticks of one kind (blocks or fluids): at most one per position and type, due at a game time. */
public class LevelTicks<T> {
    /** A tick that is due: run it for {@code type} at {@code pos}. */
    public record ScheduledTick<T>(BlockPos pos, T type, long due, long order) {}

    private final LongSupplier clock;
    private final Map<Long, Map<T, ScheduledTick<T>>> byPos = new HashMap<>();
    private final PriorityQueue<ScheduledTick<T>> queue = new PriorityQueue<>(
            Comparator.<ScheduledTick<T>>comparingLong(ScheduledTick::due).thenComparingLong(ScheduledTick::order));
    private long order;
    private int count;

    /** {@code clock} gives the current game time. */
    public LevelTicks(LongSupplier clock) {
        this.clock = clock;
    }

    /** Schedules a tick {@code delay} ticks from now unless one is already scheduled there for the type. */
    public void schedule(BlockPos pos, T type, int delay) {
        Map<T, ScheduledTick<T>> at = byPos.computeIfAbsent(pos.asLong(), k -> new HashMap<>(2));
        if (at.containsKey(type)) return;
        ScheduledTick<T> tick = new ScheduledTick<>(new BlockPos(pos.getX(), pos.getY(), pos.getZ()), type,
                clock.getAsLong() + Math.max(0, delay), order++);
        at.put(type, tick);
        queue.add(tick);
        count++;
    }

    public boolean hasScheduledTick(BlockPos pos, T type) {
        Map<T, ScheduledTick<T>> at = byPos.get(pos.asLong());
        return at != null && at.containsKey(type);
    }

    public int count() {
        return count;
    }

    /** Drops every tick scheduled inside the box. */
    public void clearArea(BoundingBox box) {
        long volume = (long) (box.maxX() - box.minX() + 1) * (box.maxY() - box.minY() + 1) * (box.maxZ() - box.minZ() + 1);
        if (volume <= byPos.size()) {
            for (int x = box.minX(); x <= box.maxX(); x++) {
                for (int y = box.minY(); y <= box.maxY(); y++) {
                    for (int z = box.minZ(); z <= box.maxZ(); z++) {
                        Map<T, ScheduledTick<T>> at = byPos.remove(BlockPos.asLong(x, y, z));
                        if (at != null) count -= at.size();
                    }
                }
            }
        } else {
            for (Iterator<Map.Entry<Long, Map<T, ScheduledTick<T>>>> it = byPos.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Long, Map<T, ScheduledTick<T>>> e = it.next();
                long p = e.getKey();
                if (box.isInside(BlockPos.getX(p), BlockPos.getY(p), BlockPos.getZ(p))) {
                    count -= e.getValue().size();
                    it.remove();
                }
            }
        }
    }

    /** Takes out every tick due by now, earliest first (the level runs them). */
    public List<ScheduledTick<T>> pollDue() {
        long now = clock.getAsLong();
        List<ScheduledTick<T>> due = new ArrayList<>();
        while (!queue.isEmpty() && queue.peek().due() <= now) {
            ScheduledTick<T> tick = queue.poll();
            long key = tick.pos().asLong();
            Map<T, ScheduledTick<T>> at = byPos.get(key);
            if (at == null || at.get(tick.type()) != tick) continue; // cleared meanwhile
            at.remove(tick.type());
            if (at.isEmpty()) byPos.remove(key);
            count--;
            due.add(tick);
        }
        return due;
    }
}
