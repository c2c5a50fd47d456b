// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.culling.ICamera: a view volume that
// tells whether a box can be seen.
package net.minecraft.client.renderer.culling;

import net.minecraft.util.math.AxisAlignedBB;

public interface ICamera {

    boolean func_78546_a(AxisAlignedBB bb);

    void func_78547_a(double xIn, double yIn, double zIn);
}
