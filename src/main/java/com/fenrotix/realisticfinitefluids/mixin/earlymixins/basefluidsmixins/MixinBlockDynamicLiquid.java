/*
 * Turns the vanilla flowing-liquid block into a finite fluid whose level and volume drive
 * rendering, light, bounding box and ticking. Server update ticks skip cells owned by a simulation
 * region, record demand and run FiniteFluidLogic's flowingTick inside an activity measurement.
 * Neighbour changes hand ocean blocks to the ocean logic. Elsewhere they let lava react with
 * adjacent water and reschedule a tick. The client side gets an extended state with corner
 * heights, neighbours, colour and flow vector for the fluid renderer. The IFluidBlock methods
 * report water for water material and lava otherwise, and pass place and drain to
 * RealisticFiniteFluidFunctions.
 */
package com.fenrotix.realisticfinitefluids.mixin.earlymixins.basefluidsmixins;

import com.fenrotix.realisticfinitefluids.References;
import com.fenrotix.realisticfinitefluids.events.FluidClientEventHandler;
import com.fenrotix.realisticfinitefluids.features.FluidWorldInteractions;
import com.fenrotix.realisticfinitefluids.features.SimulationSystem;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.BlockDynamicLiquid;
import net.minecraft.block.BlockLiquid;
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

@SuppressWarnings("deprecation")
@Mixin(BlockDynamicLiquid.class)
public abstract class MixinBlockDynamicLiquid extends BlockLiquid implements IRealisticFiniteFluid, IFluidBlock {


    @Unique
    private Fluid fluid;

    /**
     * Runs after every construction: the default state gets level 7, and lava-material blocks get
     * light level 1.0, which the game scales to full brightness.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void rff$onConstruct(Material material, CallbackInfo ci) {
        this.func_180632_j(
                this.field_176227_L
                        .func_177621_b()
                        .func_177226_a(field_176367_b, 7)
        );
        if (this.field_149764_J == Material.field_151587_i) {
            this.func_149715_a(1F);
        }
    }

    public MixinBlockDynamicLiquid(Material material) {
        super(material);
    }


    /**
     * The double cast through Object lets the mixin pass this block wherever a Block is required,
     * such as tick scheduling and the finite-fluid tick logic.
     */
    @Unique
    Block self = (Block) (Object) this;

    /**
     * Extended state carrying the unlisted properties used by the fluid renderer.
     */
    @Unique
    public BlockStateContainer func_180661_e() {
        // The level property is the only stored one; every unlisted property is filled per
        // position in getExtendedState, which writes LEVEL_CORNERS 0 to 3 from h00, h10, h01 and
        // h11 in that order.
        return new ExtendedBlockState(this, new IProperty[]{field_176367_b}, new IUnlistedProperty[]{References.NEIGHBOR_STATES, References.LEVEL_CORNERS[0], References.LEVEL_CORNERS[1],
                References.LEVEL_CORNERS[2], References.LEVEL_CORNERS[3], References.FLUID_COLOR, References.FLOW_DIRECTION, References.IS_STILL, References.IS_GASEOUS});
    }

