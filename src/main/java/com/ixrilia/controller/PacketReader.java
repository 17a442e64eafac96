/*
 * Runs a reader thread that connects a Connection, parses length-prefixed packets and forwards
 * motion, button and status events to a Controller. run connects, schedules a 15-second
 * ReaderTimeoutTask, then loops over readPacket. Packets starting with -95 are reports; packets
 * whose first byte is in 0 to 15 are command replies. During the handshake, configuration reports
 * fill a DeviceDescriptor until value type -1 calls close, which sets finished and ready and wakes
 * awaitClosed. stop, the timeout and read errors all end the loop by clearing running.
 */
package com.ixrilia.controller;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;

class PacketReader implements Runnable
{
  private static final String threadName = PacketReader.class.getName();
  /**
   * Set exactly once by close when the handshake ends, whether or not it succeeded;
   * ReaderTimeoutTask reads it from the timer thread.
   */
  volatile boolean finished;
  /**
   * True only if the handshake ended with a valid descriptor. After that, it gates report handling
   * and isConnected.
   */
  private volatile boolean ready;
  private volatile boolean responsePending;
  /**
   * Index for the next code length. The entry-count value report resets it to 0.
   */
  private int sequence;
  /**
   * Payload length of the current packet. It can be less than packet.length because the array is
   * reused.
   */
  private int packetLength;
  private byte[] packet;
  private DeviceDescriptor state;
  private Controller listener;
  private Thread thread;
  private Connection transport;
  private byte[] buffer;
  /**
   * Last x and y of a type -3 report, used to drop repeated positions.
   */
  private int lastX;
  private int lastY;
  private Object statusLock = new Object();
  private volatile boolean running = true;
  private final Object closeLock = new Object();
  /**
   * Sorted codes of the buttons currently held, for report type 7 (slotsA) and type 28 (slotsB).
   * 254 marks an empty slot. The seventh element is never overwritten, so it stays 254 and stops a
   * scan past the sixth old entry.
   */
  private final short[] slotsA = new short[7];
  private final short[] slotsB = new short[7];
  /**
   * The six button codes decoded from the current button report.
   */
  private final short[] newSlots = new short[6];
  private final Object responseLock = new Object();
  /**
   * Code of the last command reply, or -2 for a low code that is not recognised.
   */
  private volatile int responseCode;
  /**
   * Set to null by close or by the timeout task after cancelling, so each path cancels it at most
   * once.
   */
  Timer timeoutTimer;
  private Throwable error = null;

  public PacketReader(Controller controller, Connection stream)
  {
    this.listener = controller;

    // The thread is created here but only runs after start().
    this.thread = new Thread(this, threadName);

    this.transport = stream;
    // All slots start empty, so the first button report can only produce presses.
    for (int i = 0; i < this.slotsA.length; i++) {
      this.slotsA[i] = 254;
    }
    for (int i = 0; i < this.slotsB.length; i++) {
      this.slotsB[i] = 254;
    }

    this.state = new DeviceDescriptor();
    this.timeoutTimer = new Timer();
  }

  public final boolean isConnected() {
    return (this.transport != null) && (this.transport.isConnected()) && (this.ready);
  }

  public final void start() {
    this.thread.start();
  }

  public final void stop() throws IOException
  {
    // running is cleared under statusLock and a waiter is woken before the transport is
    // disconnected; the read loop checks running after each read and exits.
    synchronized (this.statusLock) {
      this.running = false;
      this.statusLock.notify();
    }
    this.transport.disconnect();
  }

