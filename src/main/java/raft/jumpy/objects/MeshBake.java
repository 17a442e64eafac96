package raft.jumpy.objects;

import com.peldanex.core.KeyframeTrack;
import com.peldanex.core.TextureManager;
import com.peldanex.core.Texture;
import com.peldanex.core.Object3D;
import com.peldanex.core.Primitives;
import raft.jumpy.LevelInfo;
import raft.jumpy.LevelLoader;
import raft.jumpy.ResourceLoader;
import raft.jumpy.Tile;
import raft.jumpy.WidgetFactory;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.function.IntPredicate;

/**
 * The mesh bake, run by the build: writes the meshes that Level, Ball, BallScene and Skybox load.
 * Each shipped level's tiles and items are created in the PRE_GAME_OBJECT phase (MeshCache reads
 * its models from ../Jumpy/local/meshes, so it runs where that path resolves) and merged into the
 * static, tile and item batches, with the index files in LevelLoader's formats.
 */
public final class MeshBake {

  /**
   * Box polygon p takes entry p / 2, so polygons 0 and 1 share the first face; the order follows
   * the box's polygons.
   */
  private static final String[] SKYBOX_FACES = { "SB_BACK.JPG", "SB_FRONT.JPG", "SB_TOP.JPG", "SB_BOTTO.JPG", "SB_LEFT.JPG", "SB_RIGHT.JPG" };

  /** @param args the classes folder the meshes are written into */
  public static void main(String[] args) throws IOException {
    // args[0] is required; without it the bake stops with ArrayIndexOutOfBoundsException.
    File out = new File(args[0]);
    // Textures are registered before any mesh is built, so the baked texture ids match the game's.
    WidgetFactory textures = registerTextures();

    for (LevelInfo info : LevelLoader.loadLevelList(Locale.ENGLISH)) {
      // Zero-padded to three digits: level 7 is written to levels/007.
      File dir = new File(out, String.format("levels/%03d", info.levelNumber));
      dir.mkdirs();
      bakeLevel(textures, info.levelNumber, dir);
    }

    File meshes = new File(out, "meshes");
    meshes.mkdirs();
    Object3D ball = Primitives.createBox();
    ball.scale(0.6f);
    // applyScale bakes the 0.6 into the vertices, so the written ball carries no pending scale.
    ball.applyScale();
    ball.resetRotation();
    write(new File(meshes, "ball.ser"), ball);

    // The ball sinking into its tile, played forwards on entering and backwards on leaving.
    KeyframeTrack sinking = new KeyframeTrack(4);
    for (int i = 0; i < 4; i++) {
      Object3D frame = new Object3D(ball, false);
      // Each step shrinks the frame by 0.3 and moves it 0.1: scales 1, 0.7, 0.4, 0.1 at offsets 0,
      // 0.1, 0.2, 0.3.
      frame.scale(1 - i * 0.3f);
      frame.translate(0, i * 0.1f, 0);
      frame.applyScale();
      // Scale and translation both go into the frame's mesh, since only the mesh is kept as a
      // keyframe.
      frame.applyTransform();
      sinking.addFrame(frame.getMesh());
    }
    // Spans all four frames; changing the frame count means changing this range too.
    sinking.addSubSequence("enter", 0, 4);
    Object3D ballAnimation = new Object3D(ball, false);
    ballAnimation.setAnimation(sinking);
    write(new File(meshes, "ball_anim.ser"), ballAnimation);

    Object3D skybox = Primitives.createBox();
    skybox.scale(200);
    skybox.applyScale();
    skybox.resetRotation();
    // Assumes the box has exactly 12 polygons, two per face: polygon 5 takes SKYBOX_FACES[2].
    for (int polygon = 0; polygon < 12; polygon++) {
      skybox.getPolygonHelper().setPolygonTexture(polygon, TextureManager.getInstance().getTextureId(SKYBOX_FACES[polygon / 2]));
    }
    write(new File(meshes, "skybox.ser"), skybox);
  }

  /**
   * Registers the textures as the game registers them, so that texture ids match the game's.
   *
   * @return the factory that registered them; it plays no sounds
   */
  public static WidgetFactory registerTextures() {
    // null goes to the factory's constructor; each texture is added to the TextureManager under
    // its name as it is created.
    WidgetFactory textures = new WidgetFactory(null) {
      @Override
      public void playSound(int no) {
      }

      @Override
      public Texture createElement(String name, String resource, boolean alpha, boolean mipmaps) {
        Texture texture = new Texture(ResourceLoader.openResource(resource), alpha);
        TextureManager.getInstance().add(name, texture);
        return texture;
      }
    };
    textures.loadTextures("rock");
    return textures;
  }

