// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.texture.TextureManager: binding a
// texture records which one is bound (and how many binds there were); nothing is uploaded.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

public class TextureManager {

    private ResourceLocation boundTexture;
    private int bindCount;

    public void func_110577_a(ResourceLocation resource) {
        this.boundTexture = resource;
        this.bindCount++;
    }

    public ResourceLocation getBoundTexture() {
        return this.boundTexture;
    }

    public int getBindCount() {
        return this.bindCount;
    }
}
