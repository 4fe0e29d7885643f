// Stand-in of NeoForge 21.1 (Dist): plain replacement written from the mod's calls.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
