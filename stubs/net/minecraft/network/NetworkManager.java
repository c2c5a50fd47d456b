// Stand-in for Minecraft 1.12.2's net.minecraft.network.NetworkManager: the connection a packet
// arrived on. The mod only passes it through (TileEntity.onDataPacket), so it carries nothing yet;
// the client/server connection job gives it a body.
package net.minecraft.network;

public class NetworkManager {
}
