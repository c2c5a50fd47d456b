/*
 * Implements a fluid pipe block whose live data (open faces, fluid, level, damage, stress) sits in
 * a TileEntityFluidPipe and is projected into block-state properties for rendering. On the server,
 * scheduled ticks run in a fixed order. Pending level sync is flushed, stress is checked and may
 * burst or collapse the pipe, and connected grates are drained into the pipe. The fluid is then
 * moved with PipeFlow or queued for hydrostatic pressure. Player clicks toggle faces (on both
 * pipes that share them) or repair damage. When a pipe is broken, a damaged-pipe marker links the
 * break to the later drop calculation, and any held fluid is spilled.
 */
package com.fenrotix.realisticfinitefluids.blocks;

import com.fenrotix.realisticfinitefluids.References;
import com.fenrotix.realisticfinitefluids.client.PipeExternalFluid;
import com.fenrotix.realisticfinitefluids.features.FluidCellTransfer;
import com.fenrotix.realisticfinitefluids.features.FluidPhysics;
import com.fenrotix.realisticfinitefluids.features.FluidPumpRegistry;
import com.fenrotix.realisticfinitefluids.features.HydrostaticPressure;
import com.fenrotix.realisticfinitefluids.features.PipeFlow;
import com.fenrotix.realisticfinitefluids.features.SimulationSystem;
import com.fenrotix.realisticfinitefluids.features.WrenchFaceSelector;
import com.fenrotix.realisticfinitefluids.init.ModContent;
import com.fenrotix.realisticfinitefluids.init.ModSounds;
import com.fenrotix.realisticfinitefluids.interfaces.IFakeFluidloggable;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.items.ItemFluidWrench;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;
import com.fenrotix.realisticfinitefluids.render.JetParticles;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPipe;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPump;

import git.jbredwards.fluidlogged_api.api.block.IFluidloggable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.properties.PropertyBool;
import net.minecraft.block.properties.PropertyInteger;
import net.minecraft.block.state.BlockFaceShape;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.BlockRenderLayer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.common.property.ExtendedBlockState;
import net.minecraftforge.common.property.IExtendedBlockState;
import net.minecraftforge.common.property.IUnlistedProperty;
import net.minecraftforge.fml.common.Optional;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.minecraftforge.oredict.OreDictionary;

@Optional.Interface(iface = "git.jbredwards.fluidlogged_api.api.block.IFluidloggable", modid = "fluidlogged_api")
public class BlockFluidPipe extends Block implements IFluidloggable, IFakeFluidloggable {
	
	/**
	 * Units of fluid in one cell. Hydraulic head is computed as y * FULL_LEVEL + level, so one
	 * block of height equals a full cell.
	 */
	private static final int FULL_LEVEL = 8;
	
	public static int pipeTickDelayTicks = 5;
	/**
	 * Caps how many grate cells the flood fill in collectFromGrates gathers in one tick.
	 */
	public static int collectorMaximumGrateCells = 256;
	/**
	 * Base collection budget per tick, scaled per fluid by FluidPhysics.scaleFlowUnits before use.
	 */
	public static int collectorUnitsPerTick = 8;
	/**
	 * Delay before a pipe that faces a grate ticks again, so collection keeps polling even when
	 * nothing else wakes it.
	 */
	public static int collectorIdleTicks = 20;
	/**
	 * When true, grates are drained only if isPipeNetworkPumped finds a running pump, and the
	 * drain then ignores the gravity check.
	 */
	public static boolean collectorRequiresActivePump = false;
	/**
	 * Bound on the breadth-first search through connected pipes that looks for a feeding pump.
	 */
	public static int collectorPumpSearchPipes = 512;
	/**
	 * Failure chance per second at a stress ratio of 2. It scales linearly with ratio minus 1, so
	 * a ratio of 1.5 gives half of this.
	 */
	public static double failureChancePerSecondAtDoubleLimit = 0.5;
	/**
	 * Serves both as the reschedule interval while stressed and as the period of each failure
	 * roll.
	 */
	public static int stressCheckIntervalTicks = 20;
	public static int stressMemoryTicks = 50;
	/**
	 * Probability, per client display tick, that a stressed pipe tries to play its warning sound.
	 */
	public static double stressSoundChance = 0.35;
	public static float pipeFailureSoundVolume = 1.5F;
	public static float pipeStressSoundVolume = 0.6F;
	/**
	 * Per-pipe minimum gap between warning sounds, stored on the tile as
	 * clientNextStressSoundTick.
	 */
	public static int pipeStressSoundCooldownTicks = 100;
	/**
	 * Minimum gap between warning sounds from any pipe, enforced through lastStressSoundTick.
	 */
	public static int pipeStressSoundGlobalGapTicks = 30;
	
	/**
	 * Shared by all pipes on the client. Starting far in the past lets the first warning sound
	 * pass the global gap check at once.
	 */
	private static long lastStressSoundTick = -1000L;
	
	/**
	 * Bridges breakBlock and getDrops. It maps a broken damaged pipe's immutable position to the
	 * world tick it broke on, so getDrops can still tell it was damaged after the tile entity is
	 * gone.
	 */
	private static final Map<BlockPos, Long> recentlyBrokenDamagedPipes = new HashMap<>();
	
	public final PipeTier.Size size;
	public final PipeTier.Material material;
	/**
	 * Central cube of the pipe, sized from the tier width.
	 */
	private final AxisAlignedBB coreBox;
	/**
	 * One arm box per face, indexed by face index. Each arm runs from the core out to the block
	 * edge on that side.
	 */
	private final AxisAlignedBB[] armBoxes = new AxisAlignedBB[EnumFacing.field_82609_l.length];
	
	/**
	 * One boolean state property per face, named after the face. It is filled from the tile in
	 * getActualState and never stored in metadata.
	 */
	public static final PropertyBool[] OPEN_BY_FACE = new PropertyBool[EnumFacing.field_82609_l.length];
	/**
	 * Unlisted properties carry tile data to the renderer through getExtendedState: fluid index
	 * and level, a bitmask of faces joined to neighbour fluid, and the external fluid index and
	 * hidden faces.
	 */
	public static final IUnlistedProperty<Integer> FLUID_INDEX;
	public static final IUnlistedProperty<Integer> FLUID_LEVEL;
	public static final IUnlistedProperty<Integer> EXTERNAL_FLUID_INDEX;
	public static final IUnlistedProperty<Integer> EXTERNAL_FLUID_FACES;
	public static final IUnlistedProperty<Integer> INNER_JOINED_FACES;
	
	/**
	 * Corner heights used when no external fluid surrounds the pipe.
	 */
	private static final float[] NO_EXTERNAL_CORNERS = {0F, 0F, 0F, 0F};
	
