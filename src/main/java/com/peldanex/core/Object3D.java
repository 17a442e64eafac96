package com.peldanex.core;

import android.util.FloatMath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Represents a 3D entity in the scene: its triangles, texture data and
 * transformations.
 */
public class Object3D implements Serializable {

	private static final PointCloud EMPTY_CLOUD = new PointCloud(0);

	private static int instanceCount = 0;

	static int defaultFlags = 0;

	private static ArrayList lightList = new ArrayList();

	// Stores the distance and the index of each light source currently in range.
	private static float[][] lightDistances = new float[8][2];

	// Cache for matrix operations to avoid allocations.
	private static transient Matrix4[] matrixCache = null;

	private static transient HashMap threadMatrixCache = null;

	// Temporary vector, used to avoid garbage when checking for light.
	private static Vector3 tempVector = new Vector3();

	private static Matrix4 spareMatrix = new Matrix4();

	private static Matrix4 tempMatrixB = new Matrix4();

	private static Matrix4 tempMatrixC = null;

	private static transient float[] sharedFloats = null;

	private static transient float[] sharedFloats2 = null;

	float centerZ;

	boolean hasPrecalc;

	boolean shadowCaster;

	boolean wasRendered;

	float translationX;

	float translationY;

	float translationZ;

	transient RenderContext renderContext;

	boolean visible;

	boolean wasHidden;

	KeyframeTrack animation;

	private int colorB;

	private float scale;

	private boolean usesLocalRotation;

	private Octree octree;

	boolean hasPendingUpdate;

	private int minIndex;

	private int maxIndex;

	private int colorR;

	private int colorG;

	boolean hasIndex;

	boolean useCache;

	boolean enabled;

	boolean collisionEnabled;

	boolean stationary;

	boolean clipped;

	boolean temporary;

	boolean drawable;

	VertexData vertexData;

	Mesh mesh;

	SceneManager scene;

	/**
	 * Texture IDs per polygon.
	 */
	int[] textureIds;

	/**
	 * Texture IDs of the additional texture layers per polygon.
	 */
	int[][] layerTextures;

	int[][] layerExtras;

	Object3D[] children;

	int objectId;

	float centerX;

	float centerY;

	int priority = 0;

	float sortKey = 0.0F;

	int serial = 0;

	String name = "";

	int renderPriority = 0;

	boolean hasSharedLayers = false;

	int childCount = 0;

	transient ArrayList polygons = null;

	boolean staticMode = false;

	boolean needsRefresh = false;

	boolean fastBuild = true;

	boolean forceBuild = false;

	int lastLightIndex = -1;

	boolean cacheable = true;

	transient float[][] lightBuffer = null;

	boolean dirtyPolygons = false;

	transient Collider collider = null;

	boolean sharesData = false;

	Object3D sharedSource = null;

	/**
	 * Copy of the transformation matrix computed during the last culling pass.
	 */
	Matrix4 cachedTransform = new Matrix4();

	ArrayList extraLayers = null;

	boolean locked = false;

	private int[] textureIndexList = null;

	private int textureIndex = 0;

	private int lastVisibleFrame = -1;

	private Matrix4 rotation = new Matrix4();

	private Matrix4 translation = new Matrix4();

	private Matrix4 pivot = new Matrix4();

	private Matrix4 inverseRotation = new Matrix4();

	private Matrix4 tempTransform = new Matrix4();

	private Matrix4 tempMatrix2 = new Matrix4();

	private boolean useRawIndices = false;

	private Matrix4 cachedMatrix = null;

	private Matrix4 cachedNormal = null;

	private Matrix4 pendingMatrix = null;

	private Matrix4 pendingNormal = null;

	private boolean hasScale = false;

	private float sortWeight = -1.0F;

	private transient PolygonHelper polygonHelper = null;

	private int sortCount = 0;

	private Object userData = null;

	boolean frozen = false;

	boolean inStaticBuild = false;

	boolean compiled = false;

	boolean active = true;

	boolean singleTexture = false;

	private Color color = new Color();

	private transient HashSet visibleLightIds = null;

	private transient int maxLights = 8;

	Matrix4 lastMatrix = null;

	/**
	 * When set, the rotation center won't be updated from the mesh.
	 */
	boolean fixedPosition = false;

	transient RenderCache renderCache = null;

	private transient Vector3 tempVectorA = null;

	private transient Vector3 tempVectorB = null;

	private transient Vector3 tempVectorC = null;

	private transient Vector3Holder collisionResult = null;

	private transient float[] floatBuffer = null;

	private Color cachedColor = null;

	/**
	 * Creates an new, empty 3D-object without any triangles, vertices, etc. This
	 * object can be used to start a 3D-object from scratch using the mesh
	 * interface.
	 * 
	 * @param triangles
	 *            the number of triangles in this object
	 */
	public Object3D(int triangles) {
		initialize(triangles);
	}

	/**
	 * Creates a new object from a given one. If copyData is true, the Mesh will be
	 * shared with the Mesh used for the source object. If not, the mesh will be
	 * copied.
	 * 
	 * @param source
	 *            the original object that is to be copied
	 * @param copyData
	 *            whether to share the object's Mesh or not
	 */
	public Object3D(Object3D source, boolean copyData) {
		int cores = 0;

		if (source != null && source.textureIds != null) {
			cores = source.textureIds.length;
		}

		// Eight extra slots are reserved. With a null source or no texture ids the object stays
		// empty and nothing is copied.
		initialize(cores + 8);

		if (cores != 0) {
			copyFrom(source, copyData);
		}
	}

	/**
	 * Creates a new, empty object.
	 * 
	 * @return the new object
	 */
	public static Object3D createEmpty() {
		return new Object3D(0);
	}

	/**
	 * This method can be used to store some user related data in the Object3D.
	 * This method will store the supplied reference to the object without copying
	 * it.
	 * 
	 * @param obj
	 *            the object to be attached to this Object3D
	 */
	public final void setUserData(Object obj) {
		userData = obj;
	}

	/**
	 * Returns a user object that was attached to this Object3D.
	 * 
	 * @return a user object that was attached to this Object3D
	 * @see #setUserData(Object)
	 */
	public final Object getUserData() {
		return userData;
	}

	/**
	 * Resets the internal sort key of this object.
	 */
	public final void resetSortKey() {
		sortKey = -1.0F;
	}

	/**
	 * Merges two objects into a new one.
	 * 
	 * @param o0
	 *            the first object
	 * @param o1
	 *            the second object
	 * @return the resulting object or null if one of the objects is null
	 */
	public static Object3D merge(Object3D o0, Object3D o1) {

		if (o0 == null || o1 == null) {
			Logger.log("Can't merge null!", 0);
			return null;
		}

		// The capacity is the larger of the total polygons and the total points divided by three.
		// initialize then adds 3*size+8 vertices.
		int max = Math.max(o0.mesh.polygonCount + o1.mesh.polygonCount, (o0.mesh.pointCount + o1.mesh.pointCount) / 3);
		Object3D object = new Object3D(max);

		o0.mergeInto(object);
		o1.mergeInto(object);

		object.mesh.normalsCalculated = (o0.mesh.normalsCalculated && o1.mesh.normalsCalculated) ? true : false;

		return object;
	}

	/**
	 * Creates a new object from a given one, copying its Mesh.
	 * 
	 * @param source
	 *            the original object that is to be copied
	 */
	public Object3D(Object3D source) {
		this(source, false);
	}