    @Unique
    public IBlockState getExtendedState(IBlockState state, IBlockAccess world, BlockPos pos){
        // States not produced by the extended container are returned unchanged, with no corner,
        // colour or flow data.
        if (state instanceof IExtendedBlockState) {
            IExtendedBlockState extendedState = (IExtendedBlockState) state;

            // Each corner height is sampled with a diagonal offset pair (-1,-1), (1,-1), (-1,1)
            // and (1,1), so the four corners of the surface can differ in height.
            float h00 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, -1, -1);
            float h10 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, 1, -1);
            float h01 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, -1, 1);
            float h11 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, 1, 1);

            Map<EnumFacing, IBlockState> neighborStates = new EnumMap<>(EnumFacing.class);

            // All six faces, up and down included, are looked up and stored in an EnumMap keyed by
            // facing.
            for (EnumFacing face : EnumFacing.values()) {
                BlockPos neighborPos = pos.func_177972_a(face);
                IBlockState neighborState = RealisticFiniteFluidFunctions.getBlockState(world, neighborPos);
                neighborStates.put(face, neighborState);
            }

            int color = FluidClientEventHandler.getWaterColor(world, state, pos);

            // The flow vector is only computed when the block at pos implements
            // IRealisticFiniteFluid; any other block gets a zero vector.
            Vec3d flowDirection = RealisticFiniteFluidFunctions.getBlock(world, pos, state) instanceof IRealisticFiniteFluid ?
                    FluidWorldInteractions.FluidPushEntitiesLogic.calculateFlowVector(world, pos, true) :
                    new Vec3d(0, 0, 0);

            // Both flags are always false here, so the renderer always receives fixed values for
            // them.
            boolean isStill = false;
            boolean isGaseous = false;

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

    @Unique
    public IBlockState func_176203_a(int meta) {
        // Metadata maps straight onto the level property, so each valid meta round-trips through
        // func_176201_c below.
        return  self.func_176223_P().func_177226_a(field_176367_b, meta);
    }

    @Unique
    @Override
    public int func_176201_c(IBlockState state) {
        return state.func_177229_b(field_176367_b);
    }

    /**
     * Random ticks do nothing.
     */
    public void func_180645_a(World worldIn, BlockPos pos, IBlockState state, Random random){

    }

    @Unique
    @SideOnly(Side.CLIENT)
    public Vec3d getFogColor(World world, BlockPos pos, IBlockState state, Entity entity, Vec3d originalColor, float partialTicks){
        return RealisticFiniteFluidFunctions.getFogColor(world, pos, state, entity, originalColor, partialTicks);
    }

    @Unique
    @SideOnly(Side.CLIENT)
    @Override
    public IBlockState getStateAtViewpoint(IBlockState state, IBlockAccess world, BlockPos pos, Vec3d viewpoint) {
        return RealisticFiniteFluidFunctions.getStateAtViewpoint(state, world, pos, viewpoint);
    }

    /**
     * Bounding box height follows the fluid volume.
     */
    @Unique
    public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess worldIn, BlockPos pos) {
        // Box height is volume over eight. For example, a conceptual volume of 4 gives 4 / 8 =
        // 0.5, a half-block box, and 8 gives a full block.
        int level = RealisticFiniteFluidFunctions.getConceptualVolume(worldIn, pos, state);
        float height = level / 8.0F;
        return new AxisAlignedBB(0, 0, 0, 1, height, 1);
    }

    @Unique
    @SideOnly(Side.CLIENT)
    public BlockRenderLayer func_180664_k() {
        // Water picks the translucent layer and other materials solid, though canRenderInLayer
        // below accepts only TRANSLUCENT for every state.
        return this.field_149764_J == Material.field_151586_h ? BlockRenderLayer.TRANSLUCENT : BlockRenderLayer.SOLID;
    }

    @Unique
    public boolean canRenderInLayer(IBlockState state, BlockRenderLayer layer) {
        return layer==BlockRenderLayer.TRANSLUCENT;
    }

    /**
     * Uses the brighter of this block's and the above block's light value.
     */
    @Unique
    @Override
    public int getLightValue(IBlockState state, IBlockAccess world, BlockPos pos)
    {
        // The state above is evaluated at its own position, so a light-emitting block on top
        // brightens this one. For example, 0 here and 15 above returns 15.
        int lightHere = super.getLightValue(state, world, pos);
        int lightAbove = super.getLightValue(world.func_180495_p(pos.func_177984_a()), world, pos.func_177984_a());
        return lightHere <= lightAbove ? lightAbove : lightHere;
    }

    /**
     * Combines the packed light of this block and the block above, taking the brighter sky and block light.
     */
    @Unique
    @SideOnly(Side.CLIENT)
    public int func_185484_c(IBlockState state, IBlockAccess source, BlockPos pos)
    {
        // Packed light keeps block light in the low byte and sky light in bits 16 to 23, and each
        // part takes the larger of here and above separately. For example, here = 240 << 16 and
        // above = 160 gives 160 | 240 << 16.
        int packedHere = source.func_175626_b(pos, 0);
        int packedAbove = source.func_175626_b(pos.func_177984_a(), 0);
        int blockLightHere = packedHere & 255;
        int blockLightAbove = packedAbove & 255;
        int skyLightHere = packedHere >> 16 & 255;
        int skyLightAbove = packedAbove >> 16 & 255;
        return (blockLightHere > blockLightAbove ? blockLightHere : blockLightAbove) | (skyLightHere > skyLightAbove ? skyLightHere : skyLightAbove) << 16;
    }

    @Unique
    @Override
    public int getLightOpacity(IBlockState state, IBlockAccess world, BlockPos pos)
    {
        // Water takes its opacity from FiniteFluidLogic.waterLightOpacity; lava and any other
        // material fall back to the parent's value.
        return (state.func_185904_a() == Material.field_151586_h ? FiniteFluidLogic.waterLightOpacity : super.getLightOpacity(state, world, pos));
    }

    @Unique
    @SideOnly(Side.CLIENT)
    public void func_180655_c(IBlockState stateIn, World worldIn, BlockPos pos, Random rand)
    {
        double x = pos.func_177958_n();
        double y = pos.func_177956_o();
        double z = pos.func_177952_p();

        if (this.field_149764_J == Material.field_151586_h) {

            // isStill is just the negation of isFlowing, so the else branch runs whenever the
            // block at pos is not a BlockDynamicLiquid.
            boolean isFlowing = RealisticFiniteFluidFunctions.getBlock(worldIn, pos, stateIn) instanceof BlockDynamicLiquid;
            boolean isStill = !isFlowing;

            if (isFlowing) {
                // Flowing water plays its ambient sound on about one display tick in 64, at the
                // block centre with a slightly random volume and pitch.
                if (rand.nextInt(64) == 0){
                    worldIn.func_184134_a(x + 0.5D, y + 0.5D, z + 0.5D, SoundEvents.field_187917_gq, SoundCategory.BLOCKS, rand.nextFloat() * 0.25F + 0.75F, rand.nextFloat() + 0.5F, false);
                }
            }else if (isStill){
                if (rand.nextInt(10) == 0){
                    // The particle's height is a random fraction of volume / 8, so with volume 4
                    // it stays in the lower half of the block.
                    worldIn.func_175688_a(EnumParticleTypes.SUSPENDED, x + rand.nextFloat(), y + (double)rand.nextFloat() * RealisticFiniteFluidFunctions.getConceptualVolume(worldIn, pos, stateIn) / 8D, z + rand.nextFloat(), 0.0D, 0.0D, 0.0D);
                }
            }
        }

        if (this.field_149764_J == Material.field_151587_i){
            // Lava surface effects only play when the block above is air and not opaque; the state
            // above is read twice for the two checks.
            if (RealisticFiniteFluidFunctions.getBlockState(worldIn, pos.func_177984_a()).func_185904_a() == Material.field_151579_a && !RealisticFiniteFluidFunctions.getBlockState(worldIn, pos.func_177984_a()).func_185914_p()){
                if (rand.nextInt(100) == 0){
                    double particleX = x + rand.nextFloat();
                    // The particle starts at the top of the state's bounding box, which follows
                    // the fluid volume through func_185496_a.
                    double particleY = y + stateIn.func_185900_c(worldIn, pos).field_72337_e;
                    double particleZ = z + rand.nextFloat();
                    worldIn.func_175688_a(EnumParticleTypes.LAVA, particleX, particleY, particleZ, 0.0D, 0.0D, 0.0D);
                    worldIn.func_184134_a(particleX, particleY, particleZ, SoundEvents.field_187662_cZ, SoundCategory.BLOCKS, 0.2F + rand.nextFloat() * 0.2F, 0.9F + rand.nextFloat() * 0.15F, false);
                }

                if (rand.nextInt(200) == 0){
                    worldIn.func_184134_a(x, y, z, SoundEvents.field_187656_cX, SoundCategory.BLOCKS, 0.2F + rand.nextFloat() * 0.2F, 0.9F + rand.nextFloat() * 0.15F, false);
                }
            }
        }

        // On one tick in ten, a drip can appear under the block below, but only if that block's
        // top is solid and the block two below neither blocks movement nor is a liquid; y - 1.05
        // puts it just under the block below.
        if (rand.nextInt(10) == 0 && RealisticFiniteFluidFunctions.getBlockState(worldIn, pos.func_177977_b()).func_185896_q()){
            Material material = RealisticFiniteFluidFunctions.getBlockState(worldIn, pos.func_177979_c(2)).func_185904_a();
            if (!material.func_76230_c() && !material.func_76224_d())
            {
                double dripX = x + rand.nextFloat();
                double dripY = y - 1.05D;
                double dripZ = z + rand.nextFloat();

                if (this.field_149764_J == Material.field_151586_h) {
                    worldIn.func_175688_a(EnumParticleTypes.DRIP_WATER, dripX, dripY, dripZ, 0.0D, 0.0D, 0.0D);
                }
                else
                {
                    worldIn.func_175688_a(EnumParticleTypes.DRIP_LAVA, dripX, dripY, dripZ, 0.0D, 0.0D, 0.0D);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Unique
    @Override
    public boolean func_176200_f(IBlockAccess blockAccess, BlockPos pos)
    {
        // Every position reports as replaceable, whatever its volume.
        return true;
    }

    /**
     * Only the top face is solid.
     */
    @Unique
    public BlockFaceShape func_193383_a(IBlockAccess worldIn, IBlockState state, BlockPos pos, EnumFacing face) {
        return face == EnumFacing.UP ? BlockFaceShape.SOLID : BlockFaceShape.UNDEFINED;
    }

    @Unique
    public int quantityDropped(IBlockState state, int fortune, Random random) { return 0; }

    /**
     * Ray traces hit this fluid only when the caller asks for liquid hits.
     */
    public boolean func_176209_a(IBlockState state, boolean hitIfLiquid) { return hitIfLiquid; }

    @Unique
    public AxisAlignedBB func_180646_a(IBlockState blockState, IBlockAccess worldIn, BlockPos pos)
    {
        // A null collision box gives entities nothing to collide with; the volume-based box above
        // still serves for selection and ray tracing.
        return null;
    }

    /**
     * Ocean blocks hand off to the ocean logic; otherwise lava reacts with adjacent water
     * and the block schedules another tick.
     */
    @Unique
    public void func_189540_a(IBlockState state, World worldIn, BlockPos pos, Block blockIn, BlockPos fromPos)
    {
        // The fluid index comes from the block currently in the world at pos rather than from the
        // state argument.
        int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(RealisticFiniteFluidFunctions.getBlock(worldIn, pos, RealisticFiniteFluidFunctions.getBlockState(worldIn, pos)));

        // Ocean blocks return after the ocean handler, so this method schedules no tick for them.
        if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(worldIn, pos, null, fluidIndex)){
            FiniteFluidLogic.OceanFluidsLogic.onOceanNeighborChanged(worldIn, pos, fromPos, fluidIndex);
            return;
        }

        if (RealisticFiniteFluidFunctions.getBlockState(worldIn, pos).func_185904_a() == Material.field_151587_i) {

            // The interaction is called once for each water neighbour, so lava touching three
            // water blocks triggers it three times at pos.
            for (EnumFacing dir : EnumFacing.field_82609_l) {
                BlockPos neighborPos = pos.func_177972_a(dir);
                IBlockState neighborState = RealisticFiniteFluidFunctions.getBlockState(worldIn, neighborPos);
                if (neighborState.func_185904_a() == Material.field_151586_h) {
                    FluidWorldInteractions.VanillaFluidInteractions.interactWithNeighborLiquid(worldIn, pos);
                }
            }
        }

       // Every non-ocean block is rescheduled at func_149738_a's rate, whether or not anything
       // reacted.
       worldIn.func_175684_a(pos, self, func_149738_a(worldIn));
       
    }

    @Unique
    public boolean func_149686_d(IBlockState state) {
        return false;
    }

    /**
     * Not opaque.
     */
    @Unique
    public boolean func_149662_c(IBlockState state) {
        return false;
    }

    /**
     * Lava burns the surrounding area when placed; the block then schedules a tick.
     */
    @SuppressWarnings("deprecation")
    @Overwrite(remap = false)
    public void func_176213_c(World worldIn, BlockPos pos, IBlockState state)
    {
        if (field_149764_J == Material.field_151587_i) {
            FluidWorldInteractions.LavaFunctions.burnArea(worldIn, pos);
        }

        // Water skips the burn step and only schedules its first tick.
        worldIn.func_175684_a(pos, self, this.func_149738_a(worldIn));
    }

    @Unique
    public boolean func_149698_L() { return false; }

    /**
     * Lava ticks three times as often in dimensions where water vaporizes.
     */
    @Override
    @Unique
    public int func_149738_a(World worldIn)
    {
        // Materials other than water and lava get a rate of 0. Lava uses integer division: a
        // lavaTick of 30 becomes 10 where water vaporizes, and 10 would become 3.
        if (field_149764_J == Material.field_151586_h) { return FiniteFluidLogic.waterTick; }
        if (field_149764_J == Material.field_151587_i) {
            return worldIn.field_73011_w.func_177495_o() ? (FiniteFluidLogic.lavaTick / 3) : FiniteFluidLogic.lavaTick;
        }
        return 0;
    }

    @Unique
    public EnumBlockRenderType func_149645_b(IBlockState state) {
        return EnumBlockRenderType.LIQUID;
    }

    /**
     * Skips cells owned by a simulation region and measures the tick's cost.
     */
    @Overwrite(remap = false)
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random rand) {
        // Client worlds and region-owned cells return before any demand is recorded or time
        // measured.
        if (world.field_72995_K) return;
        if (SimulationSystem.FluidRegionManager.ownsCell(world, pos)) return;

        SimulationSystem.FluidAutoRegions.recordDemand(world, pos, state, self, false);
        // The calc counter and start time are taken before the tick, and end runs in finally so
        // the measurement is closed even if the tick throws.
        int calcBefore = FiniteFluidLogic.GeneralPurposeLogic.getCalc();
        long measurementStartNanos = SimulationSystem.FluidActivityTracker.begin();
        try {
            rff$dynamicUpdateTickInternal(world, pos, state, rand);
        } finally {
            SimulationSystem.FluidActivityTracker.end(world, pos, measurementStartNanos, calcBefore);
        }
    }

    @SuppressWarnings("deprecation")
    private void rff$dynamicUpdateTickInternal(World world, BlockPos pos, IBlockState state, Random rand) {
        if (world.field_72995_K) return;

        int tickRate = func_149738_a(world);
        // When the tick budget is exceeded, deferIfOverBudget returns true and this tick does no
        // flow work.
        if (FiniteFluidLogic.FiniteFluidsUpdateTickLogic.deferIfOverBudget(world, pos, self, tickRate)) {
            return;
        }

        int level = RealisticFiniteFluidFunctions.getVolume(world, pos, state);
        int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(RealisticFiniteFluidFunctions.getBlock(world, pos, state));
        // The 'below' position follows the gravity direction of this fluid's entry in
        // FiniteFluidLogic.liquids, so it is the neighbour in that direction rather than a fixed
        // downward one.
        BlockPos posBelow = RealisticFiniteFluidFunctions.getPositionOnGravityDirection(pos, FiniteFluidLogic.liquids.get(fluidIndex));
        Block belowBlock = RealisticFiniteFluidFunctions.getBlock(world, posBelow, null);

        FiniteFluidLogic.FiniteFluidsUpdateTickLogic.flowingTick(world, pos, state, rand, self, tickRate, false, level, fluidIndex, posBelow, belowBlock);
    }

    /**
     * Pushes colliding entities along the flow.
     */
    @Unique
    public void func_180634_a(World worldIn, BlockPos pos, IBlockState state, Entity entityIn) {
        FluidWorldInteractions.FluidPushEntitiesLogic.onEntityCollision(worldIn, pos, state, entityIn);
    }

    /**
     * Leaves entity motion unchanged.
     */
    @Unique
    public Vec3d func_176197_a(World worldIn, BlockPos pos, Entity entityIn, Vec3d motion) { return motion;}

    /**
     * IFluidBlock implementation backed by the finite fluid functions.
     */
    @Unique
    @Override
    public Fluid getFluid() {
        // Any material other than water reports as lava.
        return field_149764_J == Material.field_151586_h ? FluidRegistry.WATER: FluidRegistry.LAVA;
    }

    @Unique
    public int place(World world, BlockPos pos, FluidStack fluidStack, boolean doPlace) {
        // The placed fluid comes from getFluid, and this block is passed along, so a water block
        // always places water.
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
