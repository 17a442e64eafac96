/*
 * Covers rendering order, texture ids, serialization and 3DS loading. A SceneManager is rendered
 * into an 800 by 480 FrameBuffer, and the objects it drew are compared with the expected list.
 * Textures in the shared TextureManager use a "sceneTest." prefix so their names stay apart from
 * other tests. chunk and data build a 3DS stream by hand, which is fed to Loader.loadModels.
 */
package com.peldanex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

public class SceneTest {

    private static Object3D transparentBoxAt(float z) {
        Object3D box = Primitives.createBox();
        // Each box gets object id 0 and sits on the z axis at the given depth.
        box.setObjectId(0);
        box.translate(0, 0, z);
        return box;
    }

    @Test
    public void renderingListsOnlyObjectsInFrontOfTheCameraFarthestFirst() {
        SceneManager scene = new SceneManager();
        Object3D near = transparentBoxAt(5), behind = transparentBoxAt(-5), far = transparentBoxAt(10);
        scene.add(near);
        scene.add(behind);
        scene.add(far);

        FrameBuffer buffer = new FrameBuffer(null, 800, 480);
        buffer.clear(Color.BLACK);
        scene.renderScene(buffer);
        scene.draw(buffer);

        // The box at -5 is left out, and the box at 10 comes before the box at 5, so the farthest
        // is listed first.
        assertEquals(Arrays.asList(far, near), buffer.getDrawnObjects());
    }

    private static Texture texture() {
        // A new single-byte stream each call, so every call makes a distinct Texture instance.
        return new Texture(new ByteArrayInputStream(new byte[] { 1 }), false);
    }

    @Test
    public void replacedTextureKeepsItsId() {
        TextureManager textures = TextureManager.getInstance();
        textures.add("sceneTest.first", texture());
        textures.add("sceneTest.second", texture());
        int id = textures.getTextureId("sceneTest.first");

        Texture replacement = texture();
        textures.replace("sceneTest.first", replacement);

        assertEquals(id, textures.getTextureId("sceneTest.first"));
        // The second texture got a different id, so the check on the first id means something.
        assertNotEquals(id, textures.getTextureId("sceneTest.second"));
        assertSame(replacement, textures.getTexture("sceneTest.first"));
        // A name that was never added maps to -1.
        assertEquals(-1, textures.getTextureId("sceneTest.unknown"));
    }

    @Test
    public void serializedObjectReadsBackWithMeshTexturesAndAnimation() throws IOException {
        TextureManager.getInstance().add("sceneTest.box", texture());
        Object3D box = Primitives.createBox();
        box.setTexture("sceneTest.box");
        KeyframeTrack track = new KeyframeTrack(2);
        // Two frames, each a copy of the box mesh. The cursor is set to 2, the frame count, and
        // must come back after reading.
        track.frames[0] = box.getMesh().copyMesh();
        track.frames[1] = box.getMesh().copyMesh();
        track.cursor = 2;
        box.setAnimation(track);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Written with plain Java serialization and read back through Loader.
        new ObjectOutputStream(bytes).writeObject(box);
        Object3D read = Loader.loadSerializedObject(new ByteArrayInputStream(bytes.toByteArray()));

        assertEquals(12, read.getMesh().polygonCount);
        assertEquals(8, read.getMesh().vertexCount);
        assertArrayEquals(box.textureIds, read.textureIds);
        assertEquals(2, read.getAnimation().cursor);
        // After reading, the animation's x arrays are the same arrays as xOrg, not copies.
        assertSame("animation writes the arrays culling reads", read.getMesh().xOrg, read.getMesh().x);
    }

    /**
     * Chunk layout: a 2-byte little-endian id, then a 4-byte length that counts the 6-byte header
     * plus all children, then the children. For example, a parent of one 16-byte child has length
     * 22.
     */
    private static byte[] chunk(int id, byte[]... children) {
        int length = 6;
        for (byte[] c : children) {
            length += c.length;
        }
        ByteBuffer b = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) id).putInt(length);
        for (byte[] c : children) {
            b.put(c);
        }
        return b.array();
    }

    /**
     * A 2-byte count followed by the floats. The count is written as given and not checked against
     * the number of values.
     */
    private static byte[] data(int count, float... values) {
        ByteBuffer b = ByteBuffer.allocate(2 + values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) count);
        for (float v : values) {
            b.putFloat(v);
        }
        return b.array();
    }

    @Test
    public void threeDsModelReadsBackWithItsVerticesAndFaces() throws IOException {
        // 2 + 2 * 8 bytes: the face count, then four shorts per face. These are the vertex indices
        // (0,1,2) and (0,2,3), each followed by a 0.
        ByteBuffer faces = ByteBuffer.allocate(2 + 2 * 8).order(ByteOrder.LITTLE_ENDIAN);
        faces.putShort((short) 2).putShort((short) 0).putShort((short) 1).putShort((short) 2).putShort((short) 0)
                .putShort((short) 0).putShort((short) 2).putShort((short) 3).putShort((short) 0);
        // Four corners of a unit square at z 0, four texture coordinate pairs and the two faces,
        // nested in a named "quad" object inside the outer two chunks.
        byte[] mesh = chunk(0x4100, chunk(0x4110, data(4, 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0)),
                chunk(0x4140, data(4, 0, 0, 1, 0, 1, 1, 0, 1)), chunk(0x4120, faces.array()));
        byte[] file = chunk(0x4D4D, chunk(0x3D3D, chunk(0x4000, "quad\0".getBytes(), mesh)));

        Object3D[] models = Loader.loadModels(new ByteArrayInputStream(file), 2f);

        assertEquals(1, models.length);
        assertEquals(2, models[0].getMesh().polygonCount);
        assertEquals(4, models[0].getMesh().vertexCount);
        // The loader's scale of 2 doubles the unit square to 0..2 in x and y, with z still 0.
        // Exact equality holds because every value is a whole number.
        assertArrayEquals(new float[] { 0, 2, 0, 2, 0, 0 }, models[0].getMesh().getBoundingBox(), 0);
    }
}
