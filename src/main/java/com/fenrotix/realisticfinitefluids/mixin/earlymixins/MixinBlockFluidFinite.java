/*
 * Replaces much of Forge's BlockFluidFinite behaviour through Mixin, so that each fluid cell
 * stores a volume in its LEVEL property and its behaviour is handed to
 * RealisticFiniteFluidFunctions and FiniteFluidLogic. Construction is patched to swap one
 * material, choose a default level and set seven quanta per block. getExtendedState collects
 * corner heights, the six neighbour states, a colour, a flow vector and still/gaseous flags for
 * rendering. Ticks, neighbour changes and placement schedule updates that the shared tick logic
 * handles. Gaseous fluids are treated separately in the entity, fog, light-opacity and
 * bounding-box methods.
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
import net.minecraft.block.material.MapColor;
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

@Mixin(BlockFluidFinite.class)
public abstract class MixinBlockFluidFinite extends BlockFluidBase implements IRealisticFiniteFluid {

    /**
     * Rewrites argument index 1, the Material, of the BlockFluidBase super call inside the
     * constructor, so the parent constructor already receives the replacement value.
     */
    @ModifyArg(
        method = "<init>(Lnet/minecraftforge/fluids/Fluid;Lnet/minecraft/block/material/Material;Lnet/minecraft/block/material/MapColor;)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraftforge/fluids/BlockFluidBase;<init>(Lnet/minecraftforge/fluids/Fluid;Lnet/minecraft/block/material/Material;Lnet/minecraft/block/material/MapColor;)V"),
        index = 1
    )
    private static Material rff$replaceAirMaterial(Material material) {
        // Only Material.field_151579_a is swapped, for Material.field_151586_h; any other material
        // passes through unchanged.
        if (material == Material.field_151579_a) {
            return Material.field_151586_h;
        }
        return material;
    }

    /**
     * Runs at the constructor's return, after BlockFluidBase has set up its fields and default
     * state, so these values overwrite whatever the parent chose.
     */
    @Inject(
        method = "<init>(Lnet/minecraftforge/fluids/Fluid;Lnet/minecraft/block/material/Material;Lnet/minecraft/block/material/MapColor;)V",
        at = @At("RETURN")
    )
    private void rff$onConstructTail(Fluid fluid, Material material, MapColor mapColor, CallbackInfo ci) {
        // Matching is by fluid.getName() against the configured list; a listed name gets a default
        // LEVEL of 8 and any other name gets 7.
        if (EarlyConfig.readInfiniteModdedFluids().contains(fluid.getName())) {
            //noinspection DataFlowIssue
            this.func_180632_j(field_176227_L.func_177621_b().func_177226_a(LEVEL, 8));
        } else {
            //noinspection DataFlowIssue
            this.func_180632_j(field_176227_L.func_177621_b().func_177226_a(LEVEL, 7));
        }
        // Only blocks whose material equals Material.field_151587_i get func_149715_a(1.0F).
        if (this.field_149764_J == net.minecraft.block.material.Material.field_151587_i) {
            this.func_149715_a(1.0F);
        }
        this.func_149675_a(EarlyConfig.readTickRandomly());
        // Seven quanta per block matches the 7 that getMaxRenderHeightMeta returns.
        this.setQuantaPerBlock(7);
    }

    /**
     * Mixin does not merge this constructor into the target; the super call only matches the
     * BlockFluidBase constructor signature so the class compiles.
     */
    public MixinBlockFluidFinite(Fluid fluid, Material material, MapColor mapColor) {
        super(fluid, material, mapColor);
    }
            
    /**
     * Casting through Object lets the mixin pass the target instance wherever a Block is required,
     * such as the scheduled updates below.
     */
    @Unique
    Block self = (Block) (Object) this;

    
    /**
     * Declares LEVEL as the only listed property plus the nine unlisted keys that getExtendedState
     * fills; an unlisted key must be declared here for withProperty on the extended state to
     * accept it.
     */
    @Unique
    protected BlockStateContainer func_180661_e() {
        return new ExtendedBlockState(this, new IProperty[] { LEVEL  }, new IUnlistedProperty[] { References.NEIGHBOR_STATES, References.LEVEL_CORNERS[0], References.LEVEL_CORNERS[1],References.LEVEL_CORNERS[2],References.LEVEL_CORNERS[3], References.FLUID_COLOR, References.FLOW_DIRECTION, References.IS_STILL, References.IS_GASEOUS});
    }

    @Unique
    @SuppressWarnings("deprecation")
    public IBlockState getExtendedState(IBlockState state, IBlockAccess world, BlockPos pos) {
        // Plain states carry no unlisted properties, so they are returned unchanged.
        if (state instanceof IExtendedBlockState) {
            IExtendedBlockState extendedState = (IExtendedBlockState) state;

            // Calculate corner heights
            float h00 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, -1, -1);
            // Corner order in LEVEL_CORNERS is (-1,-1), (1,-1), (-1,1), (1,1) as x and z offsets,
            // matching h00, h10, h01, h11.
            float h10 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, 1, -1);
            float h01 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, -1, 1);
            float h11 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, 1, 1);

            // Map neighboring block states
            Map<EnumFacing, IBlockState> neighborStates = new EnumMap<EnumFacing, IBlockState>(EnumFacing.class);
            // Covers all six faces, up and down included, so the map always holds six entries.
            for (EnumFacing face : EnumFacing.values()) {
                BlockPos neighborPos = pos.func_177972_a(face);
                IBlockState neighborState = world.func_180495_p(neighborPos);
                neighborStates.put(face, neighborState);
            }

            // Get fluid color
            int color = FluidModelEventHandler.getWaterColor(world, state, pos);

            // Still or flowing at this position only
            boolean isStill = !FiniteFluidLogic.GeneralPurposeLogic.canMoveForRender(world,pos,RealisticFiniteFluidFunctions.getVolume(world, pos, state));
            // Calculate flow direction only if the fluid is flowing
            Vec3d flowDirection = !isStill ?  RealisticFiniteFluidFunctions.calculateFlowVector(world, pos, true) : new Vec3d(0, 0, 0);
            // Stored so the renderer can treat gases differently without another fluid lookup.
            boolean isGaseous = getFluid().isGaseous();
            // Apply the properties to the extended state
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

    /**
     * The metadata value becomes LEVEL directly, so meta 5 gives LEVEL 5; this is the inverse of
     * func_176201_c.
     */
    @Unique
	public IBlockState func_176203_a(int meta)
    {
        return self.func_176223_P().func_177226_a(LEVEL, Integer.valueOf(meta));
    }

	@Override
    @Unique
	public int func_176201_c(IBlockState state)
    {
    	// Volume is read from the state alone, with null world and position, so the saved metadata
    	// is that volume.
    	return RealisticFiniteFluidFunctions.getVolume(null, null, state);
    }
	@Override
	@Unique
	public Boolean isEntityInsideMaterialForOverlay(IBlockAccess world, BlockPos blockpos, IBlockState iblockstate, Entity entity, double yToTest, Material materialIn){
		// The null check runs first so isGaseous is never called on a missing fluid; both null and
		// gaseous fluids report false.
		if (getFluid() == null){
			return false;
		}else if (getFluid().isGaseous()) {
            return false;
        }else {
        	return RealisticFiniteFluidFunctions.isEntityInsideMaterialForOverlay(world, blockpos, iblockstate, entity, yToTest, materialIn);
        }
	}

	@Unique
	public Boolean isEntityInsideMaterial(IBlockAccess world, BlockPos blockpos, IBlockState iblockstate, Entity entity, double yToTest, Material materialIn, boolean testingHead){
		// A gas never surrounds an entity; other fluids do only below the cell's fill line.
		return this.getFluid().isGaseous() ? false : RealisticFiniteFluidFunctions.isEntityInsideMaterialForFluid(world, blockpos, iblockstate, entity, yToTest, materialIn, testingHead);
	}

	@Unique
    public void func_180645_a(World worldIn, BlockPos pos, IBlockState state, Random random)
    {
		// The block is resolved through getBlock rather than taken from state directly, and the
		// method returns early unless that block implements IRealisticFiniteFluid.
		Block blockToCheck = RealisticFiniteFluidFunctions.getBlock(worldIn, pos, state);
		if(!(blockToCheck instanceof IRealisticFiniteFluid)){
			return;
		}
		// A cell that isOceanBlockSameIndex accepts for its fluid index is skipped; any other cell
		// runs the full update tick.
		if(!RealisticFiniteFluidFunctions.isOceanBlockSameIndex(worldIn,pos,state, FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(blockToCheck))){
			func_180650_b(worldIn,pos,state,random);
		}
    }

	@Unique
    @SideOnly(Side.CLIENT)
	public Vec3d getFogColor(World world, BlockPos pos, IBlockState state, Entity entity, Vec3d originalColor, float partialTicks) {
	  // Gases leave the fog colour as it was; other fluids get a colour computed from the position
	  // and entity.
	  return this.getFluid().isGaseous() ? originalColor : RealisticFiniteFluidFunctions.getFogColor(world, pos, state, entity, originalColor, partialTicks);
	}

	@Override
	@Unique
	@SideOnly(Side.CLIENT)
	public IBlockState getStateAtViewpoint(IBlockState state, IBlockAccess world, BlockPos pos, Vec3d viewpoint) {
		return RealisticFiniteFluidFunctions.getStateAtViewpoint(state, world, pos, viewpoint);
	}

	@Unique
    public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess worldIn, BlockPos pos)
    {
		// Height is the conceptual volume over eight, so a volume of 4 gives a box 0.5 tall; a gas
		// instead gets a zero-size box at Vec3d.field_186680_a.
		float height = RealisticFiniteFluidFunctions.getConceptualVolume(worldIn, pos, state) /  8.0f;
        return getFluid().isGaseous() ?  new AxisAlignedBB(Vec3d.field_186680_a, Vec3d.field_186680_a) : new AxisAlignedBB(0, 0, 0, 1, height, 1);
    }
	@Unique
	public net.minecraft.util.EnumBlockRenderType func_149645_b(IBlockState state)
    {
        // MODEL is returned for any state, so the extended-state data reaches a block model.
        return EnumBlockRenderType.MODEL;
    }

    @Unique
    @SideOnly(Side.CLIENT)
    public net.minecraft.util.BlockRenderLayer func_180664_k()
    {
        // Picks TRANSLUCENT only for Material.field_151586_h and SOLID otherwise, although
        // canRenderInLayer below accepts only TRANSLUCENT whatever the material.
        return this.field_149764_J == net.minecraft.block.material.Material.field_151586_h ? net.minecraft.util.BlockRenderLayer.TRANSLUCENT : net.minecraft.util.BlockRenderLayer.SOLID;
    }

    @Unique
    public boolean canRenderInLayer(IBlockState state, BlockRenderLayer layer)
    {
    	return layer == BlockRenderLayer.TRANSLUCENT;
    }

	@Override
	@Unique
	public int getLightValue(IBlockState state, IBlockAccess world, BlockPos pos)
	{
		// Uses the larger of this cell's light value and the block above's; with 0 here and 15
		// above the result is 15, and a tie also returns the value above.
		int lightHere = super.getLightValue(state, world, pos);
		int lightAbove = world.func_180495_p(pos.func_177984_a()).getLightValue(world, pos.func_177984_a());
		return lightHere <= lightAbove ? lightAbove : lightHere; // If light above is brighter, use it instead
	}
	@Unique
    @SideOnly(Side.CLIENT)
	public int func_185484_c(IBlockState state, IBlockAccess source, BlockPos pos)
    {
		// Packed light holds block light in the low byte and sky light in bits 16 to 23; each
		// channel is taken as the larger of this cell and the one above, then repacked.
		int lightHere = source.func_175626_b(pos, 0);
		int lightAbove = source.func_175626_b(pos.func_177984_a(), 0);
        int blockLightHere = lightHere & 0xFF;
        int blockLightAbove = lightAbove & 0xFF;
        int skyLightHere = lightHere >> 16 & 0xFF;
        int skyLightAbove = lightAbove >> 16 & 0xFF;
        // Example: here 0x00050003 (block 3, sky 5) and above 0x000F0001 (block 1, sky 15) give
        // block 3 and sky 15, packed as 0x000F0003.
        blockLightHere = blockLightHere > blockLightAbove ? blockLightHere : blockLightAbove;
        skyLightHere = skyLightHere > skyLightAbove ? skyLightHere : skyLightAbove;
        return blockLightHere | skyLightHere << 16;
    }

	@Unique
	@SuppressWarnings("deprecation")
	public int getLightOpacity(IBlockState state, IBlockAccess world, BlockPos pos)
	{
		// Gases block no light; other fluids share the single opacity value
		// FiniteFluidLogic.waterLightOpacity.
		return getFluid().isGaseous() ? 0 : FiniteFluidLogic.waterLightOpacity;
	}

	@Unique
	@SideOnly(Side.CLIENT)
	public void func_180655_c(IBlockState stateIn, World worldIn, BlockPos pos, Random rand)
    {
        double x = pos.func_177958_n();
        double y = pos.func_177956_o();
        double z = pos.func_177952_p();

        if (this.field_149764_J == Material.field_151586_h)
        {
        	// Still or flowing is recomputed from the current volume on each call, with the same
        	// test getExtendedState uses.
        	boolean isStill = !FiniteFluidLogic.GeneralPurposeLogic.canMoveForRender(worldIn, pos, RealisticFiniteFluidFunctions.getVolume(worldIn, pos, stateIn));
        	boolean isFlowing = !isStill;
            if (isFlowing)
            {
                // A moving cell plays its sound on about one call in 64; a still cell emits a
                // SUSPENDED particle on about one in 10.
                if (rand.nextInt(64) == 0)
                {
                    worldIn.func_184134_a(x + 0.5D, y + 0.5D, z + 0.5D, SoundEvents.field_187917_gq, SoundCategory.BLOCKS, rand.nextFloat() * 0.25F + 0.75F, rand.nextFloat() + 0.5F, false);
                }
            }
            else if (isStill && rand.nextInt(10) == 0)
            {
                worldIn.func_175688_a(EnumParticleTypes.SUSPENDED, x + rand.nextFloat(), y + rand.nextFloat(), z + rand.nextFloat(), 0.0D, 0.0D, 0.0D);
            }
        }

        if (this.field_149764_J == Material.field_151587_i)
        {
            // Effects for Material.field_151587_i need a block above whose material is
            // field_151579_a and whose func_185914_p is false.
            if (worldIn.func_180495_p(pos.func_177984_a()).func_185904_a() == Material.field_151579_a &&  !worldIn.func_180495_p(pos.func_177984_a()).func_185914_p())
            {
                if (rand.nextInt(100) == 0)
                {
                    double particleX = x + rand.nextFloat();
                    // Particle height comes from the top (field_72337_e) of the box that
                    // func_185900_c returns for this state.
                    double particleY = y + stateIn.func_185900_c(worldIn, pos).field_72337_e;
                    double particleZ = z + rand.nextFloat();
                    worldIn.func_175688_a(EnumParticleTypes.LAVA, particleX, particleY, particleZ, 0.0D, 0.0D, 0.0D);
                    worldIn.func_184134_a(particleX, particleY, particleZ, SoundEvents.field_187662_cZ, SoundCategory.BLOCKS, 0.2F + rand.nextFloat() * 0.2F, 0.9F + rand.nextFloat() * 0.15F, false);
                }

                if (rand.nextInt(200) == 0)
                {
                    worldIn.func_184134_a(x, y, z, SoundEvents.field_187656_cX, SoundCategory.BLOCKS, 0.2F + rand.nextFloat() * 0.2F, 0.9F + rand.nextFloat() * 0.15F, false);
                }
            }
        }

        // Drips need func_185896_q true on the block below, and the material two blocks down must
        // be neither func_76230_c nor func_76224_d; they start 1.05 below this cell's y, just
        // under the block beneath.
        if (rand.nextInt(10) == 0 && worldIn.func_180495_p(pos.func_177977_b()).func_185896_q())
        {
        	net.minecraft.block.material.Material material = worldIn.func_180495_p(pos.func_177979_c(2)).func_185904_a();

            if (!material.func_76230_c() && !material.func_76224_d())
            {
                double dripX = x + rand.nextFloat();
                double dripY = y - 1.05D;
                double dripZ = z + rand.nextFloat();

                if (this.field_149764_J == Material.field_151586_h)
                {
                    worldIn.func_175688_a(EnumParticleTypes.DRIP_WATER, dripX, dripY, dripZ, 0.0D, 0.0D, 0.0D);
                }
                else
                {
                    worldIn.func_175688_a(EnumParticleTypes.DRIP_LAVA, dripX, dripY, dripZ, 0.0D, 0.0D, 0.0D);
                }
            }
        }
    }

	@Override
	@Unique
    public boolean func_176200_f(IBlockAccess worldIn, BlockPos pos) {
        // Returns true for any position.
        return true;
    }

	@Unique
    public BlockFaceShape func_193383_a(IBlockAccess worldIn, IBlockState state, BlockPos pos, EnumFacing face)
    {
        // Only the top face reports SOLID; the other five are UNDEFINED.
        return face == EnumFacing.UP ? BlockFaceShape.SOLID : BlockFaceShape.UNDEFINED;
    }
	
	@Unique
	@SuppressWarnings("deprecation")
	public int quantityDropped(IBlockState state, int fortune, Random random){return 0;}

	/**
	 * Overwrite replaces the whole original body; the answer depends only on hitIfLiquid and
	 * ignores the state.
	 */
	@Overwrite(remap = false)
	public boolean func_176209_a(IBlockState state, boolean hitIfLiquid) {

	  return hitIfLiquid;

    }

    @Unique
    @SuppressWarnings("deprecation")
	public AxisAlignedBB func_180646_a(IBlockState blockState, IBlockAccess worldIn, BlockPos pos)
    {
        return null;
    }

    @Unique
    @SuppressWarnings("deprecation")
    public void func_189540_a(IBlockState state, World worldIn, BlockPos pos, Block blockIn, BlockPos fromPos)
    {
    	// Cells that isOceanBlockSameIndex accepts ignore neighbour changes entirely and schedule
    	// nothing; a null state is passed because the block is resolved separately.
    	if(RealisticFiniteFluidFunctions.isOceanBlockSameIndex(worldIn, pos, null, FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(RealisticFiniteFluidFunctions.getBlock(worldIn, pos, worldIn.func_180495_p(pos))))){
    		return;
    	}
    	// Neighbour interaction applies only when this cell's material is field_151587_i, and it
    	// runs once per neighbour of material field_151586_h, so two such neighbours mean two
    	// calls.
    	if(worldIn.func_180495_p(pos).func_185904_a() == net.minecraft.block.material.Material.field_151587_i) {
    		for (EnumFacing dir : EnumFacing.field_82609_l) {
                BlockPos neighborPos = pos.func_177972_a(dir);
                IBlockState neighborState = worldIn.func_180495_p(neighborPos);
                if(neighborState.func_185904_a() == net.minecraft.block.material.Material.field_151586_h) {
                	FiniteFluidLogic.FluidWorldInteraction.interactWithNeighborLiquid(worldIn, pos);
                }
            }
    	}
    	// Each handled neighbour change schedules another update after func_149738_a ticks.
    	worldIn.func_175684_a(pos, self, func_149738_a(worldIn));
    }

    @Unique
    @SuppressWarnings("deprecation")
    public boolean func_149686_d(IBlockState state)
    {
      return false;
    }

    @Unique
    @SuppressWarnings("deprecation")
    public boolean func_149662_c(IBlockState state)
    {
      return false;
    }

    @Unique
    public void func_176213_c(World worldIn, BlockPos pos, IBlockState state)
    {
    	// Cells of material field_151587_i call burnArea on placement before the first update is
    	// scheduled.
    	if(this.field_149764_J == net.minecraft.block.material.Material.field_151587_i) {
      		FiniteFluidLogic.lavaFunctions.burnArea(worldIn, pos);
      	}


        worldIn.func_175684_a(pos, self, this.func_149738_a(worldIn));
    }

    @Unique
    @SuppressWarnings("deprecation")
    public boolean func_149698_L()
    {
      return false;
    }

    

    /**
     * Overwrite hands the entire update tick to the shared logic, passing the block, its tick rate
     * and whether the fluid is a gas.
     */
    @Overwrite(remap = false)
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random rand)
    {
        FiniteFluidLogic.FiniteFluidsUpdateTickLogic.forgeBlockFluidUpdateTick(world, pos, state, rand,  self, func_149738_a(world), getFluid().isGaseous());
    }

    @Unique
    @Override
	public void func_180634_a(World worldIn, BlockPos pos, IBlockState state, Entity entityIn)
	{
    	// Collision effects apply only while the fluid at this position can move.
    	if(FiniteFluidLogic.GeneralPurposeLogic.canMoveForRender(worldIn, pos, RealisticFiniteFluidFunctions.getVolume(worldIn, pos, state))) {
    		RealisticFiniteFluidFunctions.onEntityCollision(worldIn, pos, state, entityIn);
    	}
	}

    @Unique
	@Override
	public Vec3d func_176197_a(World worldIn,BlockPos pos, Entity entityIn,  Vec3d motion) {
		// Motion is returned unchanged when the cell cannot move at its current volume or when the
		// inherited densityDir is positive; otherwise the local flow vector is added to it.
		if(!FiniteFluidLogic.GeneralPurposeLogic.canMoveForRender(worldIn, pos, RealisticFiniteFluidFunctions.getVolume(worldIn, pos, worldIn.func_180495_p(pos))) || densityDir > 0){
			return motion;
		}
		return motion.func_178787_e(RealisticFiniteFluidFunctions.calculateFlowVector(worldIn, pos, true));
    }

    @SuppressWarnings("deprecation")
	@Overwrite(remap = false)
	@Override
    public int getMaxRenderHeightMeta()
    {
        // Fixed at 7, the same count given to setQuantaPerBlock in the constructor.
        return 7;
    }

    @SuppressWarnings("deprecation")
	@Overwrite(remap = false)
	@Override
    public int getQuantaValue(IBlockAccess world, BlockPos pos)
    {
    	IBlockState state = world.func_180495_p(pos);
    	if(RealisticFiniteFluidFunctions.getBlock(world, pos, state).isAir(state, world, pos)){
    		return 0;
    	}
    	if(RealisticFiniteFluidFunctions.getBlock(world, pos, state) != this){
    		return -1;
    	}

        return RealisticFiniteFluidFunctions.getVolume(world, pos, state);
    }


	@Unique
	@Override
	public int place(World world, BlockPos pos, FluidStack fluidStack, boolean doPlace) {
		// Placement passes this block and its fluid so the shared code can write the new cell.
		return RealisticFiniteFluidFunctions.place(world, pos, fluidStack, doPlace, this.getFluid(), this);
	}
	@Unique
	@Override
	public FluidStack drain(World world, BlockPos pos, boolean doDrain) {
		// Drain, canDrain and getFilledPercentage pass only the world and position; the shared
		// functions read the cell themselves.
		return RealisticFiniteFluidFunctions.drain(world, pos, doDrain);

	}
	@Unique
	@Override
	public boolean canDrain(World world, BlockPos pos) {
		return RealisticFiniteFluidFunctions.canDrain(world, pos);
	}
	@Unique
	@Override
	public float getFilledPercentage(World world, BlockPos pos) {
		return RealisticFiniteFluidFunctions.getFilledPercentage(world, pos);
	}
}
