// Stand-in of NeoForge 21.1 (TriState): plain replacement written from the mod's calls.
package net.neoforged.neoforge.common.util;

/** Yes, no, or no opinion (DEFAULT: let the usual rule decide). */
public enum TriState {
    TRUE, DEFAULT, FALSE;

    public boolean isTrue() { return this == TRUE; }
    public boolean isFalse() { return this == FALSE; }
    public boolean isDefault() { return this == DEFAULT; }
}
