/*
 * Makes one tile emit single red sparks at irregular intervals. Each update adds 16 to a tick
 * counter, and once the counter passes 350 a random amount is subtracted. Then, if ambient effects
 * are on, one spark spawns near the tile top with a downward start speed and an upward gravity.
 * The detail level sets the subtraction range and the spark spread.
 */
package raft.jumpy.objects;

import com.peldanex.core.Object3D;
import com.peldanex.core.Color;
import com.peldanex.core.Vector3;
import raft.jumpy.Settings;
import raft.jumpy.Tile;

import java.io.IOException;

public class SparkTile extends BaseObject {

  private static final Vector3 sparkStart = new Vector3();
  private static final Vector3 sparkOrigin = new Vector3();
  private static final Vector3 sparkGravity = new Vector3(0f, 0.04f, 0f);

  private int tickCounter = 0;

  public SparkTile(LoadPhase loadPhase, raft.jumpy.Level level, Tile data) throws IOException {
    super(level, data);
    assert data.type == 32;

    switch (loadPhase) {
      case IN_GAME: {
        break;
      }
      case PRE_GAME_OBJECT: {
        Object3D model = MeshCache.getInstance().getTileMesh(data);
        model.translate(data.x, data.y, data.z);
        model.setUserData(data);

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
    tickCounter += 16;

    switch (Settings.detailLevel) {
      case LOW:
        if (tickCounter > 350) {
          // this is a device to make sparks pop out at irregular intervals
          tickCounter -= random.nextInt(750) + 50;

          if (world.ambientOn) {
            ParticlePool particles = world.particles;

            sparkOrigin.set(data.x, data.y + 0.2f, data.z);

            // Runs exactly once, giving a single spark per trigger.
            for (int i = 0; i <= 0; i++) {
              sparkStart.y = -0.2f - random.nextFloat() * 0.2f;
              sparkStart.x = 0.2f - random.nextFloat() * 0.4f;
              sparkStart.z = 0.2f - random.nextFloat() * 0.4f;

              sparkOrigin.x = data.x + 0.15f - random.nextFloat() * .3f;
              sparkOrigin.z = data.z + 0.15f - random.nextFloat() * .3f;

              particles.spawn(sparkOrigin, sparkStart, sparkGravity, "particle_spark", random.nextFloat() * 0.3f + 0.2f, Color.RED);
            }
          }
        }

        break;
      case MEDIUM:
        if (tickCounter > 350) {
          // this is a device to make sparks pop out at irregular intervals
          tickCounter -= random.nextInt(375) + 25;

          if (world.ambientOn) {
            ParticlePool particles = world.particles;

            sparkOrigin.set(data.x, data.y + 0.2f, data.z);

            for (int i = 0; i <= 0; i++) {
              sparkStart.y = -0.3f - random.nextFloat() * 0.3f;
              sparkStart.x = 0.2f - random.nextFloat() * 0.4f;
              sparkStart.z = 0.2f - random.nextFloat() * 0.4f;

              sparkOrigin.x = data.x + 0.2f - random.nextFloat() * .4f;
              sparkOrigin.z = data.z + 0.2f - random.nextFloat() * .4f;

              particles.spawn(sparkOrigin, sparkStart, sparkGravity, "particle_spark", random.nextFloat() * 0.3f + 0.2f, Color.RED);
            }
          }
        }

        break;
      default:
        assert false : Settings.detailLevel;
    }

  }
}
