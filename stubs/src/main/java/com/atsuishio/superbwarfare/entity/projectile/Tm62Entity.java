// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.entity.projectile;

import com.atsuishio.superbwarfare.init.ModEntities;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An anti-tank mine: once it rests on the ground, anything else touching it sets it off. */
public class Tm62Entity extends Ordnance {
    public Tm62Entity(LivingEntity owner, Level level, boolean placed) {
        super(ModEntities.TM_62.get(), level);
        if (owner != null) m_5602_(owner);
    }

    @Override
    void landed() {
        m_20256_(Vec3.f_82478_);
        if (!m_9236_().m_6443_(Entity.class, m_20191_().m_82400_(0.2), e -> e != this && e != m_19749_() && !(e instanceof Ordnance)).isEmpty()) {
            explode();
        }
    }

    @Override
    float explosionRadius() {
        return 5.0F;
    }
}
