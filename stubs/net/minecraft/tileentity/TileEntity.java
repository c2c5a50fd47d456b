// Stand-in for Minecraft 1.12.2's net.minecraft.tileentity.TileEntity (with the Forge additions the mod
// uses): the extra data of one block cell. It knows its world and position, saves its id and
// position to NBT, builds its client update tag, and tells the world whether it survives a state
// change. Tile entity classes are registered by id so a saved tag can be turned back into one.
package net.minecraft.tileentity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.capabilities.Capability;

public abstract class TileEntity {
    private static final Map<String, Class<? extends TileEntity>> CLASS_BY_ID = new HashMap<String, Class<? extends TileEntity>>();
    private static final Map<Class<? extends TileEntity>, String> ID_BY_CLASS = new HashMap<Class<? extends TileEntity>, String>();

    /** world */
    protected World field_145850_b;
    /** pos */
    protected BlockPos field_174879_c = new BlockPos(0, 0, 0);
    private boolean tileEntityInvalid;
    private Block blockType;

    /** Registers a tile entity class under its id (as the registry does for every mod tile entity). */
    public static void register(String id, Class<? extends TileEntity> clazz) {
        String key = new ResourceLocation(id).toString();
        CLASS_BY_ID.put(key, clazz);
        ID_BY_CLASS.put(clazz, key);
    }

    /** Every registered tile entity id. */
    public static Set<String> getRegisteredIds() {
        return new HashSet<String>(CLASS_BY_ID.keySet());
    }

    /** The registered id of a tile entity class, or null. */
    @Nullable
    public static ResourceLocation getKey(Class<? extends TileEntity> clazz) {
        String id = ID_BY_CLASS.get(clazz);
        return id == null ? null : new ResourceLocation(id);
    }

    /** Builds the tile entity a saved tag names (by its "id") and loads the tag into it; null if unknown. */
    @Nullable
    public static TileEntity create(World world, NBTTagCompound compound) {
        Class<? extends TileEntity> clazz = CLASS_BY_ID.get(new ResourceLocation(compound.func_74779_i("id")).toString());
        if (clazz == null) {
            return null;
        }
        TileEntity tileEntity;
        try {
            tileEntity = clazz.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create tile entity " + clazz.getName(), e);
        }
        tileEntity.setWorld(world);
        tileEntity.func_145839_a(compound);
        return tileEntity;
    }

    /** getWorld */
    public World func_145831_w() {
        return this.field_145850_b;
    }

    public void setWorld(World world) {
        this.field_145850_b = world;
    }

    /** getPos */
    public BlockPos func_174877_v() {
        return this.field_174879_c;
    }

    public void setPos(BlockPos pos) {
        this.field_174879_c = pos.func_185334_h();
    }

    /** readFromNBT: the position. */
    public void func_145839_a(NBTTagCompound compound) {
        this.field_174879_c = new BlockPos(compound.func_74762_e("x"), compound.func_74762_e("y"), compound.func_74762_e("z"));
    }

    /** writeToNBT: the registered id and the position. */
    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        return this.writeInternal(compound);
    }

    private NBTTagCompound writeInternal(NBTTagCompound compound) {
        String id = ID_BY_CLASS.get(this.getClass());
        if (id == null) {
            throw new IllegalStateException("Tile entity class " + this.getClass().getName() + " is not registered");
        }
        compound.func_74778_a("id", id);
        compound.func_74768_a("x", this.field_174879_c.func_177958_n());
        compound.func_74768_a("y", this.field_174879_c.func_177956_o());
        compound.func_74768_a("z", this.field_174879_c.func_177952_p());
        return compound;
    }

    /** getUpdateTag: what a client needs when its chunk arrives (id and position). */
    public NBTTagCompound func_189517_E_() {
        return this.writeInternal(new NBTTagCompound());
    }

    /** handleUpdateTag: a client loads the update tag as saved data. */
    public void handleUpdateTag(NBTTagCompound tag) {
        this.func_145839_a(tag);
    }

    /** getUpdatePacket: none unless a tile entity sends one. */
    @Nullable
    public SPacketUpdateTileEntity func_189518_D_() {
        return null;
    }

    /** Called on the client when an update packet for this tile entity arrives. */
    public void onDataPacket(NetworkManager net, SPacketUpdateTileEntity pkt) {
    }

    /** markDirty: the chunk holding this tile entity must be saved. */
    public void func_70296_d() {
        if (this.field_145850_b != null) {
            this.field_145850_b.markChunkDirty(this.field_174879_c);
        }
    }

    /** getBlockType: the block at this tile entity's position (remembered after the first read). */
    public Block func_145838_q() {
        if (this.blockType == null && this.field_145850_b != null) {
            this.blockType = this.field_145850_b.func_180495_p(this.field_174879_c).func_177230_c();
        }
        return this.blockType;
    }

    /** isInvalid */
    public boolean func_145837_r() {
        return this.tileEntityInvalid;
    }

    /** invalidate */
    public void func_145843_s() {
        this.tileEntityInvalid = true;
    }

    /** validate */
    public void func_145829_t() {
        this.tileEntityInvalid = false;
    }

    /** Called when the tile entity is added to a world. */
    public void onLoad() {
    }

    /** Called when the chunk holding the tile entity unloads. */
    public void onChunkUnload() {
    }

    /** Whether a state change at this position replaces the tile entity: yes when the block changes. */
    public boolean shouldRefresh(World world, BlockPos pos, IBlockState oldState, IBlockState newState) {
        return oldState.func_177230_c() != newState.func_177230_c();
    }

    public boolean hasCapability(Capability<?> capability, @Nullable EnumFacing facing) {
        return false;
    }

    @Nullable
    public <T> T getCapability(Capability<T> capability, @Nullable EnumFacing facing) {
        return null;
    }
}
