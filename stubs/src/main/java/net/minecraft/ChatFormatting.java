// Stand-in of Minecraft 1.21.1 (ChatFormatting): plain replacement written from the mod's calls.
package net.minecraft;

public enum ChatFormatting {
    GREEN('a'), YELLOW('e');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    @Override public String toString() { return "\u00a7" + code; }
}
