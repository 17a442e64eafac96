/*
 * Reuses disabled meshes instead of cloning new ones. obtain returns any stored mesh, enabled, and
 * clones the prototype and adds it to the scene only when the pool is empty. recycle disables a
 * mesh and stores it in the first empty slot, doubling the array when it is full.
 */
package raft.jumpy.objects;

import com.peldanex.core.Object3D;
import com.peldanex.core.SceneManager;

final class MeshPool {

  private Object3D[] pool;

  final SceneManager renderer;

  MeshPool(SceneManager scene) {
    renderer = scene;
    pool = new Object3D[20];
  }

  final Object3D obtain(Object3D prototype) {
    int index = 0;
    // A stored mesh is returned whatever prototype is passed in.
    for (Object3D mesh : pool) {
      if (mesh != null) {
        pool[index] = null;
        mesh.setEnabled(true);
        return mesh;
      }
      ++index;
    }

    // Create a new mesh instance and add it to the scene.
    Object3D instance = prototype.clone();
    renderer.add(instance);
    return instance;
  }

  final void recycle(Object3D mesh) {
    mesh.setEnabled(false);
    for (int i = 0; i < pool.length; ++i) {
      if (pool[i] == null) {
        pool[i] = mesh;
        return;
      }
    }

    // Resize and add new mesh.
    Object3D[] biggerPool = new Object3D[pool.length << 1];
    System.arraycopy(pool, 0, biggerPool, 0, pool.length);
    biggerPool[pool.length] = mesh;
    pool = biggerPool;
  }

}
