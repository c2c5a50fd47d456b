// Stand-in for Minecraft 1.12.2's net.minecraft.client.resources.IResourceManager: the client's
// resource packs. The mod only receives it in reload callbacks and reads nothing from it.
package net.minecraft.client.resources;

public interface IResourceManager {
}
