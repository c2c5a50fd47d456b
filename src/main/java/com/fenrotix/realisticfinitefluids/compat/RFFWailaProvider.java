/*
 * Builds WAILA/HWYLA body lines for fluid pipes, pumps and purge valves. On the server, getNBTData
 * picks writePipeData or writePumpData by tile entity class and stores a small snapshot under the
 * Rff keys. On the client, getWailaBody picks addPipeLines or addPumpLines by block class and key
 * presence, and renders the snapshot as colored, localized lines. Valves skip the snapshot:
 * addValveLines reads the block state and the redstone power at the position on the client
 * instead. The numeric status and kind codes must mean the same thing on both sides.
 */
package com.fenrotix.realisticfinitefluids.compat;

import com.fenrotix.realisticfinitefluids.blocks.BlockFluidPipe;
import com.fenrotix.realisticfinitefluids.blocks.BlockPurgeValve;
import com.fenrotix.realisticfinitefluids.blocks.PumpTier;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityAdvancedFluidPump;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityCreativeFluidPump;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPipe;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPump;

import java.util.List;

import mcp.mobius.waila.api.IWailaConfigHandler;
import mcp.mobius.waila.api.IWailaDataAccessor;
import mcp.mobius.waila.api.IWailaDataProvider;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.resources.I18n;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidStack;

/**
 * WAILA/HWYLA body line for the pipe, pump and purge valve blocks. The server
 * sends tiny NBT snapshots; this class formats those snapshots with the
 * client's language.
 */
public class RFFWailaProvider implements IWailaDataProvider {

	/**
	 * Every key here is written in getNBTData and read in getWailaBody. Both sides must use the
	 * same spelling and the same NBT type: int, byte, double or boolean, as each writer call
	 * shows.
	 */
	private static final String TAG_FLUID    = "RffFluid";
	private static final String TAG_LEVEL    = "RffLevel";
	private static final String TAG_DAMAGE   = "RffDamage";
	private static final String TAG_STRESS   = "RffStress";
	private static final String TAG_STRESS_SUCTION = "RffStressSuction";
	private static final String TAG_PUMP_STATUS = "RffPumpStatus";
	private static final String TAG_HEAD     = "RffHead";
	private static final String TAG_MAXIMUM_HEAD = "RffMaximumHead";
	private static final String TAG_EFFECTIVE_HEAD = "RffEffectiveHead";
	private static final String TAG_REQUIRES_ENERGY = "RffRequiresEnergy";
	private static final String TAG_ENERGY   = "RffEnergy";
	private static final String TAG_ENERGY_CAPACITY = "RffEnergyCapacity";
	private static final String TAG_KIND     = "RffPumpKind";
	private static final String TAG_FUEL     = "RffFuel";
	private static final String TAG_FUEL_CAPACITY = "RffFuelCapacity";
	private static final String TAG_BATTERY  = "RffBattery";

	/**
	 * These values double as indexes into the color and key arrays in addPumpLines, so their order
	 * must match those arrays.
	 */
	private static final int PUMP_OFF = 0;
	private static final int PUMP_WORKING = 1;
	private static final int PUMP_DRY = 2;
	private static final int PUMP_STOPPED = 3;

	private static final int KIND_BASIC = 0;
	private static final int KIND_ADVANCED = 1;
	private static final int KIND_CREATIVE = 2;

	@Override
	public ItemStack getWailaStack(IWailaDataAccessor accessor, IWailaConfigHandler config) {
		return ItemStack.field_190927_a;
	}

	@Override
	public List<String> getWailaHead(ItemStack itemStack, List<String> tooltip, IWailaDataAccessor accessor, IWailaConfigHandler config) {
		return tooltip;
	}

	@Override
	public NBTTagCompound getNBTData(EntityPlayerMP player, TileEntity tileEntity, NBTTagCompound tag, World world, BlockPos pos) {
		// A valve tile entity falls through both branches and gets no data, because its lines come
		// from the block state.
		if (tileEntity instanceof TileEntityFluidPipe) {
			writePipeData((TileEntityFluidPipe) tileEntity, tag);
		} else if (tileEntity instanceof TileEntityFluidPump) {
			writePumpData((TileEntityFluidPump) tileEntity, tag);
		}

		return tag;
	}

	private static void writePipeData(TileEntityFluidPipe pipe, NBTTagCompound tag) {
		// An empty pipe stores -1 instead of its fluid index, so the client shows "empty" rather
		// than a fluid with level 0.
		tag.func_74768_a(TAG_FLUID, pipe.getLevel() > 0 ? pipe.getFluidIndex() : -1);
		tag.func_74768_a(TAG_LEVEL, pipe.getLevel());
		// Burst wins over collapsed: a pipe that reports both is sent as 1.
		tag.func_74774_a(TAG_DAMAGE, (byte) (pipe.isBurst() ? 1 : pipe.isCollapsed() ? 2 : 0));
		// -1.0 marks a pipe that is not stressed; the client only draws a stress line for ratios
		// of 0 or more.
		tag.func_74780_a(TAG_STRESS, pipe.isStressed() ? pipe.getStressRatio() : -1.0);
		tag.func_74757_a(TAG_STRESS_SUCTION, pipe.isStressSuction());
	}

