/*
 * One class serves four menu pages of the connection state machine, chosen by mode. onEnter
 * rebuilds the option strings each time the page is shown, and select maps the chosen index back
 * to a command by comparing its text with catalog messages. It then asks the owning
 * ConnectionManager for the next state and switches to it through changeState. Modes 2 and 3 list
 * device names, from the search session or from the stored connections, and connect to the chosen
 * one; if that fails, the flow returns to this page.
 */
package com.ixrilia.zc.state;

import com.ixrilia.res.MessageCatalog;
import com.ixrilia.controller.Connection;
import com.ixrilia.controller.DeviceSession;

import java.util.Vector;

/**
 * Menu page of the state machine. The options shown and the work done when
 * one of them is selected depend on the mode of this page.
 */
final class MenuState extends OptionsState {
	/** flag whether a stored device is available */
	private boolean hasBluetooth = false;

	/** flag whether stored devices are available */
	private boolean hasDevices = false;

	/**
	 * 0: menu while connected, 1: connect menu, 2: devices found by a search,
	 * 3: stored devices
	 */
	private int mode;

	protected MenuState(ConnectionManager t, int mode) {
		super(t);
		this.mode = mode;

		// Modes 0 and 1 fall back to the idle page, and modes 2 and 3 to the connect menu; any
		// other mode throws, so mode is always 0 to 3.
		switch (mode) {
		case 1:
			setFallbackState(getOwner().getIdleState());
			break;
		case 0:
			setFallbackState(getOwner().getIdleState());
			break;
		case 2:
			initConnect();
			break;
		case 3:
			initConnect();
			break;
		default:
			throw new IllegalStateException();
		}
	}

	/** Called whenever this page of the state machine is shown */
	protected final void onEnter() {

		switch (mode) {
		case 0:
			setTitle(MessageCatalog.getInstance().getMessage(0));
			String[] t = getOptions();
			// The existing array is reused only when its length matches; otherwise a new one is
			// allocated.
			if ((t == null) || (t.length != 2)) {
				t = new String[2];
			}
			t[0] = MessageCatalog.getInstance().getMessage(4);
			t[1] = getOwner().isAutoConnect() ? MessageCatalog.getInstance()
					.getMessage(20) : MessageCatalog.getInstance().getMessage(19);
			setOptions(t);
			break;

		case 1:
			setTitle(MessageCatalog.getInstance().getMessage(0));
			// Two slots hold the search option and the auto-connect toggle. A pending device or a
			// stored target adds one slot, and stored devices add one more, so a pending device
			// plus stored devices gives 4 slots.
			int size = 2;
			hasBluetooth = false;
			hasDevices = false;
			if (getOwner().hasPendingDevice()) {
				size = 3;
			} else if (getOwner().hasDevice()) {
				hasBluetooth = true;
				size = 3;
			}
			if (getOwner().hasDevices()) {
				hasDevices = true;
				size++;
			}
			String[] threads = getOptions();
			if ((threads == null) || (threads.length != size)) {
				threads = new String[size];
			}

			// size now serves as the write index; because the count above matches the writes, the
			// toggle lands exactly in the last slot.
			size = 0;

			if (getOwner().hasPendingDevice()) {
				threads[size++] = MessageCatalog.getInstance().getMessage(24);
			} else if (hasBluetooth) {
				threads[size++] = MessageCatalog.getInstance().getMessage(1);
			}
			if (hasDevices) {
				threads[size++] = MessageCatalog.getInstance().getMessage(2);
			}
			threads[size++] = MessageCatalog.getInstance().getMessage(3);

			threads[size] = getOwner().isAutoConnect() ? MessageCatalog
					.getInstance().getMessage(20)
					: MessageCatalog.getInstance().getMessage(19);

			setOptions(threads);
			break;

		case 2:
			initDevices();
			break;

		case 3:
			initDevices();
			break;

		default:
			throw new IllegalStateException();
		}
	}

