// Stand-in for Minecraft 1.12.2's net.minecraft.client.resources.I18n: the client's translation.
// The stand-in client loads the same language files as the common translation table, so this
// translates and formats through net.minecraft.util.text.translation.I18n.
package net.minecraft.client.resources;

public class I18n {

    public static String func_135052_a(String translateKey, Object... parameters) {
        return net.minecraft.util.text.translation.I18n.func_74837_a(translateKey, parameters);
    }
}
