/*
 * Drives one exit tile by mirroring its open flag into a green glow plane and into the texture of
 * the tile's polygons in the batched level mesh. Class setup builds a single template plane, and
 * in game each tile clones it and shares its mesh data. update syncs the glow and texture on its
 * first call and again whenever the open flag flips. setActive ties the glow to the global
 * highlight switch.
 */
package raft.jumpy.objects;

import com.peldanex.core.Object3D;
import com.peldanex.core.Primitives;
import com.peldanex.core.Color;
import com.peldanex.core.TextureManager;
import raft.jumpy.Tile;

import java.io.IOException;

public class ExitTile extends BaseObject {

  // shared glow box, cloned for every exit tile in game
  private static final Object3D template;

  /**
   * Forces the texture and glow sync on the first update, even when the open state has not changed
   * since construction.
   */
  private boolean firstFrame = true;
  private Object3D exitNode;
  private boolean exitEnabled;

  public ExitTile(LoadPhase loadPhase, raft.jumpy.Level level, Tile data) throws IOException {
    super(level, data);
    assert data.type == 4;
    exitEnabled = data.open;

    switch (loadPhase) {
      case IN_GAME: {
        // Only this phase creates exitNode, which update and setActive both use.
        exitNode = template.clone();
        exitNode.setEnabled(data.open);
        exitNode.translate(data.x, data.y, data.z);
        exitNode.shareDataWith(template);
        exitNode.disableCollision();
        level.scene.add(exitNode);

        break;
      }
      case PRE_GAME_OBJECT: {
        Object3D model = MeshCache.getInstance().getTileMesh(data);
        model.commitTransform();
        model.translate(data.x, data.y, data.z);
        model.setUserData(data);
        model.setTexture(exitEnabled ? "tile_EXIT" : "tile_EXIT_DISABLED");

        level.scene.add(model);

        break;
      }
      case PRE_GAME_GLOW: {
        break;
      }
      default:
        throw new AssertionError(loadPhase);
    }

  }

  static {
    template = Primitives.createPlane(1.2f);
    // The offset is baked into the vertices and the translation cleared, so clones start at the
    // origin and only the tile position is added.
    template.translate(0f, -0.4f, 0f);
    template.applyTransform();
    template.resetTranslation();
    template.setTexture("glow_green");
    template.getMesh().compact();
    template.enableLocalRotation();
    template.setObjectId(909);
    template.setPriority(1);
    template.disableCollision();
    template.setColor(Color.GREEN);

    template.prepareBuild();
    template.build();
  }

  @Override
  public final void update() {
    if (firstFrame) {
      firstFrame = false;
      exitNode.setEnabled(world.highlightOn && exitEnabled);

      int frame = TextureManager.getInstance().getTextureId(exitEnabled ? "tile_EXIT" : "tile_EXIT_DISABLED");
      world.setBatchItemFrame(data.getIndex(), frame);
    }

    if (exitEnabled != data.open) {
      exitEnabled = data.open;

      exitNode.setEnabled(exitEnabled && world.highlightOn);

      int frame = TextureManager.getInstance().getTextureId(exitEnabled ? "tile_EXIT" : "tile_EXIT_DISABLED");
      world.setBatchItemFrame(data.getIndex(), frame);
    }
  }

  @Override
  protected final void setActive(boolean active) {
    exitNode.setEnabled(active && exitEnabled);
  }
}
