// Stand-in for Forge 1.12.2's net.minecraftforge.fml.client.registry.ClientRegistry: here only the
// binding of a tile-entity special renderer to a tile-entity class.
package net.minecraftforge.fml.client.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.tileentity.TileEntity;

public class ClientRegistry {

    private static final Map<Class<? extends TileEntity>, TileEntitySpecialRenderer<? extends TileEntity>> RENDERERS =
            new LinkedHashMap<Class<? extends TileEntity>, TileEntitySpecialRenderer<? extends TileEntity>>();

    public static <T extends TileEntity> void bindTileEntitySpecialRenderer(Class<T> tileEntityClass,
            TileEntitySpecialRenderer<? super T> specialRenderer) {
        RENDERERS.put(tileEntityClass, specialRenderer);
    }

    /** The renderer bound to the tile entity's class or, failing that, its nearest superclass. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends TileEntity> TileEntitySpecialRenderer<T> getSpecialRenderer(TileEntity tileEntity) {
        Class<?> type = tileEntity.getClass();
        while (type != null && TileEntity.class.isAssignableFrom(type)) {
            TileEntitySpecialRenderer<? extends TileEntity> renderer = RENDERERS.get(type);
            if (renderer != null) {
                return (TileEntitySpecialRenderer<T>) renderer;
            }
            type = type.getSuperclass();
        }
        return null;
    }
}
