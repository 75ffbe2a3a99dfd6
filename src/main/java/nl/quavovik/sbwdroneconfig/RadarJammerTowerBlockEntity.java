/*
 * Gives a long-range jammer tower an internal battery that gates whether it may jam. Each tick,
 * before the jammer scan, the battery gains energy from the sky and from a charging station below.
 * The tower operates only while stored energy is at least the activation minimum. Each active scan
 * drains a fixed amount and may send the owner an alert about the nearest drone, throttled by a
 * cooldown. Energy and the charging flag are saved with the block entity, and energy is clamped to
 * capacity when read, saved and loaded.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class RadarJammerTowerBlockEntity extends JammerBlockEntity {
    /**
     * Public upper bound for range; it is passed to the parent together with the default range,
     * which has the same value of 1200.
     */
    public static final int MAX_RANGE = 1200;
    private static final int DEFAULT_RANGE = 1200;
    private static final int RADAR_SOUND_INTERVAL_TICKS = 40;
    private static final int OWNER_ALERT_INTERVAL_TICKS = 100;
    private static final String ENERGY_TAG = "RadarTowerEnergy";
    private static final String CHARGING_TAG = "RadarTowerCharging";

    private int energy;
    private boolean charging;
    /**
     * Game time before which no further owner alert is sent; it is not saved, so after a reload it
     * starts at 0 and an alert can fire at once.
     */
    private long nextOwnerAlertTick;

    public RadarJammerTowerBlockEntity(BlockPos pos, BlockState blockState) {
        super(AddonBlockEntities.RADAR_JAMMER_TOWER.get(), pos, blockState, 4, DEFAULT_RANGE, MAX_RANGE);
    }

    @Override
    public boolean isLongRangeTower() { return true; }

    /**
     * Clamps to 0..capacity on read, so a stored 30000 reports as 24000.
     */
    public int getEnergy() { return Math.max(0, Math.min(energy, getMaxEnergy())); }
    public int getMaxEnergy() { return RadarJammerTowerSettings.MAX_BATTERY_CAPACITY; }
    public boolean isCharging() { return charging; }
    public boolean canOpenPoweredGui() { return getEnergy() >= RadarJammerTowerSettings.MINIMUM_ENERGY_TO_ACTIVATE; }
    /**
     * Operational means the same thing as having at least the activation minimum (100 of 24000)
     * stored.
     */
    public boolean isOperational() { return canOpenPoweredGui(); }

    @Override
    protected void tickBeforeJammerScan(ServerLevel level, BlockPos pos, long gameTime) {
        tickSolarBattery(level);
    }

    private void tickSolarBattery(ServerLevel level) {
        int max = getMaxEnergy();
        // An over-capacity value is cut down first and marked changed, so the charge step below
        // starts from a valid level.
        if (energy > max) { energy = max; m_6596_(); }
        boolean wasCharging = charging;
        int oldEnergy = energy;

        int chargePerTick = 0;
        // Sky charging needs all four level checks to pass, and all four are evaluated every tick.
        boolean skyCharging = level.m_46461_() && !level.m_46471_() && !level.m_46470_() && level.m_45527_(f_58858_.m_6630_(4));
        boolean stationCharging = canChargeFromChargingStationBelow(level);
        // Both sources add up: sky plus station gives 25 + 100 = 125 per tick.
        if (skyCharging) chargePerTick += RadarJammerTowerSettings.SOLAR_CHARGE_RATE;
        if (stationCharging) chargePerTick += RadarJammerTowerSettings.CHARGING_STATION_CHARGE_RATE;
        charging = skyCharging || stationCharging;
        // The sum is capped at capacity, so 23950 + 125 becomes 24000.
        if (chargePerTick > 0) energy = Math.min(max, energy + chargePerTick);
        // Marks changed only on a real change in energy or charging state, so a full, steadily
        // charging tower does not mark itself every tick.
        if (energy != oldEnergy || charging != wasCharging) m_6596_();
    }

    // Looks for a Superb Warfare charging station in the 4x4 area beneath the tower.
    private boolean canChargeFromChargingStationBelow(ServerLevel level) {
        // The loop runs dx and dz over -1..2 around the block below the tower, so the 4x4 area
        // reaches one block toward negative x/z and two toward positive x/z.
        BlockPos source = f_58858_.m_7495_();
        for (int dx = -1; dx <= 2; dx++) for (int dz = -1; dz <= 2; dz++) {
            BlockState state = level.m_8055_(source.m_7918_(dx, 0, dz));
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
            // Matches only the two block ids in the superbwarfare namespace, and returns on the
            // first hit.
            if (id != null && "superbwarfare".equals(id.m_135827_()) && ("charging_station".equals(id.m_135815_()) || "creative_charging_station".equals(id.m_135815_()))) return true;
        }
        return false;
    }

    @Override
    protected boolean canJammerOperate(ServerLevel level, BlockPos pos, long gameTime) { return canOpenPoweredGui(); }

    @Override
    protected void afterActiveJammerScan(ServerLevel level, BlockPos pos, long gameTime) {
        notifyOwnerOfNearbyDrone(level, pos, gameTime);
        int before = energy;
        // Each call drains 4, floored at 0; 24000 covers 6000 active scans with no charging, and
        // sky charging alone (25) outpaces this drain.
        energy = Math.max(0, energy - RadarJammerTowerSettings.JAMMER_ENERGY_DRAIN_RATE);
        if (energy != before) m_6596_();
    }

    private void notifyOwnerOfNearbyDrone(ServerLevel level, BlockPos pos, long gameTime) {
        UUID ownerUuid = getOwnerUuid();
        // Without an owner, or while the cooldown runs, no lookup is done.
        if (ownerUuid == null || gameTime < nextOwnerAlertTick) return;
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerUuid);
        // The owner must be online and in this same level, or nothing is sent.
        if (owner == null || owner.m_9236_() != level) return;
        // The box is a cube inflated by the range; the distance check below trims its corners to a
        // sphere.
        AABB checkBox = new AABB(pos).m_82400_(getJammerRange());
        Vec3 center = Vec3.m_82512_(pos);
        double nearest = Double.MAX_VALUE;
        for (Entity entity : level.m_6249_((Entity) null, checkBox, this::isTowerAlertDrone)) {
            double distance = entity.m_20182_().m_82554_(center);
            // Tracks only the smallest distance, so one alert reports the nearest drone.
            if (distance <= getJammerRange() && distance < nearest) nearest = distance;
        }
        if (nearest != Double.MAX_VALUE) {
            // Rounds the distance and shows at least 1, so a drone 0.3 blocks away reads as 1.
            owner.m_5661_(Component.m_237110_("message.sbwdroneconfig.radar_jammer_tower.drone_nearby", Math.max(1, (int) Math.round(nearest))), true);
            // The cooldown starts only after an alert, so checks repeat each scan until a drone
            // appears, then pause for 100 ticks.
            nextOwnerAlertTick = gameTime + OWNER_ALERT_INTERVAL_TICKS;
        }
    }

    private boolean isTowerAlertDrone(Entity entity) {
        // Accepts Superb Warfare drones and both addon drone types, as long as the entity passes
        // the two state checks.
        return entity != null && entity.m_6084_() && !entity.m_213877_() && (SbwCompat.isDrone(entity) || entity instanceof CubedFpvDroneEntity || entity instanceof LucasDroneEntity);
    }

    @Override
    protected void playActiveJammerSound(ServerLevel level, BlockPos pos, long gameTime) {
        // Adding a value derived from the position offsets towers from each other, and floorMod
        // keeps the remainder non-negative, so each tower plays once every 40 ticks.
        if (Math.floorMod(gameTime + pos.m_121878_(), RADAR_SOUND_INTERVAL_TICKS) != 0L) return;
        level.m_5594_(null, pos, AddonSounds.RADAR_JAMMER_TOWER_LOOP.get(), SoundSource.BLOCKS, 0.9F, 1.0F);
    }

    @Override
    protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); tag.m_128405_(ENERGY_TAG, getEnergy()); tag.m_128379_(CHARGING_TAG, charging); }

    @Override
    public void m_142466_(CompoundTag tag) { super.m_142466_(tag); energy = Math.max(0, Math.min(tag.m_128451_(ENERGY_TAG), getMaxEnergy())); charging = tag.m_128471_(CHARGING_TAG); }
}
