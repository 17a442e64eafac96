package raft.jumpy.objects;

import com.peldanex.core.ak;
import com.peldanex.core.as;
import com.peldanex.core.at;
import com.peldanex.core.az;
import raft.jumpy.Tile;

import java.io.IOException;

/**
 * Exit tile object; the glow node exists only when built in the IN_GAME phase, so update and
 * setActive need that phase.
 */
public class ExitTile extends BaseObject {

  // shared glow box, cloned for every exit tile in game
  private static final ak template;

  /**
   * Lets update sync the glow and the batch frame once, after world has been set by the level.
   */
  private boolean firstFrame = true;
  private ak exitNode;
  private boolean exitEnabled;

  public ExitTile(LoadPhase loadPhase, raft.jumpy.Level level, Tile data) throws IOException {
    super(level, data);
    assert data.type == 4;
    exitEnabled = data.open;

    switch (loadPhase) {
      case IN_GAME: {
        // Each exit gets its own clone of the shared template, so one tile's position and
        // visibility never touch another's.
        exitNode = template.C();
        exitNode.a(data.open);
        exitNode.a(data.x, data.y, data.z);
        exitNode.a(template);
        exitNode.n();
        level.scene.b(exitNode);

        break;
      }
      case PRE_GAME_OBJECT: {
        ak model = MeshCache.getInstance().getTileMesh(data);
        model.v();
        model.a(data.x, data.y, data.z);
        model.a(data);
        // The texture is chosen from the open flag at load time; later changes are applied through
        // the batch frame in update.
        model.b(exitEnabled ? "tile_EXIT" : "tile_EXIT_DISABLED");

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

  static {
    template = as.a(1.2f);
    template.a(0f, -0.4f, 0f);
    template.u();
    template.y();
    template.b("glow_green");
    template.A().c();
    template.t();
    template.a(909);
    template.b(1);
    template.n();
    template.a(at.d);

    template.d();
    template.i();
  }

  @Override
  public final void update() {
    // The first update pushes the starting state, because world is null while the constructor
    // runs.
    if (firstFrame) {
      firstFrame = false;
      exitNode.a(world.highlightOn && exitEnabled);

      int frame = az.a().c(exitEnabled ? "tile_EXIT" : "tile_EXIT_DISABLED");
      world.setBatchItemFrame(data.getIndex(), frame);
    }

    // Reacts only when the open flag changes, so the batch mesh is not rewritten every frame.
    if (exitEnabled != data.open) {
      exitEnabled = data.open;

      exitNode.a(exitEnabled && world.highlightOn);

      int frame = az.a().c(exitEnabled ? "tile_EXIT" : "tile_EXIT_DISABLED");
      world.setBatchItemFrame(data.getIndex(), frame);
    }
  }

  @Override
  protected final void setActive(boolean active) {
    // The glow shows only when the level is active and the exit is open.
    exitNode.a(active && exitEnabled);
  }
}
