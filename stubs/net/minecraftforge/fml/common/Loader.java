// Stand-in for Forge 1.12.2's net.minecraftforge.fml.common.Loader (with the parts of FML's mod
// discovery and load controller it drives): finds the mods on the class path (an entry holding
// mcmod.info at its root; its classes are read with ASM for their annotations, not loaded), builds
// each @Mod class, fills @Mod.Instance and @SidedProxy fields, registers the @Mod.EventBusSubscriber
// classes of the running side, loads the mods' en_us.lang, and fires the lifecycle in Forge's order:
// pre-init, the registry events (blocks, items, sound events, entity entries), init, IMC delivery
// (with Hwyla, when "waila" is present, given the @WailaPlugin classes found and its messages),
// post-init; later server starting (with Weather2's command, when "weather2" is present) and stopping. It answers which mods are loaded (the mods found
// plus the ids in the system property `rff.mods`, which MixinBooter's stand-in also reads).
package net.minecraftforge.fml.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;

import com.google.common.io.ByteStreams;

import mcp.mobius.waila.Waila;
import mcp.mobius.waila.api.WailaPlugin;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.translation.LanguageMap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.event.FMLEvent;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLInterModComms;
import net.minecraftforge.fml.common.event.FMLPostInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.event.FMLServerStoppingEvent;
import net.minecraftforge.fml.common.registry.EntityEntry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.relauncher.FMLLaunchHandler;
import net.minecraftforge.fml.relauncher.Side;
import weather2.CommandWind;

public class Loader {
    private static final Set<String> LOADED_MOD_IDS = Collections.synchronizedSet(new LinkedHashSet<String>());
    private static final String MOD = Type.getDescriptor(Mod.class);
    private static final String SUBSCRIBER = Type.getDescriptor(Mod.EventBusSubscriber.class);
    private static final String INSTANCE = Type.getDescriptor(Mod.Instance.class);
    private static final String PROXY = Type.getDescriptor(SidedProxy.class);
    private static final String WAILA_PLUGIN = Type.getDescriptor(WailaPlugin.class);

    private static final List<Object> MODS = new ArrayList<Object>();

    public static boolean isModLoaded(String modid) {
        return LOADED_MOD_IDS.contains(modid);
    }

    /** Called by the stand-in loader for each mod it finds. */
    public static void addLoadedMod(String modid) {
        LOADED_MOD_IDS.add(modid);
    }

    /**
     * Finds, builds and loads every mod on the class path, from construction to post-init. Only the
     * first call loads (a client loads the mods before it starts its integrated server).
     */
    public static synchronized void loadMods() throws Exception {
        if (!MODS.isEmpty()) {
            return;
        }
        Side side = FMLLaunchHandler.side();
        FMLCommonHandler.instance().setSide(side);
        for (String id : System.getProperty("rff.mods", "").split(",")) {
            if (!id.trim().isEmpty()) {
                addLoadedMod(id.trim());
            }
        }
        ClassLoader loader = Loader.class.getClassLoader();
        List<String> wailaPlugins = new ArrayList<String>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            List<ClassNode> classes = scan(new File(entry));
            if (classes == null) {
                continue;
            }
            Object entryMod = null;
            List<ClassNode> fieldHolders = new ArrayList<ClassNode>();
            for (ClassNode node : classes) {
                AnnotationNode mod = annotation(node.visibleAnnotations, MOD);
                if (mod != null) {
                    String modid = (String) value(mod, "modid", "");
                    Object instance = Class.forName(name(node), true, loader).getDeclaredConstructor().newInstance();
                    entryMod = entryMod == null ? instance : entryMod;
                    MODS.add(instance);
                    addLoadedMod(modid);
                    System.out.println("[FML] Found mod " + modid + " (" + name(node) + ") in " + entry);
                    InputStream lang = loader.getResourceAsStream("assets/" + modid + "/lang/en_us.lang");
                    if (lang != null) {
                        LanguageMap.inject(lang);
                    }
                }
                for (FieldNode field : node.fields) {
                    if (annotation(field.visibleAnnotations, INSTANCE) != null
                            || annotation(field.visibleAnnotations, PROXY) != null) {
                        fieldHolders.add(node);
                        break;
                    }
                }
            }
            for (ClassNode node : fieldHolders) {
                fillFields(Class.forName(name(node), true, loader), entryMod, side, loader);
            }
            for (ClassNode node : classes) {
                // Hwyla, when installed, registers the @WailaPlugin classes it finds.
                if (isModLoaded("waila") && annotation(node.visibleAnnotations, WAILA_PLUGIN) != null) {
                    wailaPlugins.add(name(node));
                }
                AnnotationNode subscriber = annotation(node.visibleAnnotations, SUBSCRIBER);
                if (subscriber != null && sides(subscriber).contains(side.name())) {
                    MinecraftForge.EVENT_BUS.register(Class.forName(name(node), true, loader));
                    System.out.println("[FML] Event bus subscriber " + name(node));
                }
            }
        }

