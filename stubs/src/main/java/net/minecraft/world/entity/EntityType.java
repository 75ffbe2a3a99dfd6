// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A kind of entity: its factory and box size (the category is not kept). Its id is the key the entity-type registry gives it. */
public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item", ItemEntity::new, 0.25F, 0.25F);
    public static final EntityType<Player> f_20532_ = vanilla("player", null, 0.6F, 1.8F);

    private final EntityFactory<T> factory;
    final float width, height;

    private EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, float width, float height) {
        EntityType<T> type = new EntityType<>(factory, width, height);
        BuiltInRegistries.f_256780_.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    /** The type registered under the id ("ns:path", or "path" in minecraft), if any. */
    public static Optional<EntityType<?>> m_20632_(String id) {
        if (id == null) return Optional.empty();
        int colon = id.indexOf(':');
        try {
            ResourceLocation key = colon < 0 ? new ResourceLocation("minecraft", id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
            return Optional.ofNullable(BuiltInRegistries.f_256780_.m_7745_(key));
        } catch (RuntimeException invalid) {
            return Optional.empty();
        }
    }

    /** A new entity of this type in the level, not yet added; null for types with no factory (players). */
    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }

    /** Creates the entity at the block (centred, one up when offsetY), facing a random way, and adds it. */
    public T m_20592_(ServerLevel level, ItemStack stack, Player player, BlockPos pos, MobSpawnType reason, boolean offsetY, boolean offsetYMore) {
        T entity = m_20615_(level);
        if (entity == null) return null;
        // With offsetY the entity stands on top of whatever collides at pos (nothing: it stays at pos).
        boolean lift = offsetY && !level.m_8055_(pos).m_60812_(level, pos).m_83281_();
        entity.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_() + (lift ? 1.0D : 0.0D), pos.m_123343_() + 0.5D, (float) (Math.random() * 360.0D), 0.0F);
        level.m_7967_(entity);
        return entity;
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) { return tag.members.contains(this); }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(this);
        return key == null ? "EntityType[unregistered]" : key.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** The id is only a name here; the registry that receives the type gives it its key. */
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, width, height); }
    }
}
