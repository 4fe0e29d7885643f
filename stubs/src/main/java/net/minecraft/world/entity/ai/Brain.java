// Stand-in of Minecraft 1.21.1 (Brain): plain replacement written from the mod's calls.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;

/**
 * A mob's memories and activities. The core activity is always active; of the others one is active at a time, and
 * an activity can only start while the memories it needs are present.
 */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<Activity, List<MemoryModuleType<?>>> requirements = new HashMap<>();
    private final Set<Activity> active = new LinkedHashSet<>(List.of(Activity.CORE, Activity.IDLE));
    private Activity defaultActivity = Activity.IDLE;

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        if (value == null) memories.remove(type);
        else memories.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return memories.containsKey(type);
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        memories.remove(type);
    }

    /** Makes {@code activity} need these memories to start (set up by the mob). */
    public void requireMemories(Activity activity, MemoryModuleType<?>... needed) {
        requirements.put(activity, List.of(needed));
    }

    public void setDefaultActivity(Activity activity) {
        defaultActivity = activity;
    }

    /** Switches to the activity if the memories it needs are present. */
    public void setActiveActivityIfPossible(Activity activity) {
        if (active.contains(activity)) return;
        for (MemoryModuleType<?> needed : requirements.getOrDefault(activity, List.of())) {
            if (!hasMemoryValue(needed)) return;
        }
        active.removeIf(a -> a != Activity.CORE);
        active.add(activity);
    }

    public void useDefaultActivity() {
        setActiveActivityIfPossible(defaultActivity);
    }

    public boolean isActive(Activity activity) {
        return active.contains(activity);
    }

    public Optional<Activity> getActiveNonCoreActivity() {
        return active.stream().filter(a -> a != Activity.CORE).findFirst();
    }
}
