// Stand-in for Minecraft 1.12.2's net.minecraft.block.BlockSponge: a dry sponge soaks up the water
// around it (connected water within 6 blocks, at most 64 blocks) and becomes WET.
package net.minecraft.block;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyBool;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class BlockSponge extends Block {
    /** WET */
    public static final PropertyBool field_176313_a = PropertyBool.func_177716_a("wet");

    private static final int MAX_DISTANCE = 6;
    private static final int MAX_ABSORBED = 64;

    public BlockSponge() {
        super(Material.field_151583_m);
        this.func_180632_j(this.field_176227_L.func_177621_b().func_177226_a(field_176313_a, Boolean.FALSE));
        this.func_149711_c(0.6F);
        this.func_149672_a(SoundType.PLANT);
    }

    /** onBlockAdded */
    @Override
    public void func_176213_c(World world, BlockPos pos, IBlockState state) {
        this.tryAbsorb(world, pos, state);
    }

    /** neighborChanged */
    @Override
    public void func_189540_a(IBlockState state, World world, BlockPos pos, Block fromBlock, BlockPos fromPos) {
        this.tryAbsorb(world, pos, state);
    }

    protected void tryAbsorb(World world, BlockPos pos, IBlockState state) {
        if (!state.func_177229_b(field_176313_a).booleanValue() && this.absorb(world, pos)) {
            // Vanilla also plays a water-break effect here and notifies the neighbours of each
            // emptied cell after absorbing; this stub does neither.
            world.func_180501_a(pos, state.func_177226_a(field_176313_a, Boolean.TRUE), 2);
        }
    }

    /** Breadth-first removal of connected water; true when anything was removed. */
    private boolean absorb(World world, BlockPos origin) {
        Deque<BlockPos> queue = new ArrayDeque<BlockPos>();
        Deque<Integer> distances = new ArrayDeque<Integer>();
        Set<BlockPos> seen = new HashSet<BlockPos>();
        queue.add(origin);
        distances.add(0);
        seen.add(origin);
        int absorbed = 0;
        while (!queue.isEmpty() && absorbed <= MAX_ABSORBED) {
            BlockPos pos = queue.poll();
            int distance = distances.poll();
            for (EnumFacing facing : EnumFacing.values()) {
                BlockPos next = pos.func_177972_a(facing);
                if (!seen.add(next)) continue;
                if (world.func_180495_p(next).func_185904_a() == Material.field_151586_h) {
                    world.func_180501_a(next, Blocks.field_150350_a.func_176223_P(), 2);
                    absorbed++;
                    if (distance < MAX_DISTANCE) {
                        queue.add(next);
                        distances.add(distance + 1);
                    }
                }
            }
        }
        return absorbed > 0;
    }

    @Override
    public int damageDropped(IBlockState state) {
        return state.func_177229_b(field_176313_a).booleanValue() ? 1 : 0;
    }

    @Override
    protected BlockStateContainer func_180661_e() {
        return new BlockStateContainer(this, field_176313_a);
    }

    @Override
    public IBlockState func_176203_a(int meta) {
        return this.func_176223_P().func_177226_a(field_176313_a, Boolean.valueOf((meta & 1) == 1));
    }

    @Override
    public int func_176201_c(IBlockState state) {
        return state.func_177229_b(field_176313_a).booleanValue() ? 1 : 0;
    }
}
