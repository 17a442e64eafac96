package raft.jumpy;

import com.peldanex.core.Texture;

/**
 * Base class of the user interface controller.
 */
public abstract class WidgetFactory {
	/** Host for which this controller handles the user interface */
	public final Host host;

	/**
	 * Constructor.
	 * 
	 * @param host		Host instance
	 */
	public WidgetFactory(final Host host) {
		super();
		this.host = host;
	}

	/**
	 * Plays the sound with the given id.
	 * 
	 * @param no		The sound's id
	 */
	public abstract void playSound(int no) ;

	/**
	 * Creates a texture from the given image and registers it under its name.
	 * 
	 * @param name		Texture's name
	 * @param resource	Path of the image
	 * @param alpha		Whether the image has an alpha channel
	 * @param mipmaps	Whether mipmaps are built for it
	 */
	public abstract Texture createElement(final String name,
		  final String resource, final boolean alpha, final boolean mipmaps)
		  ;

	/**
	 * Registers every texture of the game and the given skybox theme's faces, always in this
	 * order: baked meshes keep the texture ids it gives.
	 */
	public final void loadTextures(final String skybox) {
		createElement("ball", "/images/ball.png", false, true);
		createElement("particle_blast", "/images/particle_blast.jpg", true, true);
		createElement("particle_item_collected", "/images/particle_item_collected.png", true, true);
		createElement("particle_spark", "/images/particle_spark.gif", true, true);
		createElement("particle_glass", "/images/particle_glass.png", true, true);
		createElement("particle_glass_2", "/images/particle_glass_2.png", true, true);
		createElement("particle_diamond_collected", "/images/particle_diamond_collected.png", true, true);
		createElement("particle_touch", "/images/particle_touch.png", true, true);
		createElement("tile_REGULAR", "/images/tile_REGULAR.png", false, true);
		createElement("tile_EXIT", "/images/tile_EXIT.png", false, true);
		createElement("tile_EXIT_DISABLED", "/images/tile_EXIT_DISABLED.png", false, true);
		createElement("tile_JUMPER", "/images/tile_JUMPER.png", false, true);
		createElement("tile_GLASS", "/images/tile_GLASS.png", false, true);
		createElement("tile_LAVA", "/images/tile_LAVA.png", false, true);
		createElement("tile_TELEPORT", "/images/tile_TELEPORT.png", false, true);
		createElement("tile_TELEPORT_DISABLED", "/images/tile_TELEPORT_DISABLED.png", false, true);
		createElement("tile_MAGNET", "/images/tile_MAGNET.png", false, true);
		createElement("tile_MAGNET_DISABLED", "/images/tile_MAGNET_DISABLED.png", false, true);
		createElement("tile_EXIT_GLOW", "/images/tile_EXIT_GLOW.png", true, true);
		createElement("tile_MAGNET_CIRCLE", "/images/tile_MAGNET_CIRCLE.png", true, true);
		createElement("item_DIAMOND", "/images/item_DIAMOND.png", false, true);
		createElement("item_KEY", "/images/item_KEY.png", false, true);
		createElement("item_BOX", "/images/item_BOX.png", false, true);
		createElement("glow_green", "/images/glow_green.png", true, true);
		createElement("glow_white", "/images/glow_white.png", true, true);
		createElement("glow_blue", "/images/glow_blue.png", true, true);
		createElement("tile_REGULAR_highlight", "/images/highlights/tile_REGULAR_highlight.png", false, true);
		createElement("tile_EXIT_highlight", "/images/highlights/tile_EXIT_highlight.png", false, true);
		createElement("tile_EXIT_DISABLED_highlight", "/images/highlights/tile_EXIT_DISABLED_highlight.png", false, true);
		createElement("tile_JUMPER_highlight", "/images/highlights/tile_JUMPER_highlight.png", false, true);
		createElement("tile_GLASS_highlight", "/images/highlights/tile_GLASS_highlight.png", false, true);
		createElement("tile_LAVA_highlight", "/images/highlights/tile_LAVA_highlight.png", false, true);
		createElement("tile_TELEPORT_highlight", "/images/highlights/tile_TELEPORT_highlight.png", false, true);
		createElement("tile_TELEPORT_DISABLED_highlight", "/images/highlights/tile_TELEPORT_DISABLED_highlight.png", false, true);
		createElement("tile_MAGNET_highlight", "/images/highlights/tile_MAGNET_highlight.png", false, true);
		createElement("tile_MAGNET_DISABLED_highlight", "/images/highlights/tile_MAGNET_DISABLED_highlight.png", false, true);
		SkyboxLoader.loadSkybox(this, skybox);
	}
}