	/**
	 * 0 means no burst; 1 to 6 mean the burst face index plus one.
	 */
	public static final PropertyInteger BURST = PropertyInteger.func_177719_a("burst", 0, 6);
	
	/**
	 * Set when the pipe has collapsed under suction. Its faces then render as they were before the
	 * collapse.
	 */
	public static final PropertyBool COLLAPSED = PropertyBool.func_177716_a("collapsed");
	
	/**
	 * An entity's feet must sit at least 1/16 block below the external fluid surface for the fluid
	 * to cushion a fall.
	 */
	private static final double MINIMUM_COVER_FOR_FALL_PROTECTION = 0.0625D;
	
	static {
		for (EnumFacing face : EnumFacing.field_82609_l) OPEN_BY_FACE[face.func_176745_a()] = PropertyBool.func_177716_a(face.func_176610_l());
		
		FLUID_INDEX = new UnlistedIntegerProperty("fluid_index");
		FLUID_LEVEL = new UnlistedIntegerProperty("fluid_level");
		EXTERNAL_FLUID_INDEX = new UnlistedIntegerProperty("external_fluid_index");
		EXTERNAL_FLUID_FACES = new UnlistedIntegerProperty("external_fluid_faces");
		INNER_JOINED_FACES = new UnlistedIntegerProperty("inner_joined_faces");
	}
	
	/**
	 * Integer property that accepts any non-null value, so any fluid index, level or bitmask,
	 * including -1, passes validation.
	 */
	public static final class UnlistedIntegerProperty implements IUnlistedProperty<Integer> {
	
		private final String name;
	
		public UnlistedIntegerProperty(String name) {this.name = name;}
	
		@Override public String getName() {return name;}
		@Override public boolean isValid(Integer value) {return value != null;}
		@Override public Class<Integer> getType() {return Integer.class;}
		@Override public String valueToString(Integer value) {return String.valueOf(value);}
	}
	
	/**
	 * Builds a pipe of the given width and material. Glass pipes get lower hardness and resistance
	 * values and a glass sound type.
	 */
	public BlockFluidPipe(PipeTier.Size size, PipeTier.Material material) {
		super(Material.field_151573_f);
		this.size = size;
		this.material = material;
		boolean glass = material.isTransparent;
		
		func_149711_c(glass ? 0.5F : 2.0F);
		func_149752_b(glass ? 1.0F : 10.0F);
		func_149672_a(glass ? SoundType.field_185853_f : SoundType.field_185852_e);
		func_149713_g(0);
		
		// Centres the pipe in the block. For example, widthPixels 6 gives min = 10/2/16 = 0.3125
		// and max = 0.6875.
		double min = (16.0D - size.widthPixels) / 2.0D / 16.0D, max = 1.0D - min;
		coreBox = new AxisAlignedBB(min, min, min, max, max, max);
		armBoxes[EnumFacing.DOWN.func_176745_a()] = new AxisAlignedBB(min, 0.0D, min, max, min, max);
		armBoxes[EnumFacing.UP.func_176745_a()] = new AxisAlignedBB(min, max, min, max, 1.0D, max);
		armBoxes[EnumFacing.NORTH.func_176745_a()] = new AxisAlignedBB(min, min, 0.0D, max, max, min);
		armBoxes[EnumFacing.SOUTH.func_176745_a()] = new AxisAlignedBB(min, min, max, max, max, 1.0D);
		armBoxes[EnumFacing.WEST.func_176745_a()] = new AxisAlignedBB(0.0D, min, min, min, max, max);
		armBoxes[EnumFacing.EAST.func_176745_a()] = new AxisAlignedBB(max, min, min, 1.0D, max, max);
		
		// Default state has every face closed, no burst and no collapse. The real values come from
		// the tile in getActualState.
		IBlockState state = this.field_176227_L.func_177621_b();
		for (PropertyBool open : OPEN_BY_FACE) state = state.func_177226_a(open, false);
		state = state.func_177226_a(BURST, 0).func_177226_a(COLLAPSED, false);
		func_180632_j(state);
	}
	
	@Override public boolean hasTileEntity(IBlockState state) {return true;}
	
	@Nullable @Override
	public TileEntity createTileEntity(World world, IBlockState state) {return new TileEntityFluidPipe();}
	
	/**
	 * Returns false when there is no pipe tile at the position.
	 */
	public static boolean isFaceOpen(IBlockAccess world, BlockPos pos, EnumFacing face) {
		final TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
		return pipe != null && pipe.isFaceOpen(face);
	}
	
	/**
	 * Toggles a face and the matching opposite face of an adjacent pipe, so both ends of a joint
	 * agree. If the neighbour is not a pipe, only this side changes. Each side is refreshed
	 * separately.
	 */
	public static void setConnection(World world, BlockPos pos, EnumFacing face, boolean open) {
		final TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
		if (pipe == null) return;
		
		pipe.setFaceOpen(face, open);
		refreshAfterFaceChange(world, pos);
		
		BlockPos neighborPos = pos.func_177972_a(face);
		TileEntityFluidPipe neighbor = FluidCellTransfer.getPipe(world, neighborPos);
		if (neighbor != null) {
			neighbor.setFaceOpen(face.func_176734_d(), open);
			refreshAfterFaceChange(world, neighborPos);
		}
	}
	
	/**
	 * Re-sends the same state so clients re-read tile data, notifies neighbours, and wakes the
	 * fluid simulation at the position, since opening or closing a face can start flow.
	 */
	private static void refreshAfterFaceChange(World world, BlockPos pos) {
		IBlockState state = world.func_180495_p(pos);
		world.func_184138_a(pos, state, state, 3);
		world.func_175685_c(pos, state.func_177230_c(), false);
		FluidCellTransfer.wake(world, pos);
	}
	
	@Override
	protected BlockStateContainer func_180661_e() {
		// Property order is the six face booleans, then BURST, then COLLAPSED. The unlisted set
		// adds the four external corner heights from References.
		IProperty<?>[] props = new IProperty[OPEN_BY_FACE.length + 2];
		System.arraycopy(OPEN_BY_FACE, 0, props, 0, OPEN_BY_FACE.length);
		props[OPEN_BY_FACE.length] = BURST;
		props[OPEN_BY_FACE.length + 1] = COLLAPSED;
		
		return new ExtendedBlockState(this, props,
				new IUnlistedProperty[] {FLUID_INDEX, FLUID_LEVEL, INNER_JOINED_FACES, EXTERNAL_FLUID_INDEX, 
						EXTERNAL_FLUID_FACES, 
						References.LEVEL_CORNERS[0], References.LEVEL_CORNERS[1], 
						References.LEVEL_CORNERS[2], References.LEVEL_CORNERS[3]});
	}
	
	/**
	 * All data lives in the tile, so metadata is always 0.
	 */
	@Override public int func_176201_c(IBlockState state) {return 0;}
	
