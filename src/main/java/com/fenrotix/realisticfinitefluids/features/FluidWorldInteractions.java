/*
 * Gathers the fluid-to-world behaviour of the finite fluids as static helper groups: reactions
 * between touching fluid cells, level-based placement and removal of fluid, bubble-column motion
 * and particles, sponge absorption and drying, flow pushes on entities, and currents and suction
 * around narrow passages. Fluid amounts are integer levels per cell, read and written through
 * RealisticFiniteFluidFunctions, and FiniteFluidLogic.liquids maps each fluid index to its
 * NewFluidType. Placement and most removal search breadth-first in rings from a start cell and
 * fill or drain each ring by height class, spreading levels round-robin so cells change evenly.
 * Removal first builds a plan and writes it in one pass at the end. The sponge code drives those
 * removal and placement helpers with fluid index 0 and keeps its store in TileEntitySponge.
 * Mutable shared state consists of two static reentry guards and the public static tuning fields.
 */
package com.fenrotix.realisticfinitefluids.features;

import com.fenrotix.realisticfinitefluids.blocks.BlockFluidGrate;
import com.fenrotix.realisticfinitefluids.compat.FluidCompat;
import com.fenrotix.realisticfinitefluids.entities.EntityFluidJet;
import com.fenrotix.realisticfinitefluids.events.FluidEventHandler;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPipe;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntitySponge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.BlockSponge;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.particle.Particle;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.init.SoundEvents;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * A holder for static nested helper classes; the outer class has no state or methods of its own.
 */
public class FluidWorldInteractions {

    /**
     * Reactions between two touching fluid cells: a heavier fluid below swaps with the one above,
     * and the two handled materials turn into mix blocks chosen by volume. reactToNeighbor is the
     * guarded entry point, and interactWithNeighborLiquid tries the cell below before the side
     * cells and stops at the first reaction.
     */
    public static class VanillaFluidInteractions {
        /**
         * Reentry guard, set while interactWithNeighborLiquid runs from reactToNeighbor, so any
         * call to reactToNeighbor made during the reaction returns at once instead of nesting.
         * Being static, it is shared by every world in the process.
         */
        private static boolean reacting = false;

        public static void reactToNeighbor(World world, BlockPos pos, IBlockState state) {
            // Returns without reacting when a reaction is already in progress, when the state's
            // material is not Material.field_151587_i, or when no neighbour in any facing has
            // Material.field_151586_h; the cheap checks come before the neighbour scan.
            if (reacting || state.func_185904_a() != Material.field_151587_i || !hasWaterNeighbor(world, pos)) return;
            reacting = true;
            try {
                interactWithNeighborLiquid(world, pos);
            } finally {
                reacting = false;
            }
        }

        /**
         * Checks each facing in EnumFacing.field_82609_l and returns true at the first neighbour
         * whose material is Material.field_151586_h; states are read through
         * RealisticFiniteFluidFunctions rather than from the world directly.
         */
        private static boolean hasWaterNeighbor(World world, BlockPos pos) {
            for (EnumFacing dir : EnumFacing.field_82609_l) {
                if (RealisticFiniteFluidFunctions.getBlockState(world, pos.func_177972_a(dir)).func_185904_a() == Material.field_151586_h) return true;
            }
            return false;
        }

        /**
         * Returns true as soon as one reaction happens, so a call changes at most one pair of
         * cells. The cell must hold a registered, non-gaseous fluid. The cell below is tried
         * first: a fluid there with larger gravity swaps places; otherwise both orders of
         * vanillaFluidInteractions are tried. Then each facing in EnumFacing.field_176754_o is
         * tried the same way, in that array's order.
         */
        public static boolean interactWithNeighborLiquid(World world, BlockPos pos) {
            Block block = RealisticFiniteFluidFunctions.getBlock(world, pos, null);
            int type = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(block);
            // -1 from getFluidIndex means the block is not one of the registered fluids.
            if (type == -1) return false;
            NewFluidType fluid = FiniteFluidLogic.liquids.get(type);
            if (fluid == null) return false;
            // Gaseous fluids never react here, whatever their material.
            if (block instanceof IRealisticFiniteFluid && ((IRealisticFiniteFluid)block).getFluid().isGaseous()) return false;

            BlockPos below = pos.func_177977_b();
            Block blockBelow = RealisticFiniteFluidFunctions.getBlock(world, below, null);
            int typeBelow = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(blockBelow);
            if (typeBelow > -1) {
                NewFluidType fluidBelow = FiniteFluidLogic.liquids.get(typeBelow);
                // Strictly greater, so equal gravities never swap. A fluid of gravity 2 under a
                // fluid of gravity 1 trades places with it, and nothing else is tried in this
                // call.
                if (fluidBelow != null && fluidBelow.gravity > fluid.gravity) {
                    flipLiquids(world, pos, below);
                    return true;
                }
                // Tried in both orders because vanillaFluidInteractions only acts when its first
                // cell has one of the two handled materials, so the reaction happens whichever of
                // the two cells holds which material.
                if (vanillaFluidInteractions(world, pos, below) || vanillaFluidInteractions(world, below, pos)) return true;
            }
            for (EnumFacing dir : EnumFacing.field_176754_o) {
                BlockPos neighborPos = pos.func_177972_a(dir);
                // Only fluid neighbours are tried; a non-fluid neighbour is skipped without
                // calling vanillaFluidInteractions.
                if (FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(RealisticFiniteFluidFunctions.getBlock(world, neighborPos, null)) != -1 &&
                        (vanillaFluidInteractions(world, pos, neighborPos) || vanillaFluidInteractions(world, neighborPos, pos))) return true;
            }
            return false;
        }

        /**
         * Fires Forge's fluid place-block event with the position as both the changed and the
         * fluid position, so event handlers may substitute the placed state, then writes whatever
         * state comes back through setBlockStateFromReaction with flag 3.
         */
        private static void placeMixBlock(World world, BlockPos pos, Block block) {
            IBlockState mixState = net.minecraftforge.event.ForgeEventFactory.fireFluidPlaceBlockEvent(world, pos, pos, block.func_176223_P());
            FluidEventHandler.FluidDisplacement.setBlockStateFromReaction(world, pos, mixState, 3);
        }

        /**
         * Ordered-pair rule: the material at currentPos decides which table applies. Both cells
         * must be IRealisticFiniteFluid blocks with a valid fluid index. Material.field_151586_h
         * at currentPos goes to waterMeetsLava, Material.field_151587_i goes to lavaMeetsWater,
         * and any other material returns false without changes.
         */
        public static boolean vanillaFluidInteractions(World world, BlockPos currentPos, BlockPos targetPos) {
            IBlockState current = RealisticFiniteFluidFunctions.getBlockState(world, currentPos);
            IBlockState target = RealisticFiniteFluidFunctions.getBlockState(world, targetPos);
            if (!(current.func_177230_c() instanceof IRealisticFiniteFluid) || !(target.func_177230_c() instanceof IRealisticFiniteFluid))
                return false;
            int currentType = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(current.func_177230_c());
            int targetType = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(target.func_177230_c());
            if (currentType < 0 || targetType < 0) return false;

            Material material = current.func_185904_a();
            if (material == Material.field_151586_h) {
                return waterMeetsLava(world, currentPos, current, targetPos, target);
            } else if (material == Material.field_151587_i) {
                return lavaMeetsWater(world, currentPos, current, targetPos, target, targetType);
            }
            return false;
        }

        /**
         * Volumes are read from the states alone, with null world and position. With water at 5 or
         * more: lava below 1 gives Blocks.field_150347_e at lavaPos, lava 1 to 4 gives
         * Blocks.field_150348_b, and lava 5 or more clears the water cell and gives
         * Blocks.field_150343_Z. With water 3 or 4 the bands become lava 0 or 1, 2 to 5, and 6 or
         * more. With water 2 or less the water cell is cleared, and the first table applies only
         * on a 20 percent roll. Water 4 with lava 6 gives Blocks.field_150343_Z.
         */
        private static boolean waterMeetsLava(World world, BlockPos waterPos, IBlockState waterState, BlockPos lavaPos, IBlockState lavaState) {
            // Returns false with nothing changed when the other cell is not
            // Material.field_151587_i; every later path returns true and plays the mix effects,
            // even when the 20 percent roll fails and only the water cell was cleared.
            if (lavaState.func_185904_a() != Material.field_151587_i) return false;
            int water = RealisticFiniteFluidFunctions.getVolume(null, null, waterState), lava = RealisticFiniteFluidFunctions.getVolume(null, null, lavaState);

            if (water >= 5) {
                if (lava < 1) placeMixBlock(world, lavaPos, Blocks.field_150347_e);
                else if (lava < 5) placeMixBlock(world, lavaPos, Blocks.field_150348_b);
                else { RealisticFiniteFluidFunctions.setBlockToAir(world, waterPos); placeMixBlock(world, lavaPos, Blocks.field_150343_Z); }
            } else if (water > 2) {
                placeMixBlock(world, lavaPos, lava > 1 ? (lava >= 6 ? Blocks.field_150343_Z : Blocks.field_150348_b) : Blocks.field_150347_e);
            } else {
                RealisticFiniteFluidFunctions.setBlockToAir(world, waterPos);
                // nextFloat lies in [0, 1), so below 0.2F is a one-in-five chance per call.
                if (world.field_73012_v.nextFloat() < 0.2F) {
                    if (lava < 1) placeMixBlock(world, lavaPos, Blocks.field_150347_e);
                    else if (lava < 5) placeMixBlock(world, lavaPos, Blocks.field_150348_b);
                    else { RealisticFiniteFluidFunctions.setBlockToAir(world, waterPos); placeMixBlock(world, lavaPos, Blocks.field_150343_Z); }
                }
            }
            // Effects always play at lavaPos, where any mix block lands.
            LavaFunctions.triggerLavaMixEffects(world, lavaPos);
            return true;
        }

        /**
         * Only reacts with the fluid type whose name is exactly "water"; other fluids return
         * false. An ocean cell counts as volume 7 whatever its state says. The mix block goes to
         * target. Lava 3 and water 6 at the same func_177956_o give target lavaPos; lava 3 is in
         * the 2 to 4 band and water 6 is 5 or more, so Blocks.field_150348_b replaces the lava.
         */
        private static boolean lavaMeetsWater(World world, BlockPos lavaPos, IBlockState lavaState, BlockPos waterPos, IBlockState waterState, int waterType) {
            NewFluidType waterFluid = FiniteFluidLogic.liquids.get(waterType);
            if (!"water".equals(waterFluid.name)) return false;
            int lava = RealisticFiniteFluidFunctions.getVolume(null, null, lavaState);
            // isOceanBlockSameIndex is checked against waterType, the index of the cell's own
            // fluid.
            int water = (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, waterPos, null, waterType)) ? 7 : RealisticFiniteFluidFunctions.getVolume(null, null, waterState);
            // target is lavaPos only when lavaPos has a func_177956_o no larger than waterPos and
            // strictly fewer levels; equal volumes, or a larger func_177956_o at lavaPos, send the
            // result to waterPos.
            BlockPos target = (lavaPos.func_177956_o() <= waterPos.func_177956_o() && lava < water) ? lavaPos : waterPos;

