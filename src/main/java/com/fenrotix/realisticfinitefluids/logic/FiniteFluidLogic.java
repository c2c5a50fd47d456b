package com.fenrotix.realisticfinitefluids.logic;

import com.fenrotix.realisticfinitefluids.blocks.BlockFluidGrate;
import com.fenrotix.realisticfinitefluids.blocks.BlockFluidPipe;
import com.fenrotix.realisticfinitefluids.commands.CommandFluidKillswitch;
import com.fenrotix.realisticfinitefluids.compat.FluidCompat;
import com.fenrotix.realisticfinitefluids.features.FluidCellTransfer;
import com.fenrotix.realisticfinitefluids.features.FluidPhysics;
import com.fenrotix.realisticfinitefluids.features.FluidWorldInteractions;
import com.fenrotix.realisticfinitefluids.features.FragileBlocks;
import com.fenrotix.realisticfinitefluids.features.HydrostaticPressure;
import com.fenrotix.realisticfinitefluids.features.SimulationSystem;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityAdvancedFluidPump;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFaceMask;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPipe;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPump;

import git.jbredwards.fluidlogged_api.api.block.IFluidloggable;
import git.jbredwards.fluidlogged_api.api.util.FluidloggedUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.BlockFarmland;
import net.minecraft.block.BlockGrassPath;
import net.minecraft.block.BlockIce;
import net.minecraft.block.BlockLiquid;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.ChunkCache;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidRegistry;

/**
 * The finite fluid rules: the registered fluid types, the settings read from the config file,
 * and the logic that moves, settles and classifies fluid cells.
 *
 * <p>Levels come in two scales. The volume is the raw LEVEL property: 0..7 for a finite cell and
 * 8 for an ocean cell. The conceptual level is volume + 1, so 1..8, where 8 is a full block and one
 * level is 125 mB.</p>
 */
public class FiniteFluidLogic {

    private static final String CONFIG_PATH = "config/realisticfinitefluids.cfg";
    private static final String CATEGORY_LOGIC = "general.fluidlogic";
    private static final String CATEGORY_MISC = "general.misclogic";
    private static final String CATEGORY_BUBBLE_COLUMNS = "general.bubblecolumns";
    private static final String CATEGORY_BARRIER = "general.barrier";
    private static final String CATEGORY_PERFORMANCE = "general.performance";
    private static final String CATEGORY_PRESSURE = "general.pressure";
    private static final String CATEGORY_PHYSICS = "general.physics";
    private static final String CATEGORY_PUMPS = "general.pumps";

    /** Full cell in conceptual levels. */
    private static final int FULL_LEVEL = 8;

    /**
     * Registered fluid types by fluid index: 0 is water, 1 is lava, Forge fluids follow. Indices
     * stay dense from 0, and each index keeps one instance. Entries can be added while the game
     * runs (a Forge fluid block first seen after start-up), and the map is read from render
     * threads, so it is a concurrent map.
     */
    public static Map<Integer, NewFluidType> liquids = new ConcurrentHashMap<Integer, NewFluidType>();

    /** Fluid actions counted this tick; see {@link GeneralPurposeLogic#resetCalc()}. */
    public static int calcAmt = 0;

    // ---------------------------------------------------------------------------------------------
    // Settings (loaded by initFiniteFluidVariables; the initial values are the defaults)
    // ---------------------------------------------------------------------------------------------

    public static int waterTick = 5;
    public static int lavaTick = 30;
    public static int waterLightOpacity = 3;
    public static int maxCalc = 1000;
    public static boolean enableBubbleColumns = true;
    public static boolean forceTerrainSetupOffThread = true;
    public static boolean logDebug = false;
    public static boolean visualDebug = false;
    public static boolean fluidDisplacement = true;
    public static boolean enableSimulation = true;
    public static boolean doPressure = true;
    public static boolean enableJets = true;
    public static boolean enableUpwardJets = true;
    public static boolean enablePipeFailure = true;
    public static boolean pipeRepairWithWrench = false;
    public static String[] repairItemsIron = {"ingotIron"};
    public static String[] repairItemsBronze = {"ingotBronze", "ingotIron"};
    public static String[] repairItemsSteel = {"ingotSteel", "ingotIron"};
    public static boolean enableFragileBlockBreaking = true;
    public static String[] fragileBlockList = new String[0];
    public static double fragileCertainBreakRatio = 3.0;
    public static double pressureKilopascalsPerBlastResistance = 10.0;
    public static boolean farmlandConsumesWater = true;
    public static int farmlandLevelsPerHydration = 2;
    public static float farmlandDrinkChance = 0.1F;
    public static boolean spongeUseFiniteLogic = true;
    public static int spongeCapacityConceptualLevels = 64;
    public static String spongeAbsorbMethod = "CONNECTED";
    public static int spongeAbsorbRange = 3;
    public static int spongeReleaseLevelsPerClick = 8;
    public static boolean flowingWaterShouldMoveCreativePlayer = false;
    public static boolean handCanToggleFaces = false;
    public static boolean dynamicOrStaticTexture = true;
    public static boolean maxOrNormalFluidHeight = false;
    public static int placeSearchMaxDistance = 3;
    public static int maximumHalfSize = 32;
    public static int bodyCellLimit = 4096;
    public static int regionBodyCellLimit = 32768;
    public static int minimumHeadDifference = 2;
    public static int jetMinimumHeadDifference = 16;
    public static float clusterTriggerDemand = 40.0F;

    /** Forge fluid names configured as infinite (their blocks start at the ocean level). */
    private static List<String> infiniteModdedFluids = Collections.emptyList();

    /** Block to fluid index, covering the flowing and the still block of every registered type. */
    private static volatile Map<Block, Integer> indexByBlock = new IdentityHashMap<Block, Integer>();
    /** Forge fluid name to fluid index. */
    private static volatile Map<String, Integer> indexByName = new HashMap<String, Integer>();

