// Stand-in for Minecraft 1.12.2's net.minecraft.command.CommandTP, for the logged-in player only:
// `/tp x y z [yaw pitch]` moves the player there and turns it (yaw 0 looks south, 90 west; pitch 90
// looks down). A whole x or z means the middle of that block, as in vanilla.
package net.minecraft.command;

import java.util.Locale;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentTranslation;

public class CommandTp extends CommandBase {

    @Override
    public String func_71517_b() {
        return "tp";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.tp.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 3 && args.length != 5) {
            throw new WrongUsageException("commands.tp.usage");
        }
        EntityPlayerMP player = PlayerVerbs.player(server);
        double x = parseNumber(args[0]) + (args[0].contains(".") ? 0.0D : 0.5D);
        double y = parseNumber(args[1]);
        double z = parseNumber(args[2]) + (args[2].contains(".") ? 0.0D : 0.5D);
        float yaw = args.length == 5 ? (float) parseNumber(args[3]) : player.rotationYaw;
        float pitch = args.length == 5 ? (float) parseNumber(args[4]) : player.rotationPitch;
        player.setPositionAndRotation(x, y, z, yaw, pitch);
        sender.func_145747_a(new TextComponentTranslation("commands.tp.success.coordinates", player.func_70005_c_(),
                String.format(Locale.ROOT, "%.2f", x), String.format(Locale.ROOT, "%.2f", y),
                String.format(Locale.ROOT, "%.2f", z)));
    }

    static double parseNumber(String input) throws NumberInvalidException {
        try {
            return Double.parseDouble(input);
        } catch (NumberFormatException e) {
            throw new NumberInvalidException("commands.generic.num.invalid", input);
        }
    }
}
