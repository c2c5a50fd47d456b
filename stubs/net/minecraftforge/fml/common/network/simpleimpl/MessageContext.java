// Stand-in for Forge 1.12.2's net.minecraftforge.fml.common.network.simpleimpl.MessageContext: where a
// received message is being handled.
package net.minecraftforge.fml.common.network.simpleimpl;

import net.minecraftforge.fml.relauncher.Side;

public class MessageContext {
    /** The side receiving the message. */
    public final Side side;

    public MessageContext(Side side) {
        this.side = side;
    }
}
