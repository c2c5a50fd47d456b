/*
 * Swaps Forge's finite-fluid block behaviour for the mod's own finite-fluid logic and is woven
 * into BlockFluidFinite at load time. A constructor hook sets the default LEVEL, random ticking
 * and quanta. getExtendedState then fills unlisted properties (corner heights, neighbour states,
 * colour, flow, still and gaseous flags) for model-based rendering. Random ticks check for ocean
 * conversion before running the overwritten update tick, and neighbour changes either go to ocean
 * logic or schedule an update. Placing, draining and quanta queries are delegated to
 * RealisticFiniteFluidFunctions, and gaseous fluids take separate paths for boxes, fog, opacity
 * and entity checks.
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
import net.minecraftforge.fluids.BlockFluidFinite;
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

/**
 * Extending BlockFluidBase gives access to inherited members such as getFluid and LEVEL. Declaring
 * IRealisticFiniteFluid adds that interface to the target, which is what the instanceof check in
 * func_180645_a tests for.
 */
@Mixin(value = BlockFluidFinite.class)
public abstract class MixinBlockFluidFinite extends BlockFluidBase implements IRealisticFiniteFluid {

    // Finite fluids created with the air material are given the water material instead
    @ModifyArg(
            method = "<init>(Lnet/minecraftforge/fluids/Fluid;Lnet/minecraft/block/material/Material;Lnet/minecraft/block/material/MapColor;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraftforge/fluids/BlockFluidBase;<init>(Lnet/minecraftforge/fluids/Fluid;Lnet/minecraft/block/material/Material;Lnet/minecraft/block/material/MapColor;)V"),
            index = 1
    )
    private static Material rff$replaceAirMaterial(Material material) {
        // Index 1 is the material argument of the BlockFluidBase super call, so the superclass
        // already receives the substituted material; every other material passes through
        // unchanged.
        return (material == Material.field_151579_a) ? Material.field_151586_h : material;
    }

    /**
     * Injected at the constructor's return, after the superclass constructor and the target's own
     * body, so the default state and settings below replace whatever was set before them.
     */
    @Inject(
            method = "<init>(Lnet/minecraftforge/fluids/Fluid;Lnet/minecraft/block/material/Material;Lnet/minecraft/block/material/MapColor;)V",
            at = @At("RETURN")
    )
    private void rff$onConstructTail(Fluid fluid, Material material, MapColor mapColor, CallbackInfo ci) {
        // Set initial state
        if (EarlyConfig.readInfiniteModdedFluids().contains(fluid.getName())) {
            // Fluids whose name is in the early config's infinite list default to LEVEL 8, one
            // above the 7 used for every other fluid.
            func_180632_j(field_176227_L.func_177621_b().func_177226_a(LEVEL, 8));
        } else {
            func_180632_j(field_176227_L.func_177621_b().func_177226_a(LEVEL, 7));
        }

        // Base stuff
        if (field_149764_J == Material.field_151587_i) {
            func_149715_a(1.0f);
        }
        // The config value is read once, when each block is constructed, and stays fixed for that
        // block.
        func_149675_a(EarlyConfig.readTickRandomly());
        // Seven quanta matches the LEVEL 7 default above and the 7 returned by
        // getMaxRenderHeightMeta.
        setQuantaPerBlock(7);
    }

    public MixinBlockFluidFinite(Fluid fluid, Material material, MapColor mapColor) {
        super(fluid, material, mapColor);
    }

    // Added fields
    @Unique
    Block self = (Block) (Object) this;

    /**
     * LEVEL is the only listed property; the nine unlisted ones are exactly those getExtendedState
     * sets with withProperty, so any property added there must also be declared here.
     */
    @Unique
    protected BlockStateContainer func_180661_e() {
        return new ExtendedBlockState(this,
            new IProperty[]{LEVEL},
            new IUnlistedProperty[]{
                References.NEIGHBOR_STATES,
                References.LEVEL_CORNERS[0], References.LEVEL_CORNERS[1], References.LEVEL_CORNERS[2], References.LEVEL_CORNERS[3],
                References.FLUID_COLOR,
                References.FLOW_DIRECTION,
                References.IS_STILL,
                References.IS_GASEOUS
            }
        );
    }

    @Unique
    public IBlockState getExtendedState(IBlockState state, IBlockAccess world, BlockPos pos) {
        // Only extended states built from the container above receive render data; any other state
        // is returned unchanged.
        if (state instanceof IExtendedBlockState) {
            IExtendedBlockState extendedState = (IExtendedBlockState) state;

            // The corner offsets (-1,-1), (1,-1), (-1,1) and (1,1) go into LEVEL_CORNERS 0 to 3 in
            // that order, so index 1 is the +x/-z corner and index 2 is the -x/+z corner.
            float h00 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, -1, -1);
            float h10 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos,  1, -1);
            float h01 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, -1,  1);
            float h11 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos,  1,  1);

            // The fluid index of the block found at this position lets PipeExternalFluid rewrite
            // each neighbour's state relative to this fluid.
            int ownFluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(RealisticFiniteFluidFunctions.getBlock(world, pos, state));

            Map<EnumFacing, IBlockState> neighborStates = new EnumMap<>(EnumFacing.class);
            // All six faces, up and down included, are put in the map, so the renderer finds an
            // entry for every face.
            for (EnumFacing face : EnumFacing.values()) {
                BlockPos neighborPos = pos.func_177972_a(face);
                IBlockState neighborState = RealisticFiniteFluidFunctions.getBlockState(world, neighborPos);

                neighborState = PipeExternalFluid.neighborStateForFluidRender(world, neighborPos, neighborState, state, ownFluidIndex);
                neighborStates.put(face, neighborState);
            }

            int color = FluidClientEventHandler.getWaterColor(world, state, pos);
            // isStill holds for this position alone; the collision method works it out for its own.
            boolean isStill = !FiniteFluidLogic.GeneralPurposeLogic.canMoveForRender(world, pos, RealisticFiniteFluidFunctions.getVolume(world, pos, state));
            // The flow vector is only computed when the fluid can move; a still fluid gets a zero
            // vector, which skips the extra calculation.
            Vec3d flowDirection = !isStill ? FluidWorldInteractions.FluidPushEntitiesLogic.calculateFlowVector(world, pos, true) : new Vec3d(0.0, 0.0, 0.0);
            boolean isGaseous = this.getFluid().isGaseous();

            extendedState = extendedState
                .withProperty(References.NEIGHBOR_STATES, neighborStates)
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

    @Unique
    public IBlockState func_176203_a(int meta) {
        // The meta value goes straight into LEVEL with no clamping or range check.
        return this.func_176223_P().func_177226_a(LEVEL, meta);
    }

    @Override
    @Unique
    public int func_176201_c(IBlockState state) {
        // Passing a null world and position makes the meta depend on the state alone.
        return RealisticFiniteFluidFunctions.getVolume(null, null, state);
    }

    @Unique
    public void func_180645_a(World worldIn, BlockPos pos, IBlockState state, Random random) {
        // The block resolved here may differ from this one, so both the instanceof check and the
        // fluid index are based on it rather than on this.
        Block blockToCheck = RealisticFiniteFluidFunctions.getBlock(worldIn, pos, state);
        int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(blockToCheck);

        if (!(blockToCheck instanceof IRealisticFiniteFluid)) { return; }

        // When the block should become oceanic, the tick ends here and no update tick runs.
        if (RealisticFiniteFluidFunctions.shouldBecomeOceanic(worldIn, pos, state, blockToCheck, fluidIndex)) { return; }

        // Ocean blocks of the same fluid are not ticked
        if (!RealisticFiniteFluidFunctions.isOceanBlockSameIndex(worldIn, pos, state, fluidIndex)) {
            // Only blocks that are not ocean blocks of the same fluid index get the full update
            // tick.
            this.func_180650_b(worldIn, pos, state, random);
        }
    }

    @Unique
    public Boolean isEntityInsideMaterial(IBlockAccess world, BlockPos blockpos, IBlockState iblockstate, Entity entity, double yToTest, Material materialIn, boolean testingHead) {
        // Entities are never counted as inside a gaseous fluid.
        if (this.getFluid().isGaseous()) {
            return false;
        }
        return RealisticFiniteFluidFunctions.isEntityInsideMaterialForFluid(world, blockpos, iblockstate, entity, yToTest, materialIn, testingHead);
    }

    @SideOnly(Side.CLIENT)
    @Unique
    public Vec3d getFogColor(World world, BlockPos pos, IBlockState state, Entity entity, Vec3d originalColor, float partialTicks) {
        // Gaseous fluids leave the fog colour unchanged.
        if (this.getFluid().isGaseous()) {
            return originalColor;
        }
        return RealisticFiniteFluidFunctions.getFogColor(world, pos, state, entity, originalColor, partialTicks);
    }

    @Override
    @SideOnly(Side.CLIENT)
    @Unique
    public IBlockState getStateAtViewpoint(IBlockState state, IBlockAccess world, BlockPos pos, Vec3d viewpoint) {
        // For gaseous fluids the viewpoint sees the default state of Blocks.field_150350_a instead
        // of the fluid.
        if (this.getFluid().isGaseous()) {
            return Blocks.field_150350_a.func_176223_P();
        }
        return RealisticFiniteFluidFunctions.getStateAtViewpoint(state, world, pos, viewpoint);
    }

    @Unique
    public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess worldIn, BlockPos pos) {
        // Height is the conceptual volume divided by 8, so a volume of 4 gives a box 0.5 high and
        // 8 gives a full block; gaseous fluids instead get a zero-size box at a single point.
        int level = RealisticFiniteFluidFunctions.getConceptualVolume(worldIn, pos, state);
        float height = level / 8.0F;

        return getFluid().isGaseous() ? new AxisAlignedBB(Vec3d.field_186680_a, Vec3d.field_186680_a) : new AxisAlignedBB(0.0D, 0.0D, 0.0D, 1.0D, height, 1.0D);
    }

    @Unique
    public EnumBlockRenderType func_149645_b(IBlockState state) {
        // MODEL makes the block render through its model, which receives the extended state built
        // in getExtendedState.
        return EnumBlockRenderType.MODEL;
    }

    @SideOnly(Side.CLIENT)
    @Unique
    public BlockRenderLayer func_180664_k() {
        return (this.field_149764_J == Material.field_151586_h) ? BlockRenderLayer.TRANSLUCENT : BlockRenderLayer.SOLID;
    }

    @Unique
    public boolean canRenderInLayer(IBlockState state, BlockRenderLayer layer) {
        // func_180664_k picks TRANSLUCENT for one material and SOLID otherwise, but this check
        // accepts only TRANSLUCENT, so the block is drawn in the translucent layer alone.
        return layer == BlockRenderLayer.TRANSLUCENT;
    }

    // Uses the brighter of this block's light and the light of the block above
    @Override
    @Unique
    public int getLightValue(IBlockState state, IBlockAccess world, BlockPos pos) {
        int lightHere = super.getLightValue(state, world, pos);
        int lightAbove = world.func_180495_p(pos.func_177984_a()).getLightValue(world, pos.func_177984_a());

        // For example, 0 here and 15 above gives 15; on a tie both values are equal, so returning
        // the one above changes nothing.
        return lightHere <= lightAbove ? lightAbove : lightHere;
    }

    // Combines packed block and sky light, taking the maximum of this position and the one above
    @SideOnly(Side.CLIENT)
    @Unique
    public int func_185484_c(IBlockState state, IBlockAccess source, BlockPos pos) {
        // Each packed value holds block light in the low byte and sky light in bits 16 to 23. Each
        // part takes its own maximum, so block 3 and sky 15 here with block 10 and sky 4 above
        // gives block 10 and sky 15.
        int packedHere = source.func_175626_b(pos, 0);
        int packedAbove = source.func_175626_b(pos.func_177984_a(), 0);
        int blockLightHere = packedHere & 255;
        int blockLightAbove = packedAbove & 255;
        int skyLightHere = packedHere >> 16 & 255;
        int skyLightAbove = packedAbove >> 16 & 255;

        return (blockLightHere > blockLightAbove ? blockLightHere : blockLightAbove) | (skyLightHere > skyLightAbove ? skyLightHere : skyLightAbove) << 16;
    }

    @Unique
    public int getLightOpacity(IBlockState state, IBlockAccess world, BlockPos pos) {
        // Gaseous fluids let all light through; every other fluid uses the shared
        // waterLightOpacity constant.
        return getFluid().isGaseous() ? 0 : FiniteFluidLogic.waterLightOpacity;
    }

    @Override
    @Unique
    public boolean func_176200_f(IBlockAccess worldIn, BlockPos pos) {
        // Returns true for every position.
        return true;
    }

    @Unique
    public BlockFaceShape func_193383_a(IBlockAccess worldIn, IBlockState state, BlockPos pos, EnumFacing face) {
        // Only the top face reports SOLID; every other face is UNDEFINED.
        return face == EnumFacing.UP ? BlockFaceShape.SOLID : BlockFaceShape.UNDEFINED;
    }

    @Unique
    public int quantityDropped(IBlockState state, int fortune, Random random) {
        // Breaking the block never drops items.
        return 0;
    }

    @Overwrite(remap = false)
    public boolean func_176209_a(IBlockState state, boolean hitIfLiquid) {
        // Whether the block is hit depends only on the caller's flag, whatever the state's level.
        return hitIfLiquid;
    }

    @Unique
    public AxisAlignedBB func_180646_a(IBlockState blockState, IBlockAccess worldIn, BlockPos pos) {
        return null;
    }

    @Unique
    public void func_189540_a(IBlockState state, World worldIn, BlockPos pos, Block blockIn, BlockPos fromPos) {
        // The index comes from this block, unlike func_180645_a, which uses the block resolved at
        // the position.
        int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(this);

        // Ocean blocks of the same fluid go to the ocean neighbour logic and schedule nothing
        // here.
        if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(worldIn, pos, state, fluidIndex)) {
            FiniteFluidLogic.OceanFluidsLogic.onOceanNeighborChanged(worldIn, pos, fromPos, fluidIndex);
        } else {
            // Any other block schedules an update after this block's tick rate, so the neighbour
            // change is handled by the next update tick.
            worldIn.func_175684_a(pos, this, this.func_149738_a(worldIn));
        }
    }

    @Unique
    public boolean func_149686_d(IBlockState state) {
        return false;
    }

    @Unique
    public boolean func_149662_c(IBlockState state) {
        return false;
    }

    @Unique
    public void func_176213_c(World worldIn, BlockPos pos, IBlockState state) {
        // For one material, burnArea runs as soon as the block is added, before its first
        // scheduled update.
        if (this.field_149764_J == Material.field_151587_i) {
            FluidWorldInteractions.LavaFunctions.burnArea(worldIn, pos);
        }
        // Scheduling an update on add means a newly placed fluid starts flowing without waiting
        // for a random tick.
        worldIn.func_175684_a(pos, this, this.func_149738_a(worldIn));
    }

    @Unique
    public boolean func_149698_L() {
        return false;
    }

    @Overwrite(remap = false)
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random rand) {
        // Hands the tick to the shared routine together with this block, its tick rate and whether
        // the fluid is gaseous.
        FiniteFluidLogic.FiniteFluidsUpdateTickLogic.forgeBlockFluidUpdateTick(world, pos, state, rand, self, self.func_149738_a(world), getFluid().isGaseous());
    }

    @Unique
    public void func_180634_a(World worldIn, BlockPos pos, IBlockState state, Entity entityIn) {
        // Entities are only pushed while the fluid at this position can move.
        if (FiniteFluidLogic.GeneralPurposeLogic.canMoveForRender(worldIn, pos, RealisticFiniteFluidFunctions.getVolume(worldIn, pos, state))) {
            FluidWorldInteractions.FluidPushEntitiesLogic.onEntityCollision(worldIn, pos, state, entityIn);
        }
    }

    @Unique
    public Vec3d func_176197_a(World worldIn, BlockPos pos, Entity entityIn, Vec3d motion) {
        // Motion is returned unchanged, so entity pushing comes only from the collision handler
        // above.
        return motion;
    }

    @Overwrite(remap = false)
    public int getMaxRenderHeightMeta() {
        // Matches the seven quanta set at construction.
        return 7;
    }

    @Overwrite(remap = false)
    public int getQuantaValue(IBlockAccess world, BlockPos pos) {
        IBlockState state = RealisticFiniteFluidFunctions.getBlockState(world, pos);

        // Air yields 0, a different block yields -1, and this block yields its volume; a cell of
        // this fluid with volume 5 returns 5.
        if (RealisticFiniteFluidFunctions.getBlock(world, pos, state).isAir(state, world, pos)) {
            return 0;
        }
        if (RealisticFiniteFluidFunctions.getBlock(world, pos, state) != this) {
            return -1;
        }
        return RealisticFiniteFluidFunctions.getVolume(world, pos, state);
    }

    @Overwrite(remap = false)
    public int place(World world, BlockPos pos, FluidStack fluidStack, boolean doPlace) {
        // Passes this fluid and this block so the shared placement code knows which fluid to put
        // down.
        return RealisticFiniteFluidFunctions.place(world, pos, fluidStack, doPlace, this.getFluid(), this);
    }

    @Overwrite(remap = false)
    public FluidStack drain(World world, BlockPos pos, boolean doDrain) {
        // Draining and drain checks depend only on the world and position, not on this block.
        return RealisticFiniteFluidFunctions.drain(world, pos, doDrain);
    }

    @Overwrite(remap = false)
    public boolean canDrain(World world, BlockPos pos) {
        return RealisticFiniteFluidFunctions.canDrain(world, pos);
    }

    @Unique
    public float getFilledPercentage(World world, BlockPos pos) {
        // The fill percentage is likewise worked out from the world and position alone.
        return RealisticFiniteFluidFunctions.getFilledPercentage(world, pos);
    }
}
