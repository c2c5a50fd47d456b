// Stand-in for Forge 1.12.2's net.minecraftforge.client.event.ModelRegistryEvent: fired on the
// client when mods should register their model locations and loaders.
package net.minecraftforge.client.event;

import net.minecraftforge.fml.common.eventhandler.Event;

public class ModelRegistryEvent extends Event {
}
