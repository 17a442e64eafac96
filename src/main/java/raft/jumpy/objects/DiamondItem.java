package raft.jumpy.objects;

import com.peldanex.core.ak;
import com.peldanex.core.at;
import com.peldanex.core.av;

import java.io.IOException;

public class DiamondItem extends Item {

  private boolean visible;
  public static final at collectColor = Colors.BLUE;
  private static final av gravity = new av(0f, -0.02f, 0f);

  public DiamondItem(LoadPhase loadPhase, raft.jumpy.Level level, raft.jumpy.Item item) throws IOException {
    super(level, item);

    assert item.type == 2;

    visible = item.isVisible();

    switch (loadPhase) {
      case IN_GAME: {
        break;
      }
      case PRE_GAME_OBJECT: {
        ak model = MeshCache.getInstance().getItemMesh(item);

        model.a(item.x, item.getUpperBound(), item.z);
        model.a(visible);
        model.a(item);
        level.scene.b(model);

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
    // Acts only on the change to invisible, that is, collection; becoming visible again is not
    // expected.
    if (visible != item.isVisible()) {
      visible = item.isVisible();

      if (visible) {
        assert false : "item went visible";
      }
      else {
        level.showSlot(item.getIndex());
        if (level.soundOn) {
          // Plays sound 4 if this was the last item to collect, otherwise sound 3.
          level.scene.setLevel(hostGame.isAllCollected() ? 4 : 3);
        }

        if (level.ambientOn) {
          ParticlePool particles = level.particles;

          sparkVector.b(item.x, item.getLowerBound() + 0.3f, item.z);

          // Fifteen sparks with random sideways speed in -2..2 and none upwards.
          for (int i = 0; i < 15; i++) {
            emptyVector.c = 0;
            emptyVector.b = (float) (Math.random() - 0.5f) * 4f;
            emptyVector.d = (float) (Math.random() - 0.5f) * 4f;

            particles.spawnParticle(sparkVector, emptyVector, gravity, 1, 2000, "particle_diamond_collected", 0.05f + (float) Math.random() * 0.25f, true, 150, at.b);
          }
        }
      }
    }
  }

}
