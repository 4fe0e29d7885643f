// Stand-in of Minecraft 1.21.1 (GameRenderer): plain replacement written from the mod's calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/** Draws nothing; keeps the main camera, placed on the camera entity each time it is asked for. */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        Entity entity = minecraft.getCameraEntity();
        if (entity != null) {
            mainCamera.setup(entity);
        }
        return mainCamera;
    }
}
