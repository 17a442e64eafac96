/*
 * Turns one Android input device, found by device id, into button and stick events for a bound
 * Controller. The static connect parses an address into an id and a type (gamepad or keyboard).
 * The instance connect, which needs bind first, rejects a second connector for the same id and may
 * turn a keyboard into arcade through a prompt. It then loads a device config, builds the key or
 * arcade maps and the stick list, hands the controller a filled DeviceDescriptor, and registers
 * with the dispatcher. Key and motion callbacks then map events through those tables, with
 * buttonStates tracking which buttons are down, until disconnect or a detach broadcast, which
 * reaches notifyUsbDetached through DisconnectRetryTask.
 */
package com.ixrilia.controller;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrilia.app.ApplicationHolder;
import com.ixrilia.zc.device.config.AxisConfig;
import com.ixrilia.zc.device.config.BaseDescriptor;
import com.ixrilia.zc.device.config.DeviceConfigLoader;
import com.ixrilia.zc.device.config.IndexedDescriptor;
import com.ixrilia.zc.device.config.InputDispatcher;
import com.ixrilia.zc.device.config.InputListener;
import com.ixrilia.zc.prompt.ButtonPromptDialog;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Connection that turns Android key and motion events from one input device, matched by device id,
 * into button and stick events on the bound Controller. It receives events only while it is
 * registered in connectionRegistry, from connect until disconnect.
 */
class HidConnector extends BindableConnection implements InputListener {	
	static final String TAG = HidConnector.class.getSimpleName();
	
	/**
	 * DisconnectRetryTask also walks this registry's listener list, locking on the list itself,
	 * just as connect does.
	 */
	static final ListenerRegistry connectionRegistry;
	
	// when set, the name given at creation is used as the settings key instead of the input device's name
	static boolean useDeviceName = false;
	
    /** holds latest connected remote controller and its type to prevent button-set dialog. */
    private static String lastDeviceAddress;
    /**
     * Read and written only inside connectionLock in connect, so the remembered address and type
     * always belong to the same connection.
     */
    private static int lastDeviceType;
	/**
	 * Handler on the main looper; DisconnectRetryTask re-posts itself through it, so its retries
	 * run on the main thread.
	 */
	static final Handler mainHandler;
    /** Holds connection list and checks if still connected */
    static final DisconnectRetryTask disconnectRetry;
    /**
     * Assigned last in the static block. That is still before any instance can exist, and only
     * connect uses it.
     */
    private static final Object connectionLock;
    /**
     * The static block sets its level to null, so the effective level comes from the global parent
     * logger.
     */
    private static final Logger logger;
    
    /**
     * Each gamepad key code is looked up by name through reflection; a name missing from KeyEvent
     * on the running platform, or an SDK below 12, leaves the value 0.
     */
    private static final int keycodeButtonA = readKeyCode("KEYCODE_BUTTON_A");
    private static final int keycodeButtonB = readKeyCode("KEYCODE_BUTTON_B");
    private static final int keycodeButtonC = readKeyCode("KEYCODE_BUTTON_C");
    private static final int keycodeButtonX = readKeyCode("KEYCODE_BUTTON_X");
    private static final int keycodeButtonY = readKeyCode("KEYCODE_BUTTON_Y");
    private static final int keycodeButtonZ = readKeyCode("KEYCODE_BUTTON_Z");
    private static final int keycodeButtonL1 = readKeyCode("KEYCODE_BUTTON_L1");
    private static final int keycodeButtonR1 = readKeyCode("KEYCODE_BUTTON_R1");
    private static final int keycodeButtonL2 = readKeyCode("KEYCODE_BUTTON_L2");
    private static final int keycodeButtonR2 = readKeyCode("KEYCODE_BUTTON_R2");
    private static final int keycodeButtonThumbL = readKeyCode("KEYCODE_BUTTON_THUMBL");
    private static final int keycodeButtonThumbR = readKeyCode("KEYCODE_BUTTON_THUMBR");
    private static final int keycodeButtonStart = readKeyCode("KEYCODE_BUTTON_START");
    private static final int keycodeButtonSelect = readKeyCode("KEYCODE_BUTTON_SELECT");
    private static final int keycodeButtonMode = readKeyCode("KEYCODE_BUTTON_MODE");
    private static final int keycodeEscape = readKeyCode("KEYCODE_ESCAPE");
    private static final int keycodeButton1 = readKeyCode("KEYCODE_BUTTON_1");
    private static final int keycodeButton2 = readKeyCode("KEYCODE_BUTTON_2");
    private static final int keycodeButton3 = readKeyCode("KEYCODE_BUTTON_3");
    private static final int keycodeButton4 = readKeyCode("KEYCODE_BUTTON_4");
    private static final int keycodeButton5 = readKeyCode("KEYCODE_BUTTON_5");
    private static final int keycodeButton6 = readKeyCode("KEYCODE_BUTTON_6");
    private static final int keycodeButton7 = readKeyCode("KEYCODE_BUTTON_7");
    private static final int keycodeButton8 = readKeyCode("KEYCODE_BUTTON_8");
    private static final int keycodeButton9 = readKeyCode("KEYCODE_BUTTON_9");
    private static final int keycodeButton10 = readKeyCode("KEYCODE_BUTTON_10");
    private static final int keycodeButton11 = readKeyCode("KEYCODE_BUTTON_11");
    private static final int keycodeButton12 = readKeyCode("KEYCODE_BUTTON_12");
    private static final int keycodeButton13 = readKeyCode("KEYCODE_BUTTON_13");
    private static final int keycodeButton14 = readKeyCode("KEYCODE_BUTTON_14");
    private static final int keycodeButton15 = readKeyCode("KEYCODE_BUTTON_15");
    private static final int keycodeButton16 = readKeyCode("KEYCODE_BUTTON_16");
    
