package com.fenrotix.realisticfinitefluids.features;

import com.fenrotix.realisticfinitefluids.blocks.PipeTier;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Fluid transfer for one pipe block per game tick.
 *
 * <p>
 * A pipe moves at most a fixed number of units per tick
 * ({@link PipeTier.Size#unitsPerTick}, scaled for the fluid), discharging
 * along gravity first and then equalising sideways, where each sideways move
 * is limited to half the level difference to the neighbour.
 */
public final class PipeFlow
{
	private PipeFlow()
	{
	}

	/**
	 * Move fluid inside a pipe system for one game tick, using the sweep's
	 * staged {@link SimulationSystem.FluidGrid}: discharge along gravity
	 * first, then move half the level difference to each sideways neighbour.
	 */
	public static boolean movePipeFluid(World world, SimulationSystem.FluidGrid grid, BlockPos pipe,
			NewFluidType fluidBeingInteractedWith, PipeTier.Size tier)
	{
		int fluidLevelPipe = grid.getConceptualLevel(pipe);
		if (fluidLevelPipe <= 0)
		{
			return false;
		}
		// The budget is shared by the whole tick: whatever the downward discharge uses is no
		// longer available for sideways moves.
		int budget = FluidPhysics.scaleFlowUnits(tier.unitsPerTick, fluidBeingInteractedWith);
		boolean changeMade = false;
		// A pressurized pipe only moves fluid into other pipes.
		boolean pressurized = FluidPumpRegistry.isPressurized(world, pipe);

		// Discharge downward first.
		BlockPos belowPos = RealisticFiniteFluidFunctions.getPositionOnGravityDirection(pipe, fluidBeingInteractedWith);
		EnumFacing down = FiniteFluidLogic.GeneralPurposeLogic.getFacingBetween(pipe, belowPos);
		// Cells connect only where the faces between them allow crossing.
		if (grid.facesAllowCrossing(pipe, belowPos) && (!pressurized || grid.isPipe(belowPos)))
		{
			// transferUnits may move less than asked, so only the returned amount is taken off the
			// level and the budget.
			int tapped = FluidCellTransfer.transferUnits(world, grid, fluidBeingInteractedWith, pipe, pipe, false, fluidLevelPipe, belowPos, Math.min(budget, fluidLevelPipe));
			if (tapped > 0)
			{
				changeMade = true;
				fluidLevelPipe -= tapped;
				budget -= tapped;
			}
		}

		// Sideways equalisation: half the difference to each neighbour that is
		// neither along nor against gravity.
		for (EnumFacing side : EnumFacing.field_82609_l)
		{
			// Level and budget shrink after each move, so neighbours visited earlier in EnumFacing
			// order are served first.
			if (fluidLevelPipe <= 0 || budget <= 0)
			{
				break;
			}
			// Only sideways faces equalise; nothing is pushed against gravity here.
			if (side == down || side == down.func_176734_d())
			{
				continue;
			}
			BlockPos neighbour = pipe.func_177972_a(side);
			if (!grid.facesAllowCrossing(pipe, neighbour) || (pressurized && !grid.isPipe(neighbour)))
			{
				continue;
			}
			// A neighbour holding another fluid counts as level 0 for the difference.
			int neighbourLevel = grid.isSameFluid(neighbour, fluidBeingInteractedWith) ? grid.getConceptualLevel(neighbour) : 0;
			int differential = fluidLevelPipe - neighbourLevel;
			// Below 2, half the difference rounds to 0. For example, pipe 7 and neighbour 2 give a
			// difference of 5, so at most 2 move, leaving 5 and 4.
			if (differential >= 2)
			{
				int tapped = FluidCellTransfer.transferUnits(world, grid, fluidBeingInteractedWith, pipe, pipe, false, fluidLevelPipe, neighbour, Math.min(budget, differential / 2));
				if (tapped > 0)
				{
					changeMade = true;
					fluidLevelPipe -= tapped;
					budget -= tapped;
				}
			}
		}

		return changeMade;
	}
}
