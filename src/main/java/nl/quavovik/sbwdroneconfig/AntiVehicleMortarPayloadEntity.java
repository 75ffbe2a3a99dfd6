/*
 * Simulates a dropped mortar shell on the server. Once released with a starting velocity, it falls
 * under a fixed downward pull and drag. It blows up on touching a nearby entity, on collision or
 * ground contact, or after 200 counted flight ticks. Detonation damages every qualifying entity
 * within 7 blocks, giving vehicle-like entities heavier damage and, where reflection finds numeric
 * health accessors, a direct health cut. It then plays effects, makes a small TNT-style explosion
 * and removes itself. The saved owner and source drone UUIDs exempt those two entities from both
 * triggering and damage.
 */
package nl.quavovik.sbwdroneconfig;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class AntiVehicleMortarPayloadEntity extends Entity {
    private static final String TAG_OWNER_UUID = "sbwdroneconfigMortarOwnerUuid";
    private static final String TAG_SOURCE_DRONE_UUID = "sbwdroneconfigMortarSourceDroneUuid";
    private static final String TAG_ACTIVE_FLIGHT_TICKS = "sbwdroneconfigMortarActiveFlightTicks";
    /**
     * Compared against activeFlightTicks, which grows by one per server update, so the shell
     * detonates on the 201st counted update after release or load.
     */
    private static final int MAX_LIFETIME_TICKS = 200;
    /**
     * A vehicle-like target takes this through the damage call and, when health accessors are
     * found, the same amount again straight off its health.
     */
    private static final double VEHICLE_DAMAGE = 85.0D;
    private static final double ENTITY_DAMAGE = 12.0D;
    /**
     * Added on every side of the bounding box, so the damage area is a box reaching 7 blocks past
     * the shell's edges, not a sphere.
     */
    private static final double DAMAGE_RADIUS = 7.0D;
    /**
     * Also passed to the effect helpers, so visuals and block damage share one radius.
     */
    private static final float BLOCK_DAMAGE_RADIUS = 2.0F;

    private UUID ownerUuid;
    private UUID sourceDroneUuid;
    /**
     * Saved and loaded with the UUIDs, so a reloaded shell keeps its remaining lifetime;
     * releaseFromDrone resets it to zero.
     */
    private int activeFlightTicks;
    /**
     * Not saved; it only stops detonate from running twice on the same instance, for example when
     * an impact and a collision land in one update.
     */
    private boolean detonated;

    public AntiVehicleMortarPayloadEntity(EntityType<? extends AntiVehicleMortarPayloadEntity> type, Level level) {
        super(type, level);
        this.f_19850_ = false;
        // f_19794_ starts true here and is set back to false by releaseFromDrone and by the first
        // server update.
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag nbt) {
        // Absent keys restore as null, and a null UUID exempts no entity in canTriggerImpactWith.
        this.ownerUuid = nbt.m_128403_(TAG_OWNER_UUID) ? nbt.m_128342_(TAG_OWNER_UUID) : null;
        this.sourceDroneUuid = nbt.m_128403_(TAG_SOURCE_DRONE_UUID) ? nbt.m_128342_(TAG_SOURCE_DRONE_UUID) : null;
        this.activeFlightTicks = nbt.m_128451_(TAG_ACTIVE_FLIGHT_TICKS);
    }

    @Override
    protected void m_7380_(CompoundTag nbt) {
        // Null UUIDs are skipped, so loading sees the key as absent and restores null again.
        if (this.ownerUuid != null) {
            nbt.m_128362_(TAG_OWNER_UUID, this.ownerUuid);
        }
        if (this.sourceDroneUuid != null) {
            nbt.m_128362_(TAG_SOURCE_DRONE_UUID, this.sourceDroneUuid);
        }
        nbt.m_128405_(TAG_ACTIVE_FLIGHT_TICKS, this.activeFlightTicks);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only when m_5776_ reports false; detonate additionally requires a
        // ServerLevel.
        if (this.m_9236_().m_5776_()) {
            return;
        }

        this.f_19794_ = false;
        this.m_20242_(false);
        this.activeFlightTicks++;

        // Subtracts 0.055 from the vertical speed before moving: from rest, the shell moves by
        // -0.055, then keeps about -0.0542 after the 0.985 damping.
        Vec3 velocity = this.m_20184_().m_82520_(0.0D, -0.055D, 0.0D);
        this.m_20256_(velocity);
        this.m_6478_(MoverType.SELF, velocity);
        // Damping is applied after the move, so it shapes the next update's starting velocity, not
        // this one's step.
        this.m_20256_(this.m_20184_().m_82490_(0.985D));

        // Entity contact is ignored while f_19797_ is 3 or less, so nearby entities in the first
        // few updates cannot set it off.
        if (this.f_19797_ > 3 && this.hasImpactEntity()) {
            this.detonate();
            return;
        }

        // Any of the three movement flags set by the move above, or the lifetime running out, ends
        // the flight.
        if (this.f_19862_ || this.f_19863_ || this.m_20096_() || this.activeFlightTicks > MAX_LIFETIME_TICKS) {
            this.detonate();
        }
    }

    public void setOwnerUuid(UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
    }

    public void setSourceDroneUuid(UUID sourceDroneUuid) {
        this.sourceDroneUuid = sourceDroneUuid;
    }

    /**
     * Resetting the counter makes the 200-tick lifetime start at release; the velocity given here
     * is the starting point for the next update's gravity and drag.
     */
    public void releaseFromDrone(Vec3 velocity) {
        this.activeFlightTicks = 0;
        this.f_19794_ = false;
        this.m_20242_(false);
        this.m_20256_(velocity);
    }

    private boolean hasImpactEntity() {
        // Grown by 0.35 on each side, so an entity only needs to come within that margin of the
        // shell to count as a hit.
        AABB box = this.m_20191_().m_82400_(0.35D);
        // Returns on the first match, so the loop only tests whether the filtered list is
        // non-empty.
        for (Entity ignored : this.m_9236_().m_6249_(this, box, this::canTriggerImpactWith)) {
            return true;
        }
        return false;
    }

    private boolean canTriggerImpactWith(Entity entity) {
        // Rejects null entities, those failing m_6084_ and those passing m_5833_ before the UUID
        // check.
        if (entity == null || !entity.m_6084_() || entity.m_5833_()) {
            return false;
        }
        UUID uuid = entity.m_20148_();
        // A null owner or source UUID never equals a real UUID, so it exempts nothing.
        return !uuid.equals(this.ownerUuid) && !uuid.equals(this.sourceDroneUuid);
    }

    private void detonate() {
        // Checked before the flag is set, so a second call, or any call outside a ServerLevel,
        // does nothing.
        if (this.detonated || !(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        this.detonated = true;

        AABB damageBox = this.m_20191_().m_82400_(DAMAGE_RADIUS);
        // Uses the same filter as impact detection, so the owner and source drone are never
        // damaged by their own shell.
        for (Entity target : level.m_6249_(this, damageBox, this::canDamage)) {
            boolean vehicleLike = isVehicleLike(target);
            float damage = (float) (vehicleLike ? VEHICLE_DAMAGE : ENTITY_DAMAGE);
            if (damage <= 0.0F) {
                continue;
            }
            // The damage source is built with this shell in both argument positions.
            target.m_6469_(this.m_269291_().m_269036_(this, this), damage);
            if (vehicleLike) {
                // Vehicle-like targets also lose health directly through reflection, on top of the
                // damage call above.
                applyVehicleDirectDamage(target, damage);
            }
        }

        DroneExplosionVfx.mortar(level, this, BLOCK_DAMAGE_RADIUS);
        // The scope from explosionScope is closed by try-with-resources right after the explosion,
        // even if the explosion call throws.
        try (DroneExplosionVfx.Scope ignored = DroneExplosionVfx.explosionScope(level, this, this.m_20185_(), this.m_20186_(), this.m_20189_(), BLOCK_DAMAGE_RADIUS, true)) {
            level.m_254849_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), BLOCK_DAMAGE_RADIUS, Level.ExplosionInteraction.TNT);
        }
        // Removal comes last, so the position used for damage, effects and explosion is still
        // valid above.
        this.m_146870_();
    }

    private boolean canDamage(Entity entity) {
        return canTriggerImpactWith(entity);
    }

    private static boolean isVehicleLike(Entity entity) {
        if (!canBeVehicleTarget(entity)) {
            return false;
        }
        String combined = combinedEntityIdAndClass(entity);
        // Both parts must match: an entity whose combined string contains "superbwarfare" and
        // "tank" qualifies, while one with only "tank" does not.
        boolean looksLikeVehicle = combined.contains("superbwarfare")
            && (combined.contains("vehicle")
                || combined.contains("tank")
                || combined.contains("apc")
                || combined.contains("mrap")
                || combined.contains("truck")
                || combined.contains("car")
                || combined.contains("plane")
                || combined.contains("aircraft")
                || combined.contains("helicopter")
                || combined.contains("artillery")
                || combined.contains("cannon")
                || combined.contains("boat")
                || combined.contains("lav"));
        // Entities without a matching keyword still count as vehicles when they expose both
        // numeric health accessors.
        return looksLikeVehicle || hasVehicleHealthApi(entity);
    }

    private static boolean hasVehicleHealthApi(Entity entity) {
        if (!canBeVehicleTarget(entity) || !combinedEntityIdAndClass(entity).contains("superbwarfare")) {
            return false;
        }
        // Both a numeric getter and a numeric one-argument setter must exist; either alone is not
        // enough.
        return findNoArgNumberMethod(entity.getClass(), "getHealth", "getHp", "getHP", "getVehicleHealth", "getEntityHealth") != null
            && findNumericSetterMethod(entity.getClass(), "setHealth", "setHp", "setHP", "setVehicleHealth", "setEntityHealth") != null;
    }

    private static boolean applyVehicleDirectDamage(Entity entity, double damage) {
        if (!hasVehicleHealthApi(entity) || damage <= 0.0D) {
            return false;
        }
        // Looked up again because hasVehicleHealthApi only reports whether the methods exist.
        Method getter = findNoArgNumberMethod(entity.getClass(), "getHealth", "getHp", "getHP", "getVehicleHealth", "getEntityHealth");
        Method setter = findNumericSetterMethod(entity.getClass(), "setHealth", "setHp", "setHP", "setVehicleHealth", "setEntityHealth");
        if (getter == null || setter == null) {
            return false;
        }
        try {
            Object currentValue = getter.invoke(entity);
            if (!(currentValue instanceof Number number)) {
                return false;
            }
            // Floors at zero: health 300 minus 85 becomes 215, while health 50 becomes 0 rather
            // than -35.
            invokeNumericSetter(entity, setter, Math.max(0.0D, number.doubleValue() - damage));
            return true;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    private static boolean canBeVehicleTarget(Entity entity) {
        // Players, all LivingEntity instances and anything SbwCompat.isDrone accepts are excluded
        // from vehicle handling.
        return entity != null && !(entity instanceof Player) && !(entity instanceof LivingEntity) && !SbwCompat.isDrone(entity);
    }

    private static String combinedEntityIdAndClass(Entity entity) {
        ResourceLocation typeId = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        // An unregistered type yields an empty id, leaving only the class name to match.
        String id = typeId == null ? "" : typeId.toString().toLowerCase(Locale.ROOT);
        String className = entity.getClass().getName().toLowerCase(Locale.ROOT);
        // Joined with a space so a single contains call tests the registry id and the class name
        // together.
        return id + " " + className;
    }

    private static Method findNoArgNumberMethod(Class<?> type, String... names) {
        // Searches the class first and then each superclass, returning the first match; within one
        // class the order of getDeclaredMethods is not specified.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getParameterCount() == 0 && isNamed(method, names) && isNumericType(method.getReturnType())) {
                    // Opened for access so private or protected accessors can be invoked later.
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        return null;
    }

    private static Method findNumericSetterMethod(Class<?> type, String... names) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getParameterCount() == 1 && isNamed(method, names) && isNumericType(method.getParameterTypes()[0])) {
                    method.setAccessible(true);
                    return method;
                }
            }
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

    private static boolean isNumericType(Class<?> type) {
        // The final clause alone covers the boxed types listed above and any other Number
        // subclass.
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
        Class<?> type = setter.getParameterTypes()[0];
        if (type == float.class || type == Float.class) {
            setter.invoke(entity, (float) value);
        } else if (type == double.class || type == Double.class) {
            setter.invoke(entity, value);
        } else if (type == int.class || type == Integer.class) {
            // Rounds up: 214.5 becomes 215, so integer health loses slightly less than the full
            // damage.
            setter.invoke(entity, (int) Math.ceil(value));
        } else if (type == long.class || type == Long.class) {
            setter.invoke(entity, (long) Math.ceil(value));
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawning packet helper so clients can create this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
