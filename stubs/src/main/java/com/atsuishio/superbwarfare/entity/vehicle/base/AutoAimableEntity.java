// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.entity.vehicle.base;

import java.util.Comparator;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A machine that turns toward the nearest living entity within its seek range each tick. */
public abstract class AutoAimableEntity extends VehicleEntity {
    protected AutoAimableEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public void travel() {
        if (!m_9236_().f_46443_) autoAim();
    }

    public void autoAim() {
        double seekRange = 32.0D;
        Entity target = seekNearLivingEntity(m_146892_(), -90.0D, 90.0D, 1.0D, seekRange, 0.1D);
        if (target == null) return;
        Vec3 d = target.m_20191_().m_82399_().m_82546_(m_146892_());
        m_146922_((float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 180.0D / Math.PI) - 90.0F);
    }

    /** The nearest live living entity between minRange and seekRange of pos (angles and size are not checked here). */
    public Entity seekNearLivingEntity(Vec3 pos, double minAngle, double maxAngle, double minRange, double seekRange, double size) {
        return m_9236_().m_6249_(this, new AABB(pos, pos).m_82400_(seekRange), e -> e instanceof LivingEntity && e.m_6084_()
                        && e.m_20238_(pos) >= minRange * minRange && e.m_20238_(pos) <= seekRange * seekRange).stream()
                .min(Comparator.comparingDouble(e -> e.m_20238_(pos))).orElse(null);
    }
}
