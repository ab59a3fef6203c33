/*
 * Fixed-size grid of bytes stored row-major as bytes[y][x], so callers pass x first while the
 * array is indexed by row first. Cells normally hold 0 or 1, and toString prints any other value
 * as a blank. A grid filled by clear with a value such as -1 therefore shows gaps wherever no 0 or
 * 1 has been written.
 */
package com.arcsoft.closeli.qrcode;

final class ByteMatrix {
  private final byte[][] bytes;
  private final int width;
  private final int height;

  public ByteMatrix(int width, int height) {
    bytes = new byte[height][width];
    this.width = width;
    this.height = height;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public byte get(int x, int y) {
    return bytes[y][x];
  }
  
  /**
   * Returns the backing rows themselves, so changes made through them are seen by get.
   */
  public byte[][] getArray() {
    return bytes;
  }

  public void setValue(int x, int y, int value) {
    bytes[y][x] = (byte) value;
  }
  
  public void setBoolean(int x, int y, boolean value) {
    bytes[y][x] = (byte) (value ? 1 : 0);
  }

  public void clear(byte value) {
    for (int y = 0; y < height; ++y) {
      for (int x = 0; x < width; ++x) {
        bytes[y][x] = value;
      }
    }
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder(2 * width * height + 2);
    for (int y = 0; y < height; ++y) {
      for (int x = 0; x < width; ++x) {
        switch (bytes[y][x]) {
          case 0:
            result.append(" 0");
            break;
          case 1:
            result.append(" 1");
            break;
          default:
            result.append("  ");
            break;
        }
      }
      result.append('\n');
    }
    return result.toString();
  }
}
