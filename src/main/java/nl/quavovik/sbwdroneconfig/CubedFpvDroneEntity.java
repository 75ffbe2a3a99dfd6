/*
 * Defines a drone that carries at most one payload item and keeps its body and component health at
 * or below small caps. Ticks, damage, interaction, saving and loading all go through helpers that
 * keep the SbwCompat payload item in step with the synced AMMO, MAX_AMMO and display fields, so
 * every path sees either one payload or none. On a server tick with the fire flag set, the held
 * item becomes a spawned entity at a point worked out from config offsets and the body's yaw,
 * pitch and roll. Incoming damage is scaled up before the parent handles it, and health is clamped
 * both before and after that call.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.data.CustomData;
import com.atsuishio.superbwarfare.data.drone_attachment.DroneAttachmentData;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.init.ModTags;
import com.atsuishio.superbwarfare.tools.TagDataParser;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class CubedFpvDroneEntity extends DroneEntity {
	/**
	 * Key under which the single payload stack is written by m_7380_ and read back by m_7378_.
	 */
	private static final String TAG_INSTALLED_PAYLOAD = "SBWDroneWarfareInstalledPayload";
	/**
	 * Converts the radians from Math.atan2 into the degrees used for the released entity's yaw and
	 * pitch.
	 */
	private static final float RAD_TO_DEG = 57.295776F;
	private static final float MAX_HEALTH = 1.0F;
	private static final float COMPONENT_MAX_HEALTH = 1.0F;
	/**
	 * With a health cap of 1.0, a hit of 0.125 is scaled to 1.0 and already reaches the cap.
	 */
	private static final float INCOMING_DAMAGE_MULTIPLIER = 8.0F;

	public CubedFpvDroneEntity(EntityType<? extends DroneEntity> type, Level level) {
		super(type, level);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		// Runs after the parent sets up its data, so any starting health above the caps is lowered
		// at once.
		clampDurabilityToFpvLimit();
	}

	public float getMaxHealth() {
		// Routed through an overridable hook so subclasses can change the cap without overriding
		// every getter.
		return getDroneMaxHealthLimit();
	}

	public float getTurretMaxHealth() {
		return getDroneComponentMaxHealthLimit();
	}

	public float getWheelMaxHealth() {
		return getDroneComponentMaxHealthLimit();
	}

	public float getEngineMaxHealth() {
		return getDroneComponentMaxHealthLimit();
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Clamping before the parent call makes the damage start from capped health; clamping
		// after caps whatever the parent wrote. Both run only when the m_5776_ check is false.
		if (!m_9236_().m_5776_()) {
			clampDurabilityToFpvLimit();
		}
		boolean result = super.m_6469_(source, amount * getIncomingDamageMultiplier());
		if (!m_9236_().m_5776_()) {
			clampDurabilityToFpvLimit();
		}
		return result;
	}

	protected float getDroneMaxHealthLimit() {
		return MAX_HEALTH;
	}

	protected float getDroneComponentMaxHealthLimit() {
		return COMPONENT_MAX_HEALTH;
	}

	protected float getIncomingDamageMultiplier() {
		return INCOMING_DAMAGE_MULTIPLIER;
	}

	@Override
	public void m_6075_() {
		// Migration runs first so the fire check sees a normalized payload; the fire flag is reset
		// after one release, so each trigger drops a single item.
		if (!m_9236_().m_5776_()) {
			Player controller = SbwCompat.getDroneControllerPlayer(this);
			migrateToSinglePayload(controller);
			if (SbwCompat.getDroneFire(this) && hasInstalledPayload()) {
				releaseSinglePayload(controller);
				SbwCompat.setDroneFire(this, false);
			}
		}
		super.m_6075_();
		if (!m_9236_().m_5776_()) {
			// Input and the clamp run after the parent tick, so they act on the state it leaves
			// behind.
			CubedFpvInputState.applyRecentInput(this);
			clampDurabilityToFpvLimit();
		}
	}

	@Override
	public void destroy() {
		if (!m_9236_().m_5776_()) {
			// Returns any surplus stacked payload before the parent destroy runs.
			migrateToSinglePayload(SbwCompat.getDroneControllerPlayer(this));
		}
		super.destroy();
	}

	@Override
	public InteractionResult m_6096_(Player player, InteractionHand hand) {
		// The main-hand item is always read, whichever hand is passed in.
		ItemStack stack = player.m_21205_();
		if (!m_9236_().m_5776_()) {
			migrateToSinglePayload(player);
		}

		// This branch is checked before pickup, so a click under the m_6047_ check with an empty
		// hand first takes the payload out, and only a later click picks up the drone.
		if (player.m_6047_() && stack.m_41619_() && hasInstalledPayload()) {
			if (!m_9236_().m_5776_()) {
				removeInstalledPayload(player);
			}
			// Both sides return a result from the same side flag, but state changes only on the
			// server branch.
			return InteractionResult.m_19078_(m_9236_().m_5776_());
		}

		DroneAttachmentData attachment = attachmentDataFor(stack);
		// Any item with an entry in CustomData.DRONE_ATTACHMENT tries to install; installPayload
		// turns it away if the slot is taken.
		if (!stack.m_41619_() && attachment != null) {
			if (!m_9236_().m_5776_()) {
				installPayload(player, stack, attachment);
			}
			return InteractionResult.m_19078_(m_9236_().m_5776_());
		}

		// A crowbar-tagged tool also picks up the drone, even while a payload is held.
		if (player.m_6047_() && (stack.m_41619_() || stack.m_204117_(ModTags.Items.TOOLS_CROWBAR))) {
			if (!m_9236_().m_5776_()) {
				pickupDrone(player);
			}
			return InteractionResult.m_19078_(m_9236_().m_5776_());
		}

		return super.m_6096_(player, hand);
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		// The key is written only when a payload is present, so loading a tag without it leaves
		// the parent's state as it is.
		if (hasInstalledPayload()) {
			tag.m_128365_(TAG_INSTALLED_PAYLOAD, SbwCompat.getDroneCurrentItem(this).m_41739_(new CompoundTag()));
		}
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// 10 is the compound tag type id
		if (tag.m_128425_(TAG_INSTALLED_PAYLOAD, 10)) {
			ItemStack stack = ItemStack.m_41712_(tag.m_128469_(TAG_INSTALLED_PAYLOAD));
			DroneAttachmentData attachment = attachmentDataFor(stack);
			// A saved item that no longer maps to attachment data is dropped, not restored; a
			// valid one is forced to a count of one.
			if (!stack.m_41619_() && attachment != null) {
				stack.m_41764_(1);
				SbwCompat.setDroneCurrentItem(this, stack);
				setSinglePayloadEntityData(attachment);
			} else {
				clearInstalledPayload();
			}
		}
		// Saved health above the caps is lowered once loading is done.
		clampDurabilityToFpvLimit();
	}

	@Nullable
	public ItemStack m_142340_() {
		return new ItemStack(AddonItems.CUBED_FPV_DRONE.get());
	}

	private void pickupDrone(Player player) {
		// The drone item is given first, then a one-count copy of the payload. Monitors in the
		// player's f_35974_ are unlinked and controllers disconnected before m_146870_ removes the
		// entity.
		ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(AddonItems.CUBED_FPV_DRONE.get()));
		if (hasInstalledPayload()) {
			ItemStack payload = SbwCompat.getDroneCurrentItem(this).m_41777_();
			payload.m_41764_(1);
			ItemHandlerHelper.giveItemToPlayer(player, payload);
			clearInstalledPayload();
		}
		player.m_150109_().f_35974_.stream()
				.filter(SbwCompat::isMonitor)
				.forEach(itemStack -> SbwCompat.unlinkMonitorFromDrone(itemStack, player, this));
		if (m_9236_() instanceof ServerLevel serverLevel) {
			SbwCompat.disconnectControllersForDrone(serverLevel, this);
		}
		this.m_146870_();
	}

	private void installPayload(Player player, ItemStack stack, DroneAttachmentData attachment) {
		// A second install is refused with a message, and the held stack is left untouched.
		if (hasInstalledPayload()) {
			player.m_5661_(Component.m_237113_("Payload slot already occupied."), true);
			return;
		}
		ItemStack installed = stack.m_41777_();
		installed.m_41764_(1);
		SbwCompat.setDroneCurrentItem(this, installed);
		setSinglePayloadEntityData(attachment);
		// When the f_35937_ ability flag is set, the held stack is not reduced.
		if (!player.m_150110_().f_35937_) {
			stack.m_41774_(1);
		}
		player.m_5661_(Component.m_237113_("Payload installed."), true);
	}

	private void removeInstalledPayload(Player player) {
		if (!hasInstalledPayload()) {
			return;
		}
		// The copy is taken before clearInstalledPayload replaces the held item with an empty
		// stack.
		ItemStack payload = SbwCompat.getDroneCurrentItem(this).m_41777_();
		payload.m_41764_(1);
		ItemHandlerHelper.giveItemToPlayer(player, payload);
		clearInstalledPayload();
		player.m_5661_(Component.m_237113_("Payload removed."), true);
	}

	// Reduces any stacked payload to a single item and hands the surplus back.
	private void migrateToSinglePayload(@Nullable Player owner) {
		// An item that passes the m_41619_ check, or an AMMO of zero or less, counts as no
		// payload, and every synced payload field is reset.
		if (SbwCompat.getDroneCurrentItem(this).m_41619_() || f_19804_.m_135370_(AMMO) <= 0) {
			clearInstalledPayload();
			return;
		}

		int ammo = Math.max(1, f_19804_.m_135370_(AMMO));
		int stackCount = Math.max(1, SbwCompat.getDroneCurrentItem(this).m_41613_());
		// The surplus is the larger of AMMO and stack count, minus one, not their sum: AMMO 3 with
		// a stack of 2 gives extras 2, so two single copies are returned and one stays installed.
		int extras = Math.max(ammo, stackCount) - 1;
		ItemStack single = SbwCompat.getDroneCurrentItem(this).m_41777_();
		single.m_41764_(1);
		SbwCompat.setDroneCurrentItem(this, single);

		DroneAttachmentData attachment = attachmentDataFor(single);
		// When the item has no attachment data, it is cleared and no surplus is handed back.
		if (attachment == null) {
			clearInstalledPayload();
			return;
		}

		setSinglePayloadEntityData(attachment);
		for (int index = 0; index < extras; index++) {
			ItemStack extra = single.m_41777_();
			extra.m_41764_(1);
			// With no owner, each surplus copy is spawned at the drone through m_19983_.
			if (owner != null) {
				ItemHandlerHelper.giveItemToPlayer(owner, extra);
			} else {
				this.m_19983_(extra);
			}
		}
	}

	private boolean hasInstalledPayload() {
		// Both the item and AMMO must agree before a payload counts as present.
		return !SbwCompat.getDroneCurrentItem(this).m_41619_() && f_19804_.m_135370_(AMMO) > 0;
	}

	private void releaseSinglePayload(@Nullable Player controller) {
		// If the attachment lookup or the entity creation fails, the payload is cleared and
		// nothing is spawned.
		DroneAttachmentData attachment = attachmentDataFor(SbwCompat.getDroneCurrentItem(this));
		if (attachment == null) {
			clearInstalledPayload();
			return;
		}

		Entity drop = EntityType.m_20632_(attachment.dropEntity())
				.map(type -> type.m_20615_(this.m_9236_()))
				.orElse(null);
		if (drop == null) {
			clearInstalledPayload();
			return;
		}

		if (attachment.dropData() != null) {
			// String values in the drop data pass through resolveDropDataValue, so owner
			// placeholders are filled in.
			drop.m_20258_(TagDataParser.parseObject(attachment.dropData(), value -> resolveDropDataValue(controller, value)));
		}
		if (drop instanceof Projectile projectile && controller != null) {
			projectile.m_5602_(controller);
		}

		Vec3 releasePosition = getDanglingPayloadWorldPosition();
		// Inherits the drone's velocity plus a downward push of 0.12. If the result is near zero,
		// the rotation from m_7678_ is kept, since atan2 would have no direction to follow.
		Vec3 releaseVelocity = m_20184_().m_82520_(0.0, -0.12, 0.0);
		drop.m_7678_(releasePosition.f_82479_, releasePosition.f_82480_, releasePosition.f_82481_, m_146908_(), m_146909_());
		drop.m_20256_(releaseVelocity);
		if (releaseVelocity.m_82556_() > 1.0E-7) {
			// For a velocity of (0, -0.12, 0), the yaw is atan2(0, 0) = 0 and the pitch is
			// atan2(-0.12, 0), about -90 degrees.
			drop.m_146922_((float) (Math.atan2(releaseVelocity.f_82479_, releaseVelocity.f_82481_) * RAD_TO_DEG));
			drop.m_146926_((float) (Math.atan2(releaseVelocity.f_82480_, releaseVelocity.m_165924_()) * RAD_TO_DEG));
		}

		DroneExplosionVfx.markPayload(drop);
		m_9236_().m_7967_(drop);
		// Cleared only after the entity has been added, so the release uses up the payload.
		clearInstalledPayload();
	}

	private Vec3 getDanglingPayloadWorldPosition() {
		// The attachment point is lowered by the cord length and turned by yaw, then pitch, then
		// roll through the render math, so it matches the drawn dangle. Changing the rotation
		// order moves the point.
		Vector3f local = new Vector3f(
				(float) AddonConfig.fpvPayloadAttachmentX(),
				(float) (AddonConfig.fpvPayloadAttachmentY() - AddonConfig.fpvPayloadCordLength()),
				(float) AddonConfig.fpvPayloadAttachmentZ());
		// The base Y offset is added after rotation, so it stays vertical in world space.
		local.rotate(Axis.f_252436_.m_252977_(CubedFpvDroneRenderMath.renderAttachmentYawDegrees(getYaw(1.0F))));
		local.rotate(Axis.f_252529_.m_252977_(CubedFpvDroneRenderMath.renderAttachmentPitchDegrees(getBodyPitch())));
		local.rotate(Axis.f_252403_.m_252977_(CubedFpvDroneRenderMath.renderAttachmentRollDegrees(getRoll())));
		return m_20182_().m_82520_(local.x(), local.y() + CubedFpvDroneRenderMath.attachmentBaseYOffset(), local.z());
	}

	private void setSinglePayloadEntityData(DroneAttachmentData attachment) {
		// Forces a count of one on the held item and sets AMMO and MAX_AMMO to one, which
		// hasInstalledPayload then reads as installed.
		SbwCompat.getDroneCurrentItem(this).m_41764_(1);
		f_19804_.m_135381_(AMMO, 1);
		f_19804_.m_135381_(MAX_AMMO, 1);
		f_19804_.m_135381_(IS_KAMIKAZE, attachment.isKamikaze);
		f_19804_.m_135381_(DISPLAY_ENTITY, attachment.displayEntity());
		f_19804_.m_135381_(DISPLAY_ENTITY_TAG, attachment.displayData() == null
				? new CompoundTag()
				: TagDataParser.parseObject(attachment.displayData(), StringTag::m_129297_));
		f_19804_.m_135381_(DISPLAY_DATA, createDisplayData(attachment));
	}

	private void clearInstalledPayload() {
		SbwCompat.setDroneCurrentItem(this, ItemStack.f_41583_);
		f_19804_.m_135381_(AMMO, 0);
		f_19804_.m_135381_(MAX_AMMO, 1);
		f_19804_.m_135381_(IS_KAMIKAZE, false);
		f_19804_.m_135381_(DISPLAY_ENTITY, "");
		f_19804_.m_135381_(DISPLAY_ENTITY_TAG, new CompoundTag());
		// Twelve defaults in the createDisplayData layout: scale 1, offset 0, rotation 0, xLength
		// and zLength 0, and tickCount -1.
		f_19804_.m_135381_(DISPLAY_DATA, List.of(1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f));
	}

	private void clampDurabilityToFpvLimit() {
		clampHealthToFpvLimit();
		clampComponentHealthToFpvLimit();
	}

	private void clampHealthToFpvLimit() {
		float maxHealth = getDroneMaxHealthLimit();
		// Only lowers health; a value under the cap is never raised.
		if (this.getHealth() > maxHealth) {
			this.setHealth(maxHealth);
		}
	}

	private void clampComponentHealthToFpvLimit() {
		// All five component accessors share the single component cap.
		clampComponentHealth(TURRET_HEALTH);
		clampComponentHealth(L_WHEEL_HEALTH);
		clampComponentHealth(R_WHEEL_HEALTH);
		clampComponentHealth(MAIN_ENGINE_HEALTH);
		clampComponentHealth(SUB_ENGINE_HEALTH);
	}

	private void clampComponentHealth(EntityDataAccessor<Float> accessor) {
		float maxHealth = getDroneComponentMaxHealthLimit();
		if (f_19804_.m_135370_(accessor) > maxHealth) {
			f_19804_.m_135381_(accessor, maxHealth);
		}
	}

	private static List<Float> createDisplayData(DroneAttachmentData attachment) {
		float[] scale = attachment.scale();
		float[] offset = attachment.offset();
		float[] rotation = attachment.rotation();
		// Reads the first three entries of each array, in the same twelve-slot order as the
		// defaults in clearInstalledPayload.
		return List.of(
				scale[0], scale[1], scale[2],
				offset[0], offset[1], offset[2],
				rotation[0], rotation[1], rotation[2],
				attachment.xLength, attachment.zLength, attachment.tickCount);
	}

	@Nullable
	private static DroneAttachmentData attachmentDataFor(ItemStack stack) {
		if (stack.m_41619_()) {
			return null;
		}
		// Looked up by the item's registry id in string form.
		String itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
		return CustomData.DRONE_ATTACHMENT.get(itemId);
	}

	private static Tag resolveDropDataValue(@Nullable Player owner, String value) {
		// With no owner, placeholders are left as literal strings.
		if (owner == null) {
			return StringTag.m_129297_(value);
		}

		// Matches case-insensitively. The UUID placeholder writes the owner's m_20148_ through
		// NbtUtils; the string variants take m_20149_, drop its hyphens and change its case.
		return switch (value.toLowerCase(Locale.ROOT)) {
			case "@sbw:owner" -> NbtUtils.m_129226_(owner.m_20148_());
			case "@sbw:owner_string_lower" -> StringTag.m_129297_(owner.m_20149_().replace("-", "").toLowerCase(Locale.ROOT));
			case "@sbw:owner_string_upper" -> StringTag.m_129297_(owner.m_20149_().replace("-", "").toUpperCase(Locale.ROOT));
			default -> StringTag.m_129297_(value);
		};
	}
}
