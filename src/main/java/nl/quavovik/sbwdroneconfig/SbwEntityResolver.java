/*
 * Turns string ids into entity types and tests an entity's type against ids by comparing its
 * registry key as text. resolve returns null when the id does not parse. The match methods return
 * false for a null entity or a null id array.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class SbwEntityResolver {
    private SbwEntityResolver() {
    }

    public static EntityType<?> resolve(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key == null ? null : BuiltInRegistries.ENTITY_TYPE.get(key);
    }

    public static boolean entityTypeMatches(Entity entity, String id) {
        if (entity == null) {
            return false;
        }

        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // The full namespace:path text must equal the id exactly, so a bare drone never matches
        // superbwarfare:drone.
        return key != null && key.toString().equals(id);
    }

    public static boolean entityTypeMatchesAny(Entity entity, String... ids) {
        if (ids == null) {
            return false;
        }

        for (String id : ids) {
            if (entityTypeMatches(entity, id)) {
                return true;
            }
        }
        return false;
    }
}
