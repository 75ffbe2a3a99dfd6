/*
 * Defines a cargo drone that carries one extraction crate's contents as NBT, flies itself to a
 * stored delivery target and drops the crate there as a block. m_6096_ sends the isCargoAction
 * gesture to deploying the crate or picking up the drone. A held extraction crate item without
 * that gesture attaches cargo, and tryPickupExtractionCrate lifts a placed crate back onto the
 * drone. The crate lives in mountedCrateData, with a flag and an occupied-slot count mirrored into
 * synced entries; mountedCrateData must be set before setMountedExtractionCrate is called so the
 * count matches it. The delivery target is kept as a server field plus synced coordinates, and
 * m_6075_ runs the autopilot toward it on the server.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.init.ModTags;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

public class DeliveryDroneEntity extends CubedFpvDroneEntity {
    /**
     * These values are returned by the three limit and multiplier overrides below; the constructor
     * also starts the drone at the full 40 health.
     */
    private static final float DELIVERY_MAX_HEALTH = 40.0F;
    private static final float DELIVERY_COMPONENT_MAX_HEALTH = 20.0F;
    private static final float DELIVERY_INCOMING_DAMAGE_MULTIPLIER = 1.0F;

    /**
     * Client-readable mirrors of server state: apart from the defaults in m_8097_, the crate flag
     * and slot count are written only by setMountedExtractionCrate, and the target flag and
     * coordinates only by syncDeliveryTarget.
     */
    private static final EntityDataAccessor<Boolean> HAS_EXTRACTION_CRATE = SynchedEntityData.m_135353_(DeliveryDroneEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> MOUNTED_CRATE_OCCUPIED_SLOTS = SynchedEntityData.m_135353_(DeliveryDroneEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> HAS_SYNCED_DELIVERY_TARGET = SynchedEntityData.m_135353_(DeliveryDroneEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> SYNCED_DELIVERY_TARGET_X = SynchedEntityData.m_135353_(DeliveryDroneEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SYNCED_DELIVERY_TARGET_Y = SynchedEntityData.m_135353_(DeliveryDroneEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SYNCED_DELIVERY_TARGET_Z = SynchedEntityData.m_135353_(DeliveryDroneEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Upper bound on the reported occupied-slot count; both countOccupiedCrateSlots and
     * getMountedCargoOccupiedSlots clamp to it.
     */
    public static final int MOUNTED_CRATE_SLOT_CAPACITY = 27;

    /**
     * NBT keys used by m_7380_ and m_7378_; the crate data key is written only when a crate is
     * mounted and its data is non-empty.
     */
    private static final String TAG_HAS_EXTRACTION_CRATE = "SBWDeliveryDroneHasExtractionCrate";
    private static final String TAG_EXTRACTION_CRATE_DATA = "SBWDeliveryDroneExtractionCrateData";
    private static final String TAG_HAS_TARGET = "SBWDeliveryDroneHasTarget";
    private static final String TAG_TARGET_X = "SBWDeliveryDroneTargetX";
    private static final String TAG_TARGET_Y = "SBWDeliveryDroneTargetY";
    private static final String TAG_TARGET_Z = "SBWDeliveryDroneTargetZ";

    /**
     * Autopilot tuning: the drone counts as arrived within 1.35 blocks of a point two blocks above
     * the target, and the desired speed is capped at 0.42.
     */
    private static final double ARRIVAL_DISTANCE = 1.35D;
    private static final double MAX_AUTOPILOT_SPEED = 0.42D;
    /**
     * Depth searched below the anchor by findCratePlacementPos (48 for autopilot drops, 128 for
     * manual drops), plus the vertical depth and horizontal radius of the search box in
     * findPickupCratePos.
     */
    private static final int AUTOPILOT_DEPLOY_SCAN_DEPTH = 48;
    private static final int MANUAL_DEPLOY_SCAN_DEPTH = 128;
    private static final int MANUAL_PICKUP_SCAN_DEPTH = 24;
    private static final int MANUAL_PICKUP_HORIZONTAL_RADIUS = 2;
    private static final float RAD_TO_DEG = 57.295776F;

    /**
     * Server-side target; null means the autopilot is idle. Set it only through setDeliveryTarget
     * so the synced copy stays in step.
     */
    @Nullable
    private BlockPos deliveryTarget;
    /**
     * Holds the mounted crate's contents in the form the crate block entity saves and loads; an
     * empty tag stands for no contents.
     */
    private CompoundTag mountedCrateData = new CompoundTag();

    public DeliveryDroneEntity(EntityType<? extends DroneEntity> type, Level world) {
        super(type, world);
        this.setHealth(DELIVERY_MAX_HEALTH);
    }

    @Override
    protected float getDroneMaxHealthLimit() {
        return DELIVERY_MAX_HEALTH;
    }

    @Override
    protected float getDroneComponentMaxHealthLimit() {
        return DELIVERY_COMPONENT_MAX_HEALTH;
    }

    @Override
    protected float getIncomingDamageMultiplier() {
        return DELIVERY_INCOMING_DAMAGE_MULTIPLIER;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Gives each synced entry its starting value: no crate, zero slots, no target.
        this.f_19804_.m_135372_(HAS_EXTRACTION_CRATE, false);
        this.f_19804_.m_135372_(MOUNTED_CRATE_OCCUPIED_SLOTS, 0);
        this.f_19804_.m_135372_(HAS_SYNCED_DELIVERY_TARGET, false);
        this.f_19804_.m_135372_(SYNCED_DELIVERY_TARGET_X, 0);
        this.f_19804_.m_135372_(SYNCED_DELIVERY_TARGET_Y, 0);
        this.f_19804_.m_135372_(SYNCED_DELIVERY_TARGET_Z, 0);
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        // The autopilot runs only on a server level; client instances skip it and read only the
        // synced mirrors.
        if (this.m_9236_().m_5776_() || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        this.tickDeliveryAutopilot(serverLevel);
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        boolean cargoAction = isCargoAction(player);

        // Branch order matters: with a crate mounted, the cargo gesture always deploys it, so
        // drone pickup is reached only when no crate is mounted. Attaching needs the crate item in
        // hand without the gesture.
        if (cargoAction && this.hasMountedExtractionCrate()) {
            // State changes happen only on the server; the client takes the same branch so both
            // sides return a matching result.
            if (!this.m_9236_().m_5776_()) {
                this.tryDeployMountedExtractionCrate(player);
            }

            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        if (!cargoAction && stack.m_150930_(AddonItems.EXTRACTION_CRATE.get())) {
            if (!this.m_9236_().m_5776_()) {
                this.attachExtractionCrate(player, stack);
            }

            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        if (cargoAction && (stack.m_41619_() || stack.m_204117_(ModTags.Items.TOOLS_CROWBAR))) {
            if (!this.m_9236_().m_5776_()) {
                this.pickupDeliveryDrone(player);
            }

            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        // Anything else, such as the cargo gesture while holding an unrelated item, falls through
        // to the parent drone's interaction.
        return super.m_6096_(player, hand);
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128379_(TAG_HAS_EXTRACTION_CRATE, this.hasMountedExtractionCrate());

        // An empty crate is stored as the flag alone; loading then rebuilds an empty tag for it.
        if (this.hasMountedExtractionCrate() && !this.mountedCrateData.m_128456_()) {
            compound.m_128365_(TAG_EXTRACTION_CRATE_DATA, this.mountedCrateData.m_6426_());
        }

        if (this.deliveryTarget != null) {
            compound.m_128379_(TAG_HAS_TARGET, true);
            compound.m_128405_(TAG_TARGET_X, this.deliveryTarget.m_123341_());
            compound.m_128405_(TAG_TARGET_Y, this.deliveryTarget.m_123342_());
            compound.m_128405_(TAG_TARGET_Z, this.deliveryTarget.m_123343_());
        } else {
            compound.m_128379_(TAG_HAS_TARGET, false);
        }
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // mountedCrateData must be restored before setMountedExtractionCrate, which counts
        // occupied slots from it; a missing tag becomes an empty crate.
        this.mountedCrateData = compound.m_128425_(TAG_EXTRACTION_CRATE_DATA, 10)
                ? compound.m_128469_(TAG_EXTRACTION_CRATE_DATA).m_6426_()
                : new CompoundTag();
        this.setMountedExtractionCrate(compound.m_128471_(TAG_HAS_EXTRACTION_CRATE));

        // Going through setDeliveryTarget and clearDeliveryTarget also refreshes the synced
        // coordinates for clients.
        if (compound.m_128471_(TAG_HAS_TARGET)) {
            this.setDeliveryTarget(new BlockPos(
                    compound.m_128451_(TAG_TARGET_X),
                    compound.m_128451_(TAG_TARGET_Y),
                    compound.m_128451_(TAG_TARGET_Z)
            ));
        } else {
            this.clearDeliveryTarget();
        }
    }

    @Override
    @Nullable
    public ItemStack m_142340_() {
        // Always a fresh single delivery drone item, whatever cargo is mounted.
        return new ItemStack(AddonItems.DELIVERY_DRONE.get());
    }

    public boolean hasMountedExtractionCrate() {
        return this.f_19804_.m_135370_(HAS_EXTRACTION_CRATE);
    }

    public int getMountedCargoOccupiedSlots() {
        if (!this.hasMountedExtractionCrate()) {
            return 0;
        }

        // Reads the synced count so clients get it too; it is clamped to 0..27 as a guard on the
        // synced value.
        return Mth.m_14045_(this.f_19804_.m_135370_(MOUNTED_CRATE_OCCUPIED_SLOTS), 0, MOUNTED_CRATE_SLOT_CAPACITY);
    }

    public int getMountedCargoSlotCapacity() {
        return MOUNTED_CRATE_SLOT_CAPACITY;
    }

    public static boolean isCargoAction(Player player) {
        return player.m_6047_() || player.m_6144_();
    }

    /**
     * Manual drop: the null target makes findCratePlacementPos anchor straight below the drone and
     * use the 128-block scan. Returns false off the server or when no spot is found.
     */
    public boolean tryDeployMountedExtractionCrate(Player player) {
        if (!this.hasMountedExtractionCrate()) {
            return false;
        }

        return this.m_9236_() instanceof ServerLevel serverLevel && this.deployMountedCrate(serverLevel, null, player);
    }

    public boolean tryPickupExtractionCrate(Player player) {
        // Refuses with a message while a crate is already mounted, so existing cargo is not
        // overwritten.
        if (this.hasMountedExtractionCrate()) {
            player.m_5661_(Component.m_237115_("message.sbwdroneconfig.delivery_crate_already_attached"), true);
            return false;
        }

        return this.m_9236_() instanceof ServerLevel serverLevel && this.pickupExtractionCrate(serverLevel, player);
    }

    public void setDeliveryTarget(@Nullable BlockPos target) {
        this.deliveryTarget = target;
        this.syncDeliveryTarget(target);
    }

    @Nullable
    public BlockPos getDeliveryTarget() {
        return this.deliveryTarget;
    }

    @Nullable
    public BlockPos getSyncedDeliveryTarget() {
        // Returns null when the flag is off, ignoring any coordinates left over from an earlier
        // target.
        if (!this.f_19804_.m_135370_(HAS_SYNCED_DELIVERY_TARGET)) {
            return null;
        }

        return new BlockPos(
                this.f_19804_.m_135370_(SYNCED_DELIVERY_TARGET_X),
                this.f_19804_.m_135370_(SYNCED_DELIVERY_TARGET_Y),
                this.f_19804_.m_135370_(SYNCED_DELIVERY_TARGET_Z)
        );
    }

    public void clearDeliveryTarget() {
        this.setDeliveryTarget(null);
    }

    private void attachExtractionCrate(Player player, ItemStack stack) {
        if (this.hasMountedExtractionCrate()) {
            player.m_5661_(Component.m_237115_("message.sbwdroneconfig.delivery_crate_already_attached"), true);
            return;
        }

        // Copies the item's BlockEntityTag into mountedCrateData before setting the flag, so the
        // slot count reflects the item's contents.
        this.mountedCrateData = crateDataFromStack(stack);
        this.setMountedExtractionCrate(true);

        // The held stack shrinks by one unless the player's f_35937_ ability flag is set.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }

        player.m_5661_(Component.m_237115_("message.sbwdroneconfig.delivery_crate_attached"), true);
    }

    private void setMountedExtractionCrate(boolean mounted) {
        this.f_19804_.m_135381_(HAS_EXTRACTION_CRATE, mounted);
        this.f_19804_.m_135381_(MOUNTED_CRATE_OCCUPIED_SLOTS, mounted ? countOccupiedCrateSlots(this.mountedCrateData) : 0);
    }

    private void clearMountedExtractionCrate() {
        this.mountedCrateData = new CompoundTag();
        this.setMountedExtractionCrate(false);
    }

    private void pickupDeliveryDrone(Player player) {
        // Everything is handed back before m_146870_: the drone item, the mounted crate as an item
        // carrying its contents, and any inherited payload. The crate stack must be built before
        // clearMountedExtractionCrate wipes mountedCrateData.
        ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(AddonItems.DELIVERY_DRONE.get()));

        if (this.hasMountedExtractionCrate()) {
            ItemHandlerHelper.giveItemToPlayer(player, this.createMountedCrateStack());
            this.clearMountedExtractionCrate();
        }

        this.returnInheritedPayloadIfPresent(player);
        this.clearDeliveryTarget();

        // Unlinks each monitor item in the player's f_35974_ list from this drone, then
        // disconnects controllers across the level, so the links are dropped along with the drone.
        player.m_150109_().f_35974_.stream()
                .filter(SbwCompat::isMonitor)
                .forEach(stack -> SbwCompat.unlinkMonitorFromDrone(stack, player, this));

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            SbwCompat.disconnectControllersForDrone(serverLevel, this);
        }

        this.m_146870_();
    }

    private void returnInheritedPayloadIfPresent(Player player) {
        // Only one item is returned, whatever AMMO holds: with AMMO at 3 the player still gets a
        // single copy, and AMMO is then reset to 0.
        if (SbwCompat.getDroneCurrentItem(this).m_41619_() || this.f_19804_.m_135370_(AMMO) <= 0) {
            return;
        }

        ItemStack payload = SbwCompat.getDroneCurrentItem(this).m_41777_();
        payload.m_41764_(1);
        ItemHandlerHelper.giveItemToPlayer(player, payload);
        this.clearInheritedPayload();
    }

    private void clearInheritedPayload() {
        SbwCompat.setDroneCurrentItem(this, ItemStack.f_41583_);
        this.f_19804_.m_135381_(AMMO, 0);
        this.f_19804_.m_135381_(MAX_AMMO, 1);
        this.f_19804_.m_135381_(IS_KAMIKAZE, false);
        this.f_19804_.m_135381_(DISPLAY_ENTITY, "");
        this.f_19804_.m_135381_(DISPLAY_ENTITY_TAG, new CompoundTag());
        this.f_19804_.m_135381_(DISPLAY_DATA, List.of(1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F));
    }

    private void tickDeliveryAutopilot(ServerLevel level) {
        if (this.deliveryTarget == null) {
            return;
        }

        // A player flying this drone through its linked monitor overrides the autopilot; the
        // target is kept, and the autopilot resumes once they stop.
        ServerPlayer controller = SbwCompat.findLinkedMonitorController(level, this);
        if (controller != null && SbwCompat.isUsingLinkedMonitorForDrone(controller, this)) {
            return;
        }

        // No progress is made while m_46805_ fails for the target; the target is kept for later
        // ticks.
        if (!level.m_46805_(this.deliveryTarget)) {
            return;
        }

        // Aims two blocks above the target block's centre, so the drone hovers over the drop point
        // instead of flying into it.
        Vec3 targetCenter = Vec3.m_82512_(this.deliveryTarget).m_82520_(0.0D, 2.0D, 0.0D);
        Vec3 toTarget = targetCenter.m_82546_(this.m_20182_());
        double distance = toTarget.m_82553_();

        // On arrival the velocity is zeroed and the target is cleared whether or not the drop
        // succeeds, so a blocked drop is not retried every tick. The controller, possibly null,
        // receives the feedback.
        if (distance <= ARRIVAL_DISTANCE) {
            this.m_20256_(Vec3.f_82478_);
            if (this.hasMountedExtractionCrate()) {
                this.deployMountedCrate(level, this.deliveryTarget, controller);
            }
            this.clearDeliveryTarget();
            return;
        }

        // Speed scales with distance and is clamped to 0.08..0.42: at 10 blocks 0.6 clamps to
        // 0.42, at 3 blocks it is 0.18, and at 1.4 blocks 0.084. The result is blended as 72%
        // current velocity and 28% desired, which smooths acceleration and turns.
        Vec3 desired = toTarget.m_82541_().m_82490_(Mth.m_14008_(distance * 0.06D, 0.08D, MAX_AUTOPILOT_SPEED));
        Vec3 nextMovement = this.m_20184_().m_82490_(0.72D).m_82549_(desired.m_82490_(0.28D));
        this.m_20256_(nextMovement);
        this.f_19812_ = true;

        // Yaw follows the movement through atan2 in degrees; near-zero movement is skipped,
        // because atan2 of a zero vector gives 0 and would snap the heading.
        if (nextMovement.m_165925_() > 1.0E-6D) {
            this.m_146922_((float)(Mth.m_14136_(-nextMovement.f_82479_, nextMovement.f_82481_) * RAD_TO_DEG));
        }
    }

    private boolean deployMountedCrate(ServerLevel level, @Nullable BlockPos requestedTarget, @Nullable Player feedbackPlayer) {
        // A null requestedTarget means a manual drop below the drone. Feedback goes to the linked
        // monitor controller first, then to feedbackPlayer; if neither exists, no message is sent.
        BlockPos placementPos = this.findCratePlacementPos(level, requestedTarget);
        ServerPlayer controller = SbwCompat.findLinkedMonitorController(level, this);

        if (placementPos == null) {
            if (controller != null) {
                controller.m_5661_(Component.m_237115_("message.sbwdroneconfig.delivery_crate_deploy_blocked"), true);
            } else if (feedbackPlayer != null) {
                feedbackPlayer.m_5661_(Component.m_237115_("message.sbwdroneconfig.delivery_crate_deploy_blocked"), true);
            }
            return false;
        }

        Direction facing = Direction.m_122364_(this.m_146908_()).m_122424_();
        BlockState state = AddonBlocks.EXTRACTION_CRATE.get().m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, facing);

        // If placement fails, the crate stays mounted with its data untouched.
        if (!level.m_7731_(placementPos, state, 3)) {
            return false;
        }

        if (level.m_7702_(placementPos) instanceof ExtractionCrateBlockEntity crate) {
            // The crate's stored contents are loaded first, then the drone's own inventory is
            // moved in; the drone inventory is written back only when extractAllFromDrone returns
            // true.
            crate.loadContentsOnly(this.mountedCrateData.m_6426_());
            DroneInventoryContainer droneInventory = new DroneInventoryContainer(this);
            if (crate.extractAllFromDrone(droneInventory)) {
                droneInventory.saveToDrone();
            }
            crate.m_6596_();
        }

        // Cleared only after the block is placed, so a failed placement does not lose the cargo.
        this.clearMountedExtractionCrate();
        level.m_5594_(null, placementPos, state.m_60827_().m_56777_(), SoundSource.BLOCKS, 0.8F, 1.0F);

        if (controller != null) {
            controller.m_5661_(Component.m_237115_("message.sbwdroneconfig.delivery_crate_deployed"), true);
        } else if (feedbackPlayer != null) {
            feedbackPlayer.m_5661_(Component.m_237115_("message.sbwdroneconfig.delivery_crate_deployed"), true);
        }

        return true;
    }

    @Nullable
    private BlockPos findCratePlacementPos(ServerLevel level, @Nullable BlockPos requestedTarget) {
        // Manual drops anchor at the block holding a point 0.25 below the bottom of the drone's
        // bounding box; autopilot drops anchor at the target itself.
        BlockPos anchor = requestedTarget;
        boolean manualDeploy = anchor == null;
        if (manualDeploy) {
            anchor = BlockPos.m_274561_(this.m_20185_(), this.m_20191_().f_82289_ - 0.25D, this.m_20189_());
        }

        if (anchor == null) {
            return null;
        }

        // The column is bounded by m_151558_() - 1 above and m_141937_() + 1 below, which keeps
        // the block under each candidate inside that range. For example, an autopilot anchor at
        // y=70 scans from 70 down to 22.
        int topY = Math.min(level.m_151558_() - 1, anchor.m_123342_());
        int bottomY = Math.max(level.m_141937_() + 1, topY - (manualDeploy ? MANUAL_DEPLOY_SCAN_DEPTH : AUTOPILOT_DEPLOY_SCAN_DEPTH));

        for (int y = topY; y >= bottomY; y--) {
            BlockPos candidate = new BlockPos(anchor.m_123341_(), y, anchor.m_123343_());
            BlockPos below = candidate.m_7495_();
            // The search stops with null at the first position failing m_46805_, rather than
            // skipping past it.
            if (!level.m_46805_(candidate)) {
                return null;
            }

            BlockState existing = level.m_8055_(candidate);
            BlockState support = level.m_8055_(below);
            // The first match from the top wins: the spot must pass m_60795_ or m_247087_, and the
            // block under it must pass m_60783_ for its upward face.
            if ((existing.m_60795_() || existing.m_247087_()) && support.m_60783_(level, below, Direction.UP)) {
                return candidate;
            }
        }

        return null;
    }

    private boolean pickupExtractionCrate(ServerLevel level, Player feedbackPlayer) {
        BlockPos cratePos = this.findPickupCratePos(level);
        // The same message is sent whether no crate is found or the found spot has no crate block
        // entity.
        if (cratePos == null || !(level.m_7702_(cratePos) instanceof ExtractionCrateBlockEntity crate)) {
            feedbackPlayer.m_5661_(Component.m_237115_("message.sbwdroneconfig.delivery_crate_pickup_blocked"), true);
            return false;
        }

        BlockState crateState = level.m_8055_(cratePos);
        // This snapshot becomes mountedCrateData on success, so the mounted cargo equals what the
        // block held.
        CompoundTag crateContents = crate.saveContentsOnly();

        // Empty the crate before removing the block; the contents are restored if removal fails.
        crate.loadContentsOnly(new CompoundTag());

        if (!level.m_7731_(cratePos, Blocks.f_50016_.m_49966_(), 3)) {
            crate.loadContentsOnly(crateContents.m_6426_());
            feedbackPlayer.m_5661_(Component.m_237115_("message.sbwdroneconfig.delivery_crate_pickup_blocked"), true);
            return false;
        }

        this.mountedCrateData = crateContents;
        this.setMountedExtractionCrate(true);
        level.m_5594_(null, cratePos, crateState.m_60827_().m_56775_(), SoundSource.BLOCKS, 0.55F, 1.15F);
        feedbackPlayer.m_5661_(Component.m_237115_("message.sbwdroneconfig.delivery_crate_picked_up"), true);
        return true;
    }

    @Nullable
    private BlockPos findPickupCratePos(ServerLevel level) {
        // The search box is the 5x5 column around the drone (radius 2), from the anchor down 24
        // blocks, at most 625 positions. Unlike placement, the bottom reaches m_141937_() itself,
        // because no support block is checked.
        BlockPos anchor = BlockPos.m_274561_(
                this.m_20185_(),
                this.m_20191_().f_82289_ - 0.25D,
                this.m_20189_()
        );
        int topY = Math.min(level.m_151558_() - 1, anchor.m_123342_());
        int bottomY = Math.max(level.m_141937_(), topY - MANUAL_PICKUP_SCAN_DEPTH);

        BlockPos bestPos = null;
        double bestDistance = Double.MAX_VALUE;
        for (int y = topY; y >= bottomY; y--) {
            for (int x = anchor.m_123341_() - MANUAL_PICKUP_HORIZONTAL_RADIUS; x <= anchor.m_123341_() + MANUAL_PICKUP_HORIZONTAL_RADIUS; x++) {
                for (int z = anchor.m_123343_() - MANUAL_PICKUP_HORIZONTAL_RADIUS; z <= anchor.m_123343_() + MANUAL_PICKUP_HORIZONTAL_RADIUS; z++) {
                    BlockPos candidate = new BlockPos(x, y, z);
                    if (level.m_46805_(candidate) && level.m_8055_(candidate).m_60713_(AddonBlocks.EXTRACTION_CRATE.get())) {
                        double distance = this.m_20275_(candidate.m_123341_() + 0.5D, candidate.m_123342_() + 0.5D, candidate.m_123343_() + 0.5D);
                        // The crate whose centre is nearest by squared distance wins; the strict <
                        // keeps the earliest scanned on ties, which means higher y first.
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            bestPos = candidate;
                        }
                    }
                }
            }
        }

        return bestPos;
    }

    /**
     * Round-trips with createMountedCrateStack through the item's BlockEntityTag; an item without
     * that tag becomes an empty crate.
     */
    private static CompoundTag crateDataFromStack(ItemStack stack) {
        CompoundTag blockEntityTag = stack.m_41737_("BlockEntityTag");
        return blockEntityTag == null ? new CompoundTag() : blockEntityTag.m_6426_();
    }

    private ItemStack createMountedCrateStack() {
        ItemStack stack = new ItemStack(AddonItems.EXTRACTION_CRATE.get());
        // Empty cargo yields a plain crate item with no tag.
        if (!this.mountedCrateData.m_128456_()) {
            stack.m_41784_().m_128365_("BlockEntityTag", this.mountedCrateData.m_6426_());
        }
        return stack;
    }

    private void syncDeliveryTarget(@Nullable BlockPos target) {
        // On clear, only the flag goes false and the coordinates are left as they were;
        // getSyncedDeliveryTarget checks the flag first.
        this.f_19804_.m_135381_(HAS_SYNCED_DELIVERY_TARGET, target != null);
        if (target != null) {
            this.f_19804_.m_135381_(SYNCED_DELIVERY_TARGET_X, target.m_123341_());
            this.f_19804_.m_135381_(SYNCED_DELIVERY_TARGET_Y, target.m_123342_());
            this.f_19804_.m_135381_(SYNCED_DELIVERY_TARGET_Z, target.m_123343_());
        }
    }

    private static int countOccupiedCrateSlots(CompoundTag crateData) {
        // Counts entries in the Items list, not item totals: a crate holding two full stacks
        // reports 2. The result is clamped to 27.
        if (crateData == null || !crateData.m_128425_("Items", 9)) {
            return 0;
        }

        return Mth.m_14045_(crateData.m_128437_("Items", 10).size(), 0, MOUNTED_CRATE_SLOT_CAPACITY);
    }

}
