// Stand-in for LaunchWrapper's net.minecraft.launchwrapper.IClassTransformer: a transformer that
// LaunchClassLoader runs over the bytes of every class it defines (Mixin's Proxy is one).
package net.minecraft.launchwrapper;

public interface IClassTransformer {

    byte[] transform(String name, String transformedName, byte[] basicClass);
}
