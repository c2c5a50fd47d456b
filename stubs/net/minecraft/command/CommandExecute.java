// Stand-in for Minecraft 1.12.2's net.minecraft.command.CommandExecute, for a logged-in player at its
// own position only: `/execute <player> ~ ~ ~ <command>` runs the command with that player as its
// sender and the permission of whoever typed /execute; what the command tells the player is passed
// back to that sender.
package net.minecraft.command;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.translation.LanguageMap;

public class CommandExecute extends CommandBase {
    static {
        LanguageMap.inject(new ByteArrayInputStream(String.join("\n",
                "commands.execute.usage=/execute <player> ~ ~ ~ <command>",
                "commands.generic.player.notFound=That player cannot be found").getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public String func_71517_b() {
        return "execute";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.execute.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 5 || !args[1].equals("~") || !args[2].equals("~") || !args[3].equals("~")) {
            throw new WrongUsageException("commands.execute.usage");
        }
        EntityPlayerMP player = null;
        for (EntityPlayerMP candidate : server.func_184103_al().getPlayers()) {
            if (candidate.func_70005_c_().equals(args[0])) {
                player = candidate;
            }
        }
        if (player == null) {
            throw new PlayerNotFoundException("commands.generic.player.notFound");
        }
        String name = args[4].startsWith("/") ? args[4].substring(1) : args[4];
        ICommand command = server.func_71187_D().func_71555_a().get(name);
        if (command == null) {
            throw new CommandException("commands.generic.notFound");
        }
        if (!command.func_184882_a(server, sender)) {
            throw new CommandException("commands.generic.permission");
        }
        // Messages the player already had stay with the player; the command's go to the sender.
        List<ITextComponent> earlier = player.takeMessages();
        try {
            command.func_184881_a(server, player, Arrays.copyOfRange(args, 5, args.length));
        } finally {
            List<ITextComponent> answers = player.takeMessages();
            for (ITextComponent message : earlier) {
                player.func_145747_a(message);
            }
            for (ITextComponent message : answers) {
                sender.func_145747_a(message);
            }
        }
    }
}
