// Stand-in for Forge's FMLPaths.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDir;

    /** Sets the game directory, as the launcher does before any mod is loaded. */
    public static void loadAbsolutePaths(Path root) {
        // The config folder is not created here, unlike Forge's loader.
        gameDir = root.toAbsolutePath();
    }

    public Path get() {
        return gameDir.resolve("config");
    }
}
