// Stand-in for Minecraft 1.12.2's net.minecraft.command.CommandGive, for the logged-in player:
// `/give [Player] <item> [count] [meta]` gives a stack of the registered item; it goes into the main
// hand when that is empty, else into the inventory (what does not fit is dropped at the player's
// feet). It answers with the vanilla line and what the player holds.
package net.minecraft.command;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public class CommandGive extends CommandBase {

    @Override
    public String func_71517_b() {
        return "give";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.give.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        EntityPlayerMP player = PlayerVerbs.player(server);
        int first = args.length > 0 && args[0].equals(player.func_70005_c_()) ? 1 : 0;
        if (args.length < first + 1 || args.length > first + 3) {
            throw new WrongUsageException("commands.give.usage");
        }
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(args[first]));
        if (item == null) {
            throw new CommandException("commands.give.item.notFound", args[first]);
        }
        int count = args.length > first + 1 ? func_175764_a(args[first + 1], 1, 64) : 1;
        int meta = args.length > first + 2 ? func_175764_a(args[first + 2], 0, Short.MAX_VALUE) : 0;
        ItemStack stack = new ItemStack(item, count, meta);
        String name = stack.func_82833_r();
        if (player.func_184586_b(EnumHand.MAIN_HAND).func_190926_b()) {
            player.func_184611_a(EnumHand.MAIN_HAND, stack);
        } else if (!player.addToInventory(stack)) {
            Block.func_180635_a(player.field_70170_p, player.func_180425_c(), stack);
        }
        sender.func_145747_a(new TextComponentTranslation("commands.give.success", name, count, player.func_70005_c_()));
        PlayerVerbs.report(sender, player);
    }
}
