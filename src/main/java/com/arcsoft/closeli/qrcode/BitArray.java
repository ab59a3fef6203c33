/*
 * Growable bit vector packed into 32-bit ints, with bit i stored in word i>>5 at position i&31.
 * appendBits adds bits most significant first, and toBytes packs each output byte most significant
 * bit first. So appendBits(0xA5, 8) followed by toBytes(0, buf, 0, 1) puts 0xA5 back into buf[0].
 */
package com.arcsoft.closeli.qrcode;

final class BitArray {
  private int[] bits;
  private int size;

  public BitArray() {
    this.size = 0;
    this.bits = new int[1];
  }

  public BitArray(int size) {
    this.size = size;
    this.bits = makeArray(size);
  }

  public int getSize() {
    return size;
  }

  public int getSizeInBytes() {
    // Rounds up to whole bytes: 9 bits need (9+7)>>3 = 2 bytes.
    return (size + 7) >> 3;
  }

  /**
   * Allocates exactly the word count for the requested size and copies the old words, so a later
   * append past that count copies again.
   */
  private void ensureCapacity(int size) {
    if (size > bits.length << 5) {
      int[] newBits = makeArray(size);
      System.arraycopy(bits, 0, newBits, 0, bits.length);
      this.bits = newBits;
    }
  }

  public boolean get(int i) {
    return (bits[i >> 5] & (1 << (i & 0x1F))) != 0;
  }
  
  /**
   * Overwrites the whole 32-bit word that holds bit i and leaves size unchanged, so i should be a
   * multiple of 32.
   */
  public void setBulk(int i, int newBits) {
    bits[i >> 5] = newBits;
  }

  public void appendBit(boolean bit) {
    ensureCapacity(size + 1);
    if (bit) {
      bits[size >> 5] |= 1 << (size & 0x1F);
    }
    size++;
  }

  /**
   * A numBits of 0 appends nothing; e.g. value 5 with numBits 3 appends 1, 0, 1.
   */
  public void appendBits(int value, int numBits) {
    if (numBits < 0 || numBits > 32) {
      throw new IllegalArgumentException("Num bits must be between 0 and 32");
    }
    ensureCapacity(size + numBits);
    for (int numBitsLeft = numBits; numBitsLeft > 0; numBitsLeft--) {
      appendBit(((value >> (numBitsLeft - 1)) & 0x01) == 1);
    }
  }

  public void appendBitArray(BitArray other) {
    int otherSize = other.size;
    ensureCapacity(size + otherSize);
    for (int i = 0; i < otherSize; i++) {
      appendBit(other.get(i));
    }
  }

  /**
   * Compares word-array lengths rather than bit sizes, so arrays of 33 and 64 bits (two words
   * each) are accepted.
   */
  public void xor(BitArray other) {
    if (bits.length != other.bits.length) {
      throw new IllegalArgumentException("Sizes don't match");
    }
    for (int i = 0; i < bits.length; i++) {
      // The last int could be incomplete (i.e. not have 32 bits in
      // it) but there is no problem since 0 XOR 0 == 0.
      bits[i] ^= other.bits[i];
    }
  }

  /**
   * Reads numBytes*8 bits starting at bitOffset and does not check them against size.
   */
  public void toBytes(int bitOffset, byte[] array, int offset, int numBytes) {
    for (int i = 0; i < numBytes; i++) {
      int theByte = 0;
      for (int j = 0; j < 8; j++) {
        if (get(bitOffset)) {
          theByte |= 1 << (7 - j);
        }
        bitOffset++;
      }
      array[offset + i] = (byte) theByte;
    }
  }
  
  /**
   * Returns the internal word array itself, so writes through it change this BitArray.
   */
  public int[] getBitArray() {
    return bits;
  }

  private static int[] makeArray(int size) {
    // For example, 33 bits need (33+31)>>5 = 2 words.
    return new int[(size + 31) >> 5];
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder(size);
    for (int i = 0; i < size; i++) {
      // A space goes before every group of eight bits, including the first.
      if ((i & 0x07) == 0) {
        result.append(' ');
      }
      result.append(get(i) ? 'X' : '.');
    }
    return result.toString();
  }
}
