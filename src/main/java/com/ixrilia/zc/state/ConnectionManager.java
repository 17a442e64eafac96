package com.ixrilia.zc.state;

import com.ixrilia.res.MessageCatalog;
import com.ixrilia.controller.Connection;
import com.ixrilia.controller.ConnectionRegistry;
import com.ixrilia.controller.Controller;
import com.ixrilia.controller.DeviceLoader;
import com.ixrilia.controller.DeviceSession;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Manages the states of the connecting process for a controller. There is one
 * instance per controller.
 * 
 * @see Connection
 */
public final class ConnectionManager {
	/** the managers created so far, keyed by their controller */
	private static Hashtable instances = new Hashtable(1);

	/** the current state */
	private State currentState;

	/** used for device searches */
	private DeviceSession search;

	/** managing all relevant connections the user might want to use */
	private ConnectionRegistry storage;

	/** current device connection object */
	private Controller connection;

	/** device of the last connection attempt */
	private Connection pendingDevice = null;

	/** used when no persistent storage is available */
	private Connection fallbackDevice = null;

	private boolean autoConnect = true;

	private boolean enabled = true;

	/**
	 * Set when storing a different device turned auto-connect back on; createConnectAction then
	 * adds a notice.
	 */
	private boolean deviceChanged = false;

	// these are all the states/pages this ConnectionManager can use:
	private IdleState idleState;
	private MenuState connectState;
	private MenuState listState;
	private MenuState pairState;
	private WorkerState waitState;
	private WorkerState startState;
	private MenuState pollState;
	private WorkerState stopState;
	private WorkerState connectingState;

	final boolean isEnabled() {
		return enabled;
	}

