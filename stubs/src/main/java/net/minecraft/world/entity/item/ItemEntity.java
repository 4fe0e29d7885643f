// Stand-in of Minecraft 1.21.1 (ItemEntity): plain replacement written from the mod's calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemExpireEvent;

/**
 * A dropped stack. It falls and slides, ages one a tick and, when its age reaches {@link #lifespan}, posts an
 * ItemExpireEvent: extra life given there extends the lifespan, otherwise the item is removed.
 */
public class ItemEntity extends Entity {
    private static final int NEVER_PICK_UP = 32767;
    private static final int INFINITE_LIFETIME = -32768;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    public int lifespan = 6000;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /** A stack tossed out at the position with a small random motion. */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.getRandom().nextDouble() * 0.2 - 0.1, 0.2, level.getRandom().nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        item = stack;
    }

    public int getAge() {
        return age;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setNeverPickUp() {
        pickupDelay = NEVER_PICK_UP;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    @Override
    public void tick() {
        baseTick();
        if (isRemoved()) return;
        if (item.isEmpty()) {
            discard();
            return;
        }
        if (pickupDelay > 0 && pickupDelay != NEVER_PICK_UP) pickupDelay--;
        applyPhysics(0.04, 0.98, 0.6 * 0.98);
        if (age != INFINITE_LIFETIME) age++;
        if (!level().isClientSide() && age >= lifespan) {
            ItemExpireEvent event = NeoForge.EVENT_BUS.post(new ItemExpireEvent(this));
            if (event.getExtraLife() > 0) lifespan += event.getExtraLife();
            else discard();
        }
    }
}
