package com.fenrotix.realisticfinitefluids.tileentities;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;

/**
 * Shared base for machines whose six faces can each be made <b>open or closed</b>: the open
 * bitmask starts from the subclass default, persists with the machine and is sent to the
 * client for rendering.
 */
public abstract class TileEntityFaceMask extends TileEntity {

    /** Mask with every face open; each face's bit is 1 << {@link EnumFacing#func_176745_a()}. */
    public static final byte ALL_FACES_OPEN = 0b111111;

    /** Mask with every face closed. */
    public static final byte ALL_FACES_CLOSED = 0b000000;

    private static final String OPEN_FACES_TAG = "OpenFaces";

    /**
     * The default is kept for tags that lack the mask.
     */
    protected TileEntityFaceMask(byte defaultMask) {
        this.defaultMask = defaultMask;
        this.openFacesMask = defaultMask;
    }

    private final byte defaultMask;
    private byte openFacesMask;

    /** A face is open exactly when its bit is set in the mask. */
    public boolean isFaceOpen(EnumFacing face) {
        // Example: a face with index 3 uses bit 1 << 3 = 8.
        return (this.openFacesMask & (1 << face.func_176745_a())) != 0;
    }

    /** Toggles one face, returning the new state. */
    public boolean toggleFace(EnumFacing face) {
        this.setFaceOpen(face, !this.isFaceOpen(face));
        return this.isFaceOpen(face);
    }

    /** Sets one face's state; a call that changes nothing does nothing. */
    public void setFaceOpen(EnumFacing face, boolean open) {
        // Face indices run 0 to 5, so only the low six bits are used.
        byte bit = (byte) (1 << face.func_176745_a());
        byte mask = open ? (byte) (this.openFacesMask | bit) : (byte) (this.openFacesMask & ~bit);
        // An unchanged mask returns early, so func_70296_d is not called.
        if (mask == this.openFacesMask) {
            return;
        }
        this.openFacesMask = mask;
        this.func_70296_d();
    }

    /** The raw mask: 1 (open) << {@link EnumFacing#func_176745_a()} bits. */
    public byte getOpenFacesMask() {
        return this.openFacesMask;
    }

    // --- persistence + client sync ---

    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        super.func_189515_b(compound);
        compound.func_74774_a(OPEN_FACES_TAG, this.openFacesMask);
        return compound;
    }

    @Override
    public void func_145839_a(NBTTagCompound compound) {
        super.func_145839_a(compound);
        // A tag without the key falls back to the subclass default, not to the current mask.
        this.openFacesMask = compound.func_74764_b(OPEN_FACES_TAG) ? compound.func_74771_c(OPEN_FACES_TAG) : this.defaultMask;
    }

    /** The whole saved tag goes to the client. */
    @Override
    public NBTTagCompound func_189517_E_() {
        // The client receives the full saved data, superclass fields included.
        return this.func_189515_b(new NBTTagCompound());
    }

    @javax.annotation.Nullable
    @Override
    public net.minecraft.network.play.server.SPacketUpdateTileEntity func_189518_D_() {
        return new net.minecraft.network.play.server.SPacketUpdateTileEntity(this.field_174879_c, 0, this.func_189517_E_());
    }

    @Override
    public void onDataPacket(net.minecraft.network.NetworkManager networkManager, net.minecraft.network.play.server.SPacketUpdateTileEntity packet) {
        // The client applies the packet like a load from disk, replacing its mask.
        this.func_145839_a(packet.func_148857_g());
        if (this.field_145850_b != null && this.field_145850_b.field_72995_K) {
            // The model reads the mask during rendering: re-render after every sync.
            this.field_145850_b.func_175704_b(this.field_174879_c, this.field_174879_c);
        }
    }

    /** Keeps the tile entity while only the block state changes. */
    @Override
    public boolean shouldRefresh(net.minecraft.world.World world, net.minecraft.util.math.BlockPos pos, net.minecraft.block.state.IBlockState oldState, net.minecraft.block.state.IBlockState newState) {
        // The tile entity is replaced only when the block itself changes.
        return oldState.func_177230_c() != newState.func_177230_c();
    }
}