    /** arcade button index for each key from KEYCODE_A to KEYCODE_Z, 0 meaning no button */
    private static final short[] keyToButtonIndex;
    static {
        logger = Logger.getLogger(TAG);
        logger.setParent(Logger.getLogger("global"));
        logger.setLevel(null);
        
		// Indexed by keyCode minus KEYCODE_A; onKeyDown uses the value as the slot to read from
		// arcadeButtonMap.
		keyToButtonIndex = new short[]{
				 3,0,4,4,1,
				8,11,5, 9, 6,
				10,12, 9, 6,11,
				10, 3, 5, 0, 7,
				8,12, 1, 2, 7,
				2
		};
		
    	// The dispatcher singleton is cast to ListenerRegistry; connect registers through it, and
    	// the listener list it exposes also serves as the lock for scans.
    	connectionRegistry = (ListenerRegistry) InputDispatcher.getInstance();
        mainHandler = new Handler(Looper.getMainLooper());
        // Created after connectionRegistry is assigned, because its constructor reads the
        // registry's listener list.
        disconnectRetry = new DisconnectRetryTask();
        
        // A USB detach or a Bluetooth ACL disconnect broadcast starts the disconnect retry;
        // without an application instance no receiver is registered and detached devices are not
        // noticed this way.
        if (Build.VERSION.SDK_INT >= 12) {
        	logger.info("<stinit>");
        	IntentFilter filter = new IntentFilter();
        	filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        	filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        	Application app = ApplicationHolder.getApplication();
        	if (app != null) {
        		app.registerReceiver(new UsbDetachReceiver(), filter);
        	}
        }
        connectionLock = new Object();
	}

	/** @return KeyEvent.KEYCODE_* constant, if available, otherwise 0 */
	private static int readKeyCode(final String name) {
        int code = 0;
        if (Build.VERSION.SDK_INT >= 12) {
	        try {
	        	// The field is static, so getInt takes null as the instance; any failure, such as
	        	// NoSuchFieldException, is printed and the value stays 0.
	        	code = KeyEvent.class.getField(name).getInt(null);
	        } catch (Exception e) { 
	        	e.printStackTrace();
	        }
        }
        return code;
    }
    
	static Connection connect(final String deviceAddress, final String deviceName) {
    	logger.info("createInstance() " + deviceAddress + "," + deviceName);
	    Connection conn = null;
		if (deviceAddress.startsWith("hid://gamepad/") || deviceAddress.startsWith("hid://keyboard/")) {
   			int id = deviceAddress.startsWith("hid://gamepad/") ? 
   					Integer.valueOf(deviceAddress.substring(14)) : 
   					Integer.valueOf(deviceAddress.substring(15));
   			conn = new HidConnector(deviceAddress, id, deviceName);
		}
        return conn;
    }
    
	/**
	 * Any other uri prefix leaves deviceType at -1, which connect rejects.
	 */
	private HidConnector(final String uri, int deviceId, final String deviceName) {
		this.uri = uri;
		this.deviceId = deviceId; 
		this.deviceName = deviceName;
		
		// The type is fixed here from the prefix alone; connect may still turn a keyboard into
		// arcade.
		if (this.uri.startsWith("hid://gamepad/")) {
			Log.d(TAG, "HID GAMEPAD :" + this.deviceName);
			this.deviceType = 0;
		} else if (this.uri.startsWith("hid://keyboard/")) {
			Log.d(TAG, "HID KEYBOARD :" + this.deviceName);
			this.deviceType = 1;				
		}
	}
	
	
	HidConnector(final int deviceId, final String deviceName, final String scheme) {
		this(scheme + deviceId, deviceId, deviceName);
	
		// Checked after the uri and type are set, so when the id is not among the current input
		// devices the object is built but never returned.
		if (!isDevicePresent(deviceId)) { throw new IllegalArgumentException("device not found for id:" + deviceId); }
	}
	
    /**
     * Linear search over the ids InputDeviceWrapper reports now; notifyUsbDetached also uses it to
     * decide whether the device is gone.
     */
    private static boolean isDevicePresent(int id) {
		boolean found = false;
		final int[] ids = InputDeviceWrapper.getDeviceIds();
		for (int i : ids) {
			if (i == id) { found = true; break; }
		}
		return found;
    }

    ////
    // data
    
