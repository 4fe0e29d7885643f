// Stand-in of Minecraft 1.21.1 (Villager): plain replacement written from the mod's calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.level.Level;

/**
 * A villager whose brain (while it has AI, on the server) hides on hearing a bell: HIDE is active while the heard
 * bell time is remembered, and the memory fades {@link #HIDE_TICKS} ticks after the bell.
 */
public class Villager extends Mob {
    public static final int HIDE_TICKS = 300;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    @Override
    protected Brain<?> makeBrain() {
        Brain<Villager> brain = new Brain<>();
        brain.requireMemories(Activity.HIDE, MemoryModuleType.HEARD_BELL_TIME);
        return brain;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Brain<Villager> getBrain() {
        return (Brain<Villager>) super.getBrain();
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved() || isNoAi() || level().isClientSide()) return;
        Brain<Villager> brain = getBrain();
        long now = level().getGameTime();
        brain.getMemory(MemoryModuleType.HEARD_BELL_TIME).ifPresent(heard -> {
            if (now - heard > HIDE_TICKS) brain.eraseMemory(MemoryModuleType.HEARD_BELL_TIME);
        });
        if (brain.hasMemoryValue(MemoryModuleType.HEARD_BELL_TIME)) brain.setActiveActivityIfPossible(Activity.HIDE);
        else if (brain.isActive(Activity.HIDE)) brain.useDefaultActivity();
    }
}
