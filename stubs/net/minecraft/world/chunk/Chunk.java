// Stand-in for Minecraft 1.12.2's net.minecraft.world.chunk.Chunk: a 16x256x16 column of the world made
// of sixteen 16-high sections (absent while empty) plus the tile entities in it. Setting a state runs
// the old block's removal and the new block's placement hooks (server side), drops a tile entity the
// change replaces and creates the tile entity a new block needs. Population runs once, when the
// chunks east, south and south-east of it are loaded too.
package net.minecraft.world.chunk;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;
import net.minecraft.world.gen.IChunkGenerator;

public class Chunk {
    /** NULL_BLOCK_STORAGE: an absent (all-air) section. */
    public static final ExtendedBlockStorage field_186036_a = null;

    private final ExtendedBlockStorage[] storageArrays = new ExtendedBlockStorage[16];
    private final World world;
    /** x, z: the chunk's coordinates (block coordinate >> 4). */
    public final int field_76635_g;
    public final int field_76647_h;
    private final Map<BlockPos, TileEntity> tileEntities = new HashMap<BlockPos, TileEntity>();
    private boolean populated;
    private boolean dirty;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.field_76635_g = x;
        this.field_76647_h = z;
    }

    /** A chunk holding what a generator built in a primer. */
    public Chunk(World world, ChunkPrimer primer, int x, int z) {
        this(world, x, z);
        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                for (int y = 0; y < 256; y++) {
                    IBlockState state = primer.func_177856_a(localX, y, localZ);
                    if (state.func_177230_c() != Blocks.field_150350_a) {
                        ExtendedBlockStorage section = this.storageArrays[y >> 4];
                        if (section == field_186036_a) {
                            section = new ExtendedBlockStorage(y >> 4 << 4);
                            this.storageArrays[y >> 4] = section;
                        }
                        section.set(localX, y & 15, localZ, state);
                    }
                }
            }
        }
    }

    /** getWorld */
    public World func_177412_p() {
        return this.world;
    }

    /** getBlockStorageArray: the sixteen sections, bottom first; absent ones are null. */
    public ExtendedBlockStorage[] func_76587_i() {
        return this.storageArrays;
    }

    /** getTopFilledSegment: the bottom y of the highest section holding a block, or 0. */
    public int func_76625_h() {
        for (int i = this.storageArrays.length - 1; i >= 0; i--) {
            ExtendedBlockStorage section = this.storageArrays[i];
            if (section != field_186036_a && !section.func_76663_a()) {
                return section.getYLocation();
            }
        }
        return 0;
    }

    /** getBlockState(x, y, z): x and z local to the chunk, y the world height. */
    public IBlockState func_186032_a(int x, int y, int z) {
        if (y >= 0 && y >> 4 < this.storageArrays.length) {
            ExtendedBlockStorage section = this.storageArrays[y >> 4];
            if (section != field_186036_a) {
                return section.func_177485_a(x & 15, y & 15, z & 15);
            }
        }
        return Blocks.field_150350_a.func_176223_P();
    }

    public IBlockState getBlockState(BlockPos pos) {
        return this.func_186032_a(pos.func_177958_n() & 15, pos.func_177956_o(), pos.func_177952_p() & 15);
    }

    /**
     * setBlockState: stores the state; returns the previous state, or null when nothing changed.
     * On the server the old block's breakBlock and the new block's onBlockAdded run when the block
     * changes.
     */
    @Nullable
    public IBlockState func_177436_a(BlockPos pos, IBlockState state) {
        int localX = pos.func_177958_n() & 15;
        int y = pos.func_177956_o();
        int localZ = pos.func_177952_p() & 15;
        if (y < 0 || y >> 4 >= this.storageArrays.length) {
            return null;
        }
        IBlockState old = this.func_186032_a(localX, y, localZ);
        if (old == state) {
            return null;
        }
        Block newBlock = state.func_177230_c();
        Block oldBlock = old.func_177230_c();
        ExtendedBlockStorage section = this.storageArrays[y >> 4];
        if (section == field_186036_a) {
            if (newBlock == Blocks.field_150350_a) {
                return null;
            }
            section = new ExtendedBlockStorage(y >> 4 << 4);
            this.storageArrays[y >> 4] = section;
        }
        section.set(localX, y & 15, localZ, state);

        if (!this.world.field_72995_K && oldBlock != newBlock) {
            oldBlock.func_180663_b(this.world, pos, old);
        }
        TileEntity oldTileEntity = this.func_177424_a(pos, EnumCreateEntityType.CHECK);
        if (oldTileEntity != null && oldTileEntity.shouldRefresh(this.world, pos, old, state)) {
            this.world.removeTileEntity(pos);
        }
        if (section.func_177485_a(localX, y & 15, localZ).func_177230_c() != newBlock) {
            // The old block's removal replaced the state again; that write stands.
            return null;
        }
        if (!this.world.field_72995_K && oldBlock != newBlock) {
            newBlock.func_176213_c(this.world, pos, state);
        }
        if (newBlock.hasTileEntity(state) && this.func_177424_a(pos, EnumCreateEntityType.CHECK) == null) {
            TileEntity created = newBlock.createTileEntity(this.world, state);
            if (created != null) {
                this.world.setTileEntity(pos, created);
            }
        }
        this.dirty = true;
        return old;
    }

    /**
     * getTileEntity: the tile entity at pos. With IMMEDIATE a missing one is created when the
     * block has one; an invalidated one is dropped and reads as none.
     */
    @Nullable
    public TileEntity func_177424_a(BlockPos pos, EnumCreateEntityType creationMode) {
        TileEntity tileEntity = this.tileEntities.get(pos);
        if (tileEntity == null) {
            if (creationMode == EnumCreateEntityType.IMMEDIATE) {
                IBlockState state = this.getBlockState(pos);
                Block block = state.func_177230_c();
                if (block.hasTileEntity(state)) {
                    tileEntity = block.createTileEntity(this.world, state);
                    if (tileEntity != null) {
                        this.world.setTileEntity(pos, tileEntity);
                    }
                }
            }
        } else if (tileEntity.func_145837_r()) {
            this.tileEntities.remove(pos);
            return null;
        }
        return tileEntity;
    }

    /** Puts a tile entity into the chunk, invalidating one it replaces. */
    public void addTileEntity(BlockPos pos, TileEntity tileEntity) {
        BlockPos key = pos.func_185334_h();
        TileEntity old = this.tileEntities.put(key, tileEntity);
        if (old != null && old != tileEntity) {
            old.func_145843_s();
        }
        this.dirty = true;
    }

    /** Takes the tile entity out of the chunk and invalidates it; returns it, or null. */
    @Nullable
    public TileEntity removeTileEntity(BlockPos pos) {
        TileEntity old = this.tileEntities.remove(pos);
        if (old != null) {
            old.func_145843_s();
            this.dirty = true;
        }
        return old;
    }

    public Map<BlockPos, TileEntity> getTileEntityMap() {
        return this.tileEntities;
    }

    /** isPopulated */
    public boolean func_177419_t() {
        return this.populated;
    }

    public void setPopulated(boolean populated) {
        this.populated = populated;
    }

    /**
     * populate: once this chunk and the chunks east, south and south-east of it are loaded, the
     * generator decorates it (ores and other features, which may reach into those neighbours).
     */
    public void func_186030_a(IChunkProvider provider, IChunkGenerator generator) {
        if (!this.populated
                && provider.func_186026_b(this.field_76635_g + 1, this.field_76647_h) != null
                && provider.func_186026_b(this.field_76635_g, this.field_76647_h + 1) != null
                && provider.func_186026_b(this.field_76635_g + 1, this.field_76647_h + 1) != null) {
            this.populated = true;
            if (generator != null) {
                generator.func_185931_b(this.field_76635_g, this.field_76647_h);
            }
            this.dirty = true;
        }
    }

    public void markDirty() {
        this.dirty = true;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public enum EnumCreateEntityType {
        IMMEDIATE,
        QUEUED,
        CHECK
    }
}
