// Stand-in for Minecraft 1.12.2's net.minecraft.util.datafix.IFixableData: a fixer that upgrades saved
// data written before a given data version.
package net.minecraft.util.datafix;

import net.minecraft.nbt.NBTTagCompound;

public interface IFixableData {
    /** getFixVersion: data older than this version is fixed */
    int func_188216_a();

    /** fixTagCompound */
    NBTTagCompound func_188217_a(NBTTagCompound compound);
}
