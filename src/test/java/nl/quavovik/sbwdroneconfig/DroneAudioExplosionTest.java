/*
 * Checks client-side drone engine audio and the drone explosion effects on the test host, with
 * everything set around x 850. Engine tests run inside withPlayerAt850 and build drones through
 * drone() so cleanup finds them. They advance with fly, which keeps every listed drone powered and
 * draws a frame before each tick; layers then reads which engine layers each drone has playing.
 * Tests that count lobes or sounds start from quiet() and note the size of the played-sound list
 * before a blast, so only sounds after that index count. Config values a test changes are set back
 * in finally blocks.
 */
package nl.quavovik.sbwdroneconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.server.StandInHost;
import org.junit.jupiter.api.Test;

class DroneAudioExplosionTest {
    /**
     * The blast point of every explosion here; the timing checks treat it as about 850 blocks from
     * the listener.
     */
    private static final Vec3 BLAST = new Vec3(850.5D, 64.0D, 0.5D);

    /**
     * Picks the lobes out of the client's particle list by type.
     */
    private static List<ExplosionLobeParticle> lobes(Minecraft mc) {
        return mc.f_91061_.particles.stream().filter(ExplosionLobeParticle.class::isInstance).map(ExplosionLobeParticle.class::cast).toList();
    }

    /**
     * Only tickable sounds whose location path starts with "explosion_" count as bangs.
     */
    private static List<AbstractTickableSoundInstance> explosionSounds(List<SoundInstance> sounds) {
        return sounds.stream().filter(AbstractTickableSoundInstance.class::isInstance).map(AbstractTickableSoundInstance.class::cast)
                .filter(s -> s.m_7904_().m_135815_().startsWith("explosion_")).toList();
    }

    /**
     * Given the size of played taken before a blast, sees only the sounds after it.
     */
    private static List<AbstractTickableSoundInstance> explosionSounds(SoundManager sounds, int from) {
        return explosionSounds(sounds.played.subList(from, sounds.played.size()));
    }

    /** Runs until the lobes and sounds of earlier tests are gone, so counts start from none; the camera is at the player's eyes. */
    private static StandInHost quiet() {
        StandInHost host = TestHost.get();
        SoundManager sounds = host.client().m_91106_();
        // Gives up after 700 ticks even if effects linger, so the loop always ends.
        for (int i = 0; i < 700 && !(lobes(host.client()).isEmpty() && explosionSounds(sounds.active).isEmpty()); i++) host.tick();
        host.client().f_91063_.m_109089_(1.0F, 0L, new PoseStack());
        return host;
    }

    /** Drones of the engine tests, powered and flown around the player moved to x 850. */
    private final List<VehicleEntity> drones = new ArrayList<>();

    /**
     * Added to the list so withPlayerAt850's cleanup discards it.
     */
    private <T extends VehicleEntity> T drone(EntityType<T> type, double x, double y, double z) {
        T drone = type.m_20615_(TestHost.get().level());
        drone.m_7678_(x, y, z, 0.0F, 0.0F);
        TestHost.get().level().m_7967_(drone);
        drones.add(drone);
        return drone;
    }

    /** Ticks with every drone's engine on, a frame drawn before each tick, so the camera (the listener) is at the player's eyes. */
    private void fly(int ticks) {
        StandInHost host = TestHost.get();
        for (int i = 0; i < ticks; i++) {
            for (VehicleEntity drone : drones) drone.m_20088_().m_135381_(VehicleEntity.POWER, 1.0F);
            host.client().f_91063_.m_109089_(1.0F, 0L, new PoseStack());
            host.tick();
        }
    }

    /** The playing engine layers of a drone. */
    private static Map<DroneAudioProfile.Layer, DroneExternalSoundInstance> layers(Entity drone) {
        // An EnumMap iterates in the layer enum's order, which the List.of comparisons in the
        // tests depend on.
        Map<DroneAudioProfile.Layer, DroneExternalSoundInstance> layers = new EnumMap<>(DroneAudioProfile.Layer.class);
        for (SoundInstance sound : TestHost.get().client().m_91106_().active) {
            // Matched by identity, so two drones with the same profile keep separate layer maps.
            if (sound instanceof DroneExternalSoundInstance engine && engine.drone == drone) layers.put(engine.layer(), engine);
        }
        return layers;
    }

