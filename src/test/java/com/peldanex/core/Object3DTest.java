/*
 * Checks how Object3D bakes transforms into its mesh. Translation, scale and rotation are set on
 * the object, then applyTransform or applyScale writes them into the vertices, and the bounding
 * box shows the result. The box is a unit cube centred on the origin, and the bounding box is
 * ordered min x, max x, min y, max y, min z, max z.
 */
package com.peldanex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class Object3DTest {

    @Test
    public void translatedMergedAndClonedBoxesKeepTheirBoundingBox() {
        Object3D moved = Primitives.createBox();
        moved.translate(2, 0, 0);
        // The translation is written into the vertices and then reset, so it is not applied twice.
        moved.applyTransform();
        moved.resetTranslation();

        Object3D merged = Object3D.merge(moved, Primitives.createBox());
        assertEquals(24, merged.getMesh().polygonCount);
        // The moved cube spans x 1.5..2.5 and the other spans -0.5..0.5, so together x runs from
        // -0.5 to 2.5. 12 + 12 = 24 polygons.
        assertArrayEquals(new float[] { -0.5f, 2.5f, -0.5f, 0.5f, -0.5f, 0.5f }, merged.getMesh().getBoundingBox(), 1e-6f);

        merged.build();
        Object3D clone = merged.clone();
        clone.build();
        // The clone shares the mesh instance, and build gives it its own 24 polygons.
        assertSame(merged.getMesh(), clone.getMesh());
        assertEquals(24, clone.polygons.size());
        assertArrayEquals(new float[] { -0.5f, 2.5f, -0.5f, 0.5f, -0.5f, 0.5f }, clone.getMesh().getBoundingBox(), 1e-6f);
    }

    @Test
    public void aCopyOfAScaledBoxKeepsItsScale() {
        Object3D box = Primitives.createBox();
        box.scale(2);
        Object3D copy = new Object3D(box);
        copy.scale(2);
        copy.applyScale();

        float[] bounds = copy.getMesh().getBoundingBox();
        // The unit cube ends 2 wide, so a factor of 2 is baked in once, not 4.
        assertEquals(2, bounds[1] - bounds[0], 1e-6f);
    }

    @Test
    public void planeIsLaidFlatByRotatingItsMesh() {
        Object3D plane = Primitives.createPlane(0.9f);
        plane.rotateX((float) Math.PI / 2);
        // resetRotation follows and the box still comes out flat in y, so applyScale also writes
        // the rotation into the mesh.
        plane.applyScale();
        plane.resetRotation();

        float[] box = plane.getMesh().getBoundingBox();
        assertEquals(0, box[3] - box[2], 1e-6f);
        assertEquals(0.9f, box[1] - box[0], 1e-6f);
        assertEquals(0.9f, box[5] - box[4], 1e-6f);
    }
}
