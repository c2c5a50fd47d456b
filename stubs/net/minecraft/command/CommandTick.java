// Stand-in console verb (no vanilla counterpart) for letting game time pass: `/tick N` runs N server
// ticks at once, on the server thread, then answers with the world time.
package net.minecraft.command;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentTranslation;

public class CommandTick extends CommandBase {

    @Override
    public String func_71517_b() {
        return "tick";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.tick.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 1) {
            throw new WrongUsageException("commands.tick.usage");
        }
        int count = func_175764_a(args[0], 1, Integer.MAX_VALUE);
        for (int i = 0; i < count; i++) {
            server.func_71217_p();
        }
        sender.func_145747_a(new TextComponentTranslation("commands.tick.success", count,
                sender.func_130014_f_().func_82737_E()));
    }
}
