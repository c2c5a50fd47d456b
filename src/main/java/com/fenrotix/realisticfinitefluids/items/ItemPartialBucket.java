/*
 * Fluid container item whose Forge fluid capability holds up to 1000 mB counted in 125 mB levels,
 * translating between Forge amounts and the level counts used by FiniteFluidLogic and
 * FluidWorldInteractions. The handler subclass swaps the stack for a filled bucket when a fill
 * reaches capacity and for an empty bucket when drained, so callers must return
 * handler.getContainer() rather than the original stack. Right-click resolves a target fluid
 * block, then either takes levels into the container or places its levels around a position.
 * create and getFluidStack are the static ways to build and read these stacks.
 */
package com.fenrotix.realisticfinitefluids.items;

import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.templates.FluidHandlerItemStack;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * A container holding a fraction of a bucket of fluid, counted in levels of {@link #MB_PER_LEVEL}.
 *
 * <p>Becomes a regular filled bucket when full and an empty bucket when drained. Use: take levels
 * from the targeted fluid. Sneak-use, or use while full: place the contained levels in the world.
 */
public class ItemPartialBucket extends Item {

    /**
     * Shared instance that create builds its stacks from.
     */
    public static final ItemPartialBucket INSTANCE = new ItemPartialBucket();

    public static final int MAX_LEVELS = 8;

    /**
     * 1000 / 8 gives 125 mB per level; every level count in this class is multiplied or divided by
     * it.
     */
    public static final int MB_PER_LEVEL = 1000 / MAX_LEVELS;

    public static final int CAPACITY_MB = MB_PER_LEVEL * MAX_LEVELS;

    public ItemPartialBucket() {
        func_77625_d(1);
        func_77655_b("partial_bucket");
        setRegistryName("realisticfinitefluids", "partial_bucket");
        func_77637_a(null);
    }

    @Override
    public net.minecraftforge.common.capabilities.ICapabilityProvider initCapabilities(
            ItemStack stack, @Nullable net.minecraft.nbt.NBTTagCompound nbt) {
        // Each stack gets its own handler sized to CAPACITY_MB, which keeps the fluid on that
        // stack.
        return new PartialBucketFluidHandler(stack, CAPACITY_MB);
    }

    public static class PartialBucketFluidHandler extends FluidHandlerItemStack {

        public PartialBucketFluidHandler(ItemStack container, int capacity) {
            super(container, capacity);
        }

        @Override
        public int fill(FluidStack resource, boolean doFill) {
            // Only a real fill that added fluid can complete the container; simulated fills never
            // swap the stack.
            final int filledMB = super.fill(resource, doFill);
            if (doFill && filledMB > 0) {
                swapToFullBucketIfFull();
            }
            return filledMB;
        }

        @Override
        protected void setContainerToEmpty() {
            // Replacing the container, not just clearing its contents, makes a fully drained
            // partial bucket become a plain empty bucket.
            this.container = new ItemStack(Items.field_151133_ar);
        }

        private void swapToFullBucketIfFull() {
            final FluidStack contained = getFluid();
            // Example: 875 mB plus one 125 mB level reaches 1000 and swaps; anything below
            // capacity keeps the partial bucket.
            if (contained == null || contained.amount < this.capacity) {
                return;
            }
            final ItemStack fullBucket = FluidUtil.getFilledBucket(contained);
            // If no filled bucket exists for this fluid, the full partial bucket stays the
            // container.
            if (!fullBucket.func_190926_b()) {
                this.container = fullBucket;
            }
        }
    }

    public static ItemStack create(net.minecraftforge.fluids.Fluid fluid, int levels) {
        final ItemStack stack = new ItemStack(INSTANCE);
        final net.minecraftforge.fluids.capability.IFluidHandlerItem handler =
                FluidUtil.getFluidHandler(stack);
        // A missing fluid or a level count of zero or less yields the empty stack instead of an
        // empty partial bucket.
        if (handler == null || fluid == null || levels <= 0) {
            return ItemStack.field_190927_a;
        }
        // The handler caps amounts at capacity; create(fluid, 8) fills 1000 mB and returns a
        // filled bucket when one exists for the fluid.
        handler.fill(new FluidStack(fluid, levels * MB_PER_LEVEL), true);
        return handler.getContainer();
    }

    @Nullable
    public static FluidStack getFluidStack(ItemStack stack) {
        final net.minecraftforge.fluids.capability.IFluidHandlerItem handler =
                FluidUtil.getFluidHandler(stack);
        // A simulated drain of everything reads the whole contents without changing the stack;
        // null means no handler or nothing held.
        return handler == null ? null : handler.drain(Integer.MAX_VALUE, false);
    }

    @Override
    public net.minecraft.util.ActionResult<ItemStack> func_77659_a(
            World world, EntityPlayer player, EnumHand hand) {
        ItemStack stack = player.func_184586_b(hand);
        final net.minecraftforge.fluids.capability.IFluidHandlerItem handler =
                FluidUtil.getFluidHandler(stack);
        final FluidStack fluidStack = getFluidStack(stack);

        // Without a contained fluid there is no fluid index to match or place, so use fails.
        if (handler == null || fluidStack == null) {
            return new net.minecraft.util.ActionResult<>(
                    net.minecraft.util.EnumActionResult.FAIL, stack);
        }

        final net.minecraftforge.fluids.Fluid fluid = fluidStack.getFluid();
        final int fluidIndex =
                FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(fluid.getName());
        // Fluids that FiniteFluidLogic does not index cannot be taken or placed by level.
        if (fluidIndex < 0) {
            return new net.minecraft.util.ActionResult<>(
                    net.minecraft.util.EnumActionResult.FAIL, stack);
        }

        // Integer division drops leftover mB: 375 mB gives 3 levels and (1000 - 375) / 125 = 5
        // free levels; 130 mB gives 1 level and 6 free levels.
        final int currentLevels = fluidStack.amount / MB_PER_LEVEL;
        final int spaceLevels = (CAPACITY_MB - fluidStack.amount) / MB_PER_LEVEL;
        final boolean sneak = player.func_70093_af();

        BlockPos fluidPos = null;
        net.minecraft.util.EnumFacing targetSide = null;
        // The first trace, requested with true, must land on a finite fluid block; the second,
        // requested with false, supplies the solid face used when the first misses.
        net.minecraft.util.math.RayTraceResult fluidRay =
                func_77621_a(world, player, true);
        net.minecraft.util.math.RayTraceResult solidRay =
                func_77621_a(world, player, false);

        // Target a fluid block directly, or the fluid block in front of the hit solid face.
        if (fluidRay != null
                && fluidRay.field_72313_a == net.minecraft.util.math.RayTraceResult.Type.BLOCK
                && RealisticFiniteFluidFunctions.getBlock(world, fluidRay.func_178782_a(), null)
                instanceof com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid) {
            fluidPos = fluidRay.func_178782_a();
            targetSide = fluidRay.field_178784_b;
        } else if (solidRay != null
                && solidRay.field_72313_a
                == net.minecraft.util.math.RayTraceResult.Type.BLOCK) {
            BlockPos frontPos = solidRay.func_178782_a().func_177972_a(solidRay.field_178784_b);
            if (RealisticFiniteFluidFunctions.getBlock(world, frontPos, null)
                    instanceof com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid) {
                fluidPos = frontPos;
                targetSide = solidRay.field_178784_b;
            }
        }

        if (fluidPos != null) {
            Block targetBlock = RealisticFiniteFluidFunctions.getBlock(world, fluidPos, null);
            // The targeted fluid must share the contained fluid's index, so containers never mix
            // fluids; a mismatch fails for placing as well as taking.
            if (FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(targetBlock) != fluidIndex) {
                return new net.minecraft.util.ActionResult<>(
                        net.minecraft.util.EnumActionResult.FAIL, stack);
            }

            // Taking needs no sneak and at least one free level; a sneak or a full container falls
            // through to placing at this same fluid position.
            if (!sneak && spaceLevels > 0) {
                if (!player.func_175151_a(fluidPos, targetSide, stack)) {
                    return new net.minecraft.util.ActionResult<>(
                            net.minecraft.util.EnumActionResult.FAIL, stack);
                }
                // The simulated fill bounds the request by what the handler accepts, converted
                // back to whole levels.
                int acceptableLevels =
                        handler.fill(new FluidStack(fluid, spaceLevels * MB_PER_LEVEL), false)
                                / MB_PER_LEVEL;
                // takeLevels returns the levels actually removed, possibly fewer than requested;
                // only those are added to the container below.
                int takenLevels =
                        acceptableLevels <= 0
                                ? 0
                                : com.fenrotix.realisticfinitefluids.features.FluidWorldInteractions
                                .FluidItemInteractions.takeLevels(
                                world, fluidPos, fluidIndex, acceptableLevels, false);
                if (takenLevels <= 0) {
                    return new net.minecraft.util.ActionResult<>(
                            net.minecraft.util.EnumActionResult.FAIL, stack);
                }
                // This real fill may swap in a full bucket, which is why the result carries
                // handler.getContainer().
                handler.fill(new FluidStack(fluid, takenLevels * MB_PER_LEVEL), true);
                world.func_184133_a(
                        player,
                        fluidPos,
                        fluid.getFillSound(fluidStack),
                        net.minecraft.util.SoundCategory.BLOCKS,
                        1.0F,
                        1.0F);
                return new net.minecraft.util.ActionResult<>(
                        net.minecraft.util.EnumActionResult.SUCCESS, handler.getContainer());
            }
        }

        // A targeted fluid block receives the levels directly; otherwise the solid hit picks the
        // spot.
        BlockPos placePos = fluidPos;
        if (placePos == null) {
            if (solidRay == null
                    || solidRay.field_72313_a != net.minecraft.util.math.RayTraceResult.Type.BLOCK) {
                return new net.minecraft.util.ActionResult<>(
                        net.minecraft.util.EnumActionResult.FAIL, stack);
            }
            BlockPos hitPos = solidRay.func_178782_a();
            boolean hitIsReplaceable =
                    RealisticFiniteFluidFunctions.getBlock(world, hitPos,
                            RealisticFiniteFluidFunctions.getBlockState(world, hitPos))
                            .func_176200_f(world, hitPos);
            // A replaceable hit block is filled in place; any other block gets the fluid on the
            // side of the clicked face.
            placePos = hitIsReplaceable ? hitPos : hitPos.func_177972_a(solidRay.field_178784_b);
            targetSide = solidRay.field_178784_b;
        }

        if (!player.func_175151_a(placePos, targetSide, stack)) {
            return new net.minecraft.util.ActionResult<>(
                    net.minecraft.util.EnumActionResult.FAIL, stack);
        }

        // Simulate first: the returned value is the number of levels that could not be placed.
        int placeableLevels =
                currentLevels
                        - com.fenrotix.realisticfinitefluids.features.FluidWorldInteractions
                        .FluidItemInteractions.placeAround(
                        world, placePos, fluidIndex, currentLevels, true);
        // Example: with 5 levels held and 2 left over by the simulation, 3 levels are placed; if
        // none fit, use fails.
        if (placeableLevels <= 0) {
            return new net.minecraft.util.ActionResult<>(
                    net.minecraft.util.EnumActionResult.FAIL, stack);
        }

        // The real placement asks only for what the simulation accepted, so the drain below
        // matches it.
        com.fenrotix.realisticfinitefluids.features.FluidWorldInteractions.FluidItemInteractions
                .placeAround(world, placePos, fluidIndex, placeableLevels, false);
        if (!player.field_71075_bZ.field_75098_d) {
            // Skipped under the player's field_75098_d flag, so the fluid is placed while the
            // stack keeps its contents; draining to zero turns the stack into an empty bucket.
            handler.drain(placeableLevels * MB_PER_LEVEL, true);
        }
        world.func_184133_a(
                player,
                placePos,
                fluid.getEmptySound(fluidStack),
                net.minecraft.util.SoundCategory.BLOCKS,
                1.0F,
                1.0F);
        return new net.minecraft.util.ActionResult<>(
                net.minecraft.util.EnumActionResult.SUCCESS, handler.getContainer());
    }

    @Override
    public String func_77653_i(ItemStack stack) {
        FluidStack fluidStack = getFluidStack(stack);
        if (fluidStack == null) {
            return net.minecraft.util.text.translation.I18n.func_74838_a(
                    "item.realisticfinitefluids.partial_bucket.empty");
        }
        // Arguments are the localized fluid name, current whole levels, then MAX_LEVELS, e.g.
        // water with 3 and 8.
        return net.minecraft.util.text.translation.I18n.func_74837_a(
                "item.realisticfinitefluids.partial_bucket.filled",
                fluidStack.getLocalizedName(),
                fluidStack.amount / MB_PER_LEVEL,
                MAX_LEVELS);
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(
            ItemStack stack, @Nullable World world, List<String> tooltip,
            net.minecraft.client.util.ITooltipFlag flag) {
        FluidStack fluidStack = getFluidStack(stack);
        if (fluidStack != null) {
            // Unlike the name, the tooltip shows raw millibuckets, e.g. 375 / 1000 mB, including
            // any remainder below a whole level.
            tooltip.add(fluidStack.amount + " / " + CAPACITY_MB + " mB");
        }
    }

    @Override
    public boolean showDurabilityBar(ItemStack stack) {
        // No durability bar is drawn; the fill shows through the name and tooltip.
        return false;
    }
}
