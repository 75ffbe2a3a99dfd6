// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Loads the mods of the class path as Forge does: reads each class file's annotations without loading it, constructs
 * the {@code @Mod} classes with their mod bus, puts the {@code @Mod.EventBusSubscriber} classes on their bus, then fires
 * registration and the setup events.
 */
public final class StandInLoader {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    /**
     * Every constructed mod shares this one bus, while Forge gives each mod its own mod event bus.
     */
    public final IEventBus modBus = new EventBus();
    public final List<Object> mods = new ArrayList<>();

    public static StandInLoader load() {
        StandInLoader loader = new StandInLoader();
        List<String[]> found = scan();
        FMLJavaModLoadingContext.get().setModEventBus(loader.modBus);
        for (String[] entry : found) {
            if (entry[1].equals(MOD)) {
                loader.mods.add(construct(entry[0]));
            }
        }
        for (String[] entry : found) {
            if (entry[1].equals(SUBSCRIBER)) {
                loader.subscribe(load(entry[0]));
            }
        }
        loader.modBus.post(new RegisterEvent());
        loader.modBus.post(new FMLCommonSetupEvent());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // FMLClientSetupEvent extends FMLCommonSetupEvent in these stubs, so common-setup
            // handlers receive this post too; in Forge the two events are siblings.
            loader.modBus.post(new FMLClientSetupEvent());
        }
        return loader;
    }

    private void subscribe(Class<?> type) {
        Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
        if (Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? this.modBus : MinecraftForge.EVENT_BUS).register(type);
        }
    }

    private static Object construct(String name) {
        try {
            return load(name).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + name, e);
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, true, StandInLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each class of the class loader's directories that carries @Mod or @Mod.EventBusSubscriber: {class name, annotation}. */
    private static List<String[]> scan() {
        List<String[]> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(StandInLoader.class.getClassLoader().getResources(""))) {
                // Only directories are walked, so a mod packed in a jar is never found here,
                // unlike Forge, which scans mod jars.
                if (url.getProtocol().equals("file")) {
                    scan(Paths.get(url.toURI()), found);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static void scan(Path root, List<String[]> found) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                try (InputStream in = Files.newInputStream(file)) {
                    new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                        private String name;

                        @Override
                        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                            this.name = name.replace('/', '.');
                        }

                        @Override
                        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                            if (descriptor.equals(MOD) || descriptor.equals(SUBSCRIBER)) {
                                found.add(new String[] {this.name, descriptor});
                            }
                            return null;
                        }
                    }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                }
            }
        }
    }
}