	private static void writePumpData(TileEntityFluidPump pump, NBTTagCompound tag) {
		int status;
		if (!pump.isSwitchedOn()) {
			status = PUMP_OFF;
		} else if (pump.getSoundState() == 1) {
			status = PUMP_WORKING;
		} else if (pump.getSoundState() == 2) {
			status = PUMP_DRY;
		} else {
			status = PUMP_STOPPED;
		}
		tag.func_74768_a(TAG_PUMP_STATUS, status);

		PumpTier tier = pump.getTier();
		tag.func_74768_a(TAG_HEAD, pump.getHeadBlocks());
		tag.func_74768_a(TAG_MAXIMUM_HEAD, tier.maximumHeadBlocks);
		tag.func_74768_a(TAG_EFFECTIVE_HEAD, pump.getEffectiveOutletHeadBlocks());
		tag.func_74757_a(TAG_REQUIRES_ENERGY, tier.requiresEnergy);
		tag.func_74768_a(TAG_ENERGY, pump.getEnergyStored());
		tag.func_74768_a(TAG_ENERGY_CAPACITY, tier.energyCapacity);

		// Creative is tested before advanced, so a pump that passes both checks is reported as
		// creative.
		int kind = pump instanceof TileEntityCreativeFluidPump ? KIND_CREATIVE : pump instanceof TileEntityAdvancedFluidPump ? KIND_ADVANCED : KIND_BASIC;
		tag.func_74768_a(TAG_KIND, kind);
		// Fuel and battery keys are written only for the advanced kind; addPumpLines reads them
		// only for that kind too.
		if (kind == KIND_ADVANCED) {
			TileEntityAdvancedFluidPump advancedPump = (TileEntityAdvancedFluidPump) pump;
			tag.func_74768_a(TAG_FUEL, advancedPump.getFuelTank().getFluidAmount());
			tag.func_74768_a(TAG_FUEL_CAPACITY, advancedPump.getFuelTank().getCapacity());
			tag.func_74757_a(TAG_BATTERY, !advancedPump.getBattery().func_190926_b());
		}
	}

	@Override
	public List<String> getWailaBody(ItemStack itemStack, List<String> tooltip, IWailaDataAccessor accessor, IWailaConfigHandler config) {
		Block block = accessor.getBlock();
		// Valves are handled before the NBT check because getNBTData writes nothing for them.
		if (block instanceof BlockPurgeValve) {
			addValveLines(tooltip, accessor);
			return tooltip;
		}

		NBTTagCompound data = accessor.getNBTData();
		if (data == null) {
			return tooltip;
		}

		// A pipe snapshot is recognized by its level key; any other block with a pump status key
		// gets the pump lines.
		if (block instanceof BlockFluidPipe && data.func_74764_b(TAG_LEVEL)) {
			addPipeLines(tooltip, data);
		} else if (data.func_74764_b(TAG_PUMP_STATUS)) {
			addPumpLines(tooltip, data);
		}

		return tooltip;
	}

	@Override
	public List<String> getWailaTail(ItemStack itemStack, List<String> tooltip, IWailaDataAccessor accessor, IWailaConfigHandler config) {
		return tooltip;
	}

	private static void addPipeLines(List<String> tooltip, NBTTagCompound data) {
		byte damage = data.func_74771_c(TAG_DAMAGE);
		// Damage codes follow writePipeData: 1 is burst, 2 is collapsed, and 0 adds no damage
		// line.
		if (damage == 1) {
			tooltip.add(TextFormatting.RED + I18n.func_135052_a("rff.waila.pipe.burst"));
		}
		if (damage == 2) {
			tooltip.add(TextFormatting.RED + I18n.func_135052_a("rff.waila.pipe.collapsed"));
		}

		int fluidIndex = data.func_74762_e(TAG_FLUID);
		int level = data.func_74762_e(TAG_LEVEL);
		if (fluidIndex < 0 || level <= 0) {
			tooltip.add(TextFormatting.GRAY + I18n.func_135052_a("rff.waila.pipe.empty"));
		} else {
			// The level is shown out of a fixed 8, for example fluid name, 5 and 8.
			tooltip.add(I18n.func_135052_a("rff.waila.fluid_level", getFluidName(fluidIndex), level, 8));
		}

		double stressRatio = data.func_74769_h(TAG_STRESS);
		if (stressRatio >= 0.0) {
			String key = data.func_74767_n(TAG_STRESS_SUCTION) ? "rff.waila.pipe.stress_suction" : "rff.waila.pipe.stress_pressure";
			TextFormatting color = stressRatio >= 1.0 ? TextFormatting.RED : TextFormatting.YELLOW;
			// The ratio becomes a rounded percentage. A ratio of 0.856 shows 86 in yellow, while a
			// ratio of 1.0 or more, such as 1.2 shown as 120, turns red.
			tooltip.add(color + I18n.func_135052_a(key, Math.round(stressRatio * 100.0)));
		}
	}