  /**
   * Used on the reader and timer threads, where an IOException from disconnect cannot propagate,
   * so it is only printed.
   */
  final void stopOnError()
  {
    try {
      stop();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * The caller must hold lock's monitor because lock.wait is called. It waits in 250 ms steps,
   * counting up to 5000 ms (at most 20 waits), and only logs if the thread is still alive.
   */
  public final void joinThread(Object lock) throws InterruptedException
  {
    for (long waited = 0L; (waited < 5000L) && (this.thread.isAlive()); waited += 250L)
      lock.wait(250L);
    if (this.thread.isAlive())
      System.err.println(super.getClass().getName() + ":Failed to " + "join()" + " with reader thread; reader thread did not properly exit");
  }

  public final Throwable getError()
  {
    return this.error;
  }

  public void run() {
    this.error = null;
    try {
      // A SecurityException is always recorded. An IOException is ignored once running is false,
      // as after stop().
      this.transport.isBuffered();
      this.transport.connect();
    } catch (SecurityException e) {
      this.error = e;
      stopOnError();
    } catch (IOException e) {
      if (this.running) {
        this.error = e;
        stopOnError();
      }
    }

    // Unless the handshake finishes within 15 seconds, the timeout task stops the reader.
    if (this.running)
    {
      ReaderTimeoutTask timeoutTask = new ReaderTimeoutTask(this);
      this.timeoutTimer.schedule(timeoutTask, 15000L);
    }

    while (this.running) {
      int result = readPacket();
      if (!this.running) {
        break;
      }

      // 0 means a packet is ready. Both -1 (empty, null or negative-length read) and -2 (read
      // exception) stop the reader, and the loop then exits because running is false.
      switch (result) {
      case 0:
        break;
      case -1:
        if (this.running) {
          stopOnError();
        }
        continue;
      case -2:
        if (this.running) {
          stopOnError();
        }
        continue;
      default:
        if (this.running) {
          stopOnError();
        }
        throw new IllegalStateException();
      }

      // A zero-length packet has no type byte and is skipped.
      if (this.packetLength < 1) {
        continue;
      }

      switch (this.packet[0])
      {
      case -95:
        if (this.packetLength < 2) {
          continue;
        }
        // Until the handshake is finished only configuration reports are accepted
        if (!this.finished) {
          switch (this.packet[1])
          {
          case 3:
          case 4:
          case 5:
          case 27:
            break;
          default:
            continue;
          }
        }
        else if (!this.ready) {
          continue;
        }

        switch (this.packet[1])
        {
        // Byte 2 gives the channel in its low seven bits; bytes 3 and 4 are signed 8-bit x and y.
        case -3:
        case 8:
          if (this.packetLength >= 5)
          {
            byte channel = (byte)(this.packet[2] & 0x7F);
            byte x = this.packet[3];
            byte y = this.packet[4];

            // A controller with client id 0 receives only channel 0.
            if ((this.listener.getClientId() == 0) && (channel != 0)) {
              continue;
            }
            // A type -3 report is dropped when x and y equal the previous -3 values; type 8 is
            // always forwarded.
            if (this.packet[1] == -3)
            {
              if ((x == this.lastX) && (y == this.lastY)) {
                continue;
              }
              this.lastX = x;
              this.lastY = y;
            }
            // The channel's minimum and maximum codes are passed as the range for both axes.
            int minCode = this.state.getMinCode(channel);
            int maxCode = this.state.getMaxCode(channel);
            this.listener.fireMotion(channel, x, y, minCode, maxCode, minCode, maxCode);
          }
          continue;
        // Descriptor header: five big-endian unsigned shorts at offsets 2 to 11, a label length at
        // 12, and the label from 13. The label is clipped to the bytes present; for example, a
        // label length of 40 in a 45-byte packet reads 32 bytes.
        case 3:
          if (this.packetLength >= 45)
          {
            int capacity = readUnsignedShort(this.packet, 2);
            int length = readUnsignedShort(this.packet, 4);
            int offset = readUnsignedShort(this.packet, 6);
            int stride = readUnsignedShort(this.packet, 8);
            int bitCount = readUnsignedShort(this.packet, 10);
            short labelLength = readUnsignedByte(this.packet, 12);
            String label = readString(this.packet, 13, Math.min(labelLength, this.packetLength - 13));

            this.state.setCapacity(capacity);
            this.state.setLength(length);
            this.state.setOffset(offset);
            this.state.setStride(stride);
            this.state.setBitCount(bitCount);
            this.state.setLabel(label);
          }
          continue;
        // String entry: index, string index and text length, then the text from offset 5. Entries
        // at or beyond the announced string count are dropped, so value type 1 must arrive first.
        case 4:
          if (this.packetLength >= 37)
          {
            short index = readUnsignedByte(this.packet, 2);
            short stringIndex = readUnsignedByte(this.packet, 3);
            short textLength = readUnsignedByte(this.packet, 4);
            String text = readString(this.packet, 5, Math.min(textLength, this.packetLength - 5));

            if (index < this.state.getStringCount())
            {
              this.state.setStringIndex(index, stringIndex);
              this.state.setString(index, text);
            }
          }
          continue;
        // Value report: a type byte at offset 2 and a big-endian int at offsets 3 to 6.
        case 5:
          if (this.packetLength >= 7)
          {
            byte type = this.packet[2];
            int value = readInt(this.packet, 3);

            switch (type)
            {
            case -1:
              // End of the configuration data
              if (!this.finished) {
                // On BlackBerry, empty packets are written before closing. Two are written for a
                // descriptor with bit count 3, capacity at most 1 and length at most 0, and one
                // otherwise.
                if ((this.running) && (DeviceLoader.isBlackBerry()))
                {
                  if ((this.state.getBitCount() == 3) && (this.state.getCapacity() <= 1) && (this.state.getLength() <= 0))
                  {
                    try
                    {
                      this.transport.writePacket(new byte[0]);
                      this.transport.writePacket(new byte[0]);
                    }
                    catch (IOException e)
                    {
                      if (this.running) {
                        stopOnError();
                      }
                    }
                  }
                  else
                  {
                    try
                    {
                      this.transport.writePacket(new byte[0]);
                    }
                    catch (IOException e)
                    {
                      if (this.running) {
                        stopOnError();
                      }
                    }
                  }
                }

                // The handshake ends with ready set only if the descriptor reports itself valid.
                close(this.state.isValid());
              }
              continue;
            case 1:
              this.state.setStringCount(value);
              continue;
            case 2:
              this.state.setEntryCount(value);
              // Resetting sequence makes the following type 3 values fill code lengths from index
              // 0 in arrival order.
              this.sequence = 0;
              continue;
            case 3:
              this.state.setCodeLength(this.sequence++, value);
              continue;
            case 14:
              this.state.setSymbolCount(value);
              continue;
            case 15:
              this.state.setWordSize(value);
              continue;
            case 16:
              this.state.setTableSize(value);
              continue;
            default:
              continue;
            }
          }
          continue;
        // Button report: six unsigned codes at offsets 2 to 7. Type 7 updates slotsA and type 28
        // updates slotsB; type 28 is ignored for client id 0.
        case 7:
        case 28:
          if (this.packetLength >= 8) {
            short[] slots;
            if (this.packet[1] == 7) {
              slots = this.slotsA;
            }
            else {
              if (this.listener.getClientId() == 0) {
                continue;
              }
              slots = this.slotsB;
            }

            int slot = 0;
            for (int offset = 2; offset < 8; offset++) {
              this.newSlots[slot] = readUnsignedByte(this.packet, offset);
              slot++;
            }

            // Both lists are sorted; compare them to find pressed and released buttons
            int oldIndex = 0;
            // The new list is read up to its first 254. For example, with old {3,7} and new {3,9}:
            // 3 matches; 9 is greater than 7, so 7 is released and 9 is retried against 254; 9 is
            // less than 254, so 9 is pressed.
            for (int newIndex = 0; (newIndex < 6) && (this.newSlots[newIndex] != 254); newIndex++)
            {
              // A code of 255 is stored as an empty slot and is neither pressed nor compared.
              if (this.newSlots[newIndex] == 255) {
                this.newSlots[newIndex] = 254;
              }
              else if (this.newSlots[newIndex] == slots[oldIndex]) {
                oldIndex++;
              }
              else if (this.newSlots[newIndex] < slots[oldIndex]) {
                this.listener.fireButtonDown(this.newSlots[newIndex]);
              }
              else {
                this.listener.fireButtonUp(slots[oldIndex]);

                newIndex--;
                oldIndex++;
              }
            }

            // Old codes still left after the new list ends were released.
            while ((oldIndex < 6) && (slots[oldIndex] != 254))
            {
              this.listener.fireButtonUp(slots[oldIndex]);
              oldIndex++;
            }

            // Only six codes are copied, so the seventh sentinel stays 254.
            for (int i = 0; i < 6; i++)
            {
              slots[i] = this.newSlots[i];
            }
          }
          continue;
        // Signed 16-bit big-endian x and y at offsets 3 and 5.
        case 9:
          if (this.packetLength >= 7)
          {
            byte channel = (byte)(this.packet[2] & 0x7F);

            if ((this.listener.getClientId() == 0) && (channel != 0)) {
              continue;
            }
            short x = readShort(this.packet, 3);
            short y = readShort(this.packet, 5);

            int minCode = this.state.getMinCode(channel);
            int maxCode = this.state.getMaxCode(channel);
            this.listener.fireMotion(channel, x, y, minCode, maxCode, minCode, maxCode);
          }
          continue;
        // Signed 32-bit big-endian x and y at offsets 3 and 7.
        case 10:
          if (this.packetLength >= 11)
          {
            byte channel = (byte)(this.packet[2] & 0x7F);

            if ((this.listener.getClientId() == 0) && (channel != 0)) {
              continue;
            }
            int x = readInt(this.packet, 3);
            int y = readInt(this.packet, 7);

            int minCode = this.state.getMinCode(channel);
            int maxCode = this.state.getMaxCode(channel);
            this.listener.fireMotion(channel, x, y, minCode, maxCode, minCode, maxCode);
          }
          continue;
        case 17:
          if (this.packetLength >= 4)
          {
            int level = readUnsignedShort(this.packet, 2);
            int symbolCount = this.state.getSymbolCount();
            int tableSize = this.state.getTableSize();
            int wordSize = this.state.getWordSize();
            // The level is clamped into the range from wordSize to symbolCount. For example, with
            // wordSize 10 and symbolCount 100, a level of 150 becomes 100.
            if (level < wordSize)
              level = wordSize;
            else if (level > symbolCount) {
              level = symbolCount;
            }
            this.listener.fireStatus(level, symbolCount, tableSize, wordSize);
          }
          continue;
        case 27:
          if (this.packetLength >= 8)
          {
            int capabilities = readUnsignedShort(this.packet, 2);
            int capabilityMask = readUnsignedShort(this.packet, 4);
            int capabilityVersion = readUnsignedShort(this.packet, 6);
            this.state.setCapabilities(capabilities);
            this.state.setCapabilityMask(capabilityMask);
            this.state.setCapabilityVersion(capabilityVersion);
          }
          continue;
        default:
          continue;
        }
      default:
        // Replies to commands carry their code in the low nibble
        if ((this.packet[0] & ~0xF) == 0) {
          synchronized (this.responseLock) {
            // Codes 0 to 4, 14 and 15 are stored as the response code, and other codes in the
            // range become -2. In both cases, responsePending is cleared and a waiter on
            // responseLock is woken.
            switch (this.packet[0])
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 14:
            case 15:
              this.responseCode = (this.packet[0] & 0xFF);
              break;
            default:
              this.responseCode = -2;
              break;
            }
            this.responsePending = false;
            this.responseLock.notify();
          }
        }
        continue;
      }
    }
    // If the handshake succeeded, the end of the loop reports a disconnect. If it never finished,
    // close(false) still releases any awaitClosed waiter.
    if (this.finished) {
      if (this.ready)
        this.listener.notifyDisconnected();
    }
    else
      close(false);
  }

  /**
   * The first byte of the buffer is the payload length, and it is clipped to the bytes present;
   * for example, 20 in a 10-byte buffer gives 9. A first byte of 0x80 or above is negative and
   * yields -1, as does an empty or null buffer; an IOException yields -2.
   */
  private int readPacket()
  {
    try
    {
      this.buffer = this.transport.readPacket(this.buffer);
    } catch (IOException e) {
      boolean wasRunning = this.running;
      return -2;
    }
    int result;
    if ((this.buffer != null) && (this.buffer.length > 0)) {
      this.packetLength = this.buffer[0];
      if (this.packetLength > this.buffer.length - 1) {
        this.packetLength = this.buffer.length - 1;
      }
      if (this.packetLength >= 0) {
        // packet only grows, so bytes past packetLength can be left over from earlier packets.
        if ((this.packet == null) || (this.packet.length < this.packetLength)) {
          this.packet = new byte[this.packetLength];
        }

        System.arraycopy(this.buffer, 1, this.packet, 0, this.packetLength);

        result = 0;
      } else {
        result = -1;
      }
    }
    else {
      result = -1;
    }

    return result;
  }

  /**
   * Takes effect only once, under closeLock. On failure, it clears running so the read loop exits.
   * It wakes awaitClosed and cancels the timeout; the status notification runs after the lock is
   * released, and only on success.
   */
  private void close(boolean reasonValid) {
    synchronized (this.closeLock) {
      if (this.finished) {
        return;
      }
      this.finished = true;
      this.ready = reasonValid;

      if (this.ready) {
        this.listener.setInfo(this.state);
      } else {
        this.running = false;
      }
      this.closeLock.notify();
      if (this.timeoutTimer != null) {
        this.timeoutTimer.cancel();
        this.timeoutTimer = null;
      }
    }

    if (reasonValid)
      this.listener.notifyStatusChanged();
  }

  /**
   * Returns once close has run, whatever its outcome; isReady tells whether the handshake
   * succeeded.
   */
  public final void awaitClosed()
    throws InterruptedException
  {
    synchronized (this.closeLock) {
      while (!this.finished)
        this.closeLock.wait();
    }
  }

  public final boolean isReady()
  {
    return this.ready;
  }

  private static short readUnsignedByte(byte[] data, int offset)
  {
    return (short)(data[offset] & 0xFF);
  }

  /**
   * Big-endian; the cast makes values of 0x8000 and above negative, so bytes FF FE give -2.
   */
  private static short readShort(byte[] data, int offset)
  {
    return (short)(((data[offset] & 0xFF) << 8) + (data[offset + 1] & 0xFF));
  }

  /**
   * Same byte order as readShort but unsigned, from 0 to 65535.
   */
  private static int readUnsignedShort(byte[] data, int offset)
  {
    return ((data[offset] & 0xFF) << 8) + (data[offset + 1] & 0xFF);
  }

  private static int readInt(byte[] data, int offset)
  {
    return ((data[offset] & 0xFF) << 24) + ((data[offset + 1] & 0xFF) << 16) + ((data[offset + 2] & 0xFF) << 8) + (data[offset + 3] & 0xFF);
  }

  /**
   * Returns null only if UTF-8 were unsupported; the String constructor replaces malformed bytes.
   */
  private static String readString(byte[] data, int offset, int length)
  {
    String str = null;
    try {
      str = new String(data, offset, length, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
    }
    return str;
  }
}
