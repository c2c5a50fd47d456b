// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.entity.RenderManager: the viewer's
// position and view angles for this frame, the texture manager, and the entity renderers by class.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.entity.Entity;

public class RenderManager {

    public final Map<Class<? extends Entity>, Render<? extends Entity>> field_78729_o =
            new HashMap<Class<? extends Entity>, Render<? extends Entity>>();
    public TextureManager field_78724_e;
    public double field_78730_l;
    public double field_78731_m;
    public double field_78728_n;
    public float field_78735_i;
    public float field_78732_j;

    public RenderManager(TextureManager renderEngineIn) {
        this.field_78724_e = renderEngineIn;
    }

    /** The renderer registered for the entity's class or, failing that, its nearest superclass. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> Render<T> func_78713_a(Entity entityIn) {
        Class<?> type = entityIn.getClass();
        while (type != null && Entity.class.isAssignableFrom(type)) {
            Render<? extends Entity> render = this.field_78729_o.get(type);
            if (render != null) {
                return (Render<T>) render;
            }
            type = type.getSuperclass();
        }
        return null;
    }
}