    private final String uri;
    private final String deviceName;
    final private int deviceId;
    /**
     * Set by bind, required by connect and set to null by disconnect, so connecting again needs
     * another bind first.
     */
    private Controller controller;
    /**
     * True from the end of a successful connect until disconnect; it makes repeated disconnect
     * calls do nothing.
     */
    private boolean connected;
    /** 0: gamepad, 1: keyboard, 2: arcade, -1: unknown */
    private int deviceType = -1;
    /**
     * Null until connect fills it from the config profiles or from the device's motion ranges;
     * onMotionEvent has a separate path for null.
     */
    private Vector stickAxes = null;
    /**
     * Indexed by Android key code and holding a button number, or 254 for an unmapped key; sized
     * so every key code up to getMaxKeyCode fits.
     */
    private final short[] keyCodeMap = new short[KeyEvent.getMaxKeyCode() + 1];
    /**
     * Indexed by the arcade slot read from keyToButtonIndex and holding a button number, or 254.
     */
    private final short[] arcadeButtonMap = new short[13];
    /**
     * Config chosen in connect; null when neither the settings key nor "default" matched.
     */
    private com.ixrilia.zc.device.config.DeviceDescriptor deviceSetting;
    
    @Override
    public final String getName() {
        return deviceName;
    }

    @Override
    public final String getUrl() {
        return uri;
    }
    
    @Override
    final void bind(Controller controller) { this.controller = controller; }

    @Override
    public final void connect() throws IOException {
    	logger.info("connect() " + uri + ", " + deviceId + ", " + deviceName);
    	
    	if (null == controller) {
    		throw new IllegalStateException("must set controller before connecting");
		}
    	
    	// if exists another connector having same device id, raise error
    	synchronized (connectionRegistry.getListeners()) {
	    	// Holding the list's lock keeps DisconnectRetryTask and other connects from changing
	    	// it during the scan; a connector whose id is already registered fails with
	    	// IOException.
	    	for (InputListener lis : (List<InputListener>) connectionRegistry.getListeners()) {
	        	if (lis instanceof HidConnector) {
	        		if (((HidConnector)lis).deviceId == this.deviceId) {
	        			throw new IOException("id(" + this.deviceId + ") is using");
	        		}
	        	}
	        }
    	}
    	
        InputDeviceWrapper inputDevice = InputDeviceWrapper.getDevice(this.deviceId);
        
        final String settingKey;
        // With useDeviceName the device need not be present here; otherwise a missing device fails
        // at this point.
        if (useDeviceName) { 
        	settingKey = this.deviceName;
        } else {
        	if (inputDevice == null) { throw new IOException("device not found for id:" + this.deviceId); }
        	settingKey = inputDevice.getName();
        }
        
        // device type detection and the last-device record are shared by all connections
				synchronized(connectionLock) {
	        // detect device type by ButtonPrompt
	        if (this.deviceType == 1) {
	            // Only a keyboard is checked. When the same uri connected last, its stored type is
	            // reused without a prompt, so reconnecting an arcade keeps type 2; a new address
	            // prompts and becomes arcade only if waitForInput returns true.
	            if (!this.uri.equals(lastDeviceAddress)) {
	                if (ButtonPromptDialog.waitForInput(this.deviceId)) {
	                    this.deviceType = 2;
	                }
	            } else {
	                this.deviceType = lastDeviceType;
	            }
	        }

	        Log.d(TAG, "HID DEVICE TYPE: "  +
	        		((this.deviceType == 0) ? "GAMEPAD" : ((this.deviceType == 1) ? "KEYBOARD" : ((this.deviceType == 2) ? "ARCADE" : "UNKNOWN"))));
	        
	        // throw if device type is not set
	        if (this.deviceType == -1) {
	            // Reached only for a uri without a known prefix, because the constructor then
	            // leaves the type at -1.
	            throw new IOException("unknown device type");
	        }
	        
	        // store latest this connection for next time of buttonprompt
	        lastDeviceAddress = this.uri;
	        lastDeviceType = this.deviceType;
				}
       
        // loadDeviceConfiguration.
        if (!DeviceConfigLoader.loadConfigurations()) {
        	Log.w(TAG, "loadDefaultConfigureation() return false.");
        }
        
        // Lookup by the settings key first, then by "default" for the same type; when both miss,
        // the built-in maps below are used.
        this.deviceSetting = DeviceConfigLoader.findDeviceConfig(settingKey, deviceType);
        if (this.deviceSetting == null) {
            this.deviceSetting = DeviceConfigLoader.findDeviceConfig("default", deviceType);
        }

        DeviceDescriptor info = new DeviceDescriptor();
        // config button mapping
        if (deviceSetting != null) {
        	Log.i(TAG, "Found Setting " + deviceSetting.getServices());
            if (deviceSetting.getAttributes() != null && 0 < deviceSetting.getAttributes().size()) {
            	Log.i(TAG, "ButtonList size = " + deviceSetting.getAttributes().size() + " > 0");
            	info.setStringCount(deviceSetting.getAttributes().size());
                List buttonList = deviceSetting.getAttributes();
                
                // Cleared first so keys missing from the list read 254 rather than the initial 0,
                // which would be button 0.
                clearButtonMaps();
                // Position i in the attribute list becomes the button number. For gamepad and
                // keyboard getType is taken as a key code, so an attribute of type 96 at position
                // 2 sets keyCodeMap[96] to 2; types above getMaxKeyCode are skipped.
                for (short i = 0; i < buttonList.size(); i++) {
                    BaseDescriptor button = (BaseDescriptor) buttonList.get(i);
                    info.setStringIndex(i, button.getId());
                    info.setString(i, button.getName());
                    switch(deviceType) {
                    	case 1 :
                    	case 0 :
                    		if (button.getType() <= KeyEvent.getMaxKeyCode()) {
                    			keyCodeMap[button.getType()] = i;
                    		}
                    		break;
                    	case 2 :
                    		if (button instanceof IndexedDescriptor) {
                    			// For arcade only IndexedDescriptor entries count, and their index
                    			// picks the arcadeButtonMap slot.
                    			arcadeButtonMap[((IndexedDescriptor)button).getIndex()] = i;
                    		} else {
                    			Log.e(TAG, "connect(): HidButton class can not be used when deviceType is DEVICE_TYPE_ARCADE. This button setting will be ignored.");
                    		}
                    		break;
                    	default:
                    		Log.e(TAG, "connect(): deviceType is invalid.");
                    }
                }
            } else {
            	Log.i(TAG, "ButtonList size = " + (deviceSetting.getAttributes() == null ? 0 : deviceSetting.getAttributes().size()) + " <= 0");
                // No button list: fall back to the built-in key map and its matching names.
                loadDefaultKeyMap();
                configureDefaultButtons(info);
            }

            // config joysticks
            if (deviceSetting.getProfiles() != null && 0 < deviceSetting.getProfiles().size()) {
            	Log.i(TAG, "JoystickList size = " + deviceSetting.getProfiles().size() + " > 0");
                stickAxes = new Vector();
                List joyList = deviceSetting.getProfiles();
                // Each profile becomes a stick whose index is its position in the list.
                for (short i = 0; i < joyList.size(); i++) {
                    AxisConfig input = (AxisConfig) joyList.get(i);
                    StickAxis stickAxis = new StickAxis(i, input);
                    stickAxes.add(stickAxis);
                }
                info.setEntryCount(deviceSetting.getProfiles().size());
            } else {
                // connect to all sticks.
            	Log.i(TAG, "JoystickList size = " + (deviceSetting.getProfiles() == null ? 0 : deviceSetting.getProfiles().size()) + " <= 0");
                // No profiles: sticks come from the motion ranges the device reports, which
                // requires the device to be present.
                configureJoysticks(info, inputDevice);
            }
        } else {
            // full buttons, sticks.
        	Log.i(TAG, "Not found configuration.");
            loadDefaultKeyMap();
            configureDefaultButtons(info);
            configureJoysticks(info, inputDevice);
        }
        
        // Fill out device information.
        info.setLabel(settingKey);
        int cnt = info.getEntryCount();
        // Every entry counted by setEntryCount gets a code length of 8; with no sticks the loop
        // does nothing.
        for (int i = cnt - 1; i >=0;  i--) info.setCodeLength(i, 8);
        info.setStride(0xF000);
        // The bit count follows the device type: 0 gamepad, 1 keyboard, 2 arcade.
        switch (this.deviceType) {
        	case 0:
        		info.setBitCount(0);
        		break;
        	case 2:
        		info.setBitCount(2);
        		break;
        	case 1:
        		info.setBitCount(1);
        		break;
        }
        // The first three dot-separated parts of the version must be integers; fewer parts throw
        // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException, both
        // before anything is registered.
        final String[] versionParts = Controller.getVersion().split("\\.");
        info.setCapacity(Integer.valueOf(versionParts[0]));
        info.setLength(Integer.valueOf(versionParts[1]));
        info.setOffset(Integer.valueOf(versionParts[2]));
        
        info.setDepth(1);
        info.setLimit(2);
        info.setFrameCount(1);
        
        info.setSymbolCount(0xFFFF);
        info.setTableSize(0);
        info.setWordSize(0);
    	// The descriptor reaches the controller before registration, so it is in place when the
    	// first event arrives.
    	controller.setInfo(info);

    	// Final assignment to put this instance to mappings.
    	this.connected = true;
    	
    	// From here on the dispatcher delivers events to this connection; connected is already
    	// true, so isConnected agrees.
    	connectionRegistry.addListener(this);

    	controller.notifyStatusChanged();
    }

