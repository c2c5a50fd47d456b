// Stand-in for Minecraft 1.12.2's net.minecraft.util.text.ITextComponent: a chat text made of a
// component and appended siblings.
package net.minecraft.util.text;

import java.util.List;

public interface ITextComponent extends Iterable<ITextComponent> {
    /** setStyle */
    ITextComponent setStyle(Style style);

    /** getStyle */
    Style func_150256_b();

    /** appendText */
    ITextComponent func_150258_a(String text);

    /** appendSibling */
    ITextComponent func_150257_a(ITextComponent component);

    /** The text of this component alone, without siblings or formatting. */
    String getUnformattedComponentText();

    /** The text of this component and all its siblings, without formatting codes. */
    String getUnformattedText();

    /** The text of this component and all its siblings, with formatting codes. */
    String getFormattedText();

    List<ITextComponent> getSiblings();

    ITextComponent createCopy();
}
