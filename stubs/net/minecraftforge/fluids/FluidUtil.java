// Stand-in for Forge 1.12.2's net.minecraftforge.fluids.FluidUtil: helpers that find the fluid handler
// of an item stack or a block (a tile entity's, or a wrapper around a fluid block), move fluid between
// a held container and a block, and name the filled vanilla bucket of a fluid.
package net.minecraftforge.fluids;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fluids.capability.CapabilityFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import net.minecraftforge.fluids.capability.wrappers.FluidBlockWrapper;

public class FluidUtil {
    private FluidUtil() {
    }

    /**
     * The fluid handler of a one-item copy of the stack (so using it never changes the given stack;
     * the changed container is the handler's getContainer()), or null when the item has none.
     */
    @Nullable
    public static IFluidHandlerItem getFluidHandler(ItemStack itemStack) {
        if (itemStack.func_190926_b()) {
            return null;
        }
        ItemStack copy = itemStack.func_77946_l();
        copy.func_190920_e(1);
        if (!copy.hasCapability(CapabilityFluidHandler.FLUID_HANDLER_ITEM_CAPABILITY, null)) {
            return null;
        }
        return copy.getCapability(CapabilityFluidHandler.FLUID_HANDLER_ITEM_CAPABILITY, null);
    }

    /**
     * The fluid handler at pos on the given side: the tile entity's, or for a fluid block (an
     * IFluidBlock) a wrapper that fills and drains the block; null when there is neither.
     */
    @Nullable
    public static IFluidHandler getFluidHandler(World world, BlockPos pos, @Nullable EnumFacing side) {
        TileEntity tile = world.func_175625_s(pos);
        if (tile != null && tile.hasCapability(CapabilityFluidHandler.FLUID_HANDLER_CAPABILITY, side)) {
            return tile.getCapability(CapabilityFluidHandler.FLUID_HANDLER_CAPABILITY, side);
        }
        Block block = world.func_180495_p(pos).func_177230_c();
        if (block instanceof IFluidBlock) {
            return new FluidBlockWrapper((IFluidBlock) block, world, pos);
        }
        return null;
    }

    /**
     * The player uses the held container on the block's fluid handler: first the container is filled
     * from the block, otherwise it is emptied into the block. One item of the held stack becomes the
     * resulting container (creative players keep their stack). Returns whether any fluid moved.
     */
    public static boolean interactWithFluidHandler(EntityPlayer player, EnumHand hand, World world, BlockPos pos,
                                                   @Nullable EnumFacing side) {
        ItemStack held = player.func_184586_b(hand);
        if (held.func_190926_b()) {
            return false;
        }
        IFluidHandler blockHandler = getFluidHandler(world, pos, side);
        if (blockHandler == null) {
            return false;
        }
        IFluidHandlerItem itemHandler = getFluidHandler(held);
        if (itemHandler == null) {
            return false;
        }
        FluidStack moved = transfer(blockHandler, itemHandler);
        boolean filledContainer = moved != null;
        if (moved == null) {
            moved = transfer(itemHandler, blockHandler);
        }
        if (moved == null) {
            return false;
        }
        world.func_184133_a(null, pos, filledContainer ? moved.getFluid().getFillSound(moved)
                : moved.getFluid().getEmptySound(moved), SoundCategory.BLOCKS, 1.0F, 1.0F);
        if (player.field_71075_bZ.field_75098_d) {
            return true;
        }
        ItemStack result = itemHandler.getContainer();
        if (held.getCount() == 1) {
            player.func_184611_a(hand, result);
        } else {
            held.func_190918_g(1);
            if (!result.func_190926_b()) {
                world.func_72838_d(new EntityItem(world, player.field_70165_t, player.field_70163_u, player.field_70161_v, result));
            }
        }
        return true;
    }

    /** Moves as much fluid as both sides allow from one handler to the other; null when none moves. */
    @Nullable
    private static FluidStack transfer(IFluidHandler from, IFluidHandler to) {
        FluidStack available = from.drain(Integer.MAX_VALUE, false);
        if (available == null || available.amount <= 0) {
            return null;
        }
        int accepted = to.fill(available, false);
        if (accepted <= 0) {
            return null;
        }
        FluidStack request = available.copy();
        request.amount = accepted;
        FluidStack drained = from.drain(request, true);
        if (drained == null || drained.amount <= 0) {
            return null;
        }
        to.fill(drained, true);
        return drained;
    }

    /** The vanilla filled bucket of water or lava; the empty stack for any other fluid. */
    public static ItemStack getFilledBucket(FluidStack fluidStack) {
        Fluid fluid = fluidStack.getFluid();
        if (fluid == FluidRegistry.WATER) {
            return new ItemStack(Items.field_151131_as);
        }
        if (fluid == FluidRegistry.LAVA) {
            return new ItemStack(Items.field_151129_at);
        }
        return ItemStack.field_190927_a;
    }
}