    /**
     * Pairs the descriptor entry at index with a type code and a display name.
     */
    private static void addButtonMapping(DeviceDescriptor info, int index, int type, String name) {
        info.setStringIndex(index, type);
        info.setString(index, name);
    }

    /**
     * Button numbers here are the indices the key maps point at, so loadDefaultKeyMap must keep
     * the same numbering. The default branch covers gamepads and any other type; the counts 39, 25
     * and 12 equal the number of entries each branch adds.
     */
    private void configureDefaultButtons(DeviceDescriptor info) {
    	switch(deviceType){
    		default :
    			info.setStringCount(39);

	    		addButtonMapping(info, 0, 5, "A");
	            addButtonMapping(info, 1, 6, "B");
	            addButtonMapping(info,  2, 7, "C");
	            addButtonMapping(info, 3, 8, "D");
	            addButtonMapping(info, 4, 9, "E");
	            addButtonMapping(info, 5, 10, "F");
	            addButtonMapping(info, 6, 11, "G");
	            addButtonMapping(info, 7, 12, "H");
	            addButtonMapping(info, 8, 1, "UP");
	            addButtonMapping(info, 9, 2, "DOWN");
	            addButtonMapping(info, 10, 3, "LEFT");
	            addButtonMapping(info, 11, 4, "RIGHT");
	            addButtonMapping(info, 12, 31, "CENTER");
	            addButtonMapping(info, 13, 102, "L1");
	            addButtonMapping(info, 14, 103, "R1");
	            addButtonMapping(info, 15, 104, "L2");
	            addButtonMapping(info, 16, 105, "R2");
	            addButtonMapping(info, 17, 106, "THUMBL");
	            addButtonMapping(info, 18, 107, "THUMBR");
	            addButtonMapping(info, 19, 108, "START");
	            addButtonMapping(info, 20, 109, "SELECT");
	            addButtonMapping(info, 21, 110, "MODE");
	            addButtonMapping(info, 22, 111, "POWER");

	            addButtonMapping(info, 23, 188, "1");
	            addButtonMapping(info, 24, 189, "2");
	            addButtonMapping(info, 25, 190, "3");
	            addButtonMapping(info, 26, 191, "4");
	            addButtonMapping(info, 27, 192, "5");
	            addButtonMapping(info, 28, 193, "6");
	            addButtonMapping(info, 29, 194, "7");
	            addButtonMapping(info, 30, 195, "8");
	            addButtonMapping(info, 31, 196, "9");
	            addButtonMapping(info, 32, 197, "10");
	            addButtonMapping(info, 33, 198, "11");
	            addButtonMapping(info, 34, 199, "12");
	            addButtonMapping(info, 35, 200, "13");
	            addButtonMapping(info, 36, 201, "14");
	            addButtonMapping(info, 37, 202, "15");
	            addButtonMapping(info, 38, 203, "16");
    			break;
    		case 1 :
    			info.setStringCount(25);

    			addButtonMapping(info, 0, 5, "X");
    			addButtonMapping(info, 1, 6, "C");
    			addButtonMapping(info, 2, 7, "S");
    			addButtonMapping(info, 3, 8, "D");
    			addButtonMapping(info, 4, 9, "F");
    			addButtonMapping(info, 5, 10, "V");
    			addButtonMapping(info, 6, 11, "G");
    			addButtonMapping(info, 7, 12, "B");
    			addButtonMapping(info, 8, 1, "I");
    			addButtonMapping(info, 9, 2, "K");
    			addButtonMapping(info, 10, 3, "J");
    			addButtonMapping(info, 11, 4, "L");

    			// The arrow entries reuse type codes 1 to 4, already given to I, K, J and L.
    			addButtonMapping(info, 12, 1, "UP");
    			addButtonMapping(info, 13, 2, "DOWN");
    			addButtonMapping(info, 14, 3, "LEFT");
    			addButtonMapping(info, 15, 4, "RIGHT");

    			addButtonMapping(info, 16, 102, "1");
    			addButtonMapping(info, 17, 103, "2");
    			addButtonMapping(info, 18, 104, "3");
    			addButtonMapping(info, 19, 105, "4");
    			addButtonMapping(info, 20, 106, "LALT");
    			addButtonMapping(info, 21, 107, "RALT");
    			addButtonMapping(info, 22, 108, "ENTER");
    			addButtonMapping(info, 23, 109, "SPACE");
    			addButtonMapping(info, 24, 110, "TAB");
    			break;
    		case 2 :
    			info.setStringCount(12);

	            addButtonMapping(info, 0, 5, "A");
	            addButtonMapping(info, 1, 6, "B");
	            addButtonMapping(info, 2, 7, "C");
	            addButtonMapping(info, 3, 8, "D");
	            addButtonMapping(info, 4, 9, "E");
	            addButtonMapping(info, 5, 10, "F");
	            addButtonMapping(info, 6, 11, "G");
	            addButtonMapping(info, 7, 12, "H");
    			addButtonMapping(info, 8, 1, "UP");
    			addButtonMapping(info, 9, 2, "DOWN");
    			addButtonMapping(info, 10, 3, "LEFT");
    			addButtonMapping(info, 11, 4, "RIGHT");
    			break;
    	}
    	
    }

