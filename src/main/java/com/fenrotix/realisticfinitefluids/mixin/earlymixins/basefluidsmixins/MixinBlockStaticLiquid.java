package com.fenrotix.realisticfinitefluids.mixin.earlymixins.basefluidsmixins;

import com.fenrotix.realisticfinitefluids.References;
import com.fenrotix.realisticfinitefluids.events.FluidClientEventHandler;
import com.fenrotix.realisticfinitefluids.features.FluidWorldInteractions;
import com.fenrotix.realisticfinitefluids.features.SimulationSystem;
import com.fenrotix.realisticfinitefluids.init.EarlyConfig;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLiquid;
import net.minecraft.block.BlockStaticLiquid;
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
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidRegistry;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.IFluidBlock;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin class for the BlockStaticLiquid in Minecraft, implementing the IRealisticFiniteFluid interface.
 * This class replaces the base behaviors of still fluid blocks, incorporating the custom RFF (Realistic Finite Fluids)
 * logic.
 * <p>
 * It allows the mod to control fluid properties like flow, fluid level, and state, while also handling events like fluid movement,
 * evaporation and freezing.
 */
@Mixin(BlockStaticLiquid.class)
public abstract class MixinBlockStaticLiquid extends BlockLiquid implements IRealisticFiniteFluid, IFluidBlock {
    @Unique
    private Fluid fluid;

    /**
     * Constructor that injects additional fluid properties into the base BlockStaticLiquid constructor.
     * Sets the default level and handles fluid-specific configurations like light level and random ticking.
     *
     * @param material The material this fluid block is composed of (water, lava, etc.).
     * @param ci       The callback info that allows injection.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void rff$onConstruct(Material material, CallbackInfo ci) {
        // Set the default fluid level for the water or lava block.
        this.func_180632_j(this.field_176227_L.func_177621_b().func_177226_a(BlockStaticLiquid.field_176367_b, 8));
        // If it's lava, we want to emit light (torch-like behavior).
        if (this.field_149764_J == Material.field_151587_i) {
            // Only lava emits light, at full strength.
            this.func_149715_a(1.0F);
        }
        // Configuration option determines if this fluid ticks randomly.
        this.func_149675_a(EarlyConfig.readTickRandomly());
    }

    @Unique
    Block self = (Block) (Object) this;

    public MixinBlockStaticLiquid(Material materialIn) {
        super(materialIn);
    }

    /**
     * Custom createBlockState method that sets up the fluid block states for RFF.
     * This includes properties like neighbor block states, fluid levels, flow direction, and color.
     **/
    @Unique
    public BlockStateContainer func_180661_e() {
        // Standard properties like "level" for fluid height.
        return new ExtendedBlockState(this, new IProperty[]{field_176367_b}, new IUnlistedProperty[]{
                References.NEIGHBOR_STATES,
                References.LEVEL_CORNERS[0],
                References.LEVEL_CORNERS[1],
                References.LEVEL_CORNERS[2],
                References.LEVEL_CORNERS[3],
                References.FLUID_COLOR,
                References.FLOW_DIRECTION,
                References.IS_STILL,
                References.IS_GASEOUS
        });
    }

