// Stand-in of Minecraft 1.21.1 (DamageSource): plain replacement written from the mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** What hurt an entity: a kind (its message id) and the entity that caused it, if any. */
public record DamageSource(String getMsgId, Entity getEntity) {
}
