// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.entity.projectile;

import com.atsuishio.superbwarfare.init.ModEntities;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A charge that sticks where it lands and goes off after its fuse. */
public class C4Entity extends Ordnance {
    private int fuse = 100;

    public C4Entity(LivingEntity owner, Level level, boolean remote) {
        super(ModEntities.C4.get(), level);
        if (owner != null) m_5602_(owner);
    }

    public void look(Vec3 direction) {
        m_146922_((float) Math.toDegrees(Math.atan2(-direction.f_82479_, direction.f_82481_)));
        m_146926_((float) Math.toDegrees(-Math.atan2(direction.f_82480_, direction.m_165924_())));
    }

    @Override
    void landed() {
        m_20256_(Vec3.f_82478_);
        if (--fuse <= 0) explode();
    }

    @Override
    float explosionRadius() {
        return 6.0F;
    }
}
