package raft.jumpy.objects;

import com.peldanex.core.af;
import com.peldanex.core.ak;
import com.peldanex.core.av;
import com.peldanex.core.bg;
import com.peldanex.core.m;
import raft.jumpy.ResourceLoader;

/**
 * Draws the ball preview with its own renderer and skybox.
 */
public final class BallScene {

  final bg renderer;
  private final av ballOffset;
  public final ak ballModel;
  final Skybox ballLight;

  public BallScene() {
    renderer = new bg();
    ballOffset = new av(-0.7f, -0.1f, -1.5f);

    ballModel = af.b(ResourceLoader.openResource("/meshes/ball.ser"));
    ballModel.a(-1);
    ballModel.b("ball");
    ballModel.i();
    renderer.a(210, 210, 180);
    renderer.b(ballModel);

    renderer.b().c(ballOffset);

    ballLight = new Skybox();

    // Sets a starting pose as if 15000 ms have passed.
    spin(15000);
  }

  public final void spin(long elapsed) {
    // 0.0006283185 is 2π / 10000, so the ball turns once every 10 seconds.
    ballModel.c(0.0006283185f * elapsed);
    ballOffset.a(elapsed * -8.9759786e-05f);
    renderer.b().c(ballOffset);
    renderer.b().b(elapsed * -8.9759786e-05f);
  }

  public final void render(m g) {
    ballLight.render(g, renderer.b().d());
    ballLight.detach(g);

    // The skybox is drawn first, then the ball on top of it.
    g.f();
    renderer.a(g);
    renderer.b(g);
  }

}
