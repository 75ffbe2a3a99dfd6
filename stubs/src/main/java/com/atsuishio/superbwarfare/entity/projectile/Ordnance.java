// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.entity.projectile;

import com.atsuishio.superbwarfare.tools.CustomExplosion;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/** Shared plain ordnance: falls by gravity, notices landing on a solid block, explodes once. */
abstract class Ordnance extends Projectile {
    Ordnance(EntityType<? extends Ordnance> type, Level level) {
        super(type, level);
    }

    double gravity() {
        return 0.05;
    }

    float explosionRadius() {
        return 3.0F;
    }

    /** Called each server tick in which its move was stopped by a block. */
    void landed() {
        explode();
    }

    void explode() {
        if (m_213877_()) return;
        new CustomExplosion.Builder(m_9236_(), this, m_20182_(), explosionRadius()).explode();
        m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_213877_() || m_9236_().m_5776_()) return;
        m_20256_(m_20184_().m_82520_(0.0, -gravity(), 0.0));
        m_6478_(MoverType.SELF, m_20184_());
        if (f_19862_ || f_19863_) landed();
    }

    @Override
    protected void m_8097_() {
    }
}
