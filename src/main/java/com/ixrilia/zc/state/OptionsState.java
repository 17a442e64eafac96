package com.ixrilia.zc.state;

/**
 * Page in the state machine that displays a set of options the user can choose
 * from.
 */
public abstract class OptionsState extends State {
	/** the strings displayed by this page */
	private String[] options = null;

	/** the state to branch off to in case of an error */
	private State fallbackState;

	/**
	 * Create a new page with no options set.
	 * 
	 * @param owner ConnectionManager that owns this state
	 */
	OptionsState(ConnectionManager owner) {
		// Kind 1 marks an options state.
		super(1, owner);
	}

	/**
	 * Return the options that are wrapped.
	 * 
	 * @return options
	 */
	public final String[] getOptions() {
		return options;
	}

	/**
	 * Set the options this page shows.
	 * 
	 * @param options to be displayed & selectable by applications calling
	 *            selectIndex
	 */
	final void setOptions(String[] options) {
		this.options = options;
	}

	/**
	 * Change to the fallback state.
	 * 
	 * @return a state object
	 */
	public final State chooseFallback() {
		// With no fallback set, changeState passes null and fails when entering it.
		return getOwner().changeState(this, fallbackState);
	}

	/**
	 * Set a fallback state.
	 * 
	 * @param fallback state
	 */
	final void setFallbackState(State fallback) {
		this.fallbackState = fallback;
	}

	/**
	 * Interface method for the act of selecting an option. The implementing
	 * subcalsses have to implement this method.
	 * 
	 * @return the next state to enter
	 */
	public abstract State select(int index);
}
