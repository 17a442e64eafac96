/*
 * Shows a collectible item's mesh and reacts when the item disappears. The constructor adds the
 * mesh only in PRE_GAME_OBJECT. update compares the item's visibility with the cached flag; when
 * the item turns hidden, it marks the level slot, plays a sound and bursts particles if sound or
 * ambient effects are on.
 */
package raft.jumpy.objects;

import com.peldanex.core.Object3D;
import com.peldanex.core.Color;
import com.peldanex.core.Vector3;

import java.io.IOException;

public class CollectibleItem extends Item {
   private static final Vector3 dropVelocity = new Vector3(0.0F, -0.1F, 0.0F);
   private boolean collected;

   public CollectibleItem(LoadPhase loadPhase, raft.jumpy.Level level, raft.jumpy.Item data) throws IOException {
      super(level, data);
      assert data.type == 1;

      // collected holds the last seen visibility, so it starts true for a visible item.
      this.collected = data.isVisible();
      switch(loadPhase) {
         case IN_GAME:
         case PRE_GAME_GLOW:
            break;
         case PRE_GAME_OBJECT:
            Object3D gemMesh = MeshCache.getInstance().getItemMesh(data);
            // The mesh sits at the item's upper bound, starts hidden if the item is hidden, and
            // carries the item as user data.
            gemMesh.translate(data.x, data.getUpperBound(), data.z);
            gemMesh.setEnabled(this.collected);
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
      if (this.collected != this.item.isVisible()) {
         this.collected = this.item.isVisible();
         if (this.collected) {
            assert false : "item went visible";

         } else {
            this.level.showSlot(this.item.getIndex());
            if (this.level.soundOn) {
               this.level.scene.playSound(2);
            }

            if (this.level.ambientOn) {
               ParticlePool particlePool = this.level.particles;
               sparkVector.set(this.item.x, this.item.getLowerBound() + 0.3F, this.item.z);

               // Eight particles start 0.3 above the item's lower bound, with x and z velocity in
               // [-1.5, 1.5) and size 0.03 to 0.2.
               for(int i = 0; i < 8; ++i) {
                  emptyVector.y = 0.0F;
                  emptyVector.x = (float)(Math.random() - 0.5D) * 3.0F;
                  emptyVector.z = (float)(Math.random() - 0.5D) * 3.0F;
                  particlePool.spawnParticle(sparkVector, emptyVector, dropVelocity, 1.0F, 2000L, "particle_item_collected", 0.03F + (float)Math.random() * 0.17F, true, 150, Color.WHITE);
               }

            }
         }
      }
   }
}
