// Stand-in of Minecraft 1.21.1 (DamageSources): plain replacement written from the mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** The damage sources of a level. */
public class DamageSources {
    private final DamageSource generic = new DamageSource("generic", null);
    private final DamageSource freeze = new DamageSource("freeze", null);

    public DamageSource generic() {
        return generic;
    }

    public DamageSource freeze() {
        return freeze;
    }

    public DamageSource fallingBlock(Entity block) {
        return new DamageSource("fallingBlock", block);
    }
}
