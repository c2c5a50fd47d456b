/*
 * Makes Forge's BlockFluidClassic behave as a volume-based finite fluid. It patches the
 * constructor, adds or replaces block methods, and sends most decisions to
 * RealisticFiniteFluidFunctions and FiniteFluidLogic. Each cell keeps its amount in the LEVEL
 * property, and most methods read a volume from the state through those helpers. Many methods
 * check getFluid().isGaseous() first: a gaseous fluid gets no submersion, an empty box, zero
 * opacity and no overlay. canMoveForRender splits cells into still and moving, and the same split
 * drives the render flow vector, ambient sounds and particles, entity pushing and added motion.
 */
package com.fenrotix.realisticfinitefluids.mixin.earlymixins;

import com.fenrotix.realisticfinitefluids.References;
import com.fenrotix.realisticfinitefluids.events.FluidModelEventHandler;
import com.fenrotix.realisticfinitefluids.init.EarlyConfig;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.state.BlockFaceShape;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.init.SoundEvents;
import net.minecraft.util.BlockRenderLayer;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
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

/**
 * Extends BlockFluidBase so the merged code can use its protected members such as LEVEL and
 * densityDir. Implementing IRealisticFiniteFluid lets other code, such as the instanceof check in
 * func_180645_a, recognise every patched fluid block.
 */
@Mixin(BlockFluidClassic.class)
public abstract class MixinBlockFluidClassic extends BlockFluidBase implements IRealisticFiniteFluid {

    /**
     * Index 1 picks the Material argument of the super-constructor call, so this rewrites the
     * material before BlockFluidBase sees it.
     */
    @ModifyArg(method = "<init>(Lnet/minecraftforge/fluids/Fluid;Lnet/minecraft/block/material/Material;Lnet/minecraft/block/material/MapColor;)V", at = @At(value = "INVOKE", target = "Lnet/minecraftforge/fluids/BlockFluidBase;<init>(Lnet/minecraftforge/fluids/Fluid;Lnet/minecraft/block/material/Material;Lnet/minecraft/block/material/MapColor;)V"), index = 1)
    private static Material rff$replaceAirMaterial(Material material) {
        // Only field_151579_a is swapped, for field_151586_h; any other material passes through
        // unchanged.
        return material == net.minecraft.block.material.Material.field_151579_a ? net.minecraft.block.material.Material.field_151586_h : material;
    }


    /**
     * Runs at RETURN, after the base constructors have built the state container, so
     * field_176227_L's base state exists here and can be copied with a new LEVEL.
     */
    @Inject(method = "<init>(Lnet/minecraftforge/fluids/Fluid;Lnet/minecraft/block/material/Material;Lnet/minecraft/block/material/MapColor;)V", at = @At("RETURN"))
    private void rff$onConstructTail(Fluid fluid, net.minecraft.block.material.Material material, net.minecraft.block.material.MapColor mapColor, CallbackInfo ci) {
        // The check is by exact fluid name against the configured list. A listed fluid starts at
        // LEVEL 8; every other fluid starts at 7.
        if(EarlyConfig.readInfiniteModdedFluids().contains(fluid.getName())) {
            this.func_180632_j(this.field_176227_L.func_177621_b().func_177226_a(LEVEL, 8));
        } else {
            this.func_180632_j(this.field_176227_L.func_177621_b().func_177226_a(LEVEL, 7));

        }
        // Only blocks whose material is field_151587_i get func_149715_a(1.0F).
        if (this.field_149764_J == net.minecraft.block.material.Material.field_151587_i) {
            this.func_149715_a(1.0F);
        }
        // The flag comes from EarlyConfig, so the same value applies to every patched fluid block.
        this.func_149675_a(EarlyConfig.readTickRandomly());

        // Quanta per block is fixed at 7 for every fluid, including the ones that start at LEVEL
        // 8.
        this.setQuantaPerBlock(7);
    }

    /**
     * Exists so the mixin compiles against BlockFluidBase's constructor; Mixin does not merge
     * mixin constructors into the target.
     */
    public MixinBlockFluidClassic(Fluid fluid, net.minecraft.block.material.Material material, net.minecraft.block.material.MapColor mapColor) {
        super(fluid, material, mapColor);
    }

