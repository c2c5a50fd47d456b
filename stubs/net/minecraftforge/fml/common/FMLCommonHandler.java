// Stand-in for Forge 1.12.2's net.minecraftforge.fml.common.FMLCommonHandler: the running side, the
// running server and the mods' data fixer.
package net.minecraftforge.fml.common;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.util.CompoundDataFixer;
import net.minecraftforge.fml.relauncher.Side;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();

    private final CompoundDataFixer dataFixer = new CompoundDataFixer();
    private volatile Side side = Side.SERVER;
    private volatile MinecraftServer server;
    private volatile Thread serverThread;

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    public CompoundDataFixer getDataFixer() {
        return dataFixer;
    }

    /** The physical side: CLIENT in a client process, SERVER in a dedicated server. */
    public Side getSide() {
        return side;
    }

    /** SERVER on the server thread, the physical side everywhere else. */
    public Side getEffectiveSide() {
        return Thread.currentThread() == serverThread ? Side.SERVER : side;
    }

    public MinecraftServer getMinecraftServerInstance() {
        return server;
    }

    /** Called by the stand-in launcher once it knows which side it runs. */
    public void setSide(Side physicalSide) {
        side = physicalSide;
    }

    /** Called by the stand-in server when it starts (with its tick thread) and stops (with nulls). */
    public void setMinecraftServerInstance(MinecraftServer runningServer, Thread tickThread) {
        server = runningServer;
        serverThread = tickThread;
    }
}