    /**
     * Keys carry the "droneAudio." prefix; the cast is unchecked, so T must match the stored
     * value's type.
     */
    @SuppressWarnings("unchecked")
    private static <T> ForgeConfigSpec.ConfigValue<T> audio(String key) {
        return (ForgeConfigSpec.ConfigValue<T>) AddonConfig.SPEC.getValues().get("droneAudio." + key);
    }

    /**
     * Only droneAudio keys are set back to their defaults; other config sections are left as they
     * are.
     */
    private static <T> void resetIfAudio(String key, ForgeConfigSpec.ConfigValue<T> value) {
        if (key.startsWith("droneAudio.")) value.set(value.getDefault());
    }

    private void withPlayerAt850(Runnable test) {
        StandInHost host = TestHost.get();
        ServerPlayer player = host.player();
        Vec3 home = player.m_20182_();
        // Saved because test bodies put a monitor in the main hand. The closing fly(2) runs after
        // the list is cleared, so it only draws and ticks while discarded drones' sounds stop.
        ItemStack held = player.m_21205_();
        player.m_6034_(850.5D, 64.0D, 0.5D);
        host.tick();
        try {
            test.run();
        } finally {
            drones.forEach(Entity::m_146870_);
            AddonConfig.SPEC.getValues().forEach((key, value) -> resetIfAudio(key, value));
            player.m_8061_(EquipmentSlot.MAINHAND, held);
            player.m_6034_(home.f_82479_, home.f_82480_, home.f_82481_);
            drones.clear();
            fly(2);
        }
    }

    @Test
    void dronesInHearingRangeGetTheirEngineLayersByDistanceAndTheFlownOneTheInternalGain() {
        // Fetched outside the lambda; its change to 2 is undone by the audio reset in
        // withPlayerAt850.
        ForgeConfigSpec.ConfigValue<Integer> limit = audio("maxAudibleCubedFpvDrones");
        withPlayerAt850(() -> {
            // Straight-line distances from the player at (850.5, 64, 0.5): flown and twin about
            // 10.6 (3, 2 and 10 apart), crossing 40.05, far 120.02, the host drone 10.2. About
            // 10.6 plays only near, 40 plays near and mid, 120 only far.
            CubedFpvDroneEntity flown = drone(AddonEntities.CUBED_FPV_DRONE.get(), 847.5D, 66.0D, 10.5D);
            CubedFpvDroneEntity twin = drone(AddonEntities.CUBED_FPV_DRONE.get(), 853.5D, 66.0D, 10.5D);
            CubedFpvDroneEntity crossing = drone(AddonEntities.CUBED_FPV_DRONE.get(), 850.5D, 66.0D, 40.5D);
            CubedFpvDroneEntity far = drone(AddonEntities.CUBED_FPV_DRONE.get(), 850.5D, 66.0D, 120.5D);
            DroneEntity sbw = drone(ModEntities.DRONE.get(), 860.5D, 66.0D, 0.5D);
            ItemStack monitor = TestHost.linkedMonitor(flown, true);
            TestHost.get().player().m_8061_(EquipmentSlot.MAINHAND, monitor);
            fly(40);
            assertEquals(List.of(DroneAudioProfile.Layer.NEAR), List.copyOf(layers(twin).keySet()));
            assertEquals(List.of(DroneAudioProfile.Layer.NEAR, DroneAudioProfile.Layer.MID), List.copyOf(layers(crossing).keySet()));
            assertEquals(List.of(DroneAudioProfile.Layer.FAR), List.copyOf(layers(far).keySet()));
            // The flown drone is heard from inside: its near layer at the internal gain (0.8 * 0.38) and a little lower
            // (its engine runs at full power, the twin's at 0.95 between the ticks that power it).
            DroneExternalSoundInstance inside = layers(flown).get(DroneAudioProfile.Layer.NEAR), outside = layers(twin).get(DroneAudioProfile.Layer.NEAR);
            // The expected ratio is 0.8 * 0.38 * 1.4 / 1.326, about 0.321, within 0.002.
            assertEquals(0.8F * 0.38F * 1.4F / 1.326F, inside.m_7769_() / outside.m_7769_(), 2e-3F);
            assertTrue(inside.m_7783_() < outside.m_7783_());
            // A host drone keeps a host engine sound, made quieter by distance and blocks.
            assertTrue(TestHost.get().client().m_91106_().active.stream().anyMatch(s -> s instanceof AbstractTickableSoundInstance t
                    && t.getClass().getSimpleName().equals("OccludedSbwDroneEngineSound") && t.m_7904_().equals(sbw.getEngineSound().m_11660_()) && t.m_7769_() > 0.0F));
            // A fuelled Lucas drone at full throttle (as loaded from a save) behind the player gets the Lucas profile's layer.
            LucasDroneEntity lucas = drone(AddonEntities.LUCAS_DRONE.get(), 850.5D, 66.0D, -10.5D);
            // Throttle and fuel are written through the load path rather than reached by flying;
            // the drone sits ten blocks on the other side in z.
            CompoundTag state = new CompoundTag();
            state.m_128350_("sbwdroneconfigLucasThrottle", 1.0F);
            state.m_128350_("sbwdroneconfigLucasFuel", AddonConfig.lucasMaxFuel());
            lucas.m_7378_(state);
            fly(3);
            assertEquals("lucas_drone_engine_near", layers(lucas).get(DroneAudioProfile.Layer.NEAR).m_7904_().m_135815_());
            // At most two small drones are heard: the two farther ones fade out.
            limit.set(2);
            // With the limit at 2, flown and twin, the nearest at about 10.6, keep their layers;
            // 40 ticks give the other two time to fade.
            fly(40);
            assertTrue(layers(crossing).isEmpty() && layers(far).isEmpty());
            assertEquals(2, layers(flown).size() + layers(twin).size());
        });
    }

