// Stand-in for Hwyla's mcp.mobius.waila.api.IWailaPlugin: a plugin class (annotated @WailaPlugin)
// that is handed the registrar once at start-up.
package mcp.mobius.waila.api;

public interface IWailaPlugin {

    void register(IWailaRegistrar registrar);
}
