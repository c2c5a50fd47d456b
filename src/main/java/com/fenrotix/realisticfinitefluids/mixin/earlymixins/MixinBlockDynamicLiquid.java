/*
 * Makes BlockDynamicLiquid act as a finite fluid by merging this mixin into it: extended render
 * data, lighting, particles, the Forge IFluidBlock methods and two replaced methods. The replaced
 * func_180650_b reads the block's volume and records its fluid index in FiniteFluidLogic's shared
 * state. It then either moves fluid with tryLiquidMove and re-queues itself, or turns the block
 * into the registered still block holding that volume. A calculation counter shared through
 * GeneralPurposeLogic limits the work. addCalc counts each update that is processed, and updates
 * are deferred once the counter nears getMaxCalc.
 */
package com.fenrotix.realisticfinitefluids.mixin.earlymixins;

import com.fenrotix.realisticfinitefluids.References;
import com.fenrotix.realisticfinitefluids.events.FluidModelEventHandler;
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
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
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

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockDynamicLiquid.class)
public abstract class MixinBlockDynamicLiquid extends BlockLiquid implements IRealisticFiniteFluid, IFluidBlock {
    
    @Unique
    private Fluid fluid;

    /**
     * Runs after the constructor returns. The base state is given field_176367_b = 7, and only
     * blocks of Material.field_151587_i also get func_149715_a(1.0F).
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void rff$onConstruct(Material materialIn, CallbackInfo ci) {
        this.func_180632_j(this.field_176227_L.func_177621_b().func_177226_a(field_176367_b, 7));
        if (this.field_149764_J == Material.field_151587_i) {
            this.func_149715_a(1.0F);
        }
    }

    public MixinBlockDynamicLiquid(Material materialIn) {
        super(materialIn);
    }

    /**
     * Holds this instance typed as Block. It is the reference handed to func_175684_a and to
     * setCurrentFluidIndex.
     */
    @Unique
    Block self = (Block)(Object)this;

    /**
     * Declares field_176367_b as the only listed property, plus nine unlisted ones. All nine are
     * filled in by getExtendedState, so the two lists must stay in step.
     */
    @Override
    @Unique
    public BlockStateContainer func_180661_e() {
        return new ExtendedBlockState(this, new IProperty[]{ field_176367_b}, 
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
     * Builds the model data on each call. It samples four corner heights at the diagonal offsets,
     * records all six neighbour states, and adds the colour and the flow vector. Non-extended
     * states are returned unchanged.
     */
    @Override
    @Unique
    public IBlockState getExtendedState(IBlockState state, IBlockAccess world, BlockPos pos) {
        if (state instanceof IExtendedBlockState) {
                IExtendedBlockState extendedState = (IExtendedBlockState)state;
                // The LEVEL_CORNERS index order is 0=(-1,-1), 1=(1,-1), 2=(-1,1), 3=(1,1). This
                // must match the order used in the withProperty chain below.
                float h00 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, -1, -1);
                float h10 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, 1, -1);
                float h01 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, -1, 1);
                float h11 = FiniteFluidLogic.GeneralPurposeLogic.getHeight(world, pos, 1, 1);
                Map<EnumFacing, IBlockState> neighborStates = new EnumMap<>(EnumFacing.class);
                for (EnumFacing face : EnumFacing.values()) {
                    BlockPos neighborPos = pos.func_177972_a(face);
                    IBlockState neighborState = world.func_180495_p(neighborPos);
                    neighborStates.put(face, neighborState);
                }

                int color = FluidModelEventHandler.getWaterColor(world, state, pos);
                // The flow vector is calculated only when the block resolved at pos is an
                // IRealisticFiniteFluid. Otherwise a zero vector is stored.
                Vec3d flowDirection = RealisticFiniteFluidFunctions.getBlock(world, pos, state) instanceof IRealisticFiniteFluid ? RealisticFiniteFluidFunctions.calculateFlowVector(world, pos, true) : new Vec3d(0.0, 0.0, 0.0);
                // IS_STILL and IS_GASEOUS are stored as false for every state of this block.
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

    /**
     * Meta and the field_176367_b value are the same number in both directions. For example, meta
     * 5 gives a state with 5, and that state converts back to 5.
     */
    @Override
    @Unique
    public IBlockState func_176203_a(int meta) {
        return this.self.func_176223_P().func_177226_a(field_176367_b, meta);
    }

    @Override
    @Unique
    public int func_176201_c(IBlockState state) {
        return state.func_177229_b(field_176367_b);
    }

    @Override
    @Unique
    public Boolean isEntityInsideMaterialForOverlay(IBlockAccess world, BlockPos pos, IBlockState state, Entity entity, double eyeY, Material material) {
        return RealisticFiniteFluidFunctions.isEntityInsideMaterialForOverlay(world, pos, state, entity, eyeY, material);
    }

    /**
     * The body is empty, so the inherited behaviour for this callback never runs.
     */
    @Override
    public void func_180645_a(World worldIn, BlockPos pos, IBlockState state, Random rand) {
    }

    @Override
    @Unique
    @net.minecraftforge.fml.relauncher.SideOnly(net.minecraftforge.fml.relauncher.Side.CLIENT)
    public Vec3d getFogColor(World world, BlockPos pos, IBlockState state, Entity entity, Vec3d originalColor, float partialTicks) {
        return RealisticFiniteFluidFunctions.getFogColor(world, pos, state, entity, originalColor, partialTicks);
    }

    @Override
    @Unique
    @net.minecraftforge.fml.relauncher.SideOnly(net.minecraftforge.fml.relauncher.Side.CLIENT)
    public IBlockState getStateAtViewpoint(IBlockState state, IBlockAccess world, BlockPos pos, Vec3d viewpoint) {
        return RealisticFiniteFluidFunctions.getStateAtViewpoint(state, world, pos, viewpoint);
    }

    /**
     * The box height is the conceptual volume divided by 8. For example, volume 4 gives a box of
     * height 0.5, and volume 8 gives a full block.
     */
    @Override
    @Unique
    public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess worldIn, BlockPos pos) {
        int level = RealisticFiniteFluidFunctions.getConceptualVolume(worldIn, pos, state);
        float height = (float)level / 8.0F;
        return new AxisAlignedBB(0.0D, 0.0D, 0.0D, 1.0D, (double)height, 1.0D);
    }