	final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Any enable or disable clears the pending device.
		pendingDevice = null;
	}

	final boolean hasPendingDevice() {
		return pendingDevice != null;
	}

	final void setPendingDevice(Connection pendingDevice) {
		this.pendingDevice = pendingDevice;
	}

	final Connection getPendingDevice() {
		return pendingDevice;
	}

	/**
	 * Returns the connection manager for the given controller, creating it on
	 * first use
	 * 
	 * @return the connection manager of the controller
	 */
	public static ConnectionManager getInstance(Controller controller, ConnectionRegistry providedStorage) {
		// One manager per controller; storage passed on later calls is ignored.
		ConnectionManager manager = (ConnectionManager) instances.get(controller);
		if (manager == null) {
			manager = new ConnectionManager(controller, providedStorage);
			instances.put(controller, manager);
		}
		return manager;
	}

	final Controller getConnection() {
		return connection;
	}

	final DeviceSession getSearch() {
		if (search == null) {
			// The search session is created lazily and then kept.
			search = DeviceLoader.getSession();
		}
		return search;
	}

	/**
	 * Returns the current state
	 * 
	 * @return the current state
	 */
	public final State getState() {
		return currentState;
	}

	/**
	 * query whether this Connection attempts to auto connect if a suitable
	 * device is detected
	 * 
	 * @return true if Connection attempts to connection; false otherwise
	 */
	public final boolean isAutoConnect() {
		// With storage the setting is persisted there; otherwise only the in-memory flag is used.
		return (storage != null) ? storage.isEnabled() : autoConnect;
	}

	/**
	 * Set whether suitable devices should be connected automatically. This
	 * method will only save the flag.
	 * 
	 * @param c true if the Connection should attempt to auto
	 *            connecting to Devices
	 */
	public final void setAutoConnect(boolean c) {
		if (storage != null) {
			storage.setEnabled(c);
		} else {
			autoConnect = c;
		}
	}

	/**
	 * get the device stored as the connection target
	 * 
	 * @return the stored connection target
	 */
	final Connection getDevice() {
		// Stored connections are keyed by the controller state.
		return (storage != null) ? storage.getConnection(connection.getState()) : fallbackDevice;
	}

	final void setDevice(Connection newDevice) {
		Connection prevDevice;
		if (storage != null) {
			prevDevice = storage.getConnection(connection.getState());
			storage.setConnection(connection.getState(), newDevice);
		} else {
			prevDevice = fallbackDevice;
			fallbackDevice = newDevice;
		}
		// Cleared on every store, so the notice shows only after the connect that changed the
		// device.
		deviceChanged = false;
		if (!isAutoConnect()) {
			try {
				// keeps the IOException handler below valid for the compiler
				if (false) {
					throw (IOException) null;
				}
				// A new or different URL re-enables auto-connect, but only if it was off.
				if ((prevDevice == null) || (!prevDevice.getUrl().equalsIgnoreCase(newDevice.getUrl()))) {
					setAutoConnect(true);
					deviceChanged = true;
				}
			} catch (IOException ex) {
			}

		}
	}

	final boolean hasDevice() {
		return getDevice() != null;
	}

	final Vector getDevices() {
		// Null without storage, so only callers that check hasDevices first are safe.
		return (storage != null) ? storage.getAllConnections() : null;
	}

	final boolean hasDevices() {
		Vector device = getDevices();
		return (device != null) && (device.size() > 0);
	}

	/**
	 * All states are created lazily and reused, so onEnter must reset any per-visit data.
	 */
	final State getIdleState() {
		if (idleState == null) {
			idleState = new IdleState(this);
		}
		return idleState;
	}

	final State getConnectState() {
		if (connectState == null) {
			connectState = new MenuState(this, 1);
		}
		return connectState;
	}

	final State getListState() {
		if (listState == null) {
			listState = new MenuState(this, 0);
		}
		return listState;
	}

	final State getPairState() {
		if (pairState == null) {
			pairState = new MenuState(this, 3);
		}
		return pairState;
	}

	final State getWaitState() {
		if (waitState == null) {
			waitState = new WorkerState(this, 3);
		}
		return waitState;
	}

	final State getStartState() {
		if (startState == null) {
			startState = new WorkerState(this, 0);
		}
		return startState;
	}

	final State getPollState() {
		if (pollState == null) {
			pollState = new MenuState(this, 2);
		}
		return pollState;
	}

	final State getStopState() {
		if (stopState == null) {
			stopState = new WorkerState(this, 2);
		}
		return stopState;
	}

	final State changeState(State current, State newState) {
		// Only the current state may leave; the guard rejects stale callers.
		if (current == currentState) {
			// onEnter runs before the switch, so an exception there leaves the old state current.
			newState.onEnter();
			currentState = newState;
		} else {
			throw new IllegalStateException();
		}

		return newState;
	}

	final State createConnecting(Connection device, State fallbackState) {
		// One connecting state is reused, so device and fallback are overwritten on each call.
		if (connectingState == null) {
			connectingState = new WorkerState(this, 1);
		}
		connectingState.setFallbackState(fallbackState);
		connectingState.setDevice(device);
		return connectingState;
	}

	final State connectDevice() {
		return createConnecting(getDevice(), getConnectState());
	}

	final State createConnectAction() {
		RetryState s = new RetryState(this);
		s.setTimeout(2000);
		s.setRetries(0);
		s.setTitle(MessageCatalog.getInstance().getMessage(0));
		Connection device = getDevice();
		s.setMessage(MessageCatalog.getInstance().formatMessage(11,
				new String[] { device.getName() }));
		// After a device change, an extra message without timeout appears before idle.
		if (deviceChanged) {
			RetryState t = new RetryState(this);
			t.setTimeout(-1);
			t.setRetries(0);
			t.setTitle(MessageCatalog.getInstance().getMessage(0));
			t.setMessage(MessageCatalog.getInstance().getMessage(21));
			t.setNextState(getIdleState());
			s.setNextState(t);
		} else {
			s.setNextState(getIdleState());
		}
		return s;
	}

	final State createErrorState(Throwable e, State fallbackState) {
		RetryState s = new RetryState(this);
		// Timeout -1 means the error waits for the user.
		s.setTimeout(-1);
		s.setRetries(1);
		s.setTitle(MessageCatalog.getInstance().getMessage(0));
		// Security failures get their own message; everything else, including null, gets the
		// general one.
		s.setMessage((e instanceof SecurityException) ? MessageCatalog.getInstance().getMessage(
				27) : MessageCatalog.getInstance().getMessage(
				12));
		s.setNextState(fallbackState);
		return s;
	}

	final State createDisconnectAction() {
		RetryState s = new RetryState(this);
		s.setTimeout(2000);
		s.setRetries(0);
		s.setTitle(MessageCatalog.getInstance().getMessage(0));
		Connection device = getDevice();
		s.setMessage(MessageCatalog.getInstance().formatMessage(14,
				new String[] { device.getName() }));
		s.setNextState(getConnectState());
		return s;
	}

	final State createListAction() {
		RetryState s = new RetryState(this);
		s.setTimeout(-1);
		s.setRetries(1);
		s.setTitle(MessageCatalog.getInstance().getMessage(0));
		s.setMessage(MessageCatalog.getInstance().getMessage(15));
		s.setNextState(getListState());
		return s;
	}

	final State createScanAction() {
		RetryState s = new RetryState(this);
		s.setTimeout(-1);
		s.setRetries(1);
		s.setTitle(MessageCatalog.getInstance().getMessage(0));
		s.setMessage(MessageCatalog.getInstance().getMessage(9));
		s.setNextState(getConnectState());
		return s;
	}

	final State createFailureAction(Throwable e) {
		RetryState s = new RetryState(this);
		s.setTimeout(-1);
		s.setRetries(1);
		s.setTitle(MessageCatalog.getInstance().getMessage(0));
		s.setNextState(getConnectState());
		s.setMessage((e instanceof SecurityException) ? MessageCatalog.getInstance().getMessage(
				26) : MessageCatalog.getInstance().getMessage(
				25));
		return s;
	}

	private State createMessageState(String msg, State nextState) {
		RetryState s = new RetryState(this);
		s.setTimeout(-1);
		s.setRetries(0);
		s.setTitle(MessageCatalog.getInstance().getMessage(0));
		s.setMessage(msg);
		s.setNextState(nextState);
		return s;
	}

	final State createToggle(boolean enabled, State nextState) {
		return enabled ? createMessageState(MessageCatalog.getInstance().getMessage(
				21), nextState) : createMessageState(MessageCatalog.getInstance()
				.getMessage(22), nextState);
	}

	final State createPairAction() {
		return createMessageState(MessageCatalog.getInstance().getMessage(30),
				getConnectState());
	}

	/**
	 * Create a new ConnectionManager and enter its idle state.
	 * 
	 * @param c the controller to manage
	 * @param r storage of the connections, may be null
	 */
	private ConnectionManager(Controller c, ConnectionRegistry r) {
		connection = c;
		storage = r;
		// Null matches the initial null current state, so the first change passes the guard.
		changeState(null, getIdleState());
	}
}
