/*
 * Holds mutable static settings that other classes read directly whenever they run, so changing a
 * value affects only later calls. Camera reads the zoom and scaling values while building its
 * viewport, and VisibilityList reads the polygon limit to choose its sort.
 */
package com.peldanex.core;

/**
 * Static configuration values
 */

public final class Config { 
 
	/**
	 * Camera takes this as its starting zoom, without clamping, when it is constructed. For
	 * example, 1.25 gives updateViewport a fov of 0.625.
	 */
	public static float defaultZoomRatio = 1.25f;
	/**
	 * If true and the camera has no fixed height, halfHeight is scaled by height/width. For
	 * example, 800x480 at zoom 1.25 gives 0.625 * 480 / 800 = 0.375.
	 */
	public static boolean useAspectScaling = true;  
	public static int chunkSize = 64;
	public static int maxCacheSize = 512;
	public static int cacheDepth = 8;
	public static int frameRate = 20;
	public static float fovLimit = 40.0f;
	public static float minScale = 1.0f;
	public static float maxScale = 3.0f;
	public static float snapThreshold = 0.1f;
	/**
	 * sortByDepth uses quicksort when its size argument is below this, and the histogram partition
	 * sort otherwise.
	 */
	public static int maxPolysVisible = 150;
	public static boolean enableCulling = true;
	/**
	 * Camera divides its half extents by this only when useOrthoCorrection is false, after scaleX
	 * and scaleY are already set.
	 */
	public static float pixelScale = 1.0f;
	public static float farClipDistance = 1000.0f;
	public static float offsetX = 0.0f;
	public static float offsetY = 0.0f;
	public static boolean debugMode = false;

	public static int lodLevel = 1;
	public static float shadowDistance = 10.0f;   
	public static float cameraHeight = 6.0f;
	public static int sampleCount = 2;
	public static float lodBias = 0.1f;
	public static float lodFadeRate = 0.06f;
	public static boolean useVsync = false;
	public static boolean useOrthoCorrection = true; 
	public static boolean smoothTransitions = true;
	public static boolean clampZoom = true;
	public static int renderPass = 0;
	public static boolean showStats = false;
	public static boolean wireframe = false;
	public static boolean logEnabled = false;
	public static boolean loadAsync = false;
	public static int maxTextureBytes = 8000;
	public static boolean useFog = false;
	public static boolean shadowsEnabled = true;
	public static boolean useMipmaps = true;
	public static int batchSize = 50;
	public static int tileSize = 100;
	public static int targetFps = 240;
	public static boolean useInstancing = true;
	public static boolean skipEmpty = false;
	public static boolean showBounds = false;
	public static boolean autoSave = false;
	public static boolean batchMerge = false;
	public static boolean gpuSkinning = false;
	public static boolean useVertexCache = false;
	public static boolean precomputeNormals = false;
	  
	public static int selectedMode = 0;
	
	// Internal Configuration
	static int indexCapacity = 66000;
	static int vertexCapacity = 66000;
	static boolean sortDescending = true;
	static boolean forceRebuild = false;
	static int threadCount = 1;
	static boolean compactMode = false;
	
	static float boundsPadding = 50f;
	
	static float unsetSentinel = -1;
	
}
