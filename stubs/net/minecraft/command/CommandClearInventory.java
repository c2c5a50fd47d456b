// Stand-in for Minecraft 1.12.2's net.minecraft.command.CommandClearInventory, for the logged-in
// player: `/clear` empties its hands and inventory, so that the next /give lands in the hand.
package net.minecraft.command;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextComponentTranslation;

public class CommandClearInventory extends CommandBase {

    @Override
    public String func_71517_b() {
        return "clear";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.clear.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // Any argument is refused here, while vanilla /clear accepts a player, an item, data, a
        // maximum count and a data tag.
        if (args.length > 0) {
            throw new WrongUsageException("commands.clear.usage");
        }
        EntityPlayerMP player = PlayerVerbs.player(server);
        int removed = 0;
        for (EnumHand hand : EnumHand.values()) {
            removed += player.func_184586_b(hand).getCount();
            player.func_184611_a(hand, ItemStack.field_190927_a);
        }
        for (ItemStack stack : player.getInventory()) {
            removed += stack.getCount();
        }
        player.getInventory().clear();
        // Reports success even when nothing was removed, where vanilla throws
        // commands.clear.failure instead.
        sender.func_145747_a(new TextComponentTranslation("commands.clear.success", player.func_70005_c_(), removed));
    }
}
