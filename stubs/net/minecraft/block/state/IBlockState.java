// Stand-in for Minecraft 1.12.2's net.minecraft.block.state.IBlockState: one combination of a block's
// property values. The queries forward to the block, with this state as argument.
package net.minecraft.block.state;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import com.google.common.collect.ImmutableMap;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.entity.Entity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.Mirror;
import net.minecraft.util.Rotation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

/**
 * The game's IBlockState extends IBlockBehaviors and IBlockProperties and inherits the block
 * queries from them; this stub has no supertypes and declares those queries itself, so code that
 * expects either of those types will not accept it.
 */
public interface IBlockState {
    Collection<IProperty<?>> getPropertyKeys();

    ImmutableMap<IProperty<?>, Comparable<?>> getProperties();

    /** getValue */
    <T extends Comparable<T>> T func_177229_b(IProperty<T> property);

    /** withProperty */
    <T extends Comparable<T>, V extends T> IBlockState func_177226_a(IProperty<T> property, V value);

    /** cycleProperty: the state with the next allowed value of the property */
    <T extends Comparable<T>> IBlockState cycleProperty(IProperty<T> property);

    /** getBlock */
    Block func_177230_c();

    /** getMaterial */
    Material func_185904_a();

    /** isTopSolid */
    boolean func_185896_q();

    /** isOpaqueCube */
    boolean func_185914_p();

    /** isFullBlock */
    boolean func_185917_h();

    boolean isFullCube();

    boolean isNormalCube();

    /** getActualState */
    IBlockState func_185899_b(IBlockAccess world, BlockPos pos);

    /** getBoundingBox */
    AxisAlignedBB func_185900_c(IBlockAccess world, BlockPos pos);

    @Nullable
    AxisAlignedBB getCollisionBoundingBox(IBlockAccess world, BlockPos pos);

    AxisAlignedBB getSelectedBoundingBox(World world, BlockPos pos);

    void addCollisionBoxToList(World world, BlockPos pos, AxisAlignedBB entityBox, List<AxisAlignedBB> collidingBoxes,
                               @Nullable Entity entity, boolean isActualState);

    @Nullable
    RayTraceResult collisionRayTrace(World world, BlockPos pos, Vec3d start, Vec3d end);

    /** withRotation */
    IBlockState func_185907_a(Rotation rotation);

    IBlockState withMirror(Mirror mirror);

    /** getWeakPower */
    int func_185911_a(IBlockAccess world, BlockPos pos, EnumFacing side);

    int getStrongPower(IBlockAccess world, BlockPos pos, EnumFacing side);

    boolean canProvidePower();

    EnumBlockRenderType getRenderType();

    int getLightValue(IBlockAccess world, BlockPos pos);

    int getLightOpacity(IBlockAccess world, BlockPos pos);

    int getPackedLightmapCoords(IBlockAccess source, BlockPos pos);

    BlockFaceShape getBlockFaceShape(IBlockAccess world, BlockPos pos, EnumFacing facing);

    void neighborChanged(World world, BlockPos pos, Block fromBlock, BlockPos fromPos);

    /** Whether this state hides the given face of the neighbour on that side. */
    boolean doesSideBlockRendering(IBlockAccess world, BlockPos pos, EnumFacing face);
}
