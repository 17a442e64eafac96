package com.ixrilia.zc.state;

import com.ixrilia.res.MessageCatalog;
import com.ixrilia.controller.Connection;
import com.ixrilia.controller.Controller;
import com.ixrilia.controller.DeviceMarker;
import com.ixrilia.controller.DeviceSession;

import java.io.IOException;
import java.util.Vector;

/**
 * A page in the state machine that can execute a certain small set of
 * operations. This is used for operations that need to run in the background
 * while user interaction stalls.
 */
final class WorkerState extends AsyncState implements DeviceMarker, Runnable {
	/**
	 * The background threads are named after this class.
	 */
	private static final String threadName = WorkerState.class.getName();

	/**
	 * the kind of operation to execute in a background thread (0: cancel a
	 * device search, 1: connect, 2: disconnect, 3: search for devices)
	 */
	private int mode;

	/** the state to branch off to when errors occur (optional) */
	private State fallbackState;

	/** the device to handle in some operations */
	private Connection device;

	/**
	 * Create a new state that will handle the mode of operation given.
	 * 
	 * @param owner ConnectionManager that owns this state
	 * @param mode for operation of this state
	 */
	public WorkerState(ConnectionManager owner, int mode) {
		super(owner);
		this.mode = mode;

		// Only modes 0 to 3 are valid; any other mode fails at construction.
		switch (this.mode) {
		case 0:
		case 1:
		case 2:
			break;

		case 3:
			// After a search, success goes to the state that cancels the search.
			setNextState(getOwner().getStartState());
			break;

		default:
			throw new IllegalStateException();
		}
	}

	/**
	 * Called on entering the state. This will initialize and start a background
	 * thread and display a message to the user while the process is running.
	 */
	protected final void onEnter() {
		switch (mode) {
		case 0:
			// Cancel ends in the idle state if the owner was enabled, else in the connect menu.
			setAlternateState(getOwner().isEnabled() ? getOwner()
					.getIdleState() : getOwner().getConnectState());
			setTitle(MessageCatalog.getInstance().getMessage(0));
			setMessage(MessageCatalog.getInstance().getMessage(8));
			// Ready is cleared before the thread starts, so proceedAlternate cannot succeed on a
			// stale flag from an earlier run.
			setReady(false);
			new Thread(this, threadName).start();
			break;

		case 1:
			setReady(false);
			setTitle(MessageCatalog.getInstance().getMessage(0));
			setMessage(MessageCatalog.getInstance()
					.formatMessage(
							10,
							new String[] {
								device.getName()
							}));
			// Error is the default outcome; run replaces it on success.
			setAlternateState(getOwner().createErrorState(null, fallbackState));
			new Thread(this, threadName).start();
			break;

		case 2:
			setReady(false);
			setTitle(MessageCatalog.getInstance().getMessage(0));
			Connection c = getOwner().getDevice();
			setMessage(MessageCatalog.getInstance()
					.formatMessage(
							13,
							new String[] {
								c.getName()
							}));
			// Default outcome if the controller is still connected afterwards.
			setAlternateState(getOwner().createListAction());
			new Thread(this, threadName).start();
			break;

		case 3:
			setReady(false);
			setTitle(MessageCatalog.getInstance().getMessage(0));
			setMessage(MessageCatalog.getInstance().getMessage(5));
			// Default outcome if the search finds nothing.
			setAlternateState(getOwner().createScanAction());
			new Thread(this, threadName).start();
			break;

		default:
			throw new IllegalStateException();
		}
	}

	/** the method that runs in the background thread */
	public final void run() {
		switch (mode) {
		case 0:
			try {
				// keeps the IOException handler below valid for the compiler
				if (false) {
					throw (IOException) null;
				}
				DeviceSession s = getOwner().getSearch();
				s.cancelSearch();
				// Polls every 250 ms until the search has stopped; interrupts are ignored and
				// polling continues.
				while (s.isSearching()) {
					try {
						Thread.sleep(250);
					} catch (InterruptedException iex) {
						// continue...
					}
				}
			} catch (IOException ioex) {
				// this exception should never happen, will be ignored
			} catch (Throwable t) {
				System.err.println("Caught " + t.getClass().getName()
						+ " while canceling device search :" + t.getMessage());
				t.printStackTrace();
			} finally {
				// Ready is set on every path, so the UI can always leave this state.
				setReady(true);
			}
			break;

		case 1:
			try {
				Controller c = getOwner().getConnection();
				try {
					// Recorded before connecting, so the connect menu can offer this device again
					// if the attempt fails.
					getOwner().setPendingDevice(device);
					c.connect(device);
				} catch (java.lang.SecurityException sex) {
					setAlternateState(getOwner().createErrorState(sex,
							fallbackState));
				} catch (IOException ioex) {
					setAlternateState(getOwner().createErrorState(ioex,
							fallbackState));
				}
				// Success is judged by the controller state, not by the absence of an exception.
				if (c.isConnected()) {
					getOwner().setDevice(device);
					setAlternateState(getOwner().createConnectAction());
				}
			} catch (Throwable t) {
				System.err.println("Caught " + t.getClass().getName()
						+ " while connecting :" + t.getMessage());
				t.printStackTrace();
				setAlternateState(getOwner().createErrorState(null,
						fallbackState));
			} finally {
				setReady(true);
			}
			break;

		case 2:
			try {
				Controller c = getOwner().getConnection();
				try {
					// keeps the IOException handler below valid for the compiler
					if (false) {
						throw (IOException) null;
					}
					c.disconnect();
				} catch (IOException iex) {
					// this should not happen (disconnection always works)
				}
				// The disconnect message appears only if the controller really disconnected;
				// otherwise the default from onEnter stays.
				if (!c.isConnected()) {
					setAlternateState(getOwner().createDisconnectAction());
				}
			} catch (Throwable t) {
				System.err.println("Caught " + t.getClass().getName()
						+ " while disconnecting :" + t.getMessage());
				t.printStackTrace();
			} finally {
				setReady(true);
			}
			break;

		case 3:
			try {
				DeviceSession s = getOwner().getSearch();
				try {
					// keeps the IOException handler below valid for the compiler
					if (false) {
						throw (IOException) null;
					}
					s.startSearch();
					Vector v = s.getDevices();
					// A search with at least one device shows the found devices; an empty or null
					// list keeps the default.
					if (v != null && v.size() > 0) {
						setAlternateState(getOwner().getPollState());
					}
				} catch (java.lang.SecurityException sex) {
					setAlternateState(getOwner().createFailureAction(sex));
				} catch (IOException iex) {
					setAlternateState(getOwner().createFailureAction(iex));
				}
			} catch (Throwable t) {
				System.err.println("Caught " + t.getClass().getName()
						+ " while searching for devices :" + t.getMessage());
				t.printStackTrace();
				setAlternateState(getOwner().createFailureAction(t));
			} finally {
				setReady(true);
			}
			break;

		default:
			throw new IllegalStateException();
		}
	}

	/**
	 * Set the device to operate on.
	 * 
	 * @param c device to operate on
	 */
	final void setDevice(Connection c) {
		this.device = c;
	}

	/**
	 * Set a fallback state.
	 * 
	 * @param fallbackState state to jump to in case of an error
	 */
	final void setFallbackState(State fallbackState) {
		this.fallbackState = fallbackState;
	}

	/**
	 * set the message public so this state can also be used without running a
	 * thread
	 * 
	 * @param msg message to display
	 */
	public final void setMessage(String msg) {
		// Made public so the message can also be set by callers outside this package.
		super.setMessage(msg);
	}
}
