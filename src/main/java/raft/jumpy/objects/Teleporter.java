/*
 * Shows a teleporter tile's open or disabled texture and a blue glow, and plays a sound when it
 * opens. In the IN_GAME phase each instance clones a shared static glow plane. update then syncs
 * the glow and the level's batch texture with the tile's open flag, holding the glow for a
 * countdown after the tile closes. sfxPlayed is static, so all teleporters share one sound-played
 * flag.
 */
package raft.jumpy.objects;

import com.peldanex.core.Object3D;
import com.peldanex.core.Primitives;
import com.peldanex.core.Color;
import com.peldanex.core.TextureManager;
import raft.jumpy.Tile;

import java.io.IOException;

public class Teleporter extends BaseObject {
   private static final Object3D glowMesh = Primitives.createPlane(0.6F);
   /**
    * Once one teleporter plays the open sound, others that open stay silent until some teleporter
    * closes or runs its first update.
    */
   private static boolean sfxPlayed;
   private int resetCountdown;
   private boolean coolingDown = false;
   private boolean firstFrame = true;
   private boolean active;
   private Object3D glowInstance;

   static {
      glowMesh.translate(0.0F, -0.2F, 0.0F);
      glowMesh.applyTransform();
      glowMesh.resetTranslation();
      glowMesh.setTexture("glow_white");
      glowMesh.getMesh().compact();
      glowMesh.enableLocalRotation();
      glowMesh.setObjectId(833);
      glowMesh.setPriority(1);
      glowMesh.disableCollision();
      glowMesh.setColor(Color.BLUE);
      glowMesh.prepareBuild();
      glowMesh.build();
      sfxPlayed = false;
   }

   public Teleporter(LoadPhase loadPhase, raft.jumpy.Level level, Tile data) throws IOException {
      super(level, data);
      assert data.type == 64;

      this.active = data.open;
      switch(loadPhase) {
         case IN_GAME:
            // glowInstance is set only in this phase, so update and setActive need an instance
            // built for IN_GAME.
            this.glowInstance = glowMesh.clone();
            this.glowInstance.setEnabled(data.open);
            this.glowInstance.translate(data.x, data.y, data.z);
            this.glowInstance.shareDataWith(glowMesh);
            this.glowInstance.disableCollision();
            level.scene.add(this.glowInstance);
            break;
         case PRE_GAME_OBJECT:
            Object3D baseMesh = MeshCache.getInstance().getTileMesh(data);
            baseMesh.translate(data.x, data.y, data.z);
            level.scene.add(baseMesh);
            baseMesh.setUserData(data);
            break;
         case PRE_GAME_GLOW:
            break;
         default:
            throw new AssertionError(loadPhase);
      }

   }

   @Override
   public final void update() {
      // The first update applies the initial glow and texture from the tile's current state.
      if (this.firstFrame) {
         this.firstFrame = false;
         sfxPlayed = false;
         this.glowInstance.setEnabled(this.world.highlightOn && this.active);
         int shapeId = TextureManager.getInstance().getTextureId(this.active ? "tile_TELEPORT" : "tile_TELEPORT_DISABLED");
         this.world.setBatchItemFrame(this.data.getIndex(), shapeId);
      }

      // after closing, the glow stays for 100 updates before the tile turns disabled
      if (this.coolingDown) {
         --this.resetCountdown;
         if (this.resetCountdown <= 0) {
            this.glowInstance.setEnabled(false);
            this.world.setBatchItemFrame(this.data.getIndex(), TextureManager.getInstance().getTextureId("tile_TELEPORT_DISABLED"));
            this.coolingDown = false;
         }
      } else if (this.active != this.data.open) {
         this.active = this.data.open;
         if (this.active) {
            this.glowInstance.setEnabled(this.world.highlightOn);
            this.world.setBatchItemFrame(this.data.getIndex(), TextureManager.getInstance().getTextureId("tile_TELEPORT"));
            this.coolingDown = false;
            if (!sfxPlayed && this.world.soundOn) {
               sfxPlayed = true;
               this.world.scene.playSound(9);
            }
         } else {
            this.coolingDown = true;
            // For 100 updates the glow and open texture stay; then the tile switches to disabled.
            this.resetCountdown = 100;
            sfxPlayed = false;
         }
      }

   }

   @Override
   protected final void setActive(boolean active) {
      // The glow shows only when asked for and the teleporter is open.
      this.glowInstance.setEnabled(active && this.active);
   }
}
