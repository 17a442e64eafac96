package raft.jumpy.objects;

import com.peldanex.core.Object3D;
import com.peldanex.core.Primitives;
import com.peldanex.core.Vector3;
import raft.jumpy.Level;
import raft.jumpy.Tile;

import java.io.IOException;

public class MagnetTile extends BaseObject {

  private static final Vector3 magnetOffset = new Vector3(0.0F, 4f, 0f);

  private static final Object3D circleMesh =
      Primitives.createPlane(0.9f);

  static {
    // Set texture, id, rotation and priority of the magnet circles.
    circleMesh.setTexture("tile_MAGNET_CIRCLE");
    circleMesh.setObjectId(1000);
    circleMesh.rotateX((float) Math.PI / 2);
    circleMesh.applyScale();
    circleMesh.resetRotation();
    circleMesh.setPriority(1);

    // Disable collisions.
    circleMesh.disableCollision();
    circleMesh.prepareBuild();
    circleMesh.build();
  }

  private boolean attached;

  private float height = 6;

  private int spawnTimer = 0;

  private Object3D[] attachedMeshes = new Object3D[6];

  private boolean firstFrame = true;

  public MagnetTile(LoadPhase phase, Level world, Tile data) throws IOException {
    super(world, data);

    // Type 128 is the magnet key used by MeshCache.
    assert data.type == 128;

    switch (phase) {
      case IN_GAME:
        Tile baseTile = world.board.getTopTileAt(data.x, data.y, data.z);
        if (baseTile != null) {
          // Height is the gap between this tile and the board tile at the same coordinates; it
          // stays 6 when none is found.
          height = data.y - baseTile.y;
        }
        break;

      case PRE_GAME_OBJECT:
        // Create the magnet tile.
        Object3D tile = new Object3D(MeshCache.getInstance().getTileMesh(data), false);
        tile.translate(data.x, data.y, data.z);
        tile.applyTransform();
        tile.resetTranslation();

        // Create a disabled tile.
        Object3D disabled = tile.clone();
        disabled.setTexture("tile_MAGNET_DISABLED");

        // Merge the two meshes and add them to the scene.
        Object3D attached = Object3D.merge(tile, disabled);
        attached.setUserData(data);
        world.scene.add(attached);
        break;

      case PRE_GAME_GLOW:
        // Ignore.
        break;

      default:
        throw new AssertionError(phase);
    }
  }

  @Override
  public final void update() {
    if (attached != data.open || firstFrame) {
      firstFrame = false;

      // Animate part of the base block.
      attached = data.open;
      // Opening lowers the second half of the base tile's part and raises the first; closing does
      // the reverse. firstFrame forces this once so the block starts in a consistent state.
      world.showBatchItem(data.getIndex(), attached ? 1 : 2);
      world.hideBatchItem(data.getIndex(), attached ? 2 : 1);

      // Recycle all current meshes when disabling.
      if (!attached) {
        MeshPool pool = world.getOverlay();
        int i = -1;
        // Only the first six slots are scanned on each pass, but the array can grow in addMesh, so
        // every slot is checked for null.
        for (Object3D mesh : attachedMeshes) {
          ++i;
          if (mesh != null) {
            pool.recycle(mesh);
            assert attachedMeshes[i] == mesh;
            attachedMeshes[i] = null;
          }
        }
      }
    }

    if (attached && world.highlightOn) {
      MeshPool pool = world.getOverlay();
      // Spawn a circle every 250 timer units.
      if ((spawnTimer -= 16) < 0) {
        spawnTimer += 250;

        // Take an enabled mesh from the pool.
        Object3D mesh = pool.obtain(circleMesh);

        // Place the mesh at the base of the magnet.
        mesh.resetTranslation();
        // Circles start height units below the magnet, at the base tile's top when one was found
        // in IN_GAME, otherwise 6 below.
        mesh.translate(data.x, data.y - height, data.z);
        addMesh(mesh);
      }

      // Move the particles and kill ones that ran too far.
      int i = -1;
      for (Object3D particle : attachedMeshes) {
        ++i;
        if (particle != null) {
          // Constant speed.
          particle.translate(0, 0.075f, 0);

          // Kill particle after reaching the top of the magnet.
          float y = particle.getTranslation(magnetOffset).y;
          // dist shrinks as the circle rises; once it goes negative the circle has passed data.y
          // and goes back to the pool.
          float dist = data.y - y;
          if (dist < 0) {
            pool.recycle(particle);
            assert attachedMeshes[i] == particle;
            attachedMeshes[i] = null;
          } else {
            // With dist = 6 the factor is 1; with dist = 3 it is 0.7. The scale is applied to the
            // current scale every frame, so shrinking compounds.
            particle.scale(1 - (6 - dist) / 10);
            // Object id grows from 0 at dist 6 to 3000 at dist 0, likely ordering draw as the
            // circle rises.
            particle.setObjectId((int) ((6 - dist) * 1000 / 2));
          }
        }
      }
    }
  }

  /**
   * Puts the mesh in the first free slot; when all are taken, the array doubles (6 to 12) and the
   * mesh goes at the old length.
   */
  private void addMesh(Object3D mesh) {
    int i = 0;
    for (Object3D existing : attachedMeshes) {
      if (existing == null) {
        attachedMeshes[i] = mesh;
        return;
      }
      ++i;
    }

    // Resize and add new mesh.
    Object3D[] bigger = new Object3D[attachedMeshes.length * 2];
    System.arraycopy(attachedMeshes, 0, bigger, 0, attachedMeshes.length);
    bigger[attachedMeshes.length] = mesh;
    attachedMeshes = bigger;
  }

  // Recycle attached particle meshes when deactivated.
  @Override
  protected final void setActive(boolean active) {
    int i, j;
    if (!active) {
      MeshPool pool = world.getOverlay();
      for (i = 0, j = 0; j < attachedMeshes.length; ++j) {
        if (attachedMeshes[j] != null) {
          pool.recycle(attachedMeshes[j]);
          attachedMeshes[i] = null;
        }
        ++i;
      }
    }

  }

}
