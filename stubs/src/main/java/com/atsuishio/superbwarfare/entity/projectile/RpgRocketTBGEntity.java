// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class RpgRocketTBGEntity extends FastThrowableProjectile {
    public RpgRocketTBGEntity(EntityType<? extends RpgRocketTBGEntity> type, Level level) {
        super(type, level);
    }

    @Override
    float explosionRadius() {
        return 6.0F;
    }
}
