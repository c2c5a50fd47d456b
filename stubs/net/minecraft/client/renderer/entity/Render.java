// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.entity.Render: the base of an
// entity renderer. It decides visibility from the render distance and the camera's view volume,
// binds textures through the render manager's texture manager, and draws nothing itself.
package net.minecraft.client.renderer.entity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

public abstract class Render<T extends Entity> {

    protected final RenderManager field_76990_c;
    protected float field_76989_e;

    protected Render(RenderManager renderManager) {
        this.field_76990_c = renderManager;
    }

    /** Visible when within render distance of the camera and inside its view volume (or never frustum-culled). */
    public boolean func_177071_a(T livingEntity, ICamera camera, double camX, double camY, double camZ) {
        double dx = livingEntity.field_70165_t - camX;
        double dy = livingEntity.field_70163_u - camY;
        double dz = livingEntity.field_70161_v - camZ;
        return livingEntity.func_70112_a(dx * dx + dy * dy + dz * dz)
                && (livingEntity.field_70158_ak || camera.func_78546_a(livingEntity.func_174813_aQ()));
    }

    public void func_76986_a(T entity, double x, double y, double z, float entityYaw, float partialTicks) {
    }

    @Nullable
    protected abstract ResourceLocation func_110775_a(T entity);

    public void func_110776_a(ResourceLocation location) {
        this.field_76990_c.field_78724_e.func_110577_a(location);
    }
}
