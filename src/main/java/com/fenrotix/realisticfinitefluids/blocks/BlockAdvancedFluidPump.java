package com.fenrotix.realisticfinitefluids.blocks;

import com.fenrotix.realisticfinitefluids.client.PipeExternalFluid;
import com.fenrotix.realisticfinitefluids.features.FluidCellTransfer;
import com.fenrotix.realisticfinitefluids.features.WrenchFaceSelector;
import com.fenrotix.realisticfinitefluids.interfaces.IFakeFluidloggable;
import com.fenrotix.realisticfinitefluids.items.ItemFluidWrench;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityAdvancedFluidPump;

import git.jbredwards.fluidlogged_api.api.block.IFluidloggable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.properties.PropertyBool;
import net.minecraft.block.properties.PropertyEnum;
import net.minecraft.block.properties.PropertyInteger;
import net.minecraft.block.state.BlockFaceShape;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.BlockRenderLayer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.IStringSerializable;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.common.property.ExtendedBlockState;
import net.minecraftforge.energy.CapabilityEnergy;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fml.common.Optional;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * The advanced fluid pump. Each of its six faces has a role (none, intake, output
 * or panel) that the fluid wrench cycles through. Panel faces carry buttons: Head Up
 * and Head Down change the pumping head (by 1, or by 10 when sneaking) and Power
 * toggles the pump.
 *
 * Sneak-right-clicking with an empty hand takes out the battery, or, if there is
 * none, one installed upgrade. The emergency item adds emergency energy, an energy
 * item is installed as the battery when none is fitted, and fluid containers
 * interact with the pump's fluid handler.
 *
 * Not fluidlogged: the block does not accept a fluid.
 */
@Optional.Interface(iface = "git.jbredwards.fluidlogged_api.api.block.IFluidloggable", modid = "fluidlogged_api")
public class BlockAdvancedFluidPump extends Block implements IFluidloggable, IFakeFluidloggable {
	/** Per-face configuration roles. */
	public enum FaceRole implements IStringSerializable {
		/**
		 * Roles are stored in the tile entity as ordinals and read back through values(), so
		 * reordering these constants changes every saved face role.
		 */
		NONE("none"), INTAKE("intake"), OUTPUT("output"), PANEL("panel");

		private final String serializedName;

		FaceRole(String serializedName) {
			this.serializedName = serializedName;
		}

		@Override
		public String func_176610_l() {
			return serializedName;
		}
	}

	/** One role property per face, indexed by facing index. */
	public static final PropertyEnum<FaceRole>[] ROLE_BY_FACE = new PropertyEnum[EnumFacing.field_82609_l.length];

	static {
		// Each property is named after its face (for example "north") and sits at that face's
		// index, so a face's index picks its property.
		for(EnumFacing face : EnumFacing.field_82609_l) ROLE_BY_FACE[face.func_176745_a()] = PropertyEnum.func_177709_a(face.func_176610_l(), FaceRole.class);
	}

	/** Whether a battery is installed; taken from the tile entity. */
	public static final PropertyBool HAS_BATTERY = PropertyBool.func_177716_a("battery");

	/** Rotation of the panel on the top and bottom faces, in quarter turns. */
	public static final PropertyInteger PANEL_TWIST = PropertyInteger.func_177719_a("panel_twist", 0, 3);

	/** Extra margin (model px) around every panel button, for forgiving fingers. */
	private static final double CLICK_MARGIN = 0.3;

	/** Panel button zones in model px: minX, minY, maxX, maxY. */
	public static final double[] HEAD_UP_BUTTON = {6.3, 8.2, 9.1, 11.0};
	/**
	 * All three zones share the band 8.2 to 11.0. Left to right they are head down, head up,
	 * power.
	 */
	public static final double[] HEAD_DOWN_BUTTON = {3.0, 8.2, 5.8, 11.0};
	public static final double[] POWER_BUTTON = {10.2, 8.2, 13.0, 11.0};

	public BlockAdvancedFluidPump() {
		super(Material.field_151573_f);
		func_149711_c(4.0F);
		func_149752_b(12.0F);
		func_149672_a(SoundType.field_185852_e);

		// Default: no face role, no battery, panel twist 2.
		IBlockState defaultState = field_176227_L.func_177621_b();
		for(PropertyEnum<FaceRole> roleProperty : ROLE_BY_FACE) defaultState = defaultState.func_177226_a(roleProperty, FaceRole.NONE);
		defaultState = defaultState.func_177226_a(HAS_BATTERY, Boolean.FALSE).func_177226_a(PANEL_TWIST, 2);
		func_180632_j(defaultState);
	}

