// Stand-in for Hwyla's registrar (what stands behind mcp.mobius.waila.api.IWailaRegistrar): keeps the
// body providers and the NBT providers, each registered for a block or tile-entity class, and answers
// which of them apply to a block and its tile entity (the block or the tile entity is an instance of
// the target class), in the order they were registered.
package mcp.mobius.waila;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import mcp.mobius.waila.api.IWailaDataProvider;
import mcp.mobius.waila.api.IWailaRegistrar;

import net.minecraft.block.Block;
import net.minecraft.tileentity.TileEntity;

public class WailaRegistrar implements IWailaRegistrar {

    private final List<Registration> bodyProviders = new ArrayList<Registration>();
    private final List<Registration> nbtProviders = new ArrayList<Registration>();

    @Override
    public synchronized void registerBodyProvider(IWailaDataProvider dataProvider, Class<?> target) {
        this.bodyProviders.add(new Registration(dataProvider, target));
    }

    @Override
    public synchronized void registerNBTProvider(IWailaDataProvider dataProvider, Class<?> target) {
        this.nbtProviders.add(new Registration(dataProvider, target));
    }

    public synchronized List<IWailaDataProvider> getBodyProviders(Block block, @Nullable TileEntity tileEntity) {
        return matching(this.bodyProviders, block, tileEntity);
    }

    public synchronized List<IWailaDataProvider> getNBTProviders(Block block, @Nullable TileEntity tileEntity) {
        return matching(this.nbtProviders, block, tileEntity);
    }

    /** Each provider once, even when it was registered for more than one matching class. */
    private static List<IWailaDataProvider> matching(List<Registration> registrations, Block block,
            @Nullable TileEntity tileEntity) {
        List<IWailaDataProvider> providers = new ArrayList<IWailaDataProvider>();
        for (Registration registration : registrations) {
            boolean matches = registration.target.isInstance(block)
                    || tileEntity != null && registration.target.isInstance(tileEntity);
            if (matches && !providers.contains(registration.provider)) {
                providers.add(registration.provider);
            }
        }
        return providers;
    }

    private static final class Registration {
        final IWailaDataProvider provider;
        final Class<?> target;

        Registration(IWailaDataProvider provider, Class<?> target) {
            this.provider = provider;
            this.target = target;
        }
    }
}
