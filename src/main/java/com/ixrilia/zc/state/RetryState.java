package com.ixrilia.zc.state;

import com.ixrilia.res.MessageCatalog;

/**
 * A connection process state implementation that allows to show a message and
 * retry something (used e.g. when a device search fails).
 */
public final class RetryState extends State {
	/** the number of retries */
	private int retries;

	/** the message to display and ask for confirmation */
	private String message;

	/** the state triggered to proceed, if the user confirmed */
	private State nextState;

	/**
	 * the time to wait before this RetryState will return, negative means no
	 * timeout
	 */
	private long timeout = 2000;

	/**
	 * Create a RetryState.
	 * 
	 * @param owner ConnectionManager that owns this state
	 */
	RetryState(ConnectionManager owner) {
		// Kind 3 marks a retry state.
		super(3, owner);
	}

	/**
	 * Returns the number of retries left.
	 * 
	 * @return number of retries
	 */
	public final int getRetries() {
		return retries;
	}

	/**
	 * Set the number of retries.
	 * 
	 * @param retries number of retries
	 */
	final void setRetries(int retries) {
		this.retries = retries;
	}

	/**
	 * Get the message that is displayed asking sth
	 * 
	 * @return String message to show to the user
	 */
	public final String getMessage() {
		return message;
	}

	/**
	 * Set the message to show to the user.
	 * 
	 * @param message message to show to the user
	 */
	final void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Set the state to flip to if the user chooses to proceed.
	 * 
	 * @param next state - will be called when the user proceeds to the next
	 *            state
	 */
	final void setNextState(State next) {
		this.nextState = next;
	}

	/**
	 * Change to the next state.
	 * 
	 * @return State - the next state
	 */
	public final State proceed() {
		// changeState throws IllegalStateException unless this state is current; a null next state
		// fails when entered.
		return getOwner().changeState(this, nextState);
	}

	/**
	 * Get the timeout value specified for this state
	 * 
	 * @return value in ms - if negative, no timeout has been specified
	 */
	public final long getTimeout() {
		// Defaults to 2000 ms; a negative value means the state waits with no timeout.
		return timeout;
	}

	/**
	 * Set the timeout for this state
	 * 
	 * @param timeout for this state, negative value for not specified timeout
	 */
	final void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * Retrieve the label for button for this state
	 * 
	 * @return String - label for button for this state
	 */
	public static String getLabel() {
		return MessageCatalog.getInstance().getMessage(16);
	}
}
