package com.peldanex.core;

import java.util.ArrayList;

/**
 * A scene: its objects, camera, lights and visibility list. Rendering culls the enabled objects
 * against the camera's view and sorts what is visible; drawing hands that list to the frame
 * buffer.
 */
public final class SceneManager {

	/** the thread that last rendered a scene */
	static Thread renderThread;

	final Camera camera = new Camera();

	/** The game adds no lights; culling reads the empty cloud. */
	final PointCloud lights = new PointCloud(8);

	/**
	 * This is not final because dispose swaps in an empty list.
	 */
	VisibilityList visList = new VisibilityList(Config.maxCacheSize);

	RenderContext renderContext;

	private final ArrayList<Object3D> objects = new ArrayList<Object3D>();

	private int ambientR, ambientG, ambientB;

	/** Adds an object; it is built, if it has not been, before it is first culled. */
	public final void add(Object3D object) {
		// Every access to objects locks it, so adds and removals can happen while another thread
		// iterates a copy from getObjects.
		synchronized (objects) {
			objects.add(object);
		}
		// Adding the same object twice lists it twice, and renderScene then culls it twice.
		object.scene = this;
	}

	public final Camera getCamera() {
		return camera;
	}

	public final void setAmbientLight(int r, int g, int b) {
		ambientR = r;
		ambientG = g;
		ambientB = b;
	}

	/** @return the object with this name, or null */
	public final Object3D getObject(String name) {
		for (Object3D o : getObjects()) {
			// o.name must not be null here; a null argument matches nothing.
			if (o.name.equals(name)) {
				return o;
			}
		}
		return null;
	}

	/** Builds every object that is not built yet. */
	public final void buildAll() {
		for (Object3D o : getObjects()) {
			if (o.polygons == null) {
				o.build();
			}
		}
	}

	/** Builds the objects ahead of the first frame, so that no frame pays for it. */
	public final void compileAll() {
		Logger.log("compiling all objects");
		buildAll();
	}

	/**
	 * Fits the camera to the frame buffer, culls every enabled object into the visibility list and
	 * sorts it.
	 */
	public final void renderScene(FrameBuffer buffer) {
		renderThread = Thread.currentThread();
		// The viewport and the light positions are set before the list is reset and filled, since
		// culling reads them.
		camera.updateViewport(buffer.viewportWidth, buffer.viewportHeight);
		lights.transformPoints(camera);
		visList.reset();
		for (Object3D o : getObjects()) {
			if (o.enabled) {
				// Building is lazy, so an object added after compileAll is still built before its
				// first cull.
				if (o.polygons == null) {
					o.build();
				}
				o.updateLights();
				o.cullFrustum();
			}
		}
		// Only the entries filled this frame are sorted.
		visList.sortByDepth(visList.size);
		visList.flush();
	}

	/** Hands the sorted visibility list of the last renderScene to the frame buffer. */
	public final void draw(FrameBuffer buffer) {
		buffer.draw(visList);
	}

	public final void removeAll() {
		// The back-references are cleared from a snapshot before the list itself is emptied.
		for (Object3D o : getObjects()) {
			o.scene = null;
		}
		synchronized (objects) {
			objects.clear();
		}
		visList.clearAll();
	}

	/** Removes the objects and releases the visibility list; the scene is not used afterwards. */
	public final void dispose() {
		removeAll();
		// A zero-sized list keeps visList non-null, so a later draw hands over an empty list
		// rather than null.
		visList = new VisibilityList(0);
	}

	/** @return the objects of the scene, in the order they were added */
	public final Object3D[] getObjects() {
		synchronized (objects) {
			// This returns a copy, so callers iterate without the lock while others add or remove.
			return objects.toArray(new Object3D[0]);
		}
	}
}
