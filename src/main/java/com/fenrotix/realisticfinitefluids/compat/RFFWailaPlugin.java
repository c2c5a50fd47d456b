package com.fenrotix.realisticfinitefluids.compat;

import com.fenrotix.realisticfinitefluids.blocks.BlockAdvancedFluidPump;
import com.fenrotix.realisticfinitefluids.blocks.BlockFluidPipe;
import com.fenrotix.realisticfinitefluids.blocks.BlockFluidPump;
import com.fenrotix.realisticfinitefluids.blocks.BlockPurgeValve;

import mcp.mobius.waila.api.IWailaPlugin;
import mcp.mobius.waila.api.IWailaRegistrar;
import mcp.mobius.waila.api.WailaPlugin;

/**
 * The WAILA/HWYLA plugin entry point. Annotated {@link WailaPlugin} so the
 * plugin is discovered and {@link IWailaPlugin#register(IWailaRegistrar)} is
 * called, registering the body and NBT providers for the pipe, pump and valve
 * blocks.
 */
@WailaPlugin
public class RFFWailaPlugin implements IWailaPlugin {

	/**
	 * One provider instance serves all four block classes. It picks what to write from the tile
	 * entity type and what to show from the block type. Each class gets both a body and an NBT
	 * registration.
	 */
	@Override
	public void register(IWailaRegistrar registrar) {
		RFFWailaProvider provider = new RFFWailaProvider();
		registrar.registerBodyProvider(provider, BlockFluidPipe.class);
		registrar.registerNBTProvider(provider, BlockFluidPipe.class);
		registrar.registerBodyProvider(provider, BlockFluidPump.class);
		registrar.registerNBTProvider(provider, BlockFluidPump.class);
		registrar.registerBodyProvider(provider, BlockAdvancedFluidPump.class);
		registrar.registerNBTProvider(provider, BlockAdvancedFluidPump.class);
		registrar.registerBodyProvider(provider, BlockPurgeValve.class);
		registrar.registerNBTProvider(provider, BlockPurgeValve.class);
	}
}
