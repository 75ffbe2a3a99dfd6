/*
 * Heavy variant of the cubed FPV drone that releases native projectile payloads taken from its
 * drone inventory. It also keeps a separate synced and saved bomb counter that travels with its
 * item form. On the server each tick, a pending fire flag triggers one drop attempt and is then
 * cleared; after that the inherited tick runs and airborne motion is damped. A drop finds the
 * first supported payload in the inventory, builds and aims the matching projectile, removes one
 * item, writes the inventory back to the drone, then spawns the projectile. Sneak-interacting
 * turns the drone back into an item carrying its counter and removes the entity.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.entity.projectile.C4Entity;
import com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile;
import com.atsuishio.superbwarfare.entity.projectile.JavelinMissileEntity;
import com.atsuishio.superbwarfare.entity.projectile.MortarShellEntity;
import com.atsuishio.superbwarfare.entity.projectile.RpgRocketStandardEntity;
import com.atsuishio.superbwarfare.entity.projectile.RpgRocketTBGEntity;
import com.atsuishio.superbwarfare.entity.projectile.Tm62Entity;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.init.ModTags;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class HeavyBomberDroneEntity extends CubedFpvDroneEntity {
    public static final int MAX_BOMBS = 4;

    private static final String TM_62_ITEM_ID = "superbwarfare:tm_62";
    private static final String ANTI_VEHICLE_MORTAR_PAYLOAD_ITEM_ID = "sbwdroneconfig:anti_vehicle_mortar_payload";
    /**
     * Maps registry item ids to the kind names switched on when building a projectile; each id is
     * distinct, so a stack matches at most one entry.
     */
    private static final PayloadDefinition[] SUPPORTED_PAYLOADS = new PayloadDefinition[]{
            new PayloadDefinition(TM_62_ITEM_ID, "tm_62"),
            new PayloadDefinition(ANTI_VEHICLE_MORTAR_PAYLOAD_ITEM_ID, "anti_vehicle_mortar_payload"),
            new PayloadDefinition("superbwarfare:mortar_shell", "mortar_shell"),
            new PayloadDefinition("superbwarfare:mortar_shell_wp", "mortar_shell_wp"),
            new PayloadDefinition("superbwarfare:rpg_rocket_standard", "rpg_rocket_standard"),
            new PayloadDefinition("superbwarfare:rpg_rocket_tbg", "rpg_rocket_tbg"),
            new PayloadDefinition("superbwarfare:c4_bomb", "c4_bomb"),
            new PayloadDefinition("superbwarfare:javelin_missile", "javelin_missile")
    };
    private static final float HEAVY_BOMBER_MAX_HEALTH = 160.0F;
    private static final float HEAVY_BOMBER_COMPONENT_MAX_HEALTH = 80.0F;
    private static final float HEAVY_BOMBER_INCOMING_DAMAGE_MULTIPLIER = 0.35F;
    private static final double SLOW_FLIGHT_HORIZONTAL_DAMPING = 0.90D;
    private static final double SLOW_FLIGHT_VERTICAL_DAMPING = 0.97D;
    private static final float JAVELIN_DEFAULT_DAMAGE = 650.0F;
    private static final float JAVELIN_DEFAULT_EXPLOSION_DAMAGE = 120.0F;
    private static final float JAVELIN_DEFAULT_EXPLOSION_RADIUS = 9.0F;

    private static final String TAG_BOMBS_REMAINING = "SBWHeavyBomberBombs";
    /**
     * Synced counter, defaulted to MAX_BOMBS when data is defined and clamped to 0..MAX_BOMBS on
     * every read and write.
     */
    private static final EntityDataAccessor<Integer> BOMBS_REMAINING = SynchedEntityData.m_135353_(HeavyBomberDroneEntity.class, EntityDataSerializers.f_135028_);

    public HeavyBomberDroneEntity(EntityType<? extends DroneEntity> type, Level level) {
        super(type, level);
        setHealth(HEAVY_BOMBER_MAX_HEALTH);
    }

    @Override
    protected float getDroneMaxHealthLimit() {
        return HEAVY_BOMBER_MAX_HEALTH;
    }

    @Override
    protected float getDroneComponentMaxHealthLimit() {
        return HEAVY_BOMBER_COMPONENT_MAX_HEALTH;
    }

    @Override
    protected float getIncomingDamageMultiplier() {
        return HEAVY_BOMBER_INCOMING_DAMAGE_MULTIPLIER;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(BOMBS_REMAINING, MAX_BOMBS);
    }

    @Override
    public void m_6075_() {
        // The fire flag is cleared whether or not the drop succeeds, so one trigger gives at most
        // one drop attempt, and the drop happens before the inherited tick.
        if (!this.m_9236_().m_5776_() && SbwCompat.getDroneFire(this)) {
            tryDropPayload();
            SbwCompat.setDroneFire(this, false);
        }
        super.m_6075_();
        // Applied after the inherited tick on each airborne server tick: a horizontal speed of 1.0
        // becomes 0.9 and a vertical speed of 1.0 becomes 0.97; on the ground, motion is left as
        // the inherited tick set it.
        if (!this.m_9236_().m_5776_() && !this.m_20096_()) {
            var motion = this.m_20184_();
            this.m_20334_(motion.f_82479_ * SLOW_FLIGHT_HORIZONTAL_DAMPING, motion.f_82480_ * SLOW_FLIGHT_VERTICAL_DAMPING, motion.f_82481_ * SLOW_FLIGHT_HORIZONTAL_DAMPING);
        }
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only a sneaking player with an empty hand or a crowbar-tagged item picks the drone up;
        // the pickup runs on the server only, and the returned result depends on which side this
        // is.
        if (player.m_6047_() && (stack.m_41619_() || stack.m_204117_(ModTags.Items.TOOLS_CROWBAR))) {
            if (!this.m_9236_().m_5776_()) {
                this.pickupHeavyBomber(player);
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }
        return super.m_6096_(player, hand);
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128405_(TAG_BOMBS_REMAINING, this.getBombsRemaining());
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // Tag type 3 is the NBT int type; when the key is absent or holds another type, the
        // counter keeps its defined default of MAX_BOMBS.
        if (compound.m_128425_(TAG_BOMBS_REMAINING, 3)) {
            this.setBombsRemaining(compound.m_128451_(TAG_BOMBS_REMAINING));
        }
    }

    @Override
    @Nullable
    public ItemStack m_142340_() {
        return createStackWithBombs(this.getBombsRemaining());
    }

    public int getBombsRemaining() {
        return Mth.m_14045_(this.f_19804_.m_135370_(BOMBS_REMAINING), 0, MAX_BOMBS);
    }

    public void setBombsRemaining(int bombsRemaining) {
        this.f_19804_.m_135381_(BOMBS_REMAINING, Mth.m_14045_(bombsRemaining, 0, MAX_BOMBS));
    }

    public void loadFromItem(ItemStack stack) {
        this.setBombsRemaining(bombsFromStack(stack));
    }

    /**
     * A stack without the int key counts as full, so an untagged item yields MAX_BOMBS; a stored
     * value of 9 yields 4.
     */
    public static int bombsFromStack(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128425_(TAG_BOMBS_REMAINING, 3)) {
            return Mth.m_14045_(tag.m_128451_(TAG_BOMBS_REMAINING), 0, MAX_BOMBS);
        }
        return MAX_BOMBS;
    }

    public static ItemStack createStackWithBombs(int bombsRemaining) {
        ItemStack stack = new ItemStack(AddonItems.HEAVY_BOMBER_DRONE.get());
        int clamped = Mth.m_14045_(bombsRemaining, 0, MAX_BOMBS);
        // Only a non-full count is written, which keeps full items untagged and round-trips with
        // bombsFromStack: 2 is stored and read back as 2, 7 clamps to 4 and stores nothing, and -1
        // stores 0.
        if (clamped != MAX_BOMBS) {
            stack.m_41784_().m_128405_(TAG_BOMBS_REMAINING, clamped);
        }
        return stack;
    }

    private boolean tryDropPayload() {
        // Looked up before the side check; this player receives the empty and remaining-count
        // messages, and the same lookup is repeated below as the projectile owner.
        Player controller = SbwCompat.getDroneControllerPlayer(this);
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        DroneInventoryContainer inventory = new DroneInventoryContainer(this);
        LoadedPayload loadedPayload = findLoadedPayload(inventory);
        if (loadedPayload == null) {
            if (controller != null) {
                controller.m_5661_(Component.m_237115_("message.sbwdroneconfig.heavy_bomber_empty"), true);
            }
            return false;
        }

        Player owner = SbwCompat.getDroneControllerPlayer(this);
        // The projectile starts 0.55 below the drone and takes the drone's motion plus 0.75
        // downward, so a hovering drone releases at (0, -0.75, 0).
        Vec3 dropPos = this.m_20182_().m_82520_(0.0D, -0.55D, 0.0D);
        Vec3 releaseVelocity = this.m_20184_().m_82520_(0.0D, -0.75D, 0.0D);
        Entity payload = createNativePayload(loadedPayload.definition(), owner, level, dropPos, releaseVelocity);
        // An unbuilt projectile returns here before any item is removed, so the inventory is left
        // untouched.
        if (payload == null) {
            return false;
        }

        // The inventory is edited and saved back to the drone before the projectile is spawned; an
        // emptied stack is replaced by the shared empty stack.
        ItemStack loadedStack = inventory.m_8020_(loadedPayload.slot());
        loadedStack.m_41774_(1);
        inventory.m_6836_(loadedPayload.slot(), loadedStack.m_41619_() ? ItemStack.f_41583_ : loadedStack);
        inventory.saveToDrone();
        DroneExplosionVfx.markPayload(payload);
        level.m_7967_(payload);
        level.m_6263_(null, dropPos.f_82479_, dropPos.f_82480_, dropPos.f_82481_, SoundEvents.f_11798_, SoundSource.NEUTRAL, 0.9F, 0.65F);

        if (controller != null) {
            // The count is taken after removing the item, so it is the number of supported payload
            // items left across all slots.
            controller.m_5661_(Component.m_237110_("message.sbwdroneconfig.heavy_bomber_bombs", countLoadedPayloads(inventory)), true);
        }
        return true;
    }

    @Nullable
    private Entity createNativePayload(PayloadDefinition definition, LivingEntity owner, ServerLevel level, Vec3 dropPos, Vec3 releaseVelocity) {
        Entity entity = switch (definition.kind()) {
            case "tm_62" -> new Tm62Entity(owner, level, true);
            case "anti_vehicle_mortar_payload" -> {
                AntiVehicleMortarPayloadEntity mortarPayload = new AntiVehicleMortarPayloadEntity(AddonEntities.ANTI_VEHICLE_MORTAR_PAYLOAD.get(), level);
                if (owner != null) {
                    mortarPayload.setOwnerUuid(owner.m_20148_());
                }
                mortarPayload.setSourceDroneUuid(this.m_20148_());
                mortarPayload.releaseFromDrone(releaseVelocity);
                yield mortarPayload;
            }
            case "mortar_shell" -> new MortarShellEntity(ModEntities.MORTAR_SHELL.get(), level);
            case "mortar_shell_wp" -> new MortarShellEntity(ModEntities.MORTAR_SHELL.get(), level);
            case "rpg_rocket_standard" -> new RpgRocketStandardEntity(ModEntities.RPG_ROCKET_STANDARD.get(), level);
            case "rpg_rocket_tbg" -> new RpgRocketTBGEntity(ModEntities.RPG_ROCKET_TBG.get(), level);
            case "c4_bomb" -> new C4Entity(owner, level, false);
            // The drone itself is passed as the shooter, and the target point lies 64 blocks from
            // the drop position along the release direction; for a hovering drone that is 64
            // straight below dropPos.
            case "javelin_missile" -> new JavelinMissileEntity(
                    this,
                    level,
                    JAVELIN_DEFAULT_DAMAGE,
                    JAVELIN_DEFAULT_EXPLOSION_DAMAGE,
                    JAVELIN_DEFAULT_EXPLOSION_RADIUS,
                    1,
                    dropPos.m_82549_(releaseVelocity.m_82541_().m_82490_(64.0D)));
            default -> null;
        };
        if (entity == null) {
            return null;
        }

        // Each built projectile is placed at the drop position facing the drone's yaw with zero
        // pitch before its velocity is set.
        entity.m_7678_(dropPos.f_82479_, dropPos.f_82480_, dropPos.f_82481_, this.m_146908_(), 0.0F);
        entity.m_146922_(this.m_146908_());
        if (entity instanceof FastThrowableProjectile projectile) {
            if (owner != null) {
                projectile.m_5602_(owner);
            }
            // A release vector shorter than 0.1 (squared length under 0.01) is replaced by
            // straight down, and speed is at least 0.65: (0, -0.75, 0) fires at 0.75, while (0,
            // -0.05, 0) becomes (0, -1, 0) at speed 1.
            Vec3 shot = releaseVelocity.m_82556_() < 0.01D ? new Vec3(0.0D, -1.0D, 0.0D) : releaseVelocity;
            projectile.m_6686_(shot.f_82479_, shot.f_82480_, shot.f_82481_, Math.max(0.65F, (float) shot.m_82553_()), 0.0F);
        } else if (entity instanceof C4Entity c4) {
            c4.look(releaseVelocity);
            c4.m_20256_(releaseVelocity);
        } else {
            entity.m_20256_(releaseVelocity);
        }
        return entity;
    }

    private LoadedPayload findLoadedPayload(DroneInventoryContainer inventory) {
        // Scans slots in order and, within a slot, the definitions in array order; the first match
        // wins, and null means no supported item is loaded.
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            for (PayloadDefinition definition : SUPPORTED_PAYLOADS) {
                if (stackMatches(stack, definition.itemId())) {
                    return new LoadedPayload(slot, definition);
                }
            }
        }
        return null;
    }

    private int countLoadedPayloads(DroneInventoryContainer inventory) {
        int count = 0;
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            for (PayloadDefinition definition : SUPPORTED_PAYLOADS) {
                if (stackMatches(stack, definition.itemId())) {
                    // Adds the whole stack size; break stops checking further definitions for this
                    // slot.
                    count += stack.m_41613_();
                    break;
                }
            }
        }
        return count;
    }

    private static boolean stackMatches(ItemStack stack, String itemId) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        // Compares the registry key, as namespace:path text, with the definition id; an item with
        // no key never matches.
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && itemId.equals(key.toString());
    }

    private void pickupHeavyBomber(Player player) {
        // giveItemToPlayer drops the stack into the world if the inventory has no room; each
        // monitor item in the inventory list is then passed to the unlink helper with this drone,
        // before controllers are disconnected and the entity is removed.
        ItemHandlerHelper.giveItemToPlayer(player, createStackWithBombs(this.getBombsRemaining()));
        player.m_150109_().f_35974_.stream()
                .filter(SbwCompat::isMonitor)
                .forEach(itemStack -> SbwCompat.unlinkMonitorFromDrone(itemStack, player, this));
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            SbwCompat.disconnectControllersForDrone(serverLevel, this);
        }
        this.m_146870_();
    }

    private record PayloadDefinition(String itemId, String kind) {
    }

    private record LoadedPayload(int slot, PayloadDefinition definition) {
    }
}
