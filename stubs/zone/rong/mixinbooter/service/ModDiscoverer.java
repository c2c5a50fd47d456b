// Stand-in for MixinBooter's zone.rong.mixinbooter.service.ModDiscoverer: tells mixin connectors,
// before any mod is loaded, which mods are installed. Here the start says so in the system property
// `rff.mods` (comma-separated mod ids, e.g. "fluidlogged_api,waila").
package zone.rong.mixinbooter.service;

public class ModDiscoverer {

    public static boolean isModPresent(String modId) {
        String mods = System.getProperty("rff.mods", "");
        for (String id : mods.split(",")) {
            if (id.trim().equals(modId)) {
                return true;
            }
        }
        return false;
    }
}
