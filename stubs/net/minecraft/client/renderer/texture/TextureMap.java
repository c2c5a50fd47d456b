// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.texture.TextureMap: the block
// texture atlas. Sprites are registered by name and stitched into a square grid of 16 x 16 pixel
// cells, which gives every sprite real U/V bounds; no image data is loaded or uploaded.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

public class TextureMap {

    public static final ResourceLocation field_110575_b = new ResourceLocation("minecraft", "textures/atlas/blocks.png");

    /** Every sprite in this stand-in is 16 x 16 pixels, the size of a block texture. */
    private static final int SPRITE_SIZE = 16;

    private final Map<String, TextureAtlasSprite> registered = new LinkedHashMap<String, TextureAtlasSprite>();
    private final Map<String, TextureAtlasSprite> stitched = new LinkedHashMap<String, TextureAtlasSprite>();
    private final TextureAtlasSprite missingImage = new TextureAtlasSprite("missingno");
    private int atlasSize;

    public TextureMap() {
        this.missingImage.func_110966_b(SPRITE_SIZE);
        this.missingImage.func_110969_c(SPRITE_SIZE);
        this.stitch();
    }

    /** Registers a sprite for the next stitch and returns it (the same object if already registered). */
    public TextureAtlasSprite func_174942_a(ResourceLocation location) {
        String name = location.toString();
        TextureAtlasSprite sprite = this.registered.get(name);
        if (sprite == null) {
            sprite = TextureAtlasSprite.func_176604_a(location);
            sprite.func_110966_b(SPRITE_SIZE);
            sprite.func_110969_c(SPRITE_SIZE);
            this.registered.put(name, sprite);
        }
        return sprite;
    }

    /** The stitched sprite with that name, or the missing sprite when there is none. */
    public TextureAtlasSprite func_110572_b(String iconName) {
        TextureAtlasSprite sprite = this.stitched.get(iconName);
        return sprite == null ? this.missingImage : sprite;
    }

    public TextureAtlasSprite func_174944_f() {
        return this.missingImage;
    }

    /**
     * Lays every registered sprite and the missing sprite out on a square grid of 16 x 16 cells,
     * row by row in registration order, with the missing sprite first. The atlas side is the
     * smallest power of two that holds them all.
     */
    public void stitch() {
        int count = this.registered.size() + 1;
        int cellsPerRow = 1;
        while (cellsPerRow * cellsPerRow < count) {
            cellsPerRow *= 2;
        }
        this.atlasSize = cellsPerRow * SPRITE_SIZE;
        this.stitched.clear();
        int cell = 0;
        this.place(this.missingImage, cell++, cellsPerRow);
        for (TextureAtlasSprite sprite : this.registered.values()) {
            this.place(sprite, cell++, cellsPerRow);
            this.stitched.put(sprite.func_94215_i(), sprite);
        }
    }

    private void place(TextureAtlasSprite sprite, int cell, int cellsPerRow) {
        int x = (cell % cellsPerRow) * SPRITE_SIZE;
        int y = (cell / cellsPerRow) * SPRITE_SIZE;
        sprite.initSprite(this.atlasSize, this.atlasSize, x, y);
    }

    /** Width and height of the stitched atlas in pixels. */
    public int getAtlasSize() {
        return this.atlasSize;
    }

    public Map<String, TextureAtlasSprite> getStitchedSprites() {
        return this.stitched;
    }
}