	/**
	 * Copies tile data into the state. A collapsed pipe has every face closed in its tile, but it
	 * shows the faces that were open before the collapse, so its shape is kept.
	 */
	@Override
	public IBlockState func_176221_a(IBlockState state, IBlockAccess world, BlockPos pos) {
		TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
		if (pipe == null) return state;
		boolean collapsed = pipe.isCollapsed();
		for (EnumFacing face : EnumFacing.field_82609_l) {
			boolean open = collapsed ? pipe.wasFaceOpenBeforeCollapse(face) : pipe.isFaceOpen(face);
			state = state.func_177226_a(OPEN_BY_FACE[face.func_176745_a()], open);
		}
		EnumFacing burst = pipe.isBurst() ? pipe.getBurstFace() : null;
		// Encodes the burst face as index + 1. For example, a burst on UP (index 1) stores 2.
		return state.func_177226_a(BURST, burst != null ? burst.func_176745_a() + 1 : 0)
				.func_177226_a(COLLAPSED, collapsed);
	}
	
	@Override
	public IBlockState getExtendedState(IBlockState state, IBlockAccess world, BlockPos pos) {
		// Without an extended state there is nowhere to put renderer data, so the state is
		// returned unchanged. With no tile, the fluid is -1 and the level is 0.
		if (!(state instanceof IExtendedBlockState)) return state;
		TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
		int fluid = pipe != null ? pipe.getFluidIndex() : -1;
		int level = pipe != null ? pipe.getLevel() : 0;
		
		int innerJoined = 0;
		// Builds a bitmask of open faces whose neighbour pipe holds fluid that should visually
		// join this one. For example, UP and NORTH joined give (1<<1)|(1<<2) = 6.
		if (fluid >= 0 && level > 0) {
			for (EnumFacing face : EnumFacing.field_82609_l) {
				if (state.func_177229_b(OPEN_BY_FACE[face.func_176745_a()])
						&& isJoinedToNeighborPipe(world, pos, face, fluid, level)) innerJoined |= 1 << face.func_176745_a();
			}
		}
		PipeExternalFluid.Result external = PipeExternalFluid.find(world, pos);
		int extFluid = external != null ? external.fluidIndex : -1;
		int extFaces = external != null ? external.hiddenFaces : 0;
		float[] corners = external != null ? external.cornerHeights : NO_EXTERNAL_CORNERS;
		
		return ((IExtendedBlockState) state)
				.withProperty(FLUID_INDEX, fluid).withProperty(FLUID_LEVEL, level)
				.withProperty(INNER_JOINED_FACES, innerJoined)
				.withProperty(EXTERNAL_FLUID_INDEX, extFluid).withProperty(EXTERNAL_FLUID_FACES, extFaces)
				.withProperty(References.LEVEL_CORNERS[0], corners[0])
				.withProperty(References.LEVEL_CORNERS[1], corners[1])
				.withProperty(References.LEVEL_CORNERS[2], corners[2])
				.withProperty(References.LEVEL_CORNERS[3], corners[3]);
	}
	
	/**
	 * A neighbour joins only if it is a pipe with the same fluid and some level. A pipe below must
	 * be full, and a side pipe must be at least as high as this level. A pipe above only needs
	 * some fluid. Its actual state must show the facing side open and not collapsed.
	 */
	private static boolean isJoinedToNeighborPipe(IBlockAccess world, BlockPos pos, EnumFacing face, int fluid, int level) {
		BlockPos neighborPos = pos.func_177972_a(face);
		final IBlockState neighborState = world.func_180495_p(neighborPos);
		if (!(neighborState.func_177230_c() instanceof BlockFluidPipe)) return false;
		TileEntityFluidPipe neighbor = FluidCellTransfer.getPipe(world, neighborPos);
		if (neighbor == null || neighbor.getFluidIndex() != fluid || neighbor.getLevel() <= 0) return false;
		
		int neighborLevel = neighbor.getLevel();
		if (face == EnumFacing.DOWN && neighborLevel < FULL_LEVEL) return false;
		if (face.func_176740_k() != EnumFacing.Axis.Y && neighborLevel < level) return false;
		
		final IBlockState actual = neighborState.func_185899_b(world, neighborPos);
		return actual.func_177229_b(OPEN_BY_FACE[face.func_176734_d().func_176745_a()])
				&& !actual.func_177229_b(COLLAPSED);
	}
	
	@Override
	public void func_180658_a(World world, BlockPos pos, Entity entity, float fallDistance) {
		int fluid = PipeExternalFluid.findFluidIndex(world, pos);
		final Material material = PipeExternalFluid.getFluidMaterial(fluid);
		if (material != null) {
			double surface = getExternalSurfaceY(world, pos, fluid, entity.field_70165_t, entity.field_70161_v);
			if (!Double.isNaN(surface) && entity.field_70163_u + MINIMUM_COVER_FOR_FALL_PROTECTION <= surface) {
				entity.func_180430_e(fallDistance, material == Material.field_151587_i ? 0.5F : 0.0F);
				return;
			}
		}
		super.func_180658_a(world, pos, entity, fallDistance);
	}
	
	@Nullable @Override
	public Boolean isEntityInsideMaterial(IBlockAccess world, BlockPos pos, IBlockState state,
										  Entity entity, double yToTest, Material materialIn,
										  boolean testingHead) {
		int fluid = PipeExternalFluid.findFluidIndex(world, pos);
		final Material external = PipeExternalFluid.getFluidMaterial(fluid);
		if (external != materialIn) return null;
		
		double surface = getExternalSurfaceY(world, pos, fluid, entity.field_70165_t, entity.field_70161_v);
		if (Double.isNaN(surface)) return null;
		// The head counts as submerged only if it is more than 1/1024 block below the surface.
		if (testingHead) return yToTest < surface - 0.0009765625D;
		
		boolean inside = materialIn == Material.field_151586_h && entity.func_70090_H();
		// The body counts as inside when its bottom plus an eye depth is below the surface. The
		// depth is 0.1 while already in water and 0.2 otherwise, so entering takes deeper water
		// than staying in.
		double eyeDepth = inside ? 0.10D : 0.20D;
		return entity.func_174813_aQ().field_72338_b + eyeDepth < surface;
	}
	
	@Nullable @Override
	public Boolean isAABBInsideMaterial(World world, BlockPos pos, AxisAlignedBB box, Material materialIn) {
		int fluid = PipeExternalFluid.findFluidIndex(world, pos);
		final Material external = PipeExternalFluid.getFluidMaterial(fluid);
		if (external != materialIn) return null;
		return isBoxBelowExternalSurface(world, pos, fluid, box) ? true : null;
	}
	
	@Nullable @Override
	public Boolean isAABBInsideLiquid(World world, BlockPos pos, AxisAlignedBB box) {
		int fluid = PipeExternalFluid.findFluidIndex(world, pos);
		if (fluid < 0) return null;
		return isBoxBelowExternalSurface(world, pos, fluid, box) ? true : null;
	}
	
