// Stand-in of NeoForge 21.1 (IModFile): plain replacement written from the mod's calls.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The path of a file or folder inside the mod's root (it may not exist). */
    Path findResource(String... pathParts);
}
