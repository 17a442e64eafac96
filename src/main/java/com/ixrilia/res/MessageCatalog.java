/*
 * Loads numbered message strings from a classpath text resource named /zc-<locale>.txt and formats
 * them with positional parameters. getInstance builds one shared catalog on first use from the
 * static localePath, or from en-US when none is set. setLocale changes that path and copies a
 * fresh load's messages into the existing instance. Non-empty lines become messages in file order,
 * so a message id is its position among non-empty lines.
 */
package com.ixrilia.res;

import java.io.IOException;
import java.io.InputStream;

public final class MessageCatalog {

  private static MessageCatalog instance;

  private static String localePath = null;

  private static String charsetName = null;
  
  private String[] messages;

  private MessageCatalog(String[] messages) {
    this.messages = messages;
  }

  public final String formatMessage(int messageID, Object[] params) {
    String out = null;

    // An id outside the array, or a null entry, returns null instead of throwing.
    if ((messageID >= 0) && (messageID < this.messages.length)) {
      String scratch = this.messages[messageID];

      if (scratch != null) {
        StringBuffer result = new StringBuffer();
        StringBuffer substitution;

        for (int i = 0; i < scratch.length(); i++) {
          char c = scratch.charAt(i);

          if (c == '\\') {
            // A backslash as the final character makes charAt throw
            // StringIndexOutOfBoundsException.
            result.append(scratch.charAt(++i));
          }

          else if (c == '%') {
            substitution = new StringBuffer();

            // Consumes every digit after '%' by advancing i; e.g. %12x with at least 13 params
            // inserts params[12] and then x.
            for (int j = i + 1; j < scratch.length(); j++) {
              char c2 = scratch.charAt(j);

              if (!Character.isDigit(c2)) {
                break;
              }

              substitution.append(c2);
              i++;
            }

            // A '%' with no digits after it passes an empty string here and throws
            // NumberFormatException.
            int parameterIndex = Integer.parseInt(substitution.toString());

            if (params != null) {
              result.append(params[parameterIndex]);
            } else {
              throw new ArrayIndexOutOfBoundsException();
            }
          }

          else {
            result.append(c);
          }
        }

        out = result.toString();
      }
    }

    return out;
  }

  public final String getMessage(int messageID) {
    // With null params, any message containing %N throws ArrayIndexOutOfBoundsException.
    return formatMessage(messageID, null);
  }

  public static MessageCatalog getInstance() {
    if (instance == null) {
      instance = load();
    }

    return instance;
  }

  private static MessageCatalog load() {
    String path = localePath;

    try {
      if (path == null) {
        path = localeResourceName("en-US").replace('_', '-');
      }

      // charsetName stays null in this class, so readStream decodes with the platform default
      // charset.
      return new MessageCatalog(splitLines(
          readResource(path, charsetName), 0, 0));
    } catch (IOException e) {
      throw new RuntimeException();
    }
  }

  /**
   * Recurses once per line, counting non-empty lines on the way down, allocating the array at the
   * end and filling it while unwinding. Example: a\r\n\nb gives line a with its \r dropped, skips
   * the empty middle line, then gives b, so the result is [a, b].
   */
  private static final String[] splitLines(String source, int off, int count) {
    String[] strings;

    if (off < source.length()) {
      int length = 0;
      char c = 0;

      for (int i = off; i < source.length(); i++, length++) {
        char next = source.charAt(i);

        if (next == '\n') {
          break;
        }

        c = next;
      }

      // a trailing carriage return is not part of the line
      int lineLength = length;

      if (c == '\r') {
        lineLength--;
      }

      if (lineLength > 0) {
        count++;
      }

      strings = splitLines(source, off + length + 1, count);

      if (lineLength > 0) {
        strings[count - 1] = source.substring(off, off + lineLength).intern();
      }
    }

    else {
      strings = new String[count];
    }

    return strings;
  }

  private static String readResource(String path, String encoding)
      throws IOException {
    InputStream inputStream = MessageCatalog.class.getResourceAsStream(path);
    String result;

    if (inputStream == null) {
      throw new IOException();
    }

    result = readStream(inputStream, encoding);

    try {
      inputStream.close();
    } catch (IOException ignorable) {
    }

    return result;
  }

  private static String readStream(InputStream inputStream, String encoding)
      throws IOException {
    int count = 0, tmp;
    byte[] data = new byte[1024];

    // read until the end of the stream or a zero byte
    while ((tmp = inputStream.read()) > 0) {
      // this will automatically handle incrementing the buffer size when
      // needed
      if (count >= data.length) {
        // The buffer grows by 512 bytes when full, e.g. from 1024 to 1536.
        byte[] buffer = new byte[data.length + 512];
        System.arraycopy(data, 0, buffer, 0, data.length);
        data = buffer;
      }

      data[count++] = (byte) tmp;
    }

    inputStream.close();

    return encoding == null ? new String(data, 0, count) : new String(data, 0,
        count, encoding);
  }

  private static String localeResourceName(String locale) {
    return "/zc-" + locale + ".txt";
  }

  public static boolean isLocaleAvailable(String locale) {
    return MessageCatalog.class.getResourceAsStream(localeResourceName(locale)) != null;
  }
  
  public final void setLocale(String locale) {
    if (!isLocaleAvailable(locale)) {
      throw new IllegalArgumentException();
    }

    // localePath is static, so the new locale also applies to every later load.
    localePath = localeResourceName(locale);
    MessageCatalog catalog = load();
    messages = catalog.messages;
  }

  public static String getLocale() {
    // Strips the four-character /zc- prefix and the .txt suffix, e.g. /zc-de-DE.txt gives de-DE.
    return localePath == null ? "en-US" : localePath.substring(4,
        localePath.length() - 4);
  }

}
