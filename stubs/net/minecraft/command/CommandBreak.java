// Stand-in console verb (no vanilla counterpart) for a player breaking a block, as Minecraft 1.12.2's
// PlayerInteractionManager with Forge does: `/break x y z` posts Forge's BreakEvent (a subscriber may
// cancel it), removes the block (its breakBlock runs), and unless the player is in creative mode the
// block's harvestBlock drops its items. The stand-in does not model tools: every block is harvested
// as with the proper one. It answers with the block broken and the item entities it dropped.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.BlockEvent;

public class CommandBreak extends CommandBase {

    @Override
    public String func_71517_b() {
        return "break";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.break.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 3) {
            throw new WrongUsageException("commands.break.usage");
        }
        BlockPos pos = CommandSetBlock.parseBlockPos(args, 0);
        EntityPlayerMP player = PlayerVerbs.player(server);
        World world = player.field_70170_p;
        IBlockState state = world.func_180495_p(pos);
        String where = pos.func_177958_n() + " " + pos.func_177956_o() + " " + pos.func_177952_p();
        if (state.func_185904_a() == Material.field_151579_a) {
            PlayerVerbs.say(sender, "Nothing to break at " + where);
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(world, pos, state, player))) {
            PlayerVerbs.say(sender, "Breaking " + state + " at " + where + " was canceled");
            PlayerVerbs.report(sender, player);
            return;
        }
        TileEntity tileEntity = world.func_175625_s(pos);
        List<Entity> before = new ArrayList<Entity>(world.loadedEntityList);
        boolean removed = world.func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), 3);
        if (removed && !player.func_184812_l_()) {
            state.func_177230_c().func_180657_a(world, player, pos, state, tileEntity,
                    player.func_184614_ca().func_77946_l());
        }
        PlayerVerbs.say(sender, "Broke " + state + " at " + where);
        for (Entity entity : world.loadedEntityList) {
            if (entity instanceof EntityItem && !before.contains(entity)) {
                PlayerVerbs.say(sender, "  drop: " + PlayerVerbs.describe(((EntityItem) entity).func_92059_d()));
            }
        }
        PlayerVerbs.report(sender, player);
    }
}
