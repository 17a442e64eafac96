package raft.jumpy.android.market_lite;

import android.app.Dialog;
import android.os.Handler;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class IxriliaController {

	/**
	 * Uses the device locale if the controller library supports it; otherwise falls back to en-US,
	 * skipping the switch when en-US is already active.
	 */
	public static void syncLocale() {
		final Locale currentLocale = Locale.getDefault();
		final StringBuilder loc = new StringBuilder();
		loc.append(currentLocale.getLanguage()).append('-')
				.append(currentLocale.getCountry());
		final com.ixrilia.res.MessageCatalog messageCatalog = com.ixrilia.res.MessageCatalog.getInstance();
		if (com.ixrilia.res.MessageCatalog.isLocaleAvailable(loc.toString())) {
			Log.i("SkyMaze3D", "locale " + loc
					+ " is available for ixrilia, setting it");
			messageCatalog.setLocale(loc.toString());
		} else {
			if (!"en-US".equals(com.ixrilia.res.MessageCatalog.getLocale())) {
				Log.i("SkyMaze3D",
						"locale "
								+ loc
								+ " is not available for ixrilia and current is different from en-US, reverting to en-US");
				messageCatalog.setLocale("en-US");
			} else {
				Log.i("SkyMaze3D", "locale " + loc
						+ " is not available for ixrilia and current is en-US, doing nothing");
			}
		}
	}

	// Access to the controller manager interface
	private final com.ixrilia.controller.Controller ixriliaManager;

	// Registry used to look up the connected device.
	private final com.ixrilia.controller.ConnectionRegistry ixriliaConnection;

	// The controller connection state machine.
	final com.ixrilia.zc.state.ConnectionManager stateMachine;

	// The current state associated with the state machine.
	com.ixrilia.zc.state.State state;

	// The invoking Activity
	final JumpyActivity activity;

	// Handler for asynchronous operations
	Handler handler;

	// List of open dialogs (so they can be dismissed on dispose)
	List openDialogs = new LinkedList();

	// Listener for controller connection events.
	private com.ixrilia.controller.event.ControllerListener ixriliaListener = new IxriliaConnectionListener(
			this);

	/**
	 * Creates a new IxriliaController to tie an activity to the controller
	 * framework.
	 * 
	 * @param myController
	 *            The controller this host is connecting to.
	 */
	public IxriliaController(com.ixrilia.controller.Controller myController, JumpyActivity jumpyAct) {
		activity = jumpyAct;
		// Save context information and initialize state machine.
		ixriliaManager = myController;
		ixriliaConnection = com.ixrilia.controller.PreferencesStorage.getInstance(activity);
		stateMachine = com.ixrilia.zc.state.ConnectionManager.getInstance(myController,
				ixriliaConnection);
		// syncLocale runs both before and after the listener is registered, so state-machine text
		// is built in the chosen locale.
		syncLocale();
		state = stateMachine.getState();

		// Start listening for controller events, esp. disconnect.
		myController.addStatusListener(ixriliaListener);
		syncLocale();
	}

	/**
	 * Initiates the connection process.
	 */
	public final void startConnection() {
		// The state is refreshed from the machine first, because listeners may have advanced it.
		state = stateMachine.getState();
		// kind 0 is the hidden (idle) state
		if (state.getKind() != 0) {
			Log.v("SkyMaze3D",
					"startConnectionProcess. current state is not hidden, rendering: "
							+ state);
		} else {
			com.ixrilia.zc.state.IdleState idle = (com.ixrilia.zc.state.IdleState) state;
			// An idle machine moves to one of two next states depending on the auto-connect flag;
			// non-idle states are only re-rendered.
			if (stateMachine.isAutoConnect()) {
				state = idle.search();
			} else {
				state = idle.connect();
			}
		}
		render();
	}

	public final void showMenu() {
		state = stateMachine.getState();
		if (state.getKind() != 0) {
			Log.v("SkyMaze3D",
					"showMenu.current state is not hidden, returning: " + state);
		} else {
			com.ixrilia.zc.state.IdleState idleState = (com.ixrilia.zc.state.IdleState) state;
			state = idleState.connect();
			render();
		}
	}

	/**
	 * Returns null when no device is registered for the manager's current entry.
	 */
	public final String getDeviceName() {
		com.ixrilia.controller.Connection con = ixriliaConnection.getConnection(ixriliaManager
				.getState());
		return con == null ? null : con.getName();
	}

	/**
	 * Releases all resources held by this instance. After calling this method,
	 * the instance should not be used anymore.
	 */
	public final synchronized void dispose() {
		// Discard controller event listener.
		if (ixriliaListener != null) {
			try {
				ixriliaManager.removeStatusListener(ixriliaListener);
			} catch (Exception e) {
				Log.w("SkyMaze3D", "ZeemotrUI.dispose: " + e);
			}
			ixriliaListener = null;
		}

		// Dispose all open dialogs
		for (Iterator iter = openDialogs.iterator(); iter.hasNext();) {
			((Dialog) iter.next()).dismiss();
		}
		openDialogs.clear();
	}

	/**
	 * Returns whether the state machine connects automatically.
	 */
	public final boolean isConnected() {
		return stateMachine.isAutoConnect();
	}

	/**
	 * Actually render the current dialog (based on the state of the state
	 * machine. Avoid modifying any state data in this thread.
	 */
	final void render() {
		if (!activity.isGameResumed()) {
			Log.v("SkyMaze3D",
					"IxriliaUI: JumpyActivity is not visible, will not render");
		} else {
			activity.handler.post(new RenderRunnable(this));
		}
	}

}
