package com.fenrotix.realisticfinitefluids;

import com.fenrotix.realisticfinitefluids.commands.CommandFluidAudit;
import com.fenrotix.realisticfinitefluids.commands.CommandFluidKillswitch;
import com.fenrotix.realisticfinitefluids.commands.CommandRffRegion;
import com.fenrotix.realisticfinitefluids.commands.CommandRffSim;
import com.fenrotix.realisticfinitefluids.commands.CommandRffStats;
import com.fenrotix.realisticfinitefluids.events.FluidEventHandler;
import com.fenrotix.realisticfinitefluids.features.FluidCellTransfer;
import com.fenrotix.realisticfinitefluids.features.FluidJetManager;
import com.fenrotix.realisticfinitefluids.features.FluidPumpRegistry;
import com.fenrotix.realisticfinitefluids.features.HydrostaticPressure;
import com.fenrotix.realisticfinitefluids.features.OceanSealer;
import com.fenrotix.realisticfinitefluids.features.PumpChunkLoadingCallback;
import com.fenrotix.realisticfinitefluids.features.SimulationSystem;
import com.fenrotix.realisticfinitefluids.init.ModContent;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.proxy.CommonProxy;
import com.fenrotix.realisticfinitefluids.util.RFFFluidFixer;

import net.minecraft.util.datafix.FixTypes;
import net.minecraftforge.common.ForgeChunkManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ModFixs;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.SidedProxy;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPostInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.event.FMLServerStoppingEvent;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.relauncher.Side;

/**
 * The modid string is also the DataFixer id in preInit. Changing one without the other splits the
 * fix versioning from the mod.
 */
@Mod(modid = "realisticfinitefluids", name="Realistic Finite Fluids", version = "3.0.0", acceptedMinecraftVersions = "[1.12.2]")
public class RealisticFiniteFluids {
        
        /**
         * FML fills this before preInit. init() passes it to ForgeChunkManager as the mod object,
         * so it must not be replaced.
         */
        @Mod.Instance
        public static RealisticFiniteFluids instance;
        
        /**
         * FML picks one of these classes by side using the fully qualified names. Renaming or
         * moving a proxy class needs these strings updated too.
         */
        @SidedProxy(clientSide = "com.fenrotix.realisticfinitefluids.proxy.ClientProxy", serverSide = "com.fenrotix.realisticfinitefluids.proxy.CommonProxy")
        public static CommonProxy proxy;

        // Pre-init 
        @Mod.EventHandler 
        public void preInit(FMLPreInitializationEvent event) { 
            // DataFixer registration for NBT backwards compatibility.
            // The 'init' method returns a ModFixs object we can use to register fixers.
            ModFixs modFixs = FMLCommonHandler.instance().getDataFixer().init("realisticfinitefluids", 2); // 2 is the mod's data version for fixer purposes.

            // Register our specific fixer for migrating old fluid data.
            modFixs.registerFix(FixTypes.CHUNK, new RFFFluidFixer());
            // Config 
            FiniteFluidLogic.initFiniteFluidVariables(); 

            // Events 
            MinecraftForge.EVENT_BUS.register(FluidEventHandler.class); 

            // This flag is read only once, in preInit, after initFiniteFluidVariables has loaded
            // it. Changing it later in the session does not register or unregister the
            // displacement handler.
            if (FiniteFluidLogic.fluidDisplacement) { 
                    MinecraftForge.EVENT_BUS.register(FluidEventHandler.FluidDisplacement.class); 
            } 

            // Sealed ocean depth chunk tracking 
            MinecraftForge.EVENT_BUS.register(new OceanSealer.SealedChunkTracker());

            // Register HWYLA sponge provider
            net.minecraftforge.fml.common.event.FMLInterModComms.sendMessage(
                    "waila", "register",
                    "com.fenrotix.realisticfinitefluids.compat.HwylaSpongeProvider.register");

            // Networking — region debug overlay (S2C on "rff_debug").
            NETWORK.registerMessage(com.fenrotix.realisticfinitefluids.network.RegionDebugMessage.Handler.class,
                    com.fenrotix.realisticfinitefluids.network.RegionDebugMessage.class, 0, Side.CLIENT);
        } 

        // Init 
        @Mod.EventHandler 
        public void init(FMLInitializationEvent event) {
            // Register the chunk loading callback for pumps.
            ForgeChunkManager.setForcedChunkLoadingCallback(instance, new PumpChunkLoadingCallback());
        } 

        // Post-init 
        @Mod.EventHandler 
        public void postInit(FMLPostInitializationEvent event) { 
            // Other mods fill the ore dictionary by init, so the nugget lookups find them here.
            ModContent.registerSmelting();
        } 

        // Live commands
        @Mod.EventHandler 
        public void serverStarting(FMLServerStartingEvent event) { 
                // Start kill switch
                event.registerServerCommand(new CommandFluidKillswitch());
                // Only load Audit command if debug is true
        		if(FiniteFluidLogic.logDebug) {
        			// Debug-only commands depend on logDebug as read when the server starts.
        			// Toggling it afterwards needs a restart for these to appear or disappear.
        			event.registerServerCommand(new CommandFluidAudit());
        		}
                // Only load Simulation command if debug is true
                if(FiniteFluidLogic.logDebug) {
                        event.registerServerCommand(new CommandRffSim());
                }
                // Only load stats and region overlay commands if debug is true
                if(FiniteFluidLogic.logDebug) {
                        event.registerServerCommand(new CommandRffStats());
                }
                if(FiniteFluidLogic.logDebug) {
                        event.registerServerCommand(new CommandRffRegion());
                }
                // The dynamic calculation is reset on every server start. State from a previous
                // world in the same process is not carried over.
                FiniteFluidLogic.FiniteFluidsUpdateTickLogic.resetDynamicCalc();
                // Reset region/jet/pump state at server start so pending jobs and
                // stale map entries don't leak into a freshly loaded world.
                SimulationSystem.FluidRegionManager.stopAll();
                // These clears repeat the ones in serverStopping. A new world therefore starts
                // empty even if the stopping hook did not run.
                HydrostaticPressure.clearAll();
                FluidJetManager.clearAll();
                FluidPumpRegistry.clearAll();
                FluidCellTransfer.clearPendingSpills();
                // Reset fragile block state across world loads.
                com.fenrotix.realisticfinitefluids.features.FragileBlocks.clearAll();
        } 

        @Mod.EventHandler 
        public void serverStopping(FMLServerStoppingEvent event) { 
                // Stop the simulation and clear pending state
                SimulationSystem.FluidRegionManager.stopAll();
                HydrostaticPressure.clearAll();
                FluidJetManager.clearAll();
                FluidPumpRegistry.clearAll();
                FluidCellTransfer.clearPendingSpills();
                // Drop tracked debug viewers.
                SimulationSystem
                        .FluidRegionManager.clearDebugViewers();
                // Debug viewers are dropped only on stop, unlike the other state, which is also
                // cleared on start.
                com.fenrotix.realisticfinitefluids.features.FragileBlocks.clearAll();
        } 

        /**
         * Simple network channel used by the region debug overlay to send
         * messages from the server to clients.
         */
        public static final SimpleNetworkWrapper NETWORK =
                NetworkRegistry.INSTANCE.newSimpleChannel("rff_debug");
}
