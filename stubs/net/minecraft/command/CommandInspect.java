// Stand-in console verb (no vanilla counterpart) for what F3 and looking at a block show a player:
// `/inspect x y z` answers the block state there (as stored and as drawn), for a Forge IFluidBlock its
// fluid and how full it is, with Fluidlogged API the fluid a host block holds, the tile entity's saved
// NBT, and the entities whose boxes touch the cell (a living one with its health; burning ones marked).
package net.minecraft.command;

import java.util.Locale;

import git.jbredwards.fluidlogged_api.api.util.FluidState;
import git.jbredwards.fluidlogged_api.api.util.FluidloggedUtils;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.IFluidBlock;
import net.minecraftforge.fml.common.Loader;

public class CommandInspect extends CommandBase {

    @Override
    public String func_71517_b() {
        return "inspect";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.inspect.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 3) {
            throw new WrongUsageException("commands.inspect.usage");
        }
        BlockPos pos = CommandSetBlock.parseBlockPos(args, 0);
        World world = sender.func_130014_f_();
        IBlockState state = world.func_180495_p(pos);
        Block block = state.func_177230_c();
        say(sender, "Block at " + pos.func_177958_n() + " " + pos.func_177956_o() + " " + pos.func_177952_p() + ": " + state);
        IBlockState actual = state.func_185899_b(world, pos);
        if (!actual.equals(state)) {
            say(sender, "  actual state: " + actual);
        }
        if (block instanceof IFluidBlock) {
            IFluidBlock fluidBlock = (IFluidBlock) block;
            Fluid fluid = fluidBlock.getFluid();
            say(sender, "  fluid: " + (fluid == null ? "none" : fluid.getName()) + ", filled "
                    + String.format(Locale.ROOT, "%.1f%%", fluidBlock.getFilledPercentage(world, pos) * 100.0F));
        }
        if (Loader.isModLoaded("fluidlogged_api")) {
            FluidState held = FluidloggedUtils.getFluidState(world, pos);
            if (!held.isEmpty()) {
                say(sender, "  fluidlogged: " + held.getState());
            }
        }
        TileEntity tileEntity = world.func_175625_s(pos);
        if (tileEntity != null) {
            say(sender, "  tile entity: " + tileEntity.func_189515_b(new NBTTagCompound()));
        }
        for (Entity entity : world.func_72839_b(null, new AxisAlignedBB(pos))) {
            say(sender, "  entity: " + entity + (entity instanceof EntityLivingBase
                    ? ", health " + ((EntityLivingBase) entity).getHealth() : "")
                    + (entity.func_70027_ad() ? ", burning" : ""));
        }
    }

    private static void say(ICommandSender sender, String text) {
        sender.func_145747_a(new TextComponentString(text));
    }
}
