/*
 * Drives client-side drone engine audio once per client tick. During setup, playEngineSound
 * becomes the vehicle engine sound hook. That hook ignores the six types in isManagedDroneAudio,
 * gives any other drone that SbwCompat reports an occluded, fading OccludedSbwDroneEngineSound,
 * and plays the stock engine sound for all other vehicles. Each tick, onClientTick reasserts the
 * hook, sorts the level's managed drones into per-profile candidate lists, keeps the
 * highest-priority ones up to each profile's cap and drives a layered ManagedDroneAudio for each;
 * unselected entries are stopped and dropped once all their layers report stopped. The two static
 * maps and activeLevel are shared state that stopAll clears whenever the player or level is
 * missing or the level changes.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.client.sound.VehicleSoundInstance;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Vector3f;

public final class DroneAudioManager {

    /**
     * Layers whose target volume is at or below this are never started, and a running layer that
     * drops to it is retargeted to zero and asked to stop; see ManagedDroneAudio.update.
     */
    private static final double MIN_LAYER_START_VOLUME = 0.015D;
    /**
     * Cutoff for non-managed drone sounds: shouldPlayOriginalSbwDroneSound rejects drones farther
     * than this unless they are watched through a linked monitor, and getOriginalDistanceGain
     * reaches 0 at this distance.
     */
    private static final double ORIGINAL_SBW_DRONE_SOUND_DISTANCE = 128.0D;
    /**
     * Volume is scaled by fade/3, so a fresh sound goes 1/3, 2/3, then full volume over its first
     * three ticks, and a dying one fades the same way back down.
     */
    private static final int ORIGINAL_SBW_DRONE_FADE_TICKS = 3;

    /**
     * Layered audio keyed by drone UUID; an entry is replaced when its profile changes and removed
     * by fadeOutUnselected once every layer is stopped.
     */
    private static final Map<UUID, ManagedDroneAudio> ACTIVE_AUDIO = new HashMap<>();
    /**
     * Holds one live occluded sound per drone UUID, so repeated hook and tick calls reuse the
     * playing instance instead of stacking new ones.
     */
    private static final Map<UUID, OccludedSbwDroneEngineSound> ACTIVE_SBW_DRONE_SOUNDS = new HashMap<>();

    /**
     * Level seen on the previous tick; a different level triggers stopAll, so no sound carries
     * over into the next level.
     */
    private static ClientLevel activeLevel;

    private DroneAudioManager() {
    }

    /**
     * Registers only the mod-bus setup listener; the game-bus tick subscription is added later, in
     * onClientSetup.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener(DroneAudioManager::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // The hook swap runs through enqueueWork, and registering the class itself lets its static
        // @SubscribeEvent onClientTick receive ticks.
        event.enqueueWork(() -> VehicleEntity.playEngineSound = DroneAudioManager::playEngineSound);
        MinecraftForge.EVENT_BUS.register(DroneAudioManager.class);
    }

    /**
     * Managed drone types return at once because onClientTick drives their audio; other drones
     * take the occluded path, and any other vehicle gets the stock engine sound.
     */
    private static void playEngineSound(VehicleEntity vehicle) {
        if (isManagedDroneAudio(vehicle)) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Without a player, with a null vehicle, or when m_20067_ is true, nothing is played.
        if (minecraft.f_91074_ == null || vehicle == null || vehicle.m_20067_()) {
            return;
        }

        if (SbwCompat.isDrone(vehicle)) {
            playOccludedSbwDroneSound(vehicle);
            return;
        }

        minecraft.m_91106_().m_120367_(new VehicleSoundInstance.EngineSound(vehicle));
    }

    /**
     * These types are skipped by both the hook and ensureNearbyOriginalSbwDroneSounds;
     * collectCandidates maps them onto four profiles, routing HeavyBomberDroneEntity to GLIDE_BOMB
     * and Geranium2Entity to LUCAS.
     */
    private static boolean isManagedDroneAudio(VehicleEntity vehicle) {
        return vehicle instanceof CubedFpvDroneEntity
                || vehicle instanceof LucasDroneEntity
                || vehicle instanceof DeliveryDroneEntity
                || vehicle instanceof GlideBombEntity
                || vehicle instanceof HeavyBomberDroneEntity
                || vehicle instanceof Geranium2Entity;
    }

    /**
     * Called from the hook and from ensureNearbyOriginalSbwDroneSounds each tick; the map lookup
     * keeps each drone to at most one live instance.
     */
    private static void playOccludedSbwDroneSound(VehicleEntity drone) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (!shouldPlayOriginalSbwDroneSound(player, drone)) {
            return;
        }

        OccludedSbwDroneEngineSound existing = ACTIVE_SBW_DRONE_SOUNDS.get(drone.m_20148_());
        // A live instance only has dying cleared; a stopped one falls through and is replaced in
        // the map by a new instance.
        if (existing != null && !existing.m_7801_()) {
            existing.markActive();
            return;
        }

        OccludedSbwDroneEngineSound sound = new OccludedSbwDroneEngineSound(drone);
        ACTIVE_SBW_DRONE_SOUNDS.put(drone.m_20148_(), sound);
        minecraft.m_91106_().m_120367_(sound);
    }

    /**
     * Work runs only in the END phase, so it happens once per tick.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Reassert the engine sound hook every tick.
        VehicleEntity.playEngineSound = DroneAudioManager::playEngineSound;

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        // With no player or no level, everything is stopped and activeLevel is forgotten, so the
        // next level seen counts as new.
        if (player == null || level == null) {
            stopAll();
            activeLevel = null;
            return;
        }

        if (activeLevel != level) {
            stopAll();
            activeLevel = level;
        }

        // Captured once and shared by every distance, priority and Doppler calculation this tick.
        ListenerState listener = ListenerState.capture(minecraft, player);
        List<DroneCandidate> cubedCandidates = new ArrayList<>();
        List<DroneCandidate> lucasCandidates = new ArrayList<>();
        List<DroneCandidate> deliveryCandidates = new ArrayList<>();
        List<DroneCandidate> glideBombCandidates = new ArrayList<>();
        collectCandidates(level, player, listener, cubedCandidates, lucasCandidates, deliveryCandidates, glideBombCandidates);

        // Collects every drone UUID updated this tick; fadeOutUnselected stops the rest.
        Set<UUID> selected = new HashSet<>();
        // Non-managed drones are refreshed first; this path is independent of the candidate lists
        // and of the selection caps.
        ensureNearbyOriginalSbwDroneSounds(player, level);
        selectAndUpdate(minecraft, player, listener, cubedCandidates, DroneAudioProfile.CUBED_FPV, selected);
        selectAndUpdate(minecraft, player, listener, lucasCandidates, DroneAudioProfile.LUCAS, selected);
        selectAndUpdate(minecraft, player, listener, deliveryCandidates, DroneAudioProfile.DELIVERY, selected);
        selectAndUpdate(minecraft, player, listener, glideBombCandidates, DroneAudioProfile.GLIDE_BOMB, selected);
        fadeOutUnselected(selected);
    }

    /**
     * Because the instanceof checks form one else-if chain, an entity matching several types lands
     * only in the first matching branch, so the order of the chain decides its profile.
     */
    private static void collectCandidates(
            ClientLevel level,
            LocalPlayer player,
            ListenerState listener,
            List<DroneCandidate> cubedCandidates,
            List<DroneCandidate> lucasCandidates,
            List<DroneCandidate> deliveryCandidates,
            List<DroneCandidate> glideBombCandidates
    ) {
        for (Entity entity : level.m_104735_()) {
            if (entity instanceof Geranium2Entity geranium2) {
                addCandidate(geranium2, DroneAudioProfile.LUCAS, player, listener, lucasCandidates);
            } else if (entity instanceof HeavyBomberDroneEntity heavyBombDrone) {
                addCandidate(heavyBombDrone, DroneAudioProfile.GLIDE_BOMB, player, listener, glideBombCandidates);
            } else if (entity instanceof GlideBombEntity glideBombDrone) {
                addCandidate(glideBombDrone, DroneAudioProfile.GLIDE_BOMB, player, listener, glideBombCandidates);
            } else if (entity instanceof DeliveryDroneEntity deliveryDrone) {
                addCandidate(deliveryDrone, DroneAudioProfile.DELIVERY, player, listener, deliveryCandidates);
            } else if (entity instanceof CubedFpvDroneEntity cubedDrone) {
                addCandidate(cubedDrone, DroneAudioProfile.CUBED_FPV, player, listener, cubedCandidates);
            } else if (entity instanceof LucasDroneEntity lucasDrone) {
                addCandidate(lucasDrone, DroneAudioProfile.LUCAS, player, listener, lucasCandidates);
            }
        }
    }

    /**
     * Drops drones that are not audibly active or lie beyond the profile's maxDistance; for the
     * rest, distance, rpm, priority and the internal-FPV flag are computed once here and reused by
     * selection and update.
     */
    private static void addCandidate(
            VehicleEntity drone,
            DroneAudioProfile profile,
            LocalPlayer player,
            ListenerState listener,
            List<DroneCandidate> candidates
    ) {
        if (!isAudiblyActive(drone, profile)) {
            return;
        }

        double distance = listener.position().m_82554_(drone.m_20182_());
        if (distance > profile.maxDistance()) {
            return;
        }

        double rpm = estimateRpm(drone, profile);
        double priority = priority(profile, drone, listener, distance, rpm);
        boolean internalFpvListener = isInternalFpvListener(player, drone);
        candidates.add(new DroneCandidate(drone, profile, distance, rpm, priority, internalFpvListener));
    }

    /**
     * Sorts by descending priority and keeps up to maxAudibleDrones. Example: with a cap of 2 and
     * priorities 1.1, 0.4 and 0.9, the 1.1 and 0.9 drones play, while the 0.4 drone stays out of
     * selected and fades.
     */
    private static void selectAndUpdate(
            Minecraft minecraft,
            LocalPlayer player,
            ListenerState listener,
            List<DroneCandidate> candidates,
            DroneAudioProfile profile,
            Set<UUID> selected
    ) {
        int maxAudibleDrones = profile.maxAudibleDrones();
        // A cap of zero or less silences the whole profile; any of its drones still in
        // ACTIVE_AUDIO then fade through fadeOutUnselected.
        if (maxAudibleDrones <= 0 || candidates.isEmpty()) {
            return;
        }

        candidates.sort(Comparator.comparingDouble(DroneCandidate::priority).reversed());
        int limit = Math.min(maxAudibleDrones, candidates.size());
        for (int i = 0; i < limit; i++) {
            DroneCandidate candidate = candidates.get(i);
            UUID droneId = candidate.drone().m_20148_();
            selected.add(droneId);

            ManagedDroneAudio managed = ACTIVE_AUDIO.get(droneId);
            // The entry is rebuilt when it is missing, fully stopped or under another profile. The
            // old entry is asked to stop first because the put below drops the only reference to
            // it.
            if (managed == null || managed.profile() != profile || managed.isStopped()) {
                if (managed != null) {
                    managed.requestStop();
                }
                managed = new ManagedDroneAudio(candidate.drone(), profile);
                ACTIVE_AUDIO.put(droneId, managed);
            }

            managed.update(minecraft, player, listener, candidate);
        }
    }

    /**
     * Unselected entries get requestStop every tick until their layers report stopped, and only
     * then are they removed.
     */
    private static void fadeOutUnselected(Set<UUID> selected) {
        ACTIVE_AUDIO.entrySet().removeIf(entry -> {
            ManagedDroneAudio managed = entry.getValue();
            if (!selected.contains(entry.getKey())) {
                managed.requestStop();
            }
            // allMatch over an empty layer map is true, so an entry with no layers left is removed
            // even when it was selected this tick.
            return managed.isStopped();
        });
    }

    private static void stopAll() {
        for (ManagedDroneAudio audio : ACTIVE_AUDIO.values()) {
            audio.requestStop();
        }
        ACTIVE_AUDIO.clear();

        // Iterates over a copy because each requestStop runs stopSound, which removes that sound
        // from ACTIVE_SBW_DRONE_SOUNDS in the middle of the loop.
        for (OccludedSbwDroneEngineSound sound : List.copyOf(ACTIVE_SBW_DRONE_SOUNDS.values())) {
            sound.requestStop();
        }
        ACTIVE_SBW_DRONE_SOUNDS.clear();
        DroneSoundOcclusion.clear();
    }

    private static void ensureNearbyOriginalSbwDroneSounds(LocalPlayer player, ClientLevel level) {
        // Drops stopped instances first, so playOccludedSbwDroneSound finds no stale entry and
        // starts a fresh sound where one is needed.
        ACTIVE_SBW_DRONE_SOUNDS.entrySet().removeIf(entry -> entry.getValue().m_7801_());
        for (Entity entity : level.m_104735_()) {
            if (!(entity instanceof VehicleEntity vehicle) || !SbwCompat.isDrone(vehicle) || isManagedDroneAudio(vehicle)) {
                continue;
            }

            playOccludedSbwDroneSound(vehicle);
        }
    }

    /**
     * Gate for the occluded sound, checked at creation and on every tick through canPlay. A
     * removed drone, m_6084_ false or a stopped engine fails; a linked monitor passes whatever
     * m_20096_ or the distance; otherwise the drone must have m_20096_ false and be within
     * ORIGINAL_SBW_DRONE_SOUND_DISTANCE.
     */
    private static boolean shouldPlayOriginalSbwDroneSound(LocalPlayer player, VehicleEntity drone) {
        if (player == null || drone == null || drone.m_213877_() || !drone.m_6084_() || !drone.engineRunning()) {
            return false;
        }

        if (SbwCompat.isUsingLinkedMonitorForDrone(player, drone)) {
            return true;
        }

        if (drone.m_20096_()) {
            return false;
        }

        ListenerState listener = ListenerState.capture(Minecraft.m_91087_(), player);
        return listener.position().m_82554_(drone.m_20182_()) <= ORIGINAL_SBW_DRONE_SOUND_DISTANCE;
    }

    /**
     * Only cubed FPV drones can have an internal listener, meaning the local FPV view or a linked
     * monitor.
     */
    private static boolean isInternalFpvListener(LocalPlayer player, VehicleEntity drone) {
        if (drone instanceof CubedFpvDroneEntity cubedDrone) {
            return DroneClientViewContext.isLocalFpvViewOf(cubedDrone)
                    || SbwCompat.isUsingLinkedMonitorForDrone(player, cubedDrone);
        }
        return false;
    }

    /**
     * With the engine off, only DELIVERY stays audible: when m_20096_ is false, when rising faster
     * than 0.01, when m_165925_ of the velocity exceeds 0.0004, or when the clamped engine volume
     * exceeds 0.01.
     */
    static boolean isAudiblyActive(VehicleEntity drone, DroneAudioProfile profile) {
        if (drone == null || drone.m_213877_() || !drone.m_6084_()) {
            return false;
        }
        if (drone.engineRunning()) {
            return true;
        }
        if (profile != DroneAudioProfile.DELIVERY) {
            return false;
        }

        Vec3 velocity = drone.m_20184_();
        return !drone.m_20096_()
                || velocity.f_82480_ > 0.01D
                || velocity.m_165925_() > 0.0004D
                || DroneAudioProfile.clamp01(drone.getEngineSoundVolume()) > 0.01D;
    }

    /**
     * Returns a 0..1 level: the largest of several clamped inputs, with a floor that depends on
     * the branch. Lucas example: throttle 0.3, airspeed 1.6 (/3.2 = 0.5) and speed 0.7 (/1.75 =
     * 0.4) give 0.5.
     */
    static double estimateRpm(VehicleEntity drone, DroneAudioProfile profile) {
        Vec3 velocity = drone.m_20184_();
        double speed = velocity.m_82553_();

        // Profile and type must both match; a Lucas or Geranium2 drone under another profile falls
        // through to the later branches.
        if (profile == DroneAudioProfile.LUCAS && drone instanceof LucasDroneEntity lucas) {
            double throttle = DroneAudioProfile.clamp01(lucas.getLucasThrottle());
            double airspeed = DroneAudioProfile.clamp01(lucas.getLucasAirspeed() / 3.2D);
            double movement = DroneAudioProfile.clamp01(speed / 1.75D);
            return Math.max(0.20D, Math.max(throttle, Math.max(airspeed, movement)));
        }

        if (profile == DroneAudioProfile.LUCAS && drone instanceof Geranium2Entity geranium2) {
            double throttle = DroneAudioProfile.clamp01(geranium2.getGlideBombThrottle());
            double airspeed = DroneAudioProfile.clamp01(geranium2.getGlideBombAirspeed() / 4.6D);
            double movement = DroneAudioProfile.clamp01(speed / 2.2D);
            return Math.max(0.22D, Math.max(throttle, Math.max(airspeed, movement)));
        }

        if (profile == DroneAudioProfile.DELIVERY) {
            double engine = DroneAudioProfile.clamp01(drone.getEngineSoundVolume());
            double movement = DroneAudioProfile.clamp01(speed / 1.15D);
            double lift = DroneAudioProfile.clamp01(Math.abs(velocity.f_82480_) / 0.5D);
            // A DELIVERY drone with m_20096_ true that is not rising gets no boost; otherwise its
            // level never drops below 0.34.
            double engineBoost = drone.m_20096_() && !(velocity.f_82480_ > 0.01D) ? 0.0D : 0.34D;
            return Math.max(0.20D, DroneAudioProfile.clamp01(Math.max(engineBoost, Math.max(engine, Math.max(movement, lift)))));
        }

        // Default branch, used for CUBED_FPV, GLIDE_BOMB and mismatched types; lift scales over
        // 0.7 here. Example: engine 0.6 with m_20096_ true gives 0.6 × 0.45 = 0.27, above the 0.16
        // floor.
        double engine = DroneAudioProfile.clamp01(drone.getEngineSoundVolume());
        double movement = DroneAudioProfile.clamp01(speed / 1.15D);
        double lift = DroneAudioProfile.clamp01(Math.abs(velocity.f_82480_) / 0.7D);
        double rpm = Math.max(engine, Math.max(movement, lift));
        if (drone.m_20096_()) {
            rpm *= 0.45D;
        }
        return Math.max(0.16D, DroneAudioProfile.clamp01(rpm));
    }

    /**
     * Pitch factor from the drone's velocity relative to the player, taken along the
     * drone-to-listener direction. Example: a relative speed of 0.5 at strength 1 gives 1.06; the
     * shift is clamped, so the result stays within 0.9 to 1.1.
     */
    static double computeDopplerMultiplier(VehicleEntity drone, LocalPlayer player, Vec3 listenerPosition) {
        if (!AddonConfig.droneDopplerEnabled()) {
            return 1.0D;
        }

        Vec3 toListener = listenerPosition.m_82546_(drone.m_20182_());
        double distance = toListener.m_82553_();
        // A listener almost at the source has no usable direction, so no shift is applied.
        if (distance < 0.001D) {
            return 1.0D;
        }

        Vec3 direction = toListener.m_82490_(1.0D / distance);
        // Without a player, only the drone's own motion counts.
        Vec3 playerVelocity = player == null ? Vec3.f_82478_ : player.m_20184_();
        double relativeSpeed = drone.m_20184_().m_82546_(playerVelocity).m_82526_(direction);
        double shift = clamp(relativeSpeed * 0.12D * AddonConfig.droneDopplerStrength(), -0.10D, 0.10D);
        return 1.0D + shift;
    }

    /**
     * Sum of a distance score (1 at the listener, 0 at maxDistance), 0.25 × facing and 0.20 × rpm.
     * Example: maxDistance 100, distance 40, facing 0.8 and rpm 0.5 give 0.6 + 0.2 + 0.1 = 0.9.
     */
    private static double priority(
            DroneAudioProfile profile,
            VehicleEntity drone,
            ListenerState listener,
            double distance,
            double rpm
    ) {
        Vec3 toDrone = drone.m_20182_().m_82546_(listener.position());
        double facing = 0.0D;
        // A near-zero vector is not normalised, so facing stays 0; drones behind the listener are
        // also clamped to 0.
        if (toDrone.m_82556_() > 0.0001D) {
            facing = Math.max(0.0D, listener.look().m_82541_().m_82526_(toDrone.m_82541_()));
        }

        double distanceScore = 1.0D - Math.min(1.0D, distance / profile.maxDistance());
        return distanceScore + facing * 0.25D + rpm * 0.20D;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Uses the camera's position and forward vector when m_90593_ is true, otherwise the player's
     * m_146892_ and m_20154_.
     */
    private record ListenerState(Vec3 position, Vec3 look) {
        static ListenerState capture(Minecraft minecraft, LocalPlayer player) {
            Camera camera = minecraft.f_91063_.m_109153_();
            if (camera != null && camera.m_90593_()) {
                Vector3f forward = camera.m_253058_();
                return new ListenerState(camera.m_90583_(), new Vec3(forward.x(), forward.y(), forward.z()));
            }
            return new ListenerState(player.m_146892_(), player.m_20154_());
        }
    }

    /**
     * Per-tick snapshot from addCandidate: selection reads priority, and ManagedDroneAudio.update
     * reads the remaining fields.
     */
    private record DroneCandidate(
            VehicleEntity drone,
            DroneAudioProfile profile,
            double distance,
            double rpm,
            double priority,
            boolean internalFpvListener
    ) {
    }

    /**
     * Holds at most one sound instance per Layer for one drone and profile; instances are created
     * lazily once a layer's target volume exceeds MIN_LAYER_START_VOLUME.
     */
    private static final class ManagedDroneAudio {

        private final VehicleEntity drone;
        private final DroneAudioProfile profile;
        private final EnumMap<DroneAudioProfile.Layer, DroneExternalSoundInstance> layers = new EnumMap<>(DroneAudioProfile.Layer.class);

        private ManagedDroneAudio(VehicleEntity drone, DroneAudioProfile profile) {
            this.drone = drone;
            this.profile = profile;
        }

        DroneAudioProfile profile() {
            return profile;
        }

        void update(Minecraft minecraft, LocalPlayer player, ListenerState listener, DroneCandidate candidate) {
            // Doppler and occlusion are computed once and shared by all layers of this drone.
            double dopplerMultiplier = computeDopplerMultiplier(drone, player, listener.position());
            double occlusionMultiplier = updateOcclusion(minecraft.f_91073_, player, listener.position());
            for (DroneAudioProfile.Layer layer : DroneAudioProfile.Layer.values()) {
                float targetVolume = profile.targetVolume(layer, candidate.distance(), candidate.rpm(), candidate.internalFpvListener(), occlusionMultiplier);
                float targetPitch = profile.targetPitch(layer, candidate.rpm(), dopplerMultiplier, candidate.internalFpvListener());

                DroneExternalSoundInstance instance = layers.get(layer);
                // Only above the threshold is an instance created, or replaced if stopped, and
                // handed to the sound manager.
                if (targetVolume > MIN_LAYER_START_VOLUME) {
                    if (instance == null || instance.m_7801_()) {
                        instance = createSound(layer);
                        layers.put(layer, instance);
                        minecraft.m_91106_().m_120367_(instance);
                    }
                    instance.updateTargets(targetVolume, targetPitch);
                } else if (instance != null) {
                    instance.updateTargets(0.0F, targetPitch);
                    instance.requestStop();
                }
            }

            // Removing stopped instances lets a later, louder tick create a fresh one and keeps
            // isStopped accurate.
            layers.entrySet().removeIf(entry -> entry.getValue().m_7801_());
        }

        void requestStop() {
            for (DroneExternalSoundInstance instance : layers.values()) {
                instance.requestStop();
            }
        }

        boolean isStopped() {
            return layers.values().stream().allMatch(AbstractTickableSoundInstance::m_7801_);
        }

        /**
         * The switch covers all four profiles, each with its own layer sound class.
         */
        private DroneExternalSoundInstance createSound(DroneAudioProfile.Layer layer) {
            return switch (profile) {
                case CUBED_FPV -> new CubedFpvExternalSoundInstance(drone, layer);
                case LUCAS -> new LucasExternalSoundInstance(drone, layer);
                case DELIVERY -> new DeliveryDroneExternalSoundInstance(drone, layer);
                case GLIDE_BOMB -> new GlideBombExternalSoundInstance(drone, layer);
            };
        }

        /**
         * Strong occlusion applies when the listener is inside the FPV view or on a linked
         * monitor; the source point is raised from m_20182_ by half of m_20206_.
         */
        private double updateOcclusion(ClientLevel level, LocalPlayer player, Vec3 listenerPosition) {
            boolean useStrongSbwOcclusion = isInternalFpvListener(player, drone)
                    || SbwCompat.isUsingLinkedMonitorForDrone(player, drone);
            Vec3 source = drone.m_20182_().m_82520_(0.0D, drone.m_20206_() * 0.5D, 0.0D);
            return DroneSoundOcclusion.getMultiplier(level, drone.m_20148_(), listenerPosition, source, player, useStrongSbwOcclusion);
        }
    }

    /**
     * Stands in for the stock engine sound on non-managed drones: it keeps the same sound event,
     * but its volume applies the config multiplier, a distance curve and occlusion, and it fades
     * over three ticks.
     */
    private static final class OccludedSbwDroneEngineSound extends VehicleSoundInstance {

        private final VehicleEntity drone;
        private int fade;
        private boolean dying;
        private boolean stopped;

        private OccludedSbwDroneEngineSound(VehicleEntity drone) {
            // resolveEngineSound throws when the drone has no engine sound, so construction fails
            // rather than producing a silent instance.
            super(resolveEngineSound(drone), Minecraft.m_91087_(), drone);
            this.drone = drone;
        }

        protected boolean canPlay(VehicleEntity vehicle) {
            return shouldPlayOriginalSbwDroneSound(Minecraft.m_91087_().f_91074_, vehicle);
        }

        protected float getPitch(VehicleEntity vehicle) {
            return 1.0F;
        }

        protected float getVolume(VehicleEntity vehicle) {
            Minecraft minecraft = Minecraft.m_91087_();
            LocalPlayer player = minecraft.f_91074_;
            ClientLevel level = minecraft.f_91073_;
            if (level == null || player == null) {
                return 0.0F;
            }

            ListenerState listener = ListenerState.capture(minecraft, player);
            boolean useMonitorOcclusion = SbwCompat.isUsingLinkedMonitorForDrone(player, vehicle);
            double distance = listener.position().m_82554_(vehicle.m_20182_());
            double distanceGain = getOriginalDistanceGain(distance);
            double occlusionGain = DroneSoundOcclusion.getMultiplier(
                    level,
                    vehicle.m_20148_(),
                    listener.position(),
                    vehicle.m_20182_().m_82520_(0.0D, vehicle.m_20206_() * 0.5D, 0.0D),
                    player,
                    useMonitorOcclusion
            );

            // Example: engine volume 0.8, multiplier 1, distance 67 (gain about 0.32) and no
            // occlusion give about 0.25.
            return (float) Math.max(0.0D, vehicle.getEngineSoundVolume()
                    * AddonConfig.droneEngineVolumeMultiplier()
                    * distanceGain
                    * occlusionGain);
        }

        public void m_7788_() {
            if (drone.m_213877_()) {
                stopSound();
                return;
            }

            // dying is recomputed from canPlay before anything else each tick.
            dying = !canPlay(drone);
            if (dying) {
                // A sound whose gate fails on its first tick still has fade 0, so it stops at once
                // without fading.
                if (fade <= 0) {
                    stopSound();
                    return;
                }
                fade--;
            } else if (fade < ORIGINAL_SBW_DRONE_FADE_TICKS) {
                fade++;
            }

            // Volume is recomputed and position copied from the drone every tick, so the sound
            // follows a moving drone.
            f_119573_ = getVolume(drone) * (fade / (float) ORIGINAL_SBW_DRONE_FADE_TICKS);
            f_119574_ = getPitch(drone);
            f_119575_ = drone.m_20185_();
            f_119576_ = drone.m_20186_();
            f_119577_ = drone.m_20189_();
        }

        /**
         * Reports stopped as soon as stopSound has run, so playOccludedSbwDroneSound and the
         * removeIf in ensureNearbyOriginalSbwDroneSounds treat the sound as dead at once.
         */
        @Override
        public boolean m_7801_() {
            return stopped || super.m_7801_();
        }

        private void markActive() {
            dying = false;
        }

        private void requestStop() {
            stopSound();
        }

        private void stopSound() {
            stopped = true;
            // The two-argument remove deletes the entry only while it still maps to this instance,
            // so a replacement sound for the same drone is kept.
            ACTIVE_SBW_DRONE_SOUNDS.remove(drone.m_20148_(), this);
            DroneSoundOcclusion.remove(drone.m_20148_());
            m_119609_();
        }

        private static SoundEvent resolveEngineSound(VehicleEntity drone) {
            SoundEvent engineSound = drone.getEngineSound();
            if (engineSound == null) {
                throw new IllegalStateException("Superb Warfare drone engine sound event is missing.");
            }
            return engineSound;
        }
    }

    /**
     * Full gain within 6, silence from ORIGINAL_SBW_DRONE_SOUND_DISTANCE, and (1 − t)^1.65 in
     * between, with t linear over that range; for example, distance 67 gives t 0.5 and a gain of
     * about 0.32.
     */
    private static double getOriginalDistanceGain(double distance) {
        if (distance <= 6.0D) {
            return 1.0D;
        }
        if (distance >= ORIGINAL_SBW_DRONE_SOUND_DISTANCE) {
            return 0.0D;
        }

        double t = (distance - 6.0D) / (ORIGINAL_SBW_DRONE_SOUND_DISTANCE - 6.0D);
        return Math.pow(1.0D - t, 1.65D);
    }
}
