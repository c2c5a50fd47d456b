// Stand-in for Minecraft 1.12.2's net.minecraft.command.CommandFill: `/fill x1 y1 z1 x2 y2 z2 <block>
// [meta]` puts the state in every cell of the box (at most 32768), then notifies the neighbours of
// every changed cell.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.state.IBlockState;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.World;

public class CommandFill extends CommandBase {
    private static final int MAX_BLOCKS = 32768;

    @Override
    public String func_71517_b() {
        return "fill";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.fill.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // Words after the metadata are ignored, while vanilla reads a fill mode there (replace,
        // destroy, keep, hollow or outline) and then a data tag.
        if (args.length < 7) {
            throw new WrongUsageException("commands.fill.usage");
        }
        BlockPos a = CommandSetBlock.parseBlockPos(args, 0);
        BlockPos b = CommandSetBlock.parseBlockPos(args, 3);
        IBlockState state = CommandSetBlock.parseState(args, 6);
        BlockPos min = new BlockPos(Math.min(a.func_177958_n(), b.func_177958_n()), Math.min(a.func_177956_o(), b.func_177956_o()),
                Math.min(a.func_177952_p(), b.func_177952_p()));
        BlockPos max = new BlockPos(Math.max(a.func_177958_n(), b.func_177958_n()), Math.max(a.func_177956_o(), b.func_177956_o()),
                Math.max(a.func_177952_p(), b.func_177952_p()));
        long count = (long) (max.func_177958_n() - min.func_177958_n() + 1) * (max.func_177956_o() - min.func_177956_o() + 1)
                * (max.func_177952_p() - min.func_177952_p() + 1);
        if (count > MAX_BLOCKS) {
            throw new CommandException("commands.fill.tooManyBlocks", count, MAX_BLOCKS);
        }
        World world = sender.func_130014_f_();
        // Only the build height is checked here, while vanilla also needs the chunks to be loaded,
        // and it fails with commands.fill.outOfWorld rather than this setblock key.
        if (world.func_189509_E(min) || world.func_189509_E(max)) {
            throw new CommandException("commands.setblock.outOfWorld");
        }
        List<BlockPos> changed = new ArrayList<BlockPos>();
        for (int x = min.func_177958_n(); x <= max.func_177958_n(); x++) {
            for (int y = min.func_177956_o(); y <= max.func_177956_o(); y++) {
                for (int z = min.func_177952_p(); z <= max.func_177952_p(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (world.func_180501_a(pos, state, 2)) {
                        changed.add(pos);
                    }
                }
            }
        }
        for (BlockPos pos : changed) {
            world.func_175685_c(pos, state.func_177230_c(), false);
        }
        if (changed.isEmpty()) {
            throw new CommandException("commands.fill.failed");
        }
        sender.func_145747_a(new TextComponentTranslation("commands.fill.success", changed.size()));
    }
}
