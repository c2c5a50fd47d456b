// Stand-in for Forge 1.12.2's net.minecraftforge.fml.common.event.FMLEvent: the base of the mod
// lifecycle events the loader hands to @Mod.EventHandler methods.
package net.minecraftforge.fml.common.event;

public abstract class FMLEvent {
}
