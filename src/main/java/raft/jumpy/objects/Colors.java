package raft.jumpy.objects;

import com.peldanex.core.at;

/**
 * Shared colour constants.
 */
public final class Colors {
   public static final at YELLOW = new at(255, 255, 0);
   public static final at BLUE = new at(0, 0, 255);
}
