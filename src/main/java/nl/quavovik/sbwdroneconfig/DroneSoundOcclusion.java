/*
 * Gives a volume multiplier for a drone's sound by tracing between listener and source and
 * sampling the blocks on that line. getMultiplier keeps one cached state per drone id and
 * recomputes the target gain at most every six ticks of game time. Each call eases the stored gain
 * toward that target. Entries stay until remove or clear is called.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Approximates drone audio occlusion with cached, smoothed block sampling.
 */
final class DroneSoundOcclusion {

    private static final int UPDATE_INTERVAL_TICKS = 6;
    private static final int MAX_PATH_SAMPLES = 16;
    private static final double MINIMUM_OCCLUSION_GAIN = 0.01;

    private static final Map<UUID, CachedOcclusion> CACHE = new HashMap<>();

    private DroneSoundOcclusion() {
    }

    /**
     * Returns 1.0, meaning no occlusion, when bypassed, disabled in config, or given any null
     * level, id or position.
     */
    static double getMultiplier(final ClientLevel level, final UUID droneId, final Vec3 listener, final Vec3 source, final Entity clippingEntity, final boolean bypass) {
        if (bypass || !AddonConfig.droneAudioOcclusion() || level == null || droneId == null || listener == null || source == null) {
            return 1.0;
        }

        final CachedOcclusion cached = CACHE.computeIfAbsent(droneId, ignored -> new CachedOcclusion());
        final long gameTime = level.m_46467_();
        // The sentinel check is needed because gameTime minus Long.MIN_VALUE overflows to a
        // negative value, so the first update would otherwise never run.
        if (cached.lastUpdateTick == Long.MIN_VALUE || gameTime - cached.lastUpdateTick >= UPDATE_INTERVAL_TICKS) {
            cached.targetGain = calculateOcclusion(level, listener, source, clippingEntity);
            cached.lastUpdateTick = gameTime;
        }

        // Move the stored gain part of the way toward the target to avoid abrupt volume jumps.
        cached.gain += (cached.targetGain - cached.gain) * 0.35;
        return cached.gain;
    }

    static void remove(final UUID droneId) {
        if (droneId != null) CACHE.remove(droneId);
    }

    static void clear() {
        CACHE.clear();
    }

    /**
     * Negative counts are treated as zero, and the result is floored at 0.01. For example, 2 solid
     * and 1 foliage give exp(-0.96) ≈ 0.38, while 11 solid give about 0.0099, which is clamped to
     * 0.01.
     */
    static double multiplierForSamples(final int solidSamples, final int foliageSamples) {
        final int solids = Math.max(0, solidSamples);
        final int foliage = Math.max(0, foliageSamples);
        return Math.max(MINIMUM_OCCLUSION_GAIN, Math.exp(-0.42 * solids - 0.12 * foliage));
    }

    private static double calculateOcclusion(final ClientLevel level, final Vec3 listener, final Vec3 source, final Entity clippingEntity) {
        final Vec3 delta = source.m_82546_(listener);
        final double distance = delta.m_82553_();
        // Sources closer than two blocks are never occluded.
        if (distance < 2.0) return 1.0;

        final BlockHitResult hit = level.m_45547_(new ClipContext(listener, source, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, clippingEntity));
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return 1.0;
        }

        int solidSamples = 0;
        int foliageSamples = 0;
        // The sample count is about one per 8 blocks, between 4 and 16: a distance of 10 gives 4,
        // 40 gives 5, and 200 is capped at 16.
        final int samples = Math.min(MAX_PATH_SAMPLES, Math.max(4, (int) Math.ceil(distance / 8.0)));
        // Starting at 1 and stopping before samples skips both endpoints, leaving samples minus
        // one interior points.
        for (int sampleIndex = 1; sampleIndex < samples; sampleIndex++) {
            final BlockPos position = BlockPos.m_274446_(listener.m_82549_(delta.m_82490_((double) sampleIndex / samples)));
            if (!level.m_46805_(position)) continue;
            final BlockState state = level.m_8055_(position);
            if (state.m_60812_(level, position).m_83281_()) continue;
            // Leaves count as foliage, and any other block that passes the checks counts as solid.
            if (state.m_60734_() instanceof LeavesBlock) foliageSamples++;
            else solidSamples++;
        }
        // The ray hit a block that the path samples missed; count that block once.
        if (solidSamples == 0 && foliageSamples == 0) {
            final BlockState hitState = level.m_8055_(hit.m_82425_());
            if (hitState.m_60734_() instanceof LeavesBlock) foliageSamples = 1;
            else solidSamples = 1;
        }
        return multiplierForSamples(solidSamples, foliageSamples);
    }

    /**
     * Gain and target start at 1.0, so a new drone fades down from full volume.
     */
    private static final class CachedOcclusion {
        private long lastUpdateTick = Long.MIN_VALUE;
        private double gain = 1.0;
        private double targetGain = 1.0;
    }
}