    /**
     * Reads every setting from config/realisticfinitefluids.cfg (relative to the working directory,
     * the same file the early config reads) and registers the fluid types known at this point:
     * water (0), lava (1) and every Forge fluid that already has a block. Forge fluids whose block
     * appears later are registered the first time their block or name is looked up.
     */
    public static void initFiniteFluidVariables() {
        Configuration config = new Configuration(new File(CONFIG_PATH));
        config.load();

        // The early config reads these keys before the mod loads; they are listed here so the
        // saved file carries them with their comments.
        config.get(CATEGORY_LOGIC, "shouldTickRandomly", true,
                "Whether fluid blocks get random ticks (ocean conversion, evaporation, freezing).").getBoolean();
        infiniteModdedFluids = Arrays.asList(config.get(CATEGORY_MISC, "infiniteModdedFluids", new String[0],
                "Forge fluid names whose blocks are infinite (ocean) sources.").getStringList());
        config.get(CATEGORY_BARRIER, "oceanBarrierMode", "FULL",
                "World-generation leak barriers: HEAVY or LIGHT turn them on, anything else leaves them off.").getString();

        enableBubbleColumns = config.get(CATEGORY_BUBBLE_COLUMNS, "enableBubbleColumns", true,
                "Bubble columns above soul sand and magma.").getBoolean();
        forceTerrainSetupOffThread = config.get(CATEGORY_PERFORMANCE, "forceTerrainSetupOffThread", true,
                "Client: turn on Forge's alwaysSetupTerrainOffThread.").getBoolean();

        // Fluid logic.
        waterTick = config.get(CATEGORY_LOGIC, "waterTick", waterTick,
                "Ticks between updates of a moving water block.").getInt();
        lavaTick = config.get(CATEGORY_LOGIC, "lavaTick", lavaTick,
                "Ticks between updates of a moving lava block (a third of it where water vaporizes).").getInt();
        waterLightOpacity = config.get(CATEGORY_LOGIC, "waterLightOpacity", waterLightOpacity,
                "Light opacity of water and of every non-gaseous Forge fluid.").getInt();
        fluidDisplacement = config.get(CATEGORY_LOGIC, "fluidDisplacement", fluidDisplacement,
                "Pistons and placed blocks push fluid aside instead of deleting it. Read once at start-up.").getBoolean();
        doPressure = config.get(CATEGORY_LOGIC, "doPressure", doPressure,
                "Hydrostatic pressure: connected bodies of fluid level out.").getBoolean();
        minimumHeadDifference = config.get(CATEGORY_LOGIC, "minimumHeadDifference", minimumHeadDifference,
                "Head difference (in eighths of a block) below which pressure stops levelling.").getInt();
        enableJets = config.get(CATEGORY_LOGIC, "enableJets", enableJets,
                "Pressure jets out of confined openings.").getBoolean();
        enableUpwardJets = config.get(CATEGORY_LOGIC, "enableUpwardJets", enableUpwardJets,
                "Upward jets out of pipe nozzles.").getBoolean();
        jetMinimumHeadDifference = config.get(CATEGORY_LOGIC, "jetMinimumHeadDifference", jetMinimumHeadDifference,
                "Head difference (in eighths of a block) needed for a jet.").getInt();
        enablePipeFailure = config.get(CATEGORY_LOGIC, "enablePipeFailure", enablePipeFailure,
                "Pipes burst or collapse under too much pressure or suction.").getBoolean();
        enableFragileBlockBreaking = config.get(CATEGORY_LOGIC, "enableFragileBlockBreaking", enableFragileBlockBreaking,
                "Blocks of fragileBlockList break under fluid pressure.").getBoolean();
        fragileBlockList = config.get(CATEGORY_LOGIC, "fragileBlockList", fragileBlockList,
                "Blocks that break under pressure: modid:name[:meta][=resistance].").getStringList();
        fragileCertainBreakRatio = config.get(CATEGORY_LOGIC, "fragileCertainBreakRatio", fragileCertainBreakRatio,
                "Stress ratio at which a fragile block breaks at once (at least 1).").getDouble();
        pressureKilopascalsPerBlastResistance = config.get(CATEGORY_LOGIC, "pressureKilopascalsPerBlastResistance",
                pressureKilopascalsPerBlastResistance,
                "Kilopascals a fragile block withstands per point of explosion resistance.").getDouble();
        placeSearchMaxDistance = config.get(CATEGORY_LOGIC, "placeSearchMaxDistance", placeSearchMaxDistance,
                "Rings searched around the target when buckets and sponges place fluid.").getInt();
        flowingWaterShouldMoveCreativePlayer = config.get(CATEGORY_LOGIC, "flowingWaterShouldMoveCreativePlayer",
                flowingWaterShouldMoveCreativePlayer, "Currents, jets and suction also move creative players.").getBoolean();

        // Performance.
        maxCalc = config.get(CATEGORY_PERFORMANCE, "maxCalc", maxCalc,
                "Fluid actions per tick; above it fluid updates are postponed.").getInt();
        enableSimulation = config.get(CATEGORY_PERFORMANCE, "enableSimulation", enableSimulation,
                "Busy areas are simulated in automatic fluid regions.").getBoolean();
        maximumHalfSize = config.get(CATEGORY_PERFORMANCE, "maximumHalfSize", maximumHalfSize,
                "Half the largest width of a fluid region (at least 4).").getInt();
        bodyCellLimit = config.get(CATEGORY_PERFORMANCE, "bodyCellLimit", bodyCellLimit,
                "Largest body of fluid a world pressure pass handles.").getInt();
        regionBodyCellLimit = config.get(CATEGORY_PERFORMANCE, "regionBodyCellLimit", regionBodyCellLimit,
                "Largest body of fluid a region pressure pass handles.").getInt();
        clusterTriggerDemand = (float) config.get(CATEGORY_PERFORMANCE, "clusterTriggerDemand", clusterTriggerDemand,
                "Average fluid calls per tick a group of busy chunks needs to become a region.").getDouble();

        // Miscellaneous.
        logDebug = config.get(CATEGORY_MISC, "logDebug", logDebug,
                "Debug logging and the debug commands.").getBoolean();
        visualDebug = config.get(CATEGORY_MISC, "visualDebug", visualDebug,
                "Client debug overlays for levels, pipes and pumps (integrated server only).").getBoolean();
        pipeRepairWithWrench = config.get(CATEGORY_MISC, "pipeRepairWithWrench", pipeRepairWithWrench,
                "Burst pipes are repaired with the wrench instead of repair items.").getBoolean();
        repairItemsIron = config.get(CATEGORY_MISC, "repairItemsIron", repairItemsIron,
                "Repair items of iron pipes: domain:item[:meta] or ore dictionary names; the first that exists is used.").getStringList();
        repairItemsBronze = config.get(CATEGORY_MISC, "repairItemsBronze", repairItemsBronze,
                "Repair items of bronze pipes.").getStringList();
        repairItemsSteel = config.get(CATEGORY_MISC, "repairItemsSteel", repairItemsSteel,
                "Repair items of steel pipes.").getStringList();
        farmlandConsumesWater = config.get(CATEGORY_MISC, "farmlandConsumesWater", farmlandConsumesWater,
                "Farmland drinks nearby finite water.").getBoolean();
        farmlandLevelsPerHydration = config.get(CATEGORY_MISC, "farmlandLevelsPerHydration", farmlandLevelsPerHydration,
                "Water levels drained when dry farmland is hydrated.").getInt();
        farmlandDrinkChance = (float) config.get(CATEGORY_MISC, "farmlandDrinkChance", farmlandDrinkChance,
                "Chance per tick that moist farmland drinks one level (0 turns it off).").getDouble();
        spongeUseFiniteLogic = config.get(CATEGORY_MISC, "spongeUseFiniteLogic", spongeUseFiniteLogic,
                "Sponges absorb, hold and release finite water.").getBoolean();
        spongeCapacityConceptualLevels = config.get(CATEGORY_MISC, "spongeCapacityConceptualLevels",
                spongeCapacityConceptualLevels, "Water levels a sponge holds.").getInt();
        spongeAbsorbMethod = config.get(CATEGORY_MISC, "spongeAbsorbMethod", spongeAbsorbMethod,
                "How a dry sponge absorbs: AREA or CONNECTED.").getString();
        spongeAbsorbRange = config.get(CATEGORY_MISC, "spongeAbsorbRange", spongeAbsorbRange,
                "Reach of sponge absorption.").getInt();
        spongeReleaseLevelsPerClick = config.get(CATEGORY_MISC, "spongeReleaseLevelsPerClick",
                spongeReleaseLevelsPerClick, "Levels a sponge releases per click.").getInt();
        handCanToggleFaces = config.get(CATEGORY_MISC, "handCanToggleFaces", handCanToggleFaces,
                "An empty hand toggles pipe and grate faces like the wrench.").getBoolean();
        dynamicOrStaticTexture = config.get(CATEGORY_MISC, "dynamicOrStaticTexture", dynamicOrStaticTexture,
                "Moving fluid uses the flowing texture; off uses the still texture everywhere.").getBoolean();
        maxOrNormalFluidHeight = config.get(CATEGORY_MISC, "maxOrNormalFluidHeight", maxOrNormalFluidHeight,
                "Ocean surfaces render at full block height instead of 0.875.").getBoolean();

        // Hydrostatic pressure.
        HydrostaticPressure.pressureLog = config.get(CATEGORY_PRESSURE, "pressureLog", HydrostaticPressure.pressureLog,
                "Print pressure pass summaries (also needs logDebug).").getBoolean();
        HydrostaticPressure.pipeOutletDebug = config.get(CATEGORY_PRESSURE, "pipeOutletDebug",
                HydrostaticPressure.pipeOutletDebug, "Print diagnostics for pipe outlets.").getBoolean();
        HydrostaticPressure.ticksBetweenRuns = config.get(CATEGORY_PRESSURE, "ticksBetweenRuns",
                HydrostaticPressure.ticksBetweenRuns, "Ticks between pressure rounds.").getInt();
        HydrostaticPressure.passesPerTick = config.get(CATEGORY_PRESSURE, "passesPerTick",
                HydrostaticPressure.passesPerTick, "Normal passes per dimension and round.").getInt();
        HydrostaticPressure.urgentPassesPerTick = config.get(CATEGORY_PRESSURE, "urgentPassesPerTick",
                HydrostaticPressure.urgentPassesPerTick, "Urgent passes per dimension and round.").getInt();
        HydrostaticPressure.levelsPerPass = config.get(CATEGORY_PRESSURE, "levelsPerPass",
                HydrostaticPressure.levelsPerPass, "Level units moved per pass.").getInt();
        HydrostaticPressure.equalizationLevelsPerPass = config.get(CATEGORY_PRESSURE, "equalizationLevelsPerPass",
                HydrostaticPressure.equalizationLevelsPerPass, "Cell-to-cell units per pass.").getInt();
        HydrostaticPressure.equalizationFlowPerSqrtBlock = (float) config.get(CATEGORY_PRESSURE,
                "equalizationFlowPerSqrtBlock", HydrostaticPressure.equalizationFlowPerSqrtBlock,
                "Units per square root of the head difference in blocks.").getDouble();
        HydrostaticPressure.equalizationCurveStrength = (float) config.get(CATEGORY_PRESSURE,
                "equalizationCurveStrength", HydrostaticPressure.equalizationCurveStrength,
                "0 keeps the budget at the maximum; 1 follows the square-root rule fully.").getDouble();
        HydrostaticPressure.oceanLevelsPerPass = config.get(CATEGORY_PRESSURE, "oceanLevelsPerPass",
                HydrostaticPressure.oceanLevelsPerPass, "Units taken from the ocean per pass.").getInt();
        HydrostaticPressure.oceanSurfaceScanLimit = config.get(CATEGORY_PRESSURE, "oceanSurfaceScanLimit",
                HydrostaticPressure.oceanSurfaceScanLimit, "Blocks scanned upward for an ocean surface.").getInt();
        HydrostaticPressure.jetFlowPerSqrtBlock = (float) config.get(CATEGORY_PRESSURE, "jetFlowPerSqrtBlock",
                HydrostaticPressure.jetFlowPerSqrtBlock,
                "Jet units per square root of the head difference in blocks.").getDouble();
        HydrostaticPressure.jetMaximumUnitsPerOutlet = config.get(CATEGORY_PRESSURE, "jetMaximumUnitsPerOutlet",
                HydrostaticPressure.jetMaximumUnitsPerOutlet, "Jet units per outlet and pass.").getInt();
        HydrostaticPressure.pipeStressWarningFraction = config.get(CATEGORY_PRESSURE, "pipeStressWarningFraction",
                HydrostaticPressure.pipeStressWarningFraction,
                "Fraction of a pipe's limit at which its stress is reported.").getDouble();
        HydrostaticPressure.pipePressureLimitMultiplier = config.get(CATEGORY_PRESSURE, "pipePressureLimitMultiplier",
                HydrostaticPressure.pipePressureLimitMultiplier,
                "Multiplier of the burst and collapse limits of pipes.").getDouble();

        // Physical differences between fluids.
        FluidPhysics.enableRealisticFluidDifferences = config.get(CATEGORY_PHYSICS, "enableRealisticFluidDifferences",
                FluidPhysics.enableRealisticFluidDifferences,
                "Fluids use their own density and viscosity; off makes every fluid behave like water.").getBoolean();
        FluidPhysics.viscosityFlowExponent = config.get(CATEGORY_PHYSICS, "viscosityFlowExponent",
                FluidPhysics.viscosityFlowExponent, "How strongly viscosity slows the flow (0 = not at all).").getDouble();
        FluidPhysics.minimumViscosityFlowFactor = config.get(CATEGORY_PHYSICS, "minimumViscosityFlowFactor",
                FluidPhysics.minimumViscosityFlowFactor, "Lowest flow factor from viscosity.").getDouble();
        FluidPhysics.maximumViscosityFlowFactor = config.get(CATEGORY_PHYSICS, "maximumViscosityFlowFactor",
                FluidPhysics.maximumViscosityFlowFactor, "Highest flow factor from viscosity.").getDouble();
        FluidPhysics.suctionEfficiency = config.get(CATEGORY_PHYSICS, "suctionEfficiency",
                FluidPhysics.suctionEfficiency, "Usable share of the atmospheric column before cavitation.").getDouble();
        FluidPhysics.suctionDensityExponent = config.get(CATEGORY_PHYSICS, "suctionDensityExponent",
                FluidPhysics.suctionDensityExponent, "How strongly density lowers the suction height.").getDouble();
        FluidPhysics.joulesPerForgeEnergy = config.get(CATEGORY_PHYSICS, "joulesPerForgeEnergy",
                FluidPhysics.joulesPerForgeEnergy, "Joules per unit of Forge Energy.").getDouble();

        // Pumps.
        TileEntityFluidPump.pumpMaximumHeadBlocks = config.get(CATEGORY_PUMPS, "pumpMaximumHeadBlocks",
                TileEntityFluidPump.pumpMaximumHeadBlocks, "Highest head a pump can be set to, in blocks.").getInt();
        TileEntityFluidPump.pumpDefaultHeadBlocks = config.get(CATEGORY_PUMPS, "pumpDefaultHeadBlocks",
                TileEntityFluidPump.pumpDefaultHeadBlocks, "Head of a newly placed pump, in blocks.").getInt();
        TileEntityFluidPump.pumpIntervalTicks = config.get(CATEGORY_PUMPS, "pumpIntervalTicks",
                TileEntityFluidPump.pumpIntervalTicks, "Ticks between pump work cycles.").getInt();
        TileEntityFluidPump.pumpBufferCapacity = config.get(CATEGORY_PUMPS, "pumpBufferCapacity",
                TileEntityFluidPump.pumpBufferCapacity, "Level units a pump buffers.").getInt();
        TileEntityAdvancedFluidPump.fuelEnergyPerMilliBucket = config.get(CATEGORY_PUMPS, "fuelEnergyPerMilliBucket",
                TileEntityAdvancedFluidPump.fuelEnergyPerMilliBucket,
                "Fuels of the advanced pump: fluidname=FE per mB.").getStringList();

        if (config.hasChanged()) {
            config.save();
        }

        registerKnownFluids();
    }

