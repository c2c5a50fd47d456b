// Stand-in console verb (no vanilla counterpart) for a player's right-click on a block face:
// `/use x y z <face> [sneak] [hitX hitY hitZ]` clicks that face of the block at x y z with what the
// player holds (see PlayerVerbs), sneaking if asked. The hit point is where the mouse points on the
// face, in the cell's own coordinates (0..1); by default the middle of the face. It answers with the
// calls made and their results, what the player was told, and what the player holds afterwards.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;

public class CommandUse extends CommandBase {

    @Override
    public String func_71517_b() {
        return "use";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.use.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 4) {
            throw new WrongUsageException("commands.use.usage");
        }
        BlockPos pos = CommandSetBlock.parseBlockPos(args, 0);
        EnumFacing face = EnumFacing.byName(args[3]);
        int next = 4;
        boolean sneak = args.length > next && "sneak".equals(args[next]);
        if (sneak) {
            next++;
        }
        if (face == null || (args.length != next && args.length != next + 3)) {
            throw new WrongUsageException("commands.use.usage");
        }
        float[] hit = {0.5F + 0.5F * face.func_82601_c(), 0.5F + 0.5F * face.func_96559_d(), 0.5F + 0.5F * face.func_82599_e()};
        if (args.length == next + 3) {
            for (int i = 0; i < 3; i++) {
                hit[i] = (float) CommandTp.parseNumber(args[next + i]);
            }
        }
        EntityPlayerMP player = PlayerVerbs.player(server);
        List<String> calls = new ArrayList<String>();
        player.setSneaking(sneak);
        try {
            PlayerVerbs.useOnBlock(player, pos, face, hit[0], hit[1], hit[2], calls);
        } finally {
            player.setSneaking(false);
        }
        PlayerVerbs.say(sender, "Used on " + pos.func_177958_n() + " " + pos.func_177956_o() + " " + pos.func_177952_p()
                + " " + face.func_176610_l() + ": " + (calls.isEmpty() ? "nothing happened" : String.join(", ", calls)));
        PlayerVerbs.report(sender, player);
    }
}
