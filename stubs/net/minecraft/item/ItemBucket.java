// Stand-in for Minecraft 1.12.2's net.minecraft.item.ItemBucket (with Forge's bucket event): an empty
// bucket or one holding a liquid block. Right-click looks for the block in reach (liquids too when
// empty) and posts Forge's FillBucketEvent first; when no subscriber decides, an empty bucket takes a
// water or lava source and a filled one places its liquid in the hit cell (when replaceable) or in
// front of the hit face.
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLiquid;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.minecraftforge.event.ForgeEventFactory;

public class ItemBucket extends Item {
    private final Block containedBlock;

    public ItemBucket(Block containedBlock) {
        this.containedBlock = containedBlock;
        this.func_77625_d(containedBlock == Blocks.field_150350_a ? 16 : 1);
    }

    /** onItemRightClick */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        boolean empty = this.containedBlock == Blocks.field_150350_a;
        ItemStack stack = player.func_184586_b(hand);
        RayTraceResult target = this.func_77621_a(world, player, empty);
        ActionResult<ItemStack> decided = ForgeEventFactory.onBucketUse(player, world, stack, target);
        if (decided != null) {
            return decided;
        }
        if (target == null || target.field_72313_a != RayTraceResult.Type.BLOCK) {
            return new ActionResult<ItemStack>(EnumActionResult.PASS, stack);
        }
        BlockPos pos = target.func_178782_a();
        if (empty) {
            IBlockState state = world.func_180495_p(pos);
            Material material = state.func_185904_a();
            Item filled = material == Material.field_151586_h ? Items.field_151131_as
                    : material == Material.field_151587_i ? Items.field_151129_at : null;
            if (filled == null || !(state.func_177230_c() instanceof BlockLiquid)
                    || state.func_177229_b(BlockLiquid.field_176367_b) != 0
                    || !player.func_175151_a(pos, target.field_178784_b, stack)) {
                return new ActionResult<ItemStack>(EnumActionResult.FAIL, stack);
            }
            world.func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), 11);
            return new ActionResult<ItemStack>(EnumActionResult.SUCCESS, fillInHand(player, stack, new ItemStack(filled)));
        }
        BlockPos placePos = world.func_180495_p(pos).func_177230_c().func_176200_f(world, pos)
                ? pos : pos.func_177972_a(target.field_178784_b);
        if (!player.func_175151_a(placePos, target.field_178784_b, stack)
                || !world.func_180495_p(placePos).func_177230_c().func_176200_f(world, placePos)) {
            return new ActionResult<ItemStack>(EnumActionResult.FAIL, stack);
        }
        world.func_180501_a(placePos, this.containedBlock.func_176223_P(), 11);
        return new ActionResult<ItemStack>(EnumActionResult.SUCCESS,
                player.field_71075_bZ.field_75098_d ? stack : new ItemStack(Items.field_151133_ar));
    }

    /**
     * The hand's stack after one bucket of it became the filled one: a creative player keeps its
     * bucket; a single bucket becomes the filled one; otherwise the filled one goes to the inventory
     * (or is dropped at the player's feet when that is full).
     */
    public static ItemStack fillInHand(EntityPlayer player, ItemStack stack, ItemStack filled) {
        if (player.field_71075_bZ.field_75098_d) {
            return stack;
        }
        stack.func_190918_g(1);
        if (stack.func_190926_b()) {
            return filled;
        }
        if (!player.addToInventory(filled)) {
            Block.func_180635_a(player.field_70170_p, player.func_180425_c(), filled);
        }
        return stack;
    }
}
