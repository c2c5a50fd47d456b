// Stand-in for Forge 1.12.2's net.minecraftforge.fml.common.eventhandler.EventPriority: the order in
// which subscribers run, first to last.
package net.minecraftforge.fml.common.eventhandler;

public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
