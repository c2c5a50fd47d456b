// Stand-in for Forge 1.12.2's net.minecraftforge.fml.common.event.FMLServerStoppingEvent: the event fired when the server begins to stop.
package net.minecraftforge.fml.common.event;

public class FMLServerStoppingEvent extends FMLEvent {
}
