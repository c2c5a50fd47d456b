// Stand-in for LaunchWrapper's net.minecraft.launchwrapper.IClassNameTransformer: a transformer
// that also maps class names; Mixin looks for one among the registered transformers.
package net.minecraft.launchwrapper;

public interface IClassNameTransformer {

    String unmapClassName(String name);
}
