/*
 * Builds a standalone scene with one textured ball mesh, a Skybox and a camera placed at an offset
 * from the origin. spin turns the ball and swings the camera around it, and render draws the
 * Skybox before the scene.
 */
package raft.jumpy.objects;

import com.peldanex.core.Loader;
import com.peldanex.core.Object3D;
import com.peldanex.core.Vector3;
import com.peldanex.core.SceneManager;
import com.peldanex.core.FrameBuffer;
import raft.jumpy.ResourceLoader;

public final class BallScene {

  final SceneManager renderer;
  private final Vector3 ballOffset;
  public final Object3D ballModel;
  final Skybox ballLight;

  public BallScene() {
    renderer = new SceneManager();
    // spin changes this vector in place, so the camera position builds up over successive calls.
    ballOffset = new Vector3(-0.7f, -0.1f, -1.5f);

    ballModel = Loader.loadSerializedObject(ResourceLoader.openResource("/meshes/ball.ser"));
    ballModel.setObjectId(-1);
    ballModel.setTexture("ball");
    ballModel.build();
    renderer.setAmbientLight(210, 210, 180);
    renderer.add(ballModel);

    renderer.getCamera().setPosition(ballOffset);

    ballLight = new Skybox();

    // Starts the view as if 15000 units of elapsed time had already passed.
    spin(15000);
  }

  public final void spin(long elapsed) {
    ballModel.rotateY(0.0006283185f * elapsed);
    ballOffset.rotateZ(elapsed * -8.9759786e-05f);
    renderer.getCamera().setPosition(ballOffset);
    renderer.getCamera().rotate(elapsed * -8.9759786e-05f);
  }

  public final void render(FrameBuffer buffer) {
    ballLight.prepare(buffer, renderer.getCamera().getViewMatrix());
    ballLight.render(buffer);

    // Clearing depth after the Skybox lets the ball draw over it whatever depth the Skybox left
    // behind.
    buffer.clearZBuffer();
    renderer.renderScene(buffer);
    renderer.draw(buffer);
  }

}
