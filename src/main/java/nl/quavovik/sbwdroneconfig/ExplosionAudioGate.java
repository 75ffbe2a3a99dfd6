package nl.quavovik.sbwdroneconfig;

/** Sets the mute flag while the action runs if replace is set; an outer mute stays in effect. */
public final class ExplosionAudioGate {
 public static boolean muted;
 /**
  * finally restores the saved flag even if action throws, so nested calls unwind correctly.
  */
 public static void run(boolean replace,Runnable action){boolean old=muted;muted=old||replace;try{action.run();}finally{muted=old;}}
}
