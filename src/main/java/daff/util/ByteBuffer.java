/*
 * Reads and writes little-endian numbers, length-prefixed strings and raw bytes in one growable
 * byte array. writePos marks the end of the written data, and readPos marks how far it has been
 * consumed. Writes grow the array through ensureCapacity and advance writePos; reads advance
 * readPos and do not compare it with writePos. available() is the gap between the two, pack()
 * slides unread bytes to the front, and readFrom and writeTo move bytes between the buffer and
 * streams.
 */
package daff.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteBuffer implements Cloneable {

	private int readPos;
	private int writePos;
	private byte data[];

	/**
	 * Sets both positions, so data after pos counts as unwritten and reading restarts at pos.
	 */
	public void position(int pos) {
		writePos = pos;
		readPos = pos;
	}

	/**
	 * Fills all remaining capacity and blocks until that many bytes arrive.
	 */
	public void readFrom(InputStream is) throws IOException {
		readFrom(is, capacity() - length());
	}

	public void skipBytes(int n) {
		readPos += n;
	}

	/**
	 * Loops because InputStream.read may return fewer bytes than asked. If the stream ends first,
	 * EOFException leaves writePos unchanged, though the bytes already read sit in the array.
	 */
	public void readFrom(InputStream is, int count) throws IOException {
		ensureCapacity(writePos + count);
		for (int done = 0; done < count;) {
			int read = is.read(data, writePos + done, count - done);
			if (read < 0)
				throw new EOFException();
			done += read;
		}
		writePos += count;
	}

	public int capacity() {
		return data.length;
	}

	/**
	 * Grows to one and a half times the needed size: a 1024-byte buffer asked for 1100 becomes
	 * 1650. Bytes from 0 to writePos are kept.
	 */
	private void ensureCapacity(int minCapacity) {
		if (minCapacity > data.length) {
			byte newData[] = new byte[minCapacity * 3 / 2];
			System.arraycopy(data, 0, newData, 0, writePos);
			data = newData;
		}
	}

	/**
	 * Writes the unread bytes one at a time and advances readPos past them.
	 */
	public void writeTo(OutputStream os) throws IOException {
		int count = available();
		for (int j = 0; j < count; j++)
			os.write(data[readPos++]);

	}

	/**
	 * Moves the unread bytes to index 0 and sets writePos to their count, so readPos 10 and
	 * writePos 30 become 0 and 20; bytes already read are dropped.
	 */
	public void pack() {
		if (readPos == 0) {
			return;
		}
		int count = available();
		for (int j = 0; j < count; j++)
			data[j] = data[readPos++];

		readPos = 0;
		writePos = count;
	}

	public void writeByte(int value) {
		writeNumber(value, 1);
	}

	/**
	 * Sign-extended: byte 0xFF reads as -1 here, while readUnsignedByte gives 255.
	 */
	public int readByte() {
		return data[readPos++];
	}

	public int readUnsignedByte() {
		return data[readPos++] & 0xff;
	}

	private void readBytesAt(byte[] dest, int offset, int len, int pos) {
		System.arraycopy(data, pos, dest, offset, len);
	}

	public int getReadPos() {
		return readPos;
	}

	public void setReadPos(int readPos) {
		this.readPos = readPos;
	}

	private void putBytes(byte[] src, int offset, int len, int pos) {
		ensureCapacity(pos + len);
		System.arraycopy(src, offset, data, pos, len);
	}

	public void writeChar(char c) {
		writeNumber(c, 2);
	}

	public char readChar() {
		return (char) (readNumber(2) & 0xffffL);
	}

	// numbers are stored little-endian
	private void writeNumber(long value, int bytes) {
		// Stores the lowest byte first: writeInt(0x01020304) stores 04 03 02 01. Bytes of value
		// beyond the count are dropped.
		ensureCapacity(writePos + bytes);
		for (int j = 0; j < bytes; j++) {
			data[writePos++] = (byte) value;
			value >>= 8;
		}
	}

	private long readNumber(int bytes) {
		long value = 0L;
		for (int j = 0; j < bytes; j++)
			value |= ((long) (data[readPos++] & 0xff)) << (j << 3);
		return value;
	}

	/**
	 * Copies from index 0, not readPos, so bytes already read are included.
	 */
	public byte[] getBytes() {
		byte result[] = new byte[length()];
		System.arraycopy(data, 0, result, 0, result.length);
		return result;
	}

	public Object clone() {
		// The copy's array is exactly writePos long, with no spare capacity.
		ByteBuffer byteBuffer = new ByteBuffer(writePos);
		System.arraycopy(data, 0, byteBuffer.data, 0, writePos);
		byteBuffer.writePos = writePos;
		byteBuffer.readPos = readPos;
		return byteBuffer;
	}

	public void writeAnsiString(String s) {
		// Null and empty both write length 0, which readAnsiString reads back as an empty string.
		if (s == null || s.length() == 0) {
			writeShort(0);
			return;
		}
		if (s.length() > 32767) {
			throw new IllegalArgumentException("string over flow");
		} else {
			// Encodes with the platform default charset behind a two-byte length. The byte count
			// is checked again because one char can encode to several bytes.
			byte[] bytes = s.getBytes();
			if (bytes.length > 65535)
				throw new IllegalArgumentException("string over flow");
			writeShort(bytes.length);
			writeBytes(bytes);
			return;
		}
	}

	public String readAnsiString() {
		int len = readUnsignedShort();
		if (len == 0) {
			return "";
		} else {
			byte[] bytes = readBytes(len);
			return new String(bytes);
		}
	}

	public int length() {
		return writePos;
	}

	public void writeBoolean(boolean flag) {
		writeByte(flag ? 1 : 0);
	}

	public boolean readBoolean() {
		if (readByte() == 0) {
			return false;
		} else {
			return true;
		}
	}

	public float readFloat() {
		return Float.intBitsToFloat(readInt());
	}

	public void reset() {
		readPos = 0;
	}

	public void writeLong(long l) {
		writeNumber(l, 8);
	}

	public ByteBuffer() {
		this(1024);
	}

	public ByteBuffer(int capacity) {
		data = new byte[capacity];
	}

	public ByteBuffer(byte[] bytes) {
		this(bytes, 0, bytes.length);
	}

	/**
	 * Wraps bytes without copying, so writes land in the caller's array until growth replaces it.
	 * Reading starts at offset, and data ends at offset+len.
	 */
	public ByteBuffer(byte[] bytes, int offset, int len) {
		data = bytes;
		readPos = offset;
		writePos = offset + len;
	}

	public void writeShortAnsiString(String s) {
		if (s == null || s.length() == 0) {
			writeByte(0);
			return;
		}
		byte[] bytes = s.getBytes();
		// A single unsigned length byte limits the encoded form to 255 bytes.
		if (bytes.length > 255)
			throw new IllegalArgumentException("short string over flow");
		writeByte(bytes.length);
		writeBytes(bytes);
	}

	public long readLong() {
		return readNumber(8);
	}

	public void writeShort(int value) {
		writeNumber(value, 2);
	}

	public int readShort() {
		// The cast sign-extends: stored FF FF reads as -1 here but as 65535 from
		// readUnsignedShort.
		return (short) (readNumber(2) & 0xffffL);
	}

	public void writeByteBuffer(ByteBuffer byteBuffer) {
		writeByteBuffer(byteBuffer, byteBuffer.available());
	}

	public void writeByteBuffer(ByteBuffer byteBuffer, int count) {
		// Moves count bytes from the other buffer's read position, advancing its readPos along
		// with this writePos.
		ensureCapacity(length() + count);
		for (int j = 0; j < count; j++)
			data[writePos++] = byteBuffer.data[byteBuffer.readPos++];
	}

	public void writeBytes(byte[] bytes) {
		writeBytes(bytes, 0, bytes.length);
	}

	public void writeBytes(byte[] bytes, int offset, int len) {
		ensureCapacity(writePos + len);
		for (int k = 0; k < len; k++)
			data[writePos++] = bytes[offset++];

	}

	public byte[] readBytes(int len) {
		byte result[] = new byte[len];
		for (int j = 0; j < len; j++)
			result[j] = data[readPos++];

		return result;
	}

	public int readUnsignedShort() {
		return (int) (readNumber(2) & 0xffffL);
	}

	public String readShortAnsiString() {
		int len = readUnsignedByte();
		if (len == 0) {
			return "";
		} else {
			byte[] bytes = readBytes(len);
			return new String(bytes);
		}
	}

	public int available() {
		return writePos - readPos;
	}

	public String toString() {
		// Decodes everything from 0 to writePos with the default charset, whether read or not.
		return new String(data, 0, writePos);
	}

	public int getWritePos() {
		return writePos;
	}

	public void setWritePos(int writePos) {
		this.writePos = writePos;
	}

	public byte[] getRawBytes() {
		// Returns the backing array itself, including the spare capacity past writePos.
		return data;
	}

	// length-prefixed UTF-8 style encoding of up to three bytes per char
	public void writeUTF(String s) {
		// Null is written like an empty string, as a zero length prefix only.
		if (s == null)
			s = "";
		int length = s.length();
		int utfLength = 0;
		// A first pass counts encoded bytes so the prefix can precede the data. Chars below 0x7F
		// take one byte, chars above 0x7FF take three, and the rest take two, so 0x7F itself takes
		// two.
		for (int k = 0; k < length; k++) {
			char c = s.charAt(k);
			if (c < '\177')
				utfLength++;
			else if (c > '\u07FF')
				utfLength += 3;
			else
				utfLength += 2;
		}

		if (utfLength > 65535)
			throw new IllegalArgumentException("the string is too long:" + length);
		// Reserves room for the prefix and the payload at once, because the loop below writes into
		// data directly.
		ensureCapacity(writePos + utfLength + 2);
		writeShort(utfLength);
		for (int l = 0; l < length; l++) {
			char ch = s.charAt(l);
			if (ch < '\177')
				data[writePos++] = (byte) ch;
			else if (ch > '\u07FF') {
				// Three-byte form: 0x20AC becomes E2 82 AC.
				data[writePos++] = (byte) (224 | (ch >> 12 & 0xf));
				data[writePos++] = (byte) (128 | (ch >> 6 & 0x3f));
				data[writePos++] = (byte) (128 | (ch & 0x3f));
			} else {
				// Two-byte form: 0xE9 becomes C3 A9.
				data[writePos++] = (byte) (192 | (ch >> 6 & 0x1f));
				data[writePos++] = (byte) (128 | (ch & 0x3f));
			}
		}

	}

	public String readUTF() {
		int utfLength = readUnsignedShort();
		if (utfLength == 0)
			return "";
		int count = 0;
		// utfLength is enough room for the chars, since each char took at least one byte.
		char chars[] = new char[utfLength];
		int second = 0;
		int third = 0;
		int end = readPos + utfLength;
		for (; readPos < end;) {
			int first = data[readPos++] & 0xff;
			if (first < 127) {
				chars[count++] = (char) first;
			} else if (first >> 5 == 7) {
				second = data[readPos++];
				third = data[readPos++];
				chars[count++] = (char) ((first & 0xf) << 12 | (second & 0x3f) << 6
						| (third & 0x3f));
			} else {
				second = data[readPos++];
				chars[count++] = (char) ((first & 0x1f) << 6 | (second & 0x3f));
			}
		}

		return new String(chars, 0, count);
	}

	public void clear() {
		readPos = 0;
		writePos = 0;
	}

	public void writeInt(int value) {
		writeNumber(value, 4);
	}

	public int readInt() {
		return (int) readNumber(4);
	}

	/**
	 * Returns the read position, while position(int) moves both positions.
	 */
	public int position() {
		return readPos;
	}
}
