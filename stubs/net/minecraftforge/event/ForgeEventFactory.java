// Stand-in for Forge 1.12.2's net.minecraftforge.event.ForgeEventFactory: posts Forge events on the main
// bus for the game code and returns what the subscribers decided.
package net.minecraftforge.event;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemBucket;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.fml.common.eventhandler.Event;

public class ForgeEventFactory {
    private ForgeEventFactory() {
    }

    /** Fluid at liquidPos is about to make state at pos; returns the state to place. */
    public static IBlockState fireFluidPlaceBlockEvent(World world, BlockPos pos, BlockPos liquidPos, IBlockState state) {
        BlockEvent.FluidPlaceBlockEvent event = new BlockEvent.FluidPlaceBlockEvent(world, pos, liquidPos, state);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getNewState();
    }

    /**
     * A bucket is used on target: posts FillBucketEvent. Canceled: the use fails. Result ALLOW: the
     * bucket becomes the filled bucket the subscriber set (see ItemBucket.fillInHand). Otherwise
     * null, and the bucket does its own work.
     */
    @Nullable
    public static ActionResult<ItemStack> onBucketUse(EntityPlayer player, World world, ItemStack stack,
                                                      @Nullable RayTraceResult target) {
        FillBucketEvent event = new FillBucketEvent(player, stack, world, target);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return new ActionResult<ItemStack>(EnumActionResult.FAIL, stack);
        }
        if (event.getResult() == Event.Result.ALLOW) {
            return new ActionResult<ItemStack>(EnumActionResult.SUCCESS,
                    ItemBucket.fillInHand(player, stack, event.getFilledBucket()));
        }
        return null;
    }
}
