// Stand-in for Minecraft 1.12.2's net.minecraft.block.BlockPistonExtension: the head of an extended
// piston, put in front of it by the stand-in piston when it extends and taken away when it retracts.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyDirection;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.EnumFacing;

public class BlockPistonExtension extends Block {
    public static final PropertyDirection FACING = PropertyDirection.func_177714_a("facing");

    public BlockPistonExtension() {
        super(Material.PISTON);
        this.func_180632_j(this.field_176227_L.func_177621_b().func_177226_a(FACING, EnumFacing.NORTH));
        this.func_149672_a(SoundType.STONE);
        this.func_149711_c(0.5F);
    }

    @Override
    public boolean func_149662_c(IBlockState state) {
        return false;
    }

    @Override
    public boolean func_149686_d(IBlockState state) {
        return false;
    }

    @Override
    protected BlockStateContainer func_180661_e() {
        return new BlockStateContainer(this, FACING);
    }

    @Override
    public IBlockState func_176203_a(int meta) {
        return this.func_176223_P().func_177226_a(FACING, EnumFacing.func_82600_a(meta & 7));
    }

    @Override
    public int func_176201_c(IBlockState state) {
        return state.func_177229_b(FACING).func_176745_a();
    }
}
