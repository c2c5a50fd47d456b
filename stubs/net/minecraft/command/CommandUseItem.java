// Stand-in console verb (no vanilla counterpart) for a player's right-click toward where it looks
// (set by /tp): `/useitem [sneak]` uses the held item in the air (see PlayerVerbs); the item finds
// its own target along the player's look. It answers like /use.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public class CommandUseItem extends CommandBase {

    @Override
    public String func_71517_b() {
        return "useitem";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.useitem.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        boolean sneak = args.length == 1 && "sneak".equals(args[0]);
        if (args.length > 1 || (args.length == 1 && !sneak)) {
            throw new WrongUsageException("commands.useitem.usage");
        }
        EntityPlayerMP player = PlayerVerbs.player(server);
        List<String> calls = new ArrayList<String>();
        player.setSneaking(sneak);
        try {
            PlayerVerbs.useInAir(player, calls);
        } finally {
            player.setSneaking(false);
        }
        PlayerVerbs.say(sender, "Used item: " + (calls.isEmpty() ? "nothing happened" : String.join(", ", calls)));
        PlayerVerbs.report(sender, player);
    }
}
