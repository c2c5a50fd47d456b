// Stand-in for Hwyla's mcp.mobius.waila.api.IWailaConfigHandler: the tooltip configuration handed
// to data providers (the mod reads none of it).
package mcp.mobius.waila.api;

public interface IWailaConfigHandler {
}
