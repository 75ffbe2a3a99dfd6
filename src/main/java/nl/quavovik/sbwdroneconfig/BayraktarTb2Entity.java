/*
 * Defines a drone entity that launches rockets taken from its own inventory and stores an optional
 * block waypoint. On each server tick, a pending fire request read through SbwCompat triggers one
 * launch attempt and is then cleared, before the parent tick runs. A launch uses the first slot
 * holding either accepted rocket item. It spawns a rocket ahead of and just below the drone,
 * spends one item and writes the inventory back. The waypoint lives in the entity's persistent
 * data and is mirrored into the save tag. Interactions try refuelling first, then a crouching
 * pickup that returns the drone item and its payload and removes the entity.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.entity.projectile.RpgRocketTBGEntity;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.init.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class BayraktarTb2Entity extends LucasDroneEntity {
    /**
     * Registry ids are compared as full strings by stackMatches, so a stack counts as ammunition
     * if its item key equals either one. Both kinds launch the same rocket entity type.
     */
    private static final String[] MISSILE_ITEM_IDS = new String[]{
        "superbwarfare:rpg_rocket_tbg", "superbwarfare:rpg_rocket_yasin_105_tbg"
    };
    /**
     * These keys are shared by the persistent data and the save tag. The flag says whether the
     * three integer coordinates hold a real waypoint.
     */
    private static final String TAG_WAYPOINT_SET = "sbwdroneconfigBayraktarWaypointSet";
    private static final String TAG_WAYPOINT_X = "sbwdroneconfigBayraktarWaypointX";
    private static final String TAG_WAYPOINT_Y = "sbwdroneconfigBayraktarWaypointY";
    private static final String TAG_WAYPOINT_Z = "sbwdroneconfigBayraktarWaypointZ";
    /**
     * The rocket appears 1.85 blocks along the aim and 0.12 blocks lower, and is shot at speed
     * 2.35.
     */
    private static final double MISSILE_FORWARD_OFFSET = 1.85;
    private static final double MISSILE_DOWN_OFFSET = -0.12;
    private static final float MISSILE_SPEED = 2.35F;

    public BayraktarTb2Entity(EntityType<? extends DroneEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_6075_() {
        // This runs only on the server and only when a fire request is pending. The request is
        // cleared whether or not a rocket left, so an empty inventory gives one message rather
        // than one per tick.
        if (!this.m_9236_().m_5776_() && SbwCompat.getDroneFire(this)) {
            this.tryFireMissile();
            SbwCompat.setDroneFire(this, false);
        }

        super.m_6075_();
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Refuelling takes priority: if it consumed the action, nothing else happens for this
        // click.
        InteractionResult fueled = LucasFuelSystem.refuel(this, player, hand);
        if (fueled.m_19077_()) {
            return fueled;
        }

        ItemStack held = player.m_21120_(hand);
        // Crouching with an empty hand or a crowbar-tagged item picks the drone up. Any other case
        // falls through to the parent interaction.
        if (player.m_6047_() && (held.m_41619_() || held.m_204117_(ModTags.Items.TOOLS_CROWBAR))) {
            if (!this.m_9236_().m_5776_()) {
                this.pickupBayraktar(player);
            }

            // The client also reports success, but the pickup itself happens only on the server.
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        } else {
            return super.m_6096_(player, hand);
        }
    }

    @Nullable
    @Override
    public ItemStack m_142340_() {
        // Pick-block yields a fresh single drone item.
        return new ItemStack(AddonItems.UKRAINIAN_BAYRAKTAR_TB2.get());
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The flag is written either way, so a load always finds it. Coordinates are written only
        // when a waypoint exists.
        BlockPos waypoint = this.getWaypoint();
        if (waypoint != null) {
            tag.m_128379_(TAG_WAYPOINT_SET, true);
            tag.m_128405_(TAG_WAYPOINT_X, waypoint.m_123341_());
            tag.m_128405_(TAG_WAYPOINT_Y, waypoint.m_123342_());
            tag.m_128405_(TAG_WAYPOINT_Z, waypoint.m_123343_());
        } else {
            tag.m_128379_(TAG_WAYPOINT_SET, false);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // 3 is the NBT int tag type
        if (tag.m_128471_(TAG_WAYPOINT_SET)
            && tag.m_128425_(TAG_WAYPOINT_X, 3)
            && tag.m_128425_(TAG_WAYPOINT_Y, 3)
            && tag.m_128425_(TAG_WAYPOINT_Z, 3)) {
            // All four entries must be present with the right types. Otherwise the waypoint is
            // cleared, so a save without these keys loads with no waypoint.
            this.setWaypoint(new BlockPos(
                tag.m_128451_(TAG_WAYPOINT_X),
                tag.m_128451_(TAG_WAYPOINT_Y),
                tag.m_128451_(TAG_WAYPOINT_Z)
            ));
        } else {
            this.clearWaypoint();
        }
    }

    /**
     * This overwrites any earlier waypoint. The flag and coordinates are written together so
     * getWaypoint accepts them.
     */
    public void setWaypoint(BlockPos pos) {
        CompoundTag persistent = this.getPersistentData();
        persistent.m_128379_(TAG_WAYPOINT_SET, true);
        persistent.m_128405_(TAG_WAYPOINT_X, pos.m_123341_());
        persistent.m_128405_(TAG_WAYPOINT_Y, pos.m_123342_());
        persistent.m_128405_(TAG_WAYPOINT_Z, pos.m_123343_());
    }

    public void clearWaypoint() {
        CompoundTag persistent = this.getPersistentData();
        persistent.m_128379_(TAG_WAYPOINT_SET, false);
        // Coordinates are removed, not just flagged off, so a stale position cannot come back.
        persistent.m_128473_(TAG_WAYPOINT_X);
        persistent.m_128473_(TAG_WAYPOINT_Y);
        persistent.m_128473_(TAG_WAYPOINT_Z);
    }

    @Nullable
    public BlockPos getWaypoint() {
        CompoundTag persistent = this.getPersistentData();
        // This returns null unless the flag is true and all three coordinates are int entries. A
        // new BlockPos is built on each call.
        if (persistent.m_128471_(TAG_WAYPOINT_SET)
            && persistent.m_128425_(TAG_WAYPOINT_X, 3)
            && persistent.m_128425_(TAG_WAYPOINT_Y, 3)
            && persistent.m_128425_(TAG_WAYPOINT_Z, 3)) {
            return new BlockPos(
                persistent.m_128451_(TAG_WAYPOINT_X),
                persistent.m_128451_(TAG_WAYPOINT_Y),
                persistent.m_128451_(TAG_WAYPOINT_Z)
            );
        } else {
            return null;
        }
    }

    private boolean tryFireMissile() {
        // The operator may be null, in which case launches and failures produce no message.
        Player operator = SbwCompat.getDroneControllerPlayer(this);
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        } else {
            DroneInventoryContainer inventory = new DroneInventoryContainer(this);
            int slot = this.findMissileSlot(inventory);
            if (slot < 0) {
                if (operator != null) {
                    operator.m_5661_(Component.m_237115_("message.sbwdroneconfig.bayraktar_no_missiles"), true);
                }

                return false;
            } else {
                Player actualOperator = SbwCompat.getDroneControllerPlayer(this);
                Vec3 forward = this.getMissileForwardVector();
                // Example: a drone at (10, 64, 10) aiming along +Z gets a spawn point at (10,
                // 63.88, 11.85).
                Vec3 spawn = this.m_20182_().m_82549_(forward.m_82490_(MISSILE_FORWARD_OFFSET)).m_82520_(0.0, MISSILE_DOWN_OFFSET, 0.0);
                RpgRocketTBGEntity missile = new RpgRocketTBGEntity(ModEntities.RPG_ROCKET_TBG.get(), serverLevel);
                // The rocket copies the drone's yaw and pitch, so it faces the direction it is
                // shot.
                missile.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, this.m_146908_(), this.m_146909_());
                missile.m_146922_(this.m_146908_());
                missile.m_146926_(this.m_146909_());
                if (actualOperator != null) {
                    // The owner is set only when a controlling player is found.
                    missile.m_5602_(actualOperator);
                }

                missile.m_6686_(forward.f_82479_, forward.f_82480_, forward.f_82481_, MISSILE_SPEED, 0.35F);
                // This adds 35% of the drone's own motion: a drone moving 0.4 along x gives the
                // rocket an extra 0.14 along x.
                missile.m_20256_(missile.m_20184_().m_82549_(this.m_20184_().m_82490_(0.35)));
                ItemStack missileStack = inventory.m_8020_(slot);
                // One item is spent. An emptied stack is replaced by the shared empty stack before
                // the inventory is saved back to the drone.
                missileStack.m_41774_(1);
                inventory.m_6836_(slot, missileStack.m_41619_() ? ItemStack.f_41583_ : missileStack);
                inventory.saveToDrone();
                // The rocket is marked before it is added to the level. A launch sound then plays
                // at the spawn point.
                DroneExplosionVfx.markPayload(missile);
                serverLevel.m_7967_(missile);
                serverLevel.m_6263_(
                    null,
                    spawn.f_82479_,
                    spawn.f_82480_,
                    spawn.f_82481_,
                    SoundEvents.f_11798_,
                    SoundSource.NEUTRAL,
                    1.0F,
                    0.8F
                );
                // The remaining count is taken after the shrink, so the message shows the rockets
                // left.
                if (operator != null) {
                    operator.m_5661_(
                        Component.m_237110_("message.sbwdroneconfig.bayraktar_missiles", this.countMissiles(inventory)),
                        true
                    );
                }

                return true;
            }
        }
    }

    private Vec3 getMissileForwardVector() {
        // This builds a direction from pitch and yaw. If that is near zero it falls back to the
        // look vector, and if that is also near zero it aims along +Z; otherwise the result is
        // normalised.
        Vec3 forward = Vec3.m_82498_(this.m_146909_(), this.m_146908_());
        if (forward.m_82556_() < 1.0E-6) {
            forward = this.m_20154_();
        }

        return forward.m_82556_() < 1.0E-6 ? new Vec3(0.0, 0.0, 1.0) : forward.m_82541_();
    }

    private int findMissileSlot(DroneInventoryContainer inventory) {
        // Slots are scanned in index order, returning the first one that holds any accepted id. It
        // returns -1 when none does, including for an empty inventory.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            String[] ids = MISSILE_ITEM_IDS;
            int idCount = ids.length;

            for (int idIndex = 0; idIndex < idCount; idIndex++) {
                String id = ids[idIndex];
                if (stackMatches(stack, id)) {
                    return i;
                }
            }
        }

        return -1;
    }

    private int countMissiles(DroneInventoryContainer inventory) {
        int count = 0;

        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            String[] ids = MISSILE_ITEM_IDS;
            int idCount = ids.length;

            for (int idIndex = 0; idIndex < idCount; idIndex++) {
                String id = ids[idIndex];
                if (stackMatches(stack, id)) {
                    // The whole stack count is added, and break ends the id loop so a stack is
                    // never counted twice.
                    count += stack.m_41613_();
                    break;
                }
            }
        }

        return count;
    }

    private static boolean stackMatches(ItemStack stack, String expectedId) {
        // Null and empty stacks never match, and neither does an item without a registry key.
        if (stack != null && !stack.m_41619_()) {
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            return key != null && expectedId.equals(key.toString());
        } else {
            return false;
        }
    }

    private void pickupBayraktar(Player player) {
        // The drone item goes to the player first; giveItemToPlayer drops anything that does not
        // fit.
        ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(AddonItems.UKRAINIAN_BAYRAKTAR_TB2.get()));
        int i = 0;

        // Hand back one copy of the loaded payload item per ammo count
        for (int max = this.f_19804_.m_135370_(AMMO); i < max; i++) {
            // The current item is read on every pass, and an empty item returns nothing for that
            // count.
            if (!SbwCompat.getDroneCurrentItem(this).m_41619_()) {
                ItemHandlerHelper.giveItemToPlayer(player, SbwCompat.getDroneCurrentItem(this).m_41777_());
            }
        }

        // Only the main inventory list is searched, and each monitor found is unlinked from this
        // drone.
        player.m_150109_().f_35974_.stream()
            .filter(SbwCompat::isMonitor)
            .forEach(monitor -> SbwCompat.unlinkMonitorFromDrone(monitor, player, this));
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            SbwCompat.disconnectControllersForDrone(serverLevel, this);
        }

        // The entity is removed only after monitors and controllers are detached.
        this.m_146870_();
    }
}
