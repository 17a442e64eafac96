/*
 * Keeps one saved connection per account id in a private SharedPreferences file, plus an enabled
 * flag, with one cached instance for each Context. A connection is stored as its escaped name, a
 * '|' and its escaped url. getConnection splits on the first unescaped '|' and hands both
 * unescaped parts to DeviceLoader.createConnection.
 */
package com.ixrilia.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class PreferencesStorage implements ConnectionRegistry {

  /**
   * Keyed by the Context object itself; entries are never removed.
   */
  private static final Hashtable instances = new Hashtable();

  private final SharedPreferences prefs;

  public static ConnectionRegistry getInstance(Context context) {
    if (!instances.containsKey(context)) {
      PreferencesStorage storage = new PreferencesStorage(context);
      instances.put(context, storage);
    }

    return (PreferencesStorage) instances.get(context);
  }

  private PreferencesStorage(Context context) {
    this.prefs = context.getSharedPreferences("com.ixrilia.zc.lzp",
        Context.MODE_PRIVATE);
  }

  @Override
  public final Connection getConnection(int accountId) {
    Connection connection = null;
    String connectionString = prefs.getString("zp.lc." + accountId, null);

    if (connectionString != null) {
      int sepIndex = connectionString.indexOf('|');

      // Finds the first '|' not escaped by a backslash (an even run of backslashes before it
      // escapes only themselves), which separates name from address.
      while (sepIndex != -1) {
        int slashes = 0;
        // The slashes < sepIndex bound stops the backward scan at the start of the string.
        while ((slashes < sepIndex) && (connectionString.charAt(sepIndex - slashes - 1) == '\\')) {
          slashes++;
        }
        if (slashes % 2 == 0) {
          if (sepIndex < connectionString.length()) {
            String name = connectionString.substring(0, sepIndex);
            String address = connectionString.substring(sepIndex + 1);
            name = unescape(name);
            address = unescape(address);
            // A string without an unescaped '|' leaves connection null.
            connection = DeviceLoader.createConnection(name, address);
          }

          break;
        }

        sepIndex = connectionString.indexOf('|', sepIndex + 1);
      }
    }

    return connection;
  }

  @Override
  public final Vector getAllConnections() {
    Vector ret = new Vector();

    return ret;
  }

  @Override
  public final boolean isEnabled() {
    // Defaults to true when the flag was never written.
    return prefs.getBoolean("zc-ac-enabled", true);
  }

  @Override
  public final void setEnabled(boolean enabled) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("zc-ac-enabled", enabled).commit();
  }

  @Override
  public final void setConnection(int accountId, Connection connection) {
    String preferenceKey = "zp.lc." + accountId;

    // A null connection removes the account's entry.
    if (connection == null) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.remove(preferenceKey).commit();

      return;
    }

    try {
      // Escaping both parts keeps a '|' or backslash inside them from being read as the separator.
      String storageKey = escape(connection.getName()) + '|'
          + escape(connection.getUrl());
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(preferenceKey, storageKey).commit();
    } catch (IOException e) {
      // If getName or getUrl throws, the previous entry is left as it was.
      Log.e("AndroidApplicationStorage",
          "Error occurred while retrieving URI from connector", e);
    }
  }

  /**
   * Drops each backslash and keeps the next character literally; a lone trailing backslash makes
   * charAt throw.
   */
  private static String unescape(String s) {
    StringBuffer buf = new StringBuffer();
    int i = 0;

    while (i < s.length()) {
      char c = s.charAt(i);

      if (c == '\\') {
        i++;
        c = s.charAt(i);
      }

      buf.append(c);
      i++;
    }

    return buf.toString();
  }

  private static String escape(String s) {
    StringBuffer buf = new StringBuffer();

    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);

      switch (c) {
      case '\\':
      case '|':
        buf.append('\\');
        break;
      }

      buf.append(c);
    }

    return buf.toString();
  }
}
