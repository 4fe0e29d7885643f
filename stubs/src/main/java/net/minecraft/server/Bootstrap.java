// Stand-in of Minecraft 1.21.1 (Bootstrap): plain replacement written from the mod's calls.
package net.minecraft.server;

public final class Bootstrap {
    private static volatile boolean done;

    private Bootstrap() {}

    /** Initialises the vanilla holders so every vanilla entry is in its registry. Runs once. */
    public static synchronized void bootStrap() {
        if (done) return;
        for (String name : new String[] {
                "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.level.material.Fluids", "net.minecraft.core.particles.ParticleTypes",
                "net.minecraft.world.entity.EntityType", "net.minecraft.sounds.SoundEvents",
                "net.minecraft.world.entity.ai.memory.MemoryModuleType"}) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Missing vanilla class " + name, e);
            }
        }
        done = true;
    }
}