	/**
	 * Samples the surface at the box's horizontal centre and compares it with the box bottom.
	 */
	private static boolean isBoxBelowExternalSurface(World world, BlockPos pos, int fluid, AxisAlignedBB box) {
		double x = (box.field_72340_a + box.field_72336_d) / 2.0D, z = (box.field_72339_c + box.field_72334_f) / 2.0D;
		final double surface = getExternalSurfaceY(world, pos, fluid, x, z);
		return !Double.isNaN(surface) && box.field_72338_b < surface;
	}
	
	/**
	 * Clamps the point into the block's local 0..1 range before sampling. A height of 0 or less
	 * means no external fluid and returns NaN. For example, y 64 and height 0.75 gives 64.75.
	 */
	private static double getExternalSurfaceY(IBlockAccess world, BlockPos pos, int fluid, double x, double z) {
		double localX = MathHelper.func_151237_a(x - pos.func_177958_n(), 0.0D, 1.0D);
		double localZ = MathHelper.func_151237_a(z - pos.func_177952_p(), 0.0D, 1.0D);
		double height = PipeExternalFluid.getSurfaceHeightAt(world, pos, fluid, localX, localZ);
		return height <= 0.0D ? Double.NaN : pos.func_177956_o() + height;
	}
	
	@Override public boolean func_149662_c(IBlockState state) {return false;}
	@Override public boolean func_149686_d(IBlockState state) {return false;}
	
	@SideOnly(Side.CLIENT)
	@Override public BlockRenderLayer func_180664_k() {return BlockRenderLayer.CUTOUT;}
	
	/**
	 * Drawn in both the cutout and translucent layers.
	 */
	@Override
	public boolean canRenderInLayer(IBlockState state, BlockRenderLayer layer) {
		return layer == BlockRenderLayer.CUTOUT || layer == BlockRenderLayer.TRANSLUCENT;
	}
	
	@Override
	public BlockFaceShape func_193383_a(IBlockAccess world, IBlockState state, BlockPos pos,
										EnumFacing face) {return BlockFaceShape.UNDEFINED;}
	