	/**
	 * Copies the data of another object into this one.
	 * 
	 * @param source
	 *            the original object that is to be copied
	 * @param copyData2
	 *            defines whether to share or copy the underlying Mesh
	 */
	private void copyFrom(Object3D source, boolean copyData2) {

		if (copyData2) {
			// A shared mesh must still have its original normals, which stripping removes.
			// Otherwise the copy is abandoned and the object stays uninitialised.
			if (source.mesh.nxOrg == null) {
				Logger.log("Can't use a mesh for a new object that has already been stripped!", 0);
				return;
			} else {
				mesh = source.mesh; // Use the same mesh for two objects (BEWARE
				// OF THE SIDE EFFECT)...
			}
		} else {
			mesh = source.mesh.copyMesh();
		}

		// Copy the vertex colors
		if (source.hasVertexColors()) {
			if (vertexData.colors == null) {
				vertexData.colors = new float[vertexData.size];
				for (int i = 0; i < vertexData.size; i++) {
					vertexData.colors[i] = 1f;
				}
			}
			// This copies as many colors as the source has into the new array, so the source must
			// not hold more colors than vertexData.size.
			System.arraycopy(source.vertexData.colors, 0, vertexData.colors, 0, source.vertexData.colors.length);
		}

		final int max = source.vertexData.size;
		final VertexData sourceVertexData = source.vertexData;

		for (int pos = 0; pos < max; pos++) {
			vertexData.u[pos] = sourceVertexData.u[pos];
			vertexData.v[pos] = sourceVertexData.v[pos];
		}

		if (source.vertexData.layerU != null) {
			vertexData.createLayers();
			final int min = Math.min(sourceVertexData.layerU.length, vertexData.layerU.length);
			for (int i = 0; i < min; i++) {
				for (int pos = 0; pos < source.vertexData.size; pos++) {
					vertexData.layerU[i][pos] = sourceVertexData.layerU[i][pos];
					vertexData.layerV[i][pos] = sourceVertexData.layerV[i][pos];
				}
			}

		}

		renderPriority = source.renderPriority;
		hasSharedLayers = source.hasSharedLayers;
		mesh.normalsCalculated = source.mesh.normalsCalculated;

		vertexData.setMesh(mesh);
		hasIndex = source.hasIndex;
		priority = source.priority;
		useCache = source.useCache;
		enabled = source.enabled;
		drawable = source.drawable;
		scene = source.scene;
		minIndex = source.minIndex;
		maxIndex = source.maxIndex;
		hasPendingUpdate = source.hasPendingUpdate;
		hasScale = source.hasScale;
		sortWeight = source.sortWeight;
		usesLocalRotation = source.usesLocalRotation;
		fixedPosition = source.fixedPosition;

		if (source.layerTextures != null) {
			if (layerTextures == null) {
				layerTextures = new int[Config.sampleCount - 1][textureIds.length];
				layerExtras = new int[Config.sampleCount - 1][textureIds.length];
			}
			final int min = Math.min(source.layerTextures.length, layerTextures.length);
			for (int i = 0; i < min; i++) {
				System.arraycopy(source.layerTextures[i], 0, layerTextures[i], 0, source.layerTextures[i].length);
				System.arraycopy(source.layerExtras[i], 0, layerExtras[i], 0, source.layerExtras[i].length);
			}

			// Layers the source lacks are filled with -1, which marks them as having no texture.
			for (int j = min; j < layerTextures.length; j++) {
				for (int i = 0, length = layerTextures[j].length; i < length; i++) {
					layerTextures[j][i] = -1;
				}
			}

		}

		System.arraycopy(source.textureIds, 0, textureIds, 0, source.textureIds.length);
		System.arraycopy(source.children, 0, children, 0, source.children.length);
		childCount = source.childCount;
		objectId = source.objectId;
		translationX = source.translationX;
		translationY = source.translationY;
		translationZ = source.translationZ;

		centerX = source.centerX;
		centerY = source.centerY;
		centerZ = source.centerZ;

		hasPrecalc = source.hasPrecalc;
		colorR = source.colorR;
		colorG = source.colorG;
		colorB = source.colorB;
		// The color object is shared with the source rather than copied.
		color = source.color;

		rotation = source.rotation.cloneMatrix();
		scale = source.scale;

		translation = source.translation.cloneMatrix();

		pivot = source.pivot.cloneMatrix();

		visible = source.visible;

		animation = source.animation;

		userData = source.userData;

		singleTexture = source.singleTexture;
	}

	private void initialize(int size) {
		// Sizes 0 and -1 create a placeholder mesh without vertex data or texture ids. Otherwise
		// there are three vertices per triangle plus eight for the bounding box; for example, 10
		// triangles give 38 vertices.
		if (size != -1 && size != 0) {
			int verticesNum = size * 3 + 8;
			mesh = new Mesh(verticesNum);

			vertexData = new VertexData(verticesNum, mesh);
			textureIds = new int[size];
		} else {
			// Create an empty object3D
			mesh = new Mesh(1);
		}
		children = new Object3D[Config.lodLevel];
		childCount = 0;

		wasRendered = false;

		rotation.setIdentity();
		translation.setIdentity();
		pivot.setIdentity();

		translationX = 0;
		translationY = 0;
		translationZ = 0;

		centerX = 0;
		centerY = 0;
		centerZ = 0;

		// The serial comes from a static counter that is not synchronized, and the default name is
		// derived from it.
		serial = instanceCount;
		instanceCount++;
		name = "object" + serial;

		mesh.polygonCount = 0;
		stationary = false;
		clipped = false;
		usesLocalRotation = false;
		shadowCaster = false;
		collisionEnabled = true;
		hasPendingUpdate = false;
		temporary = false;
		animation = null;
		octree = null;

		// Size -1 still resets these fields; only size 0 leaves them at their field defaults.
		if (size != 0) {
			useCache = false;
			objectId = 0;
			hasIndex = false;
			drawable = false;
			enabled = true;
			visible = true;
			wasHidden = false;
			colorR = 0;
			colorG = 0;
			colorB = 0;
			color = new Color();
			hasPrecalc = false;
		}

		scale = 1;

	}

	/**
	 * Convenience method for "setBuildMode(false, true)".
	 */
	public final void prepareBuild() {
		setBuildMode(false, true);
	}

	/**
	 * Configures how the build-process is executed. Has no effect if the polygon
	 * list already exists.
	 * 
	 * @param isStatic
	 *            set it to true if the object's data is rebuilt on refresh
	 * @param enableCaching
	 *            whether the building-cache is used
	 */
	public final void setBuildMode(boolean isStatic, boolean enableCaching) {
		// Once the polygon list exists, the build mode is fixed.
		if (polygons != null) {
			return;
		}

		staticMode = isStatic;
		// Fast build is used only when caching is enabled and the object is static, the quality
		// level is 2 or higher, or it has 1000 or more polygons. forceBuild overrides all of
		// these.
		fastBuild = (isStatic || FrameBuffer.level >= 2 || mesh.polygonCount >= 1000)
				&& enableCaching || forceBuild ? true : false;
		cacheable = enableCaching;
		lastLightIndex = -1;
		if (polygons == null) {
			polygons = new ArrayList(mesh.polygonCount);
			for (int i = 0; i < mesh.polygonCount; i++) {
				addPolygon(new Polygon(i));
			}
		}
	}

	final boolean hasPolygons() {
		return polygons != null && polygons != null && polygons.size() > 0;
	}

	/**
	 * Links this object to another one so that they share the same polygon data.
	 * Both objects have to use the same Mesh for this to work.
	 * 
	 * @param object
	 *            the object to share the data with
	 */
	public final void shareDataWith(Object3D object) {
		if (object.sharedSource != null) {
			Logger.log(
					"Can't enable share data with an object that shares data itself! Use the source object instead!",
					0);
			return;
		}

		if (sharesData) {
			Logger.log("This object already shares data with '" + object.name + "'", 0);
			return;
		}

		if (object.octree != null || octree != null) {
			Logger.log("No data sharing with octrees supported!", 0);
			return;
		}

		if (object.mesh != this.mesh) {
			Logger.log("Can't share data from different meshes!", 0);
			return;
		}

		this.sharedSource = object;
	}

	/**
	 * Flags a static object as to be refreshed and commits pending
	 * transformations if needed.
	 */
	public final void finishBuild() {
		if (staticMode) {
			needsRefresh = true;
		}
		if (hasPendingUpdate) {
			commitTransform();
		}
	}

	/**
	 * Sets the animation of this object. Passing null removes the animation.
	 * 
	 * @param frames
	 *            the animation
	 */
	public final void setAnimation(KeyframeTrack frames) {
		if (frames == null) {
			animation = null;
			return;
		}

		if (inStaticBuild && !staticMode) {
			Logger.log("You are adding an Animation to an Object3D that has already "
							+ "been build in static mode. Consider to use { calcNormals(); calcBoundingBox(); } instead of "
							+ "build() and call build() only after the animation has "
							+ "been set.", 1);
		}

		if (frames.cursor == 0) {
			Logger.log("This Animation is empty!", 0);
			return;
		} else if (frames.frames[0].vertexCount != mesh.vertexCount) {
			Logger.log("The sizes of the Animation's Meshes ("
							+ frames.frames[0].vertexCount
							+ ") and the object's Mesh ("
							+ mesh.vertexCount + ") don't match!",
					0);
			return;
		} else {
			this.animation = frames;
		}

		// The animation must not use the object's own mesh; such frames are replaced by copies.
		Mesh ownMesh = this.mesh;
		if (ownMesh != null) {
			for (int i = 0; i < frames.cursor; i++) {

				final Mesh frame = frames.frames[i];
				if (frame != null && frame == ownMesh) {
					Logger.log("The animation shares a mesh with the animated object...fixing this...!",
							1);
					// Frames identical to the object's mesh are replaced with copies, so that
					// interpolating into the mesh cannot change a frame.
					frames.frames[i] = frame.copyMesh();
				}
			}
		}
	}

