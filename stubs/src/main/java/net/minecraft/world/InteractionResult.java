// Stand-in of Minecraft 1.21.1 (InteractionResult): plain replacement written from the mod's calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;

    /** True when the interaction did something (success or consume). */
    public boolean consumesAction() { return this == SUCCESS || this == CONSUME; }
}
