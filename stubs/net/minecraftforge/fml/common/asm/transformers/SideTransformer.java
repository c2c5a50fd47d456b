// Stand-in for Forge 1.12.2's net.minecraftforge.fml.common.asm.transformers.SideTransformer: FML's side
// rule. A class marked @SideOnly for the other side cannot be loaded (loading it throws); fields and
// methods marked @SideOnly for the other side are taken out of the class before it is defined.
package net.minecraftforge.fml.common.asm.transformers;

import java.util.Iterator;
import java.util.List;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraftforge.fml.relauncher.FMLLaunchHandler;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

public class SideTransformer implements IClassTransformer {
    private static final String SIDE_ONLY = "Lnet/minecraftforge/fml/relauncher/SideOnly;";

    private final String side = FMLLaunchHandler.side().name();

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) {
            return null;
        }
        ClassNode classNode = new ClassNode();
        new ClassReader(basicClass).accept(classNode, 0);
        if (isOtherSide(classNode.visibleAnnotations)) {
            throw new RuntimeException("Attempted to load class " + transformedName + " for invalid side " + side);
        }
        boolean changed = false;
        for (Iterator<FieldNode> it = classNode.fields.iterator(); it.hasNext(); ) {
            if (isOtherSide(it.next().visibleAnnotations)) {
                it.remove();
                changed = true;
            }
        }
        // Only the marked methods are removed; unlike Forge, which also strips the lambda bodies
        // that removed methods reference, this stub leaves those synthetic lambda methods in the
        // class.
        for (Iterator<MethodNode> it = classNode.methods.iterator(); it.hasNext(); ) {
            if (isOtherSide(it.next().visibleAnnotations)) {
                it.remove();
                changed = true;
            }
        }
        if (!changed) {
            return basicClass;
        }
        ClassWriter writer = new ClassWriter(0);
        classNode.accept(writer);
        return writer.toByteArray();
    }

    /** Whether the annotations hold @SideOnly(x) with x not this side. */
    private boolean isOtherSide(List<AnnotationNode> annotations) {
        if (annotations == null) {
            return false;
        }
        for (AnnotationNode annotation : annotations) {
            if (SIDE_ONLY.equals(annotation.desc) && annotation.values != null) {
                for (int i = 0; i + 1 < annotation.values.size(); i += 2) {
                    if ("value".equals(annotation.values.get(i))) {
                        String[] enumValue = (String[]) annotation.values.get(i + 1);
                        return !side.equals(enumValue[1]);
                    }
                }
            }
        }
        return false;
    }
}
