/*
 * Replaces the flowing behaviour of Forge's classic fluid block with finite-volume logic, handing
 * almost every decision to FiniteFluidLogic, RealisticFiniteFluidFunctions and
 * FluidWorldInteractions. Constructor hooks swap the air material for water and set the default
 * level, tick mode and quanta count. The state container gains unlisted render properties, and
 * getExtendedState fills all of them on every call: corner heights, neighbour states, colour, flow
 * vector and the still and gaseous flags. Random ticks, neighbour changes and block placement
 * either feed the ocean logic or schedule an update tick, and that tick always runs
 * forgeBlockFluidUpdateTick. Gaseous fluids skip entity, fog and viewpoint handling, get a
 * full-cube bounding box and zero light opacity.
 */
package com.fenrotix.realisticfinitefluids.mixin.earlymixins.basefluidsmixins;

import com.fenrotix.realisticfinitefluids.References;
import com.fenrotix.realisticfinitefluids.client.PipeExternalFluid;
import com.fenrotix.realisticfinitefluids.events.FluidClientEventHandler;
import com.fenrotix.realisticfinitefluids.features.FluidWorldInteractions;
import com.fenrotix.realisticfinitefluids.init.EarlyConfig;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.material.MapColor;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.state.BlockFaceShape;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.init.Blocks;
import net.minecraft.util.BlockRenderLayer;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.common.property.ExtendedBlockState;
import net.minecraftforge.common.property.IExtendedBlockState;
import net.minecraftforge.common.property.IUnlistedProperty;
import net.minecraftforge.fluids.BlockFluidBase;
import net.minecraftforge.fluids.BlockFluidClassic;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockFluidClassic.class)
public abstract class MixinBlockFluidClassic extends BlockFluidBase implements IRealisticFiniteFluid {

    /**
     * Rewrites argument index 1, the Material, of the BlockFluidBase constructor call inside the
     * three-argument BlockFluidClassic constructor, so the superclass is built with the
     * substituted material; the handler is static because it runs before the super call completes.
     */
    @ModifyArg(
            method = "<init>(Lnet/minecraftforge/fluids/Fluid;Lnet/minecraft/block/material/Material;Lnet/minecraft/block/material/MapColor;)V",
            at = @At(
                    value = "INVOKE",
                    target="Lnet/minecraftforge/fluids/BlockFluidBase;<init>(Lnet/minecraftforge/fluids/Fluid;Lnet/minecraft/block/material/Material;Lnet/minecraft/block/material/MapColor;)V"
            ),
            index = 1
    )

    // Fluids built with the air material get the water material instead.
    private static Material rff$replaceAirMaterial(Material material) {
        if (material == Material.field_151579_a) {
            return Material.field_151586_h;
        }
        return material;
    }

    /**
     * Injected at RETURN, so these settings are applied after the rest of the constructor body has
     * run.
     */
    @Inject(
            method = "<init>(Lnet/minecraftforge/fluids/Fluid;Lnet/minecraft/block/material/Material;Lnet/minecraft/block/material/MapColor;)V",
            at = @At("RETURN")
    )
    private void rff$onConstructTail(final Fluid fluid, final Material material, final MapColor mapColor, final CallbackInfo ci) {
        // Fluids configured as infinite start at level 8, all others at level 7.
        if (EarlyConfig.readInfiniteModdedFluids().contains(fluid.getName())) {
            this.func_180632_j(this.field_176227_L.func_177621_b().func_177226_a(LEVEL, 8));
        } else {
            this.func_180632_j(this.field_176227_L.func_177621_b().func_177226_a(LEVEL, 7));
        }

        // Light is raised to 1.0F only for the material that func_176213_c also treats as a
        // trigger for LavaFunctions.burnArea.
        if (this.field_149764_J == Material.field_151587_i) {
            this.func_149715_a(1.0F);
        }

        this.func_149675_a(EarlyConfig.readTickRandomly());
        // Seven quanta per block agrees with getMaxRenderHeightMeta, which also returns 7.
        this.setQuantaPerBlock(7);
    }



    /**
     * Exists only to satisfy Java's rule that BlockFluidBase's argument constructor be called.
     */
    public MixinBlockFluidClassic(Fluid fluid, Material material, MapColor mapColor) {
        super(fluid,material,mapColor);
    }

    /**
     * A Block-typed view of this instance, used where Block methods are called in func_176203_a
     * and func_180650_b.
     */
    @Unique
    Block self = (Block) (Object) this;



