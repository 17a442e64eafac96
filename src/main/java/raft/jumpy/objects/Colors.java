/*
 * Two shared RGB color constants: full yellow and full blue.
 */
package raft.jumpy.objects;

import com.peldanex.core.Color;

public final class Colors {
   public static final Color YELLOW = new Color(255, 255, 0);
   public static final Color BLUE = new Color(0, 0, 255);
}
