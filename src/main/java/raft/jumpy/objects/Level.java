/*
 * Owns a level's in-game state: batched tile and item meshes loaded by level number, one behaviour
 * object per tile and item, the ball, a particle pool and a highlight mesh over the current tile.
 * update runs once per frame. It updates objects, items and ball, moves and retextures the
 * highlight, steps particles, then rebuilds only the batches marked dirty. Behaviour objects
 * change batched geometry through showSlot, showBatch, hideSlot and the other package methods,
 * which set the dirty flags that update later clears.
 */
package raft.jumpy.objects;

import com.peldanex.core.Object3D;
import com.peldanex.core.PolygonHelper;
import com.peldanex.core.Vector3;
import raft.jumpy.ArrayPair;
import raft.jumpy.LevelLoader;
import raft.jumpy.ObjectUtil;
import raft.jumpy.Settings;
import raft.jumpy.Tile;
import raft.jumpy.WidgetFactory;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class Level {

  private static final Vector3 zeroVector;
  private static final Vector3 downVector;

  private MeshPool overlay;
  /**
   * Feature switches read directly by tiles and items; highlightFrozen stops the highlight mesh
   * from following the current tile.
   */
  boolean ambientOn = true, highlightOn = true, soundOn = true, highlightFrozen = true;
  private boolean started = false;
  private Tile lastTile = null;

  private final List sceneNodes = new LinkedList();

  final raft.jumpy.Level hostLevel;
  final WidgetFactory scene;
  final raft.jumpy.Board world;
  final Ball ball;
  final ParticlePool particles;

  /**
   * Parallel per-batch arrays: index i of each describes the same tile batch, and tileBatchOf maps
   * a tile index to its batch.
   */
  private MeshPartAnimator[] tileAnimators;
  private Object3D[] tileBatches;
  private boolean[] tileDirty;
  private ArrayPair[] tileBounds;
  private short[] tileBatchOf;

  /**
   * Same layout for items, reached from an item index through itemBatchOf.
   */
  private MeshPartAnimator[] itemAnimators;
  private Object3D[] itemBatches;
  private boolean[] itemDirty;
  private ArrayPair[] itemBounds;
  private short[] itemBatchOf;

  private Object3D staticMesh;
  private ArrayPair staticBounds;

  // these can contain null for void tiles and collected items
  final BaseObject[] objects;
  final Item[] items;

  final Object3D highlightMesh;

  private String highlightName;

  private Vector3 offset = new Vector3();
  private Vector3 tempA = new Vector3();
  private Vector3 tempB = new Vector3();

  public Level(raft.jumpy.Level hostLevel, WidgetFactory scene, int levelNumber, boolean particleEnabled, boolean uiEnabled, boolean sound) throws IOException {

    this.hostLevel = hostLevel;
    this.scene = scene;
    this.world = hostLevel.board;
    this.highlightFrozen = false;
    this.ambientOn = particleEnabled;
    this.highlightOn = uiEnabled;
    this.soundOn = sound;

    // LOW keeps 100 particles and MEDIUM raises it to 500; any other detail level trips the
    // assertion, or keeps 100 with assertions off.
    int particleCount = 100;
    switch (Settings.detailLevel) {
      case LOW:
        break;
      case MEDIUM:
        particleCount = 500;
        break;
      default:
        assert false : Settings.detailLevel;
    }

    particles = new ParticlePool(hostLevel.scene, particleCount);

    if (world.hasFlaggedTiles()) {
      // number of tile batches needed for this level
      int batchCount = (world.getFlaggedTileCount() - 1) / 10 + 1;

      // Ceiling division at 10 tiles per batch: 25 flagged tiles give (24 / 10) + 1 = 3 batches.
      tileAnimators = new MeshPartAnimator[batchCount];
      tileBatches = new Object3D[batchCount];
      tileDirty = new boolean[batchCount];
      tileBounds = new ArrayPair[batchCount];

      for (int i = 0; i < batchCount; i++) {
        tileBatches[i] = LevelLoader.loadTileLayer(levelNumber, i);
        tileBatches[i].commitTransform();
        tileBounds[i] = LevelLoader.loadTileIndices(levelNumber, i);
        tileAnimators[i] = new MeshPartAnimator(tileBounds[i]);

        // The animator becomes the mesh's vertex controller, so part moves made through it reach
        // the geometry when update applies the controller.
        tileBatches[i].getMesh().setVertexController(tileAnimators[i]);

        hostLevel.scene.add(tileBatches[i]);
        sceneNodes.add(tileBatches[i]);

        tileBatchOf = LevelLoader.loadTileBatchIndices(levelNumber);
      }
    }

    if (world.hasItemsAdded()) {
      // Items go 15 per batch: 31 items give (30 / 15) + 1 = 3 batches.
      int batchCount = (world.getAllItems().size() - 1) / 15 + 1;
      itemAnimators = new MeshPartAnimator[batchCount];
      itemBatches = new Object3D[batchCount];
      itemDirty = new boolean[batchCount];
      itemBounds = new ArrayPair[batchCount];

      for (int i = 0; i < batchCount; i++) {
        itemBatches[i] = LevelLoader.loadItemLayer(levelNumber, i);
        itemBatches[i].commitTransform();
        itemBounds[i] = LevelLoader.loadItemIndices(levelNumber, i);
        itemAnimators[i] = new MeshPartAnimator(itemBounds[i]);

        itemBatches[i].getMesh().setVertexController(itemAnimators[i]);

        hostLevel.scene.add(itemBatches[i]);
        sceneNodes.add(itemBatches[i]);

        itemBatchOf = LevelLoader.loadItemBatchIndices(levelNumber);
      }
    }

    staticMesh = LevelLoader.loadStaticTiles(levelNumber);
    staticBounds = LevelLoader.loadStaticTileIndices(levelNumber);
    staticMesh.commitTransform();
    hostLevel.scene.add(staticMesh);
    sceneNodes.add(staticMesh);

    /*
     * Create objects for each level tile and item
     * void tiles and collected items are represented by nulls
     * it is necessary to loop through all tiles and never skip a tile
     * so that the indices match up with the tile and item indices
     */

    ObjectFactory factory = new ObjectFactory(scene, hostLevel);
    List objList = new LinkedList();
    List itemList = new LinkedList();

    for (Tile tile : (List<Tile>) world.getAllTiles()) {
      BaseObject object = factory.createObject(tile, LoadPhase.IN_GAME);
      objList.add(object);

      if (object != null) {
        // Behaviours are built against the host level, and this objects.Level is wired in
        // afterwards, before the first update.
        object.world = this;
      }
    }

    for (raft.jumpy.Item item : (List<raft.jumpy.Item>) world.getAllItems()) {
      Item itemObj = factory.createItem(item, LoadPhase.IN_GAME);
      itemList.add(itemObj);

      if (itemObj != null) {
        itemObj.level = this;
      }
    }

    // The arrays keep tile and item order, so objects[t.getIndex()] finds the behaviour for tile
    // t.
    objects = (BaseObject[]) objList.toArray(new BaseObject[0]);
    items = (Item[]) itemList.toArray(new Item[0]);
    ball = new Ball(this, hostLevel.display);

    highlightMesh = ObjectFactory.getHighlightMesh();
    hostLevel.scene.add(highlightMesh);
  }

  static {
    zeroVector = new Vector3();
    downVector = new Vector3(0f, -1f, 0f);
  }

  /**
   * Updates the state of this level. This method should be
   * called once per frame.
   */
  public final void update() {
    for (BaseObject obj : objects) {
      if (obj != null) {
        obj.update();
      }
    }

    for (Item item : items) {
      if (item != null) {
        item.update();
      }
    }

    ball.update();

    // The highlight hides when there is no current tile. Otherwise it sits on that tile, with a
    // texture chosen by type code and, for the types that can open, by the open flag.
    if (!highlightFrozen) {
      Tile t = hostLevel.getCurrentTile();
      if (t == null) {
        highlightMesh.setEnabled(false);
      }
      else {
        highlightMesh.setEnabled(true);
        highlightMesh.resetTranslation();
        highlightMesh.translate(t.x, t.y, t.z);

        String textureName;

        switch (t.type) {
          case 1:
          case 2:
            textureName = "tile_REGULAR_highlight";
            break;

          case 128:
            textureName = t.open ?
                    "tile_MAGNET_highlight" :
                    "tile_MAGNET_DISABLED_highlight";
            break;

          case 4:
            textureName = t.open ?
                    "tile_EXIT_highlight" :
                    "tile_EXIT_DISABLED_highlight";
            break;

          case 64:
            textureName = t.open ?
                    "tile_TELEPORT_highlight" :
                    "tile_TELEPORT_DISABLED_highlight";
            break;

          case 8:
            textureName = "tile_JUMPER_highlight";
            break;

          case 32:
            textureName = "tile_LAVA_highlight";
            break;

          case 256:
            textureName = t.open ? "tile_LAVA_highlight" : "tile_REGULAR_highlight";
            break;

          case 16:
            textureName = "tile_GLASS_highlight";
            break;

          default:
            textureName = null;
            assert false : "tile type: " + t.type;
        }

        // The texture is set only when the name changes, so it is not reassigned every frame.
        if (!ObjectUtil.equalsNullSafe(textureName, highlightName)) {
          highlightName = textureName;
          highlightMesh.setTexture(textureName);
        }

        // The cast relies on this index holding the behaviour built from the same tile; the
        // highlight is shifted by that glass tile's sink offset.
        if (t.type == 16) {
          GlassTile obj = (GlassTile) objects[t.getIndex()];
          highlightMesh.resetTranslation();
          highlightMesh.translate(t.x, t.y, t.z);
          highlightMesh.translate(0f, obj.glassOffset, 0f);
        }
      }
    }

    // Particles are stepped only while ambient effects are on; setAmbient kills them when switched
    // off.
    if (ambientOn) {
      particles.updateAll();
    }

    // Each dirty batch is rebuilt once, however many parts changed during the frame, and then its
    // flag is cleared. Null arrays mean the level has no tile or item batches.
    if (tileDirty != null) {
      for (int batchIndex = 0; batchIndex < tileDirty.length; batchIndex++) {
        if (tileDirty[batchIndex]) {
          tileBatches[batchIndex].getMesh().applyVertexController();
          tileBatches[batchIndex].finishBuild();
          tileDirty[batchIndex] = false;
        }
      }
    }

    if (itemDirty != null) {
      for (int batchIndex = 0; batchIndex < itemDirty.length; batchIndex++) {
        if (itemDirty[batchIndex]) {
          itemBatches[batchIndex].getMesh().applyVertexController();
          itemBatches[batchIndex].finishBuild();
          itemDirty[batchIndex] = false;
        }
      }
    }
  }

  /**
   * Only a change from on to off clears the live particles; switching on again just resumes
   * spawning and updates.
   */
  public final void setAmbient(boolean enable) {
    if (ambientOn != enable) {
      if (!enable) {
        particles.killAll();
      }
    }

    ambientOn = enable;
  }

  public final void setHighlight(boolean on) {
    // Objects are told only when the flag changes.
    if (highlightOn != on) {
      for (BaseObject obj : objects) {
        if (obj != null) {
          obj.setActive(on);
        }
      }
      for (Item item : items) {
        if (item != null) {
          item.setActive(on);
        }
      }

      ball.setActive(on);
    }

    highlightOn = on;
  }

  /**
   * The item index maps through itemBatchOf to its batch, and the rebuild waits for the next
   * update through the dirty flag.
   */
  final void showSlot(int itemIndex) {
    int batchIndex = itemBatchOf[itemIndex];
    itemAnimators[batchIndex].liftPart(itemIndex);
    itemDirty[batchIndex] = true;
  }

  /**
   * Lifts one tile's part out of its batch, with the same deferred rebuild.
   */
  final void showBatch(int tileIndex) {
    int batchIndex = tileBatchOf[tileIndex];
    tileAnimators[batchIndex].liftPart(tileIndex);
    tileDirty[batchIndex] = true;
  }

  final void showBatchItem(int tileIndex, int itemIndex) {
    int batchIndex = tileBatchOf[tileIndex];
    tileAnimators[batchIndex].lowerPart(tileIndex, itemIndex);
    tileDirty[batchIndex] = true;
  }

  final void hideBatchItem(int tileIndex, int itemIndex) {
    int batchIndex = tileBatchOf[tileIndex];
    tileAnimators[batchIndex].raisePart(tileIndex, itemIndex);
    tileDirty[batchIndex] = true;
  }

  /**
   * Advances the tile's part one step per call; GlassTile calls it on each of its first 48 sinking
   * updates.
   */
  final void hideSlot(int tileIndex) {
    int batchIndex = tileBatchOf[tileIndex];
    tileAnimators[batchIndex].advancePart(tileIndex);
    tileDirty[batchIndex] = true;
  }

  /**
   * Retextures the tile's polygons at once rather than through the dirty flag. tileBounds.second
   * holds polygon start offsets, so with second[5] = 40 and second[6] = 48, tile 5 owns polygons
   * 40 to 47.
   */
  final void setBatchItemFrame(int tileIndex, int newTexture) {
    int batchIndex = tileBatchOf[tileIndex];
    int pos = tileBounds[batchIndex].second[tileIndex];
    int finalPos = tileBounds[batchIndex].second[tileIndex + 1];

    PolygonHelper polygons = tileBatches[batchIndex].getPolygonHelper();
    for (; pos < finalPos; pos++) {
      polygons.setPolygonTexture(pos, newTexture);
    }

    tileBatches[batchIndex].finishBuild();
  }

  /**
   * Created on the first request and reused afterwards.
   */
  public final MeshPool getOverlay() {
    if (overlay == null) {
      overlay = new MeshPool(hostLevel.scene);
    }

    return overlay;
  }
}