    @Override
    @Unique
    @net.minecraftforge.fml.relauncher.SideOnly(net.minecraftforge.fml.relauncher.Side.CLIENT)
    public BlockRenderLayer func_180664_k() {
        return this.field_149764_J == Material.field_151586_h ? BlockRenderLayer.TRANSLUCENT : BlockRenderLayer.SOLID;
    }

    @Override
    @Unique
    public boolean canRenderInLayer(IBlockState state, BlockRenderLayer layer) {
        return layer == BlockRenderLayer.TRANSLUCENT;
    }

    @Override
    @Unique
    public int getLightValue(IBlockState state, IBlockAccess world, BlockPos pos) {
        // The result is the brighter of this position and the one above. For example, 0 here and
        // 14 above gives 14. The state above is passed through this block's own super
        // implementation, not through that block's own method.
        int lightHere = super.getLightValue(state, world, pos);
        int lightAbove = super.getLightValue(world.func_180495_p(pos.func_177984_a()), world, pos.func_177984_a());
        return lightHere <= lightAbove ? lightAbove : lightHere;
    }

    @Override
    @Unique
    @net.minecraftforge.fml.relauncher.SideOnly(net.minecraftforge.fml.relauncher.Side.CLIENT)
    public int func_185484_c(IBlockState state, IBlockAccess source, BlockPos pos) {
        // Each packed value keeps block light in the low 8 bits and sky light in bits 16 to 23.
        // The two channels are compared separately, so the result can mix them. For example,
        // 0x00030005 here and 0x000F0000 above give block 5 and sky 15, which packs as 0x000F0005.
        int packedLight = source.func_175626_b(pos, 0);
        int packedLightAbove = source.func_175626_b(pos.func_177984_a(), 0);
        int blockLight = packedLight & 255;
        int blockLightAbove = packedLightAbove & 255;
        int skyLight = packedLight >> 16 & 255;
        int skyLightAbove = packedLightAbove >> 16 & 255;
        return (blockLight > blockLightAbove ? blockLight : blockLightAbove) | (skyLight > skyLightAbove ? skyLight : skyLightAbove) << 16;
    }

