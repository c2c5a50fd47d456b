// Stand-in for Minecraft 1.12.2's net.minecraft.util.datafix.IFixType: a kind of saved data that fixers apply to.
package net.minecraft.util.datafix;

public interface IFixType {
}
