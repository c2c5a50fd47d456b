// Stand-in console verb (no vanilla counterpart) for seeing Forge's chunk-loading tickets: `/tickets`
// lists each ticket held in the sender's world with its mod, type, mod data and the chunks it forces.
package net.minecraft.command;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.common.ForgeChunkManager;

public class CommandTickets extends CommandBase {

    @Override
    public String func_71517_b() {
        return "tickets";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/tickets";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        List<ForgeChunkManager.Ticket> tickets = ForgeChunkManager.getTickets(sender.func_130014_f_());
        sender.func_145747_a(new TextComponentString("Chunk tickets: " + tickets.size()));
        for (ForgeChunkManager.Ticket ticket : tickets) {
            sender.func_145747_a(new TextComponentString("  " + ticket.getModId() + " " + ticket.getType() + " "
                    + ticket.getModData() + " forces " + ticket.getChunkList()));
        }
    }
}
