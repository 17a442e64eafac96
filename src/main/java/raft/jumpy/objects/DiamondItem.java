/*
 * Game-side behaviour of one collectible item with type code 2. Only the PRE_GAME_OBJECT phase
 * builds a standalone mesh. In game, update watches the item's visibility. When the item becomes
 * hidden, update lifts the item's part out of its batched mesh, plays a sound and sprays sparks.
 */
package raft.jumpy.objects;

import com.peldanex.core.Object3D;
import com.peldanex.core.Color;
import com.peldanex.core.Vector3;

import java.io.IOException;

public class DiamondItem extends Item {

  private boolean visible;
  public static final Color collectColor = Colors.BLUE;
  private static final Vector3 gravity = new Vector3(0f, -0.02f, 0f);

  public DiamondItem(LoadPhase loadPhase, raft.jumpy.Level level, raft.jumpy.Item item) throws IOException {
    super(level, item);

    assert item.type == 2;

    visible = item.isVisible();

    switch (loadPhase) {
      case IN_GAME: {
        break;
      }
      case PRE_GAME_OBJECT: {
        Object3D model = MeshCache.getInstance().getItemMesh(item);

        model.translate(item.x, item.getUpperBound(), item.z);
        model.setEnabled(visible);
        model.setUserData(item);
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

  @Override
  public final void update() {
    if (visible != item.isVisible()) {
      visible = item.isVisible();

      if (visible) {
        assert false : "item went visible";
      }
      else {
        // Here level is the objects.Level field wired in after construction, not the constructor's
        // raft.jumpy.Level parameter.
        level.showSlot(item.getIndex());
        if (level.soundOn) {
          // Sound 4 plays when this pickup leaves everything collected, otherwise sound 3.
          level.scene.playSound(hostGame.isAllCollected() ? 4 : 3);
        }

        if (level.ambientOn) {
          ParticlePool particles = level.particles;

          sparkVector.set(item.x, item.getLowerBound() + 0.3f, item.z);

          for (int i = 0; i < 15; i++) {
            emptyVector.y = 0;
            // Math.random() minus 0.5 spans -0.5 to 0.5, so times 4 each horizontal speed lies
            // between -2 and 2; vertical speed starts at zero and the gravity vector pulls it
            // down.
            emptyVector.x = (float) (Math.random() - 0.5f) * 4f;
            emptyVector.z = (float) (Math.random() - 0.5f) * 4f;

            particles.spawnParticle(sparkVector, emptyVector, gravity, 1, 2000, "particle_diamond_collected", 0.05f + (float) Math.random() * 0.25f, true, 150, Color.WHITE);
          }
        }
      }
    }
  }

}
