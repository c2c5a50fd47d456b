// Stand-in for Forge 1.12.2's net.minecraftforge.fml.common.event.FMLInterModComms: messages one mod
// sends another, queued per receiving mod id until the receiver fetches them.
package net.minecraftforge.fml.common.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.ImmutableList;

public class FMLInterModComms {
    private static final Map<String, List<IMCMessage>> QUEUES = new HashMap<String, List<IMCMessage>>();

    public static boolean sendMessage(String modId, String key, String value) {
        synchronized (QUEUES) {
            List<IMCMessage> queue = QUEUES.get(modId);
            if (queue == null) {
                queue = new ArrayList<IMCMessage>();
                QUEUES.put(modId, queue);
            }
            queue.add(new IMCMessage(key, value));
        }
        return true;
    }

    /** The mod ids that have messages waiting. */
    public static Set<String> getReceivers() {
        synchronized (QUEUES) {
            return new HashSet<String>(QUEUES.keySet());
        }
    }

    /** Takes every message queued for the given mod id, oldest first. */
    public static ImmutableList<IMCMessage> fetchRuntimeMessages(String modId) {
        synchronized (QUEUES) {
            List<IMCMessage> queue = QUEUES.remove(modId);
            return queue == null ? ImmutableList.<IMCMessage>of() : ImmutableList.copyOf(queue);
        }
    }

    public static final class IMCMessage {
        public final String key;
        private final String value;

        IMCMessage(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public boolean isStringMessage() {
            return true;
        }

        public String getStringValue() {
            return value;
        }
    }
}
