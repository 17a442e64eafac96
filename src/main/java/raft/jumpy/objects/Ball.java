/*
 * Draws the player's ball each frame from the state a PlayerController reports, and adds its
 * sounds and particle bursts. update reads position, transition, jump and velocity state from the
 * controller. It picks between the plain ball mesh and an animated mesh shown while entering or
 * leaving, tints and re-ids the ball while jumping, rolls it by its velocity, and spawns sparks or
 * glass shards through the level's ParticlePool. Per-instance flags make each one-off sound or
 * burst fire once, and rearm it when the matching state ends. The static vectors are shared by
 * every Ball instance.
 */
package raft.jumpy.objects;

import com.peldanex.core.Loader;
import com.peldanex.core.Object3D;
import com.peldanex.core.Color;
import com.peldanex.core.Vector3;
import raft.jumpy.Direction;
import raft.jumpy.PlayerController;
import raft.jumpy.ResourceLoader;

public class Ball extends Actor {
   /**
    * Scratch vectors that are refilled before each use, so no value carries over between calls or
    * instances.
    */
   private static final Vector3 scratchVelocity = new Vector3();
   private static final Vector3 spawnPosition = new Vector3();
   private static final Vector3 positionBuffer = new Vector3();
   /**
    * Constant accelerations handed to particles: glass shards get the upward one and jump sparks
    * the downward one.
    */
   private static final Vector3 riseVelocity = new Vector3(0.0F, 0.05F, 0.0F);
   private static final Vector3 fallVelocity = new Vector3(0.0F, -0.03F, 0.0F);
   private final Vector3 moveVector = new Vector3();
   /**
    * Each flag rearms when its state ends: rollSoundPlayed on exiting, bounceSoundPlayed when no
    * longer airborne, and the hit and spark flags when the jump ends.
    */
   private boolean rollSoundPlayed = false;
   private boolean hitSoundPlayed = false;
   private boolean bounceSoundPlayed = false;
   private boolean sparkPlayed = false;
   final PlayerController ballInput;
   final Object3D ballMesh;
   final Object3D ballAnimMesh;
   final Level stage;

   /**
    * Both meshes are added to the level scene, but only the plain ball starts visible. The
    * animated mesh is built with clamping and posed at progress 1.
    */
   Ball(Level level, PlayerController ballController) {
      this.ballInput = ballController;
      this.ballMesh = Loader.loadSerializedObject(ResourceLoader.openResource("/meshes/ball.ser"));
      this.ballAnimMesh = Loader.loadSerializedObject(ResourceLoader.openResource("/meshes/ball_anim.ser"));
      this.ballMesh.setTexture("ball");
      this.ballMesh.setObjectId(-1);
      this.ballMesh.build();
      this.ballAnimMesh.setTexture("ball");
      this.ballAnimMesh.setObjectId(-1);
      this.ballAnimMesh.getAnimation().enableClamping();
      this.ballAnimMesh.build();
      this.ballAnimMesh.animate(1.0F);
      this.stage = level;
      level.hostLevel.scene.add(this.ballMesh);
      level.hostLevel.scene.add(this.ballAnimMesh);
      this.ballAnimMesh.setEnabled(false);
   }

