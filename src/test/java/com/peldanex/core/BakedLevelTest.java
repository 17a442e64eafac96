/*
 * Checks the baked meshes that the level view builds from a game Level. Before each test the
 * shared TextureManager is flushed and textures are registered again, so texture ids are looked up
 * fresh. Every shipped level is loaded and updated once. Level 1 is then played with
 * GameRulesTest.roll, and the test checks how the item vertices rise and how the exit texture ids
 * change.
 */
package com.peldanex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import raft.jumpy.GameRulesTest;
import raft.jumpy.LevelInfo;
import raft.jumpy.LevelLoader;
import raft.jumpy.Settings;
import raft.jumpy.WidgetFactory;
import raft.jumpy.objects.MeshBake;

/** The baked meshes as the game's level view (raft.jumpy.objects.Level) loads and changes them. */
public class BakedLevelTest {

    private WidgetFactory textures;

    @Before
    public void registerTextures() {
        Settings.enabled = false;
        // Flushing the singleton drops textures registered by earlier tests before MeshBake
        // registers its own.
        TextureManager.getInstance().flush();
        textures = MeshBake.registerTextures();
    }

    private raft.jumpy.objects.Level load(raft.jumpy.Level game, int number) throws IOException {
        return new raft.jumpy.objects.Level(game, textures, number, false, true, false);
    }

    @Test
    public void everyShippedLevelLoadsItsBatchesIntoTheScene() throws IOException {
        for (LevelInfo info : LevelLoader.loadLevelList(Locale.ENGLISH)) {
            raft.jumpy.Level game = new raft.jumpy.Level(LevelLoader.loadLevel(info.levelNumber, Locale.ENGLISH));
            load(game, info.levelNumber).update();
            // Level 1 adds three batches, so more than three objects shows each level put
            // something into the scene beyond those.
            assertTrue(game.scene.getObjects().length > 3);
        }
    }

    @Test
    public void takingItemsLiftsTheirPartsAndTheLastKeyOpensTheExit() throws IOException {
        raft.jumpy.Level game = new raft.jumpy.Level(LevelLoader.loadLevel(1, Locale.ENGLISH));
        raft.jumpy.objects.Level view = load(game, 1);
        // added in this order: the tile batch (the exit), the item batch (key, diamond), the static tiles
        Object3D exit = game.scene.getObjects()[0], items = game.scene.getObjects()[1], statics = game.scene.getObjects()[2];
        assertEquals(12, exit.mesh.polygonCount);
        assertEquals(20, items.mesh.polygonCount);
        assertEquals(48, statics.mesh.polygonCount);
        // The id of the open exit texture is read once, before any update, and compared against
        // the exit's polygons later.
        int open = TextureManager.getInstance().getTextureId("tile_EXIT");
        view.update();
        // Before any key is collected, the first update gives the exit the disabled texture.
        assertEquals(TextureManager.getInstance().getTextureId("tile_EXIT_DISABLED"), exit.textureIds[0]);

        // The diamond's index into the item mesh's yOrg array. The key is checked at index 0.
        int diamond = LevelLoader.loadItemIndices(1, 0).first[1];
        GameRulesTest.roll(game, 1, 0);
        view.update();
        // 2500 separates lifted vertices from resting ones. The diamond is taken on the first roll
        // east, and the key is not.
        assertTrue("diamond lifted", items.mesh.yOrg[diamond] > 2500);
        assertTrue("key in place", items.mesh.yOrg[0] < 2500);
        // Polygons 0 and 11 still share one id, and it is not the open one, so the exit stays shut
        // as a whole.
        assertEquals(0, exit.textureIds[11] - exit.textureIds[0]);
        assertTrue(exit.textureIds[0] != open);

        // Rolls back west, then south onto the key.
        GameRulesTest.roll(game, -1, 0);
        GameRulesTest.roll(game, 0, 1);
        view.update();
        assertTrue("key lifted", items.mesh.yOrg[0] > 2500);
        // After the key is taken, all 12 exit polygons carry the open texture.
        for (int polygon = 0; polygon < 12; polygon++) {
            assertEquals(open, exit.textureIds[polygon]);
        }
    }
}
