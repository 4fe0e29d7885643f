// Stand-in of Minecraft 1.21.1 (ParticleStatus): plain replacement written from the mod's calls.
package net.minecraft.client;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