   public final void update() {
      // The controller fills positionBuffer and returns it; the ball is then drawn 0.02 above the
      // reported position.
      Vector3 ballPosition = this.ballInput.writePosition(positionBuffer);
      ballPosition.y += 0.02F;
      // Translation is reset here and re-applied from the controller position near the end of
      // update, so it never accumulates across frames.
      this.ballMesh.resetTranslation();
      // During a transition hasBall is cleared and rotation frozen, so glass shards and step
      // sounds wait until the plain ball is shown again.
      boolean hasBall = true;
      boolean shouldUpdateRotation = true;
      // while entering or leaving, the animated mesh is shown instead of the ball
      if (this.ballInput.isTransitioning()) {
         shouldUpdateRotation = false;
         float animationProgress;
         if (this.ballInput.isEntering()) {
            if (!this.rollSoundPlayed && this.stage.soundOn) {
               this.rollSoundPlayed = true;
               this.stage.scene.playSound(7);
            }

            animationProgress = this.ballInput.getTransitionProgress();
         } else {
            assert this.ballInput.isExiting();

            this.rollSoundPlayed = false;
            // Exiting plays the animation backwards: a transition progress of 0.25 shows the pose
            // at 0.75.
            animationProgress = 1.0F - this.ballInput.getTransitionProgress();
         }

         this.ballAnimMesh.setEnabled(true);
         this.ballMesh.setEnabled(false);
         this.ballAnimMesh.resetTranslation();
         this.ballAnimMesh.translate(ballPosition);
         // Copying the ball's rotation keeps the animated mesh oriented the way the ball last
         // rolled.
         this.ballAnimMesh.getRotation().setTo(this.ballMesh.getRotation());
         this.ballAnimMesh.animate(animationProgress);
         hasBall = false;
      } else {
         this.ballAnimMesh.setEnabled(false);
         this.ballMesh.setEnabled(true);
      }

      if (this.ballInput.isAirborne()) {
         if (this.stage.soundOn && !this.bounceSoundPlayed) {
            this.bounceSoundPlayed = true;
            this.stage.scene.playSound(11);
         }
      } else {
         this.bounceSoundPlayed = false;
      }

      int ballRenderId;
      // While jumping, the object id falls from 1000 toward 0 as jump time grows. A jump time of
      // 0.25 gives (int)(1000 * 0.75) = 750; outside a jump the id is fixed at 1000. The sort key
      // is reset after each id change.
      if (this.ballInput.isJumping()) {
         this.ballMesh.setColor(Color.RED);
         float ballAlpha = this.ballInput.getJumpTime();
         ballRenderId = (int)(1000.0F * (1.0F - ballAlpha));
         this.ballMesh.setObjectId(ballRenderId);
         this.ballMesh.resetSortKey();
         if (this.stage.ambientOn && !this.sparkPlayed) {
            this.sparkPlayed = true;
            ParticlePool particlePool = this.stage.particles;
            spawnPosition.set(ballPosition.x, ballPosition.y + 0.3F, ballPosition.z);

            // Ten sparks start 0.3 above the ball, with x and z velocity in [-0.7, 0.7), zero y
            // velocity and size 0.2 to 1.7.
            for(int spawnIndex = 0; spawnIndex < 10; ++spawnIndex) {
               scratchVelocity.y = 0.0F;
               scratchVelocity.x = (float)(Math.random() - 0.5D) * 1.4F;
               scratchVelocity.z = (float)(Math.random() - 0.5D) * 1.4F;
               particlePool.spawnParticle(spawnPosition, scratchVelocity, fallVelocity, 1.0F, 992L, "particle_spark", 0.2F + (float)Math.random() * 1.5F, true, 661, Color.RED);
            }
         }

         if (this.stage.soundOn && !this.hitSoundPlayed) {
            this.hitSoundPlayed = true;
            this.stage.scene.playSound(10);
         }
      } else {
         this.sparkPlayed = false;
         this.hitSoundPlayed = false;
         this.ballMesh.resetColor();
         this.ballMesh.setObjectId(1000);
      }

      if (shouldUpdateRotation) {
         float ballVelocityX = this.ballInput.getVelocityX();
         float ballVelocityZ = this.ballInput.getVelocityZ();
         Direction ballFacing = this.ballInput.getFacing();
         // A stationary ball keeps its orientation. Otherwise moveVector is the velocity remapped
         // per facing; facing SOUTH with velocity x 0.3, z 0.4 gives (-0.3, 0, 0.4).
         if (ballVelocityX != 0.0F || ballVelocityZ != 0.0F) {
            // roll axis depends on the direction the ball faces
            switch (ballFacing) {
               case NORTH:
                  this.moveVector.set(ballVelocityX, 0.0F, -ballVelocityZ);
                  break;
               case SOUTH:
                  this.moveVector.set(-ballVelocityX, 0.0F, ballVelocityZ);
                  break;
               case WEST:
                  this.moveVector.set(ballVelocityZ, 0.0F, ballVelocityX);
                  break;
               case EAST:
                  this.moveVector.set(-ballVelocityZ, 0.0F, -ballVelocityX);
                  break;
               default:
                  throw new AssertionError(ballFacing);
            }

            // The angle grows with speed: a moveVector of length 0.5 turns the ball by 0.053333335
            // * 0.5 ≈ 0.0267 in this update.
            float rotationAngle = 0.053333335F * this.moveVector.length();
            this.ballMesh.rotateAxis(this.moveVector, rotationAngle);
         }
      }

      this.ballMesh.translate(ballPosition);
      // Shards need ambient effects on and the plain ball shown. They fire on a queued jump, a
      // launch, or a hard landing while supported; && binds tighter than ||, so the support check
      // applies only to the hard landing.
      if (this.stage.ambientOn && hasBall && (this.ballInput.isJumpQueued() || this.ballInput.isLaunched() || this.ballInput.isLandedHard() && this.ballInput.isSupported())) {
         this.spawnGlassShards();
      }

      // These two sounds have no played flag, so they play again on every update in which their
      // condition holds.
      if (this.stage.soundOn) {
         if (this.ballInput.isLaunched()) {
            this.stage.scene.playSound(5);
         }

         if (hasBall && (this.ballInput.isJumpQueued() || this.ballInput.isStepping())) {
            this.stage.scene.playSound(6);
         }
      }

   }

   /**
    * Spawns six glass shards 0.3 above the controller position. Each has x and z velocity in
    * [-0.5, 0.5), y velocity in (-0.3, 0], and size 0.03 to 0.07.
    */
   private void spawnGlassShards() {
      ParticlePool particlePool = this.stage.particles;
      this.ballInput.writePosition(spawnPosition);
      spawnPosition.y += 0.3F;

      for(int i = 0; i < 6; ++i) {
         scratchVelocity.x = ((float)Math.random() - 0.5F) * 1.0F;
         scratchVelocity.z = ((float)Math.random() - 0.5F) * 1.0F;
         scratchVelocity.y = -(float)Math.random() * 0.3F;
         particlePool.spawnParticle(spawnPosition, scratchVelocity, riseVelocity, 0.5F, 1500L, "particle_glass", 0.03F + (float)Math.random() * 0.04F, false, 500, Color.WHITE);
      }

   }
}
