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
		final com.ixrilia.b.a messageCatalog = com.ixrilia.b.a.a();
		if (com.ixrilia.b.a.a(loc.toString())) {
			Log.i("SkyMaze3D", "locale " + loc
					+ " is available for ixrilia, setting it");
			messageCatalog.b(loc.toString());
		} else {
			if (!"en-US".equals(com.ixrilia.b.a.b())) {
				Log.i("SkyMaze3D",
						"locale "
								+ loc
								+ " is not available for ixrilia and current is different from en-US, reverting to en-US");
				messageCatalog.b("en-US");
			} else {
				Log.i("SkyMaze3D", "locale " + loc
						+ " is not available for ixrilia and current is en-US, doing nothing");
			}
		}
	}

	// Access to the controller manager interface
	private final com.ixrilia.zc.m ixriliaManager;

	// Registry used to look up the connected device.
	private final com.ixrilia.zc.s ixriliaConnection;

	// The controller connection state machine.
	final com.ixrilia.zc.c.g stateMachine;

	// The current state associated with the state machine.
	com.ixrilia.zc.c.f state;

	// The invoking Activity
	final JumpyActivity activity;

	// Handler for asynchronous operations
	Handler handler;

	// List of open dialogs (so they can be dismissed on dispose)
	List openDialogs = new LinkedList();

	// Listener for controller connection events.
	private com.ixrilia.zc.a.g ixriliaListener = new IxriliaConnectionListener(
			this);

	/**
	 * Creates a new IxriliaController to tie an activity to the controller
	 * framework.
	 * 
	 * @param myController
	 *            The controller this host is connecting to.
	 */
	public IxriliaController(com.ixrilia.zc.m myController, JumpyActivity jumpyAct) {
		// Builds its own manager, so dispose removes the listener from that manager and not from
		// myController, which the listener was added to.
		activity = jumpyAct;
		// Save context information and initialize state machine.
		ixriliaManager = new com.ixrilia.zc.m();
		ixriliaConnection = com.ixrilia.zc.a_2.a(activity);
		stateMachine = com.ixrilia.zc.c.g.a(myController,
				ixriliaConnection);
		// syncLocale runs both before and after the listener is registered, so state-machine text
		// is built in the chosen locale.
		syncLocale();
		state = stateMachine.f();

		// Start listening for controller events, esp. disconnect.
		myController.a(ixriliaListener);
		syncLocale();
	}

	/**
	 * Initiates the connection process.
	 */
	public final void startConnection() {
		// The state is refreshed from the machine first, because listeners may have advanced it.
		state = stateMachine.f();
		// kind 0 is the hidden (idle) state
		if (state.g() != 0) {
			Log.v("SkyMaze3D",
					"startConnectionProcess. current state is not hidden, rendering: "
							+ state);
		} else {
			com.ixrilia.zc.c.a_2 idle = (com.ixrilia.zc.c.a_2) state;
			// An idle machine moves to one of two next states depending on the auto-connect flag;
			// non-idle states are only re-rendered.
			if (stateMachine.g()) {
				state = idle.c();
			} else {
				state = idle.a();
			}
		}
		render();
	}

	public final void showMenu() {
		state = stateMachine.f();
		if (state.g() != 0) {
			Log.v("SkyMaze3D",
					"showMenu.current state is not hidden, returning: " + state);
		} else {
			com.ixrilia.zc.c.a_2 idleState = (com.ixrilia.zc.c.a_2) state;
			state = idleState.a();
			render();
		}
	}

	/**
	 * Returns null when no device is registered for the manager's current entry.
	 */
	public final String getDeviceName() {
		com.ixrilia.zc.t con = ixriliaConnection.a(ixriliaManager
				.d());
		return con == null ? null : con.a();
	}

	/**
	 * Releases all resources held by this instance. After calling this method,
	 * the instance should not be used anymore.
	 */
	public final synchronized void dispose() {
		// Discard controller event listener.
		if (ixriliaListener != null) {
			try {
				ixriliaManager.b(ixriliaListener);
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
		return stateMachine.g();
	}

	/**
	 * Actually render the current dialog (based on the state of the state
	 * machine. Avoid modifying any state data in this thread.
	 */
	final void render() {
		if (!activity.isResumed()) {
			Log.v("SkyMaze3D",
					"IxriliaUI: JumpyActivity is not visible, will not render");
		} else {
			activity.handler.post(new RenderRunnable(this));
		}
	}

}