	@Override
	public boolean hasTileEntity(IBlockState state) {
		return true;
	}

	@Nullable
	@Override
	public TileEntity createTileEntity(World world, IBlockState state) {
		return new TileEntityAdvancedFluidPump();
	}

	@Nullable
	private static TileEntityAdvancedFluidPump getPump(IBlockAccess world, BlockPos pos) {
		TileEntity te = world.func_175625_s(pos);
		// Null when there is no tile entity or it is of another type; every caller must check.
		return te instanceof TileEntityAdvancedFluidPump ? (TileEntityAdvancedFluidPump)te : null;
	}

	@Override
	protected BlockStateContainer func_180661_e() {
		// Six role properties, then the battery flag, then the twist.
		IProperty<?>[] properties = new IProperty<?>[ROLE_BY_FACE.length + 2];
		System.arraycopy(ROLE_BY_FACE, 0, properties, 0, ROLE_BY_FACE.length);
		properties[ROLE_BY_FACE.length] = HAS_BATTERY;
		properties[ROLE_BY_FACE.length + 1] = PANEL_TWIST;
		// Unlisted properties carry the external fluid for rendering.
		return new ExtendedBlockState(this, properties, PipeExternalFluid.externalFluidProperties());
	}

	@Override
	public IBlockState getExtendedState(IBlockState state, IBlockAccess world, BlockPos pos) {
		return PipeExternalFluid.withExternalFluid(state, world, pos);
	}

	// All state comes from the tile entity; nothing is stored in metadata.
	@Override
	public int func_176201_c(IBlockState state) {
		return 0;
	}

	@Override
	public IBlockState func_176221_a(IBlockState state, IBlockAccess world, BlockPos pos) {
		TileEntityAdvancedFluidPump pump = getPump(world, pos);
		// Without a pump tile entity the state keeps its defaults.
		if(pump == null) return state;
		for(EnumFacing face : EnumFacing.field_82609_l) {
			// getFaceRole must return 0 to 3, or indexing values() throws.
			state = state.func_177226_a(ROLE_BY_FACE[face.func_176745_a()], FaceRole.values()[pump.getFaceRole(face)]);
		}
		// The twist must lie in 0..3, the range PANEL_TWIST allows.
		return state.func_177226_a(HAS_BATTERY, !pump.getBattery().func_190926_b())
			.func_177226_a(PANEL_TWIST, pump.getPanelTwist());
	}

	@Override
	public boolean func_149662_c(IBlockState state) {
		return false;
	}

	@Override
	public boolean func_149686_d(IBlockState state) {
		return false;
	}

	@SideOnly(Side.CLIENT)
	@Override
	public BlockRenderLayer func_180664_k() {
		return BlockRenderLayer.CUTOUT;
	}

	// Renders on the cutout and translucent layers.
	@Override
	public boolean canRenderInLayer(IBlockState state, BlockRenderLayer layer) {
		return layer == BlockRenderLayer.CUTOUT || layer == BlockRenderLayer.TRANSLUCENT;
	}

	@Override
	public BlockFaceShape func_193383_a(IBlockAccess world, IBlockState state, BlockPos pos, EnumFacing face) {
		return BlockFaceShape.UNDEFINED;
	}

	/** Sets the placed pump's default face roles from the placer's direction and facing. */
	@Override
	public void func_180633_a(World world, BlockPos pos, IBlockState state, EntityLivingBase placer, ItemStack stack) {
		TileEntityAdvancedFluidPump pump = getPump(world, pos);
		// Default roles are set only on the server.
		if(pump != null && !world.field_72995_K) pump.setDefaultRoles(EnumFacing.func_190914_a(pos, placer), placer.func_174811_aO());
	}