	private static void addPumpLines(List<String> tooltip, NBTTagCompound data) {
		int status = data.func_74762_e(TAG_PUMP_STATUS);
		TextFormatting[] statusColors = {
			TextFormatting.GRAY,
			TextFormatting.GREEN,
			TextFormatting.YELLOW,
			TextFormatting.RED
		};
		String[] statusKeys = {
			"rff.waila.pump.off",
			"rff.waila.pump.working",
			"rff.waila.pump.dry",
			"rff.waila.pump.stopped"
		};
		// status is used directly as an index, so it must be one of the PUMP_ codes 0 to 3.
		tooltip.add(statusColors[status] + I18n.func_135052_a(statusKeys[status]));

		int kind = data.func_74762_e(TAG_KIND);
		int head = data.func_74762_e(TAG_HEAD);
		int maximumHead = data.func_74762_e(TAG_MAXIMUM_HEAD);
		int effectiveHead = data.func_74762_e(TAG_EFFECTIVE_HEAD);
		// Advanced and creative pumps show head against maximum. A basic pump adds the effective
		// outlet head when it is 0 or more; a negative value falls back to the plain head line.
		if (kind != KIND_BASIC) {
			tooltip.add(I18n.func_135052_a("rff.waila.pump.head_exact", head, maximumHead));
		} else if (effectiveHead >= 0) {
			tooltip.add(I18n.func_135052_a("rff.waila.pump.head_effective", head, effectiveHead, maximumHead));
		} else {
			tooltip.add(I18n.func_135052_a("rff.waila.pump.head", head, maximumHead));
		}
		if (kind == KIND_CREATIVE) {
			tooltip.add(TextFormatting.LIGHT_PURPLE + I18n.func_135052_a("rff.waila.pump.creative"));
			// Creative pumps stop after the head line, with no energy, fuel or battery lines.
			return;
		}

		if (data.func_74767_n(TAG_REQUIRES_ENERGY)) {
			tooltip.add(I18n.func_135052_a("rff.waila.pump.energy", data.func_74762_e(TAG_ENERGY), data.func_74762_e(TAG_ENERGY_CAPACITY)));
		}
		if (kind == KIND_ADVANCED) {
			tooltip.add(I18n.func_135052_a("rff.waila.pump.fuel", data.func_74762_e(TAG_FUEL), data.func_74762_e(TAG_FUEL_CAPACITY)));
			// The flag is true when the advanced pump's battery stack is not empty.
			if (data.func_74767_n(TAG_BATTERY)) {
				tooltip.add(I18n.func_135052_a("rff.waila.pump.battery"));
			}
		}
	}

	private static void addValveLines(List<String> tooltip, IWailaDataAccessor accessor) {
		IBlockState state = accessor.getBlockState();
		// The state is checked again so that a state whose block is not a purge valve adds nothing
		// rather than reading the OPEN property from it.
		if (!(state.func_177230_c() instanceof BlockPurgeValve)) {
			return;
		}

		boolean openByHand = state.func_177229_b(BlockPurgeValve.OPEN);
		boolean powered = accessor.getWorld().func_175640_z(accessor.getPosition());
		// Opening by hand takes precedence: a valve that is both open and powered shows only the
		// hand line.
		if (openByHand) {
			tooltip.add(TextFormatting.GREEN + I18n.func_135052_a("rff.waila.valve.open_hand"));
		} else if (powered) {
			tooltip.add(TextFormatting.GREEN + I18n.func_135052_a("rff.waila.valve.open_redstone"));
		} else {
			tooltip.add(TextFormatting.GRAY + I18n.func_135052_a("rff.waila.valve.closed"));
		}
	}

	/**
	 * Returns "?" when the index has no fluid type or the type's flowing block is not an
	 * IRealisticFiniteFluid. Otherwise it returns the Forge fluid's localized name, taken from a
	 * 1000 mB stack.
	 */
	private static String getFluidName(int fluidIndex) {
		NewFluidType type = FiniteFluidLogic.liquids.get(fluidIndex);
		if (type != null && type.flowingBlock instanceof IRealisticFiniteFluid) {
			Fluid fluid = ((IRealisticFiniteFluid)type.flowingBlock).getFluid();
			return fluid.getLocalizedName(new FluidStack(fluid, 1000));
		}

		return "?";
	}
}
