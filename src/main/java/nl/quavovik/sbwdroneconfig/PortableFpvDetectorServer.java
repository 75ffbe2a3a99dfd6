/*
 * Finds drone entities near a server player who holds an active jammer and sends them to that
 * player's client as a detector scan message. Both tickHeldDetector and selectTarget lead to scan,
 * which filters entities through isDetectableTarget, turns each into a PortableFpvDetectorTarget
 * with the first adapter that supports it, then sorts and caps the list. Each player's chosen
 * drone lives in SELECTED_TARGETS and is checked against every fresh scan. If the choice is gone,
 * selection falls back to the strongest target.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public final class PortableFpvDetectorServer {
    /**
     * Maps the UUID from the player's m_20148_ to the drone UUID they selected. An entry is
     * dropped whenever the detector can't be used or the selection is missing from a scan.
     */
    private static final Map<UUID, UUID> SELECTED_TARGETS = new ConcurrentHashMap<>();
    /**
     * adapterFor checks adapters in list order. The built-in adapter added in the static block
     * sits first, so it handles every entity that SbwCompat.isDrone accepts, before any later
     * registration.
     */
    private static final List<DetectorAdapter> ADAPTERS = new ArrayList<>();

    static {
        registerAdapter(new BuiltInDetectorAdapter());
    }

    private PortableFpvDetectorServer() {
    }

    /**
     * Null adapters are ignored, and each new adapter is tried only after all earlier ones.
     */
    public static void registerAdapter(DetectorAdapter adapter) {
        if (adapter != null) {
            ADAPTERS.add(adapter);
        }
    }

    public static void clear(ServerPlayer player) {
        if (player != null) {
            SELECTED_TARGETS.remove(player.m_20148_());
        }
    }

    /**
     * A dead player returns without touching the selection. Letting go of the jammer clears the
     * selection and sends no message.
     */
    public static void tickHeldDetector(ServerPlayer player) {
        if (player == null || !player.m_6084_()) {
            return;
        }

        if (!DroneJammerItem.isActiveJammerHeld(player)) {
            clear(player);
            return;
        }

        ServerLevel level = player.m_284548_();
        // The interval is clamped to at least 1, so floorMod never divides by zero. The player's
        // m_19879_ value offsets the phase, so players are spread over different ticks: with
        // interval 20, a sum of 1007 gives phase 7 and skips, while 1020 gives phase 0 and scans.
        int interval = Math.max(1, AddonConfig.portableFpvDetectorScanIntervalTicks());
        long phase = Math.floorMod(level.m_46467_() + player.m_19879_(), interval);
        if (phase != 0L) {
            return;
        }

        sendScan(player);
    }

    /**
     * A fresh scan is run so the client's choice is checked against what is detectable right now.
     * A null id clears the selection.
     */
    public static void selectTarget(ServerPlayer player, UUID targetId) {
        if (!canUseDetector(player)) {
            clear(player);
            return;
        }

        List<PortableFpvDetectorTarget> targets = scan(player);
        if (targetId == null) {
            SELECTED_TARGETS.remove(player.m_20148_());
            sendScan(player, targets, null);
            return;
        }

        boolean validTarget = targets.stream()
                .anyMatch(target -> targetId.equals(target.droneId()));

        if (validTarget) {
            SELECTED_TARGETS.put(player.m_20148_(), targetId);
            sendScan(player, targets, targetId);
        } else {
            // An id missing from the scan clears the stored selection but still reports the
            // strongest target as selected. That target is stored only when a later sendScan goes
            // through selectedTargetFor.
            SELECTED_TARGETS.remove(player.m_20148_());
            sendScan(player, targets, targets.isEmpty() ? null : targets.get(0).droneId());
        }
    }

    /**
     * If the detector can't be used, the client still receives an empty scan whose flag is false,
     * where full scans set it to true.
     */
    public static void sendScan(ServerPlayer player) {
        if (!canUseDetector(player)) {
            if (player != null) {
                AddonNetwork.sendPortableFpvDetectorScan(
                        player,
                        PortableFpvDetectorScanMessage.empty(false)
                );
            }
            return;
        }

        List<PortableFpvDetectorTarget> targets = scan(player);
        UUID selectedTargetId = selectedTargetFor(player, targets);

        sendScan(player, targets, selectedTargetId);
    }

    private static void sendScan(
            ServerPlayer player,
            List<PortableFpvDetectorTarget> targets,
            UUID selectedTargetId
    ) {
        AddonNetwork.sendPortableFpvDetectorScan(
                player,
                new PortableFpvDetectorScanMessage(
                        AddonConfig.portableFpvDetectorRange(),
                        targets,
                        selectedTargetId,
                        true,
                        AddonConfig.portableFpvDetectorVideoEnabled()
                )
        );
    }

    private static boolean canUseDetector(ServerPlayer player) {
        return player != null
                && player.m_6084_()
                && DroneJammerItem.isActiveJammerHeld(player);
    }

    /**
     * The first target is the strongest after sorting. It is stored as the new selection, and an
     * empty scan removes the entry and returns null.
     */
    private static UUID selectedTargetFor(
            ServerPlayer player,
            List<PortableFpvDetectorTarget> targets
    ) {
        UUID selectedTargetId = SELECTED_TARGETS.get(player.m_20148_());

        if (selectedTargetId != null
                && targets.stream().anyMatch(target -> selectedTargetId.equals(target.droneId()))) {
            return selectedTargetId;
        }

        if (targets.isEmpty()) {
            SELECTED_TARGETS.remove(player.m_20148_());
            return null;
        }

        UUID firstTargetId = targets.get(0).droneId();
        SELECTED_TARGETS.put(player.m_20148_(), firstTargetId);
        return firstTargetId;
    }

    /**
     * Returns an unmodifiable list, empty when the player is null or not in a ServerLevel. A zero
     * or negative range config is raised to 1.
     */
    static List<PortableFpvDetectorTarget> scan(ServerPlayer player) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return List.of();
        }

        double range = Math.max(1.0D, AddonConfig.portableFpvDetectorRange());
        AABB searchBox = player.m_20191_().m_82400_(range);
        List<PortableFpvDetectorTarget> targets = new ArrayList<>();

        for (Entity entity : level.m_6249_(
                player,
                searchBox,
                candidate -> isDetectableTarget(level, player, candidate)
        )) {
            // Entities from the box query are still checked against range, using the square root
            // of m_20280_ as their distance.
            double distance = Math.sqrt(entity.m_20280_(player));

            if (distance > range) {
                continue;
            }

            DetectorAdapter adapter = adapterFor(entity);

            if (adapter == null) {
                continue;
            }

            targets.add(adapter.toTarget(
                    level,
                    player,
                    entity,
                    distance,
                    range
            ));
        }

        // Targets are ordered by strongest signal first, then nearer, then display name. With the
        // built-in adapter, signal falls with distance, so this works out to nearest first with
        // names breaking ties.
        targets.sort(
                Comparator
                        .comparingDouble(PortableFpvDetectorTarget::signalStrength)
                        .reversed()
                        .thenComparingDouble(PortableFpvDetectorTarget::distance)
                        .thenComparing(PortableFpvDetectorTarget::displayName)
        );

        // At least one target is always kept, since a config of 0 gives a cap of 1. With a cap of
        // 5 and 8 targets, the 5 strongest are returned.
        int maximumTargets = Math.max(1, AddonConfig.portableFpvDetectorMaximumTargets());

        if (targets.size() <= maximumTargets) {
            return List.copyOf(targets);
        }

        return List.copyOf(targets.subList(0, maximumTargets));
    }

    /**
     * This is the filter used inside the entity query. Entities without a supporting adapter are
     * rejected here, before any distance check.
     */
    private static boolean isDetectableTarget(ServerLevel level, ServerPlayer player, Entity entity) {
        if (level == null || player == null || entity == null || !entity.m_6084_()) {
            return false;
        }

        DetectorAdapter adapter = adapterFor(entity);

        if (adapter == null) {
            return false;
        }

        // Fiber-optic linked drones are never detected.
        if (adapter.linkMode(entity) == DroneLinkMode.FIBER_OPTIC) {
            return false;
        }

        // An owner without a UUID leaves the drone detectable even when own drones are excluded.
        if (!AddonConfig.portableFpvDetectorDetectOwnDrones()) {
            SbwCompat.DroneOwnerIdentity owner =
                    SbwCompat.resolveDroneOwner(level, entity);

            if (owner.hasUuid() && player.m_20148_().equals(owner.uuid())) {
                return false;
            }
        }

        if (AddonConfig.portableFpvDetectorRequireLineOfSight()
                && !player.m_142582_(entity)) {
            return false;
        }

        return true;
    }

    private static DetectorAdapter adapterFor(Entity entity) {
        for (DetectorAdapter adapter : ADAPTERS) {
            if (adapter.supports(entity)) {
                return adapter;
            }
        }

        return null;
    }

    /**
     * supports claims an entity and toTarget builds its entry. linkMode decides the fiber-optic
     * exclusion and defaults to FiberOpticLinkSystem.
     */
    public interface DetectorAdapter {

        boolean supports(Entity entity);

        PortableFpvDetectorTarget toTarget(
                ServerLevel level,
                ServerPlayer player,
                Entity entity,
                double distance,
                double range
        );

        default DroneLinkMode linkMode(Entity entity) {
            return FiberOpticLinkSystem.getLinkMode(entity);
        }
    }

    private static final class BuiltInDetectorAdapter implements DetectorAdapter {

        @Override
        public boolean supports(Entity entity) {
            return SbwCompat.isDrone(entity);
        }

        @Override
        public PortableFpvDetectorTarget toTarget(
                ServerLevel level,
                ServerPlayer player,
                Entity entity,
                double distance,
                double range
        ) {
            ResourceLocation typeId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            String type = typeId == null
                    ? entity.m_6095_().toString()
                    : typeId.toString();

            SbwCompat.DroneOwnerIdentity owner =
                    SbwCompat.resolveDroneOwner(level, entity);

            // A drone counts as active when it has a controller UUID or a linked monitor
            // controller is found.
            boolean active =
                    SbwCompat.getDroneControllerUuid(entity) != null
                            || SbwCompat.findLinkedMonitorController(level, entity) != null;

            // Signal falls linearly from 1 at the player to 0 at the range edge: distance 12 in
            // range 48 gives 0.75. A non-positive range yields 0 instead of dividing by zero.
            double signal = range <= 0.0D
                    ? 0.0D
                    : 1.0D - (distance / range);

            return new PortableFpvDetectorTarget(
                    entity.m_20148_(),
                    entity.m_19879_(),
                    type,
                    displayNameFor(entity, type),
                    owner.hasName()
                            ? owner.name()
                            : "",
                    linkMode(entity),
                    AddonConfig.portableFpvDetectorVideoEnabled()
                            && hasCompatibleCamera(type),
                    active,
                    entity.m_20185_(),
                    entity.m_20186_(),
                    entity.m_20189_(),
                    distance,
                    signal
            );
        }

        /**
         * Camera feeds are offered only for these exact registry ids, and only while video is
         * enabled in config.
         */
        private static boolean hasCompatibleCamera(String type) {
            return "sbwdroneconfig:cubed_fpv_drone".equals(type)
                    || "sbwdroneconfig:heavy_bomber_drone".equals(type)
                    || "sbwdroneconfig:ukrainian_bayraktar_tb2".equals(type)
                    || "sbwdroneconfig:lucas_drone".equals(type)
                    || "superbwarfare:drone".equals(type);
        }

        /**
         * A non-blank m_7770_ name is used when m_8077_ is true. Otherwise known ids get fixed
         * labels and any other entity shows its raw type id.
         */
        private static String displayNameFor(Entity entity, String type) {
            if (entity.m_8077_()
                    && entity.m_7770_() != null
                    && !entity.m_7770_().getString().isBlank()) {
                return entity.m_7770_().getString();
            }

            if ("sbwdroneconfig:cubed_fpv_drone".equals(type)) {
                return "FPV Drone";
            }

            if ("sbwdroneconfig:lucas_drone".equals(type)) {
                return "LUCAS Drone";
            }

            if ("sbwdroneconfig:heavy_bomber_drone".equals(type)) {
                return "Heavy Bomber Drone";
            }

            if ("sbwdroneconfig:ukrainian_bayraktar_tb2".equals(type)) {
                return "Bayraktar TB2";
            }

            if ("superbwarfare:drone".equals(type)) {
                return "Superb Warfare Drone";
            }

            return type;
        }
    }
}
