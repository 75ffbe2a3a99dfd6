/*
 * Schedules and plays distance-layered explosion sounds on the client. receive checks an incoming
 * message, works out how long the sound takes to reach the listener and queues a Pending keyed by
 * its due tick. tick runs once per client tick: it recomputes every due tick from the listener's
 * current position, then plays each due entry as a group of one or two Voice instances crossfaded
 * between distance layers. The queue, active groups and counters are static and shared, and sync
 * empties them whenever the client level object changes. Each voice's gain is divided by the
 * number of active groups, so gains are refreshed after every change.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public final class ExplosionAudioClient {
 /**
  * emitted is the world tick of the blast as seen by this client. ticksPerBlock is 20/SPEED when
  * delay is on and 0 otherwise, so arrival is emitted plus ceil(distance*ticksPerBlock); at speed
  * 343 and 100 blocks that is ceil(5.83) = 6 ticks.
  */
 private record Pending(Vec3 pos, float radius, long seed, long due,long emitted,double ticksPerBlock) {}
 /**
  * Ordered by due tick, so the play loop in tick can stop at the first entry that is not yet due.
  */
 private static final PriorityQueue<Pending> QUEUE=new PriorityQueue<>(Comparator.comparingLong(Pending::due));
 /**
  * Scratch list for retiming: a PriorityQueue does not reorder entries whose key changes, so every
  * entry is drained and added back.
  */
 private static final ArrayList<Pending> RETIME=new ArrayList<>(64);
 /**
  * Each element holds the voices of one explosion, oldest first, so removeFirst evicts the oldest
  * group.
  */
 private static final ArrayDeque<List<Voice>> ACTIVE=new ArrayDeque<>();
 private static ClientLevel world;
 private static long scheduled;
 private static long played;
 private static long dropped;

 /**
  * Compares level identity; a new or null level cancels everything before the reference is
  * replaced.
  */
 private static void sync(){ClientLevel next=Minecraft.m_91087_().f_91073_;if(world!=next){clear();world=next;}}
 /**
  * Cancels every active voice and empties both queues, but keeps the counters that diagnostics
  * reports.
  */
 public static void clear(){Minecraft.m_91087_().m_91106_();ACTIVE.forEach(g->g.forEach(Voice::cancel));ACTIVE.clear();QUEUE.clear();RETIME.clear();}

 private static Vec3 listener(){Minecraft mc=Minecraft.m_91087_();Camera camera=mc.f_91063_.m_109153_();return camera.m_90593_()?camera.m_90583_():mc.f_91074_==null?Vec3.f_82478_:mc.f_91074_.m_146892_();}

 /**
  * Drops the message when there is no level, the dimension differs, profile is 0, the radius is
  * non-finite or not positive, the position is non-finite, or the blast is beyond RANGE. Ticks
  * already elapsed since m.start() are taken off the delay, and the result is clamped at zero, so
  * a late message is never due before the current tick. The queue is capped at 64 entries, and any
  * overflow counts as dropped.
  */
 public static void receive(ExplosionVfxMessage m){sync();if(world==null||!world.m_46472_().m_135782_().equals(m.dimension())||m.profile()==0||!Float.isFinite(m.radius())||m.radius()<=0)return;Vec3 pos=new Vec3(m.x(),m.y(),m.z());if(!Double.isFinite(pos.m_82556_()))return;double distance=listener().m_82554_(pos);if(distance>ExplosionAudioConfig.RANGE.get())return;double seconds=ExplosionAudioMath.delay(distance,ExplosionAudioConfig.SPEED.get(),ExplosionAudioConfig.DELAY.get());long elapsed=Math.max(0,world.m_46467_()-m.start());if(QUEUE.size()>=64){dropped++;return;}QUEUE.add(new Pending(pos,m.radius(),m.seed(),world.m_46467_()+Math.max(0,(long)Math.ceil(seconds*20)-elapsed),world.m_46467_()-elapsed,ExplosionAudioConfig.DELAY.get()?20/ExplosionAudioConfig.SPEED.get():0));scheduled++;if(Boolean.getBoolean("sbw.audio.trace"))System.out.println("AUDIO_SCHEDULE seed="+m.seed()+" distance="+distance+" seconds="+seconds+" tick="+world.m_46467_()+" due="+QUEUE.stream().filter(p->p.seed==m.seed()).findFirst().orElseThrow().due);}

 /**
  * A group is pruned only when every voice is over 10 ticks old and m_120403_ reports it false;
  * the 10-tick grace keeps a voice that was just submitted from being pruned.
  */
 public static void tick(){sync();if(world==null||Minecraft.m_91087_().m_91104_())return;SoundManager sm=Minecraft.m_91087_().m_91106_();ACTIVE.removeIf(g->g.stream().allMatch(v->world.m_46467_()-v.born>10&&!sm.m_120403_(v)));
  // Entries that are now out of range are discarded. Moving toward a blast gives it an earlier due
  // tick.
  Vec3 ear=listener();while(!QUEUE.isEmpty()){Pending p=QUEUE.remove();double distance=ear.m_82554_(p.pos);if(distance>ExplosionAudioConfig.RANGE.get())continue;long due=ExplosionAudioMath.arrival(p.emitted,distance,p.ticksPerBlock);if(due!=p.due){if(Boolean.getBoolean("sbw.audio.trace")&&Math.abs(due-p.due)>1)System.out.println("AUDIO_RETIME seed="+p.seed+" old="+p.due+" new="+due);p=new Pending(p.pos,p.radius,p.seed,due,p.emitted,p.ticksPerBlock);}
   RETIME.add(p);}QUEUE.addAll(RETIME);RETIME.clear();
  // position is a fractional layer index, split between the two neighbouring layers. At 100
  // blocks, t = 55/115 ≈ 0.478 and the smoothstep gives ≈ 0.467, so mid plays at 0.533 and far at
  // 0.467. A weight below 0.001 is skipped, so a distance on a layer edge plays one voice.
  // floorMod keeps the variant in 0..2 even for negative seeds. Radius 4 gives a strength of 0.35
  // + 2/8 = 0.6. Eviction runs before the add, keeping ACTIVE at or below EFFECTS.
  while(!QUEUE.isEmpty()&&QUEUE.peek().due<=world.m_46467_()){Pending p=QUEUE.remove();double d=listener().m_82554_(p.pos);if(d>=ExplosionAudioConfig.RANGE.get())continue;while(ACTIVE.size()>=ExplosionAudioConfig.EFFECTS.get())ACTIVE.removeFirst().forEach(Voice::cancel);double position=ExplosionAudioMath.layerPosition(d);int lo=(int)position;float blend=(float)(position-lo);String bank=p.radius>=6?"heavy":"small";int variant=Math.floorMod(p.seed,3);ArrayList<Voice> group=new ArrayList<>();for(int i=lo;i<=Math.min(3,lo+1);i++){float weight=i==lo?1-blend:blend;if(weight<0.001)continue;String layer=new String[]{"near","mid","far","veryfar"}[i];SoundEvent event=AddonSounds.EXPLOSION_AUDIO.get(bank+"_"+layer+"_"+variant).get();float strength=(float)Math.min(1,0.35+Math.sqrt(p.radius)/8);Voice voice=new Voice(event,p.pos,weight*strength);voice.updateGain();sm.m_120367_(voice);group.add(voice);}ACTIVE.add(group);played++;if(Boolean.getBoolean("sbw.audio.trace"))System.out.println("AUDIO_PLAY seed="+p.seed+" distance="+d+" tick="+world.m_46467_()+" voices="+group.size()+" origin="+p.pos);}
  // The group count may have changed, which changes every voice's share of the gain.
  ACTIVE.forEach(g->g.forEach(Voice::updateGain));
 }

 public static String diagnostics(){return "pending="+QUEUE.size()+",active="+ACTIVE.size()+",scheduled="+scheduled+",played="+played+",dropped="+dropped;}

 /**
  * Attenuation is NONE, so loudness comes only from updateGain. At 90 blocks with range 1024, the
  * gain factor is 0.912² / sqrt(3) ≈ 0.48, which is then scaled by weight and VOLUME and divided
  * by the active group count. Each voice cancels itself after 220 of its own ticks, or when the
  * level it was created in is no longer current.
  */
 private static final class Voice extends AbstractTickableSoundInstance{private final Vec3 origin;private final float weight;private int age;private final long born;private final ClientLevel ownerWorld;Voice(SoundEvent event,Vec3 pos,float weight){super(event,SoundSource.BLOCKS,RandomSource.m_216327_());origin=pos;this.weight=weight;born=ExplosionAudioClient.world.m_46467_();ownerWorld=ExplosionAudioClient.world;f_119575_=pos.f_82479_;f_119576_=pos.f_82480_;f_119577_=pos.f_82481_;f_119574_=1;f_119582_=false;f_119580_=SoundInstance.Attenuation.NONE;}void updateGain(){f_119573_=(float)(weight/Math.max(1,ACTIVE.size())*ExplosionAudioConfig.VOLUME.get()*ExplosionAudioMath.gain(listener().m_82554_(origin),ExplosionAudioConfig.RANGE.get()));}void cancel(){m_119609_();Minecraft.m_91087_().m_91106_().m_120399_(this);}@Override public void m_7788_(){age++;if(age>220||ownerWorld!=Minecraft.m_91087_().f_91073_)cancel();else updateGain();}@Override public boolean m_7784_(){return true;}@Override public boolean m_7767_(){return !m_7801_()&&ownerWorld==Minecraft.m_91087_().f_91073_;}}
}
