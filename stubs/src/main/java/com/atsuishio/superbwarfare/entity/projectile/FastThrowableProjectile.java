// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A thrown or fired round that explodes where it lands. */
public abstract class FastThrowableProjectile extends Ordnance {
    protected FastThrowableProjectile(EntityType<? extends FastThrowableProjectile> type, Level level) {
        super(type, level);
    }
}
