// Stand-in of Minecraft 1.21.1 (LocalPlayer): plain replacement written from the mod's calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/**
 * The player on the client. The host moves it (setPos, setDeltaMovement), sets abilities.flying through
 * getAbilities() and spectating through setGameMode.
 */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }
}
