package com.fenrotix.realisticfinitefluids.blocks;

import com.fenrotix.realisticfinitefluids.client.PipeExternalFluid;
import com.fenrotix.realisticfinitefluids.features.FluidCellTransfer;
import com.fenrotix.realisticfinitefluids.interfaces.IFakeFluidloggable;
import com.fenrotix.realisticfinitefluids.items.ItemFluidWrench;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPump;

import git.jbredwards.fluidlogged_api.api.block.IFluidloggable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.properties.PropertyDirection;
import net.minecraft.block.state.BlockFaceShape;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.BlockRenderLayer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.Mirror;
import net.minecraft.util.Rotation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.common.property.ExtendedBlockState;
import net.minecraftforge.fml.common.Optional;

/**
 * Upgradeable pump with a horizontal intake and a fixed upward output.
 *
 * <p>The intake is the stored horizontal facing; the output is always up. Sneak-clicking with an empty
 * hand removes an upgrade and a wrench changes the delivery head. Breaking the pump spills its stored
 * fluid and drops its upgrades.</p>
 */

@Optional.Interface(iface = "git.jbredwards.fluidlogged_api.api.block.IFluidloggable", modid = "fluidlogged_api")
public class BlockFluidPump extends Block implements IFluidloggable, IFakeFluidloggable {

    /**
     * The facing is limited to horizontal values, so the intake is never up or down.
     */
    public static final PropertyDirection FACING = PropertyDirection.func_177712_a("facing", EnumFacing.Plane.HORIZONTAL);

    /**
     * The output stays up whatever the facing, rotation or mirror.
     */
    public static final EnumFacing OUTPUT_FACE = EnumFacing.UP;

    public final PumpTier tier;

    public BlockFluidPump(PumpTier tier) {
        super(Material.field_151573_f);
        this.tier = tier;
        func_149711_c(3.5F);
        func_149752_b(10.0F);
        func_149672_a(SoundType.field_185852_e);
        func_180632_j(this.field_176227_L.func_177621_b().func_177226_a(FACING, EnumFacing.NORTH));
    }

    /**
     * Gets the horizontal intake face.
     *
     * @param state pump state
     * @return stored intake side
     */
    public static EnumFacing getIntakeFace(IBlockState state) {
        return state.func_177229_b(FACING);
    }

    /**
     * Gets the fixed fluid-output face.
     *
     * @param state pump state
     * @return upward output side
     */
    public static EnumFacing getOutputFace(IBlockState state) {
        return OUTPUT_FACE;
    }

    public boolean hasTileEntity(IBlockState state) {
        return true;
    }

    @Nullable
    public TileEntity createTileEntity(World world, IBlockState state) {
        return new TileEntityFluidPump();
    }

    @Override
    protected BlockStateContainer func_180661_e() {
        // Besides the facing, the extended state carries the external fluid properties filled in
        // by getExtendedState.
        return new ExtendedBlockState(this, new IProperty[]{FACING}, PipeExternalFluid.externalFluidProperties());
    }

    public IBlockState getExtendedState(IBlockState state, IBlockAccess world, BlockPos pos) {
        return PipeExternalFluid.withExternalFluid(state, world, pos);
    }

    public boolean canRenderInLayer(IBlockState state, BlockRenderLayer layer) {
        // The pump renders in both the solid and translucent layers, so a translucent fluid part
        // can be drawn with the body.
        return layer == BlockRenderLayer.SOLID || layer == BlockRenderLayer.TRANSLUCENT;
    }

    public int func_176201_c(IBlockState state) {
        // Metadata holds only the horizontal index of the facing.
        return state.func_177229_b(FACING).func_176736_b();
    }

    public IBlockState func_176203_a(int meta) {
        // Masking with 3 maps any metadata to one of the four horizontal facings.
        return func_176223_P().func_177226_a(FACING, EnumFacing.func_176731_b(meta & 3));
    }

    /**
     * Points the intake in the placer's horizontal facing.
     *
     * @param world world
     * @param pos placement position
     * @param clickedFace selected face
     * @param hitX hit x
     * @param hitY hit y
     * @param hitZ hit z
     * @param meta item metadata
     * @param placer placing entity
     * @param hand active hand
     * @return placement state
     */
    public IBlockState getStateForPlacement(World world,
                                            BlockPos pos,
                                            EnumFacing clickedFace,
                                            float hitX,
                                            float hitY,
                                            float hitZ,
                                            int meta,
                                            EntityLivingBase placer,
                                            EnumHand hand) {
        // The intake faces the same horizontal way as the placer.
        return func_176223_P().func_177226_a(FACING, placer.func_174811_aO());
    }

    public IBlockState func_185499_a(IBlockState state, Rotation rotation) {
        return state.func_177226_a(FACING, rotation.func_185831_a(state.func_177229_b(FACING)));
    }

    public IBlockState func_185471_a(IBlockState state, Mirror mirror) {
        return state.func_185907_a(mirror.func_185800_a(state.func_177229_b(FACING)));
    }

    public boolean func_149662_c(IBlockState state) {
        return false;
    }

    public boolean func_149686_d(IBlockState state) {
        return false;
    }

    @SuppressWarnings("deprecation")
    public BlockFaceShape func_193383_a(IBlockAccess world, IBlockState state, BlockPos pos, EnumFacing face) {
        return BlockFaceShape.UNDEFINED;
    }