    /** Registers water, lava and every Forge fluid that has a block now. */
    private static synchronized void registerKnownFluids() {
        registerVanillaTypes();
        for (Fluid fluid : FluidRegistry.getRegisteredFluids().values()) {
            registerForgeFluid(fluid);
        }
    }

    /** Water takes index 0 and lava index 1, each with its flowing and its still block. */
    private static synchronized void registerVanillaTypes() {
        if (indexOfName("water") < 0) {
            registerType(new NewFluidType("water", Blocks.field_150358_i, Blocks.field_150355_j, -1.0F, true));
        }
        if (indexOfName("lava") < 0) {
            registerType(new NewFluidType("lava", Blocks.field_150356_k, Blocks.field_150353_l, -1.0F, true));
        }
    }

    /**
     * Registers a Forge fluid with a block under the next free index and returns the index, or -1
     * when it has no finite fluid block. Water and lava keep their vanilla types.
     */
    private static synchronized int registerForgeFluid(@Nullable Fluid fluid) {
        if (fluid == null) return -1;
        // Water and lava always come first, whatever block is looked up first.
        registerVanillaTypes();
        int known = indexOfName(fluid.getName());
        if (known >= 0) return known;
        Block block = fluid.getBlock();
        // Only finite fluid blocks (Forge's classic and finite kinds) join: code casts every
        // registered flowingBlock to IRealisticFiniteFluid.
        if (!(block instanceof IRealisticFiniteFluid)) return -1;
        Integer byBlock = indexByBlock.get(block);
        if (byBlock != null) return byBlock;
        // Fluids fall unless Forge marks them gaseous; gases rise.
        float gravity = fluid.isGaseous() ? 1.0F : -1.0F;
        boolean exchangesWithOcean = infiniteModdedFluids.contains(fluid.getName());
        return registerType(new NewFluidType(fluid.getName(), block, block, gravity, exchangesWithOcean));
    }

