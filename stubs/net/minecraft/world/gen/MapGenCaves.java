// Stand-in for Minecraft 1.12.2's net.minecraft.world.gen.MapGenCaves (with Forge's digBlock hook): the
// cave carver. Every cell a cave passes through goes through digBlock, which turns carvable ground
// (rock, dirt, and sand or gravel not holding up water) into air. The tunnel paths themselves come
// from the generator job's recursiveGenerate.
package net.minecraft.world.gen;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.world.chunk.ChunkPrimer;

public class MapGenCaves extends MapGenBase {

    /** Carves one cell of the primer (local x, y, z of chunk chunkX, chunkZ). */
    protected void digBlock(ChunkPrimer data, int x, int y, int z, int chunkX, int chunkZ, boolean foundTop,
                            IBlockState state, IBlockState up) {
        if (this.canReplaceBlock(state, up)) {
            data.func_177855_a(x, y, z, Blocks.field_150350_a.func_176223_P());
        }
    }

    protected boolean canReplaceBlock(IBlockState state, IBlockState up) {
        Material material = state.func_185904_a();
        if (material == Material.field_151576_e || material == Material.field_151578_c) {
            return true;
        }
        return material == Material.field_151595_p && up.func_185904_a() != Material.field_151586_h;
    }
}
