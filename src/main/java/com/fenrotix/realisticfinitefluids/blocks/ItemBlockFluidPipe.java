package com.fenrotix.realisticfinitefluids.blocks;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * ItemBlock for the fluid pipe — on placement it immediately opens the connection face towards
 * the clicked surface (the block the pipe was placed on).
 */
public class ItemBlockFluidPipe extends ItemBlock {

    public ItemBlockFluidPipe(Block block) { super(block); }

    @Override
    public boolean placeBlockAt(ItemStack stack, EntityPlayer player, World world, BlockPos pos,
                                EnumFacing side, float hitX, float hitY, float hitZ,
                                IBlockState newState) {
        boolean placed = super.placeBlockAt(stack, player, world, pos, side, hitX, hitY, hitZ,
                                            newState);
        // The connection is opened only after a successful placement and only on the server.
        if (placed && !world.field_72995_K) {
            // side is the face the player clicked; opening side.opposite means
            // the pipe faces back toward the surface it was placed onto.
            BlockFluidPipe.setConnection(world, pos, side.func_176734_d(), true);
        }
        return placed;
    }
}
