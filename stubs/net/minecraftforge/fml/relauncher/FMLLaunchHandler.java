// Stand-in for Forge 1.12.2's net.minecraftforge.fml.relauncher.FMLLaunchHandler: which physical side
// this process runs. The start says so in the system property `fml.side` (SERVER or CLIENT; SERVER
// when unset). Mixin asks for it to decide whether a config's "client" mixins apply.
package net.minecraftforge.fml.relauncher;

public class FMLLaunchHandler {

    private FMLLaunchHandler() {
    }

    public static Side side() {
        return Side.valueOf(System.getProperty("fml.side", "SERVER").trim().toUpperCase(java.util.Locale.ROOT));
    }
}
