/*
 * Turns server explosion messages into client-side fire, smoke and core lobe particles and draws
 * them itself. receive checks a message, may record a suppression marker, then queues an Effect
 * whose detail depends on camera distance, the particle setting and how many effects are live.
 * tick advances each Effect's age, calls emit on a fixed schedule, expires markers and particles
 * and enforces a screen-coverage budget. All state is static and tied to the current ClientLevel,
 * so synchronizeWorld runs first in each entry point and wipes everything when the level changes.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;

public final class ExplosionVfxClient {
    /**
     * At most 12 effects are live, and receive evicts the oldest to make room; 256 is the hard
     * particle ceiling in emit, and the thresholds 208 and 224 derive from it.
     */
    public static final int MAX_EFFECTS = 12, MAX_PARTICLES = 256;
    /**
     * Indexed by sprite slot: 0 fire (also used by kind 3), 1 smoke, 2 the REST type; emit rejects
     * a kind whose slot registerSprites has not filled.
     */
    private static final SpriteSet[] SPRITES = new SpriteSet[3];
    private static final ArrayList<Effect> EFFECTS = new ArrayList<>();
    private static final ArrayList<ExplosionLobeParticle> PARTICLES = new ArrayList<>();
    private static final ArrayDeque<Marker> MARKERS = new ArrayDeque<>();
    private static ClientLevel world;
    /**
     * clock counts unpaused client ticks since the last level change and drives marker expiry and
     * particle deadlines; coverage is the summed screen coverage, recomputed each tick and raised
     * by each admitted particle.
     */
    private static final Matrix4f PARTICLE_VIEW = new Matrix4f(); private static long clock; private static double coverage; private static long received, spawned, suppressed, rejected;

    private ExplosionVfxClient() {}
    public static void init(IEventBus bus) {
        bus.addListener(ExplosionVfxClient::registerSprites); bus.addListener(ExplosionVfxRender::register); MinecraftForge.EVENT_BUS.register(ExplosionVfxClient.class);
    }
    private static void registerSprites(RegisterParticleProvidersEvent event) {
        // The returned factory yields null, so the particle type only supplies its sprite set;
        // lobes are built directly in emit.
        event.registerSpriteSet(ExplosionVfxParticles.FIRE.get(), s -> { SPRITES[0] = s; return (t, l, x, y, z, a, b, c) -> null; });
        event.registerSpriteSet(ExplosionVfxParticles.SMOKE.get(), s -> { SPRITES[1] = s; return (t, l, x, y, z, a, b, c) -> null; });
        event.registerSpriteSet(ExplosionVfxParticles.REST.get(), s -> { SPRITES[2] = s; return (t, l, x, y, z, a, b, c) -> null; });
    }
    private static void synchronizeWorld() {
        ClientLevel next = Minecraft.m_91087_().f_91073_;
        if (world != next) {
            // Each particle gets m_107274_ before the lists are cleared; restarting clock at 0 is
            // consistent because all markers and deadlines go with them.
            for (ExplosionLobeParticle particle : PARTICLES) particle.m_107274_();
            PARTICLES.clear(); EFFECTS.clear(); MARKERS.clear(); world = next; clock = 0L;
        }
    }

    public static void receive(ExplosionVfxMessage m) {
        synchronizeWorld();
        // Messages for another dimension or with non-finite coordinates are dropped before
        // anything is counted or played.
        if (world == null || !world.m_46472_().m_135782_().equals(m.dimension()) || !Double.isFinite(m.x()) || !Double.isFinite(m.y()) || !Double.isFinite(m.z())) return;
        ExplosionAudioClient.receive(m); received++;
        // Markers are recorded even when no visual follows; the queue keeps at most 64, dropping
        // the oldest, and each lives 100 ticks.
        if (m.suppress()) { if (MARKERS.size() == 64) MARKERS.removeFirst(); MARKERS.addLast(new Marker(m.x(), m.y(), m.z(), clock + 100)); }
        // A zero profile or non-positive radius still produced audio and a marker above, but no
        // effect.
        if (m.profile() == 0 || !Float.isFinite(m.radius()) || m.radius() <= 0f) return;
        Vec3 pos = new Vec3(m.x(), m.y(), m.z());
        double distance = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82554_(pos);
        // Effects beyond the maximum tracking range are ignored: they take no effect slot and
        // emit no particles.
        if (distance > 1024.0) return;
        if (EFFECTS.size() == MAX_EFFECTS) { Effect oldest = EFFECTS.remove(0); for (ExplosionLobeParticle p : oldest.lobes) p.fadeOut(); }
        // Above 208 particles, the first 48 in the list, the oldest added, are faded to make room
        // before the new effect emits.
        if (PARTICLES.size() > MAX_PARTICLES - 48) for (int i = 0; i < Math.min(48, PARTICLES.size()); i++) PARTICLES.get(i).fadeOut();
        // Example: at 60 blocks detail is .6; DECREASED makes it .42; with 5 live effects the
        // factor 1 - .4 = .6 leaves about .25. The crowding factor never drops below .25.
        float detail = distance < 48 ? 1f : distance < 112 ? .6f : .3f;
        ParticleStatus setting = Minecraft.m_91087_().f_91066_.m_231929_().m_231551_();
        if (setting == ParticleStatus.DECREASED) detail *= .7f;
        if (setting == ParticleStatus.MINIMAL) detail *= .4f;
        detail *= Math.max(.25f, 1f - EFFECTS.size() * .08f);
        // Age starts at the game time elapsed since the explosion, clamped to 0..600, so a late
        // message resumes mid-schedule: from age 32 the fire bursts are past, and an age over 302
        // (602 when heavy) is removed on its first tick.
        Effect effect = new Effect(pos, ExplosionVfxProfile.of(m.radius(), m.profile()), detail, new Random(m.seed()), Math.max(0, (int) Math.min(600, world.m_46467_() - m.start())));
        EFFECTS.add(effect);
        if (Boolean.getBoolean("sbw.vfx.trace")) System.out.println("VFX_CLIENT radius=" + m.radius() + " profile=" + m.profile() + " fireDiameter=" + effect.profile.fireDiameter() + " plumeHeight=" + effect.profile.plumeHeight() + " detail=" + detail);
    }
    public static boolean consumeMarker(double x, double y, double z) {
        // Expired markers are dropped during the scan; a match within 0.0001 on each axis removes
        // its marker, so each marker answers true at most once.
        synchronizeWorld(); for (Iterator<Marker> i = MARKERS.iterator(); i.hasNext(); ) { Marker m = i.next(); if (m.expiry < clock) { i.remove(); continue; } if (Math.abs(m.x - x) < .0001 && Math.abs(m.y - y) < .0001 && Math.abs(m.z - z) < .0001) { i.remove(); suppressed++; return true; } }
        return false;
    }
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        // Audio ticks even with no level or while m_91104_ is true; the visual clock, markers and
        // particles stay frozen in those cases.
        if (event.phase != TickEvent.Phase.END) return; synchronizeWorld(); ExplosionAudioClient.tick(); if (world == null || Minecraft.m_91087_().m_91104_()) return;
        clock++; MARKERS.removeIf(m -> m.expiry < clock);
        // A particle at its deadline gets m_107274_, and any particle whose m_107276_ is false
        // leaves the list.
        PARTICLES.removeIf(particle -> { if (clock >= particle.deadline) particle.m_107274_(); return !particle.m_107276_(); });
        // Once the combined screen coverage of all particles exceeds the budget, fade
        // non-structural particles until the excess is gone.
        Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        coverage = 0.0;
        for (ExplosionLobeParticle p : PARTICLES) coverage += p.coverage(camera);
        if (coverage > 6.0) {
            double excess = coverage - 6.0;
            for (ExplosionLobeParticle p : PARTICLES) {
                if (p.structural) continue;
                // Fading runs in list order, oldest first, subtracting each faded particle's
                // coverage until the 6.0 budget is met.
                p.fadeOut(); excess -= p.coverage(camera); if (excess <= 0) break;
            }
        }
        for (Iterator<Effect> it = EFFECTS.iterator(); it.hasNext(); ) {
            Effect e = it.next();
            // Age 0 emits one core lobe and 8 fire lobes, which become the 8 anchored fire lobes;
            // bursts at ages 4 to 28 add round(2 * detail) fire lobes, at least 1.
            if (e.age == 0) emit(e, 3);
            // Fire lobes are emitted only during the first 32 ticks; smoke follows afterwards.
            if (e.age < 32 && e.age % 4 == 0) { int c = e.age == 0 ? 8 : Math.max(1, Math.round(2 * e.detail)); for (int i = 0; i < c; i++) emit(e, 0); }
            // Smoke runs every 8 ticks from age 36 up to emissionTicks (36, 44, 52, 60 for a light
            // profile); kind 2 joins at ages 44, 60, 76, 92.
            if (e.age >= 32 && e.age <= e.profile.emissionTicks() && e.age % 8 == 4) {
                emitSmoke(e, 1); if (e.age >= 44 && e.age % 16 == 12) emitSmoke(e, 2);
            }
            // No per-effect fade side effect exists; each particle owns its independent lifetime.
            if (++e.age > (e.heavy ? 602 : 302)) it.remove();
        }
    }
    /** Emits one burst of smoke lobes. Fractional densities are realised stochastically. */
    private static void emitSmoke(Effect e, int kind) {
        // Example: amount 2.4 gives 2 lobes plus a third with 40% chance; an amount below 1 gives
        // exactly 1, since count is raised to 1 and amount - count is then negative.
        float amount = e.detail * e.profile.smokeDensity(); int count = Math.max(1, (int) amount);
        if (e.random.nextFloat() < amount - count) count++;
        for (int i = 0; i < count; i++) emit(e, kind);
    }

    private static void emit(Effect e, int kind) {
        // At 224 particles or more only fire and core lobes are admitted, which keeps the last 32
        // slots for them.
        int sprite = kind == 3 ? 0 : kind; if (SPRITES[sprite] == null || PARTICLES.size() >= MAX_PARTICLES) { rejected++; return; }
        if (kind != 0 && kind != 3 && PARTICLES.size() >= MAX_PARTICLES - 32) { rejected++; return; }
        // The first 8 fire lobes sit at angles k·π/4 on the full spread radius, an even ring; the
        // others get a random angle and radius sqrt(u) * spread, spreading them evenly over the
        // disc.
        double angle = e.random.nextDouble() * Math.PI * 2; boolean fireAnchor = kind == 0 && e.fireOrdinal < 8; if (kind == 0) { if (fireAnchor) angle = (e.fireOrdinal * Math.PI) / 4; e.fireOrdinal++; } float diameter = e.profile.fireDiameter();
        // Structural lobes (core, fire anchors, smoke at ages 36, 68, 100) bypass the admission
        // budget and are never faded by tick.
        boolean structural = kind == 3 || fireAnchor || (kind == 1 && (e.age == 36 || e.age == 68 || e.age == 100));
        // Example: with fire diameter 15, spread is 2.4 for fire, 1.5 for smoke and 3.45 for kind
        // 2.
        double spread = diameter * (kind == 0 ? .08 * 2D : kind == 1 ? .05 * 2D : .115 * 2D);
        double r = fireAnchor ? spread : Math.sqrt(e.random.nextDouble()) * spread;
        double y = diameter * (kind == 0 ? .04 * 2D + (e.fireOrdinal % 3) * .025 * 2D : kind == 3 ? .06 * 2D : .025 * 2D);
        float size = diameter * (kind == 3 ? .11f * 2 : kind == 0 ? .135f * 2 : kind == 1 ? .25f * 2 : .2f * 2) * (.9f + e.random.nextFloat() * .2f);
        int life = kind == 3 ? 3 : kind == 0 ? 44 + e.random.nextInt(13) : e.profile.smokeLife() + e.random.nextInt(61);
        // Smoke rises to the plume height minus 65% of its size; kind 2 rises 45% of that, core
        // lobes not at all.
        float rise = kind == 0 ? diameter * .2f * 2 : kind == 3 ? 0f : (e.profile.plumeHeight() - size * .65f) * (kind == 2 ? .45f : 1f);
        ExplosionLobeParticle p = new ExplosionLobeParticle(world, e.pos.f_82479_ + Math.cos(angle) * r, e.pos.f_82480_ + y, e.pos.f_82481_ + Math.sin(angle) * r, Math.cos(angle), rise, Math.sin(angle), size, life, kind, (float) angle, (e.random.nextFloat() - .5f) * .035f, SPRITES[sprite]);
        p.structural = structural; p.deadline = clock + life + 2;
        // Admit each particle against the coverage of all particles already present.
        double area = p.coverage(Minecraft.m_91087_().f_91063_.m_109153_().m_90583_());
        // Fire and core lobes get a larger coverage budget than smoke.
        if (!structural && coverage + area > (kind == 0 || kind == 3 ? 8 : 6)) { p.m_107274_(); rejected++; return; }
        coverage += area;
        // Each admitted lobe goes into the global list for rendering and budgets, into its
        // Effect's lobes for eviction fading, and to m_107344_.
        PARTICLES.add(p); e.lobes.add(p); Minecraft.m_91087_().f_91061_.m_107344_(p); spawned++;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            ExplosionVfxRender.captureFog();
            // Keep the view matrix of the particle stage for drawing at AFTER_LEVEL.
            PARTICLE_VIEW.set(event.getPoseStack().m_85850_().m_252922_());
        }
        // Drawing happens at AFTER_LEVEL with the view matrix and fog captured earlier in the same
        // frame at AFTER_PARTICLES.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || PARTICLES.isEmpty()) return; ExplosionVfxRender.draw(PARTICLES, event.getCamera(), event.getPartialTick(), PARTICLE_VIEW);
    }
    public static String diagnostics() { return "effects=" + EFFECTS.size() + ",particles=" + PARTICLES.size() + ",received=" + received + ",spawned=" + spawned + ",suppressed=" + suppressed + ",rejected=" + rejected; }
    private record Marker(double x, double y, double z, long expiry) {}
    /**
     * lobes holds every particle this effect admitted, so eviction in receive can fade them; age
     * and fireOrdinal are the only mutable fields.
     */
    private static final class Effect { final Vec3 pos; final float scale, detail; final boolean heavy; final ExplosionVfxProfile profile; final Random random; final ArrayList<ExplosionLobeParticle> lobes = new ArrayList<>(); int age, fireOrdinal; Effect(Vec3 p, ExplosionVfxProfile prof, float d, Random rng, int a) { pos = p; profile = prof; scale = prof.scale(); heavy = prof.heavy(); detail = d; random = rng; age = a; } }
}
