// Stand-in of Minecraft 1.21.1 (Camera): plain replacement written from the mod's calls.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Where the view is: the entity it follows and its position. The host places it. */
public class Camera {
    private Entity entity;
    private Vec3 position;
    private BlockPos blockPosition;

    /** Puts the camera at the entity's eyes. */
    public void setup(Entity entity) {
        double eyes = entity instanceof Player ? 1.62 : entity.getBbHeight() * 0.85;
        Vec3 at = entity.position().add(0, eyes, 0);
        set(entity, at, new BlockPos((int) Math.floor(at.x), (int) Math.floor(at.y), (int) Math.floor(at.z)));
    }

    public void set(Entity entity, Vec3 position, BlockPos blockPosition) {
        this.entity = entity;
        this.position = position;
        this.blockPosition = blockPosition;
    }

    public Entity getEntity() {
        return entity;
    }

    public Vec3 getPosition() {
        return position;
    }

    public BlockPos getBlockPosition() {
        return blockPosition;
    }
}