            // With lava 5 or more: water 0 or 1 just clears target, water 2 to 4 gives
            // Blocks.field_150347_e at target, and water 5 or more gives Blocks.field_150343_Z at
            // lavaPos whatever target is.
            if (lava >= 5) {
                if (water <= 1) RealisticFiniteFluidFunctions.setBlockToAir(world, target);
                else if (water < 5) placeMixBlock(world, target, Blocks.field_150347_e);
                else placeMixBlock(world, lavaPos, Blocks.field_150343_Z);
            } else if (lava > 1) {
                // In the middle lava band, 2 to 4, a water volume below 1 clears the water cell
                // itself rather than target.
                if (water < 1) RealisticFiniteFluidFunctions.setBlockToAir(world, waterPos);
                else if (water < 5) placeMixBlock(world, target, Blocks.field_150347_e);
                else placeMixBlock(world, target, Blocks.field_150348_b);
            } else {
                // With lava 0 or 1, an empty water cell clears the lava cell. A water cell of 5 or
                // more also clears the lava cell, then places Blocks.field_150348_b at target,
                // which is lavaPos when the lava is at or below the water and waterPos otherwise.
                if (water < 1) RealisticFiniteFluidFunctions.setBlockToAir(world, lavaPos);
                else if (water < 5) placeMixBlock(world, target, Blocks.field_150347_e);
                else { RealisticFiniteFluidFunctions.setBlockToAir(world, lavaPos); placeMixBlock(world, target, Blocks.field_150348_b); }
            }
            LavaFunctions.triggerLavaMixEffects(world, target);
            return true;
        }

