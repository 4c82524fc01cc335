// Stand-in for Minecraft's MouseHandler: button, move and scroll input, with the mod's mixin hooks applied.
package net.minecraft.client;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private List<Injector> onPressHeads;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void onPress(long window, int button, int action, int modifiers) {
        // Runs HEAD @Inject methods by reflection instead of weaving them in as Mixin does, so
        // instance injectors run on a fresh mixin object, not on this handler, and every call gets
        // a cancellable CallbackInfo whatever the annotation says.
        if (onPressHeads == null) {
            onPressHeads = findHeadInjectors("onPress");
        }
        for (Injector injector : onPressHeads) {
            CallbackInfo ci = new CallbackInfo("onPress", true);
            injector.invoke(window, button, action, modifiers, ci);
            if (ci.isCancelled()) {
                return;
            }
        }
        // The window argument is ignored; Minecraft's handler acts only for its own window.
        boolean pressed = action == 1;
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            if (pressed) {
                screen.mouseClicked(xpos, ypos, button);
            } else {
                screen.mouseReleased(xpos, ypos, button);
            }
            if (!pressed) {
                KeyMapping.set(button, false);
            }
            return;
        }
        KeyMapping.set(button, pressed);
        if (pressed) {
            KeyMapping.click(button);
        }
    }

    public void onMove(double x, double y) {
        // Stores GUI-scaled coordinates, where Minecraft keeps raw window pixels in xpos; e.g.
        // x=427 at scale 2 becomes 427*427/854 = 213.5.
        xpos = x * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getWidth();
        ypos = y * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getHeight();
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.mouseMoved(xpos, ypos);
        }
    }

    public void onScroll(double dy) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, xpos, ypos, 0, dy)).isCanceled()) {
                screen.mouseScrolled(xpos, ypos, 0, dy);
            }
            return;
        }
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0, dy, xpos, ypos)).isCanceled()) {
            return;
        }
        // Moves one slot per call by the sign of dy, with no scroll sensitivity, accumulation or
        // spectator handling as in Minecraft; e.g. slot 0 with dy=1 gives floorMod(-1, 9) = 8.
        if (minecraft.player != null && dy != 0) {
            Inventory inventory = minecraft.player.getInventory();
            inventory.setSelectedSlot(Math.floorMod(inventory.getSelectedSlot() - (int) Math.signum(dy), 9));
        }
    }

    private record Injector(Object target, Method method) {
        void invoke(Object... args) {
            try {
                method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static List<Injector> findHeadInjectors(String targetMethod) {
        List<Injector> found = new ArrayList<>();
        ClassLoader loader = MouseHandler.class.getClassLoader();
        for (String config : ModLoader.mixinConfigs()) {
            JsonObject json;
            try (InputStream in = loader.getResourceAsStream(config)) {
                if (in == null) {
                    continue;
                }
                json = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read mixin config " + config, e);
            }
            String pkg = json.get("package").getAsString();
            // Only the mixins and client arrays are read and only HEAD injects on the named method
            // are kept; Mixin's priorities and other injection points play no part.
            for (String side : new String[] {"mixins", "client"}) {
                if (json.has(side)) {
                    for (JsonElement name : json.getAsJsonArray(side)) {
                        scanMixin(loader, pkg + "." + name.getAsString(), targetMethod, found);
                    }
                }
            }
        }
        return found;
    }

    private static void scanMixin(ClassLoader loader, String className, String targetMethod, List<Injector> found) {
        Map<String, Object> mixin = new HashMap<>();
        List<String[]> heads = new ArrayList<>();
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                    return desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") ? new Values(mixin::put) : null;
                }

                @Override
                public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exceptions) {
                    return new MethodVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitAnnotation(String adesc, boolean visible) {
                            if (!adesc.equals("Lorg/spongepowered/asm/mixin/injection/Inject;")) {
                                return null;
                            }
                            Map<String, Object> inject = new HashMap<>();
                            return new Values(inject::put) {
                                @Override
                                public void visitEnd() {
                                    if (list(inject.get("method")).stream().anyMatch(m -> m.equals(targetMethod) || m.toString().startsWith(targetMethod + "("))
                                            && list(inject.get("at")).stream().anyMatch(at -> "HEAD".equals(((Map<?, ?>) at).get("value")))) {
                                        heads.add(new String[] {name, desc});
                                    }
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read mixin class " + className, e);
        }
        Type self = Type.getObjectType(MouseHandler.class.getName().replace('.', '/'));
        boolean targetsUs = list(mixin.get("value")).contains(self) || list(mixin.get("targets")).contains(MouseHandler.class.getName());
        if (!targetsUs || heads.isEmpty()) {
            return;
        }
        try {
            Class<?> cls = Class.forName(className, true, loader);
            Constructor<?> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object instance = ctor.newInstance();
            for (String[] head : heads) {
                for (Method m : cls.getDeclaredMethods()) {
                    if (m.getName().equals(head[0]) && Type.getMethodDescriptor(m).equals(head[1])) {
                        m.setAccessible(true);
                        found.add(new Injector(Modifier.isStatic(m.getModifiers()) ? null : instance, m));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot apply mixin " + className, e);
        }
    }

    private static List<?> list(Object value) {
        return value == null ? List.of() : value instanceof List<?> l ? l : List.of(value);
    }

    private static class Values extends AnnotationVisitor {
        private final BiConsumer<String, Object> sink;

        Values(BiConsumer<String, Object> sink) {
            super(Opcodes.ASM9);
            this.sink = sink;
        }

        @Override
        public void visit(String name, Object value) {
            sink.accept(name, value);
        }

        @Override
        public void visitEnum(String name, String desc, String value) {
            sink.accept(name, value);
        }

        @Override
        public AnnotationVisitor visitAnnotation(String name, String desc) {
            Map<String, Object> nested = new HashMap<>();
            sink.accept(name, nested);
            return new Values(nested::put);
        }

        @Override
        public AnnotationVisitor visitArray(String name) {
            List<Object> items = new ArrayList<>();
            sink.accept(name, items);
            return new Values((n, v) -> items.add(v));
        }
    }
}
