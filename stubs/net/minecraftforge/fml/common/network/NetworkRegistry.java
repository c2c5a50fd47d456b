// Stand-in for Forge 1.12.2's net.minecraftforge.fml.common.network.NetworkRegistry: hands out the
// named network channels mods send their messages on.
package net.minecraftforge.fml.common.network;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;

public enum NetworkRegistry {
    INSTANCE;

    private final Map<String, SimpleNetworkWrapper> channels = new HashMap<String, SimpleNetworkWrapper>();

    /** A new channel of that name; each name can be taken once. */
    public synchronized SimpleNetworkWrapper newSimpleChannel(String name) {
        if (channels.containsKey(name)) {
            throw new IllegalStateException("The network channel " + name + " already exists");
        }
        SimpleNetworkWrapper channel = new SimpleNetworkWrapper(name);
        channels.put(name, channel);
        return channel;
    }

    /** Every channel made so far (for the stand-in network that carries packets). */
    public synchronized java.util.List<SimpleNetworkWrapper> getChannels() {
        return new java.util.ArrayList<SimpleNetworkWrapper>(channels.values());
    }

    /** The channel of that name (for the stand-in network that carries packets), or null. */
    @Nullable
    public synchronized SimpleNetworkWrapper getChannel(String name) {
        return channels.get(name);
    }
}
