// Part of the stand-in loader (not the real Fabric Loader): a Java agent that starts Mixin over the class path,
// adds the mixin configs named in fabric.mod.json and weaves every net/minecraft and com/mojang class as it loads.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class LoaderAgent {
    private LoaderAgent() {}

    public static void premain(String args, Instrumentation inst) {
        try {
            start(inst);
        } catch (Throwable t) {
            // a mixin config that cannot be read, or a mixin that cannot be applied to its target, stops start-up
            System.err.println("[standin] The stand-in loader could not start Mixin:");
            t.printStackTrace();
            System.exit(1);
        }
    }

    private static void start(Instrumentation inst) throws Exception {
        System.setProperty("mixin.service", StandinMixinService.class.getName());
        // a @Mixin target class that is missing (a stand-in not written yet) is an error, not just a warning
        System.setProperty("mixin.debug.strict.targets", "true");
        MixinBootstrap.init();
        for (String config : mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        StandinMixinService service = (StandinMixinService) MixinService.getService();
        IMixinTransformer transformer = service.transformerFactory.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || redefined != null || !(name.startsWith("net/minecraft/") || name.startsWith("com/mojang/"))) {
                    return null;
                }
                String className = name.replace('/', '.');
                service.loaded.add(className);
                try {
                    synchronized (transformer) {
                        return transformer.transformClassBytes(className, className, bytes);
                    }
                } catch (Throwable t) {
                    // the JVM ignores a transformer's exceptions (and an empty result): report it, and hand back
                    // bytes that cannot be defined, so loading the class fails with a ClassFormatError
                    System.err.println("[standin] Mixin could not transform " + className + ":");
                    t.printStackTrace();
                    return new byte[] {0};
                }
            }
        });

        // Select the configs (Mixin then drops them from its pending set) and load, without initialising, every
        // target now, so a mixin that cannot apply stops start-up instead of waiting for its class to be used.
        List<Config> configs = new ArrayList<>(Mixins.getConfigs());
        transformer.couldTransformClass(MixinEnvironment.getCurrentEnvironment(), LoaderAgent.class.getName());
        for (Config config : configs) {
            for (String target : config.getConfig().getTargets()) {
                Class.forName(target.replace('/', '.'), false, StandinMixinService.LOADER);
            }
        }
    }

    /** The "mixins" entries of every fabric.mod.json on the class path: each a config name. */
    static List<String> mixinConfigs() throws Exception {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(StandinMixinService.LOADER.getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonElement mixins = JsonParser.parseReader(reader).getAsJsonObject().get("mixins");
                if (mixins == null) {
                    continue;
                }
                for (JsonElement entry : mixins.getAsJsonArray()) {
                    configs.add(entry.getAsString());
                }
            }
        }
        return configs;
    }
}
