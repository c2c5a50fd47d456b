/*
 * Keeps a fluid amount as one LEVEL value in the block state, with bounds 0 and 15. Volume is read
 * and written through the world at a position. Metadata maps one to one onto LEVEL, so a state
 * survives conversion to metadata and back unchanged.
 */
package com.fenrotix.realisticfinitefluids.blocks;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.properties.PropertyInteger;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class RFFBlock extends Block {

    public RFFBlock(String name, Material material) {
        super(material);
        this.func_149663_c(name);
        this.setRegistryName(name);
        // LEVEL is static, so it is set before any constructor runs even though it is declared
        // below; every new block's default state starts at level 0.
        this.func_180632_j(this.field_176227_L.func_177621_b().func_177226_a(LEVEL, 0));
    }

    public static final PropertyInteger LEVEL = PropertyInteger.func_177719_a("level", 0, 15);

    /**
     * Returns true for every instance of this class; subclasses can override it to refuse.
     */
    public boolean allowTransfer() {
        return true;
    }

    public void setVolume(World world, BlockPos pos, IBlockState state) {
        // Stores the given state as is; the new volume is whatever LEVEL that state carries.
        world.func_175656_a(pos, state);
    }

    public int getVolume(World world, BlockPos pos) {
        // The block at pos must carry LEVEL, so the result always lies between 0 and 15.
        return world.func_180495_p(pos).func_177229_b(LEVEL);
    }

    public void drain(World world, BlockPos pos) {
        world.func_175698_g(pos);
    }

    @Override
    protected BlockStateContainer func_180661_e() {
        // LEVEL is the only property, so all 16 states differ only in level, matching the 16
        // metadata values used below.
        return new BlockStateContainer(this, new IProperty[]{LEVEL});
    }

    @Override
    public IBlockState func_176203_a(int meta) {
        return this.func_176223_P().func_177226_a(LEVEL, meta);
    }

    @Override
    public int func_176201_c(IBlockState state) {
        return state.func_177229_b(LEVEL);
    }
}