    private static synchronized int registerType(NewFluidType type) {
        int index = liquids.size();
        liquids.put(index, type);
        // The lookup maps are replaced, not edited, so readers on other threads see a whole map.
        Map<Block, Integer> blocks = new IdentityHashMap<Block, Integer>(indexByBlock);
        if (type.flowingBlock != null) blocks.put(type.flowingBlock, index);
        if (type.stillBlock != null) blocks.put(type.stillBlock, index);
        Map<String, Integer> names = new HashMap<String, Integer>(indexByName);
        names.put(type.name, index);
        indexByBlock = blocks;
        indexByName = names;
        return index;
    }

    private static int indexOfName(String name) {
        Integer index = indexByName.get(name);
        return index == null ? -1 : index;
    }

    private static boolean killswitchActive() {
        return CommandFluidKillswitch.oceanKillswitchTicks > 0;
    }

    // =============================================================================================

    public static class GeneralPurposeLogic {

        /**
         * Index of the registered type whose flowing or still block is this block, or -1. Any block
         * may be passed. The first Forge fluid block seen registers every Forge fluid that has a block.
         */
        public static int getFluidIndex(@Nullable Block block) {
            if (block == null) return -1;
            Integer index = indexByBlock.get(block);
            if (index != null) return index;
            if (!(block instanceof IRealisticFiniteFluid)) return -1;
            Fluid fluid = ((IRealisticFiniteFluid) block).getFluid();
            // Only the fluid's own block registers it.
            if (fluid == null || fluid.getBlock() != block) return -1;
            // All Forge fluids with blocks join at once, in registry order, so an index names the
            // same fluid whichever block is seen first (saved pipes, server and client agree).
            registerKnownFluids();
            return registerForgeFluid(fluid);
        }

        /** Index of the registered type with this Forge fluid name, or -1. */
        public static int getFluidIndex(@Nullable String forgeFluidName) {
            if (forgeFluidName == null) return -1;
            int index = indexOfName(forgeFluidName);
            if (index >= 0) return index;
            Fluid fluid = FluidRegistry.getFluid(forgeFluidName);
            if (fluid == null || !(fluid.getBlock() instanceof IRealisticFiniteFluid)) return -1;
            registerKnownFluids();
            return registerForgeFluid(fluid);
        }

        /** Gravity step of the type at this index: -1 falls, 1 rises, 0 none or unknown. */
        public static int getFluidGravity(int fluidIndex) {
            return getFluidGravity(liquids.get(fluidIndex));
        }

        /** Gravity step of the type: -1 falls, 1 rises, 0 none or unknown. */
        public static int getFluidGravity(@Nullable NewFluidType fluid) {
            if (fluid == null) return 0;
            if (fluid.gravity < 0) return -1;
            if (fluid.gravity > 0) return 1;
            return 0;
        }

        /**
         * The face of {@code from} that points at {@code to}, along the axis with the largest
         * offset. Equal positions give UP.
         */
        public static EnumFacing getFacingBetween(BlockPos from, BlockPos to) {
            int dx = to.func_177958_n() - from.func_177958_n();
            int dy = to.func_177956_o() - from.func_177956_o();
            int dz = to.func_177952_p() - from.func_177952_p();
            int ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
            if (ax == 0 && ay == 0 && az == 0) return EnumFacing.UP;
            if (ay >= ax && ay >= az) return dy > 0 ? EnumFacing.UP : EnumFacing.DOWN;
            if (ax >= az) return dx > 0 ? EnumFacing.EAST : EnumFacing.WEST;
            return dz > 0 ? EnumFacing.SOUTH : EnumFacing.NORTH;
        }

        /** Whether the cell holds this fluid type (flowing or still block, ocean included). */
        public static boolean isFiniteFluid(IBlockAccess world, BlockPos pos, @Nullable NewFluidType type) {
            if (type == null) return false;
            Block block = RealisticFiniteFluidFunctions.getBlock(world, pos, null);
            return block == type.flowingBlock || block == type.stillBlock;
        }

        /** Whether the cell holds the fluid of this index (ocean included). */
        public static boolean isSameIndexFluid(IBlockAccess world, BlockPos pos, int fluidIndex) {
            return fluidIndex >= 0 && getFluidIndex(RealisticFiniteFluidFunctions.getBlock(world, pos, null)) == fluidIndex;
        }

        /** Whether a side cell lets a corner reach the diagonal: the same fluid, or a cell that is not solid. */
        public static boolean connectsForCorner(IBlockAccess world, BlockPos pos, int fluidIndex) {
            if (isSameIndexFluid(world, pos, fluidIndex)) return true;
            return !RealisticFiniteFluidFunctions.getBlockState(world, pos).func_185904_a().func_76220_a();
        }

