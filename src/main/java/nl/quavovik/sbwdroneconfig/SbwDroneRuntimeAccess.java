/*
 * Reaches Superb Warfare's drone class by reflection, resolving once the controller getter plus
 * payload and fire accessors. For payload and fire it prefers a getter/setter pair and falls back
 * to a public non-final field of the exact type. Any mismatch fails with IllegalStateException.
 * The static accessors then dispatch to whichever form resolved, unwrapping or wrapping reflection
 * errors.
 */
package nl.quavovik.sbwdroneconfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

final class SbwDroneRuntimeAccess {
    private static final Object[] NO_ARGS = new Object[0];

    /**
     * For payload and for fire, either the getter/setter pair is set and the field is null, or the
     * other way round.
     */
    private record Access(Method controller, Method itemGetter, Method itemSetter, java.lang.reflect.Field itemField,
                          Method fireGetter, Method fireSetter, java.lang.reflect.Field fireField) {}

    private static final class Holder {
        /**
         * Lazy holder: resolve runs once, on first access, under the JVM's class-initialisation
         * locking; if it throws, every later use of Holder fails too.
         */
        static final Access API = resolve();
    }

    static void initialize() {
        // The toString call only forces Holder's initialisation, so an unsupported version fails
        // early instead of on first drone access.
        Holder.API.toString();
    }

    private static Access resolve() {
        try {
            Class<?> droneClass = Class.forName("com.atsuishio.superbwarfare.entity.vehicle.DroneEntity");
            Method controller = droneClass.getMethod("getController");
            // The cast in controller() relies on this return-type check.
            if (!Entity.class.isAssignableFrom(controller.getReturnType())) throw new NoSuchMethodException("getController must return Entity or Player");
            Method getter = null, setter = null; java.lang.reflect.Field field = null;
            try {
                getter = droneClass.getMethod("getCurrentItem"); setter = droneClass.getMethod("setCurrentItem", ItemStack.class);
                // This IllegalStateException is not a ReflectiveOperationException, so it escapes
                // the outer catch unchanged.
                if (getter.getReturnType() != ItemStack.class || setter.getReturnType() != void.class) throw new IllegalStateException("Unsupported SBW payload descriptors");
            } catch (NoSuchMethodException legacy) {
                field = droneClass.getField("currentItem"); if (field.getType() != ItemStack.class || Modifier.isFinal(field.getModifiers())) throw new IllegalStateException("Unsupported SBW currentItem field");
                // Both are cleared because getter may already be set when only the setter lookup
                // failed, and a mixed method/field pair would break the dispatch.
                getter = null; setter = null;
            }
            Method fireGetter = null, fireSetter = null; java.lang.reflect.Field fireField = null;
            try {
                fireGetter = droneClass.getMethod("getFire"); fireSetter = droneClass.getMethod("setFire", boolean.class);
                if (fireGetter.getReturnType() != boolean.class || fireSetter.getReturnType() != void.class) throw new IllegalStateException("Unsupported SBW fire descriptors");
            } catch (NoSuchMethodException legacy) {
                fireField = droneClass.getField("fire"); if (fireField.getType() != boolean.class || Modifier.isFinal(fireField.getModifiers())) throw new IllegalStateException("Unsupported SBW fire field");
                // Same reset as for the payload, so fire dispatch sees either a full method pair
                // or the field alone.
                fireGetter = null; fireSetter = null;
            }
            return new Access(controller, getter, setter, field, fireGetter, fireSetter, fireField);
        } catch (ReflectiveOperationException error) {
            // Any missing class, method or field, including a missing fallback field, ends here.
            throw new IllegalStateException("[SBW Drone Warfare] Unsupported Superb Warfare distribution: requires the 0.8.9 Final or 0.8.9.1 controller/payload ABI. World loading is prevented.", error);
        }
    }

    static Entity controller(Entity drone) {
        return (Entity) invoke(Holder.API.controller, drone, NO_ARGS);
    }

    static boolean fire(Entity drone) {
        var access = Holder.API;
        // The getter path unboxes the returned Boolean; the field path reads the primitive
        // directly.
        try { return access.fireGetter() != null ? ((Boolean) invoke(access.fireGetter(), drone, NO_ARGS)).booleanValue() : access.fireField().getBoolean(drone); } catch (IllegalAccessException error) { throw new IllegalStateException("SBW fire access failed", error); }
    }

    static void fire(Entity drone, boolean value) {
        var access = Holder.API;
        try { if (access.fireSetter() != null) invoke(access.fireSetter(), drone, value); else access.fireField().setBoolean(drone, value); } catch (IllegalAccessException error) { throw new IllegalStateException("SBW fire write failed", error); }
    }

    static ItemStack item(Entity drone) {
        var access = Holder.API;
        // Rejects null or a non-ItemStack from either path, so callers always get a real stack.
        try { Object value = access.itemGetter() != null ? invoke(access.itemGetter(), drone, NO_ARGS) : access.itemField().get(drone); if (!(value instanceof ItemStack stack)) throw new IllegalStateException("SBW returned a null/invalid currentItem"); return stack; } catch (IllegalAccessException error) { throw new IllegalStateException("SBW payload access failed", error); }
    }

    static void item(Entity drone, ItemStack payload) {
        // Null is rejected before any write, whichever path is used.
        Objects.requireNonNull(payload, "payload"); var access = Holder.API;
        try { if (access.itemSetter() != null) invoke(access.itemSetter(), drone, payload); else access.itemField().set(drone, payload); } catch (IllegalAccessException error) { throw new IllegalStateException("SBW payload write failed", error); }
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try { return m.invoke(target, args); }
        catch (InvocationTargetException error) { if (error.getCause() instanceof RuntimeException runtime) throw runtime; if (error.getCause() instanceof Error fatal) throw fatal; throw new IllegalStateException("SBW method failed: " + m, error.getCause()); }
        catch (IllegalAccessException error) { throw new IllegalStateException("SBW method inaccessible: " + m, error); }
    }
}
