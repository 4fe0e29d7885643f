// Stand-in of Minecraft 1.21.1 (FluidState): plain replacement written from the mod's calls.
package net.minecraft.world.level.material;

import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid with its amount (1..8, 8 for a source or a falling column; 0 when empty) and whether it falls. */
public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() { return type; }
    public int getAmount() { return amount; }
    public boolean isFalling() { return falling; }
    public boolean isEmpty() { return type instanceof EmptyFluid; }
    public boolean isSource() { return type.isSource(this); }
    public boolean is(Fluid fluid) { return type == fluid; }
    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.isInTag(tag, type); }
    public BlockState createLegacyBlock() { return type.createLegacyBlock(this); }

    /** Runs the fluid's tick at {@code pos} (the level calls this when a scheduled fluid tick is due). */
    public void tick(Level level, BlockPos pos) { type.tick(level, pos, this); }

    /** The height of the fluid surface inside its block, 0..1. */
    public float getOwnHeight() { return amount / 9.0F; }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof FluidState f && f.type == type && f.amount == amount && f.falling == falling;
    }

    @Override public int hashCode() { return Objects.hash(System.identityHashCode(type), amount, falling); }

    @Override
    public String toString() {
        return isEmpty() ? "Fluid{empty}" : "Fluid{" + type + "}[amount=" + amount + (falling ? ",falling" : "") + "]";
    }
}
