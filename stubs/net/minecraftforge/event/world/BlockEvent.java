// Stand-in for Forge 1.12.2's net.minecraftforge.event.world.BlockEvent: events about one block position
// (broken by a player, placed by a player, neighbours notified of a change, fluid making a block).
package net.minecraftforge.event.world;

import java.util.EnumSet;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.fml.common.eventhandler.Cancelable;
import net.minecraftforge.fml.common.eventhandler.Event;

public class BlockEvent extends Event {
    private final World world;
    private final BlockPos pos;
    private final IBlockState state;

    public BlockEvent(World world, BlockPos pos, IBlockState state) {
        this.world = world;
        this.pos = pos;
        this.state = state;
    }

    public World getWorld() {
        return world;
    }

    public BlockPos getPos() {
        return pos;
    }

    public IBlockState getState() {
        return state;
    }

    /** A player is about to break the block; canceling keeps it. */
    @Cancelable
    public static class BreakEvent extends BlockEvent {
        private final EntityPlayer player;

        public BreakEvent(World world, BlockPos pos, IBlockState state, EntityPlayer player) {
            super(world, pos, state);
            this.player = player;
        }

        public EntityPlayer getPlayer() {
            return player;
        }
    }

    /** A player placed a block; the snapshot holds what the position held before. Canceling undoes it. */
    @Cancelable
    public static class PlaceEvent extends BlockEvent {
        private final EntityPlayer player;
        private final BlockSnapshot blockSnapshot;
        private final IBlockState placedBlock;
        private final IBlockState placedAgainst;
        private final EnumHand hand;

        public PlaceEvent(BlockSnapshot blockSnapshot, IBlockState placedAgainst, EntityPlayer player, EnumHand hand) {
            super(blockSnapshot.getWorld(), blockSnapshot.getPos(), blockSnapshot.getWorld().func_180495_p(blockSnapshot.getPos()));
            this.player = player;
            this.blockSnapshot = blockSnapshot;
            this.placedBlock = getState();
            this.placedAgainst = placedAgainst;
            this.hand = hand;
        }

        public EntityPlayer getPlayer() {
            return player;
        }

        public BlockSnapshot getBlockSnapshot() {
            return blockSnapshot;
        }

        public IBlockState getPlacedBlock() {
            return placedBlock;
        }

        public IBlockState getPlacedAgainst() {
            return placedAgainst;
        }

        public EnumHand getHand() {
            return hand;
        }
    }

    /** The world is about to notify the neighbours of a changed block; canceling skips the notification. */
    @Cancelable
    public static class NeighborNotifyEvent extends BlockEvent {
        private final EnumSet<EnumFacing> notifiedSides;
        private final boolean forceRedstoneUpdate;

        public NeighborNotifyEvent(World world, BlockPos pos, IBlockState state, EnumSet<EnumFacing> notifiedSides,
                                   boolean forceRedstoneUpdate) {
            super(world, pos, state);
            this.notifiedSides = notifiedSides;
            this.forceRedstoneUpdate = forceRedstoneUpdate;
        }

        public EnumSet<EnumFacing> getNotifiedSides() {
            return notifiedSides;
        }

        public boolean getForceRedstoneUpdate() {
            return forceRedstoneUpdate;
        }
    }

    /** Flowing fluid is about to make a block (e.g. lava and water making stone); the new state may be changed. */
    public static class FluidPlaceBlockEvent extends BlockEvent {
        private final BlockPos liquidPos;
        private IBlockState newState;
        private final IBlockState origState;

        public FluidPlaceBlockEvent(World world, BlockPos pos, BlockPos liquidPos, IBlockState state) {
            super(world, pos, state);
            this.liquidPos = liquidPos;
            this.newState = state;
            this.origState = world.func_180495_p(pos);
        }

        public BlockPos getLiquidPos() {
            return liquidPos;
        }

        public IBlockState getNewState() {
            return newState;
        }

        public void setNewState(IBlockState state) {
            this.newState = state;
        }

        public IBlockState getOriginalState() {
            return origState;
        }
    }
}