    @Override
    @Unique
    public int getLightOpacity(IBlockState state, IBlockAccess world, BlockPos pos) {
        // Every material gets the same opacity value, Material.field_151587_i included.
        return FiniteFluidLogic.waterLightOpacity;
    }

    @Override
    @Unique
    @net.minecraftforge.fml.relauncher.SideOnly(net.minecraftforge.fml.relauncher.Side.CLIENT)
    public void func_180655_c(IBlockState stateIn, World worldIn, BlockPos pos, Random rand) {
        double x = (double)pos.func_177958_n();
        double y = (double)pos.func_177956_o();
        double z = (double)pos.func_177952_p();
        if (this.field_149764_J == Material.field_151586_h) {
            // isFlowing is true when the block resolved at pos is a BlockDynamicLiquid. In that
            // case a sound plays at the block centre with a 1 in 64 chance, at volume 0.75 to 1.0
            // and pitch 0.5 to 1.5.
            boolean isFlowing = RealisticFiniteFluidFunctions.getBlock(worldIn, pos, stateIn) instanceof BlockDynamicLiquid;
            boolean isStill = !isFlowing;

            if (isFlowing) {
                if (rand.nextInt(64) == 0) {
                    worldIn.func_184134_a(x + 0.5D, y + 0.5D, z + 0.5D, SoundEvents.field_187917_gq, SoundCategory.BLOCKS, rand.nextFloat() * 0.25F + 0.75F, rand.nextFloat() + 0.5F, false);
                }
            } else if (isStill && rand.nextInt(10) == 0) {
                // For the non-flowing case, with a 1 in 10 chance, a SUSPENDED particle appears at
                // a random point inside the block.
                worldIn.func_175688_a(EnumParticleTypes.SUSPENDED, x + (double)rand.nextFloat(), y + (double)rand.nextFloat(), z + (double)rand.nextFloat(), 0.0D, 0.0D, 0.0D, new int[0]);
            }
        }

        // Lava effects need the block above to have Material.field_151579_a and to fail
        // func_185914_p.
        if (this.field_149764_J == Material.field_151587_i && worldIn.func_180495_p(pos.func_177984_a()).func_185904_a() == Material.field_151579_a && !worldIn.func_180495_p(pos.func_177984_a()).func_185914_p()) {
            if (rand.nextInt(100) == 0) {
                double lavaX = x + (double)rand.nextFloat();
                // The particle starts at the top of this state's box, which is field_72337_e
                // offset by the block's y.
                double lavaY = y + stateIn.func_185900_c(worldIn, pos).field_72337_e;
                double lavaZ = z + (double)rand.nextFloat();
                worldIn.func_175688_a(EnumParticleTypes.LAVA, lavaX, lavaY, lavaZ, 0.0D, 0.0D, 0.0D, new int[0]);
                worldIn.func_184134_a(lavaX, lavaY, lavaZ, SoundEvents.field_187662_cZ, SoundCategory.BLOCKS, 0.2F + rand.nextFloat() * 0.2F, 0.9F + rand.nextFloat() * 0.15F, false);
            }

            if (rand.nextInt(200) == 0) {
                // This sound is placed at the block's corner coordinates, not at a random point.
                worldIn.func_184134_a(x, y, z, SoundEvents.field_187656_cX, SoundCategory.BLOCKS, 0.2F + rand.nextFloat() * 0.2F, 0.9F + rand.nextFloat() * 0.15F, false);
            }
        }

        // Drips need func_185896_q to hold for the block one below. The block two below must then
        // have a material that is neither func_76230_c nor func_76224_d.
        if (rand.nextInt(10) == 0 && worldIn.func_180495_p(pos.func_177977_b()).func_185896_q()) {
            Material material = worldIn.func_180495_p(pos.func_177979_c(2)).func_185904_a();
            if (!material.func_76230_c() && !material.func_76224_d()) {
                double dripX = x + (double)rand.nextFloat();
                // The y value of 1.05 below the block places the drip just under the block
                // beneath.
                double dripY = y - 1.05D;
                double dripZ = z + (double)rand.nextFloat();
                // Material.field_151586_h drips water; any other material drips lava.
                if (this.field_149764_J == Material.field_151586_h) {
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
        // Returns true for every position.
        return true;
    }

    @Override
    @Unique
    public BlockFaceShape func_193383_a(IBlockAccess worldIn, IBlockState state, BlockPos pos, EnumFacing face) {
        // Only the top face reports SOLID to neighbours; the other five are UNDEFINED.
        return face == EnumFacing.UP ? BlockFaceShape.SOLID : BlockFaceShape.UNDEFINED;
    }

    @Override
    @Unique
    public int quantityDropped(IBlockState state, int fortune, Random random) {
        return 0;
    }

    @Override
    public boolean func_176209_a(IBlockState state, boolean hitIfLiquid) {
        // The block counts as hit only when the caller asks for liquids to be hit.
        return hitIfLiquid;
    }

    @Override
    @Unique
    public AxisAlignedBB func_180646_a(IBlockState blockState, IBlockAccess worldIn, BlockPos pos) {
        // No collision box is returned for any state or position.
        return null;
    }

    /**
     * Reacts to a neighbour change. If pos belongs to an ocean of this block's fluid index,
     * nothing happens, not even a re-queue.
     */
    @Override
    @Unique
    public void func_189540_a(IBlockState state, World worldIn, BlockPos pos, Block blockIn, BlockPos fromPos) {
        if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(worldIn, pos, (BlockPos)null, FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(RealisticFiniteFluidFunctions.getBlock(worldIn, pos, worldIn.func_180495_p(pos))))) {
            return;
        }

        // interactWithNeighborLiquid runs once for each neighbour of Material.field_151586_h. For
        // example, lava touching three such blocks triggers it up to three times in one call.
        if (worldIn.func_180495_p(pos).func_185904_a() == Material.field_151587_i) {
            for (EnumFacing dir : EnumFacing.field_82609_l) {
                BlockPos neighborPos = pos.func_177972_a(dir);
                IBlockState neighborState = worldIn.func_180495_p(neighborPos);
                if (neighborState.func_185904_a() == Material.field_151586_h) {
                    FiniteFluidLogic.FluidWorldInteraction.interactWithNeighborLiquid(worldIn, pos);
                }
            }
        }
        
        // Re-queues pos with the interval from func_149738_a. This way every neighbour change that
        // is not ocean-absorbed leads to a later func_180650_b.
        worldIn.func_175684_a(pos, this.self, this.func_149738_a(worldIn));
    }

    @Override
    @Unique
    public boolean func_149686_d(IBlockState state) {
        return false;
    }

    @Override
    @Unique
    public boolean func_149662_c(IBlockState state) {
        return false;
    }

    /**
     * Replaces the original method. Lava burns its surroundings, then every block queues itself at
     * the material's interval so the flow logic starts.
     */
    @Overwrite(remap = false)
    public void func_176213_c(World worldIn, BlockPos pos, IBlockState state) {
        if (this.field_149764_J == Material.field_151587_i) {
            FiniteFluidLogic.lavaFunctions.burnArea(worldIn, pos);
        }
        worldIn.func_175684_a(pos, this.self, this.func_149738_a(worldIn));
    }

    @Override
    @Unique
    public boolean func_149698_L() {
        return false;
    }

    /**
     * Gives the interval used by every re-queue in this class. When func_177495_o is true, lava
     * uses a third of lavaTick with integer division. For example, lavaTick 30 gives 10, and
     * lavaTick 10 gives 3. Other materials get 0.
     */
    @Override
    @Unique
    public int func_149738_a(World worldIn) {
        if (this.field_149764_J == Material.field_151586_h) {
            return FiniteFluidLogic.waterTick;
        } else if (this.field_149764_J == Material.field_151587_i) {
            return worldIn.field_73011_w.func_177495_o() ? FiniteFluidLogic.lavaTick / 3 : FiniteFluidLogic.lavaTick;
        }
        return 0;
    }

    @Override
    @Unique
    public EnumBlockRenderType func_149645_b(IBlockState state) {
        return EnumBlockRenderType.LIQUID;
    }

    /**
     * Replaces the original method. Nothing runs when world.field_72995_K is true.
     */
    @Overwrite(remap = false)
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random rand) {
        if (!world.field_72995_K) {
            int newLevel = RealisticFiniteFluidFunctions.getVolume(world, pos, state);
            // This must come before the ocean check below. That check reads the
            // currentFiniteFluidIndex that this call sets.
            FiniteFluidLogic.GeneralPurposeLogic.setCurrentFluidIndex(this.self);
            // posBelow follows the gravity direction, while the ocean check uses
            // pos.func_177977_b(). These two positions need not be the same.
            BlockPos posBelow = RealisticFiniteFluidFunctions.getPositionOnGravityDirection(pos);
            Block belowBlock = RealisticFiniteFluidFunctions.getBlock(world, posBelow, (BlockPos)null);
            if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, pos.func_177977_b(), (BlockPos)null, FiniteFluidLogic.currentFiniteFluidIndex) && RealisticFiniteFluidFunctions.getVolume(world, pos, state) < 2) {
                // Halving uses integer division, so a volume of 1 becomes 0. The halved value is
                // written at once and carried into the still-block conversion.
                newLevel = newLevel / 2;
                RealisticFiniteFluidFunctions.setBlockState(world, pos, RealisticFiniteFluidFunctions.setVolume(world, pos, state, newLevel));
            }

            FiniteFluidLogic.OceanFluidsLogic.wakeOcean(world, pos);
            // Past the budget, the update does no work and only re-queues itself.
            if (FiniteFluidLogic.GeneralPurposeLogic.getCalc() > FiniteFluidLogic.GeneralPurposeLogic.getMaxCalc()) {
                world.func_175684_a(pos, this.self, this.func_149738_a(world));
            } else {
                // Postpone enclosed updates while the calculation budget is nearly used up
                if (belowBlock != Blocks.field_150350_a & !FiniteFluidLogic.GeneralPurposeLogic.hasAdjacentTargetBlocksHorizontal(world, pos, Blocks.field_150350_a)) {
                    // This deferral needs the counter above 65% of the maximum and a volume below
                    // 2. It is skipped when a finite fluid with volume of at least 7 lies at
                    // posBelow. For example, with a maximum of 1000, a counter of 700 passes the
                    // first test. The & operator evaluates both volume checks every time.
                    if (FiniteFluidLogic.GeneralPurposeLogic.getCalc() > FiniteFluidLogic.GeneralPurposeLogic.getMaxCalc() * 0.65F && (RealisticFiniteFluidFunctions.getVolume(world, pos, world.func_180495_p(pos)) < 2 & !(FiniteFluidLogic.GeneralPurposeLogic.isFiniteFluid(world, posBelow, pos) && RealisticFiniteFluidFunctions.getVolume(world, posBelow, world.func_180495_p(posBelow)) >= 7))) {
                        world.func_175684_a(pos, this.self, this.func_149738_a(world));
                        return;
                    }

                    // Above 50% of the budget, the update is deferred unless a player is within
                    // getPlayerDistanceToCalc.
                    if (FiniteFluidLogic.GeneralPurposeLogic.getCalc() > FiniteFluidLogic.GeneralPurposeLogic.getMaxCalc() * 0.5F) {
                        EntityPlayer nearestPlayer = world.func_184137_a((double)pos.func_177958_n(), (double)pos.func_177956_o(), (double)pos.func_177952_p(), FiniteFluidLogic.GeneralPurposeLogic.getPlayerDistanceToCalc(), true);
                        if (nearestPlayer == null) {
                            world.func_175684_a(pos, this.self, this.func_149738_a(world));
                            return;
                        }
                    }
                }

                // Only updates that get this far are counted toward the budget.
                FiniteFluidLogic.GeneralPurposeLogic.addCalc();
                // On DEBUG_BLOCK the fluid is topped up to 7. The same state is written toward the
                // position above, which is then moved with tryLiquidMove, and this block
                // re-queues.
                if (belowBlock == References.DEBUG_BLOCK) {
                    IBlockState newState = RealisticFiniteFluidFunctions.setVolume(world, pos, state, 7);
                    if (RealisticFiniteFluidFunctions.getVolume(world, pos, state) < 7) {
                        RealisticFiniteFluidFunctions.setBlockState(world, pos, newState);
                    }

                    RealisticFiniteFluidFunctions.setBlockState(world, pos, pos.func_177984_a(), newState);
                    FiniteFluidLogic.FiniteFluidsLogic.tryLiquidMove(world, pos.func_177984_a());
                    world.func_175684_a(pos, this.self, this.func_149738_a(world));
                } else if (!FiniteFluidLogic.FluidWorldInteraction.interactWithNeighborLiquid(world, pos)) {
                    // A successful move keeps the block flowing and re-queues it. A failed move
                    // turns it into the still block, and from then on this method no longer
                    // re-queues it.
                    if (FiniteFluidLogic.FiniteFluidsLogic.tryLiquidMove(world, pos)) {
                        world.func_175684_a(pos, this.self, this.func_149738_a(world));
                    } else {
                        int currentFluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(RealisticFiniteFluidFunctions.getBlock(world, pos, state));
                        // When the index is -1, Material.field_151586_h falls back to index 0 and
                        // any other material falls back to index 1.
                        if (currentFluidIndex == -1) {
                            System.out.println("RFF: Could not determine fluid index for block: " + this.self.getRegistryName() + ". This block may be a custom fluid block not associated with the registered RFF fluid. Falling back to water (index 0).");
                            if (state.func_185904_a() == Material.field_151586_h) {
                                currentFluidIndex = 0;
                            } else {
                                currentFluidIndex = 1;
                            }
                        }
                        
                        Block stillBlock = FiniteFluidLogic.liquids.get(currentFluidIndex).stillBlock;
                        // The still block takes newLevel, the volume read at the start of this
                        // tick and halved above when resting on an ocean.
                        RealisticFiniteFluidFunctions.setBlockState(world, pos, RealisticFiniteFluidFunctions.setVolume((World)null, (BlockPos)null, stillBlock.func_176223_P(), newLevel));
                        // If posBelow has the same material, the border check runs with a 1 in 60
                        // chance. Otherwise it runs on every settle.
                        if (world.func_180495_p(pos).func_185904_a() == world.func_180495_p(posBelow).func_185904_a()) {
                            if (rand.nextInt(60) == 0) {
                                FiniteFluidLogic.OceanFluidsLogic.borderOceanCheck(world, posBelow, true);
                            }
                        } else {
                            FiniteFluidLogic.OceanFluidsLogic.borderOceanCheck(world, posBelow, true);
                        }

                    }
                }
            }
        }
    }

    @Override
    @Unique
    public void func_180634_a(World worldIn, BlockPos pos, IBlockState state, Entity entityIn) {
        RealisticFiniteFluidFunctions.onEntityCollision(worldIn, pos, state, entityIn);
    }

    /**
     * The flow vector is added to the entity's motion. For example, motion (0, 0, 0.1) plus flow
     * (0.2, 0, 0) gives (0.2, 0, 0.1).
     */
    @Override
    @Unique
    public Vec3d func_176197_a(World worldIn, BlockPos pos, Entity entityIn, Vec3d motion) {
        return motion.func_178787_e(RealisticFiniteFluidFunctions.calculateFlowVector(worldIn, pos, true));
    }

    /**
     * Any material other than Material.field_151586_h reports FluidRegistry.LAVA.
     */
    @Override
    @Unique
    public Fluid getFluid() {
        return this.field_149764_J == Material.field_151586_h ? FluidRegistry.WATER : FluidRegistry.LAVA;
    }

    /**
     * Passes along the fluid from getFluid and this block, so placement uses the same mapping from
     * material to fluid.
     */
    @Override
    @Unique
    public int place(World world, BlockPos pos, FluidStack fluidStack, boolean doPlace) {
        return RealisticFiniteFluidFunctions.place(world, pos, fluidStack, doPlace, this.getFluid(), (Block)this);
    }

    @Override
    @Unique
    public FluidStack drain(World world, BlockPos pos, boolean doDrain) {
        return RealisticFiniteFluidFunctions.drain(world, pos, doDrain);
    }

    @Override
    @Unique
    public boolean canDrain(World world, BlockPos pos) {
        return RealisticFiniteFluidFunctions.canDrain(world, pos);
    }

    @Override
    @Unique
    public float getFilledPercentage(World world, BlockPos pos) {
        return RealisticFiniteFluidFunctions.getFilledPercentage(world, pos);
    }

}