        /**
         * Whether the cell is part of a falling column: this fluid, not ocean, above a cell that is
         * empty or holds this fluid below full.
         */
        public static boolean isOnlyVerticallyFallingFluid(IBlockAccess world, BlockPos pos, int fluidIndex) {
            if (!isSameIndexFluid(world, pos, fluidIndex)) return false;
            if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, pos, null, fluidIndex)) return false;
            int gravity = getFluidGravity(fluidIndex);
            if (gravity == 0) return false;
            BlockPos below = pos.func_177981_b(gravity);
            if (isSameIndexFluid(world, below, fluidIndex)) {
                return !RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, below, null, fluidIndex)
                        && RealisticFiniteFluidFunctions.getConceptualVolume(world, below, null) < FULL_LEVEL;
            }
            return RealisticFiniteFluidFunctions.isAirBlock(world, below, true);
        }

        /** Literal level 0..7 of the cell for rendering (an ocean cell counts as 7). */
        public static float getFluidLevelRender(IBlockAccess world, BlockPos pos, int fluidIndex) {
            int volume = RealisticFiniteFluidFunctions.getVolume(world, pos, null);
            return Math.max(0, Math.min(7, volume));
        }

        /** Whether the cell (usually the one above a neighbour) holds the same fluid, making a corner full. */
        public static boolean isFullWaterRender(IBlockAccess world, BlockPos pos, int fluidIndex) {
            return isSameIndexFluid(world, pos, fluidIndex);
        }

        /**
         * Surface height (0..1 of a block) at the corner (dx, dz) of a fluid cell, averaged from the
         * cell itself and the cells sharing the corner. Reads only.
         */
        public static float getHeight(IBlockAccess world, BlockPos pos, int dx, int dz) {
            Block block = RealisticFiniteFluidFunctions.getBlock(world, pos, null);
            int fluidIndex = getFluidIndex(block);
            float ownLevel = Math.max(0, Math.min(7, RealisticFiniteFluidFunctions.getVolume(world, pos, null))) + 1.0F;
            if (fluidIndex < 0) return ownLevel / FULL_LEVEL;
            int gravity = getFluidGravity(fluidIndex);
            float oceanHeight = maxOrNormalFluidHeight ? 1.0F : 0.875F;

            // The same fluid against gravity fills the whole cell.
            if (gravity != 0 && isSameIndexFluid(world, pos.func_177981_b(-gravity), fluidIndex)) return 1.0F;
            if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, pos, null, fluidIndex)) return oceanHeight;

            BlockPos xNeighbour = pos.func_177982_a(dx, 0, 0);
            BlockPos zNeighbour = pos.func_177982_a(0, 0, dz);
            BlockPos diagonal = pos.func_177982_a(dx, 0, dz);
            boolean holeOnSide = connectsForCorner(world, xNeighbour, fluidIndex) || connectsForCorner(world, zNeighbour, fluidIndex);

            float heights = ownLevel;
            int shares = 1;

            if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, xNeighbour, null, fluidIndex)) return oceanHeight;
            if (isSameIndexFluid(world, xNeighbour, fluidIndex)) {
                if (isOnlyVerticallyFallingFluid(world, diagonal, fluidIndex)) return 0.0F;
                heights += getFluidLevelRender(world, xNeighbour, fluidIndex) + 1.0F;
                shares++;
            }
            if (gravity != 0 && isFullWaterRender(world, xNeighbour.func_177981_b(-gravity), fluidIndex)) return 1.0F;
            if (isOnlyVerticallyFallingFluid(world, xNeighbour, fluidIndex)) return 0.0F;

            if (holeOnSide) {
                if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, diagonal, null, fluidIndex)) return oceanHeight;
                if (isSameIndexFluid(world, diagonal, fluidIndex)) {
                    heights += getFluidLevelRender(world, diagonal, fluidIndex) + 1.0F;
                    shares++;
                }
                if (gravity != 0 && isFullWaterRender(world, diagonal.func_177981_b(-gravity), fluidIndex)) return 1.0F;
            }

            if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, zNeighbour, null, fluidIndex)) return oceanHeight;
            if (isSameIndexFluid(world, zNeighbour, fluidIndex)) {
                if (isOnlyVerticallyFallingFluid(world, diagonal, fluidIndex)) return 0.0F;
                heights += getFluidLevelRender(world, zNeighbour, fluidIndex) + 1.0F;
                shares++;
            }
            if (gravity != 0 && isFullWaterRender(world, zNeighbour.func_177981_b(-gravity), fluidIndex)) return 1.0F;
            if (isOnlyVerticallyFallingFluid(world, zNeighbour, fluidIndex)) return 0.0F;

            return (heights / FULL_LEVEL) / shares;
        }

        /**
         * Whether the settled cell could move now (a dry run of the move rules against the grid that
         * owns it). {@code level} is the cell's volume.
         */
        public static boolean canMove(World world, BlockPos pos, int level) {
            NewFluidType type = liquids.get(getFluidIndex(RealisticFiniteFluidFunctions.getBlock(world, pos, null)));
            if (type == null) return false;
            SimulationSystem.FluidGrid grid = SimulationSystem.FluidRegionManager.gridAt(world, pos);
            return FiniteFluidsLogic.moveCell(grid, type, pos, level + 1, false);
        }

        /** The same question as {@link #canMove}, answered from a read-only view for rendering. */
        public static boolean canMoveForRender(IBlockAccess world, BlockPos pos, int level) {
            NewFluidType type = liquids.get(getFluidIndex(RealisticFiniteFluidFunctions.getBlock(world, pos, null)));
            if (type == null) return false;
            return FiniteFluidsLogic.moveCell(new SimulationSystem.ReadOnlyFluidGrid(world), type, pos, level + 1, false);
        }

        /**
         * Whether fluid coming from {@code from} may enter {@code into} in the world. With
         * {@code destroyReplaceable} a block that is entered only by destroying it is destroyed now.
         */
        public static boolean canMoveInto(World world, BlockPos into, BlockPos from, int excessUnits,
                                          NewFluidType fluid, boolean destroyReplaceable) {
            if (!world.func_175667_e(into)) return false;
            IBlockState state = RealisticFiniteFluidFunctions.getBlockState(world, into);
            int fluidIndex = getFluidIndex(fluid.flowingBlock);
            byte category = FluidPassability.classify(world, into, state, fluid, fluidIndex, false);
            boolean allowed = FluidPassability.maskAllows(FluidPassability.faceMask(world, into, state), from, into);
            int eligibility = FluidPassability.decide(category, allowed, excessUnits + 1);
            if (eligibility == 0) return false;
            if (eligibility == 3 && destroyReplaceable) {
                world.func_175655_b(into, true);
            }
            return true;
        }

        /** Fluid actions counted this tick. */
        public static int getCalc() {
            return calcAmt;
        }

        /** Counts one fluid action. */
        public static void addCalc() {
            calcAmt++;
        }

        /** Starts the calc budget again; the per-tick driver calls it once per server tick. */
        public static void resetCalc() {
            calcAmt = 0;
        }
    }

    // =============================================================================================

    /**
     * Which cells a fluid may enter. Categories are the
     * {@link SimulationSystem.ArrayFluidGrid} CATEGORY_* values.
     */
    public static class FluidPassability {

        /** Whether the facing sides of both cells let fluid cross. */
        public static boolean facesAllowCrossing(IBlockAccess world, BlockPos from, BlockPos to) {
            if (from.equals(to)) return true;
            return hostFaceAllows(world, from, to) && hostFaceAllows(world, to, from);
        }

        /**
         * Whether the host at {@code hostPos} has its face towards {@code other} open. A grate or
         * pipe decides by its own face tile entity; any other block by its fluidlogged face mask,
         * where 0 means a plain cell open on every face.
         */
        private static boolean hostFaceAllows(IBlockAccess world, BlockPos hostPos, BlockPos other) {
            IBlockState state = world.func_180495_p(hostPos);
            Block block = state.func_177230_c();
            EnumFacing face = faceTowards(hostPos, other);
            if (block instanceof BlockFluidGrate || block instanceof BlockFluidPipe) {
                TileEntity te = world instanceof ChunkCache
                        ? ((ChunkCache) world).func_190300_a(hostPos, Chunk.EnumCreateEntityType.CHECK)
                        : world.func_175625_s(hostPos);
                if (te instanceof TileEntityFaceMask) return ((TileEntityFaceMask) te).isFaceOpen(face);
            }
            byte mask = faceMask(world, hostPos, state);
            return mask == 0 || (mask & (1 << face.func_176745_a())) != 0;
        }

        /**
         * Open-face mask (bit {@code 1 << face index}) of a fluidlogged host block; 0 for plain
         * cells or without the Fluidlogged API.
         */
        public static byte faceMask(IBlockAccess world, BlockPos pos, IBlockState state) {
            if (!FluidCompat.fluidloggedApiLoaded) return 0;
            Block block = state.func_177230_c();
            if (!(block instanceof IFluidloggable) || block instanceof IRealisticFiniteFluid) return 0;
            if (world instanceof World && !((IFluidloggable) block).isFluidloggable(state, (World) world, pos)) return 0;
            byte mask = 0;
            for (EnumFacing face : EnumFacing.field_82609_l) {
                if (FluidloggedUtils.canFluidFlow(world, pos, state, face)) mask |= 1 << face.func_176745_a();
            }
            return mask;
        }

        /** The face of {@code host} towards the adjacent {@code other}. */
        public static EnumFacing faceTowards(BlockPos host, BlockPos other) {
            return GeneralPurposeLogic.getFacingBetween(host, other);
        }

        /** Category of a cell for this fluid. With {@code hostOnly} the fluid a host holds is ignored. */
        public static byte classify(IBlockAccess world, BlockPos pos, IBlockState state, NewFluidType fluid,
                                    int fluidIndex, boolean hostOnly) {
            return classifyCell(world, pos, state, fluidIndex, hostOnly, true);
        }

        private static byte classifyCell(IBlockAccess world, BlockPos pos, IBlockState state, int fluidIndex,
                                         boolean hostOnly, boolean checkFragile) {
            Block block = state.func_177230_c();
            if (!hostOnly) {
                Block resolved = RealisticFiniteFluidFunctions.getBlock(world, pos, state);
                if (resolved instanceof IRealisticFiniteFluid) {
                    int index = GeneralPurposeLogic.getFluidIndex(resolved);
                    if (index >= 0 && index == fluidIndex) {
                        boolean ocean = resolved == block
                                ? RealisticFiniteFluidFunctions.isOceanBlockSameIndex(null, null, state, index)
                                : RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, pos, null, index);
                        return ocean ? SimulationSystem.ArrayFluidGrid.CATEGORY_OCEAN
                                : SimulationSystem.ArrayFluidGrid.CATEGORY_FLUID;
                    }
                    return SimulationSystem.ArrayFluidGrid.CATEGORY_OTHER_FLUID;
                }
            } else if (block instanceof IRealisticFiniteFluid) {
                return SimulationSystem.ArrayFluidGrid.CATEGORY_AIR;
            }
            if (block.isAir(state, world, pos)) return SimulationSystem.ArrayFluidGrid.CATEGORY_AIR;
            if (checkFragile && FragileBlocks.isListed(state)) return SimulationSystem.ArrayFluidGrid.CATEGORY_FRAGILE;
            // A fluidlogged host holds the fluid in place, so it is entered like an empty cell and
            // never destroyed.
            if (faceMask(world, pos, state) != 0) return SimulationSystem.ArrayFluidGrid.CATEGORY_AIR;
            if (block.hasTileEntity(state)) return SimulationSystem.ArrayFluidGrid.CATEGORY_BLOCKED;
            if (RealisticFiniteFluidFunctions.isPistonBlock(block) || block instanceof BlockFarmland
                    || block instanceof BlockGrassPath || block instanceof BlockIce)
                return SimulationSystem.ArrayFluidGrid.CATEGORY_BLOCKED;
            Material material = state.func_185904_a();
            if (material.func_76224_d()) return SimulationSystem.ArrayFluidGrid.CATEGORY_OTHER_FLUID;
            if (!material.func_76220_a() || block.func_176200_f(world, pos))
                return SimulationSystem.ArrayFluidGrid.CATEGORY_REPLACEABLE;
            return SimulationSystem.ArrayFluidGrid.CATEGORY_SOLID;
        }

        /** Whether the face of {@code into} towards {@code from} is open in the mask (0 = all open). */
        public static boolean maskAllows(byte mask, BlockPos from, BlockPos into) {
            return mask == 0 || (mask & (1 << faceTowards(into, from).func_176745_a())) != 0;
        }

        /**
         * Entry verdict for a cell of this category: 0 = the fluid cannot enter, 1 = it enters an
         * empty cell, 3 = it enters only by destroying the block (a replaceable block, broken with
         * its drops).
         */
        public static int decide(byte category, boolean faceAllowed, int sourceLevel) {
            if (!faceAllowed || sourceLevel <= 0) return 0;
            if (category == SimulationSystem.ArrayFluidGrid.CATEGORY_AIR) return 1;
            if (category == SimulationSystem.ArrayFluidGrid.CATEGORY_REPLACEABLE) return 3;
            return 0;
        }

        /** World-read verdict of whether fluid from {@code from} may enter {@code into}; never writes. */
        public static int evaluate(IBlockAccess world, BlockPos into, BlockPos from, int sourceLevel, NewFluidType fluid) {
            if (!from.equals(into) && !facesAllowCrossing(world, from, into)) return 0;
            int fluidIndex = GeneralPurposeLogic.getFluidIndex(fluid.flowingBlock);
            TileEntityFluidPipe pipe = FluidCellTransfer.getPipe(world, into);
            if (pipe != null) return pipe.getLevel() == 0 && pipe.canAcceptFluid(fluidIndex) ? 1 : 0;
            IBlockState state = RealisticFiniteFluidFunctions.getBlockState(world, into);
            byte category = classifyCell(world, into, state, fluidIndex, false, false);
            return decide(category, maskAllows(faceMask(world, into, state), from, into), sourceLevel);
        }
    }

    // =============================================================================================

    /** The scheduled ticks of fluid blocks. */
    public static class FiniteFluidsUpdateTickLogic {

        /** Players within this distance keep a cell ticking while the budget is half used. */
        private static final double PLAYER_DISTANCE_TO_CALC = 64.0D;

        /**
         * The whole scheduled tick of a Forge fluid block (also reached from its random tick when it
         * is not an ocean cell). Forge fluids use one block for moving and settled cells.
         */
        public static void forgeBlockFluidUpdateTick(World world, BlockPos pos, IBlockState state, Random rand,
                                                     Block self, int tickRate, boolean isGaseous) {
            if (world.field_72995_K) return;
            if (SimulationSystem.FluidRegionManager.ownsCell(world, pos)) return;
            SimulationSystem.FluidAutoRegions.recordDemand(world, pos, state, self, isGaseous);
            int calcBefore = GeneralPurposeLogic.getCalc();
            long measurementStartNanos = SimulationSystem.FluidActivityTracker.begin();
            try {
                Block block = RealisticFiniteFluidFunctions.getBlock(world, pos, state);
                int fluidIndex = GeneralPurposeLogic.getFluidIndex(block);
                int level = RealisticFiniteFluidFunctions.getVolume(world, pos, state);
                if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, pos, state, fluidIndex)) {
                    oceanTick(world, pos, state, rand, block, tickRate, level, fluidIndex);
                    return;
                }
                if (deferIfOverBudget(world, pos, self, tickRate)) return;
                BlockPos posBelow = RealisticFiniteFluidFunctions.getPositionOnGravityDirection(pos, liquids.get(fluidIndex));
                Block belowBlock = RealisticFiniteFluidFunctions.getBlock(world, posBelow, null);
                flowingTick(world, pos, state, rand, self, tickRate, isGaseous, level, fluidIndex, posBelow, belowBlock);
            } finally {
                SimulationSystem.FluidActivityTracker.end(world, pos, measurementStartNanos, calcBefore);
            }
        }

        /**
         * Postpones the tick when the calc budget is used up, and reschedules the cell. Above 65 %
         * of the budget an enclosed thin cell waits; above 50 % an enclosed cell with no player near
         * waits. Returns true when the caller must do no flow work this tick.
         */
        public static boolean deferIfOverBudget(World world, BlockPos pos, Block self, int tickRate) {
            int calc = GeneralPurposeLogic.getCalc();
            int max = getMaxCalc();
            if (calc > max) {
                world.func_175684_a(pos, self, tickRate);
                return true;
            }
            if (calc <= max * 0.5F) return false;
            NewFluidType type = liquids.get(GeneralPurposeLogic.getFluidIndex(RealisticFiniteFluidFunctions.getBlock(world, pos, null)));
            BlockPos posBelow = RealisticFiniteFluidFunctions.getPositionOnGravityDirection(pos, type);
            Block belowBlock = RealisticFiniteFluidFunctions.getBlock(world, posBelow, null);
            // Only enclosed cells wait: not above air and with no air beside them.
            if (belowBlock == Blocks.field_150350_a || hasAdjacentHorizontal(world, pos, Blocks.field_150350_a)) return false;
            if (calc > max * 0.65F && RealisticFiniteFluidFunctions.getVolume(world, pos, null) < 2
                    && !(GeneralPurposeLogic.isFiniteFluid(world, posBelow, type)
                    && RealisticFiniteFluidFunctions.getVolume(world, posBelow, null) >= 7)) {
                world.func_175684_a(pos, self, tickRate);
                return true;
            }
            EntityPlayer nearestPlayer = world.func_184137_a(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(),
                    PLAYER_DISTANCE_TO_CALC, true);
            if (nearestPlayer == null) {
                world.func_175684_a(pos, self, tickRate);
                return true;
            }
            return false;
        }

        private static boolean hasAdjacentHorizontal(World world, BlockPos pos, Block target) {
            for (EnumFacing face : EnumFacing.field_176754_o) {
                if (RealisticFiniteFluidFunctions.getBlock(world, pos.func_177972_a(face), null) == target) return true;
            }
            return false;
        }

        /**
         * Movement tick of a moving cell ({@code level} is its volume, {@code posBelow} the cell
         * along its gravity). A thin cell resting on its own ocean is partly absorbed; then the cell
         * reacts with neighbouring fluids, or moves and keeps ticking, or settles.
         */
        public static void flowingTick(World world, BlockPos pos, IBlockState state, Random rand, Block self,
                                       int tickRate, boolean isGaseous, int level, int fluidIndex,
                                       BlockPos posBelow, Block belowBlock) {
            if (world.field_72995_K) return;
            // The ocean below takes half of a thin cell (integer division, so 1 becomes 0).
            if (!killswitchActive() && level < 2
                    && RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, posBelow, null, fluidIndex)) {
                int halved = level / 2;
                if (halved != level) {
                    RealisticFiniteFluidFunctions.setBlockState(world, pos,
                            RealisticFiniteFluidFunctions.setVolume(world, pos, state, halved));
                    level = halved;
                }
            }
            GeneralPurposeLogic.addCalc();

            NewFluidType type = liquids.get(fluidIndex);
            boolean reacted = self instanceof BlockLiquid
                    ? FluidWorldInteractions.VanillaFluidInteractions.interactWithNeighborLiquid(world, pos)
                    : interactByDensity(world, pos);
            if (reacted) return;
            if (type != null) {
                SimulationSystem.FluidGrid grid = SimulationSystem.FluidRegionManager.gridAt(world, pos);
                if (FiniteFluidsLogic.tryLiquidMove(grid, type, pos, level + 1)) {
                    // Moving fluid keeps ticking while the cell still holds it.
                    if (RealisticFiniteFluidFunctions.getBlock(world, pos, null) == self) {
                        world.func_175684_a(pos, self, tickRate);
                    }
                    return;
                }
            }

            // Only a cell that could not move settles.
            int resolvedIndex = resolveIndex(self, state, fluidIndex);
            NewFluidType settledType = liquids.get(resolvedIndex);
            if (settledType != null && settledType.stillBlock != self) {
                RealisticFiniteFluidFunctions.setBlockState(world, pos, RealisticFiniteFluidFunctions.setVolume(
                        null, null, settledType.stillBlock.func_176223_P(), level));
            } else {
                // A fluid with one block has no settled block to switch to; its settled checks run here.
                settledChecks(world, pos, self, level, resolvedIndex);
            }
            // On the same material the ocean border is checked one time in 60; otherwise always.
            if (RealisticFiniteFluidFunctions.getBlockState(world, pos).func_185904_a()
                    == RealisticFiniteFluidFunctions.getBlockState(world, posBelow).func_185904_a()) {
                if (rand.nextInt(60) == 0) {
                    OceanFluidsLogic.borderOceanCheck(world, posBelow, true);
                }
            } else {
                OceanFluidsLogic.borderOceanCheck(world, posBelow, true);
            }
        }

        /**
         * Scheduled tick of an ocean cell: it gives fluid, without losing any, to the cells along
         * its gravity and beside it (never against gravity). Nothing happens while the ocean
         * killswitch counts down.
         */
        public static void oceanTick(World world, BlockPos pos, IBlockState state, Random rand, Block self,
                                     int tickRate, int level, int fluidIndex) {
            if (world.field_72995_K || killswitchActive()) return;
            NewFluidType type = liquids.get(fluidIndex);
            if (type == null) return;
            BlockPos below = RealisticFiniteFluidFunctions.getPositionOnGravityDirection(pos, type);
            BlockPos above = RealisticFiniteFluidFunctions.getPositionAgainstGravityDirection(pos, type);
            for (EnumFacing face : EnumFacing.field_82609_l) {
                BlockPos dest = pos.func_177972_a(face);
                if (dest.equals(above) || !world.func_175667_e(dest)) continue;
                SimulationSystem.FluidGrid grid = SimulationSystem.FluidRegionManager.gridAt(world, dest);
                if (grid.isOcean(dest, type)) continue;
                int destLevel = grid.isSameFluid(dest, type) ? grid.getConceptualLevel(dest) : 0;
                int difference = FULL_LEVEL - destLevel;
                // Along gravity the ocean fills the cell; sideways it gives half the difference, as
                // between any two cells.
                int requested = dest.equals(below) ? difference : difference / 2;
                if (requested <= 0) continue;
                requested = Math.min(requested, FluidPhysics.scaleFlowUnits(requested, type));
                // transferUnits wakes both cells, so the ocean ticks again after giving.
                FluidCellTransfer.transferUnits(world, grid, type, pos, pos, true, FULL_LEVEL, dest, requested);
            }
        }

        /** Index for the type lookup: an unknown index falls back to water for water material, else lava. */
        public static int resolveIndex(Block self, IBlockState state, int fluidIndex) {
            if (fluidIndex != -1) return fluidIndex;
            System.out.println("RFF: Could not determine fluid index for block: " + self.getRegistryName()
                    + ". This block may be a custom fluid block not associated with a registered RFF fluid."
                    + " Falling back by material.");
            return state.func_185904_a() == Material.field_151586_h ? 0 : 1;
        }

        /** Settled cell: seeds hydrostatic pressure at the surface of its column. */
        public static void settledChecks(World world, BlockPos pos, Block self, int level, int fluidIndex) {
            NewFluidType type = liquids.get(fluidIndex);
            if (type == null) return;
            HydrostaticPressure.enqueueFromSettledCell(world, pos, type, level);
        }

        /** Calc budget per tick. */
        public static int getMaxCalc() {
            return maxCalc;
        }

        /**
         * Resets the calc counter at server start, so nothing counted in a previous world carries
         * over. The budget itself is the configured maxCalc.
         */
        public static void resetDynamicCalc() {
            GeneralPurposeLogic.resetCalc();
        }

        /**
         * A cell of a fluid that is not a vanilla liquid trades places with a different fluid along
         * its gravity when that fluid wants to go the other way (larger gravity for a falling fluid)
         * or, with the same gravity, is lighter. Returns whether the cells swapped.
         */
        public static boolean interactByDensity(World world, BlockPos pos) {
            int index = GeneralPurposeLogic.getFluidIndex(RealisticFiniteFluidFunctions.getBlock(world, pos, null));
            NewFluidType fluid = liquids.get(index);
            if (fluid == null) return false;
            int gravity = GeneralPurposeLogic.getFluidGravity(fluid);
            if (gravity == 0) return false;
            if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, pos, null, index)) return false;
            BlockPos next = RealisticFiniteFluidFunctions.getPositionOnGravityDirection(pos, fluid);
            if (!world.func_175667_e(next)) return false;
            int otherIndex = GeneralPurposeLogic.getFluidIndex(RealisticFiniteFluidFunctions.getBlock(world, next, null));
            if (otherIndex < 0 || otherIndex == index) return false;
            NewFluidType other = liquids.get(otherIndex);
            if (other == null || RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, next, null, otherIndex)) return false;
            if (!FluidPassability.facesAllowCrossing(world, pos, next)) return false;
            boolean swap;
            if (other.gravity != fluid.gravity) {
                swap = gravity < 0 ? other.gravity > fluid.gravity : other.gravity < fluid.gravity;
            } else {
                swap = gravity < 0 && FluidPhysics.getDensity(other) < FluidPhysics.getDensity(fluid);
            }
            if (!swap) return false;
            FluidWorldInteractions.VanillaFluidInteractions.flipLiquids(world, pos, next);
            return true;
        }
    }

    // =============================================================================================

    /** Moves fluid cells on a {@link SimulationSystem.FluidGrid}. */
    public static class FiniteFluidsLogic {

        /**
         * One move attempt of a non-ocean cell of {@code fluid} holding {@code conceptualLevel}
         * (1..8): first along gravity, as much as fits; then sideways, half the level difference to
         * each lower neighbour; a single level slips sideways only over an edge it can fall from.
         * Every move keeps the total and lowers level² + height, so a body settles. Returns true
         * when fluid moved (or a minor move was postponed under load).
         */
        public static boolean tryLiquidMove(SimulationSystem.FluidGrid grid, NewFluidType fluid, BlockPos pos,
                                            int conceptualLevel) {
            return moveCell(grid, fluid, pos, conceptualLevel, true);
        }

        /** The move rules; with {@code commit} false nothing is written and the answer is whether any move is possible. */
        static boolean moveCell(SimulationSystem.FluidGrid grid, NewFluidType fluid, BlockPos pos, int conceptualLevel,
                                boolean commit) {
            if (fluid == null) return false;
            int remaining = Math.min(conceptualLevel, FULL_LEVEL);
            if (remaining <= 0) return false;
            // A jet nozzle never gives fluid.
            if (grid.isJetNozzle(pos)) return false;
            int gravity = GeneralPurposeLogic.getFluidGravity(fluid);
            BlockPos below = gravity == 0 ? null : RealisticFiniteFluidFunctions.getPositionOnGravityDirection(pos, fluid);
            if (below != null && below.equals(pos)) below = null;
            boolean moved = false;

            // 1. Along gravity: as much as the cell below takes.
            if (below != null) {
                int units = transfer(grid, fluid, pos, remaining, below, remaining, commit);
                if (units > 0) {
                    if (!commit) return true;
                    moved = true;
                    remaining -= units;
                }
            }
            if (remaining <= 0) return moved;

            // 2. Sideways: half the level difference to each neighbour at least two levels lower.
            List<BlockPos> sides = sideNeighbours(pos, below);
            if (commit) orderSides(grid, fluid, pos, sides, gravity);
            for (BlockPos side : sides) {
                if (remaining < 2) break;
                int sideLevel = receivingLevel(grid, fluid, pos, remaining, side);
                if (sideLevel < 0) continue;
                int difference = remaining - sideLevel;
                if (difference < 2) continue;
                int requested = difference / 2;
                requested = Math.min(requested, FluidPhysics.scaleFlowUnits(requested, fluid));
                int units = transfer(grid, fluid, pos, remaining, side, requested, commit);
                if (units > 0) {
                    if (!commit) return true;
                    moved = true;
                    remaining -= units;
                }
            }

            // 3. A single level slips into an empty neighbour it can fall from (a minor move).
            if (remaining == 1 && !moved && below != null) {
                EnumFacing down = GeneralPurposeLogic.getFacingBetween(pos, below);
                for (BlockPos side : sides) {
                    if (receivingLevel(grid, fluid, pos, remaining, side) != 0) continue;
                    BlockPos sideBelow = side.func_177972_a(down);
                    int belowLevel = receivingLevel(grid, fluid, side, 1, sideBelow);
                    if (belowLevel < 0 || belowLevel >= FULL_LEVEL) continue;
                    if (!commit) return true;
                    // Under load the move is postponed; the cell counts as still moving.
                    if (grid.trySkipMinorMoveUnderLoad()) return true;
                    if (transfer(grid, fluid, pos, remaining, side, 1, true) > 0) {
                        moved = true;
                        remaining = 0;
                        break;
                    }
                }
            }

            // A full cell that stayed put with an empty cell against gravity: pressure may fill it.
            if (commit && !moved && remaining >= FULL_LEVEL && below != null) {
                BlockPos above = RealisticFiniteFluidFunctions.getPositionAgainstGravityDirection(pos, fluid);
                if (receivingLevel(grid, fluid, pos, remaining, above) == 0) grid.onHoleUnfilled(above, fluid);
            }
            return moved;
        }

        /** The four neighbours across the gravity axis (the horizontal ones without gravity). */
        private static List<BlockPos> sideNeighbours(BlockPos pos, @Nullable BlockPos below) {
            EnumFacing.Axis gravityAxis = below == null ? EnumFacing.Axis.Y
                    : GeneralPurposeLogic.getFacingBetween(pos, below).func_176740_k();
            List<BlockPos> sides = new ArrayList<BlockPos>(4);
            for (EnumFacing face : EnumFacing.field_82609_l) {
                if (face.func_176740_k() != gravityAxis) sides.add(pos.func_177972_a(face));
            }
            return sides;
        }

        /**
         * Shuffles the sides so no direction is favoured. A gas outdoors puts the downwind side first,
         * with a chance equal to the wind strength.
         */
        private static void orderSides(SimulationSystem.FluidGrid grid, NewFluidType fluid, BlockPos pos,
                                       List<BlockPos> sides, int gravity) {
            Random random = grid.getRandom();
            Collections.shuffle(sides, random);
            if (gravity <= 0) return;
            float strength = grid.getWindStrength(pos);
            if (strength <= 0F || random.nextFloat() >= strength) return;
            double angle = grid.getWindAngleRadians(pos);
            double windX = -Math.sin(angle), windZ = Math.cos(angle);
            int best = -1;
            double bestDot = 0;
            for (int i = 0; i < sides.size(); i++) {
                BlockPos side = sides.get(i);
                double dot = (side.func_177958_n() - pos.func_177958_n()) * windX + (side.func_177952_p() - pos.func_177952_p()) * windZ;
                if (dot > bestDot) {
                    bestDot = dot;
                    best = i;
                }
            }
            if (best > 0) sides.add(0, sides.remove(best));
        }

        /**
         * Level of {@code dest} as a receiver of fluid from {@code source}: its level when it holds
         * the same fluid, 0 when the fluid may enter it, -1 when it receives nothing (ocean, jet
         * outlet, closed face or blocked cell).
         */
        private static int receivingLevel(SimulationSystem.FluidGrid grid, NewFluidType fluid, BlockPos source,
                                          int sourceLevel, BlockPos dest) {
            if (grid.isJetOutlet(dest) || grid.isOcean(dest, fluid)) return -1;
            if (grid.isSameFluid(dest, fluid)) {
                return grid.facesAllowCrossing(source, dest) ? grid.getConceptualLevel(dest) : -1;
            }
            return grid.canEnter(source, dest, fluid, sourceLevel, false) ? 0 : -1;
        }

        /**
         * Moves up to {@code requested} units from {@code source} into {@code dest} on the grid and
         * returns how many moved (0 when a rule refuses). The destination is written first, so a
         * refused write leaves both cells as they were. Without {@code commit} only the amount that
         * would move is returned.
         */
        private static int transfer(SimulationSystem.FluidGrid grid, NewFluidType fluid, BlockPos source, int sourceLevel,
                                    BlockPos dest, int requested, boolean commit) {
            if (requested <= 0) return 0;
            int destLevel = receivingLevel(grid, fluid, source, sourceLevel, dest);
            if (destLevel < 0) return 0;
            int units = Math.min(Math.min(requested, sourceLevel), FULL_LEVEL - destLevel);
            if (units <= 0 || !commit) return Math.max(units, 0);
            if (destLevel == 0 && !grid.isSameFluid(dest, fluid) && !grid.canEnter(source, dest, fluid, sourceLevel, true)) return 0;
            if (!grid.setConceptualLevel(source, dest, fluid, destLevel + units)) return 0;
            int newSourceLevel = sourceLevel - units;
            if (newSourceLevel <= 0) {
                grid.clear(source);
            } else {
                grid.setConceptualLevel(source, source, fluid, newSourceLevel);
            }
            if (destLevel + units >= FULL_LEVEL) grid.onCellFull(dest, fluid);
            return units;
        }
    }

    // =============================================================================================

    /** Ocean cells: infinite sources of their fluid. */
    public static class OceanFluidsLogic {

        /**
         * A neighbour of an ocean cell changed: the ocean wakes to give into it, unless the
         * neighbour lies against gravity or is ocean of the same fluid. Nothing happens while the
         * ocean killswitch counts down.
         */
        public static void onOceanNeighborChanged(World world, BlockPos pos, BlockPos fromPos, int fluidIndex) {
            if (world.field_72995_K || killswitchActive()) return;
            NewFluidType type = liquids.get(fluidIndex);
            if (type == null) return;
            if (fromPos.equals(RealisticFiniteFluidFunctions.getPositionAgainstGravityDirection(pos, type))) return;
            if (RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, fromPos, null, fluidIndex)) return;
            wakeOcean(world, pos);
        }

        /**
         * Wakes the ocean cells around {@code pos} (and {@code pos} itself when {@code includeSelf}),
         * so each gives into the cells next to it on its next tick.
         */
        public static void borderOceanCheck(World world, BlockPos pos, boolean includeSelf) {
            if (world.field_72995_K || killswitchActive()) return;
            if (includeSelf && isOceanCell(world, pos)) wakeOcean(world, pos);
            for (EnumFacing face : EnumFacing.field_82609_l) {
                BlockPos neighbour = pos.func_177972_a(face);
                if (world.func_175667_e(neighbour) && isOceanCell(world, neighbour)) wakeOcean(world, neighbour);
            }
        }

        private static boolean isOceanCell(World world, BlockPos pos) {
            Block block = RealisticFiniteFluidFunctions.getBlock(world, pos, null);
            if (!(block instanceof IRealisticFiniteFluid)) return false;
            return RealisticFiniteFluidFunctions.isOceanBlockSameIndex(world, pos, null, GeneralPurposeLogic.getFluidIndex(block));
        }

        private static void wakeOcean(World world, BlockPos pos) {
            Block block = RealisticFiniteFluidFunctions.getBlock(world, pos, null);
            world.func_175684_a(pos, block, block.func_149738_a(world));
        }
    }
}
