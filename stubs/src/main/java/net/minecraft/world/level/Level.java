// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Block states in a map (air elsewhere), block entities and entities, held in a Store that a client level
 * shares with its server level. Sounds, game events and explosions are recorded in lists a run can read.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(
            ResourceKey.m_135788_(new ResourceLocation("minecraft", "dimension")), new ResourceLocation("minecraft", "overworld"));

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    protected final Store store;
    private final RandomSource random = RandomSource.m_216327_();
    private final DamageSources damageSources = new DamageSources();
    public boolean raining, thundering;
    public final List<Sound> sounds = new ArrayList<>();
    public final List<Event> gameEvents = new ArrayList<>();
    public final List<Explosion> explosions = new ArrayList<>();

    /** The world's contents; a client level is a view over its server level's store. */
    public static final class Store {
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
        final Map<Integer, Entity> entities = new LinkedHashMap<>();
        long gameTime;
    }

    public record Sound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public record Event(Entity entity, GameEvent event, Vec3 pos) {}

    protected Level(ResourceKey<Level> dimension, boolean clientSide, Store store) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.store = store;
    }

    /** A client level: a view over the given server level's store. */
    protected Level(Level server) {
        this(server.dimension, true, server.store);
    }

    public boolean m_5776_() { return f_46443_; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public long m_46467_() { return store.gameTime; }
    public RandomSource m_213780_() { return random; }
    public DamageSources m_269111_() { return damageSources; }
    public MinecraftServer m_7654_() { return null; }

    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }
    public boolean m_151570_(BlockPos pos) { return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_(); }
    public boolean m_46805_(BlockPos pos) { return !m_151570_(pos); }
    public boolean m_7966_(Player player, BlockPos pos) { return true; }
    public boolean m_46461_() { return store.gameTime % 24000L < 12000L; }
    public boolean m_46471_() { return raining; }
    public boolean m_46470_() { return thundering; }

    /** True when no block other than air stands above pos in its column. */
    public boolean m_45527_(BlockPos pos) {
        for (Map.Entry<BlockPos, BlockState> e : store.blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.m_123341_() == pos.m_123341_() && p.m_123343_() == pos.m_123343_() && p.m_123342_() > pos.m_123342_()) return false;
        }
        return true;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = store.blocks.get(pos);
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return store.blockEntities.get(pos); }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return (m_8055_(pos).m_60734_() instanceof LiquidBlock ? Fluids.f_76193_ : Fluids.f_76191_).m_76145_();
    }

    /**
     * Puts the state at pos; false when outside the build height or unchanged. The old block's onRemove runs
     * (and its block entity goes when the block changes); a block that is an EntityBlock gets a new block entity.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) return false;
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        if (old == state) return false;
        if (state.m_60795_()) store.blocks.remove(key); else store.blocks.put(key, state);
        if (old.m_60734_() != state.m_60734_()) {
            old.m_60753_(this, key, state, false);
            store.blockEntities.remove(key);
        }
        if (state.m_60734_() instanceof EntityBlock block && !store.blockEntities.containsKey(key)) {
            BlockEntity blockEntity = block.m_142194_(key, state);
            if (blockEntity != null) {
                blockEntity.m_142339_(this);
                store.blockEntities.put(key, blockEntity);
            }
        }
        return true;
    }

    /** Sets air; with drop, the block's item falls where it stood. */
    public boolean m_46961_(BlockPos pos, boolean drop) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        boolean changed = m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        if (changed && drop && !f_46443_) {
            ItemStack stack = new ItemStack(state.m_60734_());
            if (!stack.m_41619_()) {
                m_7967_(new ItemEntity(this, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, stack));
            }
        }
        return changed;
    }

    public void m_46747_(BlockPos pos) { store.blockEntities.remove(pos); }

    /** Adds the entity; false when one with the same UUID is already here. */
    public boolean m_7967_(Entity entity) {
        for (Entity e : store.entities.values()) if (e.m_20148_().equals(entity.m_20148_()) && !e.m_213877_()) return false;
        store.entities.put(entity.m_19879_(), entity);
        return true;
    }

    /** What this level shows for an entity of the store (a client level shows its local player). */
    protected Entity view(Entity entity) { return entity; }

    public Entity m_6815_(int id) {
        Entity entity = store.entities.get(id);
        return entity == null || entity.m_213877_() ? null : view(entity);
    }

    protected List<Entity> all() {
        List<Entity> list = new ArrayList<>();
        for (Entity e : store.entities.values()) if (!e.m_213877_()) list.add(view(e));
        return list;
    }

    /** Entities whose box meets the area, except the given one, that pass the test. */
    public List<Entity> m_6249_(Entity except, AABB area, Predicate<? super Entity> test) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : all()) if (e != except && meets(e.m_20191_(), area) && test.test(e)) list.add(e);
        return list;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> test) {
        List<T> list = new ArrayList<>();
        for (Entity e : all()) {
            if (type.isInstance(e) && meets(e.m_20191_(), area) && test.test(type.cast(e))) list.add(type.cast(e));
        }
        return list;
    }

    private static boolean meets(AABB a, AABB b) {
        return a.f_82288_ < b.f_82291_ && a.f_82291_ > b.f_82288_ && a.f_82289_ < b.f_82292_ && a.f_82292_ > b.f_82289_
                && a.f_82290_ < b.f_82293_ && a.f_82293_ > b.f_82290_;
    }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : all()) if (e instanceof Player p) players.add(p);
        return players;
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new Sound(except, x, y, z, sound, source, volume, pitch));
    }

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, sound, source, volume, pitch);
    }

    /** A sound only this client hears; a server level has no listener, so it keeps nothing. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        if (f_46443_) sounds.add(new Sound(null, x, y, z, sound, source, volume, pitch));
    }

    public void m_142346_(Entity entity, GameEvent event, BlockPos pos) { m_220400_(entity, event, Vec3.m_82512_(pos)); }
    public void m_220400_(Entity entity, GameEvent event, Vec3 pos) { gameEvents.add(new Event(entity, event, pos)); }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    /** Makes and records an explosion; on the server it hurts the entities around it. */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius, false,
                interaction == ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY);
        if (!f_46443_) explosion.m_46061_();
        explosion.m_46075_(true);
        explosions.add(explosion);
        return explosion;
    }

    /** Marches the ray voxel by voxel and stops at the first block with a collision shape (or liquid, when asked). */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from, to = context.to;
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(dx), tdy = sy == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(dy),
                tdz = sz == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(dz);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z);
        Direction face = null;
        double t = 0.0D;
        while (t <= 1.0D) {
            BlockPos pos = new BlockPos(x, y, z);
            if (stops(context, pos)) {
                return face == null ? new BlockHitResult(from, nearest(-dx, -dy, -dz), pos, true)
                        : new BlockHitResult(new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t), face, pos, false);
            }
            if (tx <= ty && tx <= tz) {
                t = tx; tx += tdx; x += sx; face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                t = ty; ty += tdy; y += sy; face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz; tz += tdz; z += sz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.m_82426_(to, nearest(-dx, -dy, -dz), BlockPos.m_274446_(to));
    }

    private boolean stops(ClipContext context, BlockPos pos) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (state.m_60734_() instanceof LiquidBlock) return context.fluid != ClipContext.Fluid.NONE;
        return !state.m_60812_(this, pos).m_83281_();
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ay >= ax && ay >= az) return y > 0 ? Direction.UP : Direction.DOWN;
        if (ax >= az) return x > 0 ? Direction.EAST : Direction.WEST;
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * One game tick. A server level counts time, ticks its entities (dropping removed ones) and its block
     * entities; a client level only runs the client tickers of the shared block entities.
     */
    public void tickStandIn() {
        if (!f_46443_) {
            store.gameTime++;
            for (Entity entity : new ArrayList<>(store.entities.values())) {
                if (!entity.m_213877_()) entity.tickStandIn();
            }
            store.entities.values().removeIf(Entity::m_213877_);
        }
        for (Map.Entry<BlockPos, BlockEntity> e : new ArrayList<>(store.blockEntities.entrySet())) {
            BlockState state = m_8055_(e.getKey());
            if (state.m_60734_() instanceof EntityBlock block) {
                tickBlockEntity(block, state, e.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, T blockEntity) {
        BlockEntityTicker<T> ticker = block.m_142354_(this, state, (BlockEntityType<T>) blockEntity.m_58903_());
        if (ticker != null) ticker.m_155252_(this, blockEntity.m_58899_(), state, blockEntity);
    }
}