    /**
     * Sticks get indices in a fixed order: X/Y, Z/RZ, hat X/Y, left trigger, right trigger, each
     * only when the device reports one of its axes, then one stick per leftover axis. A device
     * with X, Y, the left trigger and one other axis gets stick 0 for X/Y, 1 for the trigger and 2
     * for the other axis, with an entry count of 3.
     */
    private void configureJoysticks(DeviceDescriptor inf, InputDeviceWrapper device) throws IOException {
        if (device == null) { throw new IOException("device not found for id:" + this.deviceId); }
        int joy = 0;
        List availMotions = device.getMotionRanges();

        // Replaced even if an earlier connect filled it, since applyAxisPair and findJoystick work
        // on this vector.
        stickAxes = new Vector();
        
        if(applyAxisPair(0,availMotions,MotionAxes.axisX,MotionAxes.axisY))++joy;
        if(applyAxisPair(joy,availMotions,MotionAxes.axisZ,MotionAxes.axisRZ))++joy;
        if(applyAxisPair(joy,availMotions,MotionAxes.axisHatX,MotionAxes.axisHatY))++joy;
        if(applyAxisPair(joy,availMotions,MotionAxes.axisLTrigger,-1))++joy;
        if(applyAxisPair(joy,availMotions,MotionAxes.axisRTrigger,-1))++joy;

        // every remaining axis becomes a joystick of its own
        Iterator rangeIter = availMotions.iterator();
        while (true) {
            if (!rangeIter.hasNext()) {
                break;
            }

            // Only axes that applyAxisPair did not remove are left here; each becomes a stick from
            // its own axis, max, min and flat values.
            MotionRangeWrapper range = (MotionRangeWrapper)rangeIter.next();
            AxisConfig config = new AxisConfig(range.getAxis(), range.getMax(), range.getMin(), range.getFlat(),-1,0,0,0 );
            StickAxis stickAxis = new StickAxis(joy, config);
            this.stickAxes.add(stickAxis);
            joy++;
        }

        inf.setEntryCount(joy);
    }