        fire(new FMLPreInitializationEvent());
        MinecraftForge.EVENT_BUS.post(new RegistryEvent.Register<Block>(new ResourceLocation("minecraft:blocks"), ForgeRegistries.BLOCKS));
        // Blocks get their numeric ids as they enter the registry.
        for (Block block : ForgeRegistries.BLOCKS.getValues()) {
            Block.registerId(block);
        }
        MinecraftForge.EVENT_BUS.post(new RegistryEvent.Register<Item>(new ResourceLocation("minecraft:items"), ForgeRegistries.ITEMS));
        MinecraftForge.EVENT_BUS.post(new RegistryEvent.Register<SoundEvent>(new ResourceLocation("minecraft:soundevents"), ForgeRegistries.SOUND_EVENTS));
        MinecraftForge.EVENT_BUS.post(new RegistryEvent.Register<EntityEntry>(new ResourceLocation("minecraft:entities"), ForgeRegistries.ENTITIES));
        fire(new FMLInitializationEvent());
        // IMC: messages stay queued for the mods that are present (they fetch them); the rest are dropped.
        // Hwyla, when installed, gets its messages together with the plugins found.
        for (String receiver : FMLInterModComms.getReceivers()) {
            if (!isModLoaded(receiver)) {
                FMLInterModComms.fetchRuntimeMessages(receiver);
            }
        }
        if (isModLoaded("waila")) {
            Waila.load(wailaPlugins, FMLInterModComms.fetchRuntimeMessages("waila"), loader);
        }
        fire(new FMLPostInitializationEvent());
    }

    /** Fires server starting; the caller takes the commands registered through the event. */
    public static FMLServerStartingEvent serverStarting(MinecraftServer server) throws Exception {
        FMLServerStartingEvent event = new FMLServerStartingEvent(server);
        fire(event);
        // Weather2, when installed, adds its wind command.
        if (isModLoaded("weather2")) {
            event.registerServerCommand(new CommandWind());
        }
        return event;
    }

    public static void serverStopping() throws Exception {
        fire(new FMLServerStoppingEvent());
    }

    /** Calls each mod's @Mod.EventHandler methods that take this kind of event. */
    private static void fire(FMLEvent event) throws Exception {
        for (Object mod : MODS) {
            for (Method method : mod.getClass().getMethods()) {
                if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(mod, event);
                }
            }
        }
    }

    private static void fillFields(Class<?> owner, Object entryMod, Side side, ClassLoader loader) throws Exception {
        for (Field field : owner.getDeclaredFields()) {
            field.setAccessible(true);
            Mod.Instance instance = field.getAnnotation(Mod.Instance.class);
            if (instance != null) {
                // Without a modid the field takes its own mod: the @Mod class that holds it.
                Object target = entryMod;
                for (Object mod : MODS) {
                    if (instance.value().isEmpty() ? mod.getClass() == owner
                            : mod.getClass().getAnnotation(Mod.class).modid().equals(instance.value())) {
                        target = mod;
                    }
                }
                field.set(null, target);
            }
            SidedProxy proxy = field.getAnnotation(SidedProxy.class);
            if (proxy != null) {
                String proxyClass = side == Side.CLIENT ? proxy.clientSide() : proxy.serverSide();
                field.set(null, Class.forName(proxyClass, true, loader).getDeclaredConstructor().newInstance());
            }
        }
    }

    /** The classes of a class-path entry that holds mcmod.info at its root, or null for any other entry. */
    private static List<ClassNode> scan(File entry) throws IOException {
        List<ClassNode> classes = new ArrayList<ClassNode>();
        if (entry.isDirectory()) {
            if (!new File(entry, "mcmod.info").isFile()) {
                return null;
            }
            List<File> pending = new ArrayList<File>(Collections.singletonList(entry));
            while (!pending.isEmpty()) {
                File file = pending.remove(pending.size() - 1);
                File[] children = file.listFiles();
                if (children != null) {
                    Collections.addAll(pending, children);
                } else if (file.getName().endsWith(".class")) {
                    classes.add(read(java.nio.file.Files.readAllBytes(file.toPath())));
                }
            }
        } else if (entry.isFile()) {
            try (JarFile jar = new JarFile(entry)) {
                if (jar.getEntry("mcmod.info") == null) {
                    return null;
                }
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry jarEntry = entries.nextElement();
                    if (jarEntry.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(jarEntry)) {
                            classes.add(read(ByteStreams.toByteArray(in)));
                        }
                    }
                }
            }
        } else {
            return null;
        }
        return classes;
    }

    private static ClassNode read(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return node;
    }

    private static String name(ClassNode node) {
        return node.name.replace('/', '.');
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, String desc) {
        if (annotations != null) {
            for (AnnotationNode annotation : annotations) {
                if (desc.equals(annotation.desc)) {
                    return annotation;
                }
            }
        }
        return null;
    }

    private static Object value(AnnotationNode annotation, String key, Object fallback) {
        for (int i = 0; annotation.values != null && i + 1 < annotation.values.size(); i += 2) {
            if (key.equals(annotation.values.get(i))) {
                return annotation.values.get(i + 1);
            }
        }
        return fallback;
    }

    /** The side names in an @Mod.EventBusSubscriber's value (both sides when it names none). */
    @SuppressWarnings("unchecked")
    private static Set<String> sides(AnnotationNode subscriber) {
        Set<String> sides = new LinkedHashSet<String>();
        List<String[]> values = (List<String[]>) value(subscriber, "value", null);
        if (values == null) {
            sides.add(Side.CLIENT.name());
            sides.add(Side.SERVER.name());
        } else {
            for (String[] enumValue : values) {
                sides.add(enumValue[1]);
            }
        }
        return sides;
    }
}
