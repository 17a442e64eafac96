/*
 * Maps tile and item type codes to their game object classes and holds one shared highlight plane.
 * createObject and createItem are called per tile or item with a LoadPhase, and each constructor
 * then decides by phase what to add to the scene. Unknown codes fail an assertion; with assertions
 * off, they fall back to StaticObject or PickupItem.
 */
package raft.jumpy.objects;

import com.peldanex.core.Object3D;
import com.peldanex.core.Primitives;
import com.peldanex.core.SceneManager;
import raft.jumpy.Tile;

import java.io.IOException;

public class ObjectFactory {
   private static final Object3D highlightMesh;
   final raft.jumpy.Level context;
   final SceneManager scene;
   final raft.jumpy.WidgetFactory level;

   static {
      highlightMesh = Primitives.createPlane(0.9F);
      highlightMesh.setTexture("tile_REGULAR_highlight");
      highlightMesh.rotateX(1.5707964F);
      highlightMesh.rotateY(-1.5707964F);
      highlightMesh.applyScale();
      highlightMesh.resetRotation();
      highlightMesh.translate(0.0F, -0.01F, 0.0F);
      highlightMesh.applyTransform();
      highlightMesh.resetTranslation();
      highlightMesh.disableCollision();
      highlightMesh.build();
      highlightMesh.prepareBuild();
   }

   public ObjectFactory(raft.jumpy.WidgetFactory level, raft.jumpy.Level context) {
      this.context = context;
      this.scene = context.scene;
      this.level = level;
   }

   public final BaseObject createObject(Tile data, LoadPhase loadPhase) throws IOException {
      BaseObject object;
      switch(data.type) {
         case 1:
         case 2:
         case 8:
            // Types 1, 2 and 8 build an object only in PRE_GAME_OBJECT. In other phases the result
            // is null, so callers must accept null.
            object = loadPhase == LoadPhase.PRE_GAME_OBJECT ? new StaticObject(loadPhase, this.context, data) : null;
            break;
         case 4:
            object = new ExitTile(loadPhase, this.context, data);
            break;
         case 16:
            object = new GlassTile(loadPhase, this.context, data);
            break;
         case 32:
            object = new SparkTile(loadPhase, this.context, data);
            break;
         case 64:
            object = new Teleporter(loadPhase, this.context, data);
            break;
         case 128:
            object = new MagnetTile(loadPhase, this.context, data);
            break;
         case 256:
            object = new Lava(loadPhase, this.context, data);
            break;
         default:
            assert false : data.type;

            // With assertions off, an unknown tile type is treated as a plain static tile.
            object = new StaticObject(loadPhase, this.context, data);
      }

      return object;
   }

   public static Object3D getHighlightMesh() {
      // Each caller gets its own clone of the shared plane.
      return highlightMesh.clone();
   }

   public final Item createItem(raft.jumpy.Item data, LoadPhase loadPhase) throws IOException {
      Item item;
      switch(data.type) {
         case 1:
            item = new CollectibleItem(loadPhase, this.context, data);
            break;
         case 2:
            item = new DiamondItem(loadPhase, this.context, data);
            break;
         case 4:
            item = new PickupItem(loadPhase, this.context, data);
            break;
         default:
            assert false : data.type;

            // With assertions off, an unknown item type is treated as a pickup.
            item = new PickupItem(loadPhase, this.context, data);
      }

      return item;
   }
}
