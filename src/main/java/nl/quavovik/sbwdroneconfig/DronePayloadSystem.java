/*
 * Handles a player's request to drop an anti-vehicle mortar payload from their linked drone, and
 * offers helpers that decide whether an entity counts as a vehicle and lower its health.
 * dropMortarPayload runs its checks in a fixed order: a live drone on a server level, then a
 * per-player cooldown kept in persistent data, then taking one payload item from the drone's
 * inventory. Only after all three pass does it spawn and release the payload and record the tick.
 * The vehicle helpers match a lowercased registry id plus class name, then use reflection to find
 * a numeric health getter and setter anywhere in the entity's class hierarchy.
 */
package nl.quavovik.sbwdroneconfig;

import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class DronePayloadSystem {

    /**
     * Holds the game tick of the player's last successful drop. A player who has never dropped
     * reads as 0, so the first drop passes the cooldown unless the game time is still below the
     * cooldown.
     */
    private static final String TAG_LAST_MORTAR_PAYLOAD_DROP_TICK = "sbwdroneconfigLastMortarPayloadDropTick";

    private DronePayloadSystem() {
    }

    public static void dropMortarPayload(ServerPlayer player) {
        Entity drone = SbwCompat.findActiveLinkedDrone(player);
        // The `||` short-circuits, so the alive check only runs once the drone is known to be
        // non-null and on a server level.
        if (!(drone != null && drone.m_9236_() instanceof ServerLevel serverLevel) || !drone.m_6084_()) {
            sendStatus(player, "message.sbwdroneconfig.mortar_payload_no_drone", ChatFormatting.RED);
            return;
        }

        long now = serverLevel.m_46467_();
        long lastDropTick = player.getPersistentData().m_128454_(TAG_LAST_MORTAR_PAYLOAD_DROP_TICK);
        int cooldownTicks = AddonConfig.antiVehicleMortarPayloadCooldownTicks();
        // A cooldown of zero or less disables the check. Example: cooldown 40, last drop 1000, now
        // 1030 gives 30 < 40, so the drop is refused.
        if (cooldownTicks > 0 && now - lastDropTick < cooldownTicks) {
            sendStatus(player, "message.sbwdroneconfig.mortar_payload_cooldown", ChatFormatting.YELLOW);
            return;
        }

        // The item is consumed before the entity is created, so a drone without a payload spawns
        // nothing and leaves the stored tick unchanged.
        if (!consumePayloadFromDroneInventory(drone)) {
            sendStatus(player, "message.sbwdroneconfig.mortar_payload_missing", ChatFormatting.RED);
            return;
        }

        AntiVehicleMortarPayloadEntity payload = new AntiVehicleMortarPayloadEntity(AddonEntities.ANTI_VEHICLE_MORTAR_PAYLOAD.get(), serverLevel);
        Vec3 look = drone.m_20154_();
        // If the look vector is almost zero, it is rebuilt from the drone's rotation so the
        // normalisations below have a usable direction.
        if (look.m_82556_() < 0.0001D) {
            look = Vec3.m_82498_(drone.m_146909_(), drone.m_146908_());
        }
        Vec3 start = getMortarDropPosition(drone).m_82549_(look.m_82541_().m_82490_(0.12D));
        // The payload takes the drone's yaw and a fixed pitch of 70 degrees.
        payload.m_7678_(start.f_82479_, start.f_82480_, start.f_82481_, drone.m_146908_(), 70.0F);
        payload.setOwnerUuid(player.m_20148_());
        payload.setSourceDroneUuid(drone.m_20148_());
        // The starting velocity is a quarter of the drone's velocity, plus 0.08 along its look,
        // plus 0.45 downward. Example: a drone at rest looking level releases at 0.08 forward and
        // -0.45 vertical.
        payload.releaseFromDrone(drone.m_20184_().m_82490_(0.25D).m_82549_(look.m_82541_().m_82490_(0.08D)).m_82520_(0.0D, -0.45D, 0.0D));
        serverLevel.m_7967_(payload);

        // The tick is stored only after a successful spawn, so refused attempts never restart the
        // cooldown.
        player.getPersistentData().m_128356_(TAG_LAST_MORTAR_PAYLOAD_DROP_TICK, now);
        sendStatus(player, "message.sbwdroneconfig.mortar_payload_dropped", ChatFormatting.GREEN);
    }

    public static Vec3 getMortarDropPosition(Entity drone) {
        // Uses pitch 0 so the forward offset stays horizontal even when the drone tilts.
        Vec3 horizontalLook = Vec3.m_82498_(0.0F, drone.m_146908_());
        // LucasDroneEntity drops from 0.65 below and 0.20 ahead of its position. Any other drone
        // drops from 0.35 directly below.
        double verticalOffset = drone instanceof LucasDroneEntity ? -0.65D : -0.35D;
        double forwardOffset = drone instanceof LucasDroneEntity ? 0.20D : 0.0D;
        return drone.m_20182_()
                .m_82520_(0.0D, verticalOffset, 0.0D)
                .m_82549_(horizontalLook.m_82541_().m_82490_(forwardOffset));
    }

    /**
     * Takes exactly one item from the first slot holding a payload stack. It returns false without
     * changing anything if no slot matches.
     */
    private static boolean consumePayloadFromDroneInventory(Entity drone) {
        DroneInventoryContainer inventory = new DroneInventoryContainer(drone);
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (stack.m_150930_(AddonItems.ANTI_VEHICLE_MORTAR_PAYLOAD.get())) {
                stack.m_41774_(1);
                // An emptied stack is swapped for the empty stack. A partly used stack stays in
                // its slot, and only m_6596_ is called on the container.
                if (stack.m_41619_()) {
                    inventory.m_6836_(slot, ItemStack.f_41583_);
                } else {
                    inventory.m_6596_();
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Matching uses substrings, so any fingerprint containing "superbwarfare" together with one of
     * these words qualifies. Example: "superbwarfare:tank_x" matches. Other entities can still
     * qualify through the health API check.
     */
    public static boolean isVehicleLike(Entity entity) {
        if (!canBeVehicleTarget(entity)) {
            return false;
        }
        String fingerprint = combinedEntityIdAndClass(entity);
        boolean exactSbwVehicle = fingerprint.contains("superbwarfare")
                && (fingerprint.contains("vehicle")
                || fingerprint.contains("tank")
                || fingerprint.contains("apc")
                || fingerprint.contains("mrap")
                || fingerprint.contains("truck")
                || fingerprint.contains("car")
                || fingerprint.contains("plane")
                || fingerprint.contains("aircraft")
                || fingerprint.contains("helicopter")
                || fingerprint.contains("artillery")
                || fingerprint.contains("cannon")
                || fingerprint.contains("boat")
                || fingerprint.contains("lav"));
        return exactSbwVehicle || hasVehicleHealthApi(entity);
    }

    /**
     * Both a getter and a setter from the name lists must exist, and the fingerprint must contain
     * "superbwarfare".
     */
    public static boolean hasVehicleHealthApi(Entity entity) {
        if (!canBeVehicleTarget(entity)) {
            return false;
        }
        String fingerprint = combinedEntityIdAndClass(entity);
        if (!fingerprint.contains("superbwarfare")) {
            return false;
        }
        return findNoArgNumberMethod(entity.getClass(),
                "getHealth", "getHp", "getHP", "getVehicleHealth", "getEntityHealth") != null
                && findNumericSetterMethod(entity.getClass(),
                "setHealth", "setHp", "setHP", "setVehicleHealth", "setEntityHealth") != null;
    }

    /**
     * Reads the current health, subtracts the damage, clamps the result at zero and writes it
     * back. Example: 100 health and 30 damage gives 70, while 150 damage gives 0. Non-positive
     * damage, a non-Number reading or any reflection failure returns false.
     */
    public static boolean applyVehicleDirectDamage(Entity entity, double damage) {
        if (!hasVehicleHealthApi(entity) || damage <= 0.0D) {
            return false;
        }
        Method getter = findNoArgNumberMethod(entity.getClass(),
                "getHealth", "getHp", "getHP", "getVehicleHealth", "getEntityHealth");
        Method setter = findNumericSetterMethod(entity.getClass(),
                "setHealth", "setHp", "setHP", "setVehicleHealth", "setEntityHealth");
        if (getter == null || setter == null) {
            return false;
        }
        try {
            Object currentValue = getter.invoke(entity);
            if (!(currentValue instanceof Number number)) {
                return false;
            }
            double newHealth = Math.max(0.0D, number.doubleValue() - damage);
            invokeNumericSetter(entity, setter, newHealth);
            return true;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Rejects null, players, every LivingEntity and anything SbwCompat treats as a drone, so only
     * non-living, non-drone entities remain.
     */
    private static boolean canBeVehicleTarget(Entity entity) {
        return entity != null
                && !(entity instanceof Player)
                && !(entity instanceof LivingEntity)
                && !SbwCompat.isDrone(entity);
    }

    private static String combinedEntityIdAndClass(Entity entity) {
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        // An entity type with no registry key contributes an empty id, leaving only the class name
        // to match.
        String id = key == null ? "" : key.toString().toLowerCase(Locale.ROOT);
        String className = entity.getClass().getName().toLowerCase(Locale.ROOT);
        return id + " " + className;
    }

    /**
     * Searches the class first and then each superclass, and returns the first no-argument method
     * with a matching name and a numeric return type. A subclass's declaration is therefore found
     * before an inherited one. setAccessible lets private methods be invoked.
     */
    private static Method findNoArgNumberMethod(Class<?> type, String... names) {
        Class<?> current = type;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getParameterCount() != 0) {
                    continue;
                }
                if (isNamed(method, names) && isNumericType(method.getReturnType())) {
                    method.setAccessible(true);
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Uses the same hierarchy walk as the getter search, but needs exactly one numeric parameter.
     */
    private static Method findNumericSetterMethod(Class<?> type, String... names) {
        Class<?> current = type;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getParameterCount() != 1) {
                    continue;
                }
                if (isNamed(method, names) && isNumericType(method.getParameterTypes()[0])) {
                    method.setAccessible(true);
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }

    private static boolean isNamed(Method method, String... names) {
        for (String name : names) {
            if (method.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Primitives need the explicit checks because `isAssignableFrom` only covers boxed Number
     * subclasses.
     */
    private static boolean isNumericType(Class<?> type) {
        return type == float.class
                || type == double.class
                || type == int.class
                || type == long.class
                || type == Float.class
                || type == Double.class
                || type == Integer.class
                || type == Long.class
                || Number.class.isAssignableFrom(type);
    }

    private static void invokeNumericSetter(Entity entity, Method setter, double value) throws ReflectiveOperationException {
        Class<?> parameterType = setter.getParameterTypes()[0];
        // Whole-number setters get the value rounded up with ceil. Example: 69.2 becomes 70. For a
        // parameter type outside these four pairs, no branch runs and the setter is not invoked.
        if (parameterType == float.class || parameterType == Float.class) {
            setter.invoke(entity, (float) value);
        } else if (parameterType == double.class || parameterType == Double.class) {
            setter.invoke(entity, value);
        } else if (parameterType == int.class || parameterType == Integer.class) {
            setter.invoke(entity, (int) Math.ceil(value));
        } else if (parameterType == long.class || parameterType == Long.class) {
            setter.invoke(entity, (long) Math.ceil(value));
        }
    }

    /**
     * Sends a translatable message in the given colour, with true as the second argument of
     * m_5661_.
     */
    private static void sendStatus(ServerPlayer player, String translationKey, ChatFormatting color) {
        player.m_5661_(Component.m_237115_(translationKey).m_130940_(color), true);
    }
}