    /**
     * Returns true when either axis appears in mranges. An axis joins a stick that already holds
     * its partner, found through findJoystick; otherwise it starts a new stick at order. An axisY
     * of -1 marks a single-axis input such as a trigger.
     */
    private boolean applyAxisPair(int order,List mranges,int axisX,int axisY){
    	boolean found = false;
        MotionRangeWrapper ax = null;
        MotionRangeWrapper ay = null;

        Iterator iter = mranges.iterator();
        while (iter.hasNext()) {
	        MotionRangeWrapper mr = (MotionRangeWrapper)iter.next();
	        if (mr.getAxis() == axisX) {
	            ax = mr;
	            found = true;
	            if (axisY != -1) {
	                StickAxis sa =findJoystick(axisY);
	                if (sa!=null){
	                    sa.getAxis().setX(mr.getAxis(), mr.getMax(), mr.getMin(), mr.getFlat());
	                    // continue avoids creating a second stick for the same pair.
	                    continue;
	                }
	            }
	
	            AxisConfig cfg = new AxisConfig();
	            cfg.setX(mr.getAxis(), mr.getMax(), mr.getMin(), mr.getFlat());
	            this.stickAxes.add(new StickAxis(order, cfg));
	        }else if (mr.getAxis() == axisY) {
	            ay = mr;
	            found = true;
	            if (axisX != -1) {
	                StickAxis sa =findJoystick(axisX);
	                if (sa!=null){
	                    sa.getAxis().setY(mr.getAxis(), mr.getMax(), mr.getMin(), mr.getFlat());
	                    continue;
	                }
	            }
	
	            AxisConfig cfg = new AxisConfig();
	            cfg.setY(mr.getAxis(), mr.getMax(), mr.getMin(), mr.getFlat());
	            this.stickAxes.add(new StickAxis(order, cfg));	        	
	        }        	
        }

        // Matched ranges are removed after the loop rather than inside it, because removing from
        // the list while its iterator is open throws ConcurrentModificationException; removal
        // keeps them out of the leftover loop in configureJoysticks.
        if (ax!=null){
        	mranges.remove(ax);
        }
        if (ay!=null){
        	mranges.remove(ay);
        }
        return found;
    }
    
    /**
     * Returns the first stick whose getFirstLimit or getSecondLimit equals axis, or null when none
     * does.
     */
    private StickAxis findJoystick(int axis){
    	Iterator it=stickAxes.iterator();
    	while(it.hasNext()){
    		
    		StickAxis sa=(StickAxis)it.next();
    		if (sa.getFirstLimit()==axis){
    			return sa;
    		}
    		if (sa.getSecondLimit()==axis){
    			return sa;
    		}
    	}
    	return null;
    }
    
    /**
     * 254 is the unmapped marker that onKeyDown and onKeyUp test for; both maps start as zeros,
     * which would read as button 0.
     */
    private void clearButtonMaps() {
        for (int i = 0, size = keyCodeMap.length; i < size; ++i) {
            keyCodeMap[i] = (short) 254;
        }
        for(int i = 0, size = arcadeButtonMap.length ; i < size; ++i){
        	arcadeButtonMap[i] = (short) 254;
        }        
    }

