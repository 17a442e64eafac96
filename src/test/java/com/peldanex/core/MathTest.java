/*
 * Checks Matrix4 against a row-vector convention: transform multiplies [x y z 1] by mat, so the
 * translation sits in row 3. The rotation tests check that translate applies after an earlier
 * rotation, that rotateAxis about x matches rotateX, and that invert undoes the matrix. The camera
 * tests rebuild the world-to-camera matrix as a translation by minus the position followed by the
 * view matrix.
 */
package com.peldanex.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathTest {

    private static float[] transform(Matrix4 m, float x, float y, float z) {
        // Row i of mat multiplies coordinate i. Row 3 adds the translation with an implied w of 1.
        float[][] a = m.mat;
        return new float[] { x * a[0][0] + y * a[1][0] + z * a[2][0] + a[3][0],
                x * a[0][1] + y * a[1][1] + z * a[2][1] + a[3][1],
                x * a[0][2] + y * a[1][2] + z * a[2][2] + a[3][2] };
    }

    private static void assertPoint(float x, float y, float z, float[] p) {
        assertEquals(x, p[0], 1e-4f);
        assertEquals(y, p[1], 1e-4f);
        assertEquals(z, p[2], 1e-4f);
    }

    @Test
    public void rotationsComposeWithTranslationAndInvertBack() {
        Matrix4 m = new Matrix4();
        // (1,0,0) turned 90 degrees about z becomes (0,1,0), and adding (1,2,3) gives (1,3,3).
        // This only holds if the translation applies after the rotation.
        m.rotateZ((float) Math.PI / 2);
        m.translate(1, 2, 3);
        assertPoint(1, 3, 3, transform(m, 1, 0, 0));

        Matrix4 byAxis = m.cloneMatrix();
        // The axis has length 2, yet it must give the same matrix as rotateX by the same angle, so
        // the axis length must not change the result.
        byAxis.rotateAxis(new Vector3(2, 0, 0), (float) Math.PI / 2);
        m.rotateX((float) Math.PI / 2);
        float[] expected = transform(m, 4, 5, 6);
        assertPoint(expected[0], expected[1], expected[2], transform(byAxis, 4, 5, 6));

        float[] p = transform(m, 4, 5, 6);
        // Inverting a clone leaves m unchanged, and the inverse maps p back to (4,5,6).
        assertPoint(4, 5, 6, transform(m.cloneMatrix().invert(), p[0], p[1], p[2]));
    }

    @Test
    public void cameraViewMatrixPutsWhatItLooksAtInFront() {
        Camera camera = new Camera();
        camera.setPositionXYZ(0, -6, -7);
        camera.lookAt(new Vector3(0, 0, 0));

        // as Object3D.cullFrustum composes it: world to camera offset, then the view rotation
        Matrix4 toCamera = new Matrix4();
        // Minus the camera position (0,-6,-7).
        toCamera.translate(0, 6, 7);
        toCamera.matMul(camera.getViewMatrix());

        // The origin lies sqrt(36+49) = sqrt(85) from the camera, straight ahead on +z.
        assertPoint(0, 0, (float) Math.sqrt(85), transform(toCamera, 0, 0, 0));
        assertEquals(1, transform(toCamera, 1, 0, 0)[0], 1e-4f);
        // (0,-12,-14) is as far again beyond the camera, so it lands at -sqrt(85), behind it.
        assertEquals(-Math.sqrt(85), transform(toCamera, 0, -12, -14)[2], 1e-4f);
    }

    @Test
    public void rotatingCameraAndItsPositionTogetherKeepsTheOriginInPlace() {
        Vector3 position = new Vector3(-0.7f, -0.1f, -1.5f);
        Matrix4 view = new Matrix4();
        // Rotating the position and the view by the same 0.8 radians about z.
        position.rotateZ(0.8f);
        view.rotateZ(0.8f);

        Matrix4 toCamera = new Matrix4();
        toCamera.translate(-position.x, -position.y, -position.z);
        toCamera.matMul(view);
        // The origin maps to minus the unrotated position, and the rotation leaves the position's
        // length unchanged.
        assertPoint(0.7f, 0.1f, 1.5f, transform(toCamera, 0, 0, 0));
        assertEquals(Math.sqrt(0.7 * 0.7 + 0.1 * 0.1 + 1.5 * 1.5), position.length(), 1e-5);
    }
}
