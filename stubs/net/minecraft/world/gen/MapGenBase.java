// Stand-in for Minecraft 1.12.2's net.minecraft.world.gen.MapGenBase: the base of the carvers that
// shape a chunk's primer during generation. How a carver walks the chunks around the target is the
// generator job's part; the mod only reaches the cave carver's digBlock.
package net.minecraft.world.gen;

public class MapGenBase {
}
