// Stand-in for Minecraft 1.12.2's net.minecraft.client.resources.IResourceManagerReloadListener:
// told when the client's resources are (re)loaded.
package net.minecraft.client.resources;

public interface IResourceManagerReloadListener {

    void func_110549_a(IResourceManager resourceManager);
}
