/*
 * Runs a jammer block. serverTick first calls tickBeforeJammerScan, then asks canJammerOperate;
 * when that allows, it passes each live, unfriendly drone within range of the block centre to
 * DroneJammerSystem.jam and then calls the two after-scan hooks. A drone is friendly when the
 * owner that SbwCompat resolves for it has the jammer's owner UUID or a name on the lowercase
 * whitelist. Range, owner and whitelist are written to and read from the block's tag. Each method
 * that changes this state calls m_6596_ afterwards.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Jams every drone inside its range sphere on each server tick, except drones of its owner or of a
 * whitelisted gamertag. Subclasses add power and effects through the protected hooks.
 */
public class JammerBlockEntity extends BlockEntity implements ConfigurableJammerBlockEntity {
    /**
     * These bounds are fixed for each instance, and getJammerRange clamps into them on every read.
     */
    private final int minRange;
    private final int maxRange;
    /**
     * The raw value as set or loaded, saved unclamped, so it may lie outside the bounds; read it
     * through getJammerRange.
     */
    private int jammerRange;
    /**
     * Null means no owner. canConfigure then lets any player in, and isFriendly never matches on
     * UUID, because equals against null is false.
     */
    private UUID ownerUuid;
    /**
     * addWhitelistedGamertag stores entries trimmed, lowercased and without duplicates.
     */
    private final List<String> whitelistedGamertags = new ArrayList<>();

    public JammerBlockEntity(BlockPos pos, BlockState blockState) {
        // The plain jammer: range 4 to 100, starting at 32.
        this(AddonBlockEntities.JAMMER.get(), pos, blockState, 4, 32, 100);
    }

    public JammerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState, int minRange, int defaultRange, int maxRange) {
        super(type, pos, blockState);
        this.minRange = minRange;
        this.maxRange = maxRange;
        this.jammerRange = defaultRange;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, JammerBlockEntity jammer) {
        // Returns at once on any Level that is not a ServerLevel, before any hook runs.
        if (!(level instanceof ServerLevel serverLevel)) return;
        long gameTime = level.m_46467_();
        // This hook runs every tick, even when canJammerOperate then returns false.
        jammer.tickBeforeJammerScan(serverLevel, pos, gameTime);
        if (!jammer.canJammerOperate(serverLevel, pos, gameTime)) return;
        int range = jammer.getJammerRange();
        Vec3 center = Vec3.m_82512_(pos);
        // The distance check against the block centre trims the box search to a sphere. Example:
        // with range 32, a drone offset (25, 0, 25) from the centre is about 35.4 away and is
        // skipped.
        for (Entity drone : level.m_6249_(null, new AABB(pos).m_82400_(range), entity -> entity.m_6084_() && SbwCompat.isDrone(entity)
                && entity.m_20182_().m_82554_(center) <= range && !jammer.isFriendly(serverLevel, entity))) {
            DroneJammerSystem.jam(drone, gameTime);
        }
        // Both hooks run only on ticks where the jammer could operate, and only after all of that
        // tick's jams.
        jammer.afterActiveJammerScan(serverLevel, pos, gameTime);
        jammer.playActiveJammerSound(serverLevel, pos, gameTime);
    }

    /**
     * Owner names are lowercased with Locale.ROOT to match how add stores them. A drone with no
     * stored owner and no pilot resolves to UNKNOWN, so it is never friendly and gets jammed.
     */
    private boolean isFriendly(ServerLevel level, Entity drone) {
        SbwCompat.DroneOwnerIdentity owner = SbwCompat.resolveDroneOwner(level, drone);
        return owner.hasUuid() && owner.uuid().equals(ownerUuid)
                || owner.hasName() && whitelistedGamertags.contains(owner.name().toLowerCase(Locale.ROOT));
    }

    protected void tickBeforeJammerScan(ServerLevel level, BlockPos pos, long gameTime) {
    }

    /**
     * The base jammer returns true; a subclass that returns false skips the scan and both
     * after-scan hooks for that tick.
     */
    protected boolean canJammerOperate(ServerLevel level, BlockPos pos, long gameTime) {
        return true;
    }

    protected void afterActiveJammerScan(ServerLevel level, BlockPos pos, long gameTime) {
    }

    protected void playActiveJammerSound(ServerLevel level, BlockPos pos, long gameTime) {
    }

    public UUID getOwnerUuid() { return ownerUuid; }

    public void setOwnerUuid(UUID ownerUuid) { this.ownerUuid = ownerUuid; m_6596_(); }

    /** Kept within the bounds however it was set or loaded. */
    @Override
    public int getJammerRange() { return Math.max(minRange, Math.min(maxRange, jammerRange)); }

    @Override
    public void setJammerRange(int jammerRange) { this.jammerRange = jammerRange; m_6596_(); }

    @Override
    public int getMinJammerRange() { return minRange; }

    @Override
    public int getMaxJammerRange() { return maxRange; }

    /** Only the owner configures; a jammer without an owner is open to anyone. */
    @Override
    public boolean canConfigure(ServerPlayer player) { return ownerUuid == null || ownerUuid.equals(player.m_20148_()); }

    @Override
    public List<String> getWhitelistedGamertags() { return List.copyOf(whitelistedGamertags); }

    @Override
    public boolean addWhitelistedGamertag(String gamertag) {
        // Null becomes empty, and trimming and lowercasing make " Pilot " and "pilot" one entry. A
        // blank or duplicate name returns false and changes nothing.
        String name = gamertag == null ? "" : gamertag.trim().toLowerCase(Locale.ROOT);
        if (name.isEmpty() || whitelistedGamertags.contains(name)) return false;
        whitelistedGamertags.add(name);
        m_6596_();
        return true;
    }

    @Override
    public boolean removeWhitelistedGamertag(String gamertag) {
        // The name is normalised as in add, so case and surrounding spaces don't matter; null
        // returns false.
        boolean removed = gamertag != null && whitelistedGamertags.remove(gamertag.trim().toLowerCase(Locale.ROOT));
        if (removed) m_6596_();
        return removed;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Saves the raw range, not the clamped one.
        tag.m_128405_("JammerRange", jammerRange);
        if (ownerUuid != null) tag.m_128362_("Owner", ownerUuid);
        ListTag list = new ListTag();
        for (String name : whitelistedGamertags) list.add(StringTag.m_129297_(name));
        tag.m_128365_("Whitelist", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without JammerRange keeps the current value, but a tag without Owner clears the
        // owner.
        if (tag.m_128441_("JammerRange")) jammerRange = tag.m_128451_("JammerRange");
        ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        // The list is cleared first so that a reload replaces the entries instead of appending to
        // them.
        whitelistedGamertags.clear();
        ListTag list = tag.m_128437_("Whitelist", 8);
        // Loaded names go in as stored, with no trimming, lowercasing or duplicate check.
        for (int i = 0; i < list.size(); i++) whitelistedGamertags.add(list.m_128778_(i));
    }
}
