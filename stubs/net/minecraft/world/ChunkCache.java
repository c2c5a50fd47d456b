// Stand-in for Minecraft 1.12.2's net.minecraft.world.ChunkCache: a read-only view of the loaded chunks
// around a region (what a renderer reads blocks from). Cells in chunks that were not loaded read as
// air; tile entities are looked up in the chunks with the creation mode the caller asks for.
package net.minecraft.world;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.chunk.Chunk;

public class ChunkCache implements IBlockAccess {
    protected final World world;
    private final int chunkX;
    private final int chunkZ;
    private final Chunk[][] chunkArray;

    public ChunkCache(World world, BlockPos from, BlockPos to, int margin) {
        this.world = world;
        this.chunkX = from.func_177958_n() - margin >> 4;
        this.chunkZ = from.func_177952_p() - margin >> 4;
        int lastX = to.func_177958_n() + margin >> 4;
        int lastZ = to.func_177952_p() + margin >> 4;
        this.chunkArray = new Chunk[lastX - this.chunkX + 1][lastZ - this.chunkZ + 1];
        for (int x = this.chunkX; x <= lastX; x++) {
            for (int z = this.chunkZ; z <= lastZ; z++) {
                this.chunkArray[x - this.chunkX][z - this.chunkZ] = world.func_72863_F().func_186026_b(x, z);
            }
        }
    }

    @Nullable
    private Chunk chunkAt(BlockPos pos) {
        int x = (pos.func_177958_n() >> 4) - this.chunkX;
        int z = (pos.func_177952_p() >> 4) - this.chunkZ;
        if (x < 0 || x >= this.chunkArray.length || z < 0 || z >= this.chunkArray[x].length) {
            return null;
        }
        return this.chunkArray[x][z];
    }

    @Override
    public IBlockState func_180495_p(BlockPos pos) {
        Chunk chunk = this.chunkAt(pos);
        if (chunk == null || pos.func_177956_o() < 0 || pos.func_177956_o() >= 256) {
            return Blocks.field_150350_a.func_176223_P();
        }
        return chunk.getBlockState(pos);
    }

    @Override
    @Nullable
    public TileEntity func_175625_s(BlockPos pos) {
        return this.func_190300_a(pos, Chunk.EnumCreateEntityType.IMMEDIATE);
    }

    /** getTileEntity with the given creation mode (CHECK never creates one). */
    @Nullable
    public TileEntity func_190300_a(BlockPos pos, Chunk.EnumCreateEntityType type) {
        Chunk chunk = this.chunkAt(pos);
        return chunk == null ? null : chunk.func_177424_a(pos, type);
    }

    @Override
    public int func_175626_b(BlockPos pos, int minBlockLight) {
        return this.chunkAt(pos) == null ? minBlockLight << 4 : this.world.func_175626_b(pos, minBlockLight);
    }

    @Override
    public int func_175627_a(BlockPos pos, EnumFacing direction) {
        IBlockState state = this.func_180495_p(pos);
        return state.func_177230_c().getStrongPower(state, this, pos, direction);
    }
}
