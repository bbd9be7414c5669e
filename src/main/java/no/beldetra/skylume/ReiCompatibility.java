package no.beldetra.skylume;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

/**
 * Keeps Roughly Enough Items (REI) clear of SkyLume's container overlays: the quick-access buttons
 * and the storage overlay become REI exclusion zones, and REI ignores clicks on them. REI is an
 * optional mod, so its API is reached by reflection and nothing happens when it is not loaded.
 */
public final class ReiCompatibility {
    private static final String REI_MOD_ID = "roughlyenoughitems";
    private static final String API = "me.shedaniel.rei.api.client.registry.screen.";
    /**
     * Read and written only inside the synchronized registerIfPresent.
     */
    private static boolean attempted;

    private ReiCompatibility() {
    }

    /**
     * Registers once per session, on the first call with REI loaded; later calls and calls
     * without REI do nothing. A failure (an REI version with another API) is logged and not
     * retried.
     */
    public static synchronized void registerIfPresent() {
        if (attempted || !FabricLoader.getInstance().isModLoaded(REI_MOD_ID)) {
            return;
        }
        // Set before the try block, so a failed attempt is never repeated.
        attempted = true;
        try {
            ClassLoader loader = ReiCompatibility.class.getClassLoader();
            Class<?> zonesType = Class.forName(API + "ExclusionZones", true, loader);
            Class<?> providerType = Class.forName(API + "ExclusionZonesProvider", true, loader);
            Constructor<?> rectangle = Class.forName("me.shedaniel.math.Rectangle", true, loader)
                    .getConstructor(int.class, int.class, int.class, int.class);
            // provide builds new rectangles on every call, so the zones follow the overlays as
            // they move. Other interface methods use their default bodies.
            Object provider = proxy(providerType, (proxy, method, args) -> "provide".equals(method.getName())
                    ? exclusionZones((Screen) args[0], rectangle) : InvocationHandler.invokeDefault(proxy, method, args));
            Object zones = zonesType.getMethod("getInstance").invoke(null);
            // Registered for AbstractContainerScreen, so the provider receives container screens.
            zonesType.getMethod("register", Class.class, providerType).invoke(zones, AbstractContainerScreen.class, provider);

            Class<?> registryType = Class.forName(API + "ScreenRegistry", true, loader);
            Class<?> deciderType = Class.forName(API + "OverlayDecider", true, loader);
            Object decider = proxy(deciderType, (proxy, method, args) -> switch (method.getName()) {
                // Claims every subclass of AbstractContainerScreen.
                case "isHandingScreen" -> AbstractContainerScreen.class.isAssignableFrom((Class<?>) args[0]);
                // A click on an overlay is refused to REI; anywhere else REI decides as usual.
                case "isInZone" -> result(method, blocksMouseInput((double) args[0], (double) args[1]) ? "FAIL" : "PASS");
                default -> InvocationHandler.invokeDefault(proxy, method, args);
            });
            Object registry = registryType.getMethod("getInstance").invoke(null);
            registryType.getMethod("registerDecider", deciderType).invoke(registry, decider);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            SkyLumeClient.LOGGER.warn("REI is loaded but its screen API could not be used", exception);
        }
    }

    private static boolean blocksMouseInput(double mouseX, double mouseY) {
        // Input is refused when it falls over either overlay.
        return QuickAccessOverlay.blocksReiMouseInput(mouseX, mouseY) || StorageOverlay.blocksReiMouseInput(mouseX, mouseY);
    }

    private static List<Object> exclusionZones(Screen screen, Constructor<?> rectangle) throws ReflectiveOperationException {
        // A new list on every call: quick-access areas first, then storage areas.
        List<Object> zones = new ArrayList<>();
        for (QuickAccessOverlay.ReiArea area : QuickAccessOverlay.reiExclusionAreas(screen)) {
            zones.add(rectangle.newInstance(area.x(), area.y(), area.width(), area.height()));
        }
        for (StorageOverlay.ReiArea area : StorageOverlay.reiExclusionAreas(screen)) {
            zones.add(rectangle.newInstance(area.x(), area.y(), area.width(), area.height()));
        }
        return zones;
    }

    /** The named constant of the method's result type, which REI declares as an enum or constants. */
    private static Object result(Method method, String name) throws ReflectiveOperationException {
        // Enum constants are public static fields, so getField finds them the same way it finds
        // plain constants.
        return method.getReturnType().getField(name).get(null);
    }

    /** An implementation of the REI interface; equals, hashCode and toString act by identity. */
    private static Object proxy(Class<?> type, InvocationHandler handler) {
        // Proxy sends equals, hashCode and toString to the handler too. They are answered here
        // because invokeDefault cannot call them.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
                method.getDeclaringClass() != Object.class ? handler.invoke(proxy, method, args)
                        : switch (method.getName()) {
                            case "equals" -> proxy == args[0];
                            case "hashCode" -> System.identityHashCode(proxy);
                            default -> "SkyLume " + type.getSimpleName();
                        });
    }
}
