// Stand-in for Weather2's console command that sets its wind: `/wind <angle degrees> <speed>` sets the
// direction and speed that WindReader answers. The stand-in FML loader registers it at server start,
// only when the start names "weather2" among the present mods.
package weather2;

import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.NumberInvalidException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;
import weather2.weathersystem.wind.WindReader;

public class CommandWind extends CommandBase {

    @Override
    public String func_71517_b() {
        return "wind";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/wind <angle degrees> <speed>";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 2) {
            throw new WrongUsageException(this.func_71518_a(sender));
        }
        float angle;
        float speed;
        try {
            angle = Float.parseFloat(args[0]);
            speed = Float.parseFloat(args[1]);
        } catch (NumberFormatException e) {
            throw new NumberInvalidException("commands.generic.num.invalid", String.join(" ", args));
        }
        WindReader.setWind(angle, speed);
        sender.func_145747_a(new TextComponentString(String.format(Locale.ROOT,
                "Weather2 wind: angle %.1f degrees, speed %.2f", angle, speed)));
    }
}
