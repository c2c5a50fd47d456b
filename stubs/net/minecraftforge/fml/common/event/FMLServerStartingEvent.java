// Stand-in for Forge 1.12.2's net.minecraftforge.fml.common.event.FMLServerStartingEvent: the server is
// starting; mods register their commands, which the server's command stand-in takes from here.
package net.minecraftforge.fml.common.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.command.ICommand;
import net.minecraft.server.MinecraftServer;

public class FMLServerStartingEvent extends FMLEvent {
    private final MinecraftServer server;
    private final List<ICommand> commands = new ArrayList<ICommand>();

    public FMLServerStartingEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void registerServerCommand(ICommand command) {
        commands.add(command);
    }

    /** The commands registered through this event, in order. */
    public List<ICommand> getRegisteredCommands() {
        return Collections.unmodifiableList(commands);
    }
}
