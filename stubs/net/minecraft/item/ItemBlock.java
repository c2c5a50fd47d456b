// Stand-in for Minecraft 1.12.2's net.minecraft.item.ItemBlock (with Forge's placeBlockAt): the item
// form of a block; using it on a block face places the block there, or in the clicked cell when that
// is replaceable, and applies the stack's BlockEntityTag to the new tile entity.
package net.minecraft.item;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Using this item on a block face places its block, then copies the stack's BlockEntityTag into
 * the new tile entity.
 */
public class ItemBlock extends Item {
    protected final Block block;

    public ItemBlock(Block block) {
        this.block = block;
        registerItemBlock(block, this);
    }

    public Block getBlock() {
        return this.block;
    }

    @Override
    public int getMetadata(int damage) {
        return this.getHasSubtypes() ? damage : 0;
    }

    @Override
    public String func_77658_a() {
        return this.block.getTranslationKey();
    }

    @Override
    public String func_77667_c(ItemStack stack) {
        return this.block.getTranslationKey();
    }

    @Nullable
    @Override
    public CreativeTabs getCreativeTab() {
        return this.block.getCreativeTab();
    }

    @Override
    public EnumActionResult onItemUse(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing facing,
                                      float hitX, float hitY, float hitZ) {
        if (!world.func_180495_p(pos).func_177230_c().func_176200_f(world, pos)) {
            pos = pos.func_177972_a(facing);
        }
        ItemStack stack = player.func_184586_b(hand);
        // Only replaceability is checked here, while Minecraft's mayPlace also refuses a spot
        // where an entity is in the way or where the block's canPlaceBlockAt says no.
        if (stack.func_190926_b() || !player.func_175151_a(pos, facing, stack)
                || !world.func_180495_p(pos).func_177230_c().func_176200_f(world, pos)) {
            return EnumActionResult.FAIL;
        }
        int meta = this.getMetadata(stack.func_77960_j());
        IBlockState newState = this.block.getStateForPlacement(world, pos, facing, hitX, hitY, hitZ, meta, player, hand);
        // Unlike Minecraft, this stub plays no placing sound.
        if (this.placeBlockAt(stack, player, world, pos, facing, hitX, hitY, hitZ, newState)) {
            stack.func_190918_g(1);
        }
        return EnumActionResult.SUCCESS;
    }

    /** Places the state, then applies the stack's block-entity data and the block's placed-by hook. */
    public boolean placeBlockAt(ItemStack stack, EntityPlayer player, World world, BlockPos pos, EnumFacing side,
                                float hitX, float hitY, float hitZ, IBlockState newState) {
        if (!world.func_180501_a(pos, newState, 11)) return false;
        IBlockState state = world.func_180495_p(pos);
        if (state.func_177230_c() == this.block) {
            setTileEntityNBT(world, player, pos, stack);
            this.block.func_180633_a(world, pos, state, player, stack);
        }
        return true;
    }

    /** Merges the stack's "BlockEntityTag" into the tile entity at pos (keeping its position). */
    public static boolean setTileEntityNBT(World world, @Nullable EntityPlayer player, BlockPos pos, ItemStack stack) {
        NBTTagCompound blockEntityTag = stack.func_179543_a("BlockEntityTag");
        if (blockEntityTag == null) return false;
        // Unlike Minecraft, this stub has no operator check for tile entities that only operators
        // may set.
        TileEntity tileEntity = world.func_175625_s(pos);
        if (tileEntity == null) return false;
        NBTTagCompound current = tileEntity.func_189515_b(new NBTTagCompound());
        NBTTagCompound before = current.copy();
        current.merge(blockEntityTag);
        current.func_74768_a("x", pos.func_177958_n());
        current.func_74768_a("y", pos.func_177956_o());
        current.func_74768_a("z", pos.func_177952_p());
        if (current.equals(before)) return false;
        tileEntity.func_145839_a(current);
        tileEntity.func_70296_d();
        return true;
    }
}
