// Stand-in of NeoForge 21.1 (IModFileInfo): plain replacement written from the mod's calls.
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