	/**
	 * Face interaction: the wrench cycles face roles; an empty hand on a panel face
	 * presses its buttons; an empty sneak-hand takes out the battery or one upgrade;
	 * the emergency item adds emergency energy; an energy item is installed as the
	 * battery; fluid containers interact with the pump's fluid handler.
	 */
	@Override
	public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player, EnumHand hand,
		EnumFacing clickedFace, float hitX, float hitY, float hitZ) {
		// Only the main hand is handled, so a click isn't processed twice.
		if(hand != EnumHand.MAIN_HAND) return false;
		TileEntityAdvancedFluidPump pump = getPump(world, pos);
		if(pump == null) return false;

		ItemStack heldStack = player.func_184586_b(hand);
		if(ItemFluidWrench.isWrench(heldStack)) {
			// On the client the click counts as handled but changes nothing; the server cycles the
			// role.
			if(world.field_72995_K) return true;

			// The wrench cycles whichever of the six faces the player is pointed at.
			EnumFacing face = WrenchFaceSelector.selectFace(clickedFace, field_185505_j, hitX, hitY, hitZ);
			// The returned role is an ordinal, looked up through values() for the message.
			byte newRole = pump.cycleFaceRole(face, player.func_174811_aO());
			world.func_184133_a(null, pos, SoundEvents.field_187614_cJ, SoundCategory.BLOCKS, 0.6F, 1.2F);
			player.func_146105_b(new TextComponentTranslation("rff.advanced_pump.face_role",
				new TextComponentTranslation("rff.direction." + face.func_176610_l()),
				new TextComponentTranslation("rff.advanced_pump.role." + FaceRole.values()[newRole].func_176610_l())), true);
			return true;
		}

		// This check comes before the sneak branch. A sneaking empty-hand click on a panel face
		// presses a button with a step of 10. It never takes out the battery.
		if(heldStack.func_190926_b() && pump.getFaceRole(clickedFace) == FaceRole.PANEL.ordinal()) {
			double[] point = getPanelPoint(clickedFace, pump.getPanelTwist(), hitX, hitY, hitZ);
			// Indices are 0 head up, 1 head down, 2 power, -1 for a miss. With the margin, head
			// down reaches 5.8 + 0.3 = 6.1 and head up starts at 6.3 - 0.3 = 6.0. Head up is
			// tested first, so it wins in that 0.1 px strip.
			int pressedButton = isInside(point, HEAD_UP_BUTTON) ? 0
				: isInside(point, HEAD_DOWN_BUTTON) ? 1 : isInside(point, POWER_BUTTON) ? 2 : -1;

			if(world.field_72995_K) {
				// Even a miss returns true, so a panel-face click never falls through to the other
				// branches.
				if(pressedButton >= 0) pump.clientPressButton(pressedButton);
				return true;
			}

			int headStep = player.func_70093_af() ? 10 : 1;
			if(pressedButton == 0) {
				pump.changeHead(headStep);
				world.func_184133_a(null, pos, SoundEvents.field_187839_fV, SoundCategory.BLOCKS, 0.4F, 1.4F);
			}
			else if(pressedButton == 1) {
				pump.changeHead(-headStep);
				world.func_184133_a(null, pos, SoundEvents.field_187839_fV, SoundCategory.BLOCKS, 0.4F, 1.1F);
			}
			else if(pressedButton == 2) {
				boolean nowOn = pump.toggleSwitch();
				world.func_184133_a(null, pos, SoundEvents.field_187750_dc, SoundCategory.BLOCKS, 0.5F,
					nowOn ? 0.7F : 0.5F);
			}

			// Update the panel status and report it to the player.
			pump.refreshPanelStatus();
			sendStatus(player, pump);
			return true;
		}

		// Sneak-right-click with an empty hand takes out the battery first, otherwise
		// one installed upgrade per click.
		if(heldStack.func_190926_b() && player.func_70093_af()) {
			if(world.field_72995_K) return true;
			if(!pump.getBattery().func_190926_b()) {
				// The hand is empty here, so nothing in it is replaced.
				player.func_184611_a(hand, pump.getBattery());
				pump.setBattery(ItemStack.field_190927_a);
			}
			else {
				ItemStack removedUpgrade = pump.removeOneUpgrade();
				// With no battery and no upgrade the click does nothing but still counts as
				// handled.
				if(!removedUpgrade.func_190926_b()) player.func_184611_a(hand, removedUpgrade);
			}
			return true;
		}

		// The emergency item adds emergency energy; it is used up unless in creative mode.
		if(heldStack.func_77973_b() == Items.field_151137_ax) {
			if(world.field_72995_K) return true;
			// One item is used only when addEmergencyEnergy reports success.
			if(pump.addEmergencyEnergy() && !player.field_71075_bZ.field_75098_d) heldStack.func_190918_g(1);
			sendStatus(player, pump);
			return true;
		}

		// Right-clicking with an energy item installs one of it as the battery if none is fitted.
		if(heldStack.hasCapability(CapabilityEnergy.ENERGY, null)) {
			if(world.field_72995_K) return true;
			// Takes one item off the held stack. If a battery is already fitted nothing is taken,
			// but the status is still sent.
			if(pump.getBattery().func_190926_b()) pump.setBattery(heldStack.func_77979_a(1));
			sendStatus(player, pump);
			return true;
		}

		// Only items with a fluid handler get here. Other items return false and keep their normal
		// use.
		if(FluidUtil.getFluidHandler(heldStack) != null) return FluidUtil.interactWithFluidHandler(player, hand, world, pos, clickedFace);

		return false;
	}

	/**
	 * Maps a hit on one of the pump's faces to the point it names on the panel, as
	 * {horizontal, vertical} model pixels. Top and bottom faces undo the panel twist.
	 */
	public static double[] getPanelPoint(EnumFacing face, int panelTwist, float hitX, float hitY, float hitZ) {
		switch(face) {
			// Results are {horizontal, vertical} px with 0 at the face's top edge. Each side face
			// is mirrored so the horizontal value grows to the viewer's right. Example: north
			// face, hitX 0.25, hitY 0.4 gives {12, 9.6}, inside the power zone.
			case NORTH: return new double[] {(1.0 - hitX) * 16.0, (1.0 - hitY) * 16.0};
			case SOUTH: return new double[] {hitX * 16.0, (1.0 - hitY) * 16.0};
			case WEST: return new double[] {hitZ * 16.0, (1.0 - hitY) * 16.0};
			case EAST: return new double[] {(1.0 - hitZ) * 16.0, (1.0 - hitY) * 16.0};
			default: break;
		}

		// Top and bottom: rotate back by the panel twist; the bottom is mirrored vertically.
		double worldX = hitX * 16.0 - 8.0, worldZ = hitZ * 16.0 - 8.0;
		int[] cosines = {1, 0, -1, 0}, sines = {0, 1, 0, -1};
		// & 3 keeps the index in 0..3 for any twist value.
		int cos = cosines[panelTwist & 3], sin = sines[panelTwist & 3];
		double modelX = worldX * cos + worldZ * sin;
		double modelY = face == EnumFacing.UP ? (-worldX * sin + worldZ * cos) : (worldX * sin - worldZ * cos);
		// Example: up face, twist 1, hitX 0.75, hitZ 0.5. Then worldX 4 and worldZ 0 give modelX 0
		// and modelY -4, so the result is {8, 12}.
		return new double[] {8.0 - modelX, 8.0 - modelY};
	}

	private static boolean isInside(double[] point, double[] zone) {
		// Bounds are inclusive and widened by CLICK_MARGIN on every side.
		return point[0] >= zone[0] - CLICK_MARGIN && point[0] <= zone[2] + CLICK_MARGIN
			&& point[1] >= zone[1] - CLICK_MARGIN && point[1] <= zone[3] + CLICK_MARGIN;
	}

	private static void sendStatus(EntityPlayer player, TileEntityAdvancedFluidPump pump) {
		// Argument order must match the translation's placeholders: head, maximum head, energy,
		// capacity, fuel amount.
		player.func_146105_b(new TextComponentTranslation(
			pump.isSwitchedOn() ? "rff.advanced_pump.status_on" : "rff.advanced_pump.status_off",
			pump.getHeadBlocks(), pump.getTier().maximumHeadBlocks, pump.getEnergyStored(),
			pump.getTier().energyCapacity, pump.getFuelTank().getFluidAmount()), true);
	}

	@Override
	public void func_180663_b(World world, BlockPos pos, IBlockState state) {
		TileEntityAdvancedFluidPump pump = getPump(world, pos);
		// Runs before super, which removes the tile entity.
		if(!world.field_72995_K && pump != null) {
			// Spill the stored fluid, then drop the battery and upgrades as items.
			if(pump.getStoredUnits() > 0) {
				// Spills only when units are stored.
				FluidCellTransfer.queueSpill(world, pos, pump.getStoredFluidIndex(), pump.getStoredUnits());
			}
			if(!pump.getBattery().func_190926_b()) func_180635_a(world, pos, pump.getBattery());
			for(ItemStack upgrade : pump.getUpgradeDrops()) func_180635_a(world, pos, upgrade);
		}
		super.func_180663_b(world, pos, state);
	}

	// Not a fluidlogged block: it does not accept a fluid and fluid does not flow through it.
	@Optional.Method(modid = "fluidlogged_api")
	@Override
	public boolean isFluidloggable(@Nonnull IBlockState state, @Nonnull World world, @Nonnull BlockPos pos) {
		return false;
	}

	@Optional.Method(modid = "fluidlogged_api")
	@Override
	public boolean canFluidFlow(@Nonnull IBlockAccess world, @Nonnull BlockPos pos, @Nonnull IBlockState here,
		@Nonnull EnumFacing side) {
		return false;
	}
}
