// Stand-in of Minecraft 1.21.1 (GameTestHelper): plain replacement written from the mod's calls.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * One running game test: positions are relative to the test's origin in a ServerLevel. The runner calls
 * {@link #start}, then {@link #tick} once per server tick (after the level ticked) until {@link #isDone}.
 */
public class GameTestHelper {
    private record Task(long tick, Runnable action) {}

    private final ServerLevel level;
    private final BlockPos origin;
    private final int timeoutTicks;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Runnable> everyTick = new ArrayList<>();
    private long tick;
    private boolean succeeded;
    private Throwable error;

    public GameTestHelper(ServerLevel level, BlockPos origin, int timeoutTicks) {
        this.level = level;
        this.origin = origin;
        this.timeoutTicks = timeoutTicks;
    }

    // ---- runner side ----

    /** Runs the test method (tick 0). */
    public void start(Consumer<GameTestHelper> test) {
        guarded(() -> test.accept(this));
    }

    /** Advances one tick: every-tick actions, then the actions due now; fails on timeout. */
    public void tick() {
        if (isDone()) return;
        tick++;
        for (Runnable action : new ArrayList<>(everyTick)) {
            if (isDone()) return;
            guarded(action);
        }
        for (Iterator<Task> it = new ArrayList<>(tasks).iterator(); it.hasNext() && !isDone(); ) {
            Task task = it.next();
            if (task.tick() <= tick) {
                tasks.remove(task);
                guarded(task.action());
            }
        }
        // Minecraft fails a timed-out test with a GameTestTimeoutException. This stub uses a
        // GameTestAssertException, so code that checks the error type cannot tell the two cases
        // apart.
        if (!isDone() && tick >= timeoutTicks) {
            error = new GameTestAssertException("Timed out after " + timeoutTicks + " ticks without succeeding");
        }
    }

    public boolean isDone() {
        return succeeded || error != null;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    /** Why the test failed (a GameTestAssertException for fail() and timeouts), or null. */
    public Throwable getError() {
        return error;
    }

    public BlockPos getOrigin() {
        return origin;
    }

    private void guarded(Runnable action) {
        try {
            action.run();
        } catch (Throwable t) {
            if (!succeeded && error == null) error = t;
        }
    }

    // ---- test side ----

    public ServerLevel getLevel() {
        return level;
    }

    public long getTick() {
        return tick;
    }

    /**
     * Only adds the origin. Minecraft also turns the position by the test's structure rotation
     * around that origin, so in a rotated test the two give different blocks.
     */
    public BlockPos absolutePos(BlockPos relative) {
        return new BlockPos(origin.getX() + relative.getX(), origin.getY() + relative.getY(), origin.getZ() + relative.getZ());
    }

    public BlockState getBlockState(BlockPos relative) {
        return level.getBlockState(absolutePos(relative));
    }

    public void setBlock(BlockPos relative, Block block) {
        setBlock(relative, block.defaultBlockState());
    }

    public void setBlock(BlockPos relative, BlockState state) {
        level.setBlock(absolutePos(relative), state, 3);
    }

    public void assertBlockPresent(Block block, BlockPos relative) {
        BlockState state = getBlockState(relative);
        if (!state.is(block)) {
            fail("Expected " + BuiltInRegistries.BLOCK.getKey(block) + ", got "
                    + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " at " + relative);
        }
    }

    public <E extends Entity> E spawn(EntityType<E> type, BlockPos relative) {
        BlockPos pos = absolutePos(relative);
        E entity = type.create(level);
        if (entity == null) throw new IllegalStateException("Cannot create " + BuiltInRegistries.ENTITY_TYPE.getKey(type));
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0f, 0.0f);
        level.addFreshEntity(entity);
        return entity;
    }

    /** Spawns a mob without AI, so it stays where it is put. */
    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, BlockPos relative) {
        E mob = spawn(type, relative);
        mob.setNoAi(true);
        return mob;
    }

    public ItemEntity spawnItem(Item item, BlockPos relative) {
        BlockPos pos = absolutePos(relative);
        return addItem(item, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }

    public ItemEntity spawnItem(Item item, float x, float y, float z) {
        return addItem(item, origin.getX() + x, origin.getY() + y, origin.getZ() + z);
    }

    private ItemEntity addItem(Item item, double x, double y, double z) {
        ItemEntity entity = new ItemEntity(level, x, y, z, new ItemStack(item, 1));
        entity.setDeltaMovement(new Vec3(0.0, 0.0, 0.0));
        level.addFreshEntity(entity);
        return entity;
    }

    public void runAtTickTime(long tickTime, Runnable action) {
        tasks.add(new Task(tickTime, action));
    }

    public void onEachTick(Runnable action) {
        everyTick.add(action);
    }

    public void succeed() {
        if (error == null) succeeded = true;
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }
}