	/**
	 * Returns the Animation assigned to this object.
	 * 
	 * @return the Animation assigned to this object
	 */
	public final KeyframeTrack getAnimation() {
		return animation;
	}

	/**
	 * Animates this object. This only works if an Animation is assigned to this
	 * object and the object is in static mode.
	 * 
	 * @param time
	 *            the position in the animation
	 */
	public final void animate(float time) {
		if (staticMode && animation != null) {
			animation.interpolate(this, time);
		}
	}

	/**
	 * Enables/disables this object.
	 * 
	 * @param enabled
	 *            defines whether this object is enabled
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Tells if this object is enabled.
	 * 
	 * @return true if this object is enabled
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	// Updates the vertices representing the bounding box
	private void computeBoundingBox() {

		float[] limits = mesh.getBoundingBox();

		float minX = limits[0];
		float maxX = limits[1];
		float minY = limits[2];
		float maxY = limits[3];
		float minZ = limits[4];
		float maxZ = limits[5];

		// An earlier bounding box is removed first by truncating the vertex count back to where
		// the box started. Repeated builds therefore don't pile up boxes.
		if (mesh.bboxStart != 0) {
			mesh.vertexCount = mesh.bboxStart;
			mesh.bboxStart = 0;
			mesh.bboxEnd = 0;
		}

		// Add the eight vertices needed to define the bounding box.
		if (vertexData != null) {
			// The corner order defines vertices bboxStart to bboxEnd, which cullFrustum tests.
			mesh.bboxStart = vertexData.addVertex(minX, minY, minZ);// b+0
			vertexData.addVertex(minX, minY, maxZ); // b+1
			vertexData.addVertex(maxX, minY, minZ); // b+2
			vertexData.addVertex(maxX, minY, maxZ); // b+3
			vertexData.addVertex(maxX, maxY, minZ); // b+4
			vertexData.addVertex(maxX, maxY, maxZ); // b+5
			vertexData.addVertex(minX, maxY, minZ); // b+6
			mesh.bboxEnd = vertexData.addVertex(minX, maxY, maxZ); // b+7

			hasPrecalc = true;
		}

	}

	/**
	 * Builds this object: updates its center and bounding box, calculates the
	 * normals if needed and sets the build mode.
	 */
	public final void build() {
		try {
			inStaticBuild = true;

			boolean needsDynamicBuild = false;

			// The box is added before calcNormals so that the normals cover the box vertices as
			// well.
			if (!mesh.normalsCalculated) {
				updateCenter();
				computeBoundingBox();

				mesh.calcNormals();

			} else {
				updateCenter();
				if (mesh.bboxStart != 0) {
					hasPrecalc = true;
				} else {
					computeBoundingBox();
				}
			}

			if (renderContext != null && renderContext.processMeshes && !mesh.processed) {
				mesh.applyVertexData(vertexData);
			}

			if (animation != null || mesh.controller != null) {
				needsDynamicBuild = true;
			}

			// Ask the mesh modifiers if they need a build() as well.
			if (!needsDynamicBuild && mesh.modifiers != null) {
				// The loop stops at the first dynamic modifier.
				for (int i = 0; i < mesh.modifiers.size() && !needsDynamicBuild; i++) {
					final MeshModifier mm = (MeshModifier) mesh.modifiers.get(i);
					needsDynamicBuild |= mm.dynamic;
				}
			}

			if (needsDynamicBuild) {
				setBuildMode(true, true);
			} else {
				setBuildMode(false, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("Couldn't build() object (" + name + ")! Check if the "
							+ "object is assigned to a world and if the TextureManager has all required textures loaded.",
					0);
		}
	}

	/**
	 * Enables the use of raw indices: vertices of new polygons are not merged
	 * with existing ones but taken from the given indices or added as new ones.
	 */
	public final void enableRawIndices() {
		useRawIndices = true;
	}

	/**
	 * Returns a serial number that has been assigned as the object was created.
	 * 
	 * @return the serial number of this object
	 */
	public final int getSerial() {
		// The value is offset by two from the internal counter, so the first objects created
		// return negative serials.
		return serial - 2;
	}

	/**
	 * Returns the name of this object.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Sets the name of this object.
	 */
	public final void setName(String name) {
		if (scene != null && scene.getObject(name) != null) {
			Logger.log("Object with name '" + name + "' already exists!",
					0);
		} else {
			this.name = name;
		}
	}

	/**
	 * Hides the object.
	 */
	public final void hide() {
		visible = false;
	}

	/**
	 * Disables collision checking for this object.
	 */
	public final void disableCollision() {
		collisionEnabled = false;
	}

	/**
	 * Assigns an ID to this object. A negative ID removes it.
	 * 
	 * @param objectId
	 *            The ID of this object
	 */
	public final void setObjectId(int objectId) {
		this.objectId = objectId;
		if (objectId >= 0) {
			hasIndex = true;
		} else {
			hasIndex = false;
		}
	}

	/**
	 * Returns the RenderContext for this object.
	 */
	final RenderContext getRenderContext() {
		return renderContext == null && scene != null && scene.renderContext != null ? scene.renderContext
				: renderContext;
	}

	/**
	 * Returns the ID of this object, if any
	 * 
	 * @return The numeric ID of this object or -1
	 */
	public final int getIndex() {
		return !hasIndex ? -1 : objectId;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Tells if this object has got vertex colors.
	 * 
	 * @return true if this object has got vertex colors
	 */
	public final boolean hasVertexColors() {
		return vertexData.colors != null;
	}

	/**
	 * Sets a base color for this object.
	 * 
	 * @param color
	 *            the color, each component has to be in the range of 0-255
	 */
	public final void setColor(Color color) {
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();

		this.color = color;

		if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
			Logger.log("Color values need to be in the range of [0..255]!",
					0);
		} else {
			colorR = r;
			colorG = g;
			colorB = b;
		}
	}

	/**
	 * Returns the base color of this object.
	 * 
	 * @return the base color of this object
	 */
	public final Color getColor() {
		return color;
	}

	/**
	 * Resets the base color of this object.
	 */
	public final void resetColor() {
		colorR = 0;
		colorG = 0;
		colorB = 0;
		color = Color.BLACK;
	}

	/**
	 * Enables local rotation for this object.
	 */
	public final void enableLocalRotation() {
		usesLocalRotation = true;
	}

	/**
	 * Rotates this 3D-Object around the X-Axis.
	 */
	public final void rotateX(float value) {
		rotation.rotateX(value);
	}

	/**
	 * Rotates this 3D-Object around the Y-Axis.
	 */
	public final void rotateY(float value) {
		rotation.rotateY(value);
	}

	/**
	 * Rotates this 3D-Object around the Z-Axis.
	 */
	public final void rotateZ(float value) {
		rotation.rotateZ(value);
	}

	/**
	 * Rotates an 3D-Object around an arbitrary axis.
	 */
	public final void rotateAxis(Vector3 vector, float angle) {
		rotation.rotateAxis(vector, angle);
	}

	/**
	 * Applies the current translation to the mesh of this object and its
	 * animation frames. This modifies the mesh.
	 */
	public final void applyTransform() {
		mesh.translateMesh(translation, pivot);

		if (animation != null) {
			KeyframeTrack frames = this.animation;
			Matrix4 rot = this.translation;
			Matrix4 piv = this.pivot;
			for (int i = 0; i < frames.cursor; i++) {
				if ((frames.frames[i] != null)) {
					frames.frames[i].translateMesh(rot, piv);
				}
			}
		}

		fixedPosition = false;
		computeBoundingBox();
	}

	/**
	 * Translates this object.
	 */
	public final void translate(Vector3 t) {
		translation.translate(t);
	}

	public final void translate(float x, float y, float z) {
		translation.translate(x, y, z);
	}

	/**
	 * Enables caching of the transformation matrix and discards the currently
	 * cached matrices.
	 */
	public final void commitTransform() {
		// The old cached matrices are moved to pending instead of being dropped, so
		// computeTransform can refill them in place.
		hasPendingUpdate = true;
		if (pendingMatrix == null) {
			pendingMatrix = cachedMatrix;
		}
		if (pendingNormal == null) {
			pendingNormal = cachedNormal;
		}
		cachedMatrix = null;
		cachedNormal = null;
	}

	/**
	 * Sets the scale of this object.
	 * 
	 * @param scale
	 *            defines the scaling of this object
	 */
	public final void scale(float scale) {
		if (this.scale != 0 && scale > 0) {
			float factor = scale / this.scale;

			// The relative factor is clamped to a minimum of 1e-4, so a very small request shrinks
			// by at most that factor per call.
			if (factor < 1e-4f) {
				factor = 1e-4f;
			}
			if (factor > 0) {
				this.scale *= factor;
				rotation.scaleBy(factor);
			} else {
				Logger.log("Scale has to be greater than zero!", 0);
			}
		} else {
			Logger.log("Invalid scale!", 0);
		}
	}

	/**
	 * Gets the translation of this object.
	 * 
	 * @param output
	 *            the vector to fill or null to create a new one
	 * @return the current translation
	 */
	public final Vector3 getTranslation(Vector3 output) {
		if (output == null) {
			output = new Vector3();
		}

		float[] matrixV = translation.mat[3];

		output.x = matrixV[0];
		output.y = matrixV[1];
		output.z = matrixV[2];

		return output;
	}

	/**
	 * Returns the current rotation matrix of this object.
	 * 
	 * @return the current rotation matrix of this object
	 */
	public final Matrix4 getRotation() {
		return rotation;
	}

	/**
	 * Resets the scale and sets the rotation matrix to identity.
	 */
	public final void resetRotation() {
		scale(1);
		rotation.setIdentity();
	}

	/**
	 * Sets the translation matrix to identity.
	 */
	public final void resetTranslation() {
		translation.setIdentity();
	}

	/**
	 * Applies the current rotation and scale to the mesh of this object and its
	 * animation frames. This modifies the mesh.
	 */
	public final void applyScale() {
		mesh.rotateMesh(rotation, translationX, translationY, translationZ, scale);

		if (animation != null) {
			KeyframeTrack frames = this.animation;
			Matrix4 rot = this.rotation;
			float tx = this.translationX;
			float ty = this.translationY;
			float tz = this.translationZ;
			float s = this.scale;

			for (int i = 0; i < frames.cursor; i++) {
				if ((frames.frames[i] != null)) {
					frames.frames[i].rotateMesh(rot, tx, ty, tz, s);
				}
			}
		}
		fixedPosition = false;

		computeBoundingBox();
	}

	/**
	 * Returns the mesh of this object.
	 * 
	 * @return the mesh of this object.
	 */
	public final Mesh getMesh() {
		return mesh;
	}

	/**
	 * Returns the PolygonHelper object for this Object3D, creating it on first
	 * use.
	 * 
	 * @return the PolygonHelper object for this Object3D
	 */
	public final PolygonHelper getPolygonHelper() {
		if (polygonHelper == null) {
			polygonHelper = new PolygonHelper(this);
		}

		return polygonHelper;
	}

	/**
	 * Clones this object. The clone shares the mesh with this object.
	 * 
	 * @return a clone of this object
	 */
	public final Object3D clone() {
		return new Object3D(this, true);
	}

	/**
	 * Computes a matrix representing the sum of all transformations.
	 * 
	 * @param result
	 *            a matrix that can be used for the computation to avoid a new
	 *            instantiation or null
	 * @return a matrix which comprises all transformations for this object
	 */
	private Matrix4 computeTransform(Matrix4 result) {
		if (result == null) {
			result = new Matrix4();
		}

		// The cached matrix is reused only while caching is enabled and a matrix has already been
		// computed since the last commitTransform.
		if (hasPendingUpdate && cachedMatrix != null) {
			result.setTo(cachedMatrix);

		} else {

			result.setIdentity();

			Matrix4 pivMat = getCachedMatrix(0);
			pivMat.setIdentity();

			float[] destMatrix = result.mat[3];

			float[] trans = translation.mat[3];
			float[] pivotM = pivot.mat[3];

			// The result is built as: translate by -center, then rotate, then translate back by
			// center + translation + pivot. The rotation therefore happens about the center.
			destMatrix[0] = -translationX;
			destMatrix[1] = -translationY;
			destMatrix[2] = -translationZ;

			float[] pMat = pivMat.mat[3];
			pMat[0] = translationX + trans[0] + pivotM[0];
			pMat[1] = translationY + trans[1] + pivotM[1];
			pMat[2] = translationZ + trans[2] + pivotM[2];

			if (!usesLocalRotation) {
				result.matMul(rotation);
			} else {
				Matrix4 t = getCachedMatrix(1);
				inverseRotation.transposeTo(t);
				t.scaleBy(scale);
				result.matMul(t);
			}

			result.matMul(pivMat);

			Matrix4 full;
			if (childCount != 0) {
				if (usesLocalRotation) {
					full = applyInverse(result);
				} else {
					full = applyChildTransforms(result);
				}
			} else {
				full = result;
			}

			// The buffer saved by commitTransform is reused for the new cached matrix, so
			// re-caching avoids allocating a new one.
			if (hasPendingUpdate) {
				if (pendingMatrix != null) {
					cachedMatrix = pendingMatrix;
					pendingMatrix = null;
					cachedMatrix.setTo(full);
				} else {
					cachedMatrix = full.cloneMatrix();
				}
			}

			// The child transform functions may return the same matrix they were passed. Copying
			// only when the references differ keeps the caller's matrix holding the final value.
			if (result != full) {
				result.setTo(full);
			}
		}

		return result;
	}

	/**
	 * Sets the rotation center of this object to the given value.
	 * 
	 * @param t
	 *            the new center
	 */
	public final void setTranslation(Vector3 t) {
		translationX = t.x;
		translationY = t.y;
		translationZ = t.z;
	}

	/**
	 * Updates the center of this object from its mesh.
	 */
	private void updateCenter() {
		Vector3 center = mesh.getCenter();
		if (!fixedPosition) {
			translationX = center.x;
			translationY = center.y;
			translationZ = center.z;
		}
		centerX = center.x;
		centerY = center.y;
		centerZ = center.z;

	}

	/**
	 * Assigns the octree to which this object is related.
	 * 
	 * @param octree
	 *            the octree that is related to this object
	 */
	public final void setOctree(Octree octree) {
		this.octree = octree;
	}

	/**
	 * Returns the octree that contains this object.
	 * 
	 * @return the octree that contains this object
	 */
	public final Octree getOctree() {
		return octree;
	}

	/**
	 * Sets the pivot of this object to the given location.
	 */
	public final void setPivot(Vector3 center) {
		pivot.setIdentity();
		final float x = center.x;
		final float y = center.y;
		final float z = center.z;
		pivot.translate(x, y, z);
	}

	/**
	 * Assigns texture coordinates derived from the vertex normals, so that (u,v)
	 * lie in the interval [0.0, 1.0].
	 */
	public final void sortPolygonsByLight() {
		HashMap map = new HashMap();

		ArrayList list;
		for (int i = 0; i < mesh.pointCount; i++) {
			Integer index = IntegerCache.box(mesh.coords[i]);
			list = (ArrayList) map.get(index);
			if (list == null) {
				list = new ArrayList();
				map.put(index, list);
			}
			list.add(IntegerCache.box(i));
		}

		int i;
		ArrayList list2;
		float u, v;

		for (i = 0; i < mesh.vertexCount; i++) {

			float uxo = mesh.nxOrg[i];
			float uyo = mesh.nyOrg[i];

			u = 128f + uxo * 128f;
			v = 128f + uyo * 128f;

			// This wraps u and v back into the range 0 to 255. A value above 255 jumps to -255 and
			// is then set to 255 by the next pass, so overflow ends at 255. For example, a normal
			// x of 1.5 gives u = 320, then -255, then 255.
			while (u > 255 || u < 0 || v > 255 || v < 0) {
				if (u > 255) {
					u = -255;
				} else if (u < 0) {
					u = 255;
				}

				if (v > 255) {
					v = -255;
				} else if (v < 0) {
					v = 255;
				}
			}

			// This maps the value of vertex i to every point referencing it. Points are grouped by
			// coords value so that all of them get the same coordinates.
			list2 = (ArrayList) map.get(IntegerCache.box(i));
			if (list2 == null) {
				continue;
			}

			for (int m = 0; m < list2.size(); m++) {
				int index = (Integer) list2.get(m);
				vertexData.u[index] = u / 255f;
				vertexData.v[index] = v / 255f;
			}
		}

	}

	/**
	 * Sets the texture for all polygons of this object.
	 * 
	 * @param name
	 *            the name of the texture
	 */
	public void setTexture(String name) {
		int textureId = TextureManager.getInstance().getTextureId(name);
		if (textureId == -1) {
			Logger.log("Tried to set an undefined texture!", 0);
			return;
		} else {
			for (int i = 0, length = textureIds.length; i < length; i++) {
				textureIds[i] = textureId;
			}
		}
	}

	/**
	 * Adds a triangle to this object.
	 * 
	 * @return the index of the last added polygon
	 */
	final int addTriangle(float x0, float y0, float z0, float x1, float y1, float z1,
			float x2, float y2, float z2) {
		return insertPolygon(x0, y0, z0, 0, 0, x1, y1, z1, 0, 0, x2, y2, z2, 0,
				0, -1);
	}

	/**
	 * Adds a triangle given by three vectors with fixed texture coordinates.
	 * 
	 * @return the index of the last added polygon
	 */
	public final int addTriangleVectors(Vector3 p0, Vector3 p1, Vector3 p2) {
		return insertPolygon(p0.x, p0.y, p0.z, 0, 0, p1.x, p1.y, p1.z, 1, 1,
				p2.x, p2.y, p2.z, 1, 0, -1);
	}

	/**
	 * Adds a flat triangle (z = 0) with partly given texture coordinates.
	 * 
	 * @return the index of the last added polygon
	 */
	final int addTriangleUV(float x0, float y0, float v0, float x1, float y1,
			float u1, float x2, float y2) {

		return insertPolygon(x0, y0, 0, 0, v0, x1, y1, 0, u1, 1, x2, y2, 0,
				1, 0, -1);
	}

	/**
	 * Adds a polygon with texture coordinates and a texture to this object.
	 * 
	 * @return the index of the last added polygon
	 */
	final int addPolygonRaw(float x0, float y0, float z0, float u0, float v0,
			float x1, float y1, float z1, float u1, float v1, float x2,
			float y2, float z2, float u2, float v2, int texture) {

		return insertPolygon(x0, y0, z0, u0, v0, x1, y1, z1, u1, v1, x2, y2, z2,
				u2, v2, texture);
	}

	/**
	 * Does the same as addPolygonRaw, but can use the given indices to point to
	 * already existing vertex data. The indices used are written back into the
	 * array.
	 */
	final int addPolygonIndexed(float x0, float y0, float z0, float u0,
			float v0, float x1, float y1, float z1, float u1, float v1,
			float x2, float y2, float z2, float u2, float v2, int texture,
			int[] indices) {

		return insertPolygonIndexed(x0, y0, z0, u0, v0, x1, y1, z1, u1, v1, x2,
				y2, z2, u2, v2, texture, indices);
	}

	private int insertPolygon(float x0, float y0, float z0, float u0, float v0,
			float x1, float y1, float z1, float u1, float v1, float x2,
			float y2, float z2, float u2, float v2, int texture) {
		return insertPolygonIndexed(x0, y0, z0, u0, v0, x1, y1, z1, u1, v1, x2,
				y2, z2, u2, v2, texture, null);
	}

	/**
	 * Inserts a polygon. With raw indices enabled, the given indices are used for
	 * the vertices; otherwise existing vertices are looked up. Degenerated
	 * polygons are not counted.
	 */
	private int insertPolygonIndexed(float x0, float y0, float z0, float u0,
			float v0, float x1, float y1, float z1, float u1, float v1,
			float x2, float y2, float z2, float u2, float v2, int texture,
			int[] indices) {
		try {

			boolean hasLayers = hasSharedLayers;

			if (texture == -1) {
				texture = 0;
			}

			// Three points are added per polygon, and the strict check keeps at least one spare
			// slot. For example, with maxPoints 32, pointCount 28 is rejected.
			if (mesh.pointCount + 3 < mesh.maxPoints) {
				int point0 = mesh.pointCount;
				int polygon = mesh.polygonCount;
				int vertex0, vertex1, vertex2;

				vertex0 = -1;
				// Without raw indices, a vertex with the same position is reused. With raw
				// indices, the caller's index is used, or a new vertex is added if indices is null
				// or holds -1.
				if (!useRawIndices) {
					vertex0 = vertexData.findVertex(x0, y0, z0);
				} else if (indices != null) {
					vertex0 = indices[0];
				}

				if (vertex0 == -1) {
					vertex0 = vertexData.addVertex(x0, y0, z0);
				}

				mesh.coords[point0] = vertex0;
				vertexData.u[point0] = u0;
				vertexData.v[point0] = v0;
				mesh.pointCount++;
				mesh.polygonPoints[polygon][0] = point0;

				point0 = mesh.pointCount;
				vertex1 = -1;
				if (!useRawIndices) {
					vertex1 = vertexData.findVertex(x1, y1, z1);
				} else if (indices != null) {
					vertex1 = indices[1];
				}

				if (vertex1 == -1) {
					vertex1 = vertexData.addVertex(x1, y1, z1);
				}
				mesh.coords[point0] = vertex1;

				vertexData.u[point0] = u1;
				vertexData.v[point0] = v1;
				mesh.pointCount++;
				mesh.polygonPoints[polygon][1] = point0;

				point0 = mesh.pointCount;
				vertex2 = -1;
				if (!useRawIndices) {
					vertex2 = vertexData.findVertex(x2, y2, z2);
				} else if (indices != null) {
					vertex2 = indices[2];
				}

				if (vertex2 == -1) {
					vertex2 = vertexData.addVertex(x2, y2, z2);
				}

				mesh.coords[point0] = vertex2;
				vertexData.u[point0] = u2;
				vertexData.v[point0] = v2;
				mesh.pointCount++;

				// The resolved indices are written back so callers can reuse them for adjacent
				// polygons.
				if (indices != null) {
					indices[0] = vertex0;
					indices[1] = vertex1;
					indices[2] = vertex2;
				}

				// A degenerate polygon (two equal vertex indices) keeps its three points but is
				// not counted. The next insert then overwrites the same polygon slot.
				if ((vertex2 != vertex0) && (vertex2 != vertex1) && (vertex1 != vertex0)) {

					if (vertex2 < minIndex) {
						minIndex = vertex2;
					}

					if (vertex1 < minIndex) {
						minIndex = vertex1;
					}

					if (vertex0 < minIndex) {
						minIndex = vertex0;
					}

					if (vertex2 > maxIndex) {
						maxIndex = vertex2;
					}

					if (vertex1 > maxIndex) {
						maxIndex = vertex1;
					}

					if (vertex0 > maxIndex) {
						maxIndex = vertex0;
					}

					mesh.polygonPoints[polygon][2] = point0;

					textureIds[polygon] = texture;

					// Needs to be incremented as last
					mesh.polygonCount++;

				}
			} else {
				Logger.log("Polygon index out of range - object is too large!",
						0);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			Logger.log("Polygon index out of range - object is too large!",
					0);
		}

		// Returns the index of the last counted polygon, which is -1 if none was added yet,
		// including when this insert was rejected.
		return mesh.polygonCount - 1;
	}

	/**
	 * Applies the transformations of the child objects together with the
	 * inverted rotation and the inverted accumulated scale.
	 * 
	 * @param base
	 *            the matrix to apply the modifications to
	 * @return the resulting matrix
	 */
	private final Matrix4 applyInverse(Matrix4 base) {
		// The base is cloned before applyChildTransforms mutates it. Its rotation part is
		// multiplied back in later.
		Matrix4 rotationPart = base.cloneMatrix();

		Matrix4 result = applyChildTransforms(base);

		float totalScale = getAccumulatedScale(this.scale);

		// Only the rotational part of the inverse is kept. The translation row is reset so that
		// the inversion is applied around the result's own position.
		Matrix4 invrot = result.cloneMatrix().invert();

		invrot.mat[3][0] = 0f;
		invrot.mat[3][1] = 0f;
		invrot.mat[3][2] = 0f;
		invrot.mat[3][3] = 1f;

		Matrix4 toOrigin = new Matrix4();
		toOrigin.mat[3][0] = -result.mat[3][0];
		toOrigin.mat[3][1] = -result.mat[3][1];
		toOrigin.mat[3][2] = -result.mat[3][2];

		result.matMul(toOrigin);
		result.matMul(invrot);

		rotationPart.mat[3][0] = 0f;
		rotationPart.mat[3][1] = 0f;
		rotationPart.mat[3][2] = 0f;
		rotationPart.mat[3][3] = 1f;

		result.matMul(rotationPart);

		toOrigin.mat[3][0] = -toOrigin.mat[3][0];
		toOrigin.mat[3][1] = -toOrigin.mat[3][1];
		toOrigin.mat[3][2] = -toOrigin.mat[3][2];

		result.matMul(toOrigin);

		// This divides out this object's scale twice (once more in totalScale) and the scales of
		// all children.
		float inversescale = 1.0f / (totalScale * this.scale);

		result.scaleBy(inversescale);

		return result;
	}

	/**
	 * Applies the transformations of this object's child objects to the given
	 * matrix.
	 * 
	 * @param result
	 *            the Matrix to base the transformation on
	 * @return the transformed Matrix
	 */
	private final Matrix4 applyChildTransforms(Matrix4 result) {
		Matrix4 temp = getCachedMatrix(2);

		for (int i = 0; i < childCount; i++) {
			final Object3D child = children[i];
			temp.setIdentity();

			float pvx = child.pivot.mat[3][0];
			float pvy = child.pivot.mat[3][1];
			float pvz = child.pivot.mat[3][2];

			temp.mat[3][0] = -child.translationX - pvx;
			temp.mat[3][1] = -child.translationY - pvy;
			temp.mat[3][2] = -child.translationZ - pvz;

			result.matMul(temp);
			result.matMul(child.rotation);

			// The child's rotation is applied about its center plus pivot, and the child's
			// translation is then added.
			temp.mat[3][0] = pvx + (child.translationX + child.translation.mat[3][0]);
			temp.mat[3][1] = pvy + (child.translationY + child.translation.mat[3][1]);
			temp.mat[3][2] = child.translationZ + child.translation.mat[3][2] + pvz;

			result.matMul(temp);

			// Grandchildren are applied depth-first, in child order. A cycle in the child arrays
			// would recurse without end.
			if (child.childCount != 0) {
				result = child.applyChildTransforms(result);
			}
		}

		return result;
	}

	/**
	 * Multiplies the given scale with the scales of all child objects,
	 * recursively.
	 */
	private final float getAccumulatedScale(float startScale) {
		for (int i = 0; i < childCount; i++) {
			final Object3D child = children[i];
			startScale = startScale * (child.scale);

			if (child.childCount != 0) {
				startScale = child.getAccumulatedScale(startScale);
			}
		}
		return startScale;
	}

	/**
	 * Checks the object against the view frustum and adds the polygons of a
	 * visible object to the scene's visibility list.
	 * 
	 * @return true if the object is to be clipped
	 */
	final boolean cullFrustum() {
		int right = 0;
		int left = 0;
		int bottom = 0;
		int top = 0;
		int near = 0;
		int far = 0;

		final float maxWidthAtOne = scene.camera.halfWidth;
		final float maxHeightAtOne = scene.camera.halfHeight;
		final float nearPlane = Config.pixelScale;

		Matrix4 xmat = tempTransform;
		float[][] m = xmat.mat;

		// This overwrites the instance's inverseRotation with the camera's back matrix. The
		// local-rotation branch and computeTransform then read this camera matrix.
		inverseRotation = scene.camera.viewMatrix;

		float[] zOrg = mesh.zOrg;
		float[] xOrg = mesh.xOrg;
		float[] yOrg = mesh.yOrg;

		if (hasPendingUpdate && !usesLocalRotation) {
			computeTransform(xmat);
		} else {
			Matrix4 temp = tempMatrixC;
			xmat.setIdentity();
			float[] destMatrix = m[3];

			float[] trans = translation.mat[3];
			float[] pivotM = pivot.mat[3];

			destMatrix[0] = -translationX;
			destMatrix[1] = -translationY;
			destMatrix[2] = -translationZ;

			if (!usesLocalRotation) {
				xmat.matMul(rotation);
			} else {
				if (temp == null) {
					temp = new Matrix4();
					tempMatrixC = temp;
				}
				inverseRotation.transposeTo(temp);
				temp.scaleBy(scale);
				xmat.matMul(temp);
			}

			float mX = translationX + trans[0] + pivotM[0];
			float mY = translationY + trans[1] + pivotM[1];
			float mZ = translationZ + trans[2] + pivotM[2];

			xmat.translate(mX, mY, mZ);
			if (childCount != 0) {
				if (usesLocalRotation) {
					xmat = applyInverse(xmat);
				} else {
					xmat = applyChildTransforms(xmat);
				}
			}
		}

		// This keeps the world transform before the camera translation and rotation are applied to
		// xmat.
		cachedTransform.setTo(xmat);

		// Transform into camera space
		xmat.translate(-scene.camera.posX, -scene.camera.posY, -scene.camera.posZ);

		xmat.matMul(inverseRotation);

		float dirMatrixX0 = m[0][0];
		float dirMatrixY0 = m[0][1];
		float dirMatrixZ0 = m[0][2];

		float dirMatrixX1 = m[1][0];
		float dirMatrixY1 = m[1][1];
		float dirMatrixZ1 = m[1][2];

		float dirMatrixY2 = m[2][1];
		float dirMatrixZ2 = m[2][2];
		float dirMatrixX2 = m[2][0];

		float dirX = m[3][0];
		float dirY = m[3][1];
		float dirZ = m[3][2];

		boolean lg = (octree != null) && octree.renderingEnabled;
		int lightCount;
		if (lg) {
			lightCount = octree.countVisibleNodes(xmat, maxWidthAtOne, maxHeightAtOne);
			// An octree with no visible nodes means none of its polygons can be drawn, so the
			// object is reported as clipped.
			if (lightCount == 0) {
				return true;
			}
		} else {
			lightCount = 0;
		}

		boolean clipIt;

		// Check the vertices of the bounding box against the frustum planes
		if (hasPrecalc) {
			int start = mesh.bboxStart;
			int end = mesh.bboxEnd;
			// If the box vertices fill at least half of the vertex range, the whole range 0 to
			// bboxStart-1 is tested instead of the eight box corners. For example, with start 8
			// and end 15, 8 <= 8 holds, so vertices 0 to 7 are checked.
			if (start <= end + 1 - start) {
				end = start - 1;
				start = 0;
			}

			for (int i = start; i <= end; i++) {
				float pz = zOrg[i];
				float px = xOrg[i];
				float py = yOrg[i];

				float xModel = px * dirMatrixX0 + py * dirMatrixX1 + pz * dirMatrixX2 + dirX;

				float yModel = px * dirMatrixY0 + py * dirMatrixY1 + pz * dirMatrixY2 + dirY;

				float zModel = pz * dirMatrixZ2 + (px * dirMatrixZ0 + py * dirMatrixZ1) + dirZ;

				boolean outside = false;

				if (zModel < nearPlane) {
					near++;
					outside = true;
				} else if (zModel > Config.farClipDistance) {
					far++;
					outside = true;
				}

				float xLimit = zModel * maxWidthAtOne;
				if (xModel < -xLimit) {
					left++;
					outside = true;
				} else if (xModel > xLimit) {
					right++;
					outside = true;
				}

				float yLimit = zModel * maxHeightAtOne;
				if (yModel < -yLimit) {
					bottom++;
					outside = true;
				} else if (yModel > yLimit) {
					top++;
					outside = true;
				}

				// A single corner inside all planes proves the object may be visible, so the scan
				// stops early. The counters then cannot reach count2, so clipIt stays false.
				if (!outside) {
					break;
				}
			}

			// end is inclusive, so it is bumped to make count2 the number of tested vertices. The
			// object is clipped only if every tested vertex lies beyond the same plane.
			end++;
			int count2 = end - start;
			if ((top == count2) || (right == count2) || (bottom == count2)
					|| (left == count2) || (near == count2) || (far == count2)) {
				clipIt = true;
			} else {
				clipIt = false;
			}

		} else {
			clipIt = false;
		}

		if (!clipIt) {

			wasRendered = true;

			if (lg) {

				if (visibleLightIds == null) {
					visibleLightIds = new HashSet(1);
				}

				visibleLightIds.clear();

				OctreeNode[] cache = octree.getVisibleNodes();
				for (int ptr = 0; ptr < lightCount; ptr++) {
					Integer key = IntegerCache.box(cache[ptr].getId());
					visibleLightIds.add(key);
				}
			}

			final int maxPolys = polygons.size();

			for (int j = 0; j < maxPolys; j++) {

				Polygon polygon;
				if (sharedSource != null) {
					polygon = (Polygon) sharedSource.polygons.get(j);
				} else {
					polygon = (Polygon) polygons.get(j);
				}

				boolean out = true;
				if (lg && polygon.getNodeId() != -1) {
					out = visibleLightIds.contains(IntegerCache.box(polygon.getNodeId()));
				}

				if (out) {
					float sortVal;

					if (!hasIndex && Config.enableCulling) {
						// Sorting by texture
						int texture;

						if (this.textureIds.length > 1) {
							texture = this.textureIds[polygon.index];
						} else {
							texture = this.textureIds[0];
						}

						// The texture id is offset by 10000 and the render context adds
						// sortOffset*1000. Values above 990000 are shifted down by 1000000, so
						// very large offsets sort ahead of all others. For example, 995000 becomes
						// -5000.
						texture += 10000;
						sortVal = texture;

						if (renderContext != null) {
							sortVal += (float) (renderContext.sortOffset * 1000);
						}

						if (sortVal > 990000f) {
							sortVal -= 1000000f;
						}
					} else {
						// Sorting by depth
						sortVal = centerX * dirMatrixZ0 + centerY * dirMatrixZ1 + centerZ * dirMatrixZ2 + dirZ;
					}

					scene.visList.add(this, sortVal, j, polygon);

				}
			}
			return false;
		}

		return clipIt;
	}

	/**
	 * Adds a Polygon-object to this object.
	 * 
	 * @param p
	 *            the polygon to be added
	 */
	final void addPolygon(Polygon p) {
		polygons.add(p);
	}

	/**
	 * Updates the light buffer of this object with the nearest light sources in
	 * range and registers the object for a refresh if needed.
	 */
	final void updateLights() {
		PointCloud pc;
		if (!collisionEnabled) {
			pc = EMPTY_CLOUD;
		} else {
			pc = scene.lights;
		}

		int len = pc.count;
		VisibilityList cache = scene.visList;

		if (lightBuffer == null) {
			lightBuffer = new float[8][7];
		}

		// Mark the light buffer entries as unused.
		lightBuffer[0][0] = -9999;
		lightBuffer[1][0] = -9999;
		lightBuffer[2][0] = -9999;
		lightBuffer[3][0] = -9999;
		lightBuffer[4][0] = -9999;
		lightBuffer[5][0] = -9999;
		lightBuffer[6][0] = -9999;
		lightBuffer[7][0] = -9999;

		if (collisionEnabled && len > 0) {

			ArrayList dist = lightList;
			dist.clear();
			// The shared static distance table grows to the light count and never shrinks. It is
			// static, so concurrent callers would share it.
			if (lightDistances.length < len) {
				lightDistances = new float[len][2];
			}

			int seen = 0;

			Vector3 pos = null;

			for (int i = 0; i < len; i++) {
				if (!pc.enabled[i]) {
					continue;
				}

				// The transformed center is computed lazily, only once at least one enabled light
				// exists.
				if (pos == null) {
					Vector3 newV = tempVector;
					float xo = centerX;
					float yo = centerY;
					float zo = centerZ;

					Matrix4 m = computeTransform(tempMatrixB);
					float[] cnt = m.mat[0];
					float m00 = cnt[0];
					float m01 = cnt[1];
					float m02 = cnt[2];
					cnt = m.mat[1];
					float m10 = cnt[0];
					float m11 = cnt[1];
					float m12 = cnt[2];
					cnt = m.mat[2];
					float m20 = cnt[0];
					float m21 = cnt[1];
					float m22 = cnt[2];
					cnt = m.mat[3];
					float m30 = cnt[0];
					float m31 = cnt[1];
					float m32 = cnt[2];

					float xn = m00 * xo + m10 * yo + m20 * zo + m30;
					float yn = m01 * xo + m11 * yo + m21 * zo + m31;
					float zn = m02 * xo + m12 * yo + m22 * zo + m32;

					if (newV != null) {
						newV.x = xn;
						newV.y = yn;
						newV.z = zn;
					}
					pos = tempVector;
				}

				// Distance between the light source and the object's center
				float d;

				// A prevZ of -1 means no precomputed distance exists, so the Euclidean distance is
				// computed. Any other value is used as the distance and counts as seen.
				if (pc.prevZ[i] == -1) {
					float xd = pos.x - pc.positionX[i];
					float yd = pos.y - pc.positionY[i];
					float zd = pos.z - pc.positionZ[i];

					d = FloatMath.sqrt(xd * xd + yd * yd + zd * zd);

				} else {
					d = pc.prevZ[i];
					seen++;
				}

				// A light is accepted if it is within its range (prevY). A negative range means
				// unlimited range, bounded only by Config.unsetSentinel when that is non-negative.
				if (d <= pc.prevY[i]
						|| pc.prevY[i] < 0 && (Config.unsetSentinel < 0 || Config.unsetSentinel > d)) {

					boolean done = false;

					// Sorted insertion is done only with more than eight lights or any precomputed
					// distance. Otherwise the lights are appended in index order.
					if (len > 8 || seen > 0) {

						int mx = dist.size();

						for (int ix = 0; ix < mx; ix++) {
							float[] go = (float[]) dist.get(ix);
							float dn = go[0];

							// Keep the list sorted by distance
							if (d < dn) {
								lightDistances[i][0] = d;
								lightDistances[i][1] = i;
								dist.add(ix, lightDistances[i]);
								done = true;
								break;
							}
						}
					}

					if (!done) {
						lightDistances[i][0] = d;
						lightDistances[i][1] = i;
						dist.add(lightDistances[i]);
					}
				}

			}

			// At most maxLights (8) entries are written, matching the eight rows of lightBuffer.
			// Rows that are not written keep the -9999 marker.
			int visible = maxLights;
			int max = visible > dist.size() ? dist.size() : visible;

			for (int j = 0; j < max; j++) {
				int xl = (int) ((float[]) dist.get(j))[1];
				boolean lightCheck;
				if (xl < 0) {
					lightCheck = false;
				} else if (xl < pc.count && pc.disabled[xl]) {
					lightCheck = false;
				} else if (xl < pc.count) {
					lightCheck = true;
				} else {
					Logger.log("Tried to modify an undefined light source!",
							1);
					lightCheck = false;
				}

				float distance;
				if (!lightCheck) {
					distance = 0;
				} else {
					distance = pc.prevX[xl];
				}

				// In compact mode a negative distance other than -1 is replaced with
				// Config.boundsPadding.
				if ((distance != -1) && (distance < 0) && Config.compactMode) {
					distance = Config.boundsPadding;
				}

				float[] lightSource = lightBuffer[j];

				lightSource[0] = distance;
				lightSource[1] = pc.transformedX[xl];
				lightSource[2] = -pc.transformedY[xl];
				lightSource[3] = -pc.transformedZ[xl];
				lightSource[4] = pc.scaleZ[xl] / 255f;
				lightSource[5] = pc.scaleY[xl] / 255f;
				lightSource[6] = pc.scaleX[xl] / 255f;

			}

		}

		// Is there any MeshModifier that requires a refresh?
		if ((mesh.modifiers != null) && staticMode) {
			List list = mesh.modifiers;
			for (int i = 0; i < list.size(); i++) {
				MeshModifier mm = (MeshModifier) list.get(i);
				if (mm.changed) {
					mm.changed = false;
					needsRefresh = true;
					break;
				}
			}
		}

		if (staticMode && needsRefresh) {
			cache.register(this);
			if (sharedSource != null) {
				sharedSource.needsRefresh = true;
			}
		}

		// A shared source flagged by any of its sharing objects is registered once per object that
		// shares it.
		if (staticMode && sharedSource != null && sharedSource.needsRefresh) {
			cache.register(sharedSource);
		}

	}

	private final void mergeInto(Object3D object) {

		// Source point, vertex and polygon indices are shifted by the target's current counts, so
		// the merged data is appended after the existing data.
		int vo = object.mesh.pointCount;// Point offset
		int lo = object.mesh.vertexCount;// Vertex offset
		int po = object.mesh.polygonCount;// Polygon offset

		// Layers...
		if (this.vertexData != null && this.vertexData.layerU != null) {

			object.hasSharedLayers = true;

			object.renderPriority = Math.max(object.renderPriority, this.renderPriority);

			object.vertexData.createLayers();
			for (int i = 0, length = Config.sampleCount - 1; i < length; i++) {

				float[] x2 = object.vertexData.layerU[i];
				float[] y2 = object.vertexData.layerV[i];
				float[] x = this.vertexData.layerU[i];
				float[] y = this.vertexData.layerV[i];
				int count = 0;
				for (int j = 0; j < this.mesh.pointCount; j++) {
					count = j + vo;
					x2[count] = x[j];
					y2[count] = y[j];
				}
			}
		}

		// Layer textures...
		if (this.layerTextures != null) {
			for (int i = 0, length2 = Config.sampleCount - 1; i < length2; i++) {
				if (object.layerTextures == null) {
					object.layerTextures = new int[Config.sampleCount - 1][object.textureIds.length];
					object.layerExtras = new int[Config.sampleCount - 1][object.textureIds.length];
				}
				// This copies the polygon layer textures at the polygon offset. The target arrays
				// are sized on first use from the target's textureIds length.
				System.arraycopy(layerTextures[i], 0, object.layerTextures[i], po, this.mesh.polygonCount);
				System.arraycopy(layerExtras[i], 0, object.layerExtras[i], po, this.mesh.polygonCount);
			}
		}

		if (this.vertexData != null) {

			// Vertex data
			float[] bx2 = object.vertexData.u;
			float[] by2 = object.vertexData.v;
			int[] bff2 = object.mesh.coords;

			float[] bx = this.vertexData.u;
			float[] by = this.vertexData.v;
			int[] bff = this.mesh.coords;

			int count = 0;
			for (int i = 0, length = this.mesh.pointCount; i < length; i++) {
				count = i + vo;
				bx2[count] = bx[i];
				by2[count] = by[i];
				bff2[count] = bff[i] + lo;
			}
		}

		if (this.mesh != null) {

			// Polygons
			int amount = this.mesh.polygonCount;
			int[][] a = object.mesh.polygonPoints;
			int[][] b = this.mesh.polygonPoints;
			int[] ja2;
			int[] ja;
			for (int i = 0; i < amount; i++) {
				ja2 = a[i + po];
				ja = b[i];
				ja2[0] = ja[0] + vo;
				ja2[1] = ja[1] + vo;
				ja2[2] = ja[2] + vo;
			}

			// mesh data
			int amountb = this.mesh.vertexCount;
			// Bounding-box vertices sit after bboxStart and are excluded, so the merged object
			// gets its own box on a later build.
			if (this.mesh.bboxStart != 0) {
				amountb = this.mesh.bboxStart;
			}

			float[] bxx2 = object.mesh.xOrg;
			float[] byy2 = object.mesh.yOrg;
			float[] bzz2 = object.mesh.zOrg;
			float[] bxxn2 = object.mesh.nxOrg;
			float[] byyn2 = object.mesh.nyOrg;
			float[] bzzn2 = object.mesh.nzOrg;

			float[] bxx = this.mesh.xOrg;
			float[] byy = this.mesh.yOrg;
			float[] bzz = this.mesh.zOrg;
			float[] bxxn = this.mesh.nxOrg;
			float[] byyn = this.mesh.nyOrg;
			float[] bzzn = this.mesh.nzOrg;

			for (int i = 0; i < amountb; i++) {
				int countb = i + lo;
				bxx2[countb] = bxx[i];
				byy2[countb] = byy[i];
				bzz2[countb] = bzz[i];
				bxxn2[countb] = bxxn[i];
				byyn2[countb] = byyn[i];
				bzzn2[countb] = bzzn[i];

			}

			int polyCount = this.mesh.polygonCount;
			if (textureIds != null) {
				System.arraycopy(this.textureIds, 0, object.textureIds, po, polyCount);
			}
			object.mesh.polygonCount += this.mesh.polygonCount;
			object.mesh.vertexCount = amountb + object.mesh.vertexCount;
			object.mesh.pointCount += this.mesh.pointCount;

		}
	}

	/**
	 * Strips unneeded vertex data of non-static objects and reduces the texture
	 * ids to a single set if all polygons use the same textures.
	 */
	final void optimizeTextures() {

		dirtyPolygons = false;

		compiled = true;

		// Only non-static cacheable objects drop their texture coordinates and colors, because
		// static objects need them for a rebuild.
		if (!staticMode && cacheable) {
			// Release the vertex data that isn't needed anymore.
			VertexData vc = this.vertexData;
			vc.u = null;
			vc.v = null;
			vc.layerU = null;
			vc.layerV = null;
			vc.colors = null;
			mesh.strip(scene, this);
		}

		if (polygons != null && Config.skipEmpty) {

			singleTexture = true;

			int isize;
			if (layerTextures != null) {
				isize = layerTextures.length;
			} else {
				isize = 0;
			}

			isize++;

			int[] tex = new int[isize];

			for (int i = 0; i < tex.length; i++) {
				// The value -111 marks a slot not yet seen. The first polygon fills every slot.
				tex[i] = -111;
			}

			for (Object entry : polygons) {
				Polygon polygon = (Polygon) entry;

				int index = polygon.index;
				int texture = textureIds[index];

				if (texture != tex[0] && tex[0] != -111) {
					singleTexture = false;
					break;
				}

				tex[0] = texture;

				if (layerTextures != null) {
					for (int i = 0; i < layerTextures.length; i++) {
						if (tex[i + 1] != layerTextures[i][index] && tex[i + 1] != -111) {
							singleTexture = false;
							// This break only leaves the layer loop, so the outer loop continues
							// and may set tex entries again. singleTexture stays false.
							break;
						}

						tex[i + 1] = layerTextures[i][index];
					}
				}
			}

			if (!singleTexture) {
				Logger.log("Object '" + name + "' uses multiple texture sets!");
				return;
			}

			Logger.log("Object '" + name + "' uses one texture set!");
			// The per-polygon arrays collapse to a single entry. cullFrustum then reads entry 0
			// when the length is 1.
			textureIds = new int[1];
			textureIds[0] = tex[0];
			if (layerTextures != null) {
				layerTextures = new int[layerTextures.length][1];
				for (int i = 0; i < layerTextures.length; i++) {
					layerTextures[i][0] = tex[i + 1];
				}
			}
			return;
		}

	}

	/**
	 * Returns one of three shared scratch matrices (index 0 to 2). Callers must not hold one
	 * across another call that uses the same index. For example, computeTransform uses index 0 for
	 * the pivot and index 1 for the local rotation, and applyChildTransforms uses index 2.
	 */
	private static Matrix4 getCachedMatrix(int modus) {
		if (matrixCache == null) {
			matrixCache = new Matrix4[3];
			matrixCache[0] = new Matrix4();
			matrixCache[1] = new Matrix4();
			matrixCache[2] = new Matrix4();
		}
		Matrix4 mat;
		// A thread other than the render thread gets its own set from a per-thread map, created on
		// the first such call.
		if (SceneManager.renderThread != null && Thread.currentThread() != SceneManager.renderThread) {
			if (threadMatrixCache == null) {
				Logger.log("Creating new matrix cache!");
				threadMatrixCache = new HashMap();
			}
			Matrix4[] tmc = (Matrix4[]) threadMatrixCache.get(Thread.currentThread());
			if (tmc == null) {
				tmc = new Matrix4[] { new Matrix4(), new Matrix4(), new Matrix4() };
				threadMatrixCache.put(Thread.currentThread(), tmc);

				// The map is emptied once it holds more than two thread entries. The matrices just
				// handed out stay valid because tmc is still referenced locally.
				if (threadMatrixCache.size() > 2) {
					Logger.log("Clearing matrix cache!");
					threadMatrixCache.clear();
				}
			}
			mat = tmc[modus];
		} else {
			mat = matrixCache[modus];
		}
		return mat;
	}
}
