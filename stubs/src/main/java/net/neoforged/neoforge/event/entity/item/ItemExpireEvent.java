// Stand-in of NeoForge 21.1 (ItemExpireEvent): plain replacement written from the mod's calls.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.Event;

/** Posted when an item entity reaches its lifespan; extra life > 0 keeps it that many more ticks. */
public class ItemExpireEvent extends Event {
    private final ItemEntity entity;
    private int extraLife;

    public ItemExpireEvent(ItemEntity entity) {
        this.entity = entity;
    }

    public ItemEntity getEntity() {
        return entity;
    }

    public int getExtraLife() {
        return extraLife;
    }

    public void setExtraLife(int extraLife) {
        this.extraLife = extraLife;
    }
}