    /**
     * Cached cast of this instance to Block; func_180650_b passes it to the tick logic as the
     * block and uses it for the tick rate.
     */
    @Unique
    Block self = (Block) (Object) this;
    @Unique
    protected BlockStateContainer func_180661_e() {
        // Every unlisted property written in getExtendedState must be listed here, since an
        // extended state only accepts properties it was built with.
        return new ExtendedBlockState(this, new IProperty[]{LEVEL},
                new IUnlistedProperty[]{
                        References.NEIGHBOR_STATES,
                        References.LEVEL_CORNERS[0],
                        References.LEVEL_CORNERS[1],
                        References.LEVEL_CORNERS[2],
                        References.LEVEL_CORNERS[3],
                        References.FLUID_COLOR,
                        References.FLOW_DIRECTION,
                        References.IS_STILL,
                        References.IS_GASEOUS
                }
        );
    }

    /**
     * Gathers per-position render data: four corner heights, all six neighbour states, a colour, a
     * flow vector and the still and gaseous flags.
     */
    @Unique
    public IBlockState getExtendedState(IBlockState state, IBlockAccess world, BlockPos pos) {

        // A state that is not extended has no slots for the unlisted properties, so it is returned
        // unchanged.
        if (state instanceof IExtendedBlockState) {
            IExtendedBlockState extendedState = (IExtendedBlockState) state;

            // The offsets (-1,-1), (1,-1), (-1,1) and (1,1) fill LEVEL_CORNERS[0] to [3] in that
            // order, so the order must match wherever the renderer reads them.
            float h00 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, -1, -1);
            float h10 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, 1, -1);
            float h01 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, -1, 1);
            float h11 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, 1, 1);

            // One entry is stored for each of the six EnumFacing values, taken from
            // pos.func_177972_a(face).
            Map<EnumFacing, IBlockState> neighborStates = new EnumMap<>(EnumFacing.class);

            for (EnumFacing face : EnumFacing.values()) {
                BlockPos neighborPos = pos.func_177972_a(face);
                IBlockState neighborState = world.func_180495_p(neighborPos);
                neighborStates.put(face, neighborState);
            }

            int color = FluidModelEventHandler.getWaterColor(world, state, pos);
            // The flow vector below is only worked out when the fluid at this position can move.
            boolean isStill = !FiniteFluidLogic.GeneralPurposeLogic.canMoveForRender(world, pos, RealisticFiniteFluidFunctions.getVolume(world, pos, state));

            // A still cell gets the zero vector, so calculateFlowVector is skipped when nothing
            // can move.
            Vec3d flowDirection = !isStill ?
                    RealisticFiniteFluidFunctions.calculateFlowVector(world, pos, true) :
                    new Vec3d(0, 0, 0);


            boolean isGaseous = this.getFluid().isGaseous();


            // withProperty returns a new state each time, so each result is assigned back; keeping
            // only one call's return would drop the other properties.
            extendedState = extendedState.withProperty(References.NEIGHBOR_STATES, neighborStates);
            extendedState = extendedState.withProperty(References.LEVEL_CORNERS[0], h00);
            extendedState = extendedState.withProperty(References.LEVEL_CORNERS[1], h10);
            extendedState = extendedState.withProperty(References.LEVEL_CORNERS[2], h01);
            extendedState = extendedState.withProperty(References.LEVEL_CORNERS[3], h11);
            extendedState = extendedState.withProperty(References.FLUID_COLOR, color);
            extendedState = extendedState.withProperty(References.FLOW_DIRECTION, flowDirection);
            extendedState = extendedState.withProperty(References.IS_STILL, isStill);
            extendedState = extendedState.withProperty(References.IS_GASEOUS, isGaseous);

            return extendedState;
        }
        return state;
    }

    /**
     * The meta number is written straight into LEVEL, so meta 5 gives a state with LEVEL 5.
     */
    @Unique
    public IBlockState func_176203_a(int meta) {
        return ((Block)(Object)this).func_176223_P().func_177226_a(LEVEL, meta);
    }

    @Override
    @Unique
    public int func_176201_c(IBlockState state) {
        // The reverse mapping goes through getVolume, with world and position passed as null, so
        // only the state is supplied.
        return RealisticFiniteFluidFunctions.getVolume(null, null, state);
    }

    @Override
    @Unique
    public Boolean isEntityInsideMaterialForOverlay(net.minecraft.world.IBlockAccess world, net.minecraft.util.math.BlockPos pos, net.minecraft.block.state.IBlockState state, net.minecraft.entity.Entity entity, double eyeY, net.minecraft.block.material.Material material) {
        // Guards against a null fluid before the gaseous check, so getFluid() is never
        // dereferenced when it returns null.
        if (getFluid() == null || getFluid().isGaseous()) return false;
        return RealisticFiniteFluidFunctions.isEntityInsideMaterialForOverlay(world, pos, state, entity, eyeY, material);
    }

    @Unique
    public Boolean isEntityInsideMaterial(IBlockAccess world, BlockPos blockpos, IBlockState iblockstate, Entity entity, double yToTest, net.minecraft.block.material.Material materialIn, boolean testingHead) {
        // A gaseous fluid never counts as inside; any other only below the cell's fill line.
        return getFluid().isGaseous() ? false : RealisticFiniteFluidFunctions.isEntityInsideMaterialForFluid(world, blockpos, iblockstate, entity, yToTest, materialIn, testingHead);
    }

    /**
     * Forces an update tick when the ocean block check fails for this fluid's index.
     */
    @Unique
    public void func_180645_a(World worldIn, BlockPos pos, IBlockState state, Random random) {
        // The block is resolved from world, position and state. Its fluid index is what the ocean
        // check compares against.
        Block blockToCheck = RealisticFiniteFluidFunctions.getBlock(worldIn, pos, state);
        // If it's not even one of our fluids, don't mess with it.
        if (!(blockToCheck instanceof IRealisticFiniteFluid)) {
            return;
        }
        if (!RealisticFiniteFluidFunctions.isOceanBlockSameIndex(worldIn, pos, state, FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(blockToCheck))) {
            func_180650_b(worldIn, pos, state, random);
        }
    }

    @Unique
    @SideOnly(Side.CLIENT)
    public Vec3d getFogColor(World world, BlockPos pos, IBlockState state, Entity entity, Vec3d originalColor, float partialTicks) {
        // Gaseous fluids leave the incoming fog colour untouched.
        if (this.getFluid().isGaseous()) return originalColor;
        return RealisticFiniteFluidFunctions.getFogColor(world, pos, state, entity, originalColor, partialTicks);
    }

    @Override
    @Unique
    @SideOnly(Side.CLIENT)
    public IBlockState getStateAtViewpoint(net.minecraft.block.state.IBlockState state, net.minecraft.world.IBlockAccess world, net.minecraft.util.math.BlockPos pos, net.minecraft.util.math.Vec3d viewpoint) {
        return RealisticFiniteFluidFunctions.getStateAtViewpoint(state, world, pos, viewpoint);
    }

    @Unique
    public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess worldIn, BlockPos pos) {
        // The height is the conceptual volume over 8, e.g. a volume of 4 gives a box from y 0 to
        // 0.5.
        int level = RealisticFiniteFluidFunctions.getConceptualVolume(worldIn, pos, state);
        float height = level / 8F;
        // A gaseous fluid gets a zero-size box at field_186680_a, whatever its volume.
        if (this.getFluid().isGaseous()) {
            return new AxisAlignedBB(Vec3d.field_186680_a, Vec3d.field_186680_a);
        }
        return new AxisAlignedBB(0, 0, 0, 1, height, 1);
    }

    @Unique
    public EnumBlockRenderType func_149645_b(IBlockState state) {
        // Always MODEL, so rendering goes through the model fed by getExtendedState.
        return EnumBlockRenderType.MODEL;
    }

    @Unique
    @SideOnly(Side.CLIENT)
    public BlockRenderLayer func_180664_k() {
        // field_151586_h material reports TRANSLUCENT; every other material reports SOLID.
        return this.field_149764_J == net.minecraft.block.material.Material.field_151586_h ? BlockRenderLayer.TRANSLUCENT : BlockRenderLayer.SOLID;
    }

    @Unique
    public boolean canRenderInLayer(IBlockState state, net.minecraft.util.BlockRenderLayer layer) {
        // Only TRANSLUCENT is accepted here, whatever the material.
        return layer == net.minecraft.util.BlockRenderLayer.TRANSLUCENT;
    }

    @Override
    @Unique
    public int getLightValue(IBlockState state, net.minecraft.world.IBlockAccess world, net.minecraft.util.math.BlockPos pos) {
        // The result is the larger of this block's own value and that of the state at
        // pos.func_177984_a(). For example, 3 here and 7 there gives 7.
        int lightHere = super.getLightValue(state, world, pos);
        int lightAbove = world.func_180495_p(pos.func_177984_a()).getLightValue(world, pos.func_177984_a());
        return lightHere > lightAbove ? lightHere : lightAbove;
    }

    @Unique
    @SideOnly(Side.CLIENT)
    public int func_185484_c(IBlockState state, IBlockAccess source, BlockPos pos) {
        // Packed values hold the block part in the low byte and the sky part in bits 16 to 23.
        int packed = source.func_175626_b(pos, 0);
        int packedAbove = source.func_175626_b(pos.func_177984_a(), 0);
        
        int blockLight = packed & 0xFF;
        int blockLightAbove = packedAbove & 0xFF;
        int skyLight = (packed >> 16) & 0xFF;
        int skyLightAbove = (packedAbove >> 16) & 0xFF;

        // Each half takes the larger of the two positions separately. For example, here (sky 240,
        // block 48) and there (sky 96, block 112) pack back as 112 | (240 << 16).
        blockLight = blockLight > blockLightAbove ? blockLight : blockLightAbove;
        skyLight = skyLight > skyLightAbove ? skyLight : skyLightAbove;
        
        return blockLight | (skyLight << 16);
    }

    @Unique
    public int getLightOpacity(IBlockState state, IBlockAccess world, BlockPos pos) {
        // Gaseous fluids report 0 opacity; all others use the shared
        // FiniteFluidLogic.waterLightOpacity value.
        if(this.getFluid().isGaseous()) {
            return 0;
        } else {
            return FiniteFluidLogic.waterLightOpacity;
        }
    }

    @Unique
    @SideOnly(Side.CLIENT)
    public void func_180655_c(IBlockState stateIn, World worldIn, BlockPos pos, Random rand) {
        double x = (double) pos.func_177958_n();
        double y = (double) pos.func_177956_o();
        double z = (double) pos.func_177952_p();

        // This branch only runs for blocks whose material is field_151586_h.
        if (this.field_149764_J == net.minecraft.block.material.Material.field_151586_h) {
            // Whether this position can move chooses the sound or particle.
            boolean isStill = !FiniteFluidLogic.GeneralPurposeLogic.canMoveForRender(worldIn, pos, RealisticFiniteFluidFunctions.getVolume(worldIn, pos, stateIn));
            boolean isFlowing = !isStill;

            if (isFlowing) {
                // A moving cell plays field_187917_gq with a 1 in 64 chance per call, at volume
                // 0.75 to 1.0 and pitch 0.5 to 1.5.
                if (rand.nextInt(64) == 0) {
                    worldIn.func_184134_a(x + 0.5D, y + 0.5D, z + 0.5D, SoundEvents.field_187917_gq, SoundCategory.BLOCKS, rand.nextFloat() * 0.25F + 0.75F, rand.nextFloat() + 0.5F, false);
                }
            } else if (isStill && rand.nextInt(10) == 0) {
                worldIn.func_175688_a(EnumParticleTypes.SUSPENDED, x + rand.nextFloat(), y + rand.nextFloat(), z + rand.nextFloat(), 0.0D, 0.0D, 0.0D, new int[0]);
            }
        }

        // Needs field_151587_i material, a field_151579_a material at pos.func_177984_a(), and
        // func_185914_p false for that state.
        if (this.field_149764_J == net.minecraft.block.material.Material.field_151587_i && worldIn.func_180495_p(pos.func_177984_a()).func_185904_a() == net.minecraft.block.material.Material.field_151579_a && !worldIn.func_180495_p(pos.func_177984_a()).func_185914_p()) {
            // With a 1 in 100 chance, a LAVA particle and a field_187662_cZ sound play together at
            // the same point. Its y is the top of this state's func_185900_c box.
            if (rand.nextInt(100) == 0) {
                double particleX = x + rand.nextFloat();
                double particleY = y + stateIn.func_185900_c(worldIn, pos).field_72337_e;
                double particleZ = z + rand.nextFloat();

                worldIn.func_175688_a(EnumParticleTypes.LAVA, particleX, particleY, particleZ, 0.0D, 0.0D, 0.0D, new int[0]);
                worldIn.func_184134_a(particleX, particleY, particleZ, SoundEvents.field_187662_cZ, SoundCategory.BLOCKS, 0.2F + rand.nextFloat() * 0.2F, 0.9F + rand.nextFloat() * 0.15F, false);
            }

            // This is a separate 1 in 200 roll, so it can fire in the same call as the particle
            // above.
            if (rand.nextInt(200) == 0) {
                worldIn.func_184134_a(x, y, z, SoundEvents.field_187656_cX, SoundCategory.BLOCKS, 0.2F + rand.nextFloat() * 0.2F, 0.9F + rand.nextFloat() * 0.15F, false);
            }
        }

        // Drip effects roll 1 in 10 for every material. They need func_185896_q true for the state
        // at func_177977_b().
        if (rand.nextInt(10) == 0 && worldIn.func_180495_p(pos.func_177977_b()).func_185896_q()) {
            net.minecraft.block.material.Material material = worldIn.func_180495_p(pos.func_177979_c(2)).func_185904_a();

            // The material at func_177979_c(2) must be false for both func_76230_c and
            // func_76224_d, or no drip spawns.
            if (!material.func_76230_c() && !material.func_76224_d()) {
                double dripX = x + rand.nextFloat();
                // Placed 1.05 below this cell's origin, just under the block beneath.
                double dripY = y - 1.05D;
                double dripZ = z + rand.nextFloat();

                // field_151586_h material drips DRIP_WATER; any other material drips DRIP_LAVA.
                if (this.field_149764_J == net.minecraft.block.material.Material.field_151586_h) {
                    worldIn.func_175688_a(EnumParticleTypes.DRIP_WATER, dripX, dripY, dripZ, 0.0D, 0.0D, 0.0D, new int[0]);
                } else {
                    worldIn.func_175688_a(EnumParticleTypes.DRIP_LAVA, dripX, dripY, dripZ, 0.0D, 0.0D, 0.0D, new int[0]);
                }
            }
        }
    }

    @Override
    @Unique
    public boolean func_176200_f(IBlockAccess worldIn, BlockPos pos) {
        // Returns true for every position, with no check of the fluid's volume.
        return true;
    }

    @Unique
    public BlockFaceShape func_193383_a(IBlockAccess worldIn, IBlockState state, BlockPos pos, EnumFacing face) {
        // Only the UP face reports SOLID; the other five report UNDEFINED.
        return face == EnumFacing.UP ? BlockFaceShape.SOLID : BlockFaceShape.UNDEFINED;
    }

    @Unique
    public int quantityDropped(IBlockState state, int fortune, Random random) {
        // Drops nothing, whatever the fortune or random values.
        return 0;
    }

    @Overwrite(remap = false)
    public boolean func_176209_a(net.minecraft.block.state.IBlockState state, boolean hitIfLiquid) {
        // The result depends only on hitIfLiquid; the state is ignored.
        return hitIfLiquid;
    }


    @Unique
    public AxisAlignedBB func_180646_a(net.minecraft.block.state.IBlockState blockState, net.minecraft.world.IBlockAccess worldIn, net.minecraft.util.math.BlockPos pos) {
        // Returns null for every state and position.
        return null;
    }

    @Unique
    public boolean func_149686_d(IBlockState state) {
        return false;
    }

    @SuppressWarnings("deprecation")
    @Unique
    public boolean func_149662_c(net.minecraft.block.state.IBlockState state) {
        return false;
    }

    @Unique
    public void func_176213_c(World worldIn, BlockPos pos, IBlockState state) {
        // Cells of field_151587_i material first run burnArea on their position. Every material
        // then schedules an update at func_149738_a's delay.
        if (this.field_149764_J == net.minecraft.block.material.Material.field_151587_i) {
            FiniteFluidLogic.lavaFunctions.burnArea(worldIn, pos);
        }
        worldIn.func_175684_a(pos, (Block)(Object)this, this.func_149738_a(worldIn));
    }

    @Unique
    public boolean func_149698_L() {
        // Returns false unconditionally.
        return false;
    }

    @Overwrite(remap = false)
    public void func_180650_b(World world, BlockPos pos, net.minecraft.block.state.IBlockState state, java.util.Random rand) {
        // All per-tick behaviour is delegated, along with the cached block, its tick rate and
        // whether the fluid is gaseous.
        FiniteFluidLogic.FiniteFluidsUpdateTickLogic.forgeBlockFluidUpdateTick(world, pos, state, rand, self, self.func_149738_a(world),this.getFluid().isGaseous());
    }

    @Unique
    public void func_180634_a(net.minecraft.world.World worldIn, BlockPos pos, IBlockState state, net.minecraft.entity.Entity entityIn) {
        // Entities are only pushed while the fluid at this position can move.
        if (FiniteFluidLogic.GeneralPurposeLogic.canMoveForRender(worldIn, pos, RealisticFiniteFluidFunctions.getVolume(worldIn, pos, state))) {
            RealisticFiniteFluidFunctions.onEntityCollision(worldIn,pos,state,entityIn);
        }
    }

    /**
     * Calculates fluid-specific flow vector. Modifies Entity motion rather than setting it directly.
     *
     * @param worldIn
     * @param pos    Position
     * @param entityIn
     * @param motion
     * @return Modified vector of entity motion.
     */
    @Unique
    public Vec3d func_176197_a(net.minecraft.world.World worldIn, net.minecraft.util.math.BlockPos pos, net.minecraft.entity.Entity entityIn, Vec3d motion) {
        // Flow is only added when the fluid at this position can move and densityDir is zero or
        // below.
        if (FiniteFluidLogic.GeneralPurposeLogic.canMoveForRender(worldIn, pos, RealisticFiniteFluidFunctions.getVolume(worldIn, pos, worldIn.func_180495_p(pos))) && this.densityDir <= 0) {
            // The flow vector is added to the incoming motion, not written in its place, so other
            // pushes on the entity are kept.
            Vec3d flow = RealisticFiniteFluidFunctions.calculateFlowVector((IBlockAccess) worldIn, pos, true);
            return motion.func_178787_e(flow);
        }
        return motion;
    }

    @Overwrite(remap = false)
    public boolean isSourceBlock(IBlockAccess world, BlockPos pos) {
        IBlockState state = world.func_180495_p(pos);
        // Only a cell of this same block holding a volume of 4 or more counts. Volume 3 returns
        // false; volume 4 returns true.
        return (RealisticFiniteFluidFunctions.getBlock(world, pos, state) == this) && (RealisticFiniteFluidFunctions.getVolume(world, pos, state) >= 4);
    }

    @Overwrite(remap = false)
    public int getMaxRenderHeightMeta() {
        // Fixed at 7 for every fluid.
        return 7;
    }

    @Overwrite(remap = false)
    public int getQuantaValue(IBlockAccess world, BlockPos pos) {
        IBlockState state = world.func_180495_p(pos);
        // The air check comes first, so an air position returns 0 rather than the -1 used for
        // other blocks.
        if (RealisticFiniteFluidFunctions.getBlock(world, pos, state).isAir(state, world, pos)) {
            return 0;
        }
        // A non-air block that is not this fluid returns -1; only this fluid's cells report their
        // volume.
        if (RealisticFiniteFluidFunctions.getBlock(world, pos, state) != this) {
            return -1;
        }
        return RealisticFiniteFluidFunctions.getVolume(world, pos, state);
    }

    @Unique
    public int place(World world, BlockPos pos, FluidStack fluidStack, boolean doPlace) {
        // This block's fluid and the block itself are passed on, so the helper knows what to
        // place.
        return RealisticFiniteFluidFunctions.place(world,pos,fluidStack,doPlace,this.getFluid(),(Block)(Object)this);
    }

    @Unique
    public FluidStack drain(World world, BlockPos pos, boolean doDrain) {
        // Draining, the drain check and the fill percentage all go to
        // RealisticFiniteFluidFunctions with only the world and position.
        return RealisticFiniteFluidFunctions.drain(world,pos,doDrain);
    }

    @Unique
    public boolean canDrain(World world, BlockPos pos) {
        return RealisticFiniteFluidFunctions.canDrain(world,pos);
    }

    @Unique
    public float getFilledPercentage(World world, BlockPos pos) {
        return RealisticFiniteFluidFunctions.getFilledPercentage(world,pos);
    }
}
