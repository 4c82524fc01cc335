// Stand-in for FML's mod loading: reads the mods.toml, constructs the @Mod class and fires the mod bus events.
package net.neoforged.fml;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.IModInfo;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModLoader");
    private static final String TOML = "META-INF/neoforge.mods.toml";
    private static final IEventBus MOD_BUS = BusBuilder.builder().build();
    private static final List<String> MIXIN_CONFIGS = new ArrayList<>();

    private ModLoader() {
    }

    public static List<String> mixinConfigs() {
        return MIXIN_CONFIGS;
    }

    public static ModContainer loadMods(Dist dist) {
        FMLEnvironment.setDist(dist);
        ModContainer container;
        try {
            URL toml = ModLoader.class.getClassLoader().getResource(TOML);
            if (toml == null) {
                throw new IllegalStateException(TOML + " not found on the classpath");
            }
            String modId = null;
            String version = null;
            String section = "";
            // Reads line by line, where FML parses the whole file as TOML: only the first modId
            // and version under [[mods]] count, and a quoted value ends at its next quote.
            for (String line : new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                line = line.strip();
                int eq = line.indexOf('=');
                if (line.startsWith("[")) {
                    section = line;
                } else if (eq > 0 && !line.startsWith("#")) {
                    String key = line.substring(0, eq).strip();
                    String value = value(line.substring(eq + 1));
                    if (section.equals("[[mods]]") && key.equals("modId") && modId == null) {
                        modId = value;
                    } else if (section.equals("[[mods]]") && key.equals("version") && version == null) {
                        version = value;
                    } else if (section.equals("[[mixins]]") && key.equals("config")) {
                        MIXIN_CONFIGS.add(value);
                    }
                }
            }
            LOGGER.info("Loading mod {} version {}", modId, version);
            container = new ModContainer(modInfo(modId, new DefaultArtifactVersion(version)));
            for (Class<?> modClass : findModClasses(toml.toURI(), modId, dist)) {
                construct(modClass, container, dist);
            }
        } catch (ReflectiveOperationException | java.io.IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        // Posts RegisterEvent only for these five registries, in this fixed order, where NeoForge
        // posts it for every registry.
        fireRegister(Registries.BLOCK);
        fireRegister(Registries.ITEM);
        fireRegister(Registries.BLOCK_ENTITY_TYPE);
        fireRegister(Registries.MENU);
        fireRegister(Registries.CREATIVE_MODE_TAB);
        MOD_BUS.post(new RegisterPayloadHandlersEvent());
        if (dist.isClient()) {
            MOD_BUS.post(new RegisterKeyMappingsEvent());
            MOD_BUS.post(new RegisterMenuScreensEvent());
        }
        return container;
    }

    private static String value(String raw) {
        raw = raw.strip();
        if (raw.startsWith("\"")) {
            return raw.substring(1, raw.indexOf('"', 1));
        }
        int comment = raw.indexOf('#');
        return (comment < 0 ? raw : raw.substring(0, comment)).strip();
    }

    private static IModInfo modInfo(String modId, ArtifactVersion version) {
        return new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public ArtifactVersion getVersion() {
                return version;
            }
        };
    }

    private static List<Class<?>> findModClasses(URI tomlUri, String modId, Dist dist)
            throws java.io.IOException, ClassNotFoundException {
        if (tomlUri.getScheme().equals("jar")) {
            FileSystems.newFileSystem(tomlUri, Map.of());
        }
        Path root = Path.of(tomlUri).getParent().getParent();
        List<Class<?>> found = new ArrayList<>();
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(root)) {
            classFiles = files.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : classFiles) {
            // Only classes whose constant pool names the annotation are loaded.
            if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;")) {
                continue;
            }
            String name = root.relativize(file).toString().replace(".class", "").replace('/', '.');
            Class<?> type = Class.forName(name, false, ModLoader.class.getClassLoader());
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId) && (mod.dist().length == 0 || Arrays.asList(mod.dist()).contains(dist))) {
                found.add(type);
            }
        }
        if (found.isEmpty()) {
            throw new IllegalStateException("No @Mod class for " + modId + " under " + root);
        }
        return found;
    }

    private static void construct(Class<?> modClass, ModContainer container, Dist dist) throws ReflectiveOperationException {
        // Takes the first public constructor and passes null for any parameter that is not
        // IEventBus, ModContainer or Dist, where FML rejects a mod constructor with an unsupported
        // argument.
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes())
                .map(t -> t == IEventBus.class ? MOD_BUS : t == ModContainer.class ? container : t == Dist.class ? dist : null)
                .toArray();
        try {
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException re) {
                throw re;
            }
            throw e;
        }
    }

    private static <T> void fireRegister(ResourceKey<? extends Registry<T>> key) {
        MOD_BUS.post(new RegisterEvent(key, BuiltInRegistries.registry(key)));
    }
}
