/*
 * Builds prototype tile and item models once, caches them by integer type, and returns a clone for
 * each request. Models come from .3ds files at fixed relative paths, or from a primitive box. Tile
 * variants are clones of one base mesh that differ only in texture. The cache is created lazily as
 * a process-wide single instance.
 */
package raft.jumpy.objects;

import com.peldanex.core.Object3D;
import com.peldanex.core.Primitives;
import raft.jumpy.Item;
import raft.jumpy.ModelLoader;
import raft.jumpy.Tile;
import raft.jumpy.UniqueKeyMap;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

/** Storage for prototype models. */
public final class MeshCache {

  /**
   * Raw maps keyed by the boxed int type code; tile codes and item codes are kept apart because
   * both use 1, 2 and 4.
   */
  private final Map tileMeshes = new UniqueKeyMap();

  private final Map itemMeshes = new UniqueKeyMap();

  // Singleton pattern.
  private static MeshCache instance;

  /** @return the only instance in the game. */
  public synchronized static MeshCache getInstance() throws IOException {
    // The method is synchronized, so threads calling it at the same time cannot create two caches.
    // If the constructor throws IOException, instance stays null and the next call tries to load
    // again.
    if (instance == null) {
      instance = new MeshCache();
    }
    return instance;
  }

  private MeshCache() throws IOException {
    // Setup the prototype tile models.
    Object3D baseTile;
    Object3D lava;
    Object3D magnet;
    Object3D regularTile;
    Object3D startTile;
    Object3D exit;
    Object3D jumper;
    Object3D glass;
    Object3D teleport;

    // Load the base model.
    baseTile = ModelLoader.loadModel(new FileInputStream("../Jumpy/local/meshes/tile.3ds"), 1.0f);
    // The base mesh gets object id -1 before it is cloned, so each tile variant starts from that
    // id.
    baseTile.setObjectId(-1);

    glass = ModelLoader.loadModel(new FileInputStream("../Jumpy/local/meshes/tile_glass.3ds"), 1.0f);
    glass.setObjectId(-1);
    glass.setTexture("tile_GLASS");
    // Glass is loaded from its own model, so it is built and registered apart from the cloned
    // variants.
    glass.build();
    tileMeshes.put(16, glass);

    baseTile.setTexture("tile_REGULAR");
    // Textured and built once; each variant below is a clone that only swaps the texture.
    baseTile.build();

    // Specialized versions of the different tiles.
    exit = baseTile.clone();
    exit.setTexture("tile_EXIT");
    tileMeshes.put(4, exit);

    jumper = baseTile.clone();
    jumper.setTexture("tile_JUMPER");
    tileMeshes.put(8, jumper);

    lava = baseTile.clone();
    lava.setTexture("tile_LAVA");
    tileMeshes.put(32, lava);
    // Types 32 and 256 share one prototype. getTileMesh clones on every call, so callers never
    // share an instance.
    tileMeshes.put(256, lava);

    magnet = baseTile.clone();
    magnet.setTexture("tile_MAGNET");
    tileMeshes.put(128, magnet);

    regularTile = baseTile.clone();
    regularTile.setTexture("tile_REGULAR");
    tileMeshes.put(1, regularTile);

    startTile = baseTile.clone();
    // The start tile uses the regular texture but has its own prototype under type 2.
    startTile.setTexture("tile_REGULAR");
    tileMeshes.put(2, startTile);

    teleport = baseTile.clone();
    teleport.setTexture("tile_TELEPORT");
    tileMeshes.put(64, teleport);

    // Load the other prototype models.
    Object3D diamond;
    Object3D key;
    Object3D box;

    diamond = ModelLoader.loadModel(new FileInputStream("../Jumpy/local/meshes/item_diamond.3ds"), 3.0f);
    diamond.setTexture("item_DIAMOND");
    diamond.build();
    diamond.setObjectId(-1);
    itemMeshes.put(1, diamond);
    // Prints the diamond and key polygon and vertex counts to standard output at load time.
    System.out.println("diamond poly size: " + diamond.getPolygonHelper().getPolygonCount());
    System.out.println("diamond vert unique size: " + (diamond.getMesh().getUniqueVertexCount() - 8));

    key = ModelLoader.loadModel(new FileInputStream("../Jumpy/local/meshes/item_key.3ds"), 1.5f);
    key.setTexture("item_KEY");
    key.build();
    itemMeshes.put(2, key);
    System.out.println("key size: " + key.getPolygonHelper().getPolygonCount());
    System.out.println("kery vert size: " + key.getMesh().getVertexCount());

    box = Primitives.createBox();

    // Rotate the box by 45 degrees around the Y axis.
    box.rotateY((float) Math.PI / 4);
    box.applyScale();
    box.resetRotation();
    box.translate(0, 0.125f, 0);
    box.applyTransform();
    box.resetTranslation();

    box.sortPolygonsByLight();

    box.setTexture("item_BOX");
    box.build();
    itemMeshes.put(4, box);
  }

  /** @return a clone of the tile prototype */
  public final Object3D getTileMesh(Tile tile) {
    // The Tile's type field picks the prototype, for example type 128 gives a clone of the magnet
    // mesh.
    return ((Object3D) tileMeshes.get(tile.type)).clone();
  }

  /** @return a clone of the item prototype */
  public final Object3D getItemMesh(Item item) {
    return ((Object3D) itemMeshes.get(item.type)).clone();
  }

}
