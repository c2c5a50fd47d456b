// Stand-in for Minecraft 1.12.2's /stop command: the server stops after this command.
package net.minecraft.command;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentTranslation;

public class CommandStop extends CommandBase {

    @Override
    public String func_71517_b() {
        return "stop";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.stop.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // Only the sender is told; vanilla notifies all command listeners.
        sender.func_145747_a(new TextComponentTranslation("commands.stop.start"));
        server.func_71263_m();
    }
}
