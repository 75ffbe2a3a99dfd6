// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.init;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

/** SBW's tags; with no data packs, TOOLS_CROWBAR is filled by ModItems' crowbar and DECOY stays empty. */
public final class ModTags {
    private ModTags() {
    }

    public static final class Items {
        public static final TagKey<Item> TOOLS_CROWBAR = TagKey.m_203882_(ResourceKey.m_135788_(new ResourceLocation("minecraft", "item")), new ResourceLocation("superbwarfare", "tools/crowbar"));
    }

    public static final class EntityTypes {
        public static final TagKey<EntityType<?>> DECOY = TagKey.m_203882_(ResourceKey.m_135788_(new ResourceLocation("minecraft", "entity_type")), new ResourceLocation("superbwarfare", "decoy"));
    }
}