        /**
         * Swaps the two states only when both cells hold registered fluids; otherwise nothing
         * happens. Both writes use flag 2. Each cell then gets world.func_175684_a for its new
         * block, with that block's func_149738_a value as the delay, so both fluids keep being
         * processed after the swap.
         */
        public static void flipLiquids(World world, BlockPos pos1, BlockPos pos2) {
            IBlockState s1 = RealisticFiniteFluidFunctions.getBlockState(world, pos1), s2 = RealisticFiniteFluidFunctions.getBlockState(world, pos2);
            if (FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(s1.func_177230_c()) == -1 || FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(s2.func_177230_c()) == -1) return;
            // Both states are read before either write, so the second write puts the original
            // first state in place.
            RealisticFiniteFluidFunctions.setBlockState(world, pos1, s2, 2);
            RealisticFiniteFluidFunctions.setBlockState(world, pos2, s1, 2);
            world.func_175684_a(pos1, s2.func_177230_c(), s2.func_177230_c().func_149738_a(world));
            world.func_175684_a(pos2, s1.func_177230_c(), s1.func_177230_c().func_149738_a(world));
        }
    }

    /**
     * Level-based placement and removal. Placement goes through placeAround or placeDynamic, which
     * search rings outward, while placeLevels fills each group. Removal goes through takeLevels,
     * takeLevelsConnectedToBlock or takeLevelsInArea, which collect PlannedTake entries through
     * planTakeFromGroup and commit them together through commitTake. A simulateOnly run does the
     * same search and counting without writing.
     */
    public static class FluidItemInteractions {
        /**
         * Cap on visited positions for the breadth-first searches; it is checked once per ring, so
         * the last ring searched can push the count past it.
         */
        public static final int DEFAULT_MAX_SEARCH_CELLS = 2048;

        /**
         * Starts ocean handling for a cell that has just been opened. borderOceanCheck is called
         * only when some neighbour is an ocean block of its own fluid index and neither this cell
         * nor the cell at pos.func_177977_b() holds a realistic fluid. The neighbour loop stops at
         * the first match.
         */
        public static void activateOcean(World world, BlockPos pos) {
            boolean exposedToOceanWater = false;
            for (EnumFacing dir : EnumFacing.field_82609_l) {
                BlockPos neighbor = pos.func_177972_a(dir);
                IBlockState neighborState = world.func_180495_p(neighbor);
                Block block = RealisticFiniteFluidFunctions.getBlock(world, neighbor, neighborState);
                if (block instanceof IRealisticFiniteFluid && RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, neighbor, neighborState, FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(block))) {
                    exposedToOceanWater = true;
                    break;
                }
            }
            if (exposedToOceanWater &&
                    !(RealisticFiniteFluidFunctions.getBlock(world, pos.func_177977_b(), null) instanceof IRealisticFiniteFluid) &&
                    !(RealisticFiniteFluidFunctions.getBlock(world, pos, null) instanceof IRealisticFiniteFluid)) {

                FiniteFluidLogic.OceanFluidsLogic.borderOceanCheck(world, pos, false);
            }
        }

        /**
         * Returns every position in the cube of side 2 * radius + 1 except the centre, ordered by
         * dx, then dy, then dz. Radius 2 gives 5 * 5 * 5 - 1 = 124 positions; radius 0 gives an
         * empty list.
         */
        public static List<BlockPos> getPositionsInCube(BlockPos center, int radius) {
            List<BlockPos> result = new ArrayList<>();
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        result.add(center.func_177982_a(dx, dy, dz));
                    }
                }
            }
            return result;
        }

        /**
         * Sorts in place, first by the absolute difference in func_177956_o from the centre, so
         * positions at the centre's level come first, then by func_177951_i to the centre.
         * List.sort is stable, so ties keep their earlier order.
         */
        public static void sortByHorizontalThenDistance(BlockPos center, List<BlockPos> list) {
            list.sort((a, b) -> {
                int dyA = Math.abs(a.func_177956_o() - center.func_177956_o());
                int dyB = Math.abs(b.func_177956_o() - center.func_177956_o());
                if (dyA != dyB) return Integer.compare(dyA, dyB);
                return Double.compare(a.func_177951_i(center), b.func_177951_i(center));
            });
        }

        /**
         * Fills the given positions with up to levelsToPlace levels of one fluid and returns the
         * levels that found no room. Capacity per position is FULL_LEVEL minus the current volume
         * for a non-ocean cell of the same fluid, all of FULL_LEVEL for a non-fluid cell that
         * canHoldFluid accepts, and 0 for anything else, including other fluids and ocean cells.
         * In simulation nothing is written and write failures are not counted.
         */
        public static int placeLevels(World world, List<BlockPos> targetPositions, int fluidIndex, int levelsToPlace, boolean simulateOnly) {
            if (levelsToPlace <= 0) return 0;
            NewFluidType fluidType = FiniteFluidLogic.liquids.get(fluidIndex);
            int positionCount = targetPositions.size();
            int[] currentLevels = new int[positionCount];
            int[] spaceAvailable = new int[positionCount];
            int[] levelsAssigned = new int[positionCount];
            boolean[] isNewBlock = new boolean[positionCount];
            for (int index = 0; index < positionCount; index++) {
                BlockPos pos = targetPositions.get(index);
                IBlockState state = world.func_180495_p(pos);
                Block block = RealisticFiniteFluidFunctions.getBlock(world, pos, state);
                if (block instanceof IRealisticFiniteFluid) {
                    boolean isSameFluid = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(block) == fluidIndex;
                    boolean isOcean = RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, pos, state, fluidIndex);
                    // Ocean cells keep zero capacity, so placement never rewrites them.
                    if (isSameFluid && !isOcean) {
                        currentLevels[index] = RealisticFiniteFluidFunctions.getConceptualVolume(world, pos, state);
                        spaceAvailable[index] = RealisticFiniteFluidFunctions.FULL_LEVEL - currentLevels[index];
                    }
                } else if (canHoldFluid(world, pos, state)) {
                    spaceAvailable[index] = RealisticFiniteFluidFunctions.FULL_LEVEL;
                    isNewBlock[index] = true;
                }
            }
            // Two passes: the first only touches cells that already hold this fluid, the second
            // only new cells, so levels top up existing fluid before spreading into fresh cells.
            int remainingLevels = spreadEvenly(spaceAvailable, levelsAssigned, isNewBlock, false, levelsToPlace);
            remainingLevels = spreadEvenly(spaceAvailable, levelsAssigned, isNewBlock, true, remainingLevels);
            // Writes happen only in real runs with world.field_72995_K false; otherwise the levels
            // are reported as placed without any write.
            if (!simulateOnly && !world.field_72995_K) {
                for (int index = 0; index < positionCount; index++) {
                    if (levelsAssigned[index] == 0) continue;
                    BlockPos pos = targetPositions.get(index);
                    // A new cell is cleared first. clearForFluid may leave the block in place, and
                    // the write that follows then decides the outcome.
                    if (isNewBlock[index]) clearForFluid(world, pos);
                    // The new state is the fluid's flowing block at the combined volume; a cell at
                    // 3 that was assigned 2 is written at 5.
                    IBlockState newState = RealisticFiniteFluidFunctions.setConceptualVolume(null, null, fluidType.flowingBlock.func_176223_P(), currentLevels[index] + levelsAssigned[index]);
                    boolean written = RealisticFiniteFluidFunctions.setBlockState(world, pos, pos, newState);
                    // A rejected write hands its levels back, so the caller sees them as unplaced.
                    if (!written) remainingLevels += levelsAssigned[index];
                }
            }
            return remainingLevels;
        }

        /**
         * Round-robin assignment: each pass gives one level to every eligible position with room
         * left, in list order, until the levels run out or a pass assigns nothing. With room 1, 3
         * and 3 and 5 levels, pass one gives 1, 1, 1; pass two skips the full first cell and gives
         * the other two one more each, ending at 1, 2, 2 with 0 left. levelsAssigned accumulates
         * across calls.
         */
        private static int spreadEvenly(int[] spaceAvailable, int[] levelsAssigned, boolean[] isNewBlock, boolean onlyNewBlocks, int levelsToSpread) {
            int remainingLevels = levelsToSpread;
            boolean madeProgress = true;
            while (remainingLevels > 0 && madeProgress) {
                madeProgress = false;
                for (int index = 0; index < spaceAvailable.length && remainingLevels > 0; index++) {
                    // Positions of the other kind, and positions whose assignment already equals
                    // their room, are skipped; a room of 0 is never filled.
                    if (isNewBlock[index] != onlyNewBlocks || levelsAssigned[index] >= spaceAvailable[index]) continue;
                    levelsAssigned[index]++;
                    remainingLevels--;
                    madeProgress = true;
                }
            }
            return remainingLevels;
        }

        /**
         * Decides whether a non-fluid cell may take fluid. Blocks with a tile entity are refused
         * unless they are a BlockFluidGrate while useFluidloggedApi holds. Pistons, farmland,
         * grass paths and ice are always refused. Air, or a cell the fluidlogged API says fluid
         * can flow into, is accepted. Otherwise a material with func_76224_d is refused, and the
         * rest are accepted when the material lacks func_76220_a or the block reports
         * func_176200_f.
         */
        private static boolean canHoldFluid(World world, BlockPos pos, IBlockState state) {
            Block block = state.func_177230_c();
            if (block.hasTileEntity(state)) {
                if (!(block instanceof BlockFluidGrate && BlockFluidGrate.useFluidloggedApi())) return false;
            }
            if (RealisticFiniteFluidFunctions.isPistonBlock(block) || block instanceof net.minecraft.block.BlockFarmland || block instanceof net.minecraft.block.BlockGrassPath || block instanceof net.minecraft.block.BlockIce)
                return false;
            if (RealisticFiniteFluidFunctions.isAirBlock(world, pos, true)) return true;
            // The && short-circuit means the fluidlogged API call only runs when FluidCompat
            // reports that mod as loaded.
            if (FluidCompat.fluidloggedApiLoaded && git.jbredwards.fluidlogged_api.api.util.FluidloggedUtils.canFluidFlow(world, pos, state, FiniteFluidLogic.GeneralPurposeLogic.getFacingBetween(pos, pos)))
                return true;
            Material material = state.func_185904_a();
            if (material.func_76224_d()) return false;
            return !material.func_76220_a() || block.func_176200_f(world, pos);
        }

        /**
         * Prepares a cell before fluid is written into it, destroying what is there via
         * world.func_175655_b with true. Air is left as it is, and so is any block that does not
         * report func_176200_f. When the fluidlogged API is loaded, grates and blocks with a
         * nonzero faceMask are also kept.
         */
        private static void clearForFluid(World world, BlockPos pos) {
            IBlockState state = world.func_180495_p(pos);
            Block block = state.func_177230_c();
            if (block.isAir(state, world, pos)) return;
            if (FluidCompat.fluidloggedApiLoaded && (block instanceof BlockFluidGrate || FiniteFluidLogic.FluidPassability.faceMask(world, pos, state) != 0)) return;
            if (!block.func_176200_f(world, pos)) return;
            world.func_175655_b(pos, true);
        }

        /**
         * Default-range placement: searches up to FiniteFluidLogic.placeSearchMaxDistance rings
         * and DEFAULT_MAX_SEARCH_CELLS cells, and returns the levels left over.
         */
        public static int placeAround(World world, BlockPos originPos, int fluidIndex, int levelsToPlace, boolean simulateOnly) {
            return placeDynamic(world, originPos, fluidIndex, levelsToPlace, FiniteFluidLogic.placeSearchMaxDistance, simulateOnly);
        }

        /**
         * Empties one bucket at pos and reports whether it counted as placed. A different
         * realistic fluid in the cell is overwritten by a full cell of this fluid, unless both
         * share a material, in which case the bucket is refused. Otherwise placement is all or
         * nothing: a simulated run must fit all 8 levels before the real run happens, so a refused
         * bucket changes nothing.
         */
        public static boolean placeBucket(World world, @Nullable EntityPlayer player, BlockPos pos, int fluidIndex) {
            NewFluidType fluidType = FiniteFluidLogic.liquids.get(fluidIndex);
            IBlockState state = world.func_180495_p(pos);
            Block block = RealisticFiniteFluidFunctions.getBlock(world, pos, state);
            if (block instanceof IRealisticFiniteFluid && FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(block) != fluidIndex) {
                // Compared against the default state of this fluid's flowing block: the same
                // material means no replacement and a false result.
                if (state.func_185904_a() == fluidType.flowingBlock.func_176223_P().func_185904_a()) return false;
                // The sound and the overwrite run only when world.field_72995_K is false, but true
                // is returned either way.
                if (!world.field_72995_K) {
					// Pitch 2.6 plus (a - b) * 0.8 for two nextFloat values lies between 1.8 and
					// 3.4.
					world.func_184133_a(player, pos, SoundEvents.field_187646_bt, SoundCategory.BLOCKS, 0.5F, 2.6F + (world.field_73012_v.nextFloat() - world.field_73012_v.nextFloat()) * 0.8F);
                    // The other fluid's volume is discarded; the cell becomes FULL_LEVEL of this
                    // fluid.
                    IBlockState fullState = RealisticFiniteFluidFunctions.setConceptualVolume(null, null, fluidType.flowingBlock.func_176223_P(), RealisticFiniteFluidFunctions.FULL_LEVEL);
                    RealisticFiniteFluidFunctions.setBlockState(world, pos, pos, fullState);
                }
                return true;
            }
            int fullBucketLevels = 8;
            // Both calls start from the same world state, so the simulated leftover matches what
            // the real run would leave; 2 leftover levels refuse the bucket before anything is
            // written.
            if (placeAround(world, pos, fluidIndex, fullBucketLevels, true) > 0) return false;
            placeAround(world, pos, fluidIndex, fullBucketLevels, false);
            return true;
        }

        /**
         * Gate for the placement search and for gas removal. A position failing the
         * world.func_189509_E or world.func_175667_e checks is closed, a cell of the same fluid is
         * open, a cell of another realistic fluid is closed, and everything else is decided by
         * canHoldFluid.
         */
        public static boolean canFluidPass(World world, BlockPos pos, int fluidIndex) {
            if (world.func_189509_E(pos) || !world.func_175667_e(pos)) return false;
            IBlockState state = world.func_180495_p(pos);
            Block block = RealisticFiniteFluidFunctions.getBlock(world, pos, state);
            if (block instanceof IRealisticFiniteFluid) return FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(block) == fluidIndex;
            return canHoldFluid(world, pos, state);
        }

        public static int placeDynamic(World world, BlockPos originPos, int fluidIndex, int levelsToPlace, int maxDistance, boolean simulateOnly) {
            return placeDynamic(world, originPos, fluidIndex, levelsToPlace, maxDistance, DEFAULT_MAX_SEARCH_CELLS, simulateOnly);
        }

        /**
         * Breadth-first placement from originPos. The origin gets the first share of the levels.
         * Each further ring holds the passable, not yet visited neighbours of the previous ring,
         * reached only across faces that facesAllowCrossing accepts. The search stops after
         * maxDistance rings, once nothing remains, when a ring comes up empty, or after more than
         * maxSearchCells positions have been visited. Returns the unplaced levels.
         */
        public static int placeDynamic(World world, BlockPos originPos, int fluidIndex, int levelsToPlace, int maxDistance, int maxSearchCells, boolean simulateOnly) {
            if (levelsToPlace <= 0) return 0;
            // A negative index places nothing and returns every level as leftover, while a
            // non-positive amount returns 0.
            if (fluidIndex < 0) return levelsToPlace;
            int gravity = FiniteFluidLogic.GeneralPurposeLogic.getFluidGravity(fluidIndex);

            List<BlockPos> currentLayer = new ArrayList<>();
            currentLayer.add(originPos);
            Set<BlockPos> visitedPositions = new HashSet<>();
            visitedPositions.add(originPos);
            
            // The origin is filled directly, without the canFluidPass check that ring cells go
            // through.
            int remainingLevels = placeLevels(world, currentLayer, fluidIndex, levelsToPlace, simulateOnly);
            int distance = 1;
            while (distance <= maxDistance && remainingLevels > 0 && visitedPositions.size() <= maxSearchCells) {
                List<BlockPos> nextLayer = new ArrayList<>();
                for (BlockPos layerPos : currentLayer) {
                    for (EnumFacing facing : EnumFacing.field_82609_l) {
                        BlockPos neighborPos = layerPos.func_177972_a(facing);
                        if (!FiniteFluidLogic.FluidPassability.facesAllowCrossing(world, layerPos, neighborPos)) continue;
                        // A position is marked visited even when it fails canFluidPass, so a
                        // blocked cell is tested once and never used to extend the search.
                        if (visitedPositions.add(neighborPos) && canFluidPass(world, neighborPos, fluidIndex)) nextLayer.add(neighborPos);
                    }
                }
                // An empty ring means no passable cells remain within reach.
                if (nextLayer.isEmpty()) break;

                List<BlockPos> sameHeight = new ArrayList<>();
                List<BlockPos> againstGravity = new ArrayList<>();
                List<BlockPos> alongGravity = new ArrayList<>();
                for (BlockPos layerPos : nextLayer) {
                    // Heights are measured from the origin, not from the previous ring. With
                    // gravity 1, a cell at difference -1 has signum -1, which equals -signum(1),
                    // so it joins againstGravity and is filled before the alongGravity cells. With
                    // gravity 0, every cell off the origin's level lands in alongGravity.
                    int heightDifference = layerPos.func_177956_o() - originPos.func_177956_o();
                    if (heightDifference == 0) sameHeight.add(layerPos);
                    else if (Integer.signum(heightDifference) == -Integer.signum(gravity)) againstGravity.add(layerPos);
                    else alongGravity.add(layerPos);
                }
                remainingLevels = placeLevels(world, sameHeight, fluidIndex, remainingLevels, simulateOnly);
                remainingLevels = placeLevels(world, againstGravity, fluidIndex, remainingLevels, simulateOnly);
                remainingLevels = placeLevels(world, alongGravity, fluidIndex, remainingLevels, simulateOnly);

                // The whole ring, including cells that received nothing, becomes the frontier for
                // the next ring.
                currentLayer = nextLayer;
                distance++;
            }
            return remainingLevels;
        }

        /**
         * One entry of a removal plan: a cell and the volume it should end at; 0 or less means the
         * cell is cleared.
         */
        private static final class PlannedTake {
            final BlockPos pos;
            final int finalLevel;
            PlannedTake(BlockPos pos, int finalLevel) { this.pos = pos; this.finalLevel = finalLevel; }
        }

        /**
         * Removes up to maxLevels of a fluid around originPos and returns how many were taken, or
         * would be in simulation. Rings expand up to gasTakeMaxDistance or liquidTakeMaxDistance.
         * A gas search also passes through empty cells that could hold fluid; a liquid search
         * passes only through cells of the same fluid. Each ring drains same-height cells first,
         * then along gravity, then against it.
         */
        public static int takeLevels(World world, BlockPos originPos, int fluidIndex, int maxLevels, boolean simulateOnly) {
            if (fluidIndex < 0 || maxLevels <= 0) return 0;
            NewFluidType fluidType = FiniteFluidLogic.liquids.get(fluidIndex);
            boolean isGas = isGaseous(fluidType);
            // The two static distances are read on every call, so changing them affects the next
            // take.
            int maxDistance = isGas ? gasTakeMaxDistance : liquidTakeMaxDistance;
            int gravity = FiniteFluidLogic.GeneralPurposeLogic.getFluidGravity(fluidType);
            List<PlannedTake> plan = new ArrayList<>();

            List<BlockPos> currentLayer = new ArrayList<>();
            currentLayer.add(originPos);
            int takenLevels = planTakeFromGroup(world, currentLayer, fluidIndex, maxLevels, plan);
            // A dry origin ends the call with no search and no writes.
            if (takenLevels == 0) return 0;

            Set<BlockPos> visitedPositions = new HashSet<>();
            visitedPositions.add(originPos);
            int distance = 1;
            while (distance <= maxDistance && takenLevels < maxLevels && visitedPositions.size() <= DEFAULT_MAX_SEARCH_CELLS) {
                List<BlockPos> nextLayer = collectNextTakeLayer(world, currentLayer, visitedPositions, fluidIndex, isGas);
                if (nextLayer.isEmpty()) break;
                List<BlockPos> sameHeight = new ArrayList<>();
                List<BlockPos> alongGravity = new ArrayList<>();
                List<BlockPos> againstGravity = new ArrayList<>();
                for (BlockPos layerPos : nextLayer) {
                    int heightDifference = layerPos.func_177956_o() - originPos.func_177956_o();
                    if (heightDifference == 0) sameHeight.add(layerPos);
                    else if (Integer.signum(heightDifference) == Integer.signum(gravity)) alongGravity.add(layerPos);
                    else againstGravity.add(layerPos);
                }
                // Each group only asks for what is still missing, so the running total never
                // exceeds maxLevels.
                if (takenLevels < maxLevels) takenLevels += planTakeFromGroup(world, sameHeight, fluidIndex, maxLevels - takenLevels, plan);
                if (takenLevels < maxLevels) takenLevels += planTakeFromGroup(world, alongGravity, fluidIndex, maxLevels - takenLevels, plan);
                if (takenLevels < maxLevels) takenLevels += planTakeFromGroup(world, againstGravity, fluidIndex, maxLevels - takenLevels, plan);

                currentLayer = nextLayer;
                distance++;
            }

            // The plan is committed only in real runs with world.field_72995_K false; the return
            // value is the planned amount either way.
            if (!simulateOnly && !world.field_72995_K) commitTake(world, fluidIndex, plan);
            return takenLevels;
        }

        /**
         * Reads the gaseous flag from the fluid's flowing block, which must implement
         * IRealisticFiniteFluid for the cast to succeed.
         */
        private static boolean isGaseous(NewFluidType fluidType) {
            return ((IRealisticFiniteFluid) fluidType.flowingBlock).getFluid().isGaseous();
        }

        /**
         * Plans an even drain over one group and returns the levels planned. Cells not holding
         * this fluid have 0 available and are skipped. Levels are taken one per cell per pass:
         * with cells at 5, 1 and 4 and 6 wanted, pass one takes 1, 1, 1, pass two takes from the
         * first and third, and pass three takes one more from the first, giving 3, 1, 2. Only
         * cells that lost something go into the plan.
         */
        private static int planTakeFromGroup(World world, List<BlockPos> group, int fluidIndex, int levelsWanted, List<PlannedTake> plan) {
            int positionCount = group.size();
            int[] currentLevels = new int[positionCount];
            int[] levelsTaken = new int[positionCount];
            boolean[] isOcean = new boolean[positionCount];
            for (int index = 0; index < positionCount; index++) {
                BlockPos pos = group.get(index);
                IBlockState state = world.func_180495_p(pos);
                Block block = RealisticFiniteFluidFunctions.getBlock(world, pos, state);
                if (!(block instanceof IRealisticFiniteFluid) || FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(block) != fluidIndex) continue;
                isOcean[index] = RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, pos, state, fluidIndex);
                // An ocean cell counts as FULL_LEVEL available regardless of its state.
                currentLevels[index] = isOcean[index] ? RealisticFiniteFluidFunctions.FULL_LEVEL : RealisticFiniteFluidFunctions.getConceptualVolume(world, pos, state);
            }
            int remainingWanted = levelsWanted;
            boolean madeProgress = true;
            while (remainingWanted > 0 && madeProgress) {
                madeProgress = false;
                for (int index = 0; index < positionCount && remainingWanted > 0; index++) {
                    if (levelsTaken[index] < currentLevels[index]) {
                        levelsTaken[index]++;
                        remainingWanted--;
                        madeProgress = true;
                    }
                }
            }
            for (int index = 0; index < positionCount; index++) {
                if (levelsTaken[index] == 0) continue;
                // An ocean cell ends empty even when only part of FULL_LEVEL was counted against
                // it; other cells end at their volume minus what was taken.
                int finalLevel = isOcean[index] ? 0 : (currentLevels[index] - levelsTaken[index]);
                plan.add(new PlannedTake(group.get(index), finalLevel));
            }
            // The planned amount, which falls short of levelsWanted when the group runs dry.
            return levelsWanted - remainingWanted;
        }

        /**
         * Writes a plan. Cells ending at 0 or below become air and get activateOcean; the rest are
         * rewritten as the fluid's flowing block at their new volume. After all writes,
         * activateOcean runs once more on each planned cell, when the whole plan is already in the
         * world.
         */
        private static void commitTake(World world, int fluidIndex, List<PlannedTake> plan) {
            NewFluidType fluidType = FiniteFluidLogic.liquids.get(fluidIndex);
            for (PlannedTake plannedTake : plan) {
                if (plannedTake.finalLevel <= 0) {
                    RealisticFiniteFluidFunctions.setBlockToAir(world, plannedTake.pos);
                    activateOcean(world, plannedTake.pos);
                } else {
                    IBlockState newState = RealisticFiniteFluidFunctions.setConceptualVolume(null, null, fluidType.flowingBlock.func_176223_P(), plannedTake.finalLevel);
                    RealisticFiniteFluidFunctions.setBlockState(world, plannedTake.pos, plannedTake.pos, newState);
                }
            }
            for (PlannedTake plannedTake : plan) activateOcean(world, plannedTake.pos);
        }

        /**
         * Ring limits for takeLevels: liquids search up to 3 rings, gases up to 4.
         */
        public static int liquidTakeMaxDistance = 3;
        public static int gasTakeMaxDistance = 4;

        /**
         * Which cells a removal search may enter. A gas uses the placement rule, so empty holdable
         * cells connect gas pockets. A liquid may enter only cells that pass the
         * world.func_189509_E and world.func_175667_e checks and hold this exact fluid.
         */
        private static boolean canTakePass(World world, BlockPos pos, int fluidIndex, boolean isGas) {
            if (isGas) return canFluidPass(world, pos, fluidIndex);
            if (world.func_189509_E(pos) || !world.func_175667_e(pos)) return false;
            Block block = RealisticFiniteFluidFunctions.getBlock(world, pos, null);
            return block instanceof IRealisticFiniteFluid && FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(block) == fluidIndex;
        }

        /**
         * Extends a frontier by one ring. Each neighbour across a face that facesAllowCrossing
         * accepts is marked visited and kept only if canTakePass allows it. Marking comes before
         * the check, so a rejected cell is never tested again. visitedPositions is updated in
         * place for the caller.
         */
        private static List<BlockPos> collectNextTakeLayer(World world, List<BlockPos> currentLayer, Set<BlockPos> visitedPositions, int fluidIndex, boolean isGas) {
            List<BlockPos> nextLayer = new ArrayList<>();
            for (BlockPos layerPos : currentLayer) {
                for (EnumFacing facing : EnumFacing.field_82609_l) {
                    BlockPos neighborPos = layerPos.func_177972_a(facing);
                    if (!FiniteFluidLogic.FluidPassability.facesAllowCrossing(world, layerPos, neighborPos)) continue;
                    if (visitedPositions.add(neighborPos) && canTakePass(world, neighborPos, fluidIndex, isGas)) nextLayer.add(neighborPos);
                }
            }
            return nextLayer;
        }

        /**
         * Drains fluid around centerPos without taking from centerPos itself. The first ring is
         * the centre's same-fluid neighbours, and the search follows only same-fluid cells for up
         * to maxDistance rings; with maxDistance 1 only directly touching cells are drained.
         * Within a ring, groups drain in the same order as in takeLevels, and the plan is
         * committed the same way.
         */
        public static int takeLevelsConnectedToBlock(World world, BlockPos centerPos, int fluidIndex, int maxLevels, int maxDistance, boolean simulateOnly) {
            if (fluidIndex < 0 || maxLevels <= 0 || maxDistance <= 0) return 0;
            int gravity = FiniteFluidLogic.GeneralPurposeLogic.getFluidGravity(fluidIndex);
            List<PlannedTake> plan = new ArrayList<>();
            Set<BlockPos> visitedPositions = new HashSet<>();
            visitedPositions.add(centerPos);
            List<BlockPos> currentLayer = collectNextTakeLayer(world, Collections.singletonList(centerPos), visitedPositions, fluidIndex, false);
            int takenLevels = 0;
            for (int distance = 1; distance <= maxDistance && !currentLayer.isEmpty() && takenLevels < maxLevels && visitedPositions.size() <= DEFAULT_MAX_SEARCH_CELLS; distance++) {
                List<BlockPos> sameHeight = new ArrayList<>();
                List<BlockPos> alongGravity = new ArrayList<>();
                List<BlockPos> againstGravity = new ArrayList<>();
                for (BlockPos layerPos : currentLayer) {
                    int heightDifference = layerPos.func_177956_o() - centerPos.func_177956_o();
                    if (heightDifference == 0) sameHeight.add(layerPos);
                    else if (Integer.signum(heightDifference) == Integer.signum(gravity)) alongGravity.add(layerPos);
                    else againstGravity.add(layerPos);
                }
                if (takenLevels < maxLevels) takenLevels += planTakeFromGroup(world, sameHeight, fluidIndex, maxLevels - takenLevels, plan);
                if (takenLevels < maxLevels) takenLevels += planTakeFromGroup(world, alongGravity, fluidIndex, maxLevels - takenLevels, plan);
                if (takenLevels < maxLevels) takenLevels += planTakeFromGroup(world, againstGravity, fluidIndex, maxLevels - takenLevels, plan);
                // Stops before collecting a ring that would not be used, either because this was
                // the last allowed distance or because the wanted amount is met.
                if (distance == maxDistance || takenLevels >= maxLevels) break;
                currentLayer = collectNextTakeLayer(world, currentLayer, visitedPositions, fluidIndex, false);
            }
            if (!simulateOnly && !world.field_72995_K) commitTake(world, fluidIndex, plan);
            return takenLevels;
        }

        /**
         * Drains by distance inside a cube rather than through connected fluid: every cell within
         * radius holding this fluid is a candidate, nearest first. Each candidate is drained on
         * its own, as far as still needed, before the next is touched. With 10 wanted and the two
         * nearest cells at 8 and 3, the first is emptied and the second gives 2. Fluid cut off
         * from the centre can still be taken.
         */
        public static int takeLevelsInArea(World world, BlockPos centerPos, int fluidIndex, int maxLevels, int radius, boolean simulateOnly) {
            if (fluidIndex < 0 || maxLevels <= 0 || radius <= 0) return 0;
            List<BlockPos> candidatePositions = new ArrayList<>();
            for (BlockPos cubePos : getPositionsInCube(centerPos, radius)) if (canTakePass(world, cubePos, fluidIndex, false)) candidatePositions.add(cubePos);
            // Sorted on func_177951_i alone; equal distances keep the cube's dx, dy, dz order
            // because List.sort is stable.
            candidatePositions.sort(Comparator.comparingDouble(comparedPos -> comparedPos.func_177951_i(centerPos)));
            List<PlannedTake> plan = new ArrayList<>();
            int takenLevels = 0;
            for (BlockPos candidatePos : candidatePositions) {
                if (takenLevels >= maxLevels) break;
                takenLevels += planTakeFromGroup(world, Collections.singletonList(candidatePos), fluidIndex, maxLevels - takenLevels, plan);
            }
            if (!simulateOnly && !world.field_72995_K) commitTake(world, fluidIndex, plan);
            return takenLevels;
        }
    }

    /**
     * Vertical motion for a column of Material.field_151586_h, chosen by the block found beneath
     * it, plus the two particles used with it.
     */
    public static class BubbleColumnsLogic {
        /**
         * Lowers the check position's func_177956_o by one per step, for at most 20 steps, and pos
         * itself is never checked. Blocks.field_150425_aM returns 1, Blocks.field_189877_df
         * returns -1, and the first other cell without Material.field_151586_h returns 0. A column
         * deeper than 20 cells also returns 0.
         */
        public static int getBubbleColumnDirection(World world, BlockPos pos) {
            BlockPos.MutableBlockPos check = new BlockPos.MutableBlockPos(pos);
            for (int i = 0; i < 20; i++) {
                check.func_185336_p(check.func_177956_o() - 1);
                IBlockState belowState = RealisticFiniteFluidFunctions.getBlockState(world, check);
                Block below = belowState.func_177230_c();
                if (below == Blocks.field_150425_aM) return 1;
                if (below == Blocks.field_189877_df) return -1;
                if (belowState.func_185904_a() != Material.field_151586_h) return 0;
            }
            return 0;
        }

        /**
         * Acts only on cells of Material.field_151586_h that have a direction. Direction 1 adds
         * 0.12 to field_70181_x up to 0.7, so 0.65 becomes 0.7; direction -1 subtracts 0.02 down
         * to -0.3. field_70143_R is reset to 0 in either case.
         */
        public static void onEntityCollision(World world, BlockPos pos, IBlockState state, Entity entity) {
            if (state.func_185904_a() != Material.field_151586_h) return;
            int direction = getBubbleColumnDirection(world, pos);
            if (direction == 0) return;
            // Math.min also pulls a value already above 0.7 down to 0.7, and the Math.max below
            // does the same for values under -0.3.
            if (direction > 0) entity.field_70181_x = Math.min(entity.field_70181_x + 0.12, 0.7);
            else entity.field_70181_x = Math.max(entity.field_70181_x - 0.02, -0.3);
            entity.field_70143_R = 0.0F;
        }

        /**
         * A particle that moves on the speeds set from the constructor's arguments, gains 0.005 on
         * field_187130_j each update and is damped by 0.85 on all three speeds. It is removed once
         * its cell is not Material.field_151586_h or its lifetime runs out.
         */
        public static class ParticleBubbleColumnUp extends Particle {
            public ParticleBubbleColumnUp(World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn) {
                super(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
                this.field_70552_h = 1.0F;
                this.field_70553_i = 1.0F;
                this.field_70551_j = 1.0F;
                func_70536_a(32);
                func_187115_a(0.02F, 0.02F);
                // field_70544_f is scaled by a random factor between 0.2 and 0.8.
                this.field_70544_f *= this.field_187136_p.nextFloat() * 0.6F + 0.2F;
                // Each speed is a fifth of the given speed plus jitter between -0.02 and 0.02.
                this.field_187129_i = xSpeedIn * 0.20000000298023224 + (Math.random() * 2.0D - 1.0D) * 0.019999999552965164D;
                this.field_187130_j = ySpeedIn * 0.20000000298023224 + (Math.random() * 2.0D - 1.0D) * 0.019999999552965164D;
                this.field_187131_k = zSpeedIn * 0.20000000298023224 + (Math.random() * 2.0D - 1.0D) * 0.019999999552965164D;
                // Lifetime is 40 / (r * 0.8 + 0.2) for r in [0, 1), from 40 up to 200; r = 0.5
                // gives (int) 66.67 = 66.
                this.field_70547_e = (int)(40.0D / (Math.random() * 0.8D + 0.2D));
            }

            @Override
            public void func_189213_a() {
                this.field_187123_c = this.field_187126_f;
                this.field_187124_d = this.field_187127_g;
                this.field_187125_e = this.field_187128_h;
                // The 0.005 is added before the 0.85 damping, so with no other change
                // field_187130_j settles where v = (v + 0.005) * 0.85, about 0.028.
                this.field_187130_j += 0.005D;
                func_187110_a(this.field_187129_i, this.field_187130_j, this.field_187131_k);
                this.field_187129_i *= 0.8500000238418579D;
                this.field_187130_j *= 0.8500000238418579D;
                this.field_187131_k *= 0.8500000238418579D;
                // Removed as soon as its position leaves Material.field_151586_h; the block lookup
                // goes through RealisticFiniteFluidFunctions.
                if (RealisticFiniteFluidFunctions.getBlockState(this.field_187122_b, new BlockPos(this.field_187126_f, this.field_187127_g, this.field_187128_h)).func_185904_a() != Material.field_151586_h) func_187112_i();
                // Post-decrement: the test sees the value before it drops, so a lifetime of 40
                // ends on the 41st update.
                if (this.field_70547_e-- <= 0) func_187112_i();
            }
        }

        @SideOnly(Side.CLIENT)
        public static class ParticleCurrentDown extends Particle {
            /**
             * Angle fed to the two MathHelper calls; it starts at 0 and grows by 0.08 per update.
             */
            private float yaw;

            public ParticleCurrentDown(World worldIn, double xCoordIn, double yCoordIn, double zCoordIn) {
                super(worldIn, xCoordIn, yCoordIn, zCoordIn, 0.0D, 0.0D, 0.0D);
                func_70536_a(32);
                // (int)(r * 60) + 30 for r in [0, 1) gives 30 to 89.
                this.field_70547_e = (int)(Math.random() * 60.0D) + 30;
                this.field_190017_n = false;
                this.field_187129_i = 0.0D;
                this.field_187130_j = -0.05D;
                this.field_187131_k = 0.0D;
                func_187115_a(0.02F, 0.02F);
                this.field_70544_f *= this.field_187136_p.nextFloat() * 0.6F + 0.2F;
                this.field_70545_g = 0.002F;
            }

            @Override
            public void func_189213_a() {
                this.field_187123_c = this.field_187126_f;
                this.field_187124_d = this.field_187127_g;
                this.field_187125_e = this.field_187128_h;
                this.field_187129_i += 0.6F * MathHelper.func_76134_b(this.yaw);
                this.field_187131_k += 0.6F * MathHelper.func_76126_a(this.yaw);
                // The new term is added first and then scaled by 0.07 together with the previous
                // value, so only 7 percent of each speed carries into the next update.
                this.field_187129_i *= 0.07D;
                this.field_187131_k *= 0.07D;
                func_187110_a(this.field_187129_i, this.field_187130_j, this.field_187131_k);
                if (RealisticFiniteFluidFunctions.getBlockState(this.field_187122_b, new BlockPos(this.field_187126_f, this.field_187127_g, this.field_187128_h)).func_185904_a() != Material.field_151586_h) func_187112_i();
                // field_70546_d counts up toward field_70547_e.
                if (this.field_70546_d++ >= this.field_70547_e || this.field_187132_l) func_187112_i();
                this.yaw = (float)(this.yaw + 0.08D);
            }
        }
    }

    /**
     * Sponge behaviour built on the removal and placement helpers with fluid index 0. tryAbsorb
     * drains nearby fluid into the TileEntitySponge store, releaseWater puts levels back out
     * through a clicked face, and updateDrying empties a wet sponge one level at a time. The wet
     * flag on the Blocks.field_150360_v state is set when a dry sponge absorbs and cleared when
     * drying finds the store empty.
     */
    public static final class SpongeAbsorption {
        /**
         * Reentry guard keyed by sponge position: another tryAbsorb for a sponge that is still
         * absorbing returns at once. Being static, it is shared across worlds.
         */
        private static final Set<BlockPos> spongesCurrentlyAbsorbing = new HashSet<>();
        /**
         * Ticks that absorption stays blocked after a release; releaseWater requests the sponge's
         * next update one tick after this.
         */
        public static int spongeReabsorbCooldownTicks = 100;
        public static int spongeDryingLevelsPerRandomTick = 2;
        public static float spongeDryingTemperature = 1.0F;
        /**
         * Drying ticks per level when a hot block is near.
         */
        public static int spongeDryingTicksPerLevel = 200;
        /**
         * Drying ticks per level without a hot block, used only when getDryingTicksPerLevel finds
         * the sponge warm and exposed.
         */
        public static int spongeAmbientDryingTicksPerLevel = 600;
        public static float spongeAmbientDryingTemperature = 1.0F;
        
        private SpongeAbsorption() {
        }

        /**
         * Reads BlockSponge.field_176313_a; the state must carry that property, which is why
         * callers check the block first.
         */
        public static boolean isWet(IBlockState state) {
            return state.func_177229_b(BlockSponge.field_176313_a);
        }

        /**
         * Does nothing unless the cell is Blocks.field_150360_v and its flag differs from the
         * wanted value, which avoids writing an unchanged state; the write uses flag 2.
         */
        public static void setWet(World world, BlockPos spongePos, boolean shouldBeWet) {
            IBlockState state = world.func_180495_p(spongePos);
            if (state.func_177230_c() != Blocks.field_150360_v || isWet(state) == shouldBeWet) return;
            world.func_180501_a(spongePos, state.func_177226_a(BlockSponge.field_176313_a, shouldBeWet), 2);
        }

        /**
         * Absorbs fluid index 0 into the sponge's free capacity, only when world.field_72995_K is
         * false. A wet sponge drinks only from touching cells. A dry one follows
         * FiniteFluidLogic.spongeAbsorbMethod, ignoring case: AREA drains by distance within
         * spongeAbsorbRange, CONNECTED drains connected fluid up to that many rings, and any other
         * value takes nothing. Anything taken goes into the store, makes the sponge wet and plays
         * world event 2001 with Block.func_149682_b of Blocks.field_150355_j.
         */
        public static void tryAbsorb(World world, BlockPos spongePos) {
            if (world.field_72995_K) return;
            net.minecraft.tileentity.TileEntity tileEntity = world.func_175625_s(spongePos);
            if (!(tileEntity instanceof TileEntitySponge)) return;
            TileEntitySponge sponge = (TileEntitySponge)tileEntity;

            IBlockState state = world.func_180495_p(spongePos);
            if (state.func_177230_c() != Blocks.field_150360_v) return;
            boolean wasWet = isWet(state);

            int freeCapacity = sponge.getFreeCapacity();
            // A full sponge, or one still blocked after a release, returns before the guard is
            // taken.
            if (freeCapacity <= 0 || sponge.isAbsorptionBlocked()) return;
            // A false result from add means an earlier call for this sponge has not finished, so
            // this one returns without absorbing.
            if (!spongesCurrentlyAbsorbing.add(spongePos.func_185334_h())) return; 
            try {
                int takenLevels = 0;

                // wasWet is read before absorbing, so a sponge that turns wet in this call has
                // still used the dry-sponge method this time.
                if (wasWet) {
                    takenLevels = FluidItemInteractions.takeLevelsConnectedToBlock(world, spongePos, 0, freeCapacity, 1, false);
                } else if ("AREA".equalsIgnoreCase(FiniteFluidLogic.spongeAbsorbMethod)) {
                    takenLevels = FluidItemInteractions.takeLevelsInArea(world, spongePos, 0, freeCapacity, FiniteFluidLogic.spongeAbsorbRange, false);
                } else if ("CONNECTED".equalsIgnoreCase(FiniteFluidLogic.spongeAbsorbMethod)) {
                    takenLevels = FluidItemInteractions.takeLevelsConnectedToBlock(world, spongePos, 0, freeCapacity, FiniteFluidLogic.spongeAbsorbRange, false);
                }

                if (takenLevels > 0) {
                    sponge.addLevels(takenLevels);
                    if (!wasWet) setWet(world, spongePos, true);
                    world.func_175718_b(2001, spongePos, Block.func_149682_b(Blocks.field_150355_j));
                }
            } finally {
                spongesCurrentlyAbsorbing.remove(spongePos);
            }
        }

        /**
         * Moves up to spongeReleaseLevelsPerClick levels from the sponge to the cell beside the
         * clicked face and returns whether any left the sponge. Absorption is blocked first, with
         * an update requested one tick past the block so the absorption check comes after it. Only
         * levels actually placed leave the store: with 4 per click and 3 stored, 3 are tried, and
         * if 1 finds no room, 2 are removed and 1 stays.
         */
        public static boolean releaseWater(World world, BlockPos spongePos, EnumFacing clickedFacing) {
            net.minecraft.tileentity.TileEntity tileEntity = world.func_175625_s(spongePos);
            if (!(tileEntity instanceof TileEntitySponge)) return false;
            TileEntitySponge sponge = (TileEntitySponge)tileEntity;

            int levelsToRelease = Math.min(FiniteFluidLogic.spongeReleaseLevelsPerClick, sponge.getStoredConceptualLevels());
            if (levelsToRelease <= 0) return false;

            // Keep the sponge from soaking the released water straight back up.
            sponge.blockAbsorptionFor(spongeReabsorbCooldownTicks);
            sponge.requestAbsorptionCheck();
            world.func_175684_a(spongePos, Blocks.field_150360_v, spongeReabsorbCooldownTicks + 1);

            // placeAround starts at the neighbour on clickedFacing, not at the sponge, so the
            // sponge's own cell is not a target.
            int leftoverLevels = FluidItemInteractions.placeAround(world, spongePos.func_177972_a(clickedFacing), 0, levelsToRelease, false);
            int releasedLevels = levelsToRelease - leftoverLevels;
            sponge.removeLevels(releasedLevels);

            // The sound plays only when at least one level moved.
            if (releasedLevels > 0) world.func_184133_a(null, spongePos, SoundEvents.field_187624_K, SoundCategory.BLOCKS, 1.0F, 1.0F);
            return releasedLevels > 0;
        }

        /**
         * One step of the drying timer. A dry sponge, or one with no drying condition, stops the
         * timer. Otherwise the first call starts a timer of ticksPerLevel, an early call requests
         * another update for the remaining ticks, and each expiry removes one stored level and
         * restarts. Near a hot block with 3 stored levels, levels drop at 200, 400 and 600 ticks,
         * and the call at 800 finds the store empty, clears the wet flag and stops.
         */
        public static void updateDrying(World world, BlockPos spongePos, TileEntitySponge sponge) {
            IBlockState state = world.func_180495_p(spongePos);
            if (state.func_177230_c() != Blocks.field_150360_v || !isWet(state)) {
                sponge.stopDrying();
                return;
            }

            // 0 means no drying condition holds; the timer stops rather than drying at once.
            int ticksPerLevel = getDryingTicksPerLevel(world, spongePos);
            if (ticksPerLevel <= 0) {
                sponge.stopDrying();
                return;
            }

            // Timing uses world.func_82737_E, and the target is stored as an absolute value
            // compared on later calls.
            long currentTime = world.func_82737_E();

            if (!sponge.isDrying()) {
                sponge.startDrying(currentTime + ticksPerLevel);
                world.func_175684_a(spongePos, Blocks.field_150360_v, ticksPerLevel);
                return;
            }
            
            // Called before the target: another update is requested for the exact remaining
            // difference.
            if (currentTime < sponge.getNextDryingWorldTime()) {
                world.func_175684_a(spongePos, Blocks.field_150360_v, (int)(sponge.getNextDryingWorldTime() - currentTime));
                return;
            }

            // Dried long enough to lose one level from the sponge's own store.
            if (sponge.getStoredConceptualLevels() > 0) {
                sponge.removeLevels(1);
                sponge.startDrying(currentTime + ticksPerLevel);
                world.func_175684_a(spongePos, Blocks.field_150360_v, ticksPerLevel);
                return;
            }

            // Nothing left stored: dry it and stop.
            setWet(world, spongePos, false);
            sponge.stopDrying();
        }
        
        /**
         * A nearby hot block wins and gives spongeDryingTicksPerLevel. Without one, the sponge
         * dries only when world.func_72896_J is false, world.func_175678_i holds for
         * spongePos.func_177984_a(), and the temperature at spongePos reaches
         * spongeAmbientDryingTemperature, giving spongeAmbientDryingTicksPerLevel. Otherwise the
         * result is 0, meaning no drying.
         */
        private static int getDryingTicksPerLevel(World world, BlockPos spongePos) {
            if (RealisticFiniteFluidFunctions.isNearHotBlock(world, spongePos)) return spongeDryingTicksPerLevel;
            boolean isWarmAndExposed = !world.func_72896_J() && world.func_175678_i(spongePos.func_177984_a()) && RealisticFiniteFluidFunctions.getTemperatureAt(world, spongePos) >= spongeAmbientDryingTemperature;
            return isWarmAndExposed ? spongeAmbientDryingTicksPerLevel : 0;
        }
    }

    /**
     * Side effects used by the fluid reactions: replacing burnable neighbours, and the sound and
     * smoke of a mix.
     */
    public static class LavaFunctions {
        /**
         * Each neighbour in EnumFacing.field_82609_l whose material passes func_76217_h is
         * replaced by the default state of Blocks.field_150480_ab, as possibly changed by Forge's
         * fluid place-block event with centerPos as the fluid position. The neighbour cell itself
         * is replaced.
         */
        public static void burnArea(World world, BlockPos centerPos) {
            for (EnumFacing facing : EnumFacing.field_82609_l) {
                BlockPos pos = centerPos.func_177972_a(facing);
                IBlockState state = RealisticFiniteFluidFunctions.getBlockState(world, pos);
                if (state.func_185904_a().func_76217_h()) {
                    world.func_175656_a(pos, net.minecraftforge.event.ForgeEventFactory.fireFluidPlaceBlockEvent(world, pos, centerPos, Blocks.field_150480_ab.func_176223_P()));
                }
            }
        }

        /**
         * Plays the sound at the cell centre with a pitch between 1.8 and 3.4, then spawns 8
         * SMOKE_LARGE particles with no speed. Each particle is offset by Math.random() on the
         * first and third coordinates and by 1.2 on the second.
         */
        public static void triggerLavaMixEffects(World world, BlockPos pos) {
            world.func_184148_a(null, pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5, SoundEvents.field_187646_bt, SoundCategory.BLOCKS, 0.5f, 2.6f + (world.field_73012_v.nextFloat() - world.field_73012_v.nextFloat()) * 0.8f);
            for (int i = 0; i < 8; ++i) {
                double x = pos.func_177958_n() + Math.random();
                double y = pos.func_177956_o() + 1.2;
                double z = pos.func_177952_p() + Math.random();
                world.func_175688_a(net.minecraft.util.EnumParticleTypes.SMOKE_LARGE, x, y, z, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    /**
     * Pushes entities along the slope of a fluid surface. The raw flow vector sums level
     * differences to neighbouring fluid cells. Only the surface cell of a column pushes, and the
     * push scales with slope, column depth and how much of the entity's footprint lies in the
     * cell.
     */
    public static class FluidPushEntitiesLogic {
        /**
         * Push per level of slope, before the depth and overlap factors.
         */
        public static double flowPushPerLevel = 0.012;
        /**
         * Cap on the slope used for strength; a steeper surface pushes no harder than 4 levels.
         */
        public static double flowPushMaximumLevels = 4.0;
        /**
         * Cap on the column depth counted, in blocks; with 3, at most 3 cells are counted, the
         * surface cell included.
         */
        public static int flowPushMaximumDepthBlocks = 3;

        /**
         * Sums, over each horizontal neighbour holding a realistic fluid, this cell's volume minus
         * the neighbour's, weighted by that facing's func_82601_c and func_82599_e offsets. With
         * this cell at 6, one fluid neighbour at 2 and the opposite one at 6, only the first
         * contributes, 4 times its offsets, so flow points toward the lower neighbour. When
         * fluidRequest is false each fluid neighbour adds 3 more; non-fluid neighbours never
         * count.
         */
        public static Vec3d calculateRawFlowVector(IBlockAccess world, BlockPos pos, boolean fluidRequest) {
            int levelCurrent = RealisticFiniteFluidFunctions.getVolume(world, pos, null);
            double flowX = 0.0;
            double flowZ = 0.0;
            for (EnumFacing direction : EnumFacing.Plane.HORIZONTAL) {
                BlockPos neighborPos = pos.func_177972_a(direction);
                if (!(RealisticFiniteFluidFunctions.getBlock(world, neighborPos, null) instanceof IRealisticFiniteFluid)) continue;
                int difference = levelCurrent - RealisticFiniteFluidFunctions.getVolume(world, neighborPos, null);
                if (!fluidRequest) difference += 3;
                flowX += direction.func_82601_c() * difference;
                flowZ += direction.func_82599_e() * difference;
            }
            return new Vec3d(flowX, 0.0, flowZ);
        }

        /**
         * Applies func_72432_b only when func_189985_c is above zero, so a zero raw vector comes
         * back unchanged and is never passed to func_72432_b.
         */
        public static Vec3d calculateFlowVector(IBlockAccess world, BlockPos pos, boolean fluidRequest) {
            Vec3d rawFlow = calculateRawFlowVector(world, pos, fluidRequest);
            return rawFlow.func_189985_c() > 0.0 ? rawFlow.func_72432_b() : rawFlow;
        }

        /**
         * Applies the flow push to one entity touching this cell. Entities failing func_96092_aw
         * are skipped, and so are creative players unless
         * FiniteFluidLogic.flowingWaterShouldMoveCreativePlayer is set. Strength is
         * flowPushPerLevel * min(flowPushMaximumLevels, slope) * depth * overlap: slope 5 capped
         * to 4, depth 2 and overlap 0.5 give 0.012 * 4 * 2 * 0.5 = 0.048. It is split between
         * field_70159_w and field_70179_y by the raw flow's components divided by slopeLevels.
         */
        public static void onEntityCollision(World world, BlockPos pos, IBlockState state, Entity entity) {
            if (!entity.func_96092_aw()) return;
            if (entity instanceof EntityPlayer && ((EntityPlayer)entity).func_184812_l_() && !FiniteFluidLogic.flowingWaterShouldMoveCreativePlayer) return;

            int fluidIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(RealisticFiniteFluidFunctions.getBlock(world, pos, state));
            if (fluidIndex < 0) return;
            NewFluidType fluid = FiniteFluidLogic.liquids.get(fluidIndex);
            if (fluid == null) return;

            // Only the surface cell of a column pushes.
            BlockPos abovePos = RealisticFiniteFluidFunctions.getPositionAgainstGravityDirection(pos, fluid);
            // A cell with the same fluid on its against-gravity side is not a surface, so only the
            // top cell of a column pushes and an entity spanning several cells is pushed once, not
            // once per cell.
            if (FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(RealisticFiniteFluidFunctions.getBlock(world, abovePos, null)) == fluidIndex) return;

            AxisAlignedBB entityBox = entity.func_174813_aQ();

            // Only push while the entity reaches below the fluid surface inside this cell.
            double surfaceY = pos.func_177956_o() + RealisticFiniteFluidFunctions.getEffectiveFluidHeight(world, pos, state);
            // No push when the box's field_72338_b is at or above surfaceY, the cell's base plus
            // getEffectiveFluidHeight.
            if (entityBox.field_72338_b >= surfaceY) return;

            // With fluidRequest true, neighbours at the same level add nothing, so flat fluid
            // never pushes.
            Vec3d rawFlow = calculateRawFlowVector(world, pos, true);
            double slopeLevels = rawFlow.func_72433_c();
            if (slopeLevels <= 0.0) return;

            double depthBlocks = getColumnDepthBlocks(world, pos, state, fluid, fluidIndex);
            if (depthBlocks <= 0.0) return;

            double overlapFraction = getHorizontalOverlapFraction(entityBox, pos);
            if (overlapFraction <= 0.0) return;

            double strength = flowPushPerLevel * Math.min(flowPushMaximumLevels, slopeLevels) * depthBlocks * overlapFraction;
            entity.field_70159_w += rawFlow.field_72450_a / slopeLevels * strength;
            entity.field_70179_y += rawFlow.field_72449_c / slopeLevels * strength;
        }

        /**
         * Depth is the surface cell's effective height plus one for each same-fluid cell found
         * along gravity, walking at most flowPushMaximumDepthBlocks - 1 cells and stopping at the
         * first gap. With a surface height of 0.5, full fluid below and a maximum of 3, the result
         * is 0.5 + 1 + 1 = 2.5; the final min keeps it within the maximum.
         */
        private static double getColumnDepthBlocks(World world, BlockPos surfacePos, IBlockState surfaceState, NewFluidType fluid, int fluidIndex) {
            double depthBlocks = RealisticFiniteFluidFunctions.getEffectiveFluidHeight(world, surfacePos, surfaceState);
            BlockPos cellPos = surfacePos;
            // Walk the column along gravity, capped at flowPushMaximumDepthBlocks.
            for (int step = 1; step < flowPushMaximumDepthBlocks; step++) {
                cellPos = RealisticFiniteFluidFunctions.getPositionOnGravityDirection(cellPos, fluid);
                if (FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(RealisticFiniteFluidFunctions.getBlock(world, cellPos, null)) != fluidIndex) break;
                depthBlocks++;
            }
            return Math.min(flowPushMaximumDepthBlocks, depthBlocks);
        }

        /**
         * Fraction of the entity's footprint horizontally inside the cell.
         */
        private static double getHorizontalOverlapFraction(AxisAlignedBB entityBox, BlockPos pos) {
            // Intersects the box's span with the cell's unit span on each of the two axes; a
            // non-positive value on either axis means no overlap. For a box from 10.7 to 11.3 on
            // the first axis and a cell at 10, this gives min(11.3, 11) - max(10.7, 10) = 0.3.
            double overlapX = Math.min(entityBox.field_72336_d, pos.func_177958_n() + 1.0) - Math.max(entityBox.field_72340_a, pos.func_177958_n());
            double overlapZ = Math.min(entityBox.field_72334_f, pos.func_177952_p() + 1.0) - Math.max(entityBox.field_72339_c, pos.func_177952_p());
            if (overlapX <= 0.0 || overlapZ <= 0.0) return 0.0;

            double footprintArea = (entityBox.field_72336_d - entityBox.field_72340_a) * (entityBox.field_72334_f - entityBox.field_72339_c);
            // A box with almost no footprint counts as fully inside, so there is no division by
            // zero or by a tiny area.
            if (footprintArea <= 1.0E-6D) return 1.0D;
            return (overlapX * overlapZ) / footprintArea;
        }
    }

    /**
     * Currents and mouth suction for fluid forced through a narrow passage.
     * Entities that follow the passage themselves, such as
     * {@link EntityFluidJet}, are skipped.
     */
    public static final class FluidPassageEffects {
        /**
         * Widest layer, in cells, still counted as tunnel; tracePassage treats values below 1 as
         * 1.
         */
        public static int passageMaximumCrossSectionCells = 4;
        /**
         * Layer budget for a trace; reaching it without a wide layer or a dead end is handled like
         * finding a wide area.
         */
        public static int passageMaximumLength = 32;
        /**
         * Tunnel current is this times the square root of the head, capped by
         * tunnelMaximumCurrent; a head of 16 gives 0.2.
         */
        public static double tunnelCurrentPerSqrtBlock = 0.05;
        public static double tunnelMaximumCurrent = 0.3;
        /**
         * When false, mouth suction is switched off entirely; the tunnel current is unaffected.
         */
        public static boolean enableMouthSuction = true;
        /**
         * Suction reach from the mouth point, used for the search box, the inward range test and
         * the pull falloff.
         */
        public static double suctionReachBlocks = 3.0;
        /**
         * With a head of 9, the pull cap is min(0.4, 0.08 * 3) = 0.24.
         */
        public static double suctionPullPerSqrtBlock = 0.08;
        public static double suctionMaximumPull = 0.4;
        /**
         * Entities at or within this distance of the mouth are pinned: their motion is halved on
         * each call, and only they can be damaged.
         */
        public static double suctionPinDistance = 0.9;

        private FluidPassageEffects() {
        }

        /** Everything a trace found. */
        public static final class PassageShape {
            /**
             * Shared result for no passage; its null tunnelBox and mouthPoint make
             * applyTunnelCurrent and applyMouthSuction return at once.
             */
            public static final PassageShape EMPTY = new PassageShape(Collections.emptyMap(), null, null, null, 0.0);

            /**
             * Current per tunnel cell, already scaled by that layer's narrowness factor of at most
             * 1; the head-based strength is applied later.
             */
            public final Map<BlockPos, Vec3d> currentByCell;
            /**
             * Combined box of all tunnel cells, used only to gather candidate entities; null when
             * there is no tunnel.
             */
            public final AxisAlignedBB tunnelBox;
            /**
             * Point half a step past the chosen centre along the mouth direction; null for a dead
             * end.
             */
            public final Vec3d mouthPoint;
            /**
             * Direction from the mouth into the wider fluid, used for the suction box and the
             * range test.
             */
            public final Vec3d inwardDirection;
            /**
             * Mouth half size from its cell count, sqrt(n) * 0.5.
             */
            public final double mouthHalfSize;

            PassageShape(Map<BlockPos, Vec3d> currentByCell, AxisAlignedBB tunnelBox,
                         Vec3d mouthPoint, Vec3d inwardDirection, double mouthHalfSize) {
                this.currentByCell = currentByCell;
                this.tunnelBox = tunnelBox;
                this.mouthPoint = mouthPoint;
                this.inwardDirection = inwardDirection;
                this.mouthHalfSize = mouthHalfSize;
            }
        }

        /**
         * Walks the fluid breadth-first from {@code startCells}, away from the exit,
         * layer by layer, up to {@code passageMaximumLength} layers:
         *
         * - a dead end: every traced layer is tunnel and there is no mouth
         * - wide from the first or second layer: no tunnel, the mouth sits half a
         *   block beyond the start cells toward the exit
         * - otherwise the layers before the wide one are tunnel and the mouth sits
         *   at the end of the tunnel, facing the wide area
         */
        public static PassageShape tracePassage(World world, List<BlockPos> startCells, EnumFacing exitDirection, int fluidIndex) {
            if (startCells.isEmpty() || fluidIndex < 0) return PassageShape.EMPTY;
            // At least 1, so a zero or negative setting still allows single-cell tunnels.
            int maximumCrossSection = Math.max(1, passageMaximumCrossSectionCells);
            List<List<BlockPos>> layers = new ArrayList<>();
            Set<BlockPos> visitedPositions = new HashSet<>();

            // Cells on the exit side are marked visited so the trace only runs inward.
            List<BlockPos> firstLayer = new ArrayList<>();
            // Marking these first also drops any start cell that lies one step toward the exit
            // from another start cell, since it is already visited.
            for (BlockPos startPos : startCells) visitedPositions.add(startPos.func_177972_a(exitDirection));
            for (BlockPos startPos : startCells) {
                // Start cells without the fluid, and repeated start cells, are dropped.
                if (!isSameFluidAt(world, startPos, fluidIndex) || !visitedPositions.add(startPos)) continue;
                firstLayer.add(startPos);
            }
            if (firstLayer.isEmpty()) return PassageShape.EMPTY;
            layers.add(firstLayer);

            int wideLayerIndex = -1; // index of the first layer wider than the cross-section limit
            boolean isDeadEnd = false;
            // The check runs before each append, so up to passageMaximumLength + 1 layers can be
            // collected.
            while (layers.size() <= passageMaximumLength) {
                List<BlockPos> lastLayer = layers.get(layers.size() - 1);
                // The width check applies to the last layer added, so a wide layer is appended
                // first and detected on the next pass.
                if (lastLayer.size() > maximumCrossSection) {
                    wideLayerIndex = layers.size() - 1;
                    break;
                }
                List<BlockPos> nextLayer = new ArrayList<>();
                for (BlockPos cellPos : lastLayer) {
                    for (EnumFacing direction : EnumFacing.field_82609_l) {
                        BlockPos neighborPos = cellPos.func_177972_a(direction);
                        if (visitedPositions.contains(neighborPos) || !world.func_175667_e(neighborPos) || !isSameFluidAt(world, neighborPos, fluidIndex)
                                || !FiniteFluidLogic.FluidPassability.facesAllowCrossing(world, cellPos, neighborPos)) {
                            continue;
                        }
                        visitedPositions.add(neighborPos);
                        nextLayer.add(neighborPos);
                        // Collection stops one cell over the limit, which is enough to mark the
                        // layer as wide without walking the rest of it.
                        if (nextLayer.size() > maximumCrossSection) break;
                    }
                    if (nextLayer.size() > maximumCrossSection) break;
                }
                // No new cells means every path inward ends, so the whole trace is tunnel with no
                // mouth.
                if (nextLayer.isEmpty()) {
                    isDeadEnd = true;
                    break;
                }
                layers.add(nextLayer);
            }
            if (wideLayerIndex < 0 && !isDeadEnd) wideLayerIndex = layers.size(); // length cap counts as widening

            // The exit facing's offsets as a vector pointing out through the exit.
            Vec3d exitVector = new Vec3d(exitDirection.func_82601_c(), exitDirection.func_96559_d(), exitDirection.func_82599_e());
            Vec3d mouthPoint = null, inwardDirection = null;
            double mouthHalfSize = 0.0;
            int tunnelLayerCount;
            if (isDeadEnd) {
                tunnelLayerCount = layers.size();
            } else if (wideLayerIndex <= 1) {
                tunnelLayerCount = 0;
                Vec3d nozzleCenter = centroid(layers.get(0));
                mouthPoint = nozzleCenter.func_178787_e(exitVector.func_186678_a(0.5));
                inwardDirection = exitVector.func_186678_a(-1.0);
                mouthHalfSize = halfSizeOf(layers.get(0));
            } else {
                // The tunnel is layers 0 to wideLayerIndex - 2, and the layer at wideLayerIndex -
                // 1 serves as the tank side. With layer sizes 1, 1, 2, 6 and a limit of 4, the
                // wide index is 3, so layers 0 and 1 are tunnel and the mouth faces from layer 1's
                // centroid toward layer 2's.
                tunnelLayerCount = wideLayerIndex - 1;
                List<BlockPos> lastTunnelLayer = layers.get(tunnelLayerCount - 1);
                List<BlockPos> tankSideLayer = layers.get(tunnelLayerCount);
                Vec3d lastTunnelCenter = centroid(lastTunnelLayer);
                Vec3d towardTank = centroid(tankSideLayer).func_178788_d(lastTunnelCenter);
                // Falls back to the reverse of the exit when the two centroids coincide, so a
                // near-zero vector is never passed to func_72432_b.
                inwardDirection = towardTank.func_189985_c() > 1.0E-6 ? towardTank.func_72432_b() : exitVector.func_186678_a(-1.0);
                mouthPoint = lastTunnelCenter.func_178787_e(inwardDirection.func_186678_a(0.5));
                mouthHalfSize = halfSizeOf(lastTunnelLayer);
            }

            // Each tunnel layer's current points toward the previous layer (the exit
            // for the first one), weakened where the layer is wider than the nozzle.
            Map<BlockPos, Vec3d> currentByCell = new HashMap<>();
            AxisAlignedBB tunnelBox = null;
            // The first layer's size is the reference for the narrowness factor.
            int nozzleCount = layers.get(0).size();
            Vec3d previousCenter = null;
            for (int layerIndex = 0; layerIndex < tunnelLayerCount; layerIndex++) {
                List<BlockPos> layer = layers.get(layerIndex);
                Vec3d layerCenter = centroid(layer);
                Vec3d flowDirection = exitVector;
                if (previousCenter != null) {
                    Vec3d towardHole = previousCenter.func_178788_d(layerCenter);
                    if (towardHole.func_189985_c() > 1.0E-6) flowDirection = towardHole.func_72432_b();
                }
                // A 2-cell layer behind a 1-cell nozzle gets 0.5 of the current; a layer no wider
                // than the nozzle gets full strength.
                double narrownessFactor = Math.min(1.0, (double) nozzleCount / layer.size());
                Vec3d current = flowDirection.func_186678_a(narrownessFactor);
                for (BlockPos cellPos : layer) {
                    currentByCell.put(cellPos, current);
                    AxisAlignedBB cellBox = new AxisAlignedBB(cellPos);
                    tunnelBox = tunnelBox == null ? cellBox : tunnelBox.func_111270_a(cellBox);
                }
                previousCenter = layerCenter;
            }
            return new PassageShape(currentByCell, tunnelBox, mouthPoint, inwardDirection, mouthHalfSize);
        }

        /**
         * Adds each cell's current, scaled by min(tunnelMaximumCurrent, tunnelCurrentPerSqrtBlock
         * * sqrt(head)), to entities in the tunnel box; a head of 49 gives 0.35, capped to 0.3.
         * The cell is found at the same centre point that applyMouthSuction builds as
         * entityCenter, and an entity whose cell is not in the map gets nothing even inside the
         * box. isEligible and shouldMoveHere decide which side moves whom.
         */
        public static void applyTunnelCurrent(World world, PassageShape passage, double headInBlocks, Entity excludedEntity, boolean isClientSide) {
            if (passage.tunnelBox == null || headInBlocks <= 0.0) return;
            double strength = Math.min(tunnelMaximumCurrent, tunnelCurrentPerSqrtBlock * Math.sqrt(headInBlocks));
            for (Entity entity : world.func_72839_b(excludedEntity, passage.tunnelBox)) {
                if (!isEligible(entity, isClientSide) || !shouldMoveHere(entity, isClientSide)) continue;
                BlockPos centerCell = new BlockPos(entity.field_70165_t, entity.field_70163_u + entity.field_70131_O * 0.5, entity.field_70161_v);
                Vec3d current = passage.currentByCell.get(centerCell);
                if (current == null) continue;
                entity.field_70159_w += current.field_72450_a * strength;
                entity.field_70181_x += current.field_72448_b * strength;
                entity.field_70179_y += current.field_72449_c * strength;
            }
        }

        /**
         * Pulls entities near the mouth toward mouthPoint. Candidates come from a box running from
         * mouthPoint to suctionReachBlocks along inwardDirection, grown by mouthHalfSize + 0.5.
         * They are kept only from 0.3 on the exit side out to suctionReachBlocks inward, in a
         * realistic fluid cell, and within suctionReachBlocks. Pull falls off linearly: with reach
         * 3 and distance 1.5, closeness is 0.5, so a cap of 0.24 gives 0.12.
         */
        public static void applyMouthSuction(World world, PassageShape passage, double headInBlocks, Entity excludedEntity,
                                              boolean isClientSide, boolean dealsDamage, int damageTickCounter) {
            if (!enableMouthSuction || passage.mouthPoint == null || headInBlocks <= 0.0) return;
            Vec3d mouthPoint = passage.mouthPoint;
            Vec3d inward = passage.inwardDirection;
            Vec3d deepPoint = mouthPoint.func_178787_e(inward.func_186678_a(suctionReachBlocks));
            AxisAlignedBB suctionBox = new AxisAlignedBB(
                    mouthPoint.field_72450_a, mouthPoint.field_72448_b, mouthPoint.field_72449_c,
                    deepPoint.field_72450_a, deepPoint.field_72448_b, deepPoint.field_72449_c)
                    .func_186662_g(passage.mouthHalfSize + 0.5);
            double maximumPull = Math.min(suctionMaximumPull, suctionPullPerSqrtBlock * Math.sqrt(headInBlocks));
            for (Entity entity : world.func_72839_b(excludedEntity, suctionBox)) {
                // Eligibility alone admits an entity here; shouldMoveHere below decides whether
                // this side writes its motion, and damage does not depend on it.
                if (!isEligible(entity, isClientSide)) continue;
                Vec3d entityCenter = new Vec3d(entity.field_70165_t, entity.field_70163_u + entity.field_70131_O * 0.5, entity.field_70161_v);
                double alongInward = entityCenter.func_178788_d(mouthPoint).func_72430_b(inward);
                // alongInward comes from func_72430_b of the offset from the mouth with the inward
                // direction, so entities slightly on the exit side still count.
                if (alongInward < -0.3 || alongInward > suctionReachBlocks) continue;
                BlockPos entityCellPos = new BlockPos(entityCenter);
                if (!(RealisticFiniteFluidFunctions.getBlock(world, entityCellPos, null) instanceof IRealisticFiniteFluid)) continue;
                Vec3d towardMouth = mouthPoint.func_178788_d(entityCenter);
                double distance = towardMouth.func_72433_c();
                if (distance > suctionReachBlocks) continue;
                double closeness = 1.0 - distance / suctionReachBlocks;
                boolean isPinned = distance <= suctionPinDistance;
                // Entities pinned at the mouth lose half their motion before the pull.
                if (shouldMoveHere(entity, isClientSide) && distance > 0.001) {
                    if (isPinned) {
                        entity.field_70159_w *= 0.5;
                        entity.field_70181_x *= 0.5;
                        entity.field_70179_y *= 0.5;
                    }
                    double pull = maximumPull * closeness;
                    entity.field_70159_w += towardMouth.field_72450_a / distance * pull;
                    entity.field_70181_x += towardMouth.field_72448_b / distance * pull;
                    entity.field_70179_y += towardMouth.field_72449_c / distance * pull;
                }
                // Only pinned entities take damage.
                if (!isClientSide && dealsDamage && isPinned) applyDeltaPDamage(entity, headInBlocks, damageTickCounter);
            }
        }

        /**
         * Pressure damage from the fluid head, dealt every jetDamageIntervalTicks;
         * at the lethal head it kills outright.
         */
        public static void applyDeltaPDamage(Entity entity, double headInBlocks, int damageTickCounter) {
            if (!(entity instanceof EntityLivingBase)) return;
            // Damage lands only on calls where the counter is a multiple of the interval; other
            // calls do nothing.
            if (damageTickCounter % EntityFluidJet.jetDamageIntervalTicks != 0) return;
            if (headInBlocks >= EntityFluidJet.jetLethalHeadBlocks) {
                entity.func_70097_a(EntityFluidJet.DELTA_P, 1000.0F);
            } else if (headInBlocks >= EntityFluidJet.jetDamageHeadBlocks) {
                // Damage grows by jetDamagePerBlockOfHead for each block of head from
                // jetDamageHeadBlocks on, capped by jetMaximumDamagePerHit: with a threshold of 4
                // and a rate of 2, a head of 6 gives (6 - 4 + 1) * 2 = 6 before the cap. Heads
                // below the threshold deal nothing.
                float damage = Math.min(EntityFluidJet.jetMaximumDamagePerHit,
                        (float) (headInBlocks - EntityFluidJet.jetDamageHeadBlocks + 1.0) * EntityFluidJet.jetDamagePerBlockOfHead);
                entity.func_70097_a(EntityFluidJet.DELTA_P, damage);
            }
        }

        /**
         * Filters who is affected at all. EntityFluidJet instances and entities with field_70145_X
         * set are skipped on both sides. On the client only players pass, and only when
         * func_175144_cb holds. On the server every entity passes, except players who are
         * spectating or who are in creative while the setting is off.
         */
        private static boolean isEligible(Entity entity, boolean isClientSide) {
            if (entity instanceof EntityFluidJet || entity.field_70145_X) return false;
            if (entity instanceof EntityPlayer) {
                EntityPlayer player = (EntityPlayer) entity;
                if (player.func_175149_v()) return false; // spectators are never moved
                if (player.func_184812_l_() && !FiniteFluidLogic.flowingWaterShouldMoveCreativePlayer) return false;
                // On the client, only players that report collision are moved.
                if (isClientSide && !player.func_175144_cb()) return false;
            } else if (isClientSide) {
                // Non-player entities are only handled on the server.
                return false;
            }
            return true;
        }

        /** Who owns the motion write, per entity type. */
        private static boolean shouldMoveHere(Entity entity, boolean isClientSide) {
            // Entities failing func_96092_aw are never moved. Otherwise the client writes player
            // motion and the server writes everything else, so each entity's motion is changed on
            // one side only.
            if (!entity.func_96092_aw()) return false;
            boolean isPlayer = entity instanceof EntityPlayer;
            return isClientSide ? isPlayer : !isPlayer;
        }

        /**
         * A fluid pipe at the position counts when it holds some level of this fluid, so a trace
         * can run through pipes as well as fluid blocks; without a pipe, the block's fluid index
         * decides.
         */
        private static boolean isSameFluidAt(World world, BlockPos pos, int fluidIndex) {
            TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, pos);
            if (pipe != null) return pipe.getLevel() > 0 && pipe.getFluidIndex() == fluidIndex;
            return FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(RealisticFiniteFluidFunctions.getBlock(world, pos, null)) == fluidIndex;
        }

        /**
         * Average of the cell centres, each offset by 0.5 on every axis; cells at 0 and 1 on one
         * axis average to 1.0.
         */
        private static Vec3d centroid(List<BlockPos> cells) {
            double sumX = 0, sumY = 0, sumZ = 0;
            for (BlockPos cellPos : cells) {
                sumX += cellPos.func_177958_n() + 0.5;
                sumY += cellPos.func_177956_o() + 0.5;
                sumZ += cellPos.func_177952_p() + 0.5;
            }
            return new Vec3d(sumX / cells.size(), sumY / cells.size(), sumZ / cells.size());
        }

        /**
         * Treats the cells as a square: 4 cells give sqrt(4) * 0.5 = 1.0, and 2 cells about 0.71.
         */
        private static double halfSizeOf(List<BlockPos> cells) {
            return Math.sqrt(cells.size()) * 0.5;
        }
    }
}
