// Stand-in for Forge 1.12.2's net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper:
// one network channel. Each message class gets a one-byte discriminator and a handler on its receiving
// side. Sending writes the discriminator and the message's bytes into a packet and queues it for the
// receiving player; the stand-in network takes queued packets and hands them to receive() on the
// other side, which decodes them and runs the handler.
package net.minecraftforge.fml.common.network.simpleimpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.relauncher.Side;

public class SimpleNetworkWrapper {
    private final String channelName;
    private final Map<Class<? extends IMessage>, Byte> discriminators = new IdentityHashMap<Class<? extends IMessage>, Byte>();
    private final Map<Byte, Registration<?, ?>> registrations = new HashMap<Byte, Registration<?, ?>>();
    private final List<Packet> outbound = new ArrayList<Packet>();

    public SimpleNetworkWrapper(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    public synchronized <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> messageHandler, Class<REQ> requestMessageType,
            int discriminator, Side side) {
        byte id = (byte) discriminator;
        discriminators.put(requestMessageType, id);
        registrations.put(id, new Registration<REQ, REPLY>(requestMessageType, messageHandler, side));
    }

    /** Queues the message for the player's client. */
    public synchronized void sendTo(IMessage message, EntityPlayerMP player) {
        outbound.add(new Packet(player, encode(message)));
    }

    /** Takes the packets queued for clients so far, oldest first (for the stand-in network). */
    public synchronized List<Packet> takeOutbound() {
        List<Packet> taken = new ArrayList<Packet>(outbound);
        outbound.clear();
        return taken;
    }

    private byte[] encode(IMessage message) {
        Byte id = discriminators.get(message.getClass());
        if (id == null) {
            throw new IllegalArgumentException("Message class " + message.getClass().getName()
                    + " is not registered on channel " + channelName);
        }
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(id);
        message.toBytes(buf);
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        return data;
    }

    /**
     * Decodes a packet received on the given side and runs its handler there; returns the handler's
     * reply (or null).
     */
    public IMessage receive(byte[] data, Side receivingSide) {
        ByteBuf buf = Unpooled.wrappedBuffer(data);
        byte id = buf.readByte();
        Registration<?, ?> registration;
        synchronized (this) {
            registration = registrations.get(id);
        }
        if (registration == null || registration.side != receivingSide) {
            throw new IllegalArgumentException("No " + receivingSide + " handler for discriminator " + id
                    + " on channel " + channelName);
        }
        return registration.handle(buf, new MessageContext(receivingSide));
    }

    /** A packet waiting to be carried to a player's client. */
    public static final class Packet {
        public final EntityPlayerMP target;
        public final byte[] data;

        Packet(EntityPlayerMP target, byte[] data) {
            this.target = target;
            this.data = data;
        }
    }

    private static final class Registration<REQ extends IMessage, REPLY extends IMessage> {
        final Class<REQ> messageType;
        final Class<? extends IMessageHandler<REQ, REPLY>> handlerType;
        final Side side;
        /** Created on first use, so a side that never receives the message never loads its handler. */
        private IMessageHandler<REQ, REPLY> handler;

        Registration(Class<REQ> messageType, Class<? extends IMessageHandler<REQ, REPLY>> handlerType, Side side) {
            this.messageType = messageType;
            this.handlerType = handlerType;
            this.side = side;
        }

        synchronized REPLY handle(ByteBuf buf, MessageContext context) {
            if (handler == null) {
                handler = newInstance(handlerType);
            }
            REQ message = newInstance(messageType);
            message.fromBytes(buf);
            return handler.onMessage(message, context);
        }

        private static <T> T newInstance(Class<? extends T> type) {
            try {
                java.lang.reflect.Constructor<? extends T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create " + type.getName(), e);
            }
        }
    }
}
