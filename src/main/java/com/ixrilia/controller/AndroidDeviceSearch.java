package com.ixrilia.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.util.Log;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Lists paired Ixrilia controllers and suitable HID input devices in one synchronous pass;
 * getDevices returns null before the first startSearch.
 */
class AndroidDeviceSearch implements DeviceSession
{
	Set bondedDevices = null;
	Vector devices = null;

    BluetoothAdapter adapter = null;

	boolean discovering = false;

	public AndroidDeviceSearch()
	{
		adapter = SearchFactory.getAdapter();
	}

	@Override
	public void startSearch()
	{
		Log.d("AndroidDeviceSearch", "Attempting to discover devices");

		// Ensure the devices vector is clean
		devices = new Vector();

		if(adapter != null)
		{
          // Go through the devices the user has previously paired with
		  bondedDevices = adapter.getBondedDevices();
    	  Iterator iter = bondedDevices.iterator();
    	  while(iter.hasNext())
		  {
			  discovering = true;
			  BluetoothDevice device =(BluetoothDevice)iter.next();
			  String name = device.getAddress();
			  String fullName = device.getName();

			  Log.d("AndroidDeviceSearch", "friendlyName=" + fullName);

			  if(fullName != null)
	            {
	                fullName = fullName.trim();
	                if(fullName.length() <= 0)
	                    fullName = null;


	            }
	            // A blank or missing friendly name falls back to the Bluetooth address.
	            if(fullName != null)
	                name = fullName;
	            if(name.startsWith("Ixrilia"))
	            {

	            	String btAddress = device.getAddress().toLowerCase();
	            	name = name + "(" + buildSppUrl(btAddress).substring(14, 20).toUpperCase() + ")";

	        		  // Ask the connector for a connection to this Ixrilia
	        		   Connection c = BluetoothConnector.connect( buildSppUrl(btAddress), name);
	        		   if (c == null)
	        		   {
	        			   // None available, so build one from the URL and name directly
	        				c = new BluetoothConnection(name, buildSppUrl(btAddress));
	        		   }
	        		   // Add this connection to the lists of devices
	        		   devices.addElement(c);
	            }
			}
		}
        boolean usbHIDDevicesPresent = Build.VERSION.SDK_INT >= 12;
    	for (int devid : InputDeviceWrapper.getDeviceIds()) {
			InputDeviceWrapper idev = InputDeviceWrapper.getDevice(devid);
			if (idev == null) {
				Log.i ("AndroidDeviceSearch", "InputDevice for id=" + devid +" not found");
				continue;
			}

			int sources = idev.getSources();
			// Clearing the class bits leaves only the device-specific source bits, so the gamepad,
			// joystick, touchscreen and keyboard tests do not match on a shared class bit.
			sources &= ~InputDeviceWrapper.sourceClassMask;
        	
			// Touchscreens are excluded even when they also report gamepad or joystick bits; a
			// match here skips the keyboard check below.
			if (usbHIDDevicesPresent && (sources & (InputDeviceWrapper.sourceGamepad | InputDeviceWrapper.sourceJoystick)) != 0
					&& (sources & InputDeviceWrapper.sourceTouchscreen) == 0)
			{
				String name = idev.getName();
				// Ixrilia controllers are already listed through the Bluetooth loop above, so
				// skipping them here avoids a duplicate entry.
				if (!name.startsWith("Ixrilia")) {
					devices.add(new HidConnector(idev.getId(), name+"("+idev.getId()+")", "hid://gamepad/"));
				}
				continue;
			}

			if ((sources & InputDeviceWrapper.sourceKeyboard) != 0
					&& idev.getKeyboardType() == InputDeviceWrapper.keyboardTypeAlphabetic) {
				String name = idev.getName();
				if (!name.startsWith("Ixrilia")) {
					devices.add(new HidConnector(idev.getId(), name+"("+idev.getId()+")", "hid://keyboard/"));
				}
				continue;
			}

		}
    	

 		discovering = false;
	}

	// Builds the btspp URL from a colon-separated Bluetooth address
	static String buildSppUrl(String address)
	{
	    StringBuffer prependedAddress;
	    prependedAddress = new StringBuffer();
	    for(int i = 0; i < 6; i++)
	    {
	        // Each address byte is two hex digits followed by a colon, so byte i starts at i*3;
	        // the address must be at least 17 characters in "xx:xx:xx:xx:xx:xx" form.
	        CharSequence seg = address.subSequence(i * 3 + 0, i * 3 + 2);
	        prependedAddress.append(seg);
	    }

	    String retString = "btspp://" + prependedAddress.toString() + ":1;authenticate=false;encrypt=false;master=false";
	    return retString;
	}

	@Override
	public Vector getDevices()
	{
		return devices;
	}

	@Override
	public void cancelSearch()
	{
		// Only logs; the search runs synchronously over known devices
		Log.d("AndroidDeviceSearch", "cancel()");
	}

	@Override
	public boolean isSearching()
	{
		return discovering;
	}
}
