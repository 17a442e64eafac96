package raft.jumpy;

import com.peldanex.core.MusicTrack;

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
	 * Sets the level with the given index.
	 * 
	 * @param no		The level's index
	 */
	public abstract void setLevel(int no) ;

	/**
	 * Creates an element from the given data.
	 * 
	 * @param key		Element's name
	 * @param value		Element's value
	 * @param enabled	Whether this element is enabled
	 * @param focused	Whether this element is focused
	 */
	public abstract MusicTrack createElement(final String key,
		  final String value, final boolean enabled, final boolean focused)
		  ;
}
