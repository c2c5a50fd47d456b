// Stand-in for Minecraft 1.12.2's net.minecraft.client.gui.FontRenderer: there are no glyphs here,
// so the stand-in font is monospaced at 6 pixels a character (the usual advance of a character in
// the game's font). Drawing records the text, and where the model-view matrix puts its origin,
// instead of drawing it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FontRenderer {

    private static final int CHARACTER_WIDTH = 6;

    private final List<String> drawnTexts = new ArrayList<String>();
    private final List<double[]> drawnPositions = new ArrayList<double[]>();

    /** Records the text and returns the x just past its end. */
    public int func_78276_b(String text, int x, int y, int color) {
        this.drawnTexts.add(text);
        this.drawnPositions.add(net.minecraft.client.renderer.GlStateManager.transform(x, y, 0.0D));
        return x + this.func_78256_a(text);
    }

    public int func_78256_a(String text) {
        return text == null ? 0 : text.length() * CHARACTER_WIDTH;
    }

    /** The texts drawn since the last clear, in order. */
    public List<String> getDrawnTexts() {
        return Collections.unmodifiableList(this.drawnTexts);
    }

    /** Where each drawn text's origin went through the model-view matrix, in the order drawn. */
    public List<double[]> getDrawnPositions() {
        return Collections.unmodifiableList(this.drawnPositions);
    }

    public void clearDrawnTexts() {
        this.drawnTexts.clear();
        this.drawnPositions.clear();
    }
}
