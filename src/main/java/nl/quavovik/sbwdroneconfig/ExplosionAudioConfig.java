/*
 * Declares the client explosion-audio settings under the explosionAudio section and builds SPEC;
 * ExplosionAudioClient reads these values at the point it schedules, retimes or plays.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ExplosionAudioConfig {
 public static final ForgeConfigSpec SPEC;
 /**
  * The lower bound of 50 on propagationSpeed keeps the 20/SPEED step rate finite. maxDistance
  * spans 16 to 2048 blocks.
  */
 public static final ForgeConfigSpec.DoubleValue VOLUME,RANGE,SPEED;
 public static final ForgeConfigSpec.BooleanValue DELAY;
 /**
  * The range of 1 to 16 caps active groups, so at most 32 voices play at once.
  */
 public static final ForgeConfigSpec.IntValue EFFECTS;
 static{ForgeConfigSpec.Builder b=new ForgeConfigSpec.Builder();b.push("explosionAudio");VOLUME=b.comment("Explosion volume; also respects Master and Blocks. Starts conservatively.").defineInRange("volume",.65,0,1);RANGE=b.comment("Maximum hearing distance in blocks. No chunks are loaded.").defineInRange("maxDistance",1024.,16,2048);DELAY=b.comment("Enable sound propagation delay from the active camera.").define("distanceDelay",true);SPEED=b.comment("Sound propagation in blocks per second.").defineInRange("propagationSpeed",343.,50,2000);EFFECTS=b.comment("Simultaneous explosion effects; each uses at most two voices.").defineInRange("maxEffects",8,1,16);b.pop();SPEC=b.build();}}