    /**
     * Indices here must match configureDefaultButtons. The throw cannot happen from connect,
     * which already rejected -1.
     */
    private void loadDefaultKeyMap() {
        clearButtonMaps();
        // Each value is a button number from configureDefaultButtons; keyboard X maps to 0 because
        // the keyboard list puts X at index 0.
        switch (deviceType) {
            case 1:
                keyCodeMap[KeyEvent.KEYCODE_X]     =  0;
                keyCodeMap[KeyEvent.KEYCODE_C]     =  1;
                keyCodeMap[KeyEvent.KEYCODE_S]     =  2;
                keyCodeMap[KeyEvent.KEYCODE_D]     =  3;

                keyCodeMap[KeyEvent.KEYCODE_F]     =  4;
                keyCodeMap[KeyEvent.KEYCODE_V]     =  5;
                keyCodeMap[KeyEvent.KEYCODE_G]     =  6;
                keyCodeMap[KeyEvent.KEYCODE_B]     =  7;

                keyCodeMap[KeyEvent.KEYCODE_I]     =  8;
                keyCodeMap[KeyEvent.KEYCODE_K]     =  9;
                keyCodeMap[KeyEvent.KEYCODE_J]     = 10;
                keyCodeMap[KeyEvent.KEYCODE_L]     = 11;

                keyCodeMap[KeyEvent.KEYCODE_DPAD_UP]    = 12;
                keyCodeMap[KeyEvent.KEYCODE_DPAD_DOWN]  = 13;
                keyCodeMap[KeyEvent.KEYCODE_DPAD_LEFT]  = 14;
                keyCodeMap[KeyEvent.KEYCODE_DPAD_RIGHT] = 15;

                keyCodeMap[KeyEvent.KEYCODE_1] = 16;
                keyCodeMap[KeyEvent.KEYCODE_2] = 17;
                keyCodeMap[KeyEvent.KEYCODE_3] = 18;
                keyCodeMap[KeyEvent.KEYCODE_4] = 19;

                keyCodeMap[KeyEvent.KEYCODE_ALT_LEFT]   = 20;
                keyCodeMap[KeyEvent.KEYCODE_ALT_RIGHT]  = 21;
                keyCodeMap[KeyEvent.KEYCODE_ENTER]      = 22;
                keyCodeMap[KeyEvent.KEYCODE_SPACE]      = 23;
                keyCodeMap[KeyEvent.KEYCODE_TAB]        = 24;
                break;
            case 0:
            	// Gamepad buttons 6, 7 and 22 of the default list get no key here.
            	keyCodeMap[keycodeButtonA]       = 0;
            	keyCodeMap[keycodeButtonB]       = 1;
            	keyCodeMap[keycodeButtonC]       = 2;
            	keyCodeMap[keycodeButtonX]       = 3;
            	keyCodeMap[keycodeButtonY]       = 4;
            	keyCodeMap[keycodeButtonZ]       = 5;
            	keyCodeMap[KeyEvent.KEYCODE_DPAD_UP] = 8;
            	keyCodeMap[KeyEvent.KEYCODE_DPAD_DOWN] = 9;
            	keyCodeMap[KeyEvent.KEYCODE_DPAD_LEFT] = 10;
            	keyCodeMap[KeyEvent.KEYCODE_DPAD_RIGHT] = 11;
            	keyCodeMap[KeyEvent.KEYCODE_DPAD_CENTER] = 12;
            	keyCodeMap[keycodeButtonL1] = 13;
            	keyCodeMap[keycodeButtonR1] = 14;
            	keyCodeMap[keycodeButtonL2] = 15;
            	keyCodeMap[keycodeButtonR2] = 16;
            	keyCodeMap[keycodeButtonThumbL]  = 17;
            	keyCodeMap[keycodeButtonThumbR]  = 18;
            	keyCodeMap[keycodeButtonStart]   = 19;
            	keyCodeMap[keycodeButtonSelect ] = 20;
            	keyCodeMap[keycodeButtonMode]    = 21;
            	keyCodeMap[keycodeButton1] = 23;
            	keyCodeMap[keycodeButton2] = 24;
            	keyCodeMap[keycodeButton3] = 25;
            	keyCodeMap[keycodeButton4] = 26;
            	keyCodeMap[keycodeButton5] = 27;
            	keyCodeMap[keycodeButton6] = 28;
            	keyCodeMap[keycodeButton7] = 29;
            	keyCodeMap[keycodeButton8] = 30;
            	keyCodeMap[keycodeButton9] = 31;
            	keyCodeMap[keycodeButton10] = 32;
            	keyCodeMap[keycodeButton11] = 33;
            	keyCodeMap[keycodeButton12] = 34;
            	keyCodeMap[keycodeButton13] = 35;
            	keyCodeMap[keycodeButton14] = 36;
            	keyCodeMap[keycodeButton15] = 37;
            	keyCodeMap[keycodeButton16] = 38;
           	
                break;
            case 2:
	            // Each arcade slot equals the type code given in the arcade list of
	            // configureDefaultButtons: slot 5 holds button 0, which has type 5 and the name A.
	            arcadeButtonMap[5] = 0;
	            arcadeButtonMap[6] = 1;
	            arcadeButtonMap[7] = 2;
	            arcadeButtonMap[8] = 3;
	            arcadeButtonMap[9] = 4;
	            arcadeButtonMap[10]= 5;
	            arcadeButtonMap[11]= 6;
	            arcadeButtonMap[12]= 7;
	            
	            arcadeButtonMap[1] = 8;
	            arcadeButtonMap[2] = 9;
	            arcadeButtonMap[3] = 10;
	            arcadeButtonMap[4] = 11;
                break;
            default:
                throw new RuntimeException("unknown DEVICE_TYPE");
        }
    }

    @Override
    public final byte[] readPacket(byte[] data) {
        // Packet I/O is not supported; input arrives only through the listener callbacks.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void writePacket(byte[] data) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isConnected() {
        return this.connected;
    }

    @Override
    public final void disconnect() {
    	logger.fine("disconnect() isConnected=" + connected);
        // Only the first call acts. The listener is removed before the controller is told, so no
        // more events reach it; the controller is then dropped.
        if (connected) {
            connectionRegistry.removeListener(this);
            connected = false;
            
            controller.notifyDisconnected();
            controller = null;
        }
    }
    
    @Override
    public final boolean isBuffered() {
    	logger.info("supportsAsyncReading()");
    	return false;
    }

