/*
 * Places a fixed tile mesh in the scene during the pre-game object phase and does nothing per
 * frame.
 */
package raft.jumpy.objects;

import com.peldanex.core.Object3D;
import raft.jumpy.Tile;

import java.io.IOException;

public final class StaticObject extends BaseObject {
   public StaticObject(LoadPhase loadPhase, raft.jumpy.Level level, Tile data) throws IOException {
      super(level, data);
      // Ordinals follow LoadPhase's order: 1 is PRE_GAME_OBJECT, while 0 and 2 add nothing.
      switch(loadPhase.ordinal()) {
         case 0:
         case 2:
            break;
         case 1:
            Object3D tileMesh = MeshCache.getInstance().getTileMesh(data);
            tileMesh.translate(data.x, data.y, data.z);
            level.scene.add(tileMesh);
            tileMesh.setUserData(data);
            break;
         default:
            throw new AssertionError(loadPhase);
      }

   }

   @Override
   public final void update() {
   }
}