	public final State select(int index) {
		State next;
		switch (mode) {
		case 3:
			next = selectDevice(index);
			break;

		case 1:
			String[] t = getOptions();
			if ((index < 0) || (index > t.length - 1)) {
				throw new IllegalArgumentException();
			}
			String command = getOptions()[index];

			// A command needs both the matching text and the flag set in onEnter; if neither test
			// matches, the chain ends in IllegalArgumentException.
			if (command.equals(MessageCatalog.getInstance().getMessage(1))
					&& hasBluetooth) {
				next = getOwner().connectDevice();
			} else if (command.equals(MessageCatalog.getInstance().getMessage(24))
					&& getOwner().hasPendingDevice()) {
				next = getOwner().createConnecting(getOwner().getPendingDevice(), getOwner().getConnectState());
			} else if (command.equals(MessageCatalog.getInstance().getMessage(2))
					&& hasDevices) {
				next = getOwner().getPairState();
			} else if (command.equals(MessageCatalog.getInstance().getMessage(3))) {

				next = getOwner().getWaitState();
			} else if (command.equals(MessageCatalog.getInstance().getMessage(20))) {
				
				// Message 20 is shown while auto-connect is on, so choosing it turns auto-connect
				// off; message 19 turns it on.
				next = applyToggle(false, getOwner().getConnectState());
			} else if (command.equals(MessageCatalog.getInstance().getMessage(19))) {
				
				next = applyToggle(true, getOwner().getConnectState());
			} else {
				throw new IllegalArgumentException();
			}

			// changeState calls onEnter on the next state before making it current, and throws
			// IllegalStateException if this page is not the current state.
			next = getOwner().changeState(this, next);
			break;

		case 2:
			next = selectDevice(index);
			break;

		case 0:

			String[] options = getOptions();
			if ((index < 0) || (index > options.length - 1)) {
				throw new IllegalArgumentException();
			}

			String choice = options[index];
			if (choice.equals(MessageCatalog.getInstance().getMessage(4))) {
				next = getOwner().getStopState();
			} else if (choice.equals(MessageCatalog.getInstance().getMessage(20))) {
				
				
				next = applyToggle(false, getOwner().getListState());
			} else if (choice.equals(MessageCatalog.getInstance().getMessage(19))) {

				next = applyToggle(true, getOwner().getListState());
			} else {
				throw new IllegalArgumentException();
			}
			next = getOwner().changeState(this, next);
			break;

		default:
			throw new IllegalStateException();
		}

		return next;
	}
	
	/**
	 * The flag is the new auto-connect value; it also picks which confirmation message is shown.
	 */
	private State applyToggle(boolean enabled, State transition) {
		// The flag goes to the registry when one exists, otherwise to the manager's own field; the
		// returned message page then leads to the transition state.
		getOwner().setAutoConnect(enabled);
		return getOwner().createToggle(enabled, transition);
	}

	private void initConnect() {
		setFallbackState(getOwner().getConnectState());
	}

	private void initDevices() {
		setTitle(MessageCatalog.getInstance().getMessage(0));
		// Options keep the order of the vector, so selectDevice can read the list again and use
		// the same index.
		Vector v = getDevices();
		String[] s = new String[v.size()];
		for (int i = 0; i < s.length; i++) {
			s[i] = ((Connection) v.elementAt(i)).getName();
		}
		setOptions(s);
	}

	private State selectDevice(int index) {
		Vector devices = getDevices();
		if ((index < 0) || (index > devices.size() - 1)) {
			throw new IllegalArgumentException();
		}
		Connection c = (Connection) devices.elementAt(index);

		if (c == null) {
			throw new IllegalArgumentException();
		}

		// Passing this page as the fallback returns the user here if connecting fails.
		State next = getOwner().createConnecting(c, this);
		return getOwner().changeState(this, next);
	}

	private Vector getDevices() {
		Vector v;
		switch (mode) {
		case 2:
			DeviceSession s = getOwner().getSearch();
			v = s.getDevices();
			break;

		case 3:
			v = getOwner().getDevices();
			break;

		default:
			throw new IllegalStateException();
		}
		return v;
	}
}
