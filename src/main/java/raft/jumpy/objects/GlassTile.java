/*
 * Runs one glass tile that sinks and then breaks once its open flag is cleared. After that, each
 * update advances an age counter. For the first 48 ticks it pushes the tile's part in the batched
 * mesh and grows glassOffset. From tick 49 it disables the tile, and at tick 63 it lifts the part
 * out and spawns shards.
 */
package raft.jumpy.objects;

import com.peldanex.core.Object3D;
import com.peldanex.core.Color;
import com.peldanex.core.Vector3;
import raft.jumpy.Tile;

import java.io.IOException;

public class GlassTile extends BaseObject {

  private static final Vector3 glassStart = new Vector3();
  private static final Vector3 glassOrigin = new Vector3();

  private boolean broken = false;
  private int age = 0;
  /**
   * Level reads this to shift the highlight with the sinking glass; after 48 steps of 0.0053333337
   * it reaches about 0.256.
   */
  float glassOffset = 0;
  private boolean started = false;

  public GlassTile(LoadPhase loadPhase, raft.jumpy.Level level, Tile data) throws IOException {
    super(level, data);
    assert data.type == 16;

    switch (loadPhase) {
      case IN_GAME: {
        break;
      }
      case PRE_GAME_OBJECT: {
        Object3D glassObj = MeshCache.getInstance().getTileMesh(data);
        glassObj.commitTransform();
        glassObj.translate(data.x, data.y, data.z);
        glassObj.setUserData(data);

        level.scene.add(glassObj);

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
    if (!broken && !data.open) {
      age++;

      if (age < 49) {
        world.hideSlot(data.getIndex());
        glassOffset += 0.0053333337f;

        if (!started) {
          started = true;
          if (world.soundOn) {
            world.scene.playSound(8);
          }
        }
      }
      else {
        data.enabled = false;
      }
      // Ages 49 to 62 leave the tile disabled but unbroken for 14 updates before the shards
      // appear.
      if (age > 62) {
        broken = true;
        world.showBatch(data.getIndex());

        spawnGlass();
      }
    }
  }

  private void spawnGlass() {
    if (world.ambientOn) {
      ParticlePool particles = world.particles;
      int particleCount = 8;

      for (int i = 0; i < particleCount; i++) {
        float size = 0.1f + (float) Math.random() * 0.3f;
        String texture = Math.random() < .5 ? "particle_glass" : "particle_glass_2";

        // Each shard starts within 0.45 of the tile centre on x and z, and above the surface by
        // the sink offset plus its own size, so larger shards start higher.
        glassOrigin.x = data.x - 0.45f + (float) (Math.random() * (0.9f));
        glassOrigin.z = data.z - 0.45f + (float) (Math.random() * (0.9f));

        glassOrigin.y = (data).y
                + glassOffset + 0.1f + size;

        glassStart.y = 0f;
        glassStart.x = (float) (Math.random() - 0.5f);
        glassStart.z = (float) (Math.random() - 0.5f);

        particles.spawnParticle(glassOrigin, glassStart, BlastParticle.originTranslation,
                7.0f, 1000, texture, size, false, -1, Color.BLACK);
      }
    }
  }
}
