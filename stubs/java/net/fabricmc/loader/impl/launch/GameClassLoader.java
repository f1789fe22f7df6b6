// Stand-in for Fabric Loader's game class loader and its Mixin start: the game's and the mods' classes are loaded
// through Mixin's transformer, so the mods' mixin configs (the "mixins" of each fabric.mod.json) are applied to
// them; Mixin, ASM, the JDK and the libraries stay with the parent loader.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class GameClassLoader extends ClassLoader {
    private static final String[] GAME = {"net.minecraft.", "com.mojang.", "net.fabricmc.", "com.prototype.", "host.",
            "fi.dy.masa.", "com.coffers."};
    static GameClassLoader instance;
    static IMixinTransformer transformer;

    private GameClassLoader(ClassLoader parent) {
        super("game", parent);
    }

    /** Starts Mixin with every mod's mixin configs on the client side, then runs {@code main} in this loader. */
    public static void launch(String main, String[] args) throws Throwable {
        instance = new GameClassLoader(GameClassLoader.class.getClassLoader());
        MixinBootstrap.init();
        FabricLoader.getInstance().mixinConfigs().forEach(Mixins::addConfiguration);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        Thread.currentThread().setContextClassLoader(instance);
        try {
            Class.forName(main, true, instance).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    static boolean isGame(String name) {
        if (name.startsWith("net.fabricmc.loader.impl.launch.")) return false;
        for (String p : GAME) if (name.startsWith(p)) return true;
        return false;
    }

    /** The class file's bytes as the parent holds them, or null. */
    static byte[] bytes(ClassLoader from, String name) throws IOException {
        try (InputStream in = from.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGame(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] b;
                try {
                    b = bytes(getParent(), name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (b == null) throw new ClassNotFoundException(name);
                b = transformer.transformClassBytes(name, name, b);
                c = defineClass(name, b, 0, b.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