  private static void bakeLevel(WidgetFactory textures, int number, File dir) throws IOException {
    raft.jumpy.Level game = new raft.jumpy.Level(LevelLoader.loadLevel(number, Locale.ENGLISH));
    ObjectFactory factory = new ObjectFactory(textures, game);
    List<Tile> tiles = game.board.getAllTiles();
    List<raft.jumpy.Item> items = game.board.getAllItems();
    for (Tile tile : tiles) {
      factory.createObject(tile, LoadPhase.PRE_GAME_OBJECT);
    }
    for (raft.jumpy.Item item : items) {
      factory.createItem(item, LoadPhase.PRE_GAME_OBJECT);
    }

    // Each view added its model to the scene, tagged with its tile or item; the model's
    // translation goes into a copy of its mesh.
    Object3D[] tileParts = new Object3D[tiles.size()];
    Object3D[] itemParts = new Object3D[items.size()];
    // Every scene object must carry a Tile or an Item as user data; anything else fails the cast.
    for (Object3D model : game.scene.getObjects()) {
      Object3D part = new Object3D(model, false);
      part.applyTransform();
      if (model.getUserData() instanceof Tile) {
        // getIndex must run from 0 to the count minus one, or this store goes out of bounds.
        tileParts[((Tile) model.getUserData()).getIndex()] = part;
      } else {
        itemParts[((raft.jumpy.Item) model.getUserData()).getIndex()] = part;
      }
    }

    // Dynamic tiles go ten to a batch in tile order, items fifteen; the other tiles are static.
    short[] tileBatch = new short[tiles.size()];
    int dynamic = 0;
    for (int t = 0; t < tiles.size(); t++) {
      if (tiles.get(t).isDynamic()) {
        // Only dynamic tiles are counted: the 10th dynamic tile goes to batch 1, whatever static
        // tiles lie between. Static tiles keep 0, so isDynamic tells them apart from batch 0.
        tileBatch[t] = (short) (dynamic++ / 10);
      }
    }
    // Batches 0 to ceil(dynamic / 10) - 1: 23 dynamic tiles give batches 0, 1 and 2.
    for (int b = 0; b * 10 < dynamic; b++) {
      // A final copy, since a lambda can capture only effectively final locals.
      final int batch = b;
      writeBatch(dir, String.format("tiles_%03d.ser", b), String.format("tile_indices_%03d.ser", b), tileParts,
          t -> tiles.get(t).isDynamic() && tileBatch[t] == batch);
    }
    // Written even when every tile is dynamic, then as an empty mesh.
    writeBatch(dir, "static.ser", "static_tile_indices.ser", tileParts, t -> !tiles.get(t).isDynamic());
    if (dynamic > 0) {
      writeShorts(new File(dir, "tile_batch_indices.ser"), tileBatch);
    }

    short[] itemBatch = new short[items.size()];
    for (int i = 0; i < items.size(); i++) {
      // Items are batched by plain index: items 0 to 14 go to batch 0, item 15 to batch 1.
      itemBatch[i] = (short) (i / 15);
    }
    for (int b = 0; b * 15 < items.size(); b++) {
      final int batch = b;
      writeBatch(dir, String.format("items_%03d.ser", b), String.format("item_indices_%03d.ser", b), itemParts,
          i -> itemBatch[i] == batch);
    }
    if (items.size() > 0) {
      writeShorts(new File(dir, "item_batch_indices.ser"), itemBatch);
    }
  }

  /**
   * Merges the chosen parts in index order and writes the mesh, and for every index the vertex
   * and polygon where its part starts, with a trailing end entry.
   */
  private static void writeBatch(File dir, String meshName, String indexName, Object3D[] parts, IntPredicate chosen)
      throws IOException {
    Object3D batch = Object3D.createEmpty();
    // One entry per part plus the end, so part i spans entries i to i + 1; a part not chosen spans
    // nothing, e.g. 36 to 36.
    short[] first = new short[parts.length + 1];
    short[] second = new short[parts.length + 1];
    for (int i = 0; i < parts.length; i++) {
      // Counts must stay within 32767 to fit a short.
      first[i] = (short) batch.getMesh().getUniqueVertexCount();
      second[i] = (short) batch.getPolygonHelper().getPolygonCount();
      if (chosen.test(i)) {
        batch = Object3D.merge(batch, parts[i]);
      }
    }
    first[parts.length] = (short) batch.getMesh().getUniqueVertexCount();
    second[parts.length] = (short) batch.getPolygonHelper().getPolygonCount();
    write(new File(dir, meshName), batch);

    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, indexName)))) {
      // first and second have the same length, so this one count serves both arrays.
      out.writeShort(first.length);
      for (short s : first) {
        out.writeShort(s);
      }
      for (short s : second) {
        out.writeShort(s);
      }
    }
  }

  /**
   * Format: a short count, then each value as a big-endian short.
   */
  private static void writeShorts(File file, short[] values) throws IOException {
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
      out.writeShort(values.length);
      for (short s : values) {
        out.writeShort(s);
      }
    }
  }

  private static void write(File file, Object3D object) throws IOException {
    // Resources close in reverse order, so the object stream is flushed before the file closes.
    try (OutputStream out = new FileOutputStream(file); ObjectOutputStream objects = new ObjectOutputStream(out)) {
      objects.writeObject(object);
    }
  }
}
