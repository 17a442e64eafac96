package com.ixrilia.zc.state;

/**
 * Superclass for all states that are part of the connecting process.
 */
public abstract class State {
	/** the kind of this state */
	private int kind;

	/**
	 * Title shown while this state is current; it stays null until setTitle is called.
	 */
	private String title = null;

	/** the ConnectionManager that owns this state */
	private ConnectionManager owner = null;

	/**
	 * Create a new state of a given kind.
	 * 
	 * @param kind of state
	 * @param owner connection manager that owns this state
	 */
	State(int kind, ConnectionManager owner) {
		// Subclasses pass their kind: 0 idle, 1 options, 2 async, 3 retry.
		this.kind = kind;
		this.owner = owner;
	}

	/**
	 * Returns the kind of this state.
	 * 
	 * @return kind
	 */
	public final int getKind() {
		return kind;
	}

	/**
	 * Get the owner ConnectionManager of this state
	 */
	final ConnectionManager getOwner() {
		return owner;
	}

	/**
	 * Callback method for initialization when the current state is entered
	 */
	void onEnter() {
	}

	/**
	 * Returns the title that should be displayed as long as the user is in this
	 * state.
	 * 
	 * @return state title
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * Set the title that should be displayed as long as the user is in this
	 * state
	 * 
	 * @param title string to display while user is in this state
	 */
	final void setTitle(String title) {
		this.title = title;
	}
}
