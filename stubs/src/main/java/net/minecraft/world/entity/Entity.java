// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Position, motion, rotation, a box sized by the type, synched and persistent data, save/load and a tick.
 * The base tick moves nothing (as in vanilla); subclasses move through m_6478_, which stops at solid blocks.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final EntityType<?> type;
    private final Level level;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData f_19804_;
    protected CompoundTag persistentData = new CompoundTag();
    private double x, y, z;
    /** Position at the start of the tick (xo, yo, zo), for partial-tick interpolation. */
    public double f_19854_, f_19855_, f_19856_;
    private Vec3 motion = Vec3.f_82478_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    private AABB box;
    private boolean onGround, noGravity, silent, shiftKeyDown;
    private Component customName;
    public boolean f_19794_, f_19812_, f_19850_ = true, f_19862_, f_19863_, f_19864_;
    public int f_19797_;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        m_6034_(0.0D, 0.0D, 0.0D);
    }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);

    public UUID m_20148_() { return uuid; }
    public String m_20149_() { return uuid.toString(); }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public SynchedEntityData m_20088_() { return f_19804_; }
    public CompoundTag getPersistentData() { return persistentData; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public ChunkPos m_146902_() { return new ChunkPos(m_20183_()); }
    public Vec3 m_20318_(float partial) {
        return new Vec3(f_19854_ + (x - f_19854_) * partial, f_19855_ + (y - f_19855_) * partial, f_19856_ + (z - f_19856_) * partial);
    }

    /** Moves the entity and rebuilds its box from the type's size. */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        double hw = type.width / 2.0D;
        this.box = new AABB(x - hw, y, z - hw, x + hw, y + type.height, z + hw);
    }

    public final void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = this.yRot;
        f_19860_ = this.xRot;
    }

    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 motion) { this.motion = motion; }
    public void m_20334_(double x, double y, double z) { this.motion = new Vec3(x, y, z); }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public void m_146926_(float xRot) { if (Float.isFinite(xRot)) this.xRot = xRot; }
    public Vec3 m_20154_() { return Vec3.m_82498_(xRot, yRot); }
    public Direction m_6350_() { return Direction.m_122364_(yRot); }

    public AABB m_20191_() { return box; }
    public float m_20205_() { return type.width; }
    public float m_20206_() { return type.height; }
    public float m_20192_() { return type.height * 0.85F; }
    public Vec3 m_146892_() { return new Vec3(x, y + m_20192_(), z); }
    public Vec3 m_20299_(float partial) { return m_20318_(partial).m_82520_(0.0D, m_20192_(), 0.0D); }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }

    public Component m_7770_() { return customName; }
    public void m_6593_(Component name) { customName = name; }
    public boolean m_8077_() { return customName != null; }
    public Component m_7755_() {
        if (customName != null) return customName;
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(type);
        return key == null ? Component.m_237113_(getClass().getSimpleName())
                : Component.m_237115_("entity." + key.m_135827_() + "." + key.m_135815_());
    }

    public boolean m_20096_() { return onGround; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public boolean m_20067_() { return silent; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { shiftKeyDown = down; }
    public boolean m_6047_() { return m_6144_(); }
    public boolean m_5833_() { return false; }

    public enum RemovalReason { KILLED, DISCARDED }

    /** Marks the entity removed; its level drops it from the entity map at the end of the tick. */
    public void m_142687_(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public boolean m_213877_() { return removalReason != null; }
    public boolean m_6084_() { return !m_213877_(); }

    public boolean m_6469_(DamageSource source, float amount) {
        f_19864_ = true;
        return false;
    }
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public DamageSources m_269291_() { return level.m_269111_(); }
    public ItemStack m_142340_() { return null; }

    /** No spawn packet is made: the client shares the server's entities, so none is ever sent. */
    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level.m_5776_()) return null;
        // No pickup delay is set on the dropped item in this stub, unlike Minecraft, which gives
        // it the default delay before anyone can pick it up.
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(item);
        return item;
    }

    /** One level tick: keep the old position and rotation, count the tick, run m_8119_. */
    public void tickStandIn() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        m_8119_();
    }

    public void m_8119_() { m_6075_(); }

    public void m_6075_() {
        // Only the below-world check of the game's base tick is kept here; the fire, water and
        // portal handling that Minecraft runs in this tick are absent.
        if (y < level.m_141937_() - 64) m_146870_();
    }

    /** Moves by delta, stopping at solid blocks axis by axis (y, x, z); sets the collision and ground flags. */
    public void m_6478_(MoverType type, Vec3 delta) {
        if (f_19794_) {
            m_6034_(x + delta.f_82479_, y + delta.f_82480_, z + delta.f_82481_);
            return;
        }
        // The mover type is ignored, x is always tried before z, and there is no stepping up onto
        // low blocks and no collision with other entities or the world border, unlike Minecraft,
        // which moves along the larger horizontal axis first and handles all of these.
        double dy = clip(box, 1, delta.f_82480_);
        AABB moved = new AABB(box.f_82288_, box.f_82289_ + dy, box.f_82290_, box.f_82291_, box.f_82292_ + dy, box.f_82293_);
        double dx = clip(moved, 0, delta.f_82479_);
        moved = new AABB(moved.f_82288_ + dx, moved.f_82289_, moved.f_82290_, moved.f_82291_ + dx, moved.f_82292_, moved.f_82293_);
        double dz = clip(moved, 2, delta.f_82481_);
        f_19862_ = dx != delta.f_82479_ || dz != delta.f_82481_;
        f_19863_ = dy != delta.f_82480_;
        m_6034_(x + dx, y + dy, z + dz);
        // Ground is found by probing a thousandth of a block down after the move, so a resting
        // entity with zero motion counts as on the ground; Minecraft sets the flag only when a
        // downward move was stopped.
        onGround = clip(box, 1, -1.0E-3D) > -1.0E-3D;
        if (f_19862_ || f_19863_) {
            motion = new Vec3(dx != delta.f_82479_ ? 0.0D : motion.f_82479_, f_19863_ ? 0.0D : motion.f_82480_,
                    dz != delta.f_82481_ ? 0.0D : motion.f_82481_);
        }
    }

    /** How far the box may go along one axis (0 x, 1 y, 2 z) before it touches a block with a collision shape. */
    private double clip(AABB b, int axis, double delta) {
        if (delta == 0.0D) return 0.0D;
        double[] min = {b.f_82288_, b.f_82289_, b.f_82290_}, max = {b.f_82291_, b.f_82292_, b.f_82293_};
        double[] lo = min.clone(), hi = max.clone();
        if (delta > 0) hi[axis] += delta; else lo[axis] += delta;
        int[] c = new int[3];
        for (c[0] = floor(lo[0]); c[0] <= floor(hi[0] - 1.0E-7D); c[0]++)
            for (c[1] = floor(lo[1]); c[1] <= floor(hi[1] - 1.0E-7D); c[1]++)
                for (c[2] = floor(lo[2]); c[2] <= floor(hi[2] - 1.0E-7D); c[2]++) {
                    boolean across = true;
                    for (int a = 0; a < 3; a++) {
                        if (a != axis && (c[a] + 1 <= min[a] + 1.0E-7D || c[a] >= max[a] - 1.0E-7D)) across = false;
                    }
                    if (!across) continue;
                    boolean ahead = delta > 0 ? c[axis] >= max[axis] - 1.0E-7D : c[axis] + 1 <= min[axis] + 1.0E-7D;
                    if (!ahead) continue;
                    BlockPos pos = new BlockPos(c[0], c[1], c[2]);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_() || state.m_60812_(level, pos).m_83281_()) continue;
                    delta = delta > 0 ? Math.min(delta, c[axis] - max[axis]) : Math.max(delta, c[axis] + 1 - min[axis]);
                }
        return delta;
    }

    private static int floor(double v) { return (int) Math.floor(v + 1.0E-7D); }

    public CompoundTag m_20240_(CompoundTag tag) {
        // Position and motion are saved as compounds of X, Y and Z, with yaw and pitch under
        // separate keys, unlike Minecraft, which stores Pos, Motion and Rotation as lists and
        // writes many more keys.
        tag.m_128365_("Pos", vec(m_20182_()));
        tag.m_128365_("Motion", vec(motion));
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128362_("UUID", uuid);
        if (!persistentData.m_128456_()) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    /** Reads what the tag holds; missing keys leave the entity as it is. */
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("Pos")) {
            Vec3 pos = vec(tag.m_128469_("Pos"));
            m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot);
        }
        if (tag.m_128441_("Motion")) motion = vec(tag.m_128469_("Motion"));
        if (tag.m_128441_("Yaw")) m_146922_(tag.m_128457_("Yaw"));
        if (tag.m_128441_("Pitch")) m_146926_(tag.m_128457_("Pitch"));
        if (tag.m_128441_("OnGround")) onGround = tag.m_128471_("OnGround");
        if (tag.m_128441_("NoGravity")) noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }

    private static CompoundTag vec(Vec3 v) {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("X", v.f_82479_);
        tag.m_128347_("Y", v.f_82480_);
        tag.m_128347_("Z", v.f_82481_);
        return tag;
    }

    private static Vec3 vec(CompoundTag tag) { return new Vec3(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z")); }

    /** One tick of a plain fall: gravity (unless no-gravity), movement that stops at blocks, then friction on the ground or in the air. */
    protected void fallStandIn(double gravity, double groundFriction, double airFriction) {
        Vec3 motion = m_20184_();
        if (!m_20068_()) motion = motion.m_82520_(0.0D, -gravity, 0.0D);
        m_20256_(motion);
        m_6478_(MoverType.SELF, motion);
        double friction = m_20096_() ? groundFriction : airFriction;
        Vec3 after = m_20184_();
        m_20334_(after.f_82479_ * friction, after.f_82480_ * 0.98D, after.f_82481_ * friction);
    }

    /** Copies what a client view shows of another entity (the stand-in keeps LocalPlayer in step this way). */
    protected void copyStateStandIn(Entity from) {
        m_6034_(from.x, from.y, from.z);
        f_19854_ = from.f_19854_;
        f_19855_ = from.f_19855_;
        f_19856_ = from.f_19856_;
        yRot = from.yRot;
        xRot = from.xRot;
        f_19859_ = from.f_19859_;
        f_19860_ = from.f_19860_;
        motion = from.motion;
        onGround = from.onGround;
        shiftKeyDown = from.shiftKeyDown;
        f_19797_ = from.f_19797_;
        removalReason = from.removalReason;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }
}
