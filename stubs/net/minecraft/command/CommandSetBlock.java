// Stand-in for Minecraft 1.12.2's net.minecraft.command.CommandSetBlock: `/setblock x y z <block> [meta]`
// puts the block's state (from its metadata) at the position, notifying neighbours.
package net.minecraft.command;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public class CommandSetBlock extends CommandBase {

    @Override
    public String func_71517_b() {
        return "setblock";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.setblock.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // Only an optional numeric metadata may follow the block, while vanilla also takes a
        // variant string, an old-block mode (replace, destroy or keep) and a data tag.
        if (args.length < 4) {
            throw new WrongUsageException("commands.setblock.usage");
        }
        BlockPos pos = parseBlockPos(args, 0);
        IBlockState state = parseState(args, 3);
        World world = sender.func_130014_f_();
        // Only the build height is checked, while vanilla also refuses a position whose chunk is
        // not loaded.
        if (world.func_189509_E(pos)) {
            throw new CommandException("commands.setblock.outOfWorld");
        }
        if (!world.func_180501_a(pos, state, 3)) {
            throw new CommandException("commands.setblock.noChange");
        }
        sender.func_145747_a(new TextComponentTranslation("commands.setblock.success"));
    }

    /** Three whole-number coordinates starting at args[start]. */
    static BlockPos parseBlockPos(String[] args, int start) throws NumberInvalidException {
        return new BlockPos(func_175755_a(args[start]), func_175755_a(args[start + 1]), func_175755_a(args[start + 2]));
    }

    /** A registered block's name at args[index], then an optional metadata 0-15 (default 0). */
    static IBlockState parseState(String[] args, int index) throws NumberInvalidException {
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(args[index]));
        if (block == null) {
            throw new NumberInvalidException("commands.give.block.notFound", args[index]);
        }
        int meta = args.length > index + 1 ? func_175764_a(args[index + 1], 0, 15) : 0;
        return block.func_176203_a(meta);
    }
}
