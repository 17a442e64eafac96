/*
 * Builds device descriptors from XML asset files and answers lookups by device name and device
 * type. loadConfigurations fills two static sets, one from the application's own asset and one
 * from a stream supplied by ApplicationHolder for QSApp, each with the version number read from
 * its file. findDeviceConfig then searches the user set, the QSApp set and the default set in that
 * order. It uses the two versions and the default entry's override flag to pick between a QSApp
 * match and a default match. parseConfigurations is a single-pass pull-parser state machine that
 * checks element depth and nesting, converts symbolic names to constants by reflection, and
 * rejects the whole file on any structural error.
 */
package com.ixrilia.zc.device.config;

import android.app.Application;
import android.util.Log;
import android.view.KeyEvent;

import com.ixrilia.app.ApplicationHolder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DeviceConfigLoader {

	private static final String TAG = DeviceConfigLoader.class.getSimpleName();

	/**
	 * Severity levels understood by logMessage; any other value makes it drop the message.
	 */
	private static final int ERROR_MESSAGE = 0;
	private static final int WARNING_MESSAGE = 1;
	private static final int INFO_MESSAGE = 2;

	/**
	 * Entries parsed from the application's own asset; null means not loaded yet or the last load
	 * failed, which lets a later loadConfigurations call retry.
	 */
	private static Set defaultConfigs = null;

	/**
	 * Version of the default file; findDeviceConfig compares it with qsAppVersion, and it is reset
	 * to 0 when loading fails.
	 */
	private static int defaultVersion = 0;

	/**
	 * Entries parsed from the QSApp stream, with the same null convention as defaultConfigs.
	 */
	private static Set qsAppConfigs = null;

	/**
	 * Version of the QSApp file; QSApp entries can win only when this is strictly greater than
	 * defaultVersion.
	 */
	private static int qsAppVersion = 0;

	/**
	 * User configuration set, searched first and returned without any version check. It is a
	 * synchronized set, so iterating it needs a lock on the set itself.
	 */
	private static final Set configs = Collections
			.synchronizedSet(new HashSet());

	/**
	 * Read-only view over configs that reflects every later change to it.
	 */
	private static final Set unmodifiableConfigs = Collections
			.unmodifiableSet(configs);

	/**
	 * Maps the deviceType attribute text to the numeric codes 0, 1 and 2 that findDeviceConfig
	 * accepts and that parseConfigurations stores in each entry.
	 */
	private static Map deviceTypeMap = new HashMap();

	static {
		deviceTypeMap.put("gamepad", Integer.valueOf(0));
		deviceTypeMap.put("keyboard", Integer.valueOf(1));
		deviceTypeMap.put("arcade", Integer.valueOf(2));
	}

	@SuppressWarnings("unchecked")
	public static DeviceDescriptor findDeviceConfig(String name, int deviceType) {
		Log.i(TAG, "findForInputDeviceName(" + name + "," + deviceType + ")");

		// Check the name first, because name.equals is called on every candidate below.
		if (name == null) {
			throw new IllegalArgumentException("name is null.");
		}

		// Only the three codes held in deviceTypeMap are accepted; the -1 that the parser uses for
		// an unknown type is rejected here as well.
		if (deviceType != 0
				&& deviceType != 1
				&& deviceType != 2) {
			throw new IllegalArgumentException("deviceType is a invalid value.");
		}

		// First search in user configuration set.
		DeviceDescriptor ret;
		// Iterating a Collections.synchronizedSet needs a manual lock on the set, or a concurrent
		// add can break the iterator.
		synchronized (configs) {
			Iterator it = configs.iterator();
			while (it.hasNext()) {
				ret = (DeviceDescriptor) it.next();
				if (ret.getDeviceType() == deviceType) {
					Log
							.i(TAG, "configure devicename set = "
									+ ret.getServices());
					Iterator itName = ret.getServices().iterator();
					while (itName.hasNext()) {
						String devicename = (String) itName.next();
						Log.i(TAG, "configure devicename = " + devicename);
						// The first user entry whose type and service names match ends the search,
						// so the QSApp and default sets are not looked at.
						if (name.equals(devicename)) {
							Log.i(TAG, "return user configure devicename = "
									+ devicename);
							return ret;
						}
					}
				}
			}
		}

		// See if there is a matched device configuration from QSApp.
		DeviceDescriptor qsappConfigure = null;
		// A null set means that source never loaded or failed to load, so it is skipped and cannot
		// supply a match.
		if (qsAppConfigs != null) {
			synchronized (qsAppConfigs) {
				Iterator it = qsAppConfigs.iterator();
				while (it.hasNext()) {
					ret = (DeviceDescriptor) it.next();
					if (ret.getDeviceType() == deviceType) {
						Log.i(TAG, "qsappConfigure devicename set = "
								+ ret.getServices());
						Iterator itName = ret.getServices().iterator();
						while (itName.hasNext()) {
							String devicename = (String) itName.next();
							Log.i(TAG, "qsappConfigure devicename = "
									+ devicename);
							// Within one parsed file a name and type pair is accepted only once,
							// so at most one entry per set can match here.
							if (name.equals(devicename)) {
								Log.i(TAG, "match qsappConfigure devicename = "
										+ devicename);
								qsappConfigure = ret;
								break;
							}
						}
						// Leaves the outer loop once the inner loop has found a match.
						if (qsappConfigure != null)
							break;
					}
				}
			}
		}

		// See if there is a matched device configuration.
		DeviceDescriptor defaultConfigure = null;
		// Same search as for QSApp, but over the application's own defaults.
		if (defaultConfigs != null) {
			synchronized (defaultConfigs) {
				Iterator it = defaultConfigs.iterator();
				while (it.hasNext()) {
					ret = (DeviceDescriptor) it.next();
					if (ret.getDeviceType() == deviceType) {
						Log
								.i(TAG, "defaultConfigure devicename set = "
										+ ret.getServices());
						Iterator itName = ret.getServices().iterator();
						while (itName.hasNext()) {
							String devicename = (String) itName.next();
							Log.i(TAG, "defaultConfigure devicename = "
									+ devicename);
							if (name.equals(devicename)) {
								Log.i(TAG, "match defaultConfigure devicename = "
										+ devicename);
								defaultConfigure = ret;
								break;
							}
						}
						if (defaultConfigure != null)
							break;
					}
				}
			}
		}

		// Compare the version of QSApp's configuration and default
		// configuration entry.
		if (qsappConfigure != null && defaultConfigure != null) {
			// QSApp wins only if its file is newer and the default entry allows override. With
			// qsAppVersion 3, defaultVersion 2 and EnableOverride true on the default entry, the
			// QSApp entry is returned; with EnableOverride false, or with versions 2 and 2, the
			// default entry is returned.
			if (qsAppVersion > defaultVersion
					&& defaultConfigure instanceof DescriptorImpl
					&& ((DescriptorImpl) defaultConfigure).isEnabled()) {
				ret = qsappConfigure;
				Log
						.i(TAG,
								"return QSApp configure because QSApp's version is new and override is enabled");
			} else {
				ret = defaultConfigure;
				Log
						.i(TAG,
								"return default configure because QSApp's version is old or override is disabled.");
			}
		} else if (qsappConfigure != null) {
			// With only one source matching, that entry is returned whatever the versions.
			ret = qsappConfigure;
			Log.i(TAG, "return QSApp configure.");
		} else if (defaultConfigure != null) {
			ret = defaultConfigure;
			Log.i(TAG, "return default configure.");
		} else {
			// Null tells the caller that no configuration exists for this name and type.
			ret = null;
			Log
					.i(TAG, "DeviceName (" + name + "," + deviceType
							+ ") not found. return null.");
		}

		return ret;
	}

	/**
	 * Loads both sources; each loader does nothing and reports success if its set is already
	 * present, so repeated calls are cheap.
	 */
	public static boolean loadConfigurations() {

		// Load the default configuration
		boolean ret1 = loadDefaultConfigurations();

		// Load the configuration from QSApp
		boolean ret2 = loadQSAppConfigurations();

		// Both loaders have already run at this point, so a failed default load does not stop the
		// QSApp load; the result is true only if both succeeded.
		return ret1 && ret2;
	}

	/**
	 * Loads the application's own XML asset into defaultConfigs once. The set is created before
	 * parsing and set back to null on any failure, so entries added before an error are discarded
	 * and the next call retries.
	 */
	@SuppressWarnings("unchecked")
	private static boolean loadDefaultConfigurations() {

		Log.i(TAG, "Load default configuration from setting file.");

		if (defaultConfigs == null) {
			// Created before parsing because parseConfigurations adds entries to it directly.
			defaultConfigs = Collections.synchronizedSet(new HashSet());
			boolean ret = true;
			InputStream is = null;
			int version = 0;
			try {
				Application app = ApplicationHolder.getApplication();
				// Without an application there are no assets to open, so the set is cleared and
				// the load reports failure.
				if (app == null) {
					Log.e(TAG, "appcontext is null");
					defaultConfigs = null;
					return false;
				} else
					is = app.getResources().getAssets().open(
							"IxriliaHIDDefaultSettings.xml");
				// A file with no FileVersionNumber element, or a parser that cannot be created,
				// gives back -1, which is still stored as the version.
				version = parseConfigurations(defaultConfigs, is);
			} catch (IOException ioe) {
				ret = false;
				version = 0;
				ioe.printStackTrace();
				logMessage(ERROR_MESSAGE, null,
						"Default configuration file load error.");
			} catch (IllegalArgumentException e) {
				// Raised by parseConfigurations when the stream or set is null.
				ret = false;
				version = 0;
				e.printStackTrace();
				logMessage(ERROR_MESSAGE, null,
						"Default configuration file open error.");
			} finally {
				// close the stream
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// On failure both fields go back to their not-loaded values so findDeviceConfig skips
			// this source.
			if (ret == false) {
				defaultConfigs = null;
				defaultVersion = 0;
			} else {
				defaultVersion = version;
			}

			return ret;
		} else {
			return true;
		}
	}

	/**
	 * Loads the QSApp copy of the settings through ApplicationHolder, with the same create, parse,
	 * and clear-on-failure pattern as the default loader.
	 */
	@SuppressWarnings("unchecked")
	private static boolean loadQSAppConfigurations() {
		Log.i(TAG, "Load configuration from QSApp.");

		// A non-null set means an earlier load succeeded, so it is kept as it is.
		if (qsAppConfigs == null) {
			qsAppConfigs = Collections.synchronizedSet(new HashSet());
			boolean ret = true;
			InputStream is = null;
			int version = 0;
			try {
				is = ApplicationHolder.getAssetStream("IxriliaHIDDefaultSettings.xml");//The file in the QSApp
				// A null stream counts as a failed load, not as an empty configuration.
				if (is != null) {
					version = parseConfigurations(qsAppConfigs, is);
				} else {
					// Marked as failed so the cleanup below clears the half-initialized set.
					ret = false;
					version = 0;
					logMessage(ERROR_MESSAGE, null,
							"loadConfigurationFromQSApp() Get InputStream failed.");
				}
			} catch (IOException ioe) {
				ret = false;
				version = 0;
				ioe.printStackTrace();
				logMessage(ERROR_MESSAGE, null,
						"Configuration file of QSApp load error.");
			} finally {
				// close the stream
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Clearing on failure keeps a partial set away from findDeviceConfig and allows a
			// retry.
			if (ret == false) {
				qsAppConfigs = null;
				qsAppVersion = 0;
			} else {
				qsAppVersion = version;
			}

			return ret;
		} else {
			return true;
		}
	}

	/**
	 * Parses one HID configuration document into descriptors added to devices and returns the
	 * positive value of FileVersionNumber, or -1 if none was read. Expected depths are root 1,
	 * FileVersionNumber and HIDDeviceConfig 2, the entry's children 3, Button, ArcadeButton and
	 * Joystick 4, and XAxis and YAxis 5. Any structural or value error throws IOException after
	 * entries may already have been added, so callers must discard the set.
	 */
	@SuppressWarnings("unchecked")
	private static int parseConfigurations(Set devices, InputStream in)
			throws IOException {

		// The loaders catch this IllegalArgumentException as an open failure.
		if (devices == null || in == null) {
			throw new IllegalArgumentException();
		}

		// Stays -1 unless a valid FileVersionNumber element is seen.
		int fileVersion = -1;

		XmlPullParser parser;
		try {
			// If no parser can be made, -1 is returned with nothing added, and the loaders treat
			// that as success.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
			parser.setInput(in, null);
		} catch (XmlPullParserException e) {
			// This XML Parser instance cannot be created.
			// return empty configurations.
			return fileVersion;
		}

		// Skip state: while skip is true, every nested start tag is ignored until the end tag with
		// the same name and depth as the unknown element.
		boolean inRoot = false;
		boolean skip = false;
		String skipElement = null;
		int skipDepth = 0;

		boolean inDeviceEntry = false;

		boolean foundVersionElement = false;

		// Per-entry state, reset at each HIDDeviceConfig start and end.
		Set servicesSet = null;
		int deviceType = 0;
		int deviceEntryDepth = 0;
		boolean foundOverrideElement = false;
		boolean enabled = true;

		// Per-button values carry over from one button to the next; only the -1 markers are
		// normalized at each end tag.
		boolean inButtonList = false;
		boolean foundKeyCodeElement = false;
		ArrayList buttonList = null;
		int buttonId = 0;
		int buttonCode = 0;
		int keyCode = 0;
		int arcadeKey = 0;
		String buttonLabel = null;

		boolean inJoystickList = false;
		boolean inJoystick = false;
		boolean foundXElement = false;
		boolean foundYElement = false;
		int joystickId = 0;
		ArrayList joystickList = null;
		// Joystick defaults: axis id -1, range -1 to 1 and flat 0, used for any axis the Joystick
		// does not declare.
		int xAxisId = -1;
		int yAxisId = -1;
		float xMax = 1;
		float yMax = 1;
		float xMin = -1;
		float yMin = -1;
		float xFlat = 0;
		float yFlat = 0;

		// record the device name contained in each entry.
		// format: deviceName;deviceType=DEVICETYPE_CODE
		Set deviceNameCheckSet = Collections.synchronizedSet(new HashSet());

		// Every explicit new Exception thrown inside this loop is turned into an IOException by
		// the last catch below.
		try {
			int eventType = parser.getEventType();
			// Each loop pass handles one pull event, then advances with parser.next() at the
			// bottom.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String element = parser.getName();

					// if we are in a skip mode, then skip this element.
					if (skip) {
						// Elements inside an unknown element are neither checked nor used.
						logMessage(WARNING_MESSAGE,
								parser.getPositionDescription(),
								"Element is skipped.");
						break;
					}

					// Handle each defined element
					if (element.equals("HIDConfigurations")) {
						// The root must be the outermost element; the same name at any other depth
						// fails the file.
						if (parser.getDepth() == 1) {
							inRoot = true;
							break;
						} else {
							logMessage(ERROR_MESSAGE,
									parser.getPositionDescription(),
									"Element depth error.");
							throw new Exception();
						}
					} else if (element.equals("FileVersionNumber")) {
						// The version may sit anywhere directly under the root, but it may appear
						// only once.
						if (inRoot && parser.getDepth() == 2) {
							if (foundVersionElement) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"Duplication.");
								throw new Exception();
							} else {
								String value = parser.getAttributeValue(null,
										"value");
								try {
									fileVersion = Integer.valueOf(value);
								} catch (NumberFormatException nfe) {
									logMessage(ERROR_MESSAGE,
											parser.getPositionDescription(),
											"\""
													+ parser.getAttributeValue(
															null, "value")
													+ "\" is not a number.");
									throw new Exception();
								}
								// Zero and negative versions fail the file; for example value="0"
								// throws, while value="2" gives fileVersion 2.
								if (fileVersion <= 0) {
									logMessage(ERROR_MESSAGE,
											parser.getPositionDescription(),
											"\""
													+ parser.getAttributeValue(
															null, "value")
													+ "\" is less than 0.");
									throw new Exception();
								}
								foundVersionElement = true;
							}
							break;
						} else {
							logMessage(ERROR_MESSAGE,
									parser.getPositionDescription(),
									"Element depth error.");
							throw new Exception();
						}
					} else if (element.equals("HIDDeviceConfig")) {
						// Requiring depth 2 under the root also prevents one entry from being
						// nested in another.
						if (inRoot && parser.getDepth() == 2) {
							inDeviceEntry = true;
							deviceEntryDepth = parser.getDepth();

							String value = parser.getAttributeValue(null,
									"deviceType");
							if (value == null) {
								deviceType = 0;
							} else {
								// A missing attribute means gamepad (0); an unrecognized value
								// gives -1 and the entry is dropped when it closes.
								if (deviceTypeMap.get(value) != null) {
									deviceType = ((Integer) deviceTypeMap
											.get(value)).intValue();
								} else {
									// unknown device type
									deviceType = -1;
								}
							}

							// Override defaults to enabled when an entry has no EnableOverride
							// element.
							foundOverrideElement = false;
							enabled = true;

							servicesSet = null;
							buttonList = null;

							joystickList = null;
							break;
						} else {
							logMessage(ERROR_MESSAGE,
									parser.getPositionDescription(),
									"Element depth error.");
							throw new Exception();
						}
					} else if (element.equals("EnableOverride")) {
						// EnableOverride, DeviceName, ButtonList and JoystickList must be direct
						// children of the entry.
						if (inDeviceEntry
								&& parser.getDepth() == deviceEntryDepth + 1) {
							if (foundOverrideElement) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"Duplication.");
								throw new Exception();
							} else {
								String value = parser.getAttributeValue(null,
										"value");
								if (value == null) {
									logMessage(ERROR_MESSAGE,
											parser.getPositionDescription(),
											"not found.");
									throw new Exception();
								}
								// Boolean.valueOf is true only for "true" in any letter case, so
								// values such as "yes" or "1" disable override.
								enabled = Boolean.valueOf(parser
										.getAttributeValue(null, "value"))
										.booleanValue();
								foundOverrideElement = true;
							}
						} else {
							logMessage(ERROR_MESSAGE,
									parser.getPositionDescription(),
									"Element depth error.");
							throw new Exception();
						}

					} else if (element.equals("DeviceName")) {
						// An entry may list several DeviceName elements; all of them are matched
						// by findDeviceConfig.
						if (inDeviceEntry
								&& parser.getDepth() == deviceEntryDepth + 1) {

							String value = parser.getAttributeValue(null,
									"value");
							if (value == null) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"not found.");
								throw new Exception();
							}

							// The key joins name and type, so the same name is accepted once per
							// device type across the whole file. For example "Pad;deviceType=0"
							// and "Pad;deviceType=1" are both accepted, but a second "Pad" gamepad
							// in any entry is ignored with a warning.
							if (deviceNameCheckSet.add(value + ";deviceType="
									+ deviceType)) {
								if (servicesSet == null)
									servicesSet = new HashSet();
								// Duplicates within one entry are caught by the check above first,
								// so this warning is reached only in unusual cases.
								if (!(servicesSet.add(value))) {
									logMessage(WARNING_MESSAGE, parser
											.getPositionDescription(),
											"Device name \"" + value
													+ "\" repeated. Ignore.");
								}
							} else {
								logMessage(WARNING_MESSAGE, parser
										.getPositionDescription(),
										"Device name \"" + value
												+ "\" repeated. Ignore.");
							}
						} else {
							logMessage(ERROR_MESSAGE,
									parser.getPositionDescription(),
									"Element depth error.");
							throw new Exception();
						}
					} else if (element.equals("ButtonList")) {
						if (inDeviceEntry
								&& parser.getDepth() == deviceEntryDepth + 1) {
							// A second ButtonList in the same entry fails the file.
							if (buttonList == null) {
								buttonList = new ArrayList();
							} else {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"Duplication.");
								throw new Exception();
							}
							inButtonList = true;
							buttonId = 0;
						} else {
							logMessage(ERROR_MESSAGE,
									parser.getPositionDescription(),
									"Element depth error.");
							throw new Exception();
						}
					} else if (element.equals("Button")) {
						// Button elements must sit directly inside ButtonList, which itself sits
						// directly inside the entry.
						if (inButtonList
								&& parser.getDepth() == deviceEntryDepth + 2) {
							// Button is allowed for every type except arcade, including the
							// unknown type -1.
							if (deviceType != 2) {
								String value = parser.getAttributeValue(null,
										"buttonCode");
								if (value == null) {
									logMessage(ERROR_MESSAGE,
											parser.getPositionDescription(),
											"not found.");
									throw new Exception();
								}
								Class bClass = null;
								try {
									// The buttonCode attribute names a public static int field of
									// the ButtonEvent class, read by reflection with a null
									// receiver.
									bClass = Class
											.forName("com.ixrilia.controller.event.ButtonEvent");
									Field field = bClass.getField(value);
									buttonCode = field.getInt(null);
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
									throw new Exception();
								} catch (SecurityException e) {
									e.printStackTrace();
									throw new Exception();
								} catch (NoSuchFieldException e) {
									logMessage(WARNING_MESSAGE, parser
											.getPositionDescription(),
											"\""
													+ value
													+ "\""
													+ " cannot be used. This button code is not valid on this Ixrilia SDK.");
									// An unknown button code keeps the button but marks it;
									// setting keyCode to -1 as well makes the key lookup below
									// leave it invalid.
									buttonCode = -1;
									keyCode = -1;
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
									throw new Exception();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
									throw new Exception();
								}

								String keyName = parser.getAttributeValue(null,
										"androidKeyCode");
								if (keyName == null) {
									logMessage(ERROR_MESSAGE,
											parser.getPositionDescription(),
											"not found.");
									throw new Exception();
								}
								// The androidKeyCode attribute names a public static int field of
								// android.view.KeyEvent.
								try {
									Field field = Class.forName(
											"android.view.KeyEvent").getField(
											keyName);
									// keep the key code invalid when the button code is invalid
									if (keyCode != -1) {
										keyCode = field.getInt(null);
									}
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
									throw new Exception();
								} catch (SecurityException e) {
									e.printStackTrace();
									throw new Exception();
								} catch (NoSuchFieldException e) {
									logMessage(WARNING_MESSAGE, parser
											.getPositionDescription(),
											"\""
													+ keyName
													+ "\""
													+ " cannot be used. This key code is not valid on this device.");
									// An unknown key name keeps the button with an invalid key
									// code, which the end tag replaces.
									keyCode = -1;
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
									throw new Exception();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
									throw new Exception();
								}
								// The label attribute may be absent; text content inside the
								// element replaces it through the TEXT case.
								buttonLabel = parser.getAttributeValue(null,
										"label");
								// Marks a button in progress so its end tag builds a descriptor
								// and TEXT events update the label.
								foundKeyCodeElement = true;
							} else {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"This element cannot be used for this device type.");
								throw new Exception();
							}
						} else {
							logMessage(ERROR_MESSAGE,
									parser.getPositionDescription(),
									"Element depth error.");
							throw new Exception();
						}
					} else if (element.equals("ArcadeButton")) {
						if (inButtonList
								&& parser.getDepth() == deviceEntryDepth + 2) {
							// ArcadeButton is allowed only in arcade entries (type 2), the reverse
							// of Button.
							if (deviceType == 2) {
								String value = parser.getAttributeValue(null,
										"buttonCode");
								if (value == null) {
									logMessage(ERROR_MESSAGE,
											parser.getPositionDescription(),
											"not found.");
									throw new Exception();
								}
								Class bClass = null;
								try {
									bClass = Class
											.forName("com.ixrilia.controller.event.ButtonEvent");
									Field field = bClass.getField(value);
									buttonCode = field.getInt(null);
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
									throw new Exception();
								} catch (SecurityException e) {
									e.printStackTrace();
									throw new Exception();
								} catch (NoSuchFieldException e) {
									logMessage(WARNING_MESSAGE, parser
											.getPositionDescription(),
											"\""
													+ value
													+ "\""
													+ " cannot be used. This button code is not valid on this Ixrilia SDK.");
									buttonCode = -1;
									// Marking arcadeKey as -1 here makes the arcade key lookup
									// below skip and leave it invalid.
									arcadeKey = -1;
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
									throw new Exception();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
									throw new Exception();
								}

								String keyName = parser.getAttributeValue(null,
										"arcadeKey");
								if (keyName == null) {
									logMessage(ERROR_MESSAGE,
											parser.getPositionDescription(),
											"not found.");
									throw new Exception();
								}
								try {
									// The arcadeKey attribute names a public static int field of
									// IndexedDescriptor.
									Field field = Class.forName(
											"com.ixrilia.zc.device.config.IndexedDescriptor").getField(
											keyName);
									// keep the arcade key invalid when the button code is invalid
									if (arcadeKey != -1) {
										arcadeKey = field.getInt(null);
									}
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
									throw new Exception();
								} catch (SecurityException e) {
									e.printStackTrace();
									throw new Exception();
								} catch (NoSuchFieldException e) {
									logMessage(WARNING_MESSAGE, parser
											.getPositionDescription(),
											"\""
													+ keyName
													+ "\""
													+ " cannot be used. This Arcade Key code is not valid on this Ixrilia SDK.");
									// The arcade button is kept; its key becomes 0 at the end tag.
									arcadeKey = -1;
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
									throw new Exception();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
									throw new Exception();
								}
								// As for Button, text content inside the element replaces this
								// label.
								buttonLabel = parser.getAttributeValue(null,
										"label");
								foundKeyCodeElement = true;
							} else {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"This element cannot be used for this device type.");
								throw new Exception();
							}
						} else {
							logMessage(ERROR_MESSAGE,
									parser.getPositionDescription(),
									"Element depth error.");
							throw new Exception();
						}

					} else if (element.equals("JoystickList")) {
						// Only one JoystickList is allowed per entry.
						if (inDeviceEntry
								&& parser.getDepth() == deviceEntryDepth + 1) {
							if (joystickList == null) {
								joystickList = new ArrayList();
							} else {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"Duplication.");
								throw new Exception();
							}
							inJoystickList = true;
							joystickId = 0;
						} else {
							logMessage(ERROR_MESSAGE,
									parser.getPositionDescription(),
									"Element depth error.");
							throw new Exception();
						}
					} else if (element.equals("Joystick")) {
						// Each Joystick restarts from the default axis values, so nothing carries
						// over from the previous joystick.
						if (inJoystickList
								&& parser.getDepth() == deviceEntryDepth + 2) {
							inJoystick = true;
							foundXElement = false;
							foundYElement = false;
							xAxisId = -1;
							yAxisId = -1;
							xMax = 1;
							yMax = 1;
							xMin = -1;
							yMin = -1;
							xFlat = 0;
							yFlat = 0;
						} else {
							logMessage(ERROR_MESSAGE,
									parser.getPositionDescription(),
									"Element depth error.");
							throw new Exception();
						}
					} else if (element.equals("XAxis")) {
						if (inJoystick
								&& parser.getDepth() == deviceEntryDepth + 3) {
							// foundXElement is set at the XAxis end tag, so a second XAxis in the
							// same Joystick fails the file.
							if (foundXElement) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"Duplication.");
								throw new Exception();
							}
							String value = parser.getAttributeValue(null,
									"axisId");
							if (value == null) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"not found.");
								throw new Exception();
							}

							Class mClass = null;
							try {
								// axisId names a public static int field of
								// android.view.MotionEvent.
								mClass = Class.forName("android.view.MotionEvent");
								Field field = mClass.getField(value);
								xAxisId = field.getInt(null);

							} catch (ClassNotFoundException e) {
								e.printStackTrace();
								throw new Exception();
							} catch (SecurityException e) {
								e.printStackTrace();
								throw new Exception();
							} catch (NoSuchFieldException e) {
								logMessage(WARNING_MESSAGE, parser
										.getPositionDescription(), "\"" + value
										+ "\""
										+ " cannot be used. This axis id is"
										+ " not valid on this device.");
								// An unknown axis name keeps the joystick but leaves this axis id
								// at -1.
								xAxisId = -1;
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
								throw new Exception();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
								throw new Exception();
							}

							String max = parser.getAttributeValue(null, "max");
							if (max == null) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"not found.");
								throw new Exception();
							}
							try {
								// max, min and flat are all required and must parse as floats; no
								// relation between them is checked.
								xMax = Float.valueOf(max);
							} catch (NumberFormatException nfe) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"\""
												+ parser.getAttributeValue(
														null, "max")
												+ "\" is not a number.");
								throw new Exception();
							}
							String min = parser.getAttributeValue(null, "min");
							if (min == null) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"not found.");
								throw new Exception();
							}
							try {
								xMin = Float.valueOf(min);
							} catch (NumberFormatException nfe) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"\""
												+ parser.getAttributeValue(
														null, "min")
												+ "\" is not a number.");
								throw new Exception();
							}
							String flat = parser.getAttributeValue(null, "flat");
							if (flat == null) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"not found.");
								throw new Exception();
							}
							try {
								xFlat = Float.valueOf(flat);
							} catch (NumberFormatException nfe) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"\""
												+ parser.getAttributeValue(
														null, "flat")
												+ "\" is not a number.");
								throw new Exception();
							}

						} else {
							logMessage(ERROR_MESSAGE,
									parser.getPositionDescription(),
									"Element depth error.");
							throw new Exception();
						}
					} else if (element.equals("YAxis")) {
						if (inJoystick
								&& parser.getDepth() == deviceEntryDepth + 3) {
							// Same rules as XAxis, applied to the Y axis.
							if (foundYElement) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"Duplication.");
								throw new Exception();
							}
							String value = parser.getAttributeValue(null,
									"axisId");
							if (value == null) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"not found.");
								throw new Exception();
							}

							Class mClass = null;
							try {
								mClass = Class.forName("android.view.MotionEvent");
								Field field = mClass.getField(value);
								yAxisId = field.getInt(null);
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
								throw new Exception();
							} catch (SecurityException e) {
								e.printStackTrace();
								throw new Exception();
							} catch (NoSuchFieldException e) {
								logMessage(WARNING_MESSAGE, parser
										.getPositionDescription(), "\"" + value
										+ "\""
										+ " cannot be used. This axis id is"
										+ " not valid on this device.");
								yAxisId = -1;
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
								throw new Exception();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
								throw new Exception();
							}

							String max = parser.getAttributeValue(null, "max");
							if (max == null) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"not found.");
								throw new Exception();
							}
							try {
								yMax = Float.valueOf(max);
							} catch (NumberFormatException nfe) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"\""
												+ parser.getAttributeValue(
														null, "max")
												+ "\" is not a number.");
								throw new Exception();
							}
							String min = parser.getAttributeValue(null, "min");
							if (min == null) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"not found.");
								throw new Exception();
							}
							try {
								yMin = Float.valueOf(min);
							} catch (NumberFormatException nfe) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"\""
												+ parser.getAttributeValue(
														null, "min")
												+ "\" is not a number.");
								throw new Exception();
							}
							String flat = parser.getAttributeValue(null, "flat");
							if (flat == null) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"not found.");
								throw new Exception();
							}
							try {
								yFlat = Float.valueOf(flat);
							} catch (NumberFormatException nfe) {
								logMessage(ERROR_MESSAGE,
										parser.getPositionDescription(),
										"\""
												+ parser.getAttributeValue(
														null, "flat")
												+ "\" is not a number.");
								throw new Exception();
							}
						} else {
							logMessage(ERROR_MESSAGE,
									parser.getPositionDescription(),
									"Element depth error.");
							throw new Exception();
						}
					} else {
						// An unknown element is not an error; it and everything inside it are
						// skipped.
						logMessage(WARNING_MESSAGE,
								parser.getPositionDescription(),
								"Unknown tag name.");
						// The depth is stored so that a nested element with the same name does not
						// end skip mode too early.
						skip = true;
						skipDepth = parser.getDepth();
						skipElement = element;
					}
					break;
				case XmlPullParser.END_TAG:
					String endElement = parser.getName();

					// In skip mode only the matching end tag matters; all other end tags are
					// ignored.
					if (skip) {
						if (endElement.equals(skipElement)) {
							if (parser.getDepth() == skipDepth) {
								skip = false;
								skipDepth = 0;
								skipElement = null;
							}
						}
						break;
					}

					// An end tag of the root without a matching start fails the file.
					if (endElement.equals("HIDConfigurations")) {
						if (inRoot)
							inRoot = false;
						else {
							logMessage(ERROR_MESSAGE,
									parser.getPositionDescription(),
									"Element depth error.");
							throw new Exception();
						}
					} else if (endElement.equals("FileVersionNumber")) {
						// do nothing
					} else if (endElement.equals("HIDDeviceConfig")) {
						// An entry is committed only when its own end tag closes at the depth
						// where it opened.
						if (inDeviceEntry
								&& parser.getDepth() == deviceEntryDepth) {
							inDeviceEntry = false;

							// check DeviceName
							if (servicesSet != null && servicesSet.size() != 0) {
								// check DeviceType
								if (deviceType == -1) {
									// Entries of unknown type are dropped here rather than failing
									// the file.
									logMessage(WARNING_MESSAGE, parser
											.getPositionDescription(),
											"deviceType is invalid. Ignore this entry.");
								} else {
									// Missing lists become empty ones, so every descriptor has
									// non-null button and joystick lists.
									if (buttonList == null)
										buttonList = new ArrayList();

									if (joystickList == null)
										joystickList = new ArrayList();

									// The entry's enabled flag is what findDeviceConfig reads to
									// decide whether a newer QSApp entry may replace this default.
									DeviceDescriptor dd = new DescriptorImpl(
											servicesSet, deviceType,
											buttonList, joystickList, enabled);

									// Added straight into the caller's set, so entries stored
									// before a later error remain in it.
									devices.add(dd);

									Log.i(TAG, "<HIDDeviceConfig deviceType="
											+ deviceType
											+ "> <DeviceName> = " + servicesSet
											+ ", <ButtonList> size = "
											+ buttonList.size()
											+ ", <JoystickList> size = "
											+ joystickList.size()
											+ ", <EnableOverride> = " + enabled);
								}
							} else {
								// An entry with no DeviceName can never be found, so it is dropped
								// with a warning.
								logMessage(WARNING_MESSAGE, parser
										.getPositionDescription(),
										"This <HIDDeviceConfig> entry does not have"
												+ " a valid device name. Ignore this entry.");
							}

							// reset the entry state
							joystickList = null;
							// Cleared so the next entry starts with fresh collections and the
							// objects already stored are not reused.
							servicesSet = null;
							deviceEntryDepth = 0;
							deviceType = 0;
							buttonList = null;
						} else {
							logMessage(ERROR_MESSAGE,
									parser.getPositionDescription(),
									"Element depth error.");
							throw new Exception();
						}
					} else if (endElement.equals("EnableOverride")) {
						// Do nothing
					} else if (endElement.equals("DeviceName")) {
						// Do nothing
					} else if (endElement.equals("ButtonList")) {
						if (inDeviceEntry
								&& parser.getDepth() == deviceEntryDepth + 1) {
							inButtonList = false;
						} else {
							logMessage(ERROR_MESSAGE,
									parser.getPositionDescription(),
									"Element depth error.");
							throw new Exception();
						}
					} else if (endElement.equals("Button")) {
						// Only a button whose start tag passed every check sets
						// foundKeyCodeElement, so this descriptor is built once per valid Button.
						if (foundKeyCodeElement
								&& parser.getDepth() == deviceEntryDepth + 2) {
							if (buttonCode == -1) {
								buttonCode = 0;
							}

							if (keyCode == -1) {
								// One above KeyEvent.getMaxKeyCode() is beyond every defined key
								// code, so the button stays in the list but maps to no real key.
								keyCode = KeyEvent.getMaxKeyCode() + 1;
							}

							// Buttons are appended in document order, so a button's index in the
							// list matches the buttonId logged here.
							BaseDescriptor b = new BaseDescriptor(
									buttonCode, buttonLabel, keyCode);
							buttonList.add(b);
							Log
									.i(TAG, "<Button buttonCode=" + buttonCode
											+ " label=" + buttonLabel
											+ " androidKeyCode=" + keyCode
											+ ">" + "  buttonId=" + buttonId);
							buttonId++;
							foundKeyCodeElement = false;
						}

					} else if (endElement.equals("ArcadeButton")) {
						if (foundKeyCodeElement
								&& parser.getDepth() == deviceEntryDepth + 2) {
							if (buttonCode == -1) {
								buttonCode = 0;
							}

							if (arcadeKey == -1) {
								// An invalid arcade key is stored as 0.
								arcadeKey = 0;
							}

							// Arcade buttons are stored in the same buttonList as ordinary
							// buttons, so a device entry's list holds BaseDescriptor objects for
							// gamepad and keyboard entries and IndexedDescriptor objects for arcade
							// entries.
							IndexedDescriptor b = new IndexedDescriptor(
									buttonCode, buttonLabel, arcadeKey);
							buttonList.add(b);
							Log.i(TAG, "<ArcadeButton buttonCode=" + buttonCode
									+ " label=" + buttonLabel + " arcadeKey="
									+ arcadeKey + ">" + "  buttonId="
									+ buttonId);
							buttonId++;
							foundKeyCodeElement = false;
						}

					} else if (endElement.equals("JoystickList")) {
						if (inDeviceEntry
								&& parser.getDepth() == deviceEntryDepth + 1) {
							inJoystickList = false;
						} else {
							logMessage(ERROR_MESSAGE,
									parser.getPositionDescription(),
									"Element depth error.");
							throw new Exception();
						}
					} else if (endElement.equals("Joystick")) {
						// The joystick is stored even if it declared no axes, using the defaults
						// set at its start tag.
						if (inJoystick
								&& parser.getDepth() == deviceEntryDepth + 2) {
							inJoystick = false;
							AxisConfig joystick = new AxisConfig(xAxisId, xMax,
									xMin, xFlat, yAxisId, yMax, yMin, yFlat);
							joystickList.add(joystick);
							Log.i(TAG, "<Joystick>  joystickId=" + joystickId
									+ ", <XAxis axisId=" + xAxisId + " max="
									+ xMax + " min=" + xMin + " flat=" + xFlat
									+ "> <YAxis axisId=" + yAxisId + " max="
									+ yMax + " min=" + yMin + " flat=" + yFlat
									+ ">");
							joystickId++;

						}

					} else if (endElement.equals("XAxis")) {
						// Set at the end tag so the check at the XAxis start tag can catch a
						// duplicate in the same Joystick.
						foundXElement = true;
					} else if (endElement.equals("YAxis")) {
						foundYElement = true;
					}
					break;
				case XmlPullParser.TEXT:
					// Every text event inside a button, including whitespace between its tags,
					// replaces the label attribute; the last one wins.
					if (!skip && foundKeyCodeElement)
						buttonLabel = parser.getText();
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			logMessage(ERROR_MESSAGE, null, "InputStream read error.");
			// Read errors are passed on unchanged so the loader reports a load failure.
			throw ioe;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			logMessage(ERROR_MESSAGE, parser.getPositionDescription(),
					"XML Parser Error.");
			// Malformed XML becomes a plain IOException after its position is logged.
			throw new IOException();
		} catch (Exception e) {
			// Catches both the explicit validation errors and any runtime exception from the loop,
			// reporting all of them as IOException.
			throw new IOException();
		}

		// Returns -1 for a document with no FileVersionNumber, even though its entries were added.
		return fileVersion;
	}

	/**
	 * Writes a message at the matching Android log level, tagged with the class name.
	 */
	private static void logMessage(int msgLevel, String position,
			String description) {
		String pos;

		// An optional parser position is shown in brackets ahead of the message text.
		if (position != null)
			pos = "[ " + position + " ] ";
		else
			pos = "";

		// Levels other than the three constants are ignored.
		switch (msgLevel) {
		case INFO_MESSAGE:
			Log.i(TAG, "Info. " + pos + ": " + description);
			break;
		case WARNING_MESSAGE:
			Log.w(TAG, "Warning. " + pos + ": " + description);
			break;
		case ERROR_MESSAGE:
			Log.e(TAG, "Error. " + pos + ": " + description);
			break;
		default:
			break;
		}
	}
}
