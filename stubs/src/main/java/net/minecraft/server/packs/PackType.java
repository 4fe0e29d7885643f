// Stand-in of Minecraft 1.21.1 (PackType): plain replacement written from the mod's calls.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES("assets"), SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    /** The top folder of this kind of pack's files: assets or data. */
    public String getDirectory() {
        return directory;
    }
}
