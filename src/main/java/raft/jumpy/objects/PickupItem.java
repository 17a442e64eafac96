/*
 * Places a pickup item's mesh before the game. In play, it marks the level slot once the item
 * becomes hidden, with no sound or particles.
 */
package raft.jumpy.objects;

import com.peldanex.core.Object3D;

import java.io.IOException;

public class PickupItem extends Item {
   private boolean visible;

   public PickupItem(LoadPhase loadPhase, raft.jumpy.Level level, raft.jumpy.Item data) throws IOException {
      super(level, data);
      // visible caches the item's visibility, so update reacts only to a change.
      this.visible = data.isVisible();
      switch(loadPhase) {
         case IN_GAME:
         case PRE_GAME_GLOW:
            break;
         case PRE_GAME_OBJECT:
            Object3D gemMesh = MeshCache.getInstance().getItemMesh(data);
            // The mesh sits at the item's upper bound and starts hidden if the item is hidden.
            gemMesh.translate(data.x, data.getUpperBound(), data.z);
            gemMesh.setEnabled(this.visible);
            gemMesh.setUserData(data);
            level.scene.add(gemMesh);
            break;
         default:
            throw new AssertionError(loadPhase);
      }
   }

   @Override
   public final void update() {
      // Only a change from visible to hidden is expected; the reverse trips the assertion.
      if (this.visible != this.item.isVisible()) {
         this.visible = this.item.isVisible();
         if (this.visible) {
            assert false : "item went visible";

         } else {
            this.level.showSlot(this.item.getIndex());
         }
      }

   }
}
