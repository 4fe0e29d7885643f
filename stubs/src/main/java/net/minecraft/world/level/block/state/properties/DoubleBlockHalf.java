// Stand-in of Minecraft 1.21.1 (DoubleBlockHalf): plain replacement written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER;

    @Override public String toString() { return this == UPPER ? "upper" : "lower"; }
}
