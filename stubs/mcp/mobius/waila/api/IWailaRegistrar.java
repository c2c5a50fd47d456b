// Stand-in for Hwyla's mcp.mobius.waila.api.IWailaRegistrar: where plugins register tooltip body
// providers and server-side NBT providers for a block or tile-entity class.
package mcp.mobius.waila.api;

public interface IWailaRegistrar {

    void registerBodyProvider(IWailaDataProvider dataProvider, Class<?> target);

    void registerNBTProvider(IWailaDataProvider dataProvider, Class<?> target);
}
