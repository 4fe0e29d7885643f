// Stand-in of Minecraft 1.21.1 (GameEvent): plain replacement written from the mod's calls.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/** Something that happened in the world that listeners (sculk and the like) could hear; the levels ignore them. */
public final class GameEvent {
    public static final Holder<GameEvent> BLOCK_PLACE = Holder.direct(new GameEvent("block_place", 16));

    private final String name;
    private final int notificationRadius;

    private GameEvent(String name, int notificationRadius) {
        this.name = name;
        this.notificationRadius = notificationRadius;
    }

    public int notificationRadius() {
        return notificationRadius;
    }

    @Override
    public String toString() {
        return "GameEvent{" + name + "}";
    }

    /** Who caused the event and the block state involved; either may be null. */
    public record Context(Entity sourceEntity, BlockState affectedState) {
        public static Context of(BlockState state) {
            return new Context(null, state);
        }

        public static Context of(Entity entity) {
            return new Context(entity, null);
        }

        public static Context of(Entity entity, BlockState state) {
            return new Context(entity, state);
        }
    }
}
