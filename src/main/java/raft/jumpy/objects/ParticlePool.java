/*
 * Keeps a fixed array of BlastParticle objects and hands them out for short-lived effects. The
 * constructor fills every slot with a disabled particle. spawnParticle reuses the first disabled
 * one, configures it and returns it, while killByTag and killAll disable particles so later spawns
 * can reuse them. updateAll advances every non-null particle. A particle joins the scene only on
 * first use, which particleInUse tracks per slot.
 */
package raft.jumpy.objects;

import com.peldanex.core.Color;
import com.peldanex.core.Vector3;
import com.peldanex.core.SceneManager;

public final class ParticlePool {
   private int capacity;
   private final SceneManager scene;
   private BlastParticle[] particles;
   /**
    * particleInUse[i] records that particles[i] was added to the scene, so each slot is added only
    * once.
    */
   private boolean[] particleInUse;

   public ParticlePool(SceneManager renderer, int capacity) {
      this.capacity = capacity;
      this.scene = renderer;
      this.particles = new BlastParticle[this.capacity];
      this.particleInUse = new boolean[this.capacity];

      for(int i = 0; i < this.particles.length; ++i) {
         BlastParticle particle = new BlastParticle();
         particle.setEnabled(false);
         this.particles[i] = particle;
      }

   }

   public final void updateAll() {
      BlastParticle[] pool = this.particles;
      int count = pool.length;

      for(int i = 0; i < count; ++i) {
         BlastParticle particle = pool[i];
         if (particle != null) {
            particle.updateParticle();
         }
      }

   }

   /**
    * Convenience form with scale rate 0.2, death time 2000, depth test on and mesh id -1.
    */
   public final BlastParticle spawn(Vector3 pos, Vector3 vel, Vector3 acc, String shapeId, float size, Color blendMode) {
      return this.spawnParticle(pos, vel, acc, 0.2F, 2000L, shapeId, size, true, -1, blendMode);
   }

   public final BlastParticle spawnParticle(Vector3 position, Vector3 velocity, Vector3 acceleration, float scaleRate, long deathTime, String shapeId, float initialScale, boolean useDepthTest, int meshId, Color blendColor) {
      // freeSlot remembers the first null slot seen during the scan, as the start point for
      // creating a new particle.
      int freeSlot = -1;
      BlastParticle particle = null;

      // reuse an inactive particle, remembering the first empty slot
      int i;
      BlastParticle candidate;
      for(i = 0; i < this.capacity; ++i) {
         candidate = this.particles[i];
         if (candidate != null && !candidate.isEnabled()) {
            if (!this.particleInUse[i]) {
               this.particleInUse[i] = true;
               this.scene.add(candidate);
            }

            candidate.setEnabled(true);
            particle = candidate;
            break;
         }

         if (candidate == null && freeSlot == -1) {
            freeSlot = i;
         }
      }

      // otherwise create a particle in the first empty slot
      if (particle == null) {
         // If no null slot was seen, the search starts at 0. When every slot holds an enabled
         // particle, nothing is created and null is returned, so callers must check.
         if (freeSlot == -1) {
            freeSlot = 0;
         }

         i = freeSlot;

         while(true) {
            if (i >= this.capacity) {
               break;
            }

            if (this.particles[i] == null) {
               particle = new BlastParticle();
               this.scene.add(particle);
               this.particles[i] = particle;
               break;
            }

            ++i;
         }
      }

      if (particle != null) {
         particle.setPivot(position);
         particle.setVelocity(velocity);
         particle.setAcceleration(acceleration);
         particle.setDeathTime(deathTime);
         particle.getAccumulatedScale(scaleRate);
         particle.setTexture(shapeId);
         // A null blend value falls back to Color.BLACK.
         if (blendColor == null) {
            blendColor = Color.BLACK;
         }

         particle.setBlendMode(blendColor);
         // useDepthTest selects priority 1, otherwise 0.
         particle.setPriority(useDepthTest ? 1 : 0);
         particle.scale(initialScale);
         particle.initialize(meshId);
         // The tag is reset to 0 here, so a caller that tags a particle, as Lava does, must do so
         // after this returns.
         particle.cachedMatrix(0);
         particle.updateCenter();
      }

      return particle;
   }

   /**
    * Disables only enabled particles whose computeBoundingBox value equals the given tag. Disabled
    * particles become reusable by spawnParticle.
    */
   public final void killByTag(int cachedMatrixTransform) {
      BlastParticle[] pool = this.particles;
      int count = pool.length;

      for(int i = 0; i < count; ++i) {
         BlastParticle particle = pool[i];
         if (particle.isEnabled() && particle.computeBoundingBox() == cachedMatrixTransform) {
            particle.setEnabled(false);
         }
      }

   }

   /**
    * Disables every particle. They stay in the scene and are reused by later spawns.
    */
   public final void killAll() {
      BlastParticle[] pool = this.particles;
      int count = pool.length;

      for(int i = 0; i < count; ++i) {
         BlastParticle particle = pool[i];
         particle.setEnabled(false);
      }

   }
}
