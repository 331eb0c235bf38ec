package com.renrevia.util.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
  /** Reads a byte buffer from an input stream.
   * @param is The input stream.
   * @param buf The byte buffer.
   * @exception IOException unable to read the stream
   */

  public static void readFully(InputStream is, byte[] buf) throws IOException {
    int pos = 0;

    do {
      int temp = is.read(buf, pos, buf.length - pos);

      if (temp == -1)
        throw new IOException("Unexpected end-of-stream encounteredd!");

      pos += temp;

    } while (pos != buf.length);
  }

  /** Reads an integer from an input stream.
   * @param is The input stream.
   * @return The value.
   * @exception IOException unable to read the stream
   */

  public static int readInt(InputStream is) throws IOException{
    byte[] buf = new byte[4];
    readFully(is,buf);
    int rc = ((((((buf[0]&0xff)<<8 | (buf[1]&0xff))<<8) | (buf[2]&0xff))<<8) | (buf[3]&0xff));
    return rc;
  }

  private static int readIntOrig(InputStream is) throws IOException {
    int rc = is.read();
    if(rc == -1)
      throw new IOException("Unexpected end-of-stream encounteredd!");    
    int temp = is.read();
    if(temp == -1)
      throw new IOException("Unexpected end-of-stream encounteredd!");    
    rc = rc << 8 | temp;
    temp = is.read();
    if(temp == -1)
      throw new IOException("Unexpected end-of-stream encounteredd!");    
    rc = rc << 8 | temp;
    temp = is.read();
    if(temp == -1)
      throw new IOException("Unexpected end-of-stream encounteredd!");

    rc = rc << 8 | temp;
    return rc;
  }


  /** Writes an integer to an output stream.
   * @param os The output stream.
   * @param value An integer.
   * @exception IOException unable to write to the stream
   */

  public static void writeInt(OutputStream os, int value) throws IOException {
    byte[] buf = new byte[4];

    int b3 = value & 255; value = value >> 8 & 16777215;
    buf[3] = (byte)b3;
    buf[2] = (byte)(value & 255);
    buf[1] = (byte)(value >> 8);
    buf[0] = (byte)(value >> 16);

    os.write(buf);
  }

  private static void writeIntOrig(OutputStream os, int value) throws IOException {
    int  b1, b2, b3;

    b3 = value & 255; value = value >> 8 & 16777215;
    b2 = value & 255;
    b1 = value >> 8;

    os.write(value >> 16);
    os.write(b1);
    os.write(b2);
    os.write(b3);
  }


  /** Converts an input stream into a byte array.
   * @param is The input stream.
   * @return A byte array.
   * @exception IOException unable to read the stream
   */

  public static byte[] readIntoByteArray(InputStream is)
      throws IOException {
    return readIntoByteArray(is, 8192);
  }

  /** Converts an input stream into a byte array.
   * @param is The input stream.
   * @param bufferSize The internal buffer size to use.
   * @return A byte array.
   * @exception IOException unable to read the stream
   */

  public static byte[] readIntoByteArray(InputStream is, int bufferSize)
      throws IOException {
    byte[] rc = null;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    BufferedInputStream bis = new BufferedInputStream(is, bufferSize);

    try {
      byte[] buffer = new byte[bufferSize];
      int count = 0;

      while ((count = bis.read(buffer, 0, buffer.length)) > 0) {
        baos.write(buffer, 0, count);
      }

      baos.flush();

    } finally {
      if (baos != null) {
        try {
          baos.close();
        } catch (IOException ex) {
          // ignore
        }
      }
    }

    rc = baos.toByteArray();

    return rc;
  }

  /** Writes the contents of a byte[] to an output stream.
   * @param data A byte array.
   * @param os The output stream.
   * @exception IOException unable to write to the stream
   */

  public static void writeFromByteArray(byte[] data, OutputStream os)
      throws IOException {
    writeFromByteArray(data, os, 8192);
  }

  /** Writes the contents of a byte[] to an output stream.
   * @param data A byte array.
   * @param os The output stream.
   * @param chunkSize The chunk size.
   * @exception IOException unable to write to the stream
   */

  public static void writeFromByteArray(byte[] data, OutputStream os,
                                        int chunkSize)
      throws IOException {
    int start = 0;
    int remaining = data.length;

    while (remaining > 0) {
      int chunk = remaining;

      if (chunk > chunkSize) {
        chunk = chunkSize;
      }

      os.write(data, start, chunk);
      remaining -= chunk;
      start += chunk;
    }
  }
}
