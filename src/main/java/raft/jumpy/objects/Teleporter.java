package raft.jumpy.objects;

import com.peldanex.core.ak;
import com.peldanex.core.as;
import com.peldanex.core.at;
import com.peldanex.core.az;
import raft.jumpy.Tile;

import java.io.IOException;

/**
 * Teleporter tile whose glow and tile frame follow the open flag. The glow is added to the scene
 * only in IN_GAME.
 */
public class Teleporter extends BaseObject {
   private static final ak glowMesh = as.a(0.6F);
   /**
    * Shared across all teleporters, so one opening plays the sound once.
    */
   private static boolean sfxPlayed;
   private int resetCountdown;
   private boolean coolingDown = false;
   private boolean firstFrame = true;
   private boolean active;
   private ak glowInstance;

   static {
      glowMesh.a(0.0F, -0.2F, 0.0F);
      glowMesh.u();
      glowMesh.y();
      glowMesh.b("glow_white");
      glowMesh.A().c();
      glowMesh.t();
      glowMesh.a(833);
      glowMesh.b(1);
      glowMesh.n();
      glowMesh.a(at.e);
      glowMesh.d();
      glowMesh.i();
      sfxPlayed = false;
   }

   public Teleporter(LoadPhase loadPhase, raft.jumpy.Level level, Tile data) throws IOException {
      super(level, data);
      assert data.type == 64;

      this.active = data.open;
      switch(loadPhase) {
         case IN_GAME:
            this.glowInstance = glowMesh.C();
            this.glowInstance.a(data.open);
            this.glowInstance.a(data.x, data.y, data.z);
            this.glowInstance.a(glowMesh);
            this.glowInstance.n();
            level.scene.b(this.glowInstance);
            break;
         case PRE_GAME_OBJECT:
            ak baseMesh = MeshCache.getInstance().getTileMesh(data);
            baseMesh.a(data.x, data.y, data.z);
            level.scene.b(baseMesh);
            baseMesh.a(data);
            break;
         case PRE_GAME_GLOW:
            break;
         default:
            throw new AssertionError(loadPhase);
      }

   }

   @Override
   public final void update() {
      // Syncs the visuals on the first update. This needs an IN_GAME instance, because
      // glowInstance is set only there.
      if (this.firstFrame) {
         this.firstFrame = false;
         sfxPlayed = false;
         this.glowInstance.a(this.world.highlightOn && this.active);
         int shapeId = az.a().c(this.active ? "tile_TELEPORT" : "tile_TELEPORT_DISABLED");
         this.world.setBatchItemFrame(this.data.getIndex(), shapeId);
      }

      // after closing, the glow stays for 100 updates before the tile turns disabled
      if (this.coolingDown) {
         --this.resetCountdown;
         if (this.resetCountdown <= 0) {
            this.glowInstance.a(false);
            this.world.setBatchItemFrame(this.data.getIndex(), az.a().c("tile_TELEPORT_DISABLED"));
            this.coolingDown = false;
         }
      } else if (this.active != this.data.open) {
         this.active = this.data.open;
         if (this.active) {
            this.glowInstance.a(this.world.highlightOn);
            this.world.setBatchItemFrame(this.data.getIndex(), az.a().c("tile_TELEPORT"));
            this.coolingDown = false;
            if (!sfxPlayed && this.world.soundOn) {
               sfxPlayed = true;
               this.world.scene.playSound(9);
            }
         } else {
            // Closing starts the countdown. Reopening during the countdown is not checked until it
            // ends.
            this.coolingDown = true;
            this.resetCountdown = 100;
            sfxPlayed = false;
         }
      }

   }

   @Override
   protected final void setActive(boolean active) {
      // The glow requires both the caller's flag and the tile being open.
      this.glowInstance.a(active && this.active);
   }
}
