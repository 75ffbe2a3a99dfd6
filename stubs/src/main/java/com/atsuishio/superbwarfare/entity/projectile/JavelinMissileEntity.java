// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.entity.projectile;

import com.atsuishio.superbwarfare.init.ModEntities;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A guided missile: steers toward its target point (if any) without gravity and explodes there or on landing. */
public class JavelinMissileEntity extends FastThrowableProjectile {
    private final float explosionRadius;
    private final Vec3 target;

    public JavelinMissileEntity(Entity shooter, Level level, float damage, float explosionDamage, float explosionRadius, int guideType, Vec3 target) {
        super(ModEntities.JAVELIN_MISSILE.get(), level);
        m_5602_(shooter);
        this.explosionRadius = explosionRadius;
        this.target = target;
    }

    @Override
    double gravity() {
        return 0.0;
    }

    @Override
    float explosionRadius() {
        return explosionRadius;
    }

    @Override
    public void m_8119_() {
        Vec3 toTarget = target == null ? null : target.m_82546_(m_20182_());
        if (toTarget != null && toTarget.m_82556_() < 1.0) {
            explode();
            return;
        }
        if (toTarget != null) {
            double speed = Math.max(0.8, m_20184_().m_82553_());
            m_20256_(m_20184_().m_82549_(toTarget.m_82541_().m_82490_(0.3)).m_82541_().m_82490_(speed));
        }
        super.m_8119_();
    }
}
