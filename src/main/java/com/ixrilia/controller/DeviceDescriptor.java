/*
 * Holds device parameters, filled through package-private setters and read through public getters.
 * setStringCount and setEntryCount size the per-string and per-entry arrays, so each must run
 * before the matching setString, setStringIndex or setCodeLength calls. setCodeLength turns a bit
 * count into a signed value range, and isValid() checks that every entry received a positive
 * count.
 */
package com.ixrilia.controller;

public final class DeviceDescriptor
{
    private int capacity;
    private int length;
    private int offset;
    private int depth;
    private int limit;
    private int frameCount;
    private int stride;
    private int bitCount;
    private String label;
    private int stringCount;
    private int stringIndexes[];
    private String strings[];
    private int entryCount;
    private int codeLengths[];
    private int minCodes[];
    private int maxCodes[];
    private int symbolCount;
    private int tableSize;
    private int wordSize;

    DeviceDescriptor()
    {
    }

    public final int getCapacity()
    {
        return capacity;
    }

    final void setCapacity(int capacity)
    {
        this.capacity = capacity;
    }

    public final int getLength()
    {
        return length;
    }

    final void setLength(int length)
    {
        this.length = length;
    }

    final void setOffset(int offset)
    {
        this.offset = offset;
    }

    final void setDepth(int depth)
    {
        this.depth = depth;
    }

    final void setLimit(int limit)
    {
        this.limit = limit;
    }

    final void setFrameCount(int frameCount)
    {
        this.frameCount = frameCount;
    }

    final void setStride(int stride)
    {
        this.stride = stride;
    }

    public final int getBitCount()
    {
        return bitCount;
    }

    final void setBitCount(int bitCount)
    {
        this.bitCount = bitCount;
    }

    final void setLabel(String label)
    {
        this.label = label;
    }

    public final int getStringCount()
    {
        return stringCount;
    }

    final void setStringCount(int stringCount)
    {
        this.stringCount = stringCount;
        // A count of zero or less allocates nothing, and getGameAction then returns 0 for every
        // button.
        if (stringCount > 0)
        {
            strings = new String[stringCount];
            stringIndexes = new int[stringCount];
        }
    }

    public final int getEntryCount()
    {
        return entryCount;
    }

    final void setEntryCount(int entryCount)
    {
        this.entryCount = entryCount;
        // Replaces any earlier arrays, so counts set before this call are lost.
        codeLengths = new int[entryCount];
        minCodes = new int[entryCount];
        maxCodes = new int[entryCount];
    }

    final int getMinCode(int len)
    {
        return minCodes[len];
    }

    final int getMaxCode(int len)
    {
        return maxCodes[len];
    }

    final void setCodeLength(int len, int count)
    {
        codeLengths[len] = count;
        // Stores the signed range of a count-bit value: count 8 gives powerOfTwo(7) = 128, so the
        // range is -128 to 127. len must be below entryCount.
        minCodes[len] = -powerOfTwo(count - 1);
        maxCodes[len] = powerOfTwo(count - 1) - 1;
    }

    public final int getSymbolCount()
    {
        return symbolCount;
    }

    final void setSymbolCount(int symbolCount)
    {
        this.symbolCount = symbolCount;
    }

    public final int getTableSize()
    {
        return tableSize;
    }

    final void setTableSize(int tableSize)
    {
        this.tableSize = tableSize;
    }

    public final int getWordSize()
    {
        return wordSize;
    }

    final void setWordSize(int wordSize)
    {
        this.wordSize = wordSize;
    }

    public final int getStringIndex(int i)
    {
        return stringIndexes[i];
    }

    /**
     * The game action of a button, 0 (none) for a button outside the button table or before the
     * table arrived.
     */
    public final int getGameAction(int buttonIndex)
    {
        if (stringIndexes == null || buttonIndex < 0 || buttonIndex >= stringIndexes.length)
            return 0;
        return stringIndexes[buttonIndex];
    }

    /** The device's capabilities (and their mask and version) are not kept: nothing reads them. */
    final void setCapabilities(int capabilities)
    {
    }

    final void setCapabilityMask(int capabilityMask)
    {
    }

    final void setCapabilityVersion(int capabilityVersion)
    {
    }

    final void setString(int index, String value)
    {
        strings[index] = value;
    }

    final void setStringIndex(int index, int value)
    {
        stringIndexes[index] = value;
    }

    /**
     * Returns 2^exp for exp of 1 or more. For smaller exp the loop does not run and the result is
     * 2, so count 1 in setCodeLength gives -2 to 1.
     */
    private static int powerOfTwo(int exp)
    {
        int result;
        int i;
        result = 2;
        for (i = 1; i < exp; i++)
            result *= 2;

        return result;
    }

    final boolean isValid()
    {
        // With no entries the descriptor is valid. Otherwise every entry needs a positive count,
        // so an entry never passed to setCodeLength (still 0) makes it invalid.
        if (entryCount > 0)
        {
            int lengths[] = codeLengths;
            int count = lengths.length;
            for (int idx = 0; idx < count; idx++)
            {
                int codeLength = lengths[idx];
                if (codeLength <= 0)
                    return false;
            }

        }
        return true;
    }
}
