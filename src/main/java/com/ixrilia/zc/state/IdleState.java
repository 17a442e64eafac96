package com.ixrilia.zc.state;

/**
 * Initial page in the state machine of the connecting process.
 */
public final class IdleState extends State {
	/**
	 * Constructor.
	 * 
	 * @param owner ConnectionManager that owns this page
	 */
	IdleState(ConnectionManager owner) {
		// Kind 0 marks the idle state.
		super(0, owner);
	}

	/**
	 * First menu option. Enters the menu for a connected device if the
	 * controller is connected, the connect menu otherwise.
	 * 
	 * @see #search()
	 * @return the next page the user should visit
	 */
	public final State connect() {
		// Disabling also clears the pending device in the owner.
		getOwner().setEnabled(false);
		// A connected controller goes to the connected menu; otherwise to the connect menu.
		State next = getOwner().getConnection().isConnected() ? getOwner()
				.getListState() : getOwner().getConnectState();
		return getOwner().changeState(this, next);
	}

	/**
	 * Second menu option. Enters a message page that leads to the connect
	 * menu.
	 * 
	 * @see #connect()
	 * @return the next page the user should visit
	 */
	public final State disconnect() {
		getOwner().setEnabled(false);
		State next = getOwner().createPairAction();
		return getOwner().changeState(this, next);
	}

	/**
	 * Figure out the right options menu to enter.
	 * 
	 * @return the next page the user should go to
	 */
	public final State search() {
		// Enabling also clears the pending device.
		getOwner().setEnabled(true);
		ConnectionManager t = getOwner();
		// Order of checks: connected goes to the connected menu; auto-connect off stays idle;
		// stored devices go to the device list; a single stored device is connected directly;
		// otherwise a device search starts.
		State next = t.getConnection().isConnected() ? t.getListState()
				: (!getOwner().isAutoConnect()) ? t.getIdleState() : (getOwner()
						.hasDevices()) ? t.getPairState() : getOwner()
						.hasDevice() ? t.connectDevice() : t.getWaitState();
		return getOwner().changeState(this, next);
	}
}
