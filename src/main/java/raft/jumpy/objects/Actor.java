/*
 * Base holding a shared Random and a do-nothing setActive hook.
 */
package raft.jumpy.objects;

import java.util.Random;

public abstract class Actor {
   static final Random random = new Random();

   protected void setActive(boolean active) {
   }
}
