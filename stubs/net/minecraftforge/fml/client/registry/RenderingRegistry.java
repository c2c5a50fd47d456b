// Stand-in for Forge 1.12.2's net.minecraftforge.fml.client.registry.RenderingRegistry: remembers
// the entity renderer factories mods register and creates the renderers into a render manager.
package net.minecraftforge.fml.client.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;

public class RenderingRegistry {

    private static final Map<Class<? extends Entity>, IRenderFactory<? extends Entity>> ENTITY_RENDERERS =
            new LinkedHashMap<Class<? extends Entity>, IRenderFactory<? extends Entity>>();

    public static <T extends Entity> void registerEntityRenderingHandler(Class<T> entityClass,
            IRenderFactory<? super T> renderFactory) {
        ENTITY_RENDERERS.put(entityClass, renderFactory);
    }

    /** Creates a renderer from every registered factory and puts it into the manager's map. */
    public static void loadEntityRenderers(RenderManager manager) {
        for (Map.Entry<Class<? extends Entity>, IRenderFactory<? extends Entity>> entry : ENTITY_RENDERERS.entrySet()) {
            Render<? extends Entity> renderer = entry.getValue().createRenderFor(manager);
            manager.field_78729_o.put(entry.getKey(), renderer);
        }
    }
}