    /**
     * @reason Rewrite
     */
    @Unique
    protected BlockStateContainer func_180661_e() {
        // LEVEL is the one listed property; the nine unlisted ones must match exactly what
        // getExtendedState sets with withProperty.
        return new ExtendedBlockState(this, new IProperty[]{LEVEL}, new IUnlistedProperty[]{
                References.NEIGHBOR_STATES,
                References.LEVEL_CORNERS[0],
                References.LEVEL_CORNERS[1],
                References.LEVEL_CORNERS[2],
                References.LEVEL_CORNERS[3],
                References.FLUID_COLOR,
                References.FLOW_DIRECTION,
                References.IS_STILL,
                References.IS_GASEOUS});
    }

    /**
     * @reason Rewrite
     */
    @Unique
    public IBlockState getExtendedState(IBlockState state, IBlockAccess world, BlockPos pos) {
        // Plain states, which lack unlisted properties, are returned unchanged with no render data
        // attached.
        if (state instanceof IExtendedBlockState) {
            IExtendedBlockState extendedState = (IExtendedBlockState) state;

            // Corner heights
            float h00 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, -1, -1);
            // Corner index order is (-1,-1), (1,-1), (-1,1), (1,1) in x and z offsets, and
            // LEVEL_CORNERS[0..3] is filled in that same order below.
            float h10 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, 1, -1);
            float h01 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, -1, 1);
            float h11 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, 1, 1);
            // Worked out once and passed to the pipe adjustment for each of the six faces.
            int ownFluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(RealisticFiniteFluidFunctions.getBlock(world, pos, state));
            // Neighbor block states
            Map<EnumFacing, IBlockState> neighborStates = new EnumMap<>(EnumFacing.class);
            // Covers all six faces, up and down included, so the map always has six entries.
            for (EnumFacing face : EnumFacing.values()) {
                BlockPos neighborPos = pos.func_177972_a(face);
                IBlockState neighborState = RealisticFiniteFluidFunctions.getBlockState(world, neighborPos);
                // Only the adjusted state from PipeExternalFluid is stored; the raw state read
                // above is just its input.
                neighborState = PipeExternalFluid.neighborStateForFluidRender(world, neighborPos, neighborState, state, ownFluidIndex);
                neighborStates.put(face, neighborState);
            }

            // Fluid color
            int color = FluidClientEventHandler.getWaterColor(world, state, pos);

            // Flow direction, zero when the fluid cannot move
            boolean isStill = !FiniteFluidLogic.GeneralPurposeLogic.canMoveForRender(world, pos, RealisticFiniteFluidFunctions.getVolume(world, pos, state));
            // The flow vector is only computed when the fluid can move, so still fluid gets
            // (0,0,0) at no extra cost.
            Vec3d flowDirection = !isStill ? FluidWorldInteractions.FluidPushEntitiesLogic.calculateFlowVector(world, pos, true) : new Vec3d(0, 0, 0);

            // Whether the fluid is a gas, used by the renderer
            boolean isGaseous = this.getFluid().isGaseous();

            // Apply to the IExtendedBlockState
            extendedState = extendedState.withProperty(References.NEIGHBOR_STATES, neighborStates)
                    .withProperty(References.LEVEL_CORNERS[0], h00)
                    .withProperty(References.LEVEL_CORNERS[1], h10)
                    .withProperty(References.LEVEL_CORNERS[2], h01)
                    .withProperty(References.LEVEL_CORNERS[3], h11)
                    .withProperty(References.FLUID_COLOR, color)
                    .withProperty(References.FLOW_DIRECTION, flowDirection)
                    .withProperty(References.IS_STILL, isStill)
                    .withProperty(References.IS_GASEOUS, isGaseous);
            return extendedState;
        }
        return state;
    }

    /**
     * @reason redirecting blockfluidclassic logic to my own
     */
    @Unique
    public IBlockState func_176203_a(int meta) {
        // Metadata goes straight into LEVEL with no clamping, so the stored meta must already be a
        // valid level.
        return self.func_176223_P().func_177226_a(LEVEL,  meta);
    }

    /**
     * @reason redirecting blockfluidclassic logic to my own
     */
    @Override
    @Unique
    public int func_176201_c(IBlockState state) {
        // The volume is read from the state alone, with a null world and position, and becomes the
        // stored metadata that func_176203_a turns back into LEVEL.
        return RealisticFiniteFluidFunctions.getVolume(null, null, state);
    }

    /**
     * @reason redirecting blockfluidbase logic to my own
     */
    @Unique
    public void func_180645_a(World worldIn, BlockPos pos, IBlockState state, Random random) {
        // The block is resolved through RealisticFiniteFluidFunctions, so it can differ from this
        // block.
        final Block blockToCheck = RealisticFiniteFluidFunctions.getBlock(worldIn, pos, state);
        final int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(blockToCheck);
        // Blocks that are not finite fluids get no random-tick handling at all.
        if (!(blockToCheck instanceof IRealisticFiniteFluid)) {
            return;
        }
        // If the block turns oceanic, the tick ends here and no update tick runs.
        if (RealisticFiniteFluidFunctions.shouldBecomeOceanic(worldIn, pos, state, blockToCheck, fluidIndex)) {
            return;
        }
        // Ocean blocks of the same fluid index skip the update tick; all other finite fluid blocks
        // run it now.
        if (!RealisticFiniteFluidFunctions.isOceanBlockSameIndex(worldIn, pos, state, fluidIndex)) {
            func_180650_b(worldIn, pos, state, random);
        }
    }

    /**
     * @reason redirecting blockfluidclassic logic to my own
     */
    @Unique
    public Boolean isEntityInsideMaterial(IBlockAccess world, BlockPos blockpos, IBlockState iblockstate, Entity entity, double yToTest, Material materialIn, boolean testingHead) {
        // Gases never count as enclosing an entity, whatever the entity's height or the material
        // asked about.
        if (this.getFluid().isGaseous()) {
            return false;
        }
        return RealisticFiniteFluidFunctions.isEntityInsideMaterialForFluid(world, blockpos, iblockstate, entity, yToTest, materialIn, testingHead);
    }

    /**
     * @reason redirecting blockfluidclassic logic to my own
     */
    @SideOnly(Side.CLIENT)
    @Unique
    public Vec3d getFogColor(World world, BlockPos pos, IBlockState state, Entity entity, Vec3d originalColor, float partialTicks) {
        // Gases leave the fog colour as given; other fluids get their colour from
        // RealisticFiniteFluidFunctions.
        return this.getFluid().isGaseous() ? originalColor : RealisticFiniteFluidFunctions.getFogColor(world, pos, state, entity, originalColor, partialTicks);

    }

    /**
     * @reason redirecting blockfluidclassic logic to my own
     */
    @SideOnly(Side.CLIENT)
    @Override
    @SuppressWarnings("deprecation")
    @Unique
    public IBlockState getStateAtViewpoint(IBlockState state, IBlockAccess world, BlockPos pos, Vec3d viewpoint) {
        if (this.getFluid().isGaseous()) {
            // From inside a gas the viewpoint state is the default state of Blocks.field_150350_a.
            return Blocks.field_150350_a.func_176223_P();
        }
        return RealisticFiniteFluidFunctions.getStateAtViewpoint(state, world, pos, viewpoint);
    }

    /**
     * @reason redirecting blockfluidbase logic to my own
     */
    @Unique
    public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess worldIn, BlockPos pos) {
        final int level = RealisticFiniteFluidFunctions.getConceptualVolume(worldIn, pos, state);
        // Height is the conceptual volume over 8, so a volume of 4 gives a box 0.5 high and 8
        // gives a full block.
        final float height = level / 8.0f;
        // Gases always get a full cube, whatever their volume.
        return this.getFluid().isGaseous() ? new AxisAlignedBB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0) : new AxisAlignedBB(0.0, 0.0, 0.0, 1.0, height, 1.0);
    }

    @Unique
    public EnumBlockRenderType func_149645_b(IBlockState state) {
        return EnumBlockRenderType.MODEL;
    }


    @Unique
    @SideOnly(Side.CLIENT)
        public BlockRenderLayer func_180664_k()
    {
        // Only the water material picks the translucent layer here, yet canRenderInLayer below
        // accepts the translucent layer alone for every material.
        return this.field_149764_J == Material.field_151586_h ? BlockRenderLayer.TRANSLUCENT :BlockRenderLayer.SOLID ;
    }


    @Unique
    public boolean canRenderInLayer(IBlockState state, BlockRenderLayer layer) {
        return layer == BlockRenderLayer.TRANSLUCENT;
    }

    // Uses the brighter of this block's and the block above's light value.
    @Override
    @Unique
    public int getLightValue(IBlockState state, IBlockAccess world, BlockPos pos) {
        int lightHere = super.getLightValue(state, world, pos);
        // The block above is read with its own position, so its light is taken as it stands, not
        // as seen from this block.
        int lightAbove = world.func_180495_p(pos.func_177984_a()).getLightValue(world, pos.func_177984_a());
        // Picks the larger value; with 0 here and 15 above the result is 15.
        return lightHere <= lightAbove ? lightAbove : lightHere;
    }

    @Unique
    @SideOnly(Side.CLIENT)
    public int func_185484_c(IBlockState state, IBlockAccess source, final BlockPos pos) {
        // Packs the brighter block light and sky light of this block and the one above.
        final int packedHere = source.func_175626_b(pos, 0);
        final int packedAbove = source.func_175626_b(pos.func_177984_a(), 0);
        // Block light sits in the low byte and sky light in bits 16 to 23, and each channel takes
        // its own maximum.
        final int blockHere = packedHere & 0xFF;
        final int blockAbove = packedAbove & 0xFF;
        final int skyHere = (packedHere >> 16) & 0xFF;
        final int skyAbove = (packedAbove >> 16) & 0xFF;
        // For example, here block 5 and sky 10, above block 3 and sky 15, gives block 5 and sky
        // 15, packed as 5 | (15 << 16).
        return (blockHere > blockAbove ? blockHere : blockAbove) | ((skyHere > skyAbove ? skyHere : skyAbove) << 16);
    }

    /**
     * @reason redirecting blockfluidbase logic to my own
     */
    @Unique
    public int getLightOpacity(IBlockState state, IBlockAccess world, BlockPos pos) {
        // Non-gaseous fluids share the single opacity value held in
        // FiniteFluidLogic.waterLightOpacity.
        return this.getFluid().isGaseous() ? 0 : FiniteFluidLogic.waterLightOpacity;
    }


    @Override
    @Unique
    public boolean func_176200_f(IBlockAccess world, BlockPos pos) {
        // Returns true for every position, whatever the fluid's volume.
        return true;
    }

    @Unique
    public BlockFaceShape func_193383_a(IBlockAccess worldIn, IBlockState state, BlockPos pos, EnumFacing face) {
        // Only the top face reports a solid shape; the other five are undefined.
        return face == EnumFacing.UP ? BlockFaceShape.SOLID : BlockFaceShape.UNDEFINED;
    }


    @Unique
    public int quantityDropped(IBlockState state, int fortune, Random random) {
        // Nothing drops, whatever the fortune level.
        return 0 ;
    }

    /**
     * @reason the fluid can be hit only when liquids are hittable
     */
    @Overwrite(remap = false)
    public boolean func_176209_a(IBlockState state, boolean hitIfLiquid) {
        // The state is ignored; only the caller's flag decides.
        return hitIfLiquid;
    }


    // No collision box.
    @Unique
    public AxisAlignedBB func_180646_a(IBlockState blockState, IBlockAccess worldIn, BlockPos pos)
    {
        // A null box means entities collide with nothing here.
        return null;
    }

    /**
     * @reason redirecting blockfluidclassic logic to my own
     */
    @Unique
    public void func_189540_a(IBlockState state, World worldIn, BlockPos pos, Block blockIn, BlockPos fromPos) {
        // The index comes from this block itself, not from a block resolved through the state.
        final int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(this);
        if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(worldIn, pos, state, fluidIndex)) {
            // Same-index ocean blocks forward the changed neighbour's position to the ocean logic
            // and schedule no tick.
            FiniteFluidLogic.OceanFluidsLogic.onOceanNeighborChanged(worldIn, pos, fromPos, fluidIndex);
        }else {
            // All other cases schedule an update after this block's tick rate, and that update
            // runs func_180650_b.
            worldIn.func_175684_a(pos, this, this.func_149738_a(worldIn));
        }
    }

    /**
     * @reason redirecting blockfluidclassic logic to my own
     */
    @Unique
    public boolean func_149686_d(IBlockState state) {
        // Returns false for every state.
        return false;
    }

    /**
     * @reason redirecting blockfluidclassic logic to my own
     */
    @Unique
    public boolean func_149662_c(IBlockState state) {
        // Returns false for every state.
        return false;
    }

    /**
     * @reason redirecting blockfluidclassic logic to my own
     */
    @Unique
    public void func_176213_c(World worldIn, BlockPos pos, IBlockState state) {
        if (this.field_149764_J == Material.field_151587_i) {
            // The burn runs before the update is scheduled, and only for this one material.
            FluidWorldInteractions.LavaFunctions.burnArea(worldIn, pos);
        }
        // Every newly added fluid block schedules an update tick, whatever its material.
        worldIn.func_175684_a(pos, this, this.func_149738_a(worldIn));
    }

    @Unique
    public boolean func_149698_L() {
        // Returns false unconditionally.
        return false;
    }

    /**
     * @reason redirecting blockfluidclassic logic to my own
     */
    @Overwrite(remap = false)
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random rand) {
        // The whole update tick is handed over, along with this block, its tick rate and whether
        // the fluid is gaseous.
        FiniteFluidLogic.FiniteFluidsUpdateTickLogic.forgeBlockFluidUpdateTick(world, pos, state, rand, self,
                self.func_149738_a(world), this.getFluid().isGaseous());
    }

    /**
     * @reason redirecting blockfluidclassic logic to my own
     */
    @Unique
    public void func_180634_a(World worldIn, BlockPos pos, IBlockState state, Entity entityIn) {
        // Entities are only pushed while the fluid at this position can move.
        if (FiniteFluidLogic.GeneralPurposeLogic.canMoveForRender(worldIn, pos, RealisticFiniteFluidFunctions.getVolume(worldIn, pos, state))) {
            // Uses the same canMoveForRender test that sets isStill in getExtendedState, so fluid
            // rendered as still never pushes entities.
            FluidWorldInteractions.FluidPushEntitiesLogic.onEntityCollision(worldIn, pos, state, entityIn);
        }
    }


    /**
     * @reason redirecting blockfluidbase logic to my own
     */
    @Unique
    public Vec3d func_176197_a(World worldIn, BlockPos pos, Entity entityIn, Vec3d motion) {
        // Motion is passed through unchanged; pushing is handled in func_180634_a.
        return motion;
    }
    /**
     * @reason redirecting hooks to my own
     */
    @Overwrite(remap = false)
    public boolean isSourceBlock(IBlockAccess world, BlockPos pos) {
        IBlockState state = RealisticFiniteFluidFunctions.getBlockState(world, pos);
        // A position counts as a source only if it holds this block with a volume of at least 4,
        // so a volume of 3 is not a source and 4 is.
        return RealisticFiniteFluidFunctions.getBlock(world, pos, state) == this && RealisticFiniteFluidFunctions.getVolume(world, pos, state) >= 4;
    }

    /**
     * @reason redirected hooks to my own
     */
    @Overwrite(remap = false)
    public int getMaxRenderHeightMeta() {
        return 7;
    }

    /**
     * @reason redirected hooks to my own
     */
    @Overwrite(remap = false)
    public int getQuantaValue(IBlockAccess world, BlockPos pos) {
        final IBlockState state = RealisticFiniteFluidFunctions.getBlockState(world, pos);
        // Air is checked first, so an air position gives 0 and never -1.
        if (RealisticFiniteFluidFunctions.getBlock(world, pos, state).isAir(state, world, pos)) {
            return 0;
        }
        if (RealisticFiniteFluidFunctions.getBlock(world, pos, state) != this) {
            // Any other non-air block gives -1, which sets it apart from an empty position.
            return -1;
        }
        return RealisticFiniteFluidFunctions.getVolume(world,pos,state);
    }
    /**
     * @reason redirected hooks to my own
     */
    @Overwrite(remap = false)
    public int place(World world, BlockPos pos, FluidStack fluidStack, boolean doPlace) {
        // Placement is delegated, passing this block's fluid and the block itself so the helper
        // knows what to place.
        return RealisticFiniteFluidFunctions.place(world,pos,fluidStack,doPlace,getFluid(),this);
    }
    /**
     * @reason redirected hooks to my own
     */
    @Overwrite(remap = false)
    public FluidStack drain(World world, BlockPos pos, boolean doDrain) {
        // Draining is delegated entirely to RealisticFiniteFluidFunctions, which works from the
        // position alone.
        return RealisticFiniteFluidFunctions.drain(world,pos,doDrain);
    }
    /**
     * @reason redirected hooks to my own
     */
    @Overwrite(remap = false)
    public boolean canDrain(World world, BlockPos pos) {
        // Whether draining is allowed is likewise decided by RealisticFiniteFluidFunctions from
        // the position alone.
        return RealisticFiniteFluidFunctions.canDrain(world,pos);
    }

    @Unique
    public float getFilledPercentage(World world, BlockPos pos) {
        // The fill fraction comes from RealisticFiniteFluidFunctions, not from this block's quanta
        // settings.
        return RealisticFiniteFluidFunctions.getFilledPercentage(world,pos);
    }
}