	/**
	 * Selection box is the core grown to cover every open arm. A collapsed pipe has all faces
	 * closed in its tile, so only the core remains.
	 */
	@Override
	public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess world, BlockPos pos) {
		AxisAlignedBB box = coreBox;
		TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
		if (pipe == null) return box;
		for (EnumFacing face : EnumFacing.field_82609_l) {
			if (pipe.isFaceOpen(face)) box = box.func_111270_a(armBoxes[face.func_176745_a()]);
		}
		return box;
	}
	
	/**
	 * Adds the core and each open arm as separate boxes rather than their union, so the gaps
	 * between arms stay passable.
	 */
	@Override
	public void func_185477_a(IBlockState state, World world, BlockPos pos,
							  AxisAlignedBB entity, List<AxisAlignedBB> collisions,
							  @Nullable Entity collider, boolean actual) {
		func_185492_a(pos, entity, collisions, coreBox);
		TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
		if (pipe == null) return;
		for (EnumFacing face : EnumFacing.field_82609_l) {
			if (pipe.isFaceOpen(face)) func_185492_a(pos, entity, collisions, armBoxes[face.func_176745_a()]);
		}
	}
	
	@Override
	public void func_180634_a(World world, BlockPos pos, IBlockState state, Entity entity) {
		if (world.field_72995_K || !entity.func_70027_ad()) return;
		int fluid = PipeExternalFluid.findFluidIndex(world, pos);
		if (PipeExternalFluid.getFluidMaterial(fluid) != Material.field_151586_h) return;
		double surface = getExternalSurfaceY(world, pos, fluid, entity.field_70165_t, entity.field_70161_v);
		if (Double.isNaN(surface) || entity.field_70163_u >= surface) return;
		world.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
				SoundEvents.field_187541_bC, entity.func_184176_by(),
				0.7F, 1.6F + (world.field_73012_v.nextFloat() - world.field_73012_v.nextFloat()) * 0.4F);
		entity.func_70066_B();
	}
	
	@Nullable @Override
	public RayTraceResult func_180636_a(IBlockState state, World world, BlockPos pos, Vec3d start, Vec3d end) {
		if (world.field_72995_K && ItemFluidWrench.localPlayerHoldsWrench)
			return func_185503_a(pos, start, end, field_185505_j);
		return super.func_180636_a(state, world, pos, start, end);
	}
	
	@SideOnly(Side.CLIENT)
	@Override
	public AxisAlignedBB func_180640_a(IBlockState state, World world, BlockPos pos) {
		if (ItemFluidWrench.localPlayerHoldsWrench) return field_185505_j.func_186670_a(pos);
		return super.func_180640_a(state, world, pos);
	}
	
	/**
	 * Only the main hand acts. A damaged pipe consumes the click on both sides and is only
	 * repaired on the server. Otherwise, a face-toggling item picks the face and the server flips
	 * it. The client just returns true.
	 */
	@Override
	public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player,
								  EnumHand hand, EnumFacing blockFace,
								  float hitX, float hitY, float hitZ) {
		if (hand != EnumHand.MAIN_HAND) return false;
		
		final TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
		if (pipe == null) return false;
		
		if (pipe.isDamaged()) {
			if (!world.field_72995_K)
				handleDamagedPipeClick(world, pos, pipe, player, player.func_184586_b(hand));
			return true;
		}
		
		ItemStack held = player.func_184586_b(hand);
		if (!ItemFluidWrench.canToggleFaces(held)) return false;
		if (world.field_72995_K) return true;
		
		// A wrench picks the face from the hit position. Other toggle items use the clicked face,
		// or its opposite while sneaking.
		EnumFacing face = ItemFluidWrench.isWrench(held)
				? WrenchFaceSelector.selectFace(blockFace, field_185505_j, hitX, hitY, hitZ)
				: (player.func_70093_af() ? blockFace.func_176734_d() : blockFace);
		
		boolean open = !pipe.isFaceOpen(face);
		// Flips the face on this pipe and on any adjacent pipe through setConnection.
		setConnection(world, pos, face, open);
		
		world.func_184133_a(null, pos, open ? SoundEvents.field_187617_cK : SoundEvents.field_187614_cJ,
				SoundCategory.BLOCKS, 0.6F, 1.2F);
		player.func_146105_b(new TextComponentTranslation(open ? "rff.pipe.face_opened" : "rff.pipe.face_closed",
				new TextComponentTranslation("rff.direction." + face.func_176610_l())), true);
		return true;
	}
	
	@Override
	public void func_189540_a(IBlockState state, World world, BlockPos pos,
							  Block neighbor, BlockPos neighborPos) {
		if (world.field_72995_K) return;
		FluidCellTransfer.wake(world, pos);
	}
	
	@Override
	public void func_180650_b(World world, BlockPos pos, IBlockState state, Random random) {
		if (world.field_72995_K) return;
		
		TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
		if (pipe == null) return;
		
		pipe.flushPendingLevelSync();
		
		handleStress(world, pos, pipe, random);
		if (pipe.isCollapsed()) return;
		
		if (FluidPumpRegistry.isUnderSuction(world, pos)) {
			FluidCellTransfer.wake(world, pos);
			return;
		}
		
		SimulationSystem.WorldFluidGrid worldGrid = new SimulationSystem.WorldFluidGrid(world);
		
		// Grate collection runs before the region ownership and empty-level checks, so an empty
		// pipe or one whose cell is simulated elsewhere can still fill from grates.
		boolean facesGrate = hasOpenGrateConnection(world, pos, pipe);
		boolean pumped = facesGrate && collectorRequiresActivePump && isPipeNetworkPumped(world, pos);
		boolean collectorActive = facesGrate && (!collectorRequiresActivePump || pumped);
		boolean collected = collectorActive && collectFromGrates(world, pos, pipe, pumped);
		
		// When a simulation region owns this cell, this tick does not move the fluid.
		if (SimulationSystem.FluidRegionManager.ownsCell(world, pos)) {
			if (facesGrate) scheduleIdleCollectorCheck(world, pos);
			return;
		}
		
		if (pipe.getLevel() <= 0) {
			if (facesGrate) scheduleIdleCollectorCheck(world, pos);
			return;
		}
		
		NewFluidType fluid = FiniteFluidLogic.liquids.get(pipe.getFluidIndex());
		// Only fluids with negative gravity are moved by PipeFlow here. Others, or an unknown
		// index, stop without rescheduling a collector check.
		if (fluid == null || !(fluid.gravity < 0)) return;
		boolean moved = PipeFlow.movePipeFluid(world, worldGrid, pos, fluid, size);
		
		int level = pipe.getLevel();
		// Any movement or collection wakes this pipe and its neighbours. A full pipe that could
		// not move is handed to hydrostatic pressure instead.
		if (moved || collected) {
			FluidCellTransfer.wake(world, pos);
			FluidCellTransfer.wakeNeighbors(world, pos);
		} else if (level >= FULL_LEVEL) HydrostaticPressure.enqueue(world, pos, fluid);
		
		if (facesGrate) scheduleIdleCollectorCheck(world, pos);
	}
	
	/**
	 * True when an open face leads to a loaded grate whose facing side is also open.
	 */
	private static boolean hasOpenGrateConnection(World world, BlockPos pos, TileEntityFluidPipe pipe) {
		for (EnumFacing face : EnumFacing.field_82609_l) {
			if (!pipe.isFaceOpen(face)) continue;
			
			BlockPos neighborPos = pos.func_177972_a(face);
			if (!world.func_175667_e(neighborPos)) continue;
			
			final IBlockState neighbor = world.func_180495_p(neighborPos);
			if (neighbor.func_177230_c() instanceof BlockFluidGrate
					&& BlockFluidGrate.isFaceOpen(world, neighborPos, face.func_176734_d()))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Breadth-first search through connected pipes, bounded by collectorPumpSearchPipes visited
	 * positions. A pump counts only if its intake face points back at the pipe being expanded, it
	 * is switched on, and it has positive head. Pumps are never walked through, and faces must
	 * allow crossing between pipes.
	 */
	private static boolean isPipeNetworkPumped(World world, BlockPos start) {
		Set<BlockPos> visited = new HashSet<>();
		ArrayDeque<BlockPos> pending = new ArrayDeque<>();
		visited.add(start);
		pending.add(start);
		
		while (!pending.isEmpty() && visited.size() <= collectorPumpSearchPipes) {
			BlockPos pos = pending.poll();
			
			for (EnumFacing face : EnumFacing.field_82609_l) {
				BlockPos neighborPos = pos.func_177972_a(face);
				if (!world.func_175667_e(neighborPos)) continue;
				
				final TileEntity tile = world.func_175625_s(neighborPos);
				if (tile instanceof TileEntityFluidPump) {
					TileEntityFluidPump pump = (TileEntityFluidPump) tile;
					EnumFacing intake = pump.getIntakeFace();
					if (intake != null && neighborPos.func_177972_a(intake).equals(pos)
							&& pump.isSwitchedOn() && pump.getHeadBlocks() > 0)
						return true;
					continue;
				}
				
				if (visited.contains(neighborPos)) continue;
				if (FluidCellTransfer.getPipe(world, neighborPos) == null) continue;
				if (!FiniteFluidLogic.FluidPassability.facesAllowCrossing(world, pos, neighborPos)) continue;
				
				visited.add(neighborPos);
				pending.add(neighborPos);
			}
		}
		
		return false;
	}
	
	/**
	 * Skips scheduling when a tick for this block is already pending here, so repeated calls do
	 * not stack.
	 */
	private void scheduleIdleCollectorCheck(World world, BlockPos pos) {
		if (!world.func_184145_b(pos, this)) world.func_175684_a(pos, this, collectorIdleTicks);
	}
	
	/**
	 * Drains connected grates into the pipe. It flood-fills grates reachable through crossable
	 * faces, up to collectorMaximumGrateCells. It then picks the fluid, sorts grates by head, and
	 * moves units while the budget and pipe room last. It returns true if anything moved.
	 */
	private static boolean collectFromGrates(World world, BlockPos pipePos, TileEntityFluidPipe pipe,
											  boolean ignoreGravity) {
		SimulationSystem.FluidGrid pipeGrid = SimulationSystem.FluidRegionManager.gridAt(world, pipePos);
		
		List<BlockPos> grateCells = new ArrayList<>();
		Set<BlockPos> visited = new HashSet<>();
		ArrayDeque<BlockPos> pending = new ArrayDeque<>();
		visited.add(pipePos);
		
		// Seeds the fill only with grates next to open pipe faces that allow crossing into the
		// pipe.
		for (EnumFacing face : EnumFacing.field_82609_l) {
			BlockPos neighborPos = pipePos.func_177972_a(face);
			if (!pipe.isFaceOpen(face) || !world.func_175667_e(neighborPos)) continue;
			if (!(world.func_180495_p(neighborPos).func_177230_c() instanceof BlockFluidGrate)) continue;
			if (!FiniteFluidLogic.FluidPassability.facesAllowCrossing(world, neighborPos, pipePos)) continue;
			if (visited.add(neighborPos)) pending.add(neighborPos);
		}
		
		while (!pending.isEmpty() && grateCells.size() < collectorMaximumGrateCells) {
			BlockPos pos = pending.poll();
			grateCells.add(pos);
			
			for (EnumFacing face : EnumFacing.field_82609_l) {
				BlockPos neighborPos = pos.func_177972_a(face);
				if (visited.contains(neighborPos) || !world.func_175667_e(neighborPos)) continue;
				if (!(world.func_180495_p(neighborPos).func_177230_c() instanceof BlockFluidGrate)) continue;
				if (!FiniteFluidLogic.FluidPassability.facesAllowCrossing(world, pos, neighborPos)) continue;
				
				visited.add(neighborPos);
				pending.add(neighborPos);
			}
		}
		
		// Uses the pipe's own fluid, or the first liquid found among the grates when the pipe has
		// none.
		NewFluidType fluid = pipe.getFluidIndex() >= 0
				? FiniteFluidLogic.liquids.get(pipe.getFluidIndex()) : null;
		if (fluid == null) {
			for (BlockPos pos : grateCells) {
				fluid = FluidCellTransfer.getLiquidAt(world, pos);
				if (fluid != null) break;
			}
		}
		if (fluid == null) return false;
		
		// A pipe holding another fluid counts as level 0 and must then pass canEnter for the
		// chosen fluid, otherwise nothing is collected.
		int pipeLevel = pipeGrid.isSameFluid(pipePos, fluid)
				? pipeGrid.getConceptualLevel(pipePos) : 0;
		if (pipeLevel == 0 && !pipeGrid.canEnter(pipePos, pipePos, fluid, FULL_LEVEL, false)) return false;
		if (pipeLevel >= FULL_LEVEL) return false;
		
		final NewFluidType targetFluid = fluid;
		Map<BlockPos, Integer> heads = new HashMap<>();
		List<BlockPos> candidates = new ArrayList<>();
		
		for (BlockPos pos : grateCells) {
			SimulationSystem.FluidGrid grid = SimulationSystem.FluidRegionManager.gridAt(world, pos);
			// Skips grates with another fluid and grates acting as jet nozzles. Head is y * 8 +
			// level, so a grate at y 10 with level 5 has head 85.
			if (!grid.isSameFluid(pos, targetFluid) || grid.isJetNozzle(pos)) continue;
			candidates.add(pos);
			heads.put(pos, pos.func_177956_o() * FULL_LEVEL
					+ grid.getConceptualLevel(pos));
		}
		
		// Las rejillas con mayor carga hidráulica se vacían primero.
		candidates.sort((firstPos, secondPos) -> Integer.compare(heads.get(secondPos), heads.get(firstPos)));
		
		boolean collected = false;
		int budget = FluidPhysics.scaleFlowUnits(collectorUnitsPerTick, targetFluid);
		
		for (BlockPos pos : candidates) {
			if (budget <= 0 || pipeLevel >= FULL_LEVEL) break;
			SimulationSystem.FluidGrid grid = SimulationSystem.FluidRegionManager.gridAt(world, pos);
			int level = grid.getConceptualLevel(pos);
			if (level <= 0) continue;
			
			int units = 0;
			// Moves one unit at a time until the grate would not stay above the pipe. For example,
			// a grate at y 10 with level 5 and a pipe at y 10 with level 2: the first unit passes
			// (85 > 83), the second stops (84 <= 84), so one unit moves. A grate higher than the
			// pipe never hits this stop. Pumped mode skips it.
			while (units < level && units < budget && pipeLevel + units
					< FULL_LEVEL) {
				int source = pos.func_177956_o() * FULL_LEVEL
						+ (level - units);
				int target = pipePos.func_177956_o() * FULL_LEVEL
						+ pipeLevel + units + 1;
				if (!ignoreGravity && source <= target && pos.func_177956_o() <= pipePos.func_177956_o()) break;
				units++;
			}
			
			if (units <= 0) continue;
			// Stops everything if the pipe refuses the new level, leaving that grate unchanged.
			if (!pipeGrid.setConceptualLevel(pipePos, pipePos, targetFluid, pipeLevel + units)) break;
			pipeLevel += units;
			
			int remaining = level - units;
			if (remaining <= 0) grid.clear(pos);
			else grid.setConceptualLevel(pos, pos, targetFluid, remaining);
			
			FluidCellTransfer.wake(world, pos);
			budget -= units;
			collected = true;
		}
		
		return collected;
	}
	/**
	 * Clears the warning when the pipe is not stressed. While it is stressed, it keeps the warning
	 * flags current, queues pressure for its fluid, and keeps ticking every interval.
	 */
	private void handleStress(World world, BlockPos pos, TileEntityFluidPipe pipe, Random random) {
		if (!pipe.isStressed()) {
			pipe.setStressWarning(false, false);
			return;
		}
		
		pipe.setStressWarning(true, pipe.isStressSuction());
		NewFluidType fluid = pipe.getLevel() > 0
				? FiniteFluidLogic.liquids.get(pipe.getFluidIndex()) : null;
		if (fluid != null) HydrostaticPressure.enqueue(world, pos, fluid);
		
		if (!world.func_184145_b(pos, this))
			world.func_175684_a(pos, this, stressCheckIntervalTicks);
		// Only the worst-stressed undamaged pipe in its body can fail, only above ratio 1, and
		// only when tryStartFailureRoll allows a roll this interval.
		if (pipe.isDamaged() || !pipe.isStressWorstInBody()) return;
		if (pipe.getStressRatio() <= 1.0D) return;
		if (!pipe.tryStartFailureRoll(world.func_82737_E(), stressCheckIntervalTicks)) return;
		
		// Chance per roll. For example, ratio 1.6 with the defaults gives 0.6 * 0.5 * (20 / 20) =
		// 0.3.
		double chance = (pipe.getStressRatio() - 1.0D)
				* failureChancePerSecondAtDoubleLimit
				* (stressCheckIntervalTicks / 20.0D);
		if (random.nextDouble() >= chance) return;
		
		// Suction stress collapses the pipe. Pressure stress bursts it.
		if (pipe.isStressSuction()) collapse(world, pos, pipe);
		else burst(world, pos, pipe, fluid, random);
	}
	
	/**
	 * With no usable wall face, the pipe is marked burst before being destroyed with drops.
	 * breakBlock then records it as damaged, so a damaged pipe drops. Otherwise, the chosen face
	 * is forced open and marked as the burst face, and urgent pressure is queued on the cell
	 * outside it.
	 */
	private static void burst(World world, BlockPos pos, TileEntityFluidPipe pipe,
							  @Nullable NewFluidType fluid, Random random) {
		EnumFacing burstFace = chooseBurstFace(world, pos, pipe, random);
		Block pipeBlock = world.func_180495_p(pos).func_177230_c();
		boolean transparent = pipeBlock instanceof BlockFluidPipe
				&& ((BlockFluidPipe) pipeBlock).material.isTransparent;
		// Las tuberías de vidrio se rompen como cristal; las demás revientan.
		SoundEvent breakSound = transparent
				? SoundEvents.field_187561_bM
				: ModSounds.PIPE_BURST;
		
		if (burstFace == null) {
			pipe.markBurst(null);
			world.func_184133_a(null, pos, breakSound, SoundCategory.BLOCKS,
					pipeFailureSoundVolume, 0.95F + random.nextFloat() * 0.10F);
			world.func_175655_b(pos, true);
			if (fluid != null) HydrostaticPressure.enqueueUrgent(world, pos, fluid);
			return;
		}
		
		pipe.markBurst(burstFace);
		pipe.setFaceOpen(burstFace, true);
		refreshAfterFaceChange(world, pos);
		world.func_184133_a(null, pos, ModSounds.PIPE_BURST, SoundCategory.BLOCKS,
				pipeFailureSoundVolume * 0.85F, 1.05F + random.nextFloat() * 0.10F);
		
		if (fluid != null) HydrostaticPressure.enqueueUrgent(world, pos.func_177972_a(burstFace), fluid);
	}
	
	/**
	 * Candidates are closed faces whose loaded neighbour has no tile entity and can be replaced.
	 * One is picked uniformly at random, or null if there are none.
	 */
	@Nullable
	private static EnumFacing chooseBurstFace(World world, BlockPos pos, TileEntityFluidPipe pipe, Random random) {
		List<EnumFacing> faces = new ArrayList<>();
		
		for (EnumFacing face : EnumFacing.field_82609_l) {
			if (pipe.isFaceOpen(face)) continue;
			
			BlockPos neighborPos = pos.func_177972_a(face);
			if (!world.func_175667_e(neighborPos)) continue;
			if (world.func_175625_s(neighborPos) != null) continue;
			if (world.func_180495_p(neighborPos).func_177230_c().func_176200_f(world, neighborPos)) faces.add(face);
		}
		
		return faces.isEmpty() ? null : faces.get(random.nextInt(faces.size()));
	}
	
	/**
	 * Stores which faces were open as a bitmask, closes all faces, and passes the mask to
	 * markCollapsed so getActualState can keep drawing the old shape.
	 */
	private static void collapse(World world, BlockPos pos, TileEntityFluidPipe pipe) {
		byte openFaces = 0;
		for (EnumFacing face : EnumFacing.field_82609_l) {
			if (pipe.isFaceOpen(face)) openFaces |= 1 << face.func_176745_a();
		}
		
		for (EnumFacing face : EnumFacing.field_82609_l) pipe.setFaceOpen(face, false);
		pipe.markCollapsed(openFaces);
		refreshAfterFaceChange(world, pos);
		world.func_184133_a(null, pos, ModSounds.PIPE_COLLAPSE, SoundCategory.BLOCKS,
				pipeFailureSoundVolume, 0.95F + world.field_73012_v.nextFloat() * 0.10F);
	}
	
	/**
	 * A collapsed pipe only reports its state here. A burst pipe needs either a wrench or the
	 * configured repair item, depending on FiniteFluidLogic.pipeRepairWithWrench. The item is
	 * consumed unless the player is in creative mode.
	 */
	private void handleDamagedPipeClick(World world, BlockPos pos, TileEntityFluidPipe pipe,
										EntityPlayer player, ItemStack stack) {
		if (pipe.isCollapsed()) {
			player.func_146105_b(new TextComponentTranslation("rff.pipe.collapsed"), true);
			return;
		}
		
		if (FiniteFluidLogic.pipeRepairWithWrench) {
			if (!ItemFluidWrench.isWrench(stack)) {
				player.func_146105_b(new TextComponentTranslation("rff.pipe.burst_needs_wrench"), true);
				return;
			}
		} else {
			String required = findRepairEntry(material);
			if (required == null) {
				player.func_146105_b(new TextComponentTranslation("rff.pipe.burst_no_repair_item"), true);
				return;
			}
			if (!matchesRepairEntry(stack, required)) {
				player.func_146105_b(new TextComponentTranslation("rff.pipe.burst_needs_item",
						getRepairEntryDisplayName(required)), true);
				return;
			}
			if (!player.field_71075_bZ.field_75098_d) stack.func_190918_g(1);
		}
		
		// Repair closes the burst face again before clearing the damage, then refreshes so the
		// shape and flow update.
		EnumFacing burst = pipe.getBurstFace();
		if (burst != null) pipe.setFaceOpen(burst, false);
		pipe.clearDamage();
		refreshAfterFaceChange(world, pos);
		world.func_184133_a(null, pos, SoundEvents.field_187698_i, SoundCategory.BLOCKS, 0.5F, 1.4F);
		player.func_146105_b(new TextComponentTranslation("rff.pipe.repaired"), true);
	}
	
	/**
	 * Materials other than iron, bronze and steel have no entries, so their pipes report that no
	 * repair item exists.
	 */
	private static String[] getRepairEntries(PipeTier.Material material) {
		switch (material) {
			case IRON: return FiniteFluidLogic.repairItemsIron;
			case BRONZE: return FiniteFluidLogic.repairItemsBronze;
			case STEEL: return FiniteFluidLogic.repairItemsSteel;
			default: return new String[0];
		}
	}
	
	/**
	 * Returns the first configured entry that resolves to a registered item or a non-empty ore
	 * dictionary name.
	 */
	@Nullable
	private static String findRepairEntry(PipeTier.Material material) {
		for (String entry : getRepairEntries(material)) {
			if (repairEntryExists(entry)) return entry;
		}
		return null;
	}
	
	/**
	 * An entry containing a colon is read as a registry id with optional metadata. Any other entry
	 * is an ore dictionary name.
	 */
	private static boolean repairEntryExists(String entry) {
		if (entry.contains(":")) return getRepairEntryItem(entry) != null;
		return !OreDictionary.getOres(entry, false).isEmpty();
	}
	
	/**
	 * An empty stack never matches. A negative metadata accepts any damage value.
	 */
	private static boolean matchesRepairEntry(ItemStack stack, String entry) {
		if (stack.func_190926_b()) return false;
		
		if (entry.contains(":")) {
			Item item = getRepairEntryItem(entry);
			int meta = getRepairEntryMeta(entry);
			return item != null && stack.func_77973_b() == item
					&& (meta < 0 || stack.func_77960_j() == meta);
		}
		
		for (ItemStack ore : OreDictionary.getOres(entry, false)) {
			if (OreDictionary.itemMatches(ore, stack, false)) return true;
		}
		
		return false;
	}
	
	/**
	 * Uses the first two colon parts as domain and path. For example, "modid:item:3" looks up
	 * modid:item. Unregistered ids return null.
	 */
	@Nullable
	private static Item getRepairEntryItem(String entry) {
		String[] parts = entry.split(":");
		if (parts.length < 2) return null;
		
		ResourceLocation key = new ResourceLocation(parts[0], parts[1]);
		return ForgeRegistries.ITEMS.containsKey(key) ? ForgeRegistries.ITEMS.getValue(key) : null;
	}
	
	/**
	 * A missing or non-numeric third part gives -1, which matching treats as any metadata.
	 */
	private static int getRepairEntryMeta(String entry) {
		String[] parts = entry.split(":");
		if (parts.length < 3) return -1;
		
		try {
			return Integer.parseInt(parts[2]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	/**
	 * Shows the item's display name, or the raw entry text when nothing resolves. A wildcard ore
	 * metadata is set to 0 on a copy so a real name can be read.
	 */
	private static ITextComponent getRepairEntryDisplayName(String entry) {
		ItemStack display = ItemStack.field_190927_a;
		
		if (entry.contains(":")) {
			Item item = getRepairEntryItem(entry);
			if (item != null) display = new ItemStack(item, 1, Math.max(0, getRepairEntryMeta(entry)));
		} else {
			List<ItemStack> ores = OreDictionary.getOres(entry, false);
			if (!ores.isEmpty()) {
				display = ores.get(0).func_77946_l();
				if (display.func_77960_j() == OreDictionary.WILDCARD_VALUE) display.func_77964_b(0);
			}
		}
		
		return display.func_190926_b()
				? new TextComponentString(entry)
				: new TextComponentString(display.func_82833_r());
	}
	
	@SideOnly(Side.CLIENT)
	@Override
	public void func_180655_c(IBlockState state, World world, BlockPos pos, Random random) {
		TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
		if (pipe == null || !pipe.showsStressWarning()) return;
		
		double x = pos.func_177958_n() + 0.5D;
		double y = pos.func_177956_o() + 0.5D;
		double z = pos.func_177952_p() + 0.5D;
		long now = world.func_82737_E();
		
		if (random.nextDouble() < stressSoundChance && now >= pipe.clientNextStressSoundTick
				&& now - lastStressSoundTick >= pipeStressSoundGlobalGapTicks) {
			boolean transparent = material.isTransparent;
			// Succión: sonido de vacío; vidrio: tintineo agudo; si no, sonido de presión.
			SoundEvent sound = pipe.isWarningSuction()
					? ModSounds.PIPE_STRESS_VACUUM
					: transparent
					? SoundEvents.field_187565_bO
					: ModSounds.PIPE_STRESS_PRESSURE;
			float pitch = transparent ? 1.4F + random.nextFloat() * 0.3F
					: 0.95F + random.nextFloat() * 0.10F;
			world.func_184134_a(x, y, z, sound, SoundCategory.BLOCKS,
					pipeStressSoundVolume, pitch, false);
			
			pipe.clientNextStressSoundTick = now + pipeStressSoundCooldownTicks;
			lastStressSoundTick = now;
		}
		
		// Bajo succión no salen gotas.
		if (pipe.isWarningSuction()) return;
		
		NewFluidType fluid = pipe.getFluidIndex() >= 0
				? FiniteFluidLogic.liquids.get(pipe.getFluidIndex()) : null;
		// Drops need a fluid whose flowing block can name its fluid, since that name selects the
		// particle.
		if (fluid == null || !(fluid.flowingBlock instanceof IRealisticFiniteFluid)) return;
		
		String key = ((IRealisticFiniteFluid) fluid.flowingBlock).getFluid().getName();
		
		// Half the pipe width in blocks. For example, 6 pixels gives 0.1875, which places drops on
		// the core's surface.
		double offset = size.widthPixels / 32.0D;
		int count = 1 + random.nextInt(2);
		
		for (int i = 0; i < count; i++) {
			EnumFacing face = EnumFacing.func_176741_a(random);
			int dx = face.func_176730_m().func_177958_n(), dy = face.func_176730_m().func_177956_o(),
					dz = face.func_176730_m().func_177952_p();
			// Along the chosen face's axis, the drop sits on the surface. On the other two axes it
			// is spread randomly across the face. Its velocity points outward at 0.05 with an
			// extra 0.02 upward.
			double ox = dx != 0 ? dx * offset : (random.nextDouble() * 2.0D - 1.0D) * offset,
					oy = dy != 0 ? dy * offset : (random.nextDouble() * 2.0D - 1.0D) * offset,
					oz = dz != 0 ? dz * offset : (random.nextDouble() * 2.0D - 1.0D) * offset;
			
			JetParticles.spawnFluidDrop(world, x + ox, y + oy, z + oz,
					dx * 0.05D, dy * 0.05D + 0.02D, dz * 0.05D, key);
		}
	}
	
	@Override
	public void getDrops(NonNullList<ItemStack> drops, IBlockAccess world, BlockPos pos,
						 IBlockState state, int fortune) {
		TileEntity tile = world.func_175625_s(pos);
		boolean damaged;
		if (tile instanceof TileEntityFluidPipe) {
			damaged = ((TileEntityFluidPipe) tile).isDamaged();
		} else {
			Long brokenTick = recentlyBrokenDamagedPipes.remove(pos);
			damaged = brokenTick != null
					&& world instanceof World
					&& ((World) world).func_82737_E() == brokenTick;
		}
		
		if (damaged && material.isCraftable && ModContent.DAMAGED_PIPE != null) {
			drops.add(new ItemStack(ModContent.DAMAGED_PIPE, 1, material.ordinal()));
			return;
		}
		
		super.getDrops(drops, world, pos, state, fortune);
	}
	
	@Override
	public void func_180663_b(World world, BlockPos pos, IBlockState state) {
		TileEntity tile = world.func_175625_s(pos);
		if (!world.field_72995_K && tile instanceof TileEntityFluidPipe) {
			TileEntityFluidPipe pipe = (TileEntityFluidPipe) tile;
			
			// Entries of earlier ticks that no drop read (drops computed first, or none at all) go.
			recentlyBrokenDamagedPipes.values().removeIf(tick -> tick != world.func_82737_E());
			if (pipe.isDamaged())
				recentlyBrokenDamagedPipes.put(pos.func_185334_h(), world.func_82737_E());
			
			if (pipe.getLevel() > 0)
				FluidCellTransfer.queueSpill(world, pos, pipe.getFluidIndex(), pipe.getLevel());
		}
		super.func_180663_b(world, pos, state);
	}
	
	@Optional.Method(modid = "fluidlogged_api")
	@Override
	public boolean isFluidloggable(@Nonnull IBlockState state, @Nonnull World world,
								   @Nonnull BlockPos pos) {
		return false;
	}
	
	@Optional.Method(modid = "fluidlogged_api")
	@Override
	public boolean canFluidFlow(@Nonnull IBlockAccess world, @Nonnull BlockPos pos,
								@Nonnull IBlockState here, @Nonnull EnumFacing side) {
		return false;
	}
	
}
