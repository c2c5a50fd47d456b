// Stand-in for Forge 1.12.2's net.minecraftforge.event.ForgeEventFactory: posts Forge events on the main
// bus for the game code and returns what the subscribers decided.
package net.minecraftforge.event;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.BlockEvent;

public class ForgeEventFactory {
    private ForgeEventFactory() {
    }

    /** Fluid at liquidPos is about to make state at pos; returns the state to place. */
    public static IBlockState fireFluidPlaceBlockEvent(World world, BlockPos pos, BlockPos liquidPos, IBlockState state) {
        BlockEvent.FluidPlaceBlockEvent event = new BlockEvent.FluidPlaceBlockEvent(world, pos, liquidPos, state);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getNewState();
    }
}
