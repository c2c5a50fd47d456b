// Stand-in for Forge 1.12.2's net.minecraftforge.common.ForgeModContainer: Forge's own config flags.
package net.minecraftforge.common;

public class ForgeModContainer {
    /** Whether the client prepares terrain render updates off the main thread. */
    public static boolean alwaysSetupTerrainOffThread = false;

    private ForgeModContainer() {
    }
}
