// Stand-in for LaunchWrapper's net.minecraft.launchwrapper.Launch: builds the LaunchClassLoader over
// the class path (FML's SideTransformer first when `fml.side` is set), starts the real Mixin by
// running its tweaker (MixinTweaker, then the EnvironmentStateTweaker it names), calls the mixin
// connectors named on the class path, moves Mixin to its default phase, then runs the main class
// given by `--main <class>` through the LaunchClassLoader with the remaining arguments.
// Connectors: the `MixinConnector` main attribute of each META-INF/MANIFEST.MF on the class path,
// plus the comma-separated system property `mixin.connectors` (a class directory has no manifest).
package net.minecraft.launchwrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;

import org.spongepowered.asm.mixin.connect.IMixinConnector;

public class Launch {

    public static LaunchClassLoader classLoader;
    public static Map<String, Object> blackboard;

    public static void main(String[] args) throws Exception {
        new Launch().launch(args);
    }

    // Mixin's LaunchWrapper service reads the line of Launch.launch in the main thread's stack:
    // Mixin must be started from a line below 133 of this file (start-up time, not game time).
    private void launch(String[] args) throws Exception {
        String mainClassName = null;
        List<String> gameArgs = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            if ("--main".equals(args[i]) && i + 1 < args.length) {
                mainClassName = args[++i];
            } else {
                gameArgs.add(args[i]);
            }
        }
        if (mainClassName == null) {
            throw new IllegalArgumentException("Usage: Launch --main <fully.qualified.MainClass> [args...]");
        }

        classLoader = new LaunchClassLoader(classPath());
        blackboard = new HashMap<String, Object>();
        // The host runs on SRG names, as a released game does, not on a deobfuscated workspace.
        blackboard.put("fml.deobfuscatedEnvironment", Boolean.FALSE);
        Thread.currentThread().setContextClassLoader(classLoader);
        // FML's side rule runs before Mixin's transformer, on game classes and mixin classes alike.
        if (System.getProperty("fml.side") != null) {
            classLoader.registerTransformer("net.minecraftforge.fml.common.asm.transformers.SideTransformer");
        }

        // Mixin's tweaker starts Mixin through its LaunchWrapper service; while starting, Mixin
        // names a further tweaker of its own in "TweakClasses", which is run in turn.
        List<String> tweakClassNames = new ArrayList<String>();
        tweakClassNames.add("org.spongepowered.asm.launch.MixinTweaker");
        List<ITweaker> tweakers = new ArrayList<ITweaker>();
        blackboard.put("TweakClasses", tweakClassNames);
        blackboard.put("Tweaks", tweakers);
        for (int i = 0; i < tweakClassNames.size(); i++) {
            Class<?> tweakerClass = Class.forName(tweakClassNames.get(i), true, Launch.class.getClassLoader());
            ITweaker tweaker = (ITweaker) tweakerClass.getDeclaredConstructor().newInstance();
            tweakers.add(tweaker);
            tweaker.acceptOptions(gameArgs, new File("."), null, null);
            tweaker.injectIntoClassLoader(classLoader);
        }
        for (String connectorName : connectorNames()) {
            Class<?> connectorClass = Class.forName(connectorName, true, classLoader);
            ((IMixinConnector) connectorClass.getDeclaredConstructor().newInstance()).connect();
        }
        // Asking the tweakers for their launch arguments moves Mixin to its default phase.
        for (ITweaker tweaker : tweakers) {
            tweaker.getLaunchArguments();
        }

        Class<?> mainClass = Class.forName(mainClassName, false, classLoader);
        Method main = mainClass.getMethod("main", String[].class);
        main.invoke(null, (Object) gameArgs.toArray(new String[0]));
    }

    private static URL[] classPath() throws IOException {
        List<URL> urls = new ArrayList<URL>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                urls.add(new File(entry).toURI().toURL());
            }
        }
        return urls.toArray(new URL[0]);
    }

    /**
     * The `MixinConnector` main attribute of every manifest on the class path, then the names in
     * the comma-separated system property `mixin.connectors` (a class directory has no manifest).
     */
    private static Set<String> connectorNames() throws IOException {
        Set<String> names = new LinkedHashSet<String>();
        Enumeration<URL> manifests = classLoader.getResources("META-INF/MANIFEST.MF");
        while (manifests.hasMoreElements()) {
            InputStream in = manifests.nextElement().openStream();
            try {
                String name = new Manifest(in).getMainAttributes().getValue("MixinConnector");
                if (name != null) {
                    names.add(name.trim());
                }
            } finally {
                in.close();
            }
        }
        String property = System.getProperty("mixin.connectors");
        if (property != null) {
            for (String name : property.split(",")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
        }
        return names;
    }
}
