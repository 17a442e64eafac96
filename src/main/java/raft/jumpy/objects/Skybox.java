package raft.jumpy.objects;

import com.peldanex.core.af;
import com.peldanex.core.ai;
import com.peldanex.core.ak;
import com.peldanex.core.bg;
import com.peldanex.core.m;
import raft.jumpy.ResourceLoader;

/**
 * Sky drawn through its own renderer. The view matrix is set before each render.
 */
public final class Skybox {
   final bg skyRenderer = new bg();
   final ak skyMesh = af.b(ResourceLoader.openResource("/meshes/skybox.ser"));

   public Skybox() {
      this.skyMesh.a(-1);
      this.skyRenderer.b(this.skyMesh);
      this.skyRenderer.c();
      this.skyRenderer.a(255, 255, 255);
      this.skyRenderer.b().a();
      this.skyRenderer.b().a(1.5F);
   }

   public final void render(m quality, ai viewMatrix) {
      this.skyRenderer.b().a(viewMatrix);
      this.skyRenderer.a(quality);
   }

   public final void detach(m quality) {
      this.skyRenderer.b(quality);
   }
}
