// Stand-in for Minecraft 1.12.2's net.minecraft.network.play.server.SPacketUpdateTileEntity: the
// packet that carries a tile entity's update tag (position, type number, NBT) to a client.
package net.minecraft.network.play.server;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;

public class SPacketUpdateTileEntity {
    private final BlockPos blockPos;
    private final int tileEntityType;
    private final NBTTagCompound nbt;

    public SPacketUpdateTileEntity(BlockPos blockPos, int tileEntityType, NBTTagCompound nbt) {
        this.blockPos = blockPos;
        this.tileEntityType = tileEntityType;
        this.nbt = nbt;
    }

    /** getPos */
    public BlockPos func_179823_a() {
        return this.blockPos;
    }

    /** getTileEntityType */
    public int func_148853_f() {
        return this.tileEntityType;
    }

    /** getNbtCompound */
    public NBTTagCompound func_148857_g() {
        return this.nbt;
    }
}
