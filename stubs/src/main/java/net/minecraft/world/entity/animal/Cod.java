// Stand-in of Minecraft 1.21.1 (Cod): plain replacement written from the mod's calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** A fish (the stand-in has no swimming: it falls and lies like any mob). */
public class Cod extends Mob {
    public Cod(EntityType<? extends Cod> type, Level level) {
        super(type, level);
    }

    @Override
    public float getMaxHealth() {
        return 3.0F;
    }
}
