// Stand-in for Minecraft 1.12.2's net.minecraft.block.BlockMagma: a glowing nether block whose update
// tick boils away water directly above it.
package net.minecraft.block;

import java.util.Random;

import net.minecraft.block.material.MapColor;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class BlockMagma extends Block {
    public BlockMagma() {
        super(Material.field_151576_e, MapColor.NETHERRACK);
        this.func_149715_a(0.2F);
        this.func_149675_a(true);
        this.func_149711_c(0.5F);
    }

    /** updateTick: water directly above is removed */
    @Override
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random rand) {
        BlockPos up = pos.func_177984_a();
        if (world.func_180495_p(up).func_185904_a() == Material.field_151586_h) {
            world.func_175698_g(up);
        }
    }
}
