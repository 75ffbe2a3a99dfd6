/*
 * Lets a laser tower entity pick drone targets and keeps a per-tower whitelist of names that
 * exempts drones from being targeted. findDroneTarget widens the search range from config,
 * collects entities in a box around the source and filters them through isValidDroneTarget: drone
 * check, squared distance band, whitelist, then a block raycast. It returns the nearest remaining
 * entity. The whitelist is a string list in the tower's persistent data; reads go through
 * getWhitelistedGamertags, writes replace the whole list via saveWhitelistedGamertags, and
 * sanitize applies on both sides.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class LaserTowerDroneDefenseSystem {
    private static final String LASER_TOWER_ENTITY_ID = "superbwarfare:laser_tower";
    private static final String TAG_WHITELIST = "sbwdroneconfig_laser_tower_whitelist";
    /**
     * Checked only when adding: an add is refused once 64 entries exist, but reading does not trim
     * a stored list that is already longer.
     */
    private static final int MAX_WHITELIST_ENTRIES = 64;
    /**
     * Squared distance, so a tower can be configured from up to 12 units away without taking a
     * square root.
     */
    private static final double MAX_INTERACTION_DISTANCE_SQR = 144.0;

    private LaserTowerDroneDefenseSystem() {
    }

    public static boolean isLaserTower(Entity entity) {
        if (entity == null) {
            return false;
        }
        // Matches the registry key's full string, so the namespace must match too; a null key
        // gives false.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id != null && LASER_TOWER_ENTITY_ID.equals(id.toString());
    }

    public static boolean isLaserTowerWrench(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_150930_(AddonItems.LASER_TOWER_WRENCH.get());
    }

    /**
     * The configured range only ever raises the distance: with a configured 48, a caller's 16
     * becomes 48 while 64 stays 64. Entities that are not laser towers keep their distance
     * unchanged.
     */
    public static double extendSeekRange(Entity machine, double distance) {
        return isLaserTower(machine)
                ? Math.max(distance, AddonConfig.laserDefenseTowerDroneRange())
                : distance;
    }

    public static Entity findDroneTarget(Entity machine, Vec3 source, double minAngle, double maxAngle,
                                         double minDistance, double maxDistance, double minTargetSize) {
        // Returns null for anything but a laser tower, and also when the level's f_46443_ flag is
        // set.
        if (!isLaserTower(machine) || machine.m_9236_().f_46443_) {
            return null;
        }
        double range = extendSeekRange(machine, maxDistance);
        // Distances are compared squared: a minDistance of 2 and a range of 48 give bounds of 4
        // and 2304.
        double minDistanceSqr = minDistance * minDistance;
        double rangeSqr = range * range;
        // The box only narrows the candidates the level returns; the squared-distance check in
        // isValidDroneTarget sets the real spherical bound.
        AABB searchBox = new AABB(source, source).m_82400_(range);
        List<Entity> possibleTargets = machine.m_9236_().m_6249_(
                machine,
                searchBox,
                candidate -> isValidDroneTarget(machine, candidate, source, minDistanceSqr, rangeSqr)
        );
        // Picks the candidate with the smallest m_20238_ value from source, the same measure the
        // range check uses; an empty list yields null.
        return possibleTargets.stream()
                .min(Comparator.comparingDouble(candidate -> candidate.m_20238_(source)))
                .orElse(null);
    }

    private static boolean isValidDroneTarget(Entity machine, Entity candidate, Vec3 source,
                                               double minDistanceSqr, double rangeSqr) {
        // The whitelist lookup and the raycast run only for candidates that pass these flag checks
        // and SbwCompat.isDrone and that lie inside the distance band.
        if (candidate == null || candidate.m_213877_() || !candidate.m_6084_() || !SbwCompat.isDrone(candidate)) {
            return false;
        }
        double distanceSqr = candidate.m_20238_(source);
        // Both bounds are inclusive: a drone exactly at minDistance or exactly at range still
        // qualifies.
        if (distanceSqr < minDistanceSqr || distanceSqr > rangeSqr) {
            return false;
        }
        if (isDroneWhitelisted(machine, candidate)) {
            return false;
        }
        return hasLineOfSight(machine, source, candidate);
    }

    private static boolean hasLineOfSight(Entity machine, Vec3 source, Entity candidate) {
        // A drone in another level is never visible, and the raycast needs both entities in the
        // same level.
        if (machine.m_9236_() != candidate.m_9236_()) {
            return false;
        }
        Vec3 target = candidate.m_20191_().m_82399_();
        // Casts from source to the point m_82399_ gives on the candidate's m_20191_ box; with
        // Fluid.NONE, fluids do not block the ray, and the tower itself is the context entity.
        HitResult hitResult = machine.m_9236_().m_45547_(new ClipContext(
                source,
                target,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                machine
        ));
        // Any result other than a block hit, including a miss, counts as clear line of sight.
        return hitResult.m_6662_() != HitResult.Type.BLOCK;
    }

    public static boolean isDroneWhitelisted(Entity machine, Entity candidate) {
        // With the feature off or the list empty, no drone is exempt.
        if (!AddonConfig.laserDefenseTowerWhitelistEnabled()) {
            return false;
        }
        List<String> whitelist = getWhitelistedGamertags(machine);
        if (whitelist.isEmpty()) {
            return false;
        }

        // The owner is resolved only on a ServerLevel; elsewhere the UNKNOWN identity is used
        // instead.
        SbwCompat.DroneOwnerIdentity owner = machine.m_9236_() instanceof ServerLevel serverLevel
                ? SbwCompat.resolveDroneOwner(serverLevel, candidate)
                : SbwCompat.DroneOwnerIdentity.UNKNOWN;
        String ownerName = owner.name();
        String ownerUuid = owner.uuid() != null ? owner.uuid().toString() : null;
        String customName = candidate.m_8077_() ? candidate.m_7770_().getString() : null;
        String entityName = candidate.m_7755_().getString();

        // An entry matches the owner's name or UUID, the drone's custom name or its entity name.
        for (String entry : whitelist) {
            // Entries are normalized like the names they are compared with: a stored "Alice"
            // matches an owner named "alice" or "@Alice " because both sides become "alice".
            String normalizedEntry = normalize(entry);
            if (normalizedEntry.isEmpty()) {
                continue;
            }
            if (ownerName != null && normalize(ownerName).equals(normalizedEntry)) {
                return true;
            }
            // The UUID check compares the trimmed entry ignoring case, so an upper-case UUID entry
            // still matches.
            if (ownerUuid != null && ownerUuid.equalsIgnoreCase(entry.trim())) {
                return true;
            }
            if (customName != null && normalize(customName).equals(normalizedEntry)) {
                return true;
            }
            // Matches the drone's m_7755_ text, so one entry equal to that text exempts every
            // drone showing the same text.
            if (normalize(entityName).equals(normalizedEntry)) {
                return true;
            }
        }
        return false;
    }

    public static List<String> getWhitelistedGamertags(Entity machine) {
        List<String> result = new ArrayList<>();
        // Returns a fresh mutable list; callers may edit it but must save it back for changes to
        // persist.
        if (!isLaserTower(machine)) {
            return result;
        }

        ListTag list = machine.getPersistentData().m_128437_(TAG_WHITELIST, 8);
        // Each stored string is sanitized again, and empty strings and case-only duplicates are
        // dropped, keeping the first: stored ["Bob", "bob", ""] reads as ["Bob"].
        for (int index = 0; index < list.size(); index++) {
            String name = sanitize(list.m_128778_(index));
            if (!name.isEmpty() && result.stream().noneMatch(existing -> existing.equalsIgnoreCase(name))) {
                result.add(name);
            }
        }
        return result;
    }

    public static boolean addWhitelistedGamertag(Entity machine, String name) {
        // Sanitizes first, so "@Carol" is stored as "Carol"; a name that sanitizes to empty is
        // refused.
        String safeName = sanitize(name);
        if (!isLaserTower(machine) || safeName.isEmpty()) {
            return false;
        }
        List<String> entries = getWhitelistedGamertags(machine);
        // Refuses a case-insensitive duplicate, and refuses once 64 entries exist; on false
        // nothing is written.
        if (entries.stream().anyMatch(existing -> existing.equalsIgnoreCase(safeName))
                || entries.size() >= MAX_WHITELIST_ENTRIES) {
            return false;
        }
        entries.add(safeName);
        saveWhitelistedGamertags(machine, entries);
        return true;
    }

    public static boolean removeWhitelistedGamertag(Entity machine, String name) {
        String safeName = sanitize(name);
        if (!isLaserTower(machine) || safeName.isEmpty()) {
            return false;
        }
        List<String> entries = getWhitelistedGamertags(machine);
        // Removal ignores case, so removing "carol" deletes a stored "Carol"; the list is
        // rewritten only when something was removed.
        boolean removed = entries.removeIf(existing -> existing.equalsIgnoreCase(safeName));
        if (removed) {
            saveWhitelistedGamertags(machine, entries);
        }
        return removed;
    }

    private static void saveWhitelistedGamertags(Entity machine, List<String> entries) {
        // Builds a new list and overwrites the tag under TAG_WHITELIST, so the stored list equals
        // entries minus any that sanitize to empty.
        ListTag list = new ListTag();
        for (String entry : entries) {
            String safeEntry = sanitize(entry);
            if (!safeEntry.isEmpty()) {
                list.add(StringTag.m_129297_(safeEntry));
            }
        }
        machine.getPersistentData().m_128365_(TAG_WHITELIST, list);
    }

    public static boolean canConfigure(Player player, Entity machine) {
        // Requires a server player, a tower whose m_213877_ is false, distance within
        // MAX_INTERACTION_DISTANCE_SQR, and the wrench in either hand.
        return player instanceof ServerPlayer
                && isLaserTower(machine)
                && !machine.m_213877_()
                && player.m_20280_(machine) <= MAX_INTERACTION_DISTANCE_SQR
                && (isLaserTowerWrench(player.m_21120_(InteractionHand.MAIN_HAND))
                || isLaserTowerWrench(player.m_21120_(InteractionHand.OFF_HAND)));
    }

    public static void openWhitelist(ServerPlayer player, Entity machine) {
        // Sends the tower's m_19879_ id with a snapshot of the current list; the client screen
        // sends that id back with each change request.
        AddonNetwork.openLaserTowerWhitelist(
                player,
                new OpenLaserTowerWhitelistMessage(machine.m_19879_(), getWhitelistedGamertags(machine))
        );
    }

    // Trims, drops a leading '@' and caps the length at 36 characters (the length of a UUID).
    private static String sanitize(String value) {
        if (value == null) {
            return "";
        }
        String sanitized = value.trim();
        if (sanitized.startsWith("@")) {
            // Only one leading '@' is removed, and the rest is trimmed again, so "@ Dave" becomes
            // "Dave".
            sanitized = sanitized.substring(1).trim();
        }
        if (sanitized.length() > 36) {
            sanitized = sanitized.substring(0, 36);
        }
        return sanitized;
    }

    private static String normalize(String value) {
        // Locale.ROOT keeps lower-casing independent of the default locale, so matches do not vary
        // between locales.
        return sanitize(value).toLowerCase(Locale.ROOT);
    }
}
