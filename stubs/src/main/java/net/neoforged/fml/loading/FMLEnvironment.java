// Stand-in of NeoForge 21.1 (FMLEnvironment): plain replacement written from the mod's calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The side this run plays; the host may change it. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
