// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.entity.vehicle;

import com.atsuishio.superbwarfare.data.CustomData;
import com.atsuishio.superbwarfare.data.drone_attachment.DroneAttachmentData;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.tools.CustomExplosion;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import software.bernie.geckolib.animatable.GeoEntity;

/**
 * SBW's drone. Its controller is the player holding a monitor that is in use and linked to this
 * drone (monitor tag LinkedDrone = this UUID, Using = true). The mod reaches getController(),
 * currentItem and fire by reflection.
 */
public class DroneEntity extends VehicleEntity implements GeoEntity {
    public static final EntityDataSerializer<List<Float>> FLOAT_LIST = EntityDataSerializer.m_238095_(
            (buf, list) -> buf.m_236828_(list, FriendlyByteBuf::writeFloat), buf -> buf.m_236845_(FriendlyByteBuf::readFloat));
    static {
        EntityDataSerializers.m_135050_(FLOAT_LIST);
    }
    public static final EntityDataAccessor<Integer> AMMO = SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> MAX_AMMO = SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Boolean> IS_KAMIKAZE = SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<String> DISPLAY_ENTITY = SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135030_);
    public static final EntityDataAccessor<CompoundTag> DISPLAY_ENTITY_TAG = SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135042_);
    public static final EntityDataAccessor<List<Float>> DISPLAY_DATA = SynchedEntityData.m_135353_(DroneEntity.class, FLOAT_LIST);
    private static final SoundEvent ENGINE_SOUND = SoundEvent.m_262824_(new ResourceLocation("superbwarfare", "drone_sound"));

    public ItemStack currentItem = ItemStack.f_41583_;
    public boolean fire;
    private Player controller;

    public DroneEntity(EntityType<? extends DroneEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(AMMO, 0);
        f_19804_.m_135372_(MAX_AMMO, 1);
        f_19804_.m_135372_(IS_KAMIKAZE, false);
        f_19804_.m_135372_(DISPLAY_ENTITY, "");
        f_19804_.m_135372_(DISPLAY_ENTITY_TAG, new CompoundTag());
        f_19804_.m_135372_(DISPLAY_DATA, new ArrayList<>(List.of(1F, 1F, 1F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, -1F)));
    }

    public Player getController() {
        return controller;
    }

    @Override
    public void m_6075_() {
        controller = findController();
        if (fire && !m_9236_().m_5776_()) {
            fire = false;
            dropAttachment();
        }
        super.m_6075_();
    }

    private Player findController() {
        String id = m_20149_();
        for (Player player : m_9236_().m_6907_()) {
            ItemStack stack = player.m_21205_();
            CompoundTag tag = stack.m_41783_();
            if (tag != null && stack.m_150930_(ModItems.MONITOR.get()) && tag.m_128471_("Using") && id.equals(tag.m_128461_("LinkedDrone"))) {
                return player;
            }
        }
        return null;
    }

    /** Releases one loaded attachment as its drop entity below the drone. */
    private void dropAttachment() {
        int ammo = f_19804_.m_135370_(AMMO);
        if (ammo <= 0 || currentItem.m_41619_()) return;
        DroneAttachmentData data = CustomData.DRONE_ATTACHMENT.get(BuiltInRegistries.f_257033_.m_7981_(currentItem.m_41720_()).toString());
        Entity drop = data == null ? null : EntityType.m_20632_(data.dropEntity()).map(type -> type.m_20615_(m_9236_())).orElse(null);
        if (drop == null) return;
        drop.m_7678_(m_20185_(), m_20186_() - 0.5, m_20189_(), m_146908_(), 0.0F);
        drop.m_20256_(m_20184_());
        m_9236_().m_7967_(drop);
        f_19804_.m_135381_(AMMO, ammo - 1);
        if (ammo == 1) currentItem = ItemStack.f_41583_;
    }

    /**
     * Plain flight: keys push along yaw, up/down lift, mouse turns; power follows whether someone controls the drone.
     * Nobody flying it, the drone holds its height unless its down input (the key, or "down" in its persistent data as a
     * lost link leaves it) brings it down.
     */
    @Override
    public void travel() {
        float power = f_19804_.m_135370_(POWER);
        power = controller != null ? Math.min(1.0F, power + 0.1F) : Math.max(0.0F, power - 0.05F);
        f_19804_.m_135381_(POWER, power);
        m_146922_(m_146908_() + getMouseMoveSpeedX());
        m_146926_(Mth.m_14036_(m_146909_() + getMouseMoveSpeedY(), -90.0F, 90.0F));
        float strafe = (leftInputDown() ? 1 : 0) - (rightInputDown() ? 1 : 0);
        float forward = (forwardInputDown() ? 1 : 0) - (backInputDown() ? 1 : 0);
        boolean down = downInputDown() || controller == null && getPersistentData().m_128471_("down");
        float lift = (upInputDown() ? 1 : 0) - (down ? 1 : 0);
        double yaw = Math.toRadians(m_146908_()), sin = Math.sin(yaw), cos = Math.cos(yaw), push = 0.05 * power;
        Vec3 motion = m_20184_().m_82490_(0.9).m_82520_((cos * strafe - sin * forward) * push, lift * push, (cos * forward + sin * strafe) * push);
        m_20256_(power > 0.0F || !down ? motion : motion.m_82520_(0.0, -0.04, 0.0));
        setBodyXRot(Mth.m_14179_(0.2F, getBodyPitch(), forward * 20.0F * power));
        setZRot(Mth.m_14179_(0.2F, getRoll(), -strafe * 20.0F * power));
    }

    /** Links a monitor to this drone. */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!stack.m_150930_(ModItems.MONITOR.get())) return InteractionResult.PASS;
        if (!m_9236_().m_5776_()) {
            CompoundTag tag = stack.m_41784_();
            tag.m_128379_("Linked", true);
            tag.m_128359_("LinkedDrone", m_20149_());
        }
        return InteractionResult.m_19078_(m_9236_().m_5776_());
    }

    /** A crash: hurts the target by speed; a kamikaze drone blows up instead. */
    public void hitEntityCrash(Player controller, Entity target) {
        double speed = m_20184_().m_82553_();
        if (m_9236_().m_5776_() || speed < 0.3 && !f_19804_.m_135370_(IS_KAMIKAZE)) return;
        target.m_6469_(m_269291_().m_269036_(this, controller), (float) (speed * 10.0));
        if (f_19804_.m_135370_(IS_KAMIKAZE)) {
            new CustomExplosion.Builder(m_9236_(), this, m_20182_(), 3.0F).explode();
            destroy();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Ammo", f_19804_.m_135370_(AMMO));
        if (!currentItem.m_41619_()) tag.m_128365_("Item", currentItem.m_41739_(new CompoundTag()));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_19804_.m_135381_(AMMO, tag.m_128451_("Ammo"));
        currentItem = tag.m_128441_("Item") ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_;
    }

    @Override
    public SoundEvent getEngineSound() {
        return ENGINE_SOUND;
    }

    public double getMouseSensitivity() {
        return 0.4;
    }
}
