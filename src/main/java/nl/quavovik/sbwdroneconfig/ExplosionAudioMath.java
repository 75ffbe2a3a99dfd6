package nl.quavovik.sbwdroneconfig;

public final class ExplosionAudioMath {
 public static double delay(double distance,double speed,boolean enabled){return enabled?Math.max(0,distance)/speed:0;}
 /**
  * ceil keeps the sound from arriving before its distance implies. Negative distance counts as 0.
  */
 public static long arrival(long emitted,double distance,double ticksPerBlock){return emitted+(long)Math.ceil(Math.max(0,distance)*ticksPerBlock);}
 /**
  * Quadratic fade to 0 at range, softened further with distance. At 45 of 1024 the gain is ≈0.65.
  */
 public static double gain(double distance,double range){double near=Math.max(0,Math.min(1,1-distance/range));return near*near/Math.sqrt(1+distance/45);}
 /**
  * Smoothstep between layer edges 0/45/160/420. The result lies in [0,3], and 420 or more yields
  * 3, which is the veryfar layer only.
  */
 public static double layerPosition(double distance){double[] e={0,45,160,420};for(int i=0;i<3;i++)if(distance<e[i+1]){double t=(distance-e[i])/(e[i+1]-e[i]),s=t*t*(3-2*t);return i+s;}return 3;}
}
