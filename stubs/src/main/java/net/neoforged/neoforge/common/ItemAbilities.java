// Stand-in of NeoForge 21.1 (ItemAbilities): plain replacement written from the mod's calls.
package net.neoforged.neoforge.common;

public final class ItemAbilities {
    private ItemAbilities() {}

    public static final ItemAbility AXE_STRIP = ItemAbility.get("axe_strip");
}
