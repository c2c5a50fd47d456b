// Stand-in for Minecraft 1.12.2's net.minecraft.block.BlockPistonBase: a (sticky) piston that extends
// when powered and retracts when not. Moves happen at once (no moving-block animation): extending
// shifts the blocks in front and puts the piston head in the cell in front; retracting takes the head
// away (and a sticky piston pulls the block beyond it back).
package net.minecraft.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyBool;
import net.minecraft.block.properties.PropertyDirection;
import net.minecraft.block.state.BlockPistonStructureHelper;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.Blocks;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class BlockPistonBase extends Block {
    /** FACING */
    public static final PropertyDirection field_176387_N = PropertyDirection.func_177714_a("facing");
    public static final PropertyBool EXTENDED = PropertyBool.func_177716_a("extended");

    private final boolean isSticky;

    public BlockPistonBase(boolean isSticky) {
        super(Material.PISTON);
        this.func_180632_j(this.field_176227_L.func_177621_b().func_177226_a(field_176387_N, EnumFacing.NORTH)
                .func_177226_a(EXTENDED, Boolean.FALSE));
        this.isSticky = isSticky;
        this.func_149672_a(SoundType.STONE);
        this.func_149711_c(0.5F);
    }

    @Override
    public IBlockState getStateForPlacement(World world, BlockPos pos, EnumFacing facing, float hitX, float hitY, float hitZ,
                                            int meta, EntityLivingBase placer, EnumHand hand) {
        return this.func_176223_P().func_177226_a(field_176387_N, EnumFacing.func_190914_a(pos, placer))
                .func_177226_a(EXTENDED, Boolean.FALSE);
    }

    @Override
    public void func_180633_a(World world, BlockPos pos, IBlockState state, EntityLivingBase placer, net.minecraft.item.ItemStack stack) {
        world.func_180501_a(pos, state.func_177226_a(field_176387_N, EnumFacing.func_190914_a(pos, placer)), 2);
        if (!world.field_72995_K) this.checkForMove(world, pos, world.func_180495_p(pos));
    }

    @Override
    public void func_176213_c(World world, BlockPos pos, IBlockState state) {
        if (!world.field_72995_K) this.checkForMove(world, pos, state);
    }

    @Override
    public void func_189540_a(IBlockState state, World world, BlockPos pos, Block fromBlock, BlockPos fromPos) {
        if (!world.field_72995_K) this.checkForMove(world, pos, state);
    }

    /** Extends when powered and retracted, retracts when unpowered and extended (event 0 / 1). */
    private void checkForMove(World world, BlockPos pos, IBlockState state) {
        // Vanilla ignores power that arrives through the face the piston points to and also counts
        // power reaching the cell above the piston; here the World power query for this cell alone
        // decides.
        boolean powered = world.func_175640_z(pos);
        boolean extended = state.func_177229_b(EXTENDED).booleanValue();
        int facingIndex = state.func_177229_b(field_176387_N).func_176745_a();
        if (powered && !extended) {
            this.func_189539_a(state, world, pos, 0, facingIndex);
        } else if (!powered && extended) {
            this.func_189539_a(state, world, pos, 1, facingIndex);
        }
    }

    /** eventReceived: 0 extends; 1 and 2 retract (pulling a block when sticky) */
    public boolean func_189539_a(IBlockState state, World world, BlockPos pos, int id, int param) {
        EnumFacing facing = state.func_177229_b(field_176387_N);
        BlockPos headPos = pos.func_177972_a(facing);
        if (id == 0) {
            if (!this.func_176319_a(world, pos, facing, true)) return false;
            world.func_180501_a(pos, state.func_177226_a(EXTENDED, Boolean.TRUE), 3);
            world.func_180501_a(headPos, Blocks.PISTON_HEAD.func_176223_P().func_177226_a(BlockPistonExtension.FACING, facing), 3);
            return true;
        }
        if (id == 1 || id == 2) {
            world.func_180501_a(pos, state.func_177226_a(EXTENDED, Boolean.FALSE), 3);
            if (world.func_180495_p(headPos).func_177230_c() == Blocks.PISTON_HEAD) {
                world.func_180501_a(headPos, Blocks.field_150350_a.func_176223_P(), 3);
            }
            if (this.isSticky) {
                this.func_176319_a(world, pos, facing, false);
            }
            return true;
        }
        return false;
    }

    /** doMove: breaks the blocks in the way and shifts the moved blocks one cell; false when blocked */
    public boolean func_176319_a(World world, BlockPos pos, EnumFacing direction, boolean extending) {
        BlockPistonStructureHelper helper = new BlockPistonStructureHelper(world, pos, direction, extending);
        if (!helper.func_177253_a()) return false;
        EnumFacing moveDirection = helper.getMoveDirection();
        for (BlockPos destroyed : helper.func_177252_d()) {
            // Vanilla drops each destroyed block as items before clearing it; this stub only sets
            // air.
            world.func_180501_a(destroyed, Blocks.field_150350_a.func_176223_P(), 3);
        }
        List<BlockPos> moving = helper.getBlocksToMove();
        List<IBlockState> states = new ArrayList<IBlockState>();
        for (BlockPos from : moving) {
            states.add(world.func_180495_p(from));
        }
        for (BlockPos from : moving) {
            world.func_180501_a(from, Blocks.field_150350_a.func_176223_P(), 2);
        }
        for (int i = moving.size() - 1; i >= 0; i--) {
            world.func_180501_a(moving.get(i).func_177972_a(moveDirection), states.get(i), 3);
        }
        return true;
    }

    @Override
    public boolean func_149662_c(IBlockState state) {
        return !state.func_177229_b(EXTENDED).booleanValue();
    }

    @Override
    protected BlockStateContainer func_180661_e() {
        return new BlockStateContainer(this, field_176387_N, EXTENDED);
    }

    @Override
    public IBlockState func_176203_a(int meta) {
        return this.func_176223_P().func_177226_a(field_176387_N, EnumFacing.func_82600_a(meta & 7))
                .func_177226_a(EXTENDED, Boolean.valueOf((meta & 8) != 0));
    }

    @Override
    public int func_176201_c(IBlockState state) {
        int meta = state.func_177229_b(field_176387_N).func_176745_a();
        return state.func_177229_b(EXTENDED).booleanValue() ? meta | 8 : meta;
    }
}
