// Stand-in of Minecraft 1.21.1 (Mob): plain replacement written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A living entity that may have its AI switched off; without AI it stays where it was put. */
public abstract class Mob extends LivingEntity {
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isNoAi() {
        return noAi;
    }

    @Override
    protected boolean isImmobile() {
        return noAi;
    }
}
