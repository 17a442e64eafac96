/*
 * Renders a lava tile and, while the tile is open, emits red spark bubbles at a rate set by the
 * detail setting. The constructor builds the tile mesh in the PRE_GAME_OBJECT phase. update
 * compares the tile's open flag with its cached state, switches the level's batch items, and
 * clears this tile's particles when it closes. It then advances a bubble timer whose firings spawn
 * particles through the level's ParticlePool. The static vectors are scratch values shared by
 * every Lava instance.
 */
package raft.jumpy.objects;

import com.peldanex.core.Object3D;
import com.peldanex.core.Color;
import com.peldanex.core.Vector3;
import raft.jumpy.Settings;
import raft.jumpy.Tile;

import java.io.IOException;

public class Lava extends BaseObject {
   private static final Vector3 spawnVelocity = new Vector3();
   private static final Vector3 sparkPosition = new Vector3();
   private static final Vector3 sparkVelocity = new Vector3(0.0F, 0.04F, 0.0F);
   private boolean lavaOn;
   private int bubbleTimer;
   private boolean firstUpdate;

   public Lava(LoadPhase loadPhase, raft.jumpy.Level level, Tile data) throws IOException {
      super(level, data);
      // A random start in [0, 4000) keeps tiles from bubbling in step. A high start fires on
      // several updates in a row, until the timer drops to 350 or below.
      this.bubbleTimer = (int)(Math.random() * 4000.0D);
      // Forces the first update to apply batch visibility even when open matches lavaOn's default
      // of false.
      this.firstUpdate = true;
      assert data.type == 256;

      switch(loadPhase) {
         case IN_GAME:
         case PRE_GAME_GLOW:
            break;
         case PRE_GAME_OBJECT:
            // The surface is baked at the tile position, then cloned with the regular texture and
            // merged, so a single scene object carries both textures.
            Object3D lavaSurface = new Object3D(MeshCache.getInstance().getTileMesh(data), false);
            lavaSurface.translate(data.x, data.y, data.z);
            lavaSurface.applyTransform();
            lavaSurface.resetTranslation();
            lavaSurface.setTexture("tile_LAVA");
            Object3D basePlate = lavaSurface.clone();
            basePlate.setTexture("tile_REGULAR");
            Object3D lavaObject = Object3D.merge(lavaSurface, basePlate);
            lavaObject.setUserData(data);
            level.scene.add(lavaObject);
            break;
         default:
            throw new AssertionError(loadPhase);
      }

   }

   @Override
   public final void update() {
      ParticlePool bubbleSpawner;
      int bubbleIndex;
      BlastParticle bubble;
      // Batch item 1 is shown while open and 2 while closed, and the other one is hidden.
      if (this.lavaOn != this.data.open || this.firstUpdate) {
         this.firstUpdate = false;
         this.lavaOn = this.data.open;
         this.world.showBatchItem(this.data.getIndex(), this.lavaOn ? 1 : 2);
         this.world.hideBatchItem(this.data.getIndex(), this.lavaOn ? 2 : 1);
         // particles of this tile are tagged with its index + 2000
         if (!this.lavaOn) {
            this.world.particles.killByTag(this.data.getIndex() + 2000);
         }
      }

      if (this.lavaOn) {
         // The timer gains 16 per update and fires once it exceeds 350; each firing subtracts a
         // random amount. Example at LOW: 360 minus 300 leaves 60, which needs 19 more updates (60
         // + 16 * 19 = 364) to fire again.
         this.bubbleTimer += 16;
         switch(Settings.detailLevel) {
            case LOW:
               if (this.bubbleTimer > 350) {
                  // Subtracts 50 to 799, so LOW waits longer between bubbles than MEDIUM.
                  this.bubbleTimer -= random.nextInt(750) + 50;
                  if (this.world.ambientOn) {
                     bubbleSpawner = this.world.particles;
                     sparkPosition.set(this.data.x, this.data.y + 0.2F, this.data.z);

                     // The body runs once per firing. It spawns one bubble up to 0.15 off center,
                     // with y velocity between -0.4 and -0.2 and size 0.2 to 0.5.
                     for (bubbleIndex = 0; bubbleIndex <= 0; ++bubbleIndex) {
                        spawnVelocity.y = -0.2F - (float) Math.random() * 0.2F;
                        spawnVelocity.x = 0.2F - (float) (Math.random() * 0.4000000059604645D);
                        spawnVelocity.z = 0.2F - (float) (Math.random() * 0.4000000059604645D);
                        sparkPosition.x = this.data.x + 0.15F - (float) (Math.random() * 0.30000001192092896D);
                        sparkPosition.z = this.data.z + 0.15F - (float) (Math.random() * 0.30000001192092896D);
                        bubble = bubbleSpawner.spawn(sparkPosition, spawnVelocity, sparkVelocity, "particle_spark", 0.2F + (float) Math.random() * 0.3F, Color.RED);
                        // spawn returns null when no particle can be handed out. The tag is set
                        // after spawn, overwriting the cachedMatrix(0) that spawnParticle applies.
                        if (bubble != null) {
                           bubble.cachedMatrix(this.data.getIndex() + 2000);
                        }
                     }
                  }
               }
               break;
            case MEDIUM:
               if (this.bubbleTimer > 350) {
                  // MEDIUM subtracts 25 to 399, firing more often. Its spread is wider: up to 0.2
                  // off center, with y velocity between -0.6 and -0.3.
                  this.bubbleTimer -= random.nextInt(375) + 25;
                  if (this.world.ambientOn) {
                     bubbleSpawner = this.world.particles;
                     sparkPosition.set(this.data.x, this.data.y + 0.2F, this.data.z);

                     for (bubbleIndex = 0; bubbleIndex <= 0; ++bubbleIndex) {
                        spawnVelocity.y = -0.3F - random.nextFloat() * 0.3F;
                        spawnVelocity.x = 0.2F - random.nextFloat() * 0.4F;
                        spawnVelocity.z = 0.2F - random.nextFloat() * 0.4F;
                        sparkPosition.x = this.data.x + 0.2F - random.nextFloat() * 0.4F;
                        sparkPosition.z = this.data.z + 0.2F - random.nextFloat() * 0.4F;
                        bubble = bubbleSpawner.spawn(sparkPosition, spawnVelocity, sparkVelocity, "particle_spark", 0.2F + random.nextFloat() * 0.3F, Color.RED);
                        if (bubble != null) {
                           bubble.cachedMatrix(this.data.getIndex() + 2000);
                        }
                     }
                  }
               }
               break;
            default:
               // Any other detail level spawns no bubbles, and fails here when assertions are
               // enabled.
               assert false : Settings.detailLevel;
         }
      }

   }
}
