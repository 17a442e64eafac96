/*
 * Loads a stream that must hold exactly one 3D object, rotates it about X, calls applyScale,
 * resets its rotation to identity and compacts its mesh. The stream is closed on every path,
 * including when the object count check throws, and a null stream is not closed.
 */
package raft.jumpy;

import com.peldanex.core.Loader;
import com.peldanex.core.Object3D;

import java.io.IOException;
import java.io.InputStream;

public final class ModelLoader {

    public static Object3D loadModel(final InputStream stream, float scale)
            throws IOException {
        final Object3D model;
        try {
            final Object3D[] models = Loader.loadModels(stream, scale);
            if (models.length != 1) {
                throw new IllegalStateException("stream  has "
                        + models.length + " objects");
            }
            model = models[0];
            model.rotateX(-1.5707964F);
            model.applyScale();
            model.getRotation().setIdentity();
            model.getMesh().compact();
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return model;
    }
}
