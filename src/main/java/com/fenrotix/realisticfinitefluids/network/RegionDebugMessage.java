/*
 * Sends a flat list of box corners to the client and stores it for the region debug overlay.
 * toBytes writes a length prefix and then each int. fromBytes reads them back and checks the
 * length. Handler then passes the decoded array to FluidClientEventHandler.setBoxes.
 */
package com.fenrotix.realisticfinitefluids.network;

import com.fenrotix.realisticfinitefluids.events.FluidClientEventHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Carries the boxes for the fluid region debug overlay to the client.
 */
public class RegionDebugMessage implements IMessage {
  /** Flat groups of six: minX,minY,minZ,maxX,maxY,maxZ. */
  public int[] boxCoordinates = new int[0];

  /**
   * No-argument constructor used when a message is decoded; fromBytes then fills boxCoordinates.
   */
  public RegionDebugMessage() {
  }

  public RegionDebugMessage(int[] boxCoordinates) {
    this.boxCoordinates = boxCoordinates;
  }

  @Override
  public void toBytes(ByteBuf buf) {
    // The count goes first so fromBytes knows how many ints follow; an empty array sends just this
    // zero.
    buf.writeInt(this.boxCoordinates.length);

    for (int coordinate : this.boxCoordinates) {
      buf.writeInt(coordinate);
    }
  }

  @Override
  public void fromBytes(ByteBuf buf) {
    int length = buf.readInt();
    // Reject malformed or oversized payloads.
    if (length < 0 || length > 1536 || length % 6 != 0) {
      // A bad length becomes an empty box list. The 1536-int cap allows at most 256 boxes of six
      // ints.
      length = 0;
    }
    this.boxCoordinates = new int[length];

    for (int i = 0; i < length; ++i) {
      this.boxCoordinates[i] = buf.readInt();
    }
  }

  public static class Handler implements IMessageHandler<RegionDebugMessage, IMessage> {
    @Override
    public IMessage onMessage(RegionDebugMessage message, MessageContext ctx) {
      // setBoxes runs inside a task handed to the client instance rather than directly in the
      // handler; returning null sends no reply.
      Minecraft.func_71410_x()
          .func_152344_a(() -> FluidClientEventHandler.setBoxes(message.boxCoordinates));
      return null;
    }
  }
}
