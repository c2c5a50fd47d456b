// Stand-in console verb (no vanilla counterpart) for what another mod's pump or tank does to a block
// through Forge's fluid API: `/fluidhandler x y z drain <mB>` drains up to that much from the fluid
// handler at the position (FluidUtil.getFluidHandler, which wraps a fluid block), and
// `/fluidhandler x y z fill <fluid> <mB>` fills that much of a registered fluid into it.
package net.minecraft.command;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.translation.LanguageMap;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidRegistry;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandler;

/**
 * Parses a position, asks Forge's FluidUtil for the fluid handler there with no side, then either
 * drains up to the given amount or fills the named registered fluid, acting for real rather than
 * simulating, and reports the amount through message keys the static block adds to the language
 * map; amounts below 1 are rejected.
 */
public class CommandFluidHandler extends CommandBase {
    static {
        LanguageMap.inject(new ByteArrayInputStream(String.join("\n",
                "commands.fluidhandler.usage=/fluidhandler <x> <y> <z> drain <mB> | fill <fluid> <mB>",
                "commands.fluidhandler.none=No fluid handler at %s %s %s",
                "commands.fluidhandler.unknownFluid=Unknown fluid %s",
                "commands.fluidhandler.drained=Drained %s mB of %s",
                "commands.fluidhandler.drainedNothing=Drained nothing",
                "commands.fluidhandler.filled=Filled %s mB of %s").getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public String func_71517_b() {
        return "fluidhandler";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.fluidhandler.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 5) {
            throw new WrongUsageException("commands.fluidhandler.usage");
        }
        BlockPos pos = CommandSetBlock.parseBlockPos(args, 0);
        IFluidHandler handler = FluidUtil.getFluidHandler(sender.func_130014_f_(), pos, null);
        if (handler == null) {
            throw new CommandException("commands.fluidhandler.none", args[0], args[1], args[2]);
        }
        if (args[3].equals("drain") && args.length == 5) {
            FluidStack drained = handler.drain(func_175764_a(args[4], 1, Integer.MAX_VALUE), true);
            if (drained == null) {
                sender.func_145747_a(new TextComponentTranslation("commands.fluidhandler.drainedNothing"));
            } else {
                sender.func_145747_a(new TextComponentTranslation("commands.fluidhandler.drained", drained.amount,
                        drained.getFluid().getName()));
            }
        } else if (args[3].equals("fill") && args.length == 6) {
            Fluid fluid = FluidRegistry.getFluid(args[4]);
            if (fluid == null) {
                throw new CommandException("commands.fluidhandler.unknownFluid", args[4]);
            }
            int filled = handler.fill(new FluidStack(fluid, func_175764_a(args[5], 1, Integer.MAX_VALUE)), true);
            sender.func_145747_a(new TextComponentTranslation("commands.fluidhandler.filled", filled, fluid.getName()));
        } else {
            throw new WrongUsageException("commands.fluidhandler.usage");
        }
    }
}
