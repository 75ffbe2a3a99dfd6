/*
 * Extends the glide-bomb drone with a synced, saved fuel value and fixed low health limits. Player
 * interaction tries refuelling first, then a crouching pickup with an empty hand or a crowbar,
 * then a refusal for drone attachments. Only after those does it fall back to the parent
 * behaviour. Pickup returns the item and any loaded payload, unlinks monitors and controllers, and
 * removes the entity. Fuel is clamped to the configured maximum on every write, and the fuel
 * system runs before each travel step.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.data.CustomData;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.init.ModTags;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

public class Geranium2Entity extends GlideBombEntity {
    /**
     * A float entry synced to clients. It is defined as 0 in the data setup, so a new or untagged
     * entity starts empty.
     */
    private static final EntityDataAccessor<Float> GERANIUM_FUEL =
            SynchedEntityData.m_135353_(Geranium2Entity.class, EntityDataSerializers.f_135029_);
    private static final String TAG_GERANIUM_FUEL = "sbwdroneconfigGeranium2Fuel";
    private static final float GERANIUM_MAX_HEALTH = 12.0F;
    /**
     * The component limit is half the body limit: 12 * 0.50 = 6.
     */
    private static final float GERANIUM_COMPONENT_MAX_HEALTH = GERANIUM_MAX_HEALTH * 0.50F;
    private static final float GERANIUM_INCOMING_DAMAGE_MULTIPLIER = 1.0F;

    public Geranium2Entity(EntityType<? extends DroneEntity> type, Level level) {
        super(type, level);
        this.setHealth(GERANIUM_MAX_HEALTH);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(GERANIUM_FUEL, 0.0F);
    }

    @Override
    protected float getDroneMaxHealthLimit() {
        return GERANIUM_MAX_HEALTH;
    }

    @Override
    protected float getDroneComponentMaxHealthLimit() {
        return GERANIUM_COMPONENT_MAX_HEALTH;
    }

    @Override
    protected float getIncomingDamageMultiplier() {
        return GERANIUM_INCOMING_DAMAGE_MULTIPLIER;
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Refuelling has first claim on every interaction; any result that consumes the action
        // ends handling here.
        InteractionResult refuelResult = Geranium2FuelSystem.refuel(this, player, hand);
        if (refuelResult.m_19077_()) {
            return refuelResult;
        }

        ItemStack stack = player.m_21120_(hand);
        // Crouching with an empty hand or a crowbar-tagged item triggers pickup. Only the server
        // performs it, while both sides return a success result.
        if (player.m_6047_() && (stack.m_41619_() || stack.m_204117_(ModTags.Items.TOOLS_CROWBAR))) {
            if (!this.m_9236_().m_5776_()) {
                this.pickupGeranium(player);
            }

            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        // Drone attachments are refused with an action-bar message instead of reaching the
        // parent's handler.
        if (isSbwDroneAttachment(stack)) {
            if (!this.m_9236_().m_5776_()) {
                player.m_5661_(Component.m_237115_("message.sbwdroneconfig.geranium_2_no_payloads"), true);
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        return super.m_6096_(player, hand);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_(TAG_GERANIUM_FUEL, this.getGeraniumFuel());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without the key leaves the current fuel in place, which is the synced default of 0
        // on a fresh entity.
        if (tag.m_128441_(TAG_GERANIUM_FUEL)) {
            this.setGeraniumFuel(tag.m_128457_(TAG_GERANIUM_FUEL));
        }
    }

    @Override
    public void travel() {
        // Fuel logic runs before the parent moves the entity on each travel call.
        Geranium2FuelSystem.beforeGeraniumTravel(this);
        super.travel();
    }

    @Override
    @Nullable
    public ItemStack m_142340_() {
        return new ItemStack(AddonItems.GERANIUM_2.get());
    }

    public float getGeraniumFuel() {
        return this.f_19804_.m_135370_(GERANIUM_FUEL);
    }

    public void setGeraniumFuel(float fuel) {
        // Clamps to the range 0 to max. With max 1000, an input of 1500 stores 1000 and -5 stores
        // 0; a non-positive max forces 0.
        this.f_19804_.m_135381_(GERANIUM_FUEL, Math.max(0.0F, Math.min(fuel, AddonConfig.lucasMaxFuel())));
    }

    public int getGeraniumFuelPercent() {
        int maxFuel = AddonConfig.lucasMaxFuel();
        // Guards against division by zero. For example, fuel 250 of 1000 gives round(25.0) = 25.
        if (maxFuel <= 0) {
            return 0;
        }

        return Math.max(0, Math.min(100, Math.round(this.getGeraniumFuel() / maxFuel * 100.0F)));
    }

    private void pickupGeranium(Player player) {
        ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(AddonItems.GERANIUM_2.get()));
        // The payload is returned before discarding, while the drone's current item and ammo count
        // are still readable.
        this.returnInheritedPayloadIfPresent(player);

        // Scans the main inventory list and unlinks each monitor found there from this drone.
        player.m_150109_().f_35974_.stream()
                .filter(SbwCompat::isMonitor)
                .forEach(stack -> SbwCompat.unlinkMonitorFromDrone(stack, player, this));

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Disconnecting controllers needs a server level, so it is skipped otherwise.
            SbwCompat.disconnectControllersForDrone(serverLevel, this);
        }

        this.m_146870_();
    }

    private void returnInheritedPayloadIfPresent(Player player) {
        if (SbwCompat.getDroneCurrentItem(this).m_41619_()) {
            return;
        }

        // Negative ammo counts as 0. Each unit becomes its own single-item copy, so ammo 3 gives
        // three stacks of one.
        int ammo = Math.max(0, this.f_19804_.m_135370_(AMMO));
        for (int index = 0; index < ammo; index++) {
            ItemStack payload = SbwCompat.getDroneCurrentItem(this).m_41777_();
            payload.m_41764_(1);
            ItemHandlerHelper.giveItemToPlayer(player, payload);
        }
    }

    private static boolean isSbwDroneAttachment(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }

        // Compares the full registry id string, namespace included, against the attachment keys.
        String itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
        return CustomData.DRONE_ATTACHMENT.containsKey(itemId);
    }
}
