package com.ixrilia.zc.state;

import com.ixrilia.res.MessageCatalog;

/**
 * State that can run another series of actions in a background thread and
 * receives a notification when these are finished.
 */
public abstract class AsyncState extends State {
	/** flag to indicate the backround process is ready */
	private volatile boolean ready;

	/** the current message to display */
	private volatile String message;

	/** the state to branch off to in case of success */
	private State nextState;

	/** the state to branch off to in case of failure */
	private State alternateState;

	/** listener for messages and ready state */
	private volatile StateListener listener;

	/** mutex for synchronization */
	private final Object lock = new Object();

	/**
	 * Create a new AsyncState.
	 * 
	 * @param owner ConnectionManager that owns this state
	 */
	AsyncState(ConnectionManager owner) {
		// Kind 2 marks an async state.
		super(2, owner);
	}

	/**
	 * Get the current message
	 * 
	 * @return current message
	 */
	public final String getMessage() {
		return message;
	}

	/**
	 * Set the message to display
	 * 
	 * @param msg message to display
	 */
	void setMessage(String msg) {
		// The lock keeps a message change from interleaving with setListener, so a new listener
		// never misses a message.
		synchronized (lock) {
			this.message = msg;
			if (listener != null) {
				listener.onMessage(msg);
			}
		}
	}

	/**
	 * Set whether the back ground thread is ready
	 * 
	 * @param ready flag to indicate whether the background thread is ready
	 */
	final void setReady(boolean ready) {
		synchronized (lock) {
			this.ready = ready;
			// The listener hears only the switch to ready; setting false sends no callback.
			if (listener != null && ready) {
				listener.onReady();
			}
		}
	}

	/**
	 * Find out whether the success state has been specified.
	 * 
	 * @return true if success state has been set, false otherwise
	 */
	public final boolean hasNextState() {
		return nextState != null;
	}

	/**
	 * Set the state to switch to in case of success.
	 * 
	 * @param nextState state
	 */
	final void setNextState(State nextState) {
		this.nextState = nextState;
	}

	/**
	 * If the success state has been specified, this method will change into
	 * the state specified.
	 * 
	 * @throws IllegalStateException if used in the wrong way (e.g. the success
	 *             state has not been set)
	 * @return the new state
	 */
	public final State proceedNext() {
		synchronized (lock) {
			if (hasNextState()) {
				// The listener is detached before the change, so a late callback from the worker
				// thread cannot reach a UI that has moved on.
				setListener(null);
				return getOwner().changeState(this, nextState);
			} else {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * Set the failure state.
	 * 
	 * @param alternateState state
	 */
	final void setAlternateState(State alternateState) {
		this.alternateState = alternateState;
	}

	/**
	 * If the thread is ready, this method will change into the failure state.
	 * 
	 * @throws IllegalStateException if the process called is not ready yet
	 * @return the new state
	 */
	public final State proceedAlternate() {
		// Failure can be taken only after the background work is done, so the alternate state set
		// by the worker is final.
		synchronized (lock) {
			if (ready) {
				setListener(null);
				return getOwner().changeState(this, alternateState);
			} else {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * Set the listener that will be called when the background thread is ready
	 * and when the message has changed.
	 * 
	 * @param listener for ready state and message change events
	 */
	public final void setListener(StateListener listener) {
		// A new listener gets the current message right away, and onReady if already ready, so it
		// need not poll.
		synchronized (lock) {
			this.listener = listener;
			if (listener != null) {
				listener.onMessage(message);
				if (ready) {
					listener.onReady();
				}
			}
		}
	}

	/**
	 * Retrieve Label used as text for the button that processes this state
	 * 
	 * @return String - label
	 */
	public static String getLabel() {
		return MessageCatalog.getInstance().getMessage(17);
	}
}