    /**
     * Removes an upgrade when sneaking with an empty hand, or changes the output head with a wrench.
     *
     * @param world world
     * @param pos pump position
     * @param state pump state
     * @param player interacting player
     * @param hand active hand
     * @param clickedFace targeted face
     * @param hitX hit x
     * @param hitY hit y
     * @param hitZ hit z
     * @return true when pump right-click was handled
     */
    public boolean func_180639_a(World world,
                                 BlockPos pos,
                                 IBlockState state,
                                 EntityPlayer player,
                                 EnumHand hand,
                                 EnumFacing clickedFace,
                                 float hitX,
                                 float hitY,
                                 float hitZ) {
        // Sneaking with an empty main hand takes out one upgrade. The hand is empty, so handing
        // back the removed item overwrites nothing.
        if (hand == EnumHand.MAIN_HAND && player.func_70093_af() && player.func_184586_b(hand).func_190926_b()) {
            if (world.field_72995_K)
                return true;

            TileEntity tileEntity = world.func_175625_s(pos);

            if (tileEntity instanceof TileEntityFluidPump) {
                ItemStack removedUpgrade = ((TileEntityFluidPump) tileEntity).removeOneUpgrade();
                if (!removedUpgrade.func_190926_b())
                    player.func_184611_a(hand, removedUpgrade);
            }

            // The click is consumed even when no pump tile entity is found or no upgrade was
            // removed.
            return true;
        }

        if (hand == EnumHand.MAIN_HAND && ItemFluidWrench.isWrench(player.func_184586_b(hand))) {
            if (world.field_72995_K)
                return true;

            TileEntity tileEntity = world.func_175625_s(pos);

            if (!(tileEntity instanceof TileEntityFluidPump))
                return false;

            TileEntityFluidPump pump = (TileEntityFluidPump) tileEntity;
            // Sneaking lowers the head by one step, otherwise it rises by one. The lower sound
            // pitch marks the lowering.
            int newHead = pump.changeHead(player.func_70093_af() ? -1 : 1);

            world.func_184133_a(null,
                    pos,
                    SoundEvents.field_187750_dc,
                    SoundCategory.BLOCKS,
                    0.5F,
                    player.func_70093_af() ? 0.5F : 0.6F);

            // Report the new head, plus stored energy for tiers that require energy.
            boolean isPowered = world.func_175640_z(pos);
            int effectiveHead = pump.getEffectiveOutletHeadBlocks();
            String messageKey = isPowered ? "rff.pump.head_on" : "rff.pump.head_off";

            // A negative effective head selects the plain message without the effective value.
            // Otherwise the _effective key adds it between the set head and the maximum.
            ITextComponent message = effectiveHead >= 0
                    ? new TextComponentTranslation(
                    messageKey + "_effective",
                    newHead,
                    effectiveHead,
                    this.tier.maximumHeadBlocks
            )
                    : new TextComponentTranslation(
                    messageKey,
                    newHead,
                    this.tier.maximumHeadBlocks
            );

            // Stored and maximum energy are appended only for tiers that require energy.
            if (this.tier.requiresEnergy)
                message.func_150258_a(" | ").func_150257_a(new TextComponentTranslation(
                        "rff.pump.energy",
                        pump.getEnergyStored(),
                        this.tier.energyCapacity
                ));

            player.func_146105_b(message, true);
            return true;
        }

        return false;
    }

    /**
     * Spills stored pump fluid into the world and drops installed upgrades.
     *
     * @param world world
     * @param pos pump position
     * @param state broken state
     */
    public void func_180663_b(World world, BlockPos pos, IBlockState state) {
        TileEntity tileEntity = world.func_175625_s(pos);

        // Spilling and drops run on the server only, and only while the pump tile entity is still
        // readable before the inherited break handling.
        if (!world.field_72995_K && tileEntity instanceof TileEntityFluidPump) {
            TileEntityFluidPump pump = (TileEntityFluidPump) tileEntity;

            // The stored fluid is queued as a spill of its fluid index and unit count. Nothing is
            // queued for an empty pump.
            if (pump.getStoredUnits() > 0)
                FluidCellTransfer.queueSpill(world, pos, pump.getStoredFluidIndex(), pump.getStoredUnits());

            for (ItemStack upgrade : pump.getUpgradeDrops())
                func_180635_a(world, pos, upgrade);
        }

        super.func_180663_b(world, pos, state);
    }

    /**
     * Disables FluidloggedAPI fluidlogging of the pump itself.
     *
     * @param state pump state
     * @param world level
     * @param pos pump position
     * @return always false
     */
    @Optional.Method(modid = "fluidlogged_api")
    public boolean isFluidloggable(@Nonnull IBlockState state, @Nonnull World world, @Nonnull BlockPos pos) {
        // The pump itself is never fluidlogged, whichever tier or facing it has.
        return false;
    }

    /**
     * Prevents API flow through any side of the pump.
     *
     * @param world block access
     * @param pos pump position
     * @param here pump state
     * @param side crossed side
     * @return always false
     */
    @Optional.Method(modid = "fluidlogged_api")
    public boolean canFluidFlow(@Nonnull IBlockAccess world, @Nonnull BlockPos pos, @Nonnull IBlockState here, @Nonnull EnumFacing side) {
        // Fluid from the API never crosses any side of the pump, including the intake and the
        // output.
        return false;
    }
}
