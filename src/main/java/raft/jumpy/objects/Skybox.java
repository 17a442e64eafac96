/*
 * Renders a skybox in its own scene, separate from the level. The constructor loads the mesh,
 * lights it with full ambient white and sets the camera zoom to 1.5. prepare copies the view
 * matrix and renders into the buffer; render then draws that result, so prepare comes first each
 * frame.
 */
package raft.jumpy.objects;

import com.peldanex.core.Loader;
import com.peldanex.core.Matrix4;
import com.peldanex.core.Object3D;
import com.peldanex.core.SceneManager;
import com.peldanex.core.FrameBuffer;
import raft.jumpy.ResourceLoader;

public final class Skybox {
   final SceneManager skyRenderer = new SceneManager();
   final Object3D skyMesh = Loader.loadSerializedObject(ResourceLoader.openResource("/meshes/skybox.ser"));

   public Skybox() {
      this.skyMesh.setObjectId(-1);
      this.skyRenderer.add(this.skyMesh);
      this.skyRenderer.buildAll();
      this.skyRenderer.setAmbientLight(255, 255, 255);
      this.skyRenderer.getCamera().resetSettings();
      this.skyRenderer.getCamera().setZoom(1.5F);
   }

   public final void prepare(FrameBuffer buffer, Matrix4 viewMatrix) {
      this.skyRenderer.getCamera().setViewMatrix(viewMatrix);
      this.skyRenderer.renderScene(buffer);
   }

   public final void render(FrameBuffer buffer) {
      this.skyRenderer.draw(buffer);
   }
}
