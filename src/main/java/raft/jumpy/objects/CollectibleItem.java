package raft.jumpy.objects;

import com.peldanex.core.ak;
import com.peldanex.core.at;
import com.peldanex.core.av;

import java.io.IOException;

/**
 * Item that plays a sound and sprays eight particles when it turns invisible.
 */
public class CollectibleItem extends Item {
   private static final av dropVelocity = new av(0.0F, -0.1F, 0.0F);
   private boolean collected;

   public CollectibleItem(LoadPhase loadPhase, raft.jumpy.Level level, raft.jumpy.Item data) throws IOException {
      super(level, data);
      assert data.type == 1;

      this.collected = data.isVisible();
      switch(loadPhase) {
         case IN_GAME:
         case PRE_GAME_GLOW:
            break;
         case PRE_GAME_OBJECT:
            ak gemMesh = MeshCache.getInstance().getItemMesh(data);
            gemMesh.a(data.x, data.getUpperBound(), data.z);
            gemMesh.a(this.collected);
            gemMesh.a(data);
            level.scene.b(gemMesh);
            break;
         default:
            throw new AssertionError(loadPhase);
      }
   }

   @Override
   public final void update() {
      if (this.collected != this.item.isVisible()) {
         this.collected = this.item.isVisible();
         if (this.collected) {
            assert false : "item went visible";

         } else {
            this.level.collectItem(this.item.getIndex());
            if (this.level.soundOn) {
               this.level.scene.playSound(2);
            }

            if (this.level.ambientOn) {
               ParticlePool particlePool = this.level.particles;
               sparkVector.b(this.item.x, this.item.getLowerBound() + 0.3F, this.item.z);

               for(int i = 0; i < 8; ++i) {
                  emptyVector.c = 0.0F;
                  emptyVector.b = (float)(Math.random() - 0.5D) * 3.0F;
                  emptyVector.d = (float)(Math.random() - 0.5D) * 3.0F;
                  // Velocity spread is ±1.5 on x and z, and scale ranges 0.03..0.20.
                  particlePool.spawnParticle(sparkVector, emptyVector, dropVelocity, 1.0F, 2000L, "particle_item_collected", 0.03F + (float)Math.random() * 0.17F, true, 150, at.b);
               }

            }
         }
      }
   }
}