    /**
     * Retrieves the extended state of this fluid block, including things like flow direction, color, and neighboring block states.
     * This provides information for rendering and interactions.
     */
    @Unique
    public IBlockState getExtendedState(IBlockState state, IBlockAccess world, BlockPos pos) {
        // States without extended properties are returned unchanged, with no corner, neighbor or
        // color data.
        if (state instanceof IExtendedBlockState) {
            IExtendedBlockState extendedState = (IExtendedBlockState) state;

            // Calculate fluid corner levels
            float h00 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, -1, -1);
            float h10 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, 1, -1);
            float h01 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, -1, 1);
            float h11 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, 1, 1);

            // Get neighboring block states
            Map<EnumFacing, IBlockState> neighborStates = new EnumMap<>(EnumFacing.class);
            for (EnumFacing face : EnumFacing.values()) {
                BlockPos neighborPos = pos.func_177972_a(face);
                IBlockState neighborState = RealisticFiniteFluidFunctions.getBlockState(world, neighborPos);
                neighborStates.put(face, neighborState);
            }

            // Fluid color and flow direction
            int color = FluidClientEventHandler.getWaterColor(world, state, pos);
            // A still fluid always reports a zero flow vector, so nothing rendered from it shows a
            // current.
            Vec3d flowDirection = new Vec3d(0.0D, 0.0D, 0.0D);  // Placeholder, no flow for still fluids

            // Set fluid state
            boolean isStill = true;
            boolean isGaseous = false;

            // Apply updated state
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
     * Converts an integer representing the fluid meta (level) to a corresponding block state.
     */
    @Unique
    public IBlockState func_176203_a(int meta) {
        // meta goes straight into the level property, with no clamping here.
        return this.self.func_176223_P().func_177226_a(field_176367_b, meta);
    }

    /**
     * Retrieves the current fluid level from the block state.
     */
    @Override
    @Unique
    public int func_176201_c(IBlockState state) {
        return state.func_177229_b(field_176367_b);
    }

    /**
     * Handles the random tick update logic for fluid blocks, including evaporation and freezing.
     *
     * @param worldIn The world that the random tick is being executed in.
     * @param pos     The position of this fluid block in the world.
     * @param state   The current state of this fluid block.
     * @param random  A random object used for chance-based evaporation or freezing.
     */
    @Unique
    public void func_180645_a(World worldIn, BlockPos pos, IBlockState state, Random random) {
        Block blockToCheck = RealisticFiniteFluidFunctions.getBlock(worldIn, pos, state);
        int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(blockToCheck);

        // Skip if the block is not an RFF fluid or is already an ocean block
        if (!(blockToCheck instanceof IRealisticFiniteFluid) || RealisticFiniteFluidFunctions.isOceanBlockSameIndex(worldIn, pos, state, fluidIndex)) {
            return;
        }

        // If this fluid is converted into an ocean block, successful conversion marks end of tick
        if (RealisticFiniteFluidFunctions.shouldBecomeOceanic(worldIn, pos, state, blockToCheck, fluidIndex)) {
            // The checks run in a fixed order: ocean conversion, then evaporation, then freezing.
            // The first that succeeds ends the tick, so at most one of them happens per random
            // tick.
            return;
        }

        // Attempt to evaporate water if conditions are met
        if (RealisticFiniteFluidFunctions.tryEvapWater(worldIn, pos, random)) {
            return;
        }

        // Attempt to freeze water if conditions are met
        if (RealisticFiniteFluidFunctions.tryFreezeWater(worldIn, pos, state, random)) {
            return;
        }
    }

    /**
     * Retrieves the fog color when viewing this fluid block.
     * Useful for fluid-specific visual effects.
     */
    @SideOnly(Side.CLIENT)
    @Unique
    public Vec3d getFogColor(World world, BlockPos pos, IBlockState state, Entity entity, Vec3d originalColor, float partialTicks) {
        return RealisticFiniteFluidFunctions.getFogColor(world, pos, state, entity, originalColor, partialTicks);
    }

    /**
     * Returns the block state at a specific viewpoint, adjusting for fluid levels.
     * This affects how fluid is rendered from different angles or heights.
     */
    @SideOnly(Side.CLIENT)
    @Override
    @Unique
    public IBlockState getStateAtViewpoint(IBlockState state, IBlockAccess world, BlockPos pos, Vec3d viewpoint) {
        return RealisticFiniteFluidFunctions.getStateAtViewpoint(state, world, pos, viewpoint);
    }

    /**
     * Calculates the bounding box for the fluid block, adjusting its height based on the current fluid level.
     */
    @Unique
    public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess worldIn, BlockPos pos) {
        int level = RealisticFiniteFluidFunctions.getConceptualVolume(worldIn, pos, state);
        // The level is mapped onto one block of height in eighths. For example, volume 4 gives 4 /
        // 8 = 0.5, a half-height box.
        float height = level / 8.0F;
        return new AxisAlignedBB(0, 0, 0, 1, height, 1);
    }

    /**
     * Returns the render layer for the fluid block.
     * Determines whether it is rendered as solid or translucent.
     */
    @SideOnly(Side.CLIENT)
    @Unique
    public BlockRenderLayer func_180664_k() {
        // Water reports the translucent layer, and every other material reports solid.
        return this.field_149764_J == Material.field_151586_h ? BlockRenderLayer.TRANSLUCENT : BlockRenderLayer.SOLID;
    }

    /**
     * Allows this block to render in specific layers.
     */
    @Unique
    public boolean canRenderInLayer(IBlockState state, BlockRenderLayer layer) {
        // Only the translucent layer is accepted, for water and lava alike.
        return layer == BlockRenderLayer.TRANSLUCENT;
    }

    /**
     * Gets the light emitted by this fluid block.
     * If the block above emits more light, that is the returned value.
     */
    @Override
    @Unique
    public int getLightValue(IBlockState state, IBlockAccess world, BlockPos pos) {
        int lightHere = super.getLightValue(state, world, pos);
        int lightAbove = super.getLightValue(world.func_180495_p(pos.func_177984_a()), world, pos.func_177984_a());
        // This takes the larger of the light here and the light one block up.
        return lightHere <= lightAbove ? lightAbove : lightHere;
    }

    /**
     * Returns the packed light level of the fluid block, considering both block and sky light.
     */
    @SideOnly(Side.CLIENT)
    @Unique
    public int func_185484_c(IBlockState state, IBlockAccess source, BlockPos pos) {
        int packedHere = source.func_175626_b(pos, 0);
        int packedAbove = source.func_175626_b(pos.func_177984_a(), 0);
        int blockLightHere = packedHere & 255;
        int blockLightAbove = packedAbove & 255;
        int skyLightHere = packedHere >> 16 & 255;
        int skyLightAbove = packedAbove >> 16 & 255;
        // Block light and sky light are packed in separate bytes, so each byte is maxed on its
        // own: the low byte and the byte at bit 16. For example, 0x00F000A0 here and 0x00300050
        // above give 0xA0 | 0xF0 << 16 = 0x00F000A0.
        return (blockLightHere > blockLightAbove ? blockLightHere : blockLightAbove) | (skyLightHere > skyLightAbove ? skyLightHere : skyLightAbove) << 16;
    }

    /**
     * Returns the light opacity of the fluid block.
     * In this case, water blocks have a unique level of opacity.
     */
    @Override
    @Unique
    public int getLightOpacity(IBlockState state, IBlockAccess world, BlockPos pos) {
        // Water opacity comes from the FiniteFluidLogic setting, and other materials keep the
        // inherited value.
        return (state.func_185904_a() == Material.field_151586_h) ? FiniteFluidLogic.waterLightOpacity : super.getLightOpacity(state, world, pos);
    }

    /**
     * Handles fluid-specific rendering and sound/particle effects.
     *
     * @param stateIn The current state of the fluid block.
     * @param worldIn The world where this fluid block exists.
     * @param pos     The position of the fluid block in the world.
     * @param rand    Random source for generating particle effects.
     */
    @SideOnly(Side.CLIENT)
    @Unique
    public void func_180655_c(IBlockState stateIn, World worldIn, BlockPos pos, Random rand) {

        double x = pos.func_177958_n();
        double y = pos.func_177956_o();
        double z = pos.func_177952_p();

        // for waterCurrent handling
        if (field_149764_J == Material.field_151586_h) {
            // When the block found at pos is not a BlockStaticLiquid, it is handled as a moving
            // water current and gets sound instead of suspended particles.
            boolean isStill = RealisticFiniteFluidFunctions.getBlock(worldIn, pos, stateIn) instanceof BlockStaticLiquid;
            boolean isWaterCurrent = !isStill;
            // Water particle and sound logic
            if (isWaterCurrent) // actually a 'moving block'
            {
                // The current sound plays on about one display tick in 64.
                if (rand.nextInt(64) == 0) {
                    worldIn.func_184134_a(x + 0.5D, y + 0.5D, z + 0.5D, SoundEvents.field_187917_gq, SoundCategory.BLOCKS, rand.nextFloat() * 0.25F + 0.75F, rand.nextFloat() + 0.5F, false);
                }
            } else if (isStill && rand.nextInt(10) == 0) {
                // The particle height is scaled by volume / 8, so particles stay below the fluid
                // surface. For example, volume 4 keeps them in the lower half.
                worldIn.func_175688_a(EnumParticleTypes.SUSPENDED, x + rand.nextFloat(), y + (double) rand.nextFloat() * RealisticFiniteFluidFunctions.getConceptualVolume(worldIn, pos, stateIn) / 8.0D, z + rand.nextFloat(), 0.0D, 0.0D, 0.0D);
            }
            // Bubble-column particles are attempted on half of the display ticks, and only when
            // bubble columns are enabled.
            if (rand.nextInt(2) == 0) {
                if (FiniteFluidLogic.enableBubbleColumns) {
                    int currentDirection = FluidWorldInteractions.BubbleColumnsLogic.getBubbleColumnDirection(worldIn, pos);

                    // A negative direction gives the downward particle and a positive one the
                    // upward pair. Zero spawns nothing.
                    if (currentDirection < 0) {
                        // Queue bubble column downwards particle on the client
                        FluidClientEventHandler.addEffectRenderer(new FluidWorldInteractions.BubbleColumnsLogic.ParticleCurrentDown(worldIn, x + 0.5D, y + 0.8D, z));

                    } else if (currentDirection > 0) {
                        // Queue bubble column upwards particle on the client
                        FluidClientEventHandler.addEffectRenderer(new FluidWorldInteractions.BubbleColumnsLogic.ParticleBubbleColumnUp(worldIn, x + 0.5D, y, z + 0.5D, 0.0D, 0.04D, 0.0D));
                        FluidClientEventHandler.addEffectRenderer(new FluidWorldInteractions.BubbleColumnsLogic.ParticleBubbleColumnUp(worldIn, x + rand.nextFloat(), y + rand.nextFloat(), z + rand.nextFloat(), 0.0D, 0.04D, 0.0D));
                    }
                }
            }
        }


        //Handles lava-related particle and sound effects
        if (this.field_149764_J == Material.field_151587_i && RealisticFiniteFluidFunctions.getBlockState(worldIn, pos.func_177984_a()).func_185904_a() == Material.field_151579_a &&
                !RealisticFiniteFluidFunctions.getBlockState(worldIn, pos.func_177984_a()).func_185914_p()) { // check that the block above is air and not opaque
            // Lava particle and sound logic

            // Lava particles
            if (rand.nextInt(100) == 0) {
                double particleX = x + rand.nextFloat();
                double particleY = y + stateIn.func_185900_c(worldIn, pos).field_72337_e;
                double particleZ = z + rand.nextFloat();
                worldIn.func_175688_a(EnumParticleTypes.LAVA, particleX, particleY, particleZ, 0.0D, 0.0D, 0.0D);
                worldIn.func_184134_a(particleX, particleY, particleZ, SoundEvents.field_187662_cZ, SoundCategory.BLOCKS, 0.2F + rand.nextFloat() * 0.2F, 0.9F + rand.nextFloat() * 0.15F, false);
            }

            // Lava ambient sounds
            if (rand.nextInt(200) == 0) {
                worldIn.func_184134_a(x, y, z, SoundEvents.field_187656_cX, SoundCategory.BLOCKS, 0.2F + rand.nextFloat() * 0.2F, 0.9F + rand.nextFloat() * 0.15F, false);
            }
        }

        // Handle dripping particles at the bottom (if applicable)
        if (rand.nextInt(10) == 0) {
            if (RealisticFiniteFluidFunctions.getBlockState(worldIn, pos.func_177977_b()).func_185896_q()) {
                Material material = RealisticFiniteFluidFunctions.getBlockState(worldIn, pos.func_177979_c(2)).func_185904_a();

                if (!material.func_76230_c() && !material.func_76224_d()) {
                    x = (double) pos.func_177958_n() + (double) rand.nextFloat();
                    // x, y and z are overwritten here with drip coordinates. Any later use of
                    // the block's own coordinates must read pos again.
                    y = (double) pos.func_177956_o() - 1.05D;
                    z = (double) pos.func_177952_p() + (double) rand.nextFloat();

                    // Water drips water, and any other material drips lava.
                    if (this.field_149764_J == Material.field_151586_h) {
                        worldIn.func_175688_a(EnumParticleTypes.DRIP_WATER, x, y, z, 0.0D, 0.0D, 0.0D);
                    } else {
                        worldIn.func_175688_a(EnumParticleTypes.DRIP_LAVA, x, y, z, 0.0D, 0.0D, 0.0D);
                    }
                }
            }
        }
    }

    /**
     * Fluid blocks can always be replaced.
     */
    @Override
    @Unique
    public boolean func_176200_f(IBlockAccess worldIn, BlockPos pos) {
        // A fluid block can always be replaced, whatever its level.
        return true;
    }

    /**
     * Returns the shape of the block's face, affecting physics interactions such as mob movement and collisions.
     *
     * @param worldIn The world in which the block resides.
     * @param state   The current state of the block.
     * @param pos     The position of the block.
     * @param face    The specific face being queried for collision.
     * @return A BlockFaceShape indicating whether the face is solid or undefined.
     */
    @Unique
    public BlockFaceShape func_193383_a(IBlockAccess worldIn, IBlockState state, BlockPos pos, EnumFacing face) {
        // Only the top face reports as solid. Every side and the bottom are undefined.
        return (face == EnumFacing.UP) ? BlockFaceShape.SOLID : BlockFaceShape.UNDEFINED;
    }

    /**
     * Determines the number of items dropped when the block is destroyed.
     * Liquids do not drop items.
     */
    @Unique
    public int quantityDropped(IBlockState state, int fortune, Random random) {
        return 0;
    }

    /**
     * The block can only be hit when liquids are included in the check (e.g. empty buckets).
     */
    @Unique
    public boolean func_176209_a(IBlockState state, boolean hitIfLiquid) {
        // The block can be hit only when the caller asks to include liquids.
        return hitIfLiquid;
    }

    /**
     * Fluid blocks have no collision box.
     * @return Null.
     */
    @Unique
    public AxisAlignedBB func_180646_a(IBlockState blockState, IBlockAccess worldIn, BlockPos pos) {
        // With no collision box, entities pass through the fluid.
        return null;
    }

    /**
     * Replaces the vanilla neighborChanged logic: ocean blocks use their own handling,
     * other blocks react to their neighbors and schedule an update.
     *
     * @param state   The state of the fluid block.
     * @param world   The world that the neighbor block update is occuring in.
     * @param pos     The position of the fluid block in the world.
     * @param blockIn The block updating the neighbor.
     * @param fromPos The position of the block that changed.
     */
    @Overwrite(remap = false)
    public void func_189540_a(IBlockState state, World world, BlockPos pos, Block blockIn, BlockPos fromPos) {
        // The fluid index comes from the block currently in the world at pos, not from the passed
        // state.
        int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(RealisticFiniteFluidFunctions.getBlock(world, pos, RealisticFiniteFluidFunctions.getBlockState(world, pos)));

        if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, pos, null, fluidIndex)) {
            FiniteFluidLogic.OceanFluidsLogic.onOceanNeighborChanged(world, pos, fromPos, fluidIndex);
        } else {
            // determine interaction of neigboring blocks (when it's non-ocean block)
            FluidWorldInteractions.VanillaFluidInteractions.reactToNeighbor(world, pos, state);
            // A non-ocean block reschedules itself at its own tick rate, so the neighbor change is
            // picked up by the next update tick.
            world.func_175684_a(pos, self, func_149738_a(world));
        }
    }

    /**
     * Prevents this block from being a full cube for rendering or physics purposes.
     *
     * @return False since fluid blocks are not full cubes.
     */
    @Unique
    public boolean func_149686_d(IBlockState state) {
        // The block is never treated as a full cube, whatever its level.
        return false;
    }

    /**
     * Prevents this block from being considered fully opaque.
     *
     * @return False since fluids block do not fully block light.
     */
    @Unique
    public boolean func_149662_c(IBlockState state) {
        return false;
    }

    /**
     * Handles the placement of the fluid block in the world.
     *
     * @param worldIn The world where the fluid block is placed.
     * @param pos     The position of the fluid block in the world.
     * @param state   The state of the fluid block being placed.
     */
    @Unique
    public void func_176213_c(World worldIn, BlockPos pos, IBlockState state) {
        // Handle the logic for lava's interaction with fire (e.g., burning adjacent flammable blocks)
        if (field_149764_J == Material.field_151587_i) {
            // Placed lava burns the surrounding area first, and the block's first update tick is
            // scheduled after that.
            FluidWorldInteractions.LavaFunctions.burnArea(worldIn, pos);
        }
        // Schedule the next update for this fluid block based on its tick rate
        worldIn.func_175684_a(pos, self, this.func_149738_a(worldIn));
    }

    @Unique
    public boolean func_149698_L() {
        return false;
    }

    /**
     * Returns the tick rate for the fluid based on its type (water or lava).
     */
    @Override
    @Unique
    public int func_149738_a(World worldIn) {
        if (this.field_149764_J == Material.field_151586_h) return FiniteFluidLogic.waterTick;
        if (this.field_149764_J == Material.field_151587_i) {
            // When the provider check is true, lava ticks three times as often. Integer division
            // applies: lavaTick 30 gives 10 and lavaTick 2 gives 0. Materials other than water and
            // lava get 0.
            return !worldIn.field_73011_w.func_177495_o() ? FiniteFluidLogic.lavaTick : FiniteFluidLogic.lavaTick / 3;
        } else return 0;
    }

    /**
     * Returns the block render type for fluid: EnumBlockRenderType.LIQUID.
     */
    @Unique
    public EnumBlockRenderType func_149645_b(IBlockState state) {
        return EnumBlockRenderType.LIQUID;
    }

    /**
     * Handles fluid block updates on the server, skipping cells owned by a fluid region
     * and measuring the activity of the update.
     */
    @Overwrite(remap = false)
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random rand) {
        // Simulation runs only on the server side.
        if (world.field_72995_K) return;
        // Cells owned by a fluid region are skipped here, which leaves a single updater per cell.
        // Demand is recorded only for cells that actually run this tick.
        if (SimulationSystem.FluidRegionManager.ownsCell(world, pos)) return;
        SimulationSystem.FluidAutoRegions.recordDemand(world, pos, state, self, false);
        int calcBefore = FiniteFluidLogic.GeneralPurposeLogic.getCalc();
        long measurementStartNanos = SimulationSystem.FluidActivityTracker.begin();
        try {
            rff$staticUpdateTickInternal(world, pos, state, rand);
        } finally {
            SimulationSystem.FluidActivityTracker.end(world, pos, measurementStartNanos, calcBefore);
        }
    }

    private void rff$staticUpdateTickInternal(World world, BlockPos pos, IBlockState state, Random rand) {
        if (world.field_72995_K) {
            return;
        }

        int tickRate = this.func_149738_a(world);
        Block block = RealisticFiniteFluidFunctions.getBlock(world, pos, state);
        int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(block);
        int level = RealisticFiniteFluidFunctions.getVolume(world, pos, state);

        // ocean blocks use their own update logic
        if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, pos, state, fluidIndex)) {
            // Ocean blocks take their own path and skip the movement and settled logic below.
            FiniteFluidLogic.FiniteFluidsUpdateTickLogic.oceanTick(world, pos, state, rand, block, tickRate, level, fluidIndex);
            return;
        }
        // The budget check comes after the ocean branch, so ocean blocks are never deferred. It
        // also comes before addCalc, so a deferred tick is not counted as an action.
        if (FiniteFluidLogic.FiniteFluidsUpdateTickLogic.deferIfOverBudget(world, pos, self, tickRate)) {
            return;
        }
        // counts as one action
        FiniteFluidLogic.GeneralPurposeLogic.addCalc();
        // can move? (True -> becomes a flowing block)
        if (FiniteFluidLogic.GeneralPurposeLogic.canMove(world, pos, level)) {
            int currentIndex = FiniteFluidLogic.FiniteFluidsUpdateTickLogic.resolveIndex(self, state, fluidIndex);
            NewFluidType type = FiniteFluidLogic.liquids.get(currentIndex);

            if (type != null) {
                // The still block is swapped for the type's flowing block and keeps the same
                // level, so moving never changes the fluid amount.
                RealisticFiniteFluidFunctions.setBlockState(world, pos, RealisticFiniteFluidFunctions.setVolume(null, null, type.flowingBlock.func_176223_P(), level));
            }
            // This returns even when no type is registered for the index, so a movable block never
            // falls through to the settled checks.
            return;
        }
        // Logic for settled blocks
        FiniteFluidLogic.FiniteFluidsUpdateTickLogic.settledChecks(world, pos, self, level, fluidIndex);
    }

    /**
     * Returns the motion unchanged, so still fluids don't push entities.
     */
    @Unique
    public Vec3d func_176197_a(World worldIn, BlockPos pos, Entity entityIn, Vec3d currentVector) {
        // The motion vector is returned as it is, so still fluid adds no push.
        return currentVector;
    }


    /**
     * Handles collision when this block is interacted with by an entity.
     */
    @Unique
    public void func_180634_a(World world, BlockPos pos, IBlockState state, Entity entity) {
        // Entity handling here covers only bubble columns, and only when they are enabled.
        if (FiniteFluidLogic.enableBubbleColumns) {
            FluidWorldInteractions.BubbleColumnsLogic.onEntityCollision(world, pos, state, entity);
        }
    }

    @Override
    @Unique
    public Fluid getFluid() {
        // Every material that is not water is reported as lava.
        return this.field_149764_J == Material.field_151586_h ? FluidRegistry.WATER : FluidRegistry.LAVA;
    }

    @Unique
    public int place(World world, BlockPos pos, FluidStack fluidStack, boolean doPlace) {
        // Placement is delegated with this block and its fluid, so the placed fluid matches the
        // block being filled.
        return RealisticFiniteFluidFunctions.place(world, pos, fluidStack, doPlace, getFluid(), this);
    }

    @Unique
    public FluidStack drain(World world, BlockPos pos, boolean doDrain) {
        return RealisticFiniteFluidFunctions.drain(world, pos, doDrain);
    }

    @Unique
    public boolean canDrain(World world, BlockPos pos) {
        return RealisticFiniteFluidFunctions.canDrain(world, pos);
    }

    @Unique
    public float getFilledPercentage(World world, BlockPos pos) {
        return RealisticFiniteFluidFunctions.getFilledPercentage(world, pos);
    }
}