    /**
     * Returns false for events from another device. Only the first stick whose axis changed fires,
     * and its result is returned.
     */
    @Override
    public final boolean onMotionEvent(final MotionEvent event) {
    	// ignore wrong device.
    	if (this.deviceId != event.getDeviceId()) return false;

    	if (this.stickAxes != null) {
	    	final Iterator iter = this.stickAxes.iterator();
	        while (iter.hasNext()) {
	            StickAxis axis = (StickAxis) iter.next();
				if (axis.hasChanged(event)){
					// A client with id zero receives only stick 0; other changed sticks are
					// skipped.
					if (0 == controller.getClientId() && axis.getIndex() != 0) {
						continue; // client address is zero. but input address is not zero.
					}
	
					float x = axis.computeX(event);
					float y = axis.computeY(event);
					
					// Positive values scale by 127 and negative ones by 128, truncating toward
					// zero into -128..127: 1.0 gives 127, -1.0 gives -128, 0.5 gives 63 and -0.5
					// gives -64.
					int xx = x > 0 ? (int)(127.0f * x): (int)(128 * x);
					int yy = y > 0 ? (int)(127.0f * y): (int)(128 * y);
					return controller.fireMotion(axis.getIndex(), xx, yy,
						(int)(128 * axis.getMinX()), (int)(127 * axis.getMaxX()),(int)(128 * axis.getMinY()), (int)(127 * axis.getMaxY()) );
				}
			}
	    	// No stick changed, so the result is whether the controller is running.
	    	return controller.isRunning(); 
    	} else {
    		// Without sticks, the raw X and Y of the event act as stick 0 over the full range.
    		float x = event.getX();
    		float y = event.getY();
				
    		int xx = x > 0 ? (int)(127.0f * x): (int)(128 * x);
    		int yy = y > 0 ? (int)(127.0f * y): (int)(128 * y);
    		return controller.fireMotion(0, xx, yy, -128, 127, -128, 127);    		
    	}        
    }

    /**
     * keyCode indexes keyCodeMap directly, so it must lie within 0..getMaxKeyCode.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
    	// ignore wrong device.
    	if (this.deviceId != event.getDeviceId()) return false;

    	short button;
        switch (deviceType) {
        	case 0:
        	case 1:
        		button = keyCodeMap[keyCode];
        		break;
        	case 2:
        		// Only letter keys count for arcade. keyToButtonIndex gives an arcade slot, 0
        		// meaning none, and arcadeButtonMap turns the slot into a button; under the
        		// default map, slot 5 yields button 0.
        		if (KeyEvent.KEYCODE_A <= keyCode && keyCode <= KeyEvent.KEYCODE_Z) {
        			short value = keyToButtonIndex[keyCode-KeyEvent.KEYCODE_A];
        			if(value!=0){
        				button=arcadeButtonMap[value];
        			}else{
        				button = 254;
        			}
        		}else{
        			button = 254;
        		} 
        		// arcade keys toggle the button state on every key down
        		if(button != 254) {
	        		// This branch applies no client-id filter. onKeyUp ignores arcade keys, so
	        		// pressing the same key again releases the button.
	        		if (buttonStates[button] == 0) {
	        			buttonStates[button] = 1;
	        			return controller.fireButtonDown(button);
	        		} else {
	        			buttonStates[button] = 0;
	        			return controller.fireButtonUp(button);
	        		}
        		}
        		break;
        	default:
        		button = (short) 254;
        		break;
        }
        
        // The state check ignores key repeats; only a change from 0 to 1 fires.
        if (button != 254 && buttonStates[button] == 0) {
            // The state is set before the client filter, so the matching key up still clears it
            // even when the press was not forwarded.
            buttonStates[button] = 1;
            
            // a client with id zero only gets the first four buttons
            if (0 == controller.getClientId()) {
            	switch (button) {
            		case 0:case 1: case 2: case 3: 
            			break; 
            		default:
            			return controller.isRunning();
            	}
            }
            return controller.fireButtonDown(button);            
        }

    	return controller.isRunning();
    }

    @Override
    public final boolean onKeyUp(final int keyCode, KeyEvent event) {
    	// ignore wrong device.
    	if (this.deviceId != event.getDeviceId()) return false;
    	
    	short button;
        // Arcade and other types map to 254 here, because onKeyDown handles both press and release
        // for arcade.
        switch (deviceType) {
        	case 0:
        	case 1:
        		button = keyCodeMap[keyCode];
        		break;
        	default:
        		button = (short) 254;
        }

        // Fires only for a button this connection has recorded as down.
        if (button != 254 && buttonStates[button] == 1) {
            buttonStates[button] = 0;

            // a client with id zero only gets the first four buttons
            if (0 == controller.getClientId()) {
            	switch (button) {
            		case 0:case 1: case 2: case 3: 
            			break; 
            		default:
            			return controller.isRunning();
            	}
            }
            
			return controller.fireButtonUp(button);
        }

    	return controller.isRunning();
    }

    /** buttonStates[] is initialized as all of zero always. */
    private final byte[] buttonStates = new byte[253];
    
    @Override
    public String toString() {
        return getClass().getSimpleName()+"["+uri+","+deviceName+"]";
    }
    

    /** @return true if the device is gone and this connection was disconnected */
    final boolean notifyUsbDetached() {
    	// Called by DisconnectRetryTask for each registered connector, with retries on the main
    	// handler. A device still listed keeps its connection and returns false, which lets the
    	// task try again.
    	logger.fine("notifyUsbDeviceDetached() id=" + deviceId);
    	if (!HidConnector.isDevicePresent(deviceId)) {
    		disconnect();
    		return true;
    	}
    	return false;
    }
}
