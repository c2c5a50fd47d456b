// Stand-in for what Minecraft 1.12.2 (with Forge) does when a player right-clicks with the mouse, for
// the console verbs /use and /useitem: a click on a block face (PlayerInteractionManager's
// processRightClickBlock: the item's onItemUseFirst, then the block's onBlockActivated unless the
// player sneaks with an item that does not let sneaking through, then the item's onItemUse, with
// Forge's PlaceEvent for each cell it changed), a click in the air (processRightClick: the item's
// onItemRightClick, whose resulting stack goes to the hand), and the client's order over the hands
// (main hand, then off hand; after a block click that did not succeed, the same hand's item is used
// in the air). Each call is listed as "<hand> <method> <result>". It also finds the logged-in player
// and prints what that player was told and holds, as its screen would show.
package net.minecraft.command;

import java.util.List;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.world.BlockEvent;

public final class PlayerVerbs {
    private PlayerVerbs() {
    }

    /** The player the console's verbs act for: the first one logged in. */
    public static EntityPlayerMP player(MinecraftServer server) throws PlayerNotFoundException {
        List<EntityPlayerMP> players = server.func_184103_al().getPlayers();
        if (players.isEmpty()) {
            throw new PlayerNotFoundException("commands.generic.player.unspecified");
        }
        return players.get(0);
    }

    /** Prints the messages the player got since the last report ("[name] text"), then its hands and inventory. */
    public static void report(ICommandSender sender, EntityPlayerMP player) {
        for (ITextComponent message : player.takeMessages()) {
            say(sender, "[" + player.func_70005_c_() + "] " + message.getUnformattedText());
        }
        String hands = player.func_70005_c_() + " holds " + describe(player.func_184586_b(EnumHand.MAIN_HAND));
        ItemStack offHand = player.func_184586_b(EnumHand.OFF_HAND);
        if (!offHand.func_190926_b()) {
            hands += " (off hand: " + describe(offHand) + ")";
        }
        say(sender, player.getInventory().isEmpty() ? hands : hands + "; inventory: " + player.getInventory());
    }

    public static String describe(ItemStack stack) {
        return stack.func_190926_b() ? "nothing" : stack.toString();
    }

    static void say(ICommandSender sender, String text) {
        sender.func_145747_a(new TextComponentString(text));
    }

    /** A right-click on the face of the block at pos, hit at (hitX, hitY, hitZ) inside the cell. */
    public static void useOnBlock(EntityPlayerMP player, BlockPos pos, EnumFacing face, float hitX, float hitY,
                                  float hitZ, List<String> calls) {
        for (EnumHand hand : EnumHand.values()) {
            ItemStack before = player.func_184586_b(hand);
            if (clickBlock(player, pos, face, hand, hitX, hitY, hitZ, calls) == EnumActionResult.SUCCESS) {
                return;
            }
            if (!before.func_190926_b() && useItem(player, hand, calls) == EnumActionResult.SUCCESS) {
                return;
            }
        }
    }

    /** A right-click in the air: each hand's item in turn until one succeeds. */
    public static void useInAir(EntityPlayerMP player, List<String> calls) {
        for (EnumHand hand : EnumHand.values()) {
            if (useItem(player, hand, calls) == EnumActionResult.SUCCESS) {
                return;
            }
        }
    }

    private static EnumActionResult clickBlock(EntityPlayerMP player, BlockPos pos, EnumFacing face, EnumHand hand,
                                               float hitX, float hitY, float hitZ, List<String> calls) {
        World world = player.field_70170_p;
        ItemStack stack = player.func_184586_b(hand);
        if (player.func_175149_v()) {
            return EnumActionResult.PASS;
        }
        if (!stack.func_190926_b()) {
            EnumActionResult first = stack.func_77973_b().onItemUseFirst(player, world, pos, face, hitX, hitY, hitZ, hand);
            calls.add(hand + " onItemUseFirst " + first);
            keepHand(player, hand);
            if (first != EnumActionResult.PASS) {
                return first;
            }
        }
        if (!player.func_70093_af() || (bypassesSneak(player, EnumHand.MAIN_HAND, pos)
                && bypassesSneak(player, EnumHand.OFF_HAND, pos))) {
            IBlockState state = world.func_180495_p(pos);
            boolean activated = state.func_177230_c().func_180639_a(world, pos, state, player, hand, face, hitX, hitY, hitZ);
            calls.add(hand + " onBlockActivated " + activated);
            keepHand(player, hand);
            if (activated) {
                return EnumActionResult.SUCCESS;
            }
        }
        stack = player.func_184586_b(hand);
        if (stack.func_190926_b()) {
            return EnumActionResult.PASS;
        }
        ItemStack copy = stack.func_77946_l();
        BlockPos[] cells = {pos, pos.func_177972_a(face)};
        IBlockState[] old = {world.func_180495_p(cells[0]), world.func_180495_p(cells[1])};
        EnumActionResult result = stack.func_77973_b().onItemUse(player, world, pos, hand, face, hitX, hitY, hitZ);
        calls.add(hand + " onItemUse " + result);
        for (int i = 0; i < cells.length && result == EnumActionResult.SUCCESS; i++) {
            if (world.func_180495_p(cells[i]) != old[i]) {
                BlockEvent.PlaceEvent event = new BlockEvent.PlaceEvent(new BlockSnapshot(world, cells[i], old[i]),
                        world.func_180495_p(cells[i].func_177972_a(face.func_176734_d())), player, hand);
                if (MinecraftForge.EVENT_BUS.post(event)) {
                    world.func_180501_a(cells[i], old[i], 3);
                    player.func_184611_a(hand, copy);
                    calls.add("PlaceEvent canceled");
                    return EnumActionResult.FAIL;
                }
            }
        }
        keepHand(player, hand);
        return result;
    }

    /** Forge: an empty hand, or an item that says so, lets a sneaking player still use blocks. */
    private static boolean bypassesSneak(EntityPlayerMP player, EnumHand hand, BlockPos pos) {
        ItemStack stack = player.func_184586_b(hand);
        return stack.func_190926_b() || stack.func_77973_b().doesSneakBypassUse(stack, player.field_70170_p, pos, player);
    }

    private static EnumActionResult useItem(EntityPlayerMP player, EnumHand hand, List<String> calls) {
        ItemStack stack = player.func_184586_b(hand);
        if (stack.func_190926_b() || player.func_175149_v()) {
            return EnumActionResult.PASS;
        }
        ActionResult<ItemStack> result = stack.func_77973_b().func_77659_a(player.field_70170_p, player, hand);
        calls.add(hand + " onItemRightClick " + result.getType());
        player.func_184611_a(hand, result.getResult());
        keepHand(player, hand);
        return result.getType();
    }

    /** A used-up stack leaves the hand empty. */
    private static void keepHand(EntityPlayerMP player, EnumHand hand) {
        if (player.func_184586_b(hand).func_190926_b()) {
            player.func_184611_a(hand, ItemStack.field_190927_a);
        }
    }
}
