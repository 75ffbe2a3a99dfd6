/*
 * Sends explosion visual-effect messages from the server to nearby players and tracks which
 * explosion, on the current thread, the addon has already claimed. The public entry points
 * (prepare, crash, detonate, mortar) pick a radius, a profile number and a suppress flag, then
 * pass them to send. send builds one ExplosionVfxMessage with a mixed seed and filters players by
 * distance. explosionScope and claimExplosion share a per-thread Pending record, and each Scope
 * restores the previous record when it closes.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class DroneExplosionVfx {
    /**
     * Persistent-data key that markPayload sets and isAttributed reads, so flagged payloads count
     * as the addon's own even when their entity type does not.
     */
    public static final String PAYLOAD_TAG = "sbwdroneconfigVfxPayload";

    /**
     * Incremented for every seed, so two effects at the same spot and tick still get different
     * seeds.
     */
    private static long sequence;

    private DroneExplosionVfx() {
    }

    public static boolean isAddonEntity(Entity entity) {
        // A null entity gives false; otherwise the result is true only when the registry name of
        // the entity's type lies in the sbwdroneconfig namespace.
        return entity != null
                && "sbwdroneconfig".equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).m_135827_());
    }

    public static boolean isAttributed(Entity entity) {
        return isAddonEntity(entity) || entity != null && entity.getPersistentData().m_128471_(PAYLOAD_TAG);
    }

    public static void markPayload(Entity payload) {
        payload.getPersistentData().m_128379_(PAYLOAD_TAG, true);
    }

    public static void prepare(ServerLevel level, Vec3 pos) {
        // Profile 0 with suppress set: send passes this only to players within 64 blocks, as a
        // marker with no blast.
        send(level, pos, 0.0F, 0, true);
    }

    public static void crash(ServerLevel level, Entity drone, float radius) {
        // Lucas drones count as warheads unless they are also Bayraktar TB2 entities; glide bombs
        // and Geranium2 always do.
        boolean warhead = drone instanceof LucasDroneEntity && !(drone instanceof BayraktarTb2Entity)
                || drone instanceof GlideBombEntity
                || drone instanceof Geranium2Entity;
        // A crash is not a detonation; keep unrelated impact blasts bounded without undersizing real warheads.
        float visualRadius = warhead ? radius : Math.min(radius, 1.8F);
        // Example: a non-warhead crash with radius 4 shows as 1.8 with profile 1, while a
        // Geranium2 with radius 4 keeps 4 with profile 2.
        send(level, drone.m_20182_(), visualRadius, warhead ? 2 : 1, false);
    }

    public static void detonate(ServerLevel level, Vec3 pos, float radius) {
        // NaN, infinite, zero or negative radii send nothing; 6.0 and above picks profile 2, so
        // 5.9 gives 1.
        if (Float.isFinite(radius) && radius > 0.0F) {
            send(level, pos, radius, radius >= 6.0F ? 2 : 1, false);
        }
    }

    public static void mortar(ServerLevel level, Entity payload, float radius) {
        detonate(level, payload.m_20182_(), radius);
    }

    private static final ThreadLocal<Pending> PENDING = new ThreadLocal<>();
    private static final Scope NO_SCOPE = new Scope(null, false);

    /**
     * Call this in try-with-resources so close runs. Nested scopes must close innermost first,
     * because close puts back the record saved here.
     */
    public static Scope explosionScope(Level level, Entity source, double x, double y, double z, float radius, boolean enabled) {
        if (!enabled || !(level instanceof ServerLevel)) {
            // Shared inert scope whose close changes nothing.
            return NO_SCOPE;
        }
        Pending previous = PENDING.get();
        // The radius is stored clamped at zero, so a scope opened with -1 holds 0 and a later
        // claim passing -1 fails.
        PENDING.set(new Pending(level, source, x, y, z, Math.max(0.0F, radius)));
        return new Scope(previous, true);
    }

    /**
     * Matches by reference for level and source and by exact equality for coordinates and radius,
     * against the current thread's record only.
     */
    public static boolean claimExplosion(Level level, Entity source, double x, double y, double z, float radius) {
        Pending pending = PENDING.get();
        if (pending == null || pending.claimed
                || pending.level != level || pending.source != source
                || pending.x != x || pending.y != y || pending.z != z
                || pending.radius != radius) {
            return false;
        }
        // Later identical claims within the same scope return false, so only the first caller
        // handles the explosion.
        pending.claimed = true;
        return true;
    }

    private static final class Pending {
        final Level level;
        final Entity source;
        final double x;
        final double y;
        final double z;
        final float radius;
        boolean claimed;

        Pending(Level level, Entity source, double x, double y, double z, float radius) {
            this.level = level;
            this.source = source;
            this.x = x;
            this.y = y;
            this.z = z;
            this.radius = radius;
        }
    }

    public static final class Scope implements AutoCloseable {
        private final Pending previous;
        private final boolean active;
        private boolean closed;

        private Scope(Pending previous, boolean active) {
            this.previous = previous;
            this.active = active;
        }

        @Override
        public void close() {
            // Inactive or already-closed scopes leave the thread's record untouched, so a second
            // close does nothing.
            if (!active || closed) {
                return;
            }
            closed = true;
            // Restoring the saved record lets an outer scope's pending claim outlive a nested one.
            if (previous == null) {
                PENDING.remove();
            } else {
                PENDING.set(previous);
            }
        }
    }

    private static long visualSeed(ServerLevel level, Vec3 pos) {
        // XORs the incremented counter, the game time, the x bits and the rotated z bits into one
        // value.
        long seed = ++sequence
                ^ level.m_46467_() * 0x9e3779b97f4a7c15L
                ^ Double.doubleToLongBits(pos.f_82479_)
                ^ Long.rotateLeft(Double.doubleToLongBits(pos.f_82481_), 23);
        // These multiply-and-shift steps spread the mixed bits so that nearby positions and ticks
        // give unrelated seeds.
        seed = (seed ^ seed >>> 30) * 0xbf58476d1ce4e5b9L;
        return seed ^ seed >>> 27;
    }

    private static void send(ServerLevel level, Vec3 pos, float radius, int profile, boolean suppress) {
        if (!Double.isFinite(pos.f_82479_) || !Double.isFinite(pos.f_82480_) || !Double.isFinite(pos.f_82481_)) {
            return;
        }
        if (Boolean.getBoolean("sbw.vfx.trace") && profile != 0) {
            System.out.println("VFX_SERVER radius=" + radius + " profile=" + profile
                    + " dimensions=" + ExplosionVfxProfile.of(radius, profile));
        }
        // The radius is clamped to 0..64 here, while the trace above prints the unclamped value.
        ExplosionVfxMessage message = new ExplosionVfxMessage(pos.f_82479_, pos.f_82480_, pos.f_82481_, Math.min(64.0F, Math.max(0.0F, radius)),
                profile, level.m_46467_(), visualSeed(level, pos), suppress,
                level.m_46472_().m_135782_());
        for (ServerPlayer player : level.m_6907_()) {
            double distance = player.m_20238_(pos);
            double viewDistance = DroneClientChunkSyncManager.trackingPosition(player).m_82557_(pos);
            // Both values are squared distances. A player is skipped only when both their own
            // position and their tracking position are more than 2048 blocks away.
            if (Math.min(distance, viewDistance) > 2048.0 * 2048.0) {
                continue;
            }
            boolean marker = suppress && distance < 64.0 * 64.0;
            if (profile != 0 || marker) {
                // Beyond 64 blocks a suppressed send reaches a player only when the profile is
                // nonzero, and then as an unsuppressed copy with the same radius, start and seed.
                AddonNetwork.sendExplosionVfx(player, marker == suppress ? message : new ExplosionVfxMessage(
                        pos.f_82479_, pos.f_82480_, pos.f_82481_, message.radius(), profile, message.start(), message.seed(), false, message.dimension()));
            }
        }
    }
}
