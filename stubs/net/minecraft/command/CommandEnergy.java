// Stand-in console verb (no vanilla counterpart) for what another mod's cable does to a block through
// Forge Energy: `/energy x y z <FE> [face]` offers that much energy to the tile entity's energy
// capability on the given side (none: no side) and answers how much it accepted and now stores.
package net.minecraft.command;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.translation.LanguageMap;
import net.minecraftforge.energy.CapabilityEnergy;
import net.minecraftforge.energy.IEnergyStorage;

public class CommandEnergy extends CommandBase {
    static {
        LanguageMap.inject(new ByteArrayInputStream(String.join("\n",
                "commands.energy.usage=/energy <x> <y> <z> <FE> [face]",
                "commands.energy.none=No energy storage at %s %s %s",
                "commands.energy.received=Accepted %s of %s FE, now storing %s of %s FE").getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public String func_71517_b() {
        return "energy";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.energy.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 4 && args.length != 5) {
            throw new WrongUsageException("commands.energy.usage");
        }
        BlockPos pos = CommandSetBlock.parseBlockPos(args, 0);
        int offered = func_175764_a(args[3], 1, Integer.MAX_VALUE);
        EnumFacing side = args.length == 5 ? EnumFacing.byName(args[4]) : null;
        if (args.length == 5 && side == null) {
            throw new WrongUsageException("commands.energy.usage");
        }
        TileEntity tile = sender.func_130014_f_().func_175625_s(pos);
        IEnergyStorage storage = tile != null && tile.hasCapability(CapabilityEnergy.ENERGY, side)
                ? tile.getCapability(CapabilityEnergy.ENERGY, side) : null;
        if (storage == null) {
            throw new CommandException("commands.energy.none", args[0], args[1], args[2]);
        }
        int accepted = storage.receiveEnergy(offered, false);
        sender.func_145747_a(new TextComponentTranslation("commands.energy.received", accepted, offered,
                storage.getEnergyStored(), storage.getMaxEnergyStored()));
    }
}