    @Test
    void blocksBetweenListenerAndDroneMuffleItUnlessOcclusionIsOff() {
        ForgeConfigSpec.ConfigValue<Boolean> occlusion = audio("droneAudioOcclusion");
        ServerLevel level = TestHost.get().level();
        List<BlockPos> wall = new ArrayList<>();
        withPlayerAt850(() -> {
            // Both sit 3 blocks either side of the player on x at the same z, so their distances
            // match and only the wall tells them apart.
            CubedFpvDroneEntity hidden = drone(AddonEntities.CUBED_FPV_DRONE.get(), 847.5D, 66.0D, 20.5D);
            CubedFpvDroneEntity open = drone(AddonEntities.CUBED_FPV_DRONE.get(), 853.5D, 66.0D, 20.5D);
            // A stone wall x 845..849, y 63..68, at z 10, 30 blocks. It stands between the
            // listener and hidden only; open, at x 853.5, is outside its span.
            for (int y = 63; y < 69; y++) for (int x = 845; x < 850; x++) wall.add(new BlockPos(x, y, 10));
            wall.forEach(pos -> level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3));
            fly(30);
            float muffled = layers(hidden).get(DroneAudioProfile.Layer.NEAR).m_7769_(), clear = layers(open).get(DroneAudioProfile.Layer.NEAR).m_7769_();
            // The muffled gain must be under 70 percent of the clear one.
            assertTrue(muffled < clear * 0.7F);
            occlusion.set(false);
            // With occlusion off, 40 ticks let the muffled gain rise to match open within 0.001.
            fly(40);
            assertEquals(layers(open).get(DroneAudioProfile.Layer.NEAR).m_7769_(), layers(hidden).get(DroneAudioProfile.Layer.NEAR).m_7769_(), 1e-3F);
        });
        wall.forEach(pos -> level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3));
    }

    @Test
    void anApproachingDroneSoundsHigherThanARecedingOneWithDoppler() {
        withPlayerAt850(() -> {
            // Both are 2 blocks off the player on x. coming starts 30 out on z and gets -0.6 on z
            // each tick, going starts 10 out and gets +0.6, so one closes in while the other moves
            // off.
            CubedFpvDroneEntity coming = drone(AddonEntities.CUBED_FPV_DRONE.get(), 848.5D, 66.0D, 30.5D);
            CubedFpvDroneEntity going = drone(AddonEntities.CUBED_FPV_DRONE.get(), 852.5D, 66.0D, 10.5D);
            for (int i = 0; i < 15; i++) {
                coming.m_20256_(new Vec3(0.0D, 0.0D, -0.6D));
                going.m_20256_(new Vec3(0.0D, 0.0D, 0.6D));
                fly(1);
            }
            // The approaching drone's near layer must be at least 3 percent higher in pitch.
            assertTrue(layers(coming).get(DroneAudioProfile.Layer.NEAR).m_7783_() > layers(going).get(DroneAudioProfile.Layer.NEAR).m_7783_() * 1.03F);
        });
    }

    @Test
    void aPayloadExplosionShowsItsLobesOverTheirLifetimeAndIsHeardAfterTheDistanceDelay() {
        StandInHost host = quiet();
        Minecraft mc = host.client();
        SoundManager sounds = mc.m_91106_();
        // An empty item entity at the blast point serves only as the marked payload source; it is
        // never added to the level.
        Entity payload = new ItemEntity(host.level(), BLAST.f_82479_, BLAST.f_82480_, BLAST.f_82481_, ItemStack.f_41583_);
        DroneExplosionVfx.markPayload(payload);
        int before = sounds.played.size();
        // What the payload mixin does in SBW's explosion for an attributed source.
        assertTrue(DroneExplosionVfx.isAttributed(payload));
        DroneExplosionVfx.detonate(host.level(), BLAST, 8.0F);
        host.tick();
        assertEquals(9, lobes(mc).size()); // the core and the eight fire anchors
        host.renderFrame();
        List<BufferBuilder.RenderedBuffer> drawn = Tesselator.m_85913_().drawn;
        // Each of the 9 lobes is a quad of 4 vertices: 36 in the last drawn buffer.
        assertEquals(4 * 9, drawn.get(drawn.size() - 1).vertices().size());
        // About 850 blocks at 343 blocks a second: the bang arrives 50 ticks after the blast.
        host.tick(47);
        // 850 / 343 = 2.48 s, about 49.6 ticks. The window is silent through 48 ticks (1 + 47),
        // and exactly one bang has played by tick 53.
        assertTrue(explosionSounds(sounds, before).isEmpty());
        host.tick(5);
        List<AbstractTickableSoundInstance> heard = explosionSounds(sounds, before);
        assertEquals(1, heard.size());
        // At strength 8 and this distance, the bang is an "explosion_heavy_veryfar_" sound.
        assertTrue(heard.get(0).m_7904_().m_135815_().startsWith("explosion_heavy_veryfar_"));
        // The fire lobes live at most 84 ticks; the smoke that follows them lasts, and is gone at the end of the effect's life.
        host.tick(60);
        // Sixty ticks on, lobes remain but stay within MAX_PARTICLES.
        assertTrue(!lobes(mc).isEmpty() && lobes(mc).size() <= ExplosionVfxClient.MAX_PARTICLES);
        host.tick(600);
        assertTrue(lobes(mc).isEmpty());
    }

    @Test
    void manyBlastsAtOnceStayWithinTheEffectAndParticleBudgets() {
        StandInHost host = quiet();
        // Twenty blasts one block apart on z, strength 17, all before a single tick.
        for (int i = 0; i < 20; i++) DroneExplosionVfx.detonate(host.level(), BLAST.m_82520_(0.0D, 0.0D, i), 17.0F);
        host.tick(40);
        // The trailing comma makes the match exact: 12 live effects, not 120 or more.
        assertTrue(ExplosionVfxClient.diagnostics().startsWith("effects=12,"));
        assertTrue(lobes(host.client()).size() <= ExplosionVfxClient.MAX_PARTICLES);
    }

    @Test
    void anOwnExplosionUpCloseMutesItsVanillaBangAndParticlesOnce() {
        StandInHost host = TestHost.get();
        ServerLevel level = host.level();
        ServerPlayer player = host.player();
        Vec3 home = player.m_20182_();
        // The source only identifies the explosion for the scope and the claims.
        Entity source = new ItemEntity(level, BLAST.f_82479_, BLAST.f_82480_, BLAST.f_82481_, ItemStack.f_41583_);
        // The player stands 30 blocks from the blast along z.
        player.m_6034_(BLAST.f_82479_, BLAST.f_82480_, BLAST.f_82481_ + 30.0D);
        try {
            // try-with-resources closes the scope, after which no claim succeeds.
            try (DroneExplosionVfx.Scope scope = DroneExplosionVfx.explosionScope(level, source, BLAST.f_82479_, BLAST.f_82480_, BLAST.f_82481_, 3.0F, true)) {
                // The marker mixin: the explosion's constructor claims the scope once, its finalize sends the marker.
                assertTrue(DroneExplosionVfx.claimExplosion(level, source, BLAST.f_82479_, BLAST.f_82480_, BLAST.f_82481_, 3.0F));
                // Within the scope, only the first claim for the same source and arguments
                // succeeds.
                assertFalse(DroneExplosionVfx.claimExplosion(level, source, BLAST.f_82479_, BLAST.f_82480_, BLAST.f_82481_, 3.0F));
                DroneExplosionVfx.prepare(level, BLAST);
            }
            assertFalse(DroneExplosionVfx.claimExplosion(level, source, BLAST.f_82479_, BLAST.f_82480_, BLAST.f_82481_, 3.0F));
        } finally {
            player.m_6034_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
        // The packet mixin: a matching marker turns the particles off and mutes the vanilla bang while it finalizes.
        boolean replace = ExplosionVfxClient.consumeMarker(BLAST.f_82479_, BLAST.f_82480_, BLAST.f_82481_);
        boolean[] muted = new boolean[1];
        // muted reads true inside the runnable and false after run returns.
        ExplosionAudioGate.run(replace, () -> muted[0] = ExplosionAudioGate.muted);
        assertTrue(replace && muted[0]);
        assertFalse(ExplosionAudioGate.muted);
        // A marker for these coordinates is consumed once; a second attempt finds none.
        assertFalse(ExplosionVfxClient.consumeMarker(BLAST.f_82479_, BLAST.f_82480_, BLAST.f_82481_));
    }

    @Test
    void theExplosionAudioSettingsChangeWhatIsPlayed() {
        StandInHost host = quiet();
        SoundManager sounds = host.client().m_91106_();
        try {
            // With the delay off, the bang plays on the first tick, and strength 2 picks an
            // "explosion_small_" sound.
            ExplosionAudioConfig.DELAY.set(false);
            int before = sounds.played.size();
            DroneExplosionVfx.detonate(host.level(), BLAST, 2.0F);
            host.tick();
            float loud = explosionSounds(sounds, before).get(0).m_7769_();
            assertTrue(explosionSounds(sounds, before).get(0).m_7904_().m_135815_().startsWith("explosion_small_"));
            // 0.325 is half of 0.65, the value finally restores, so the new bang's gain halves.
            // EFFECTS at 1 leaves one bang playing at a time.
            ExplosionAudioConfig.VOLUME.set(0.325D);
            ExplosionAudioConfig.EFFECTS.set(1);
            before = sounds.played.size();
            DroneExplosionVfx.detonate(host.level(), BLAST, 2.0F);
            host.tick();
            AbstractTickableSoundInstance quiet = explosionSounds(sounds, before).get(0);
            assertEquals(loud / 2.0F, quiet.m_7769_(), loud * 1e-3F);
            // One effect at a time: the older bang was cut off for the new one.
            assertEquals(1, explosionSounds(sounds.active).size());
            ExplosionAudioConfig.DELAY.set(true);
            // At 686 blocks a second, 850 / 686 = 1.24 s, about 24.8 ticks: silent through 23
            // ticks, heard once by 27.
            ExplosionAudioConfig.SPEED.set(686.0D);
            before = sounds.played.size();
            DroneExplosionVfx.detonate(host.level(), BLAST, 2.0F);
            host.tick(23);
            assertTrue(explosionSounds(sounds, before).isEmpty());
            host.tick(4);
            assertEquals(1, explosionSounds(sounds, before).size());
            // A range of 500 is shorter than the 850-block distance, so no bang arrives within 40
            // ticks.
            ExplosionAudioConfig.RANGE.set(500.0D);
            before = sounds.played.size();
            DroneExplosionVfx.detonate(host.level(), BLAST, 2.0F);
            host.tick(40);
            assertTrue(explosionSounds(sounds, before).isEmpty());
        } finally {
            // Puts back each explosion audio value this test changed; the droneAudio reset does
            // not cover them.
            ExplosionAudioConfig.DELAY.set(true);
            ExplosionAudioConfig.VOLUME.set(0.65D);
            ExplosionAudioConfig.EFFECTS.set(8);
            ExplosionAudioConfig.SPEED.set(343.0D);
            ExplosionAudioConfig.RANGE.set(1024.0D);
        }
    }
}
