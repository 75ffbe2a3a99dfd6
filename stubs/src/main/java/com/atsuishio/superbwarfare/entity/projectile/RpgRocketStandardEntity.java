// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class RpgRocketStandardEntity extends FastThrowableProjectile {
    public RpgRocketStandardEntity(EntityType<? extends RpgRocketStandardEntity> type, Level level) {
        super(type, level);
    }

    @Override
    float explosionRadius() {
        return 3.0F;
    }
}
