package net.lorrerel.common;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * This is an implementation of an OutputStream that uses a
 * <code>byte[]</code> as its buffer. The buffer is automatically
 * increased as data is written to it. However, the buffer does 
 * not shrink when data is removed from it. The buffer can
 * be reset and reused.
 */
public class ByteArrayBuffer extends OutputStream
{
	/** default capacity */
	public final static int DEFAULT_CAPACITY = 80;

	/** default increment */
	public final static int DEFAULT_INCREMENT = 80;
	
	// =========================================================
	// variables
	// =========================================================
	/** current buffer capacity */
	private int capacity;

	/** size that buffer is increased by when neccessary */
	private final int increment;
	
	/** number of bytes in the buffer */
	private int size;
	
	/** internal buffer */
	private byte[] buffer;
	
	// =========================================================
	// constructors
	// =========================================================
	
	/**
	 * Creates a new byte array buffer with the default capacity and increment
	 */
	public ByteArrayBuffer()
	{
		this(DEFAULT_CAPACITY, DEFAULT_INCREMENT);
	}
	
	/**
	 * Creates a new byte array buffer with the specified capacity
	 * and increment. The buffer is increased by the amount of <code>increment</code>
	 * as data is written to the buffer.
	 * @param capacity initial buffer capacity (must be 0 or greater)
	 * @param increment value that the buffer is increased by (must be greater than 0)
	 * @throws IllegalArgumentException if <code>increment <= 0</code> or <code>capacity < 0</code> 
	 */
	public ByteArrayBuffer(int capacity, int increment) throws IllegalArgumentException
	{
		if (capacity < 0)
		{
			throw new IllegalArgumentException("capacity < 0");
		}

		if (increment <= 0)
		{
			throw new IllegalArgumentException("increment <= 0");
		}
		this.capacity = capacity;
		this.increment = increment;
		this.size = 0;
		buffer = new byte[capacity];				
	}
	
	// =========================================================
	// methods
	// =========================================================

	public void reset()
	{
		// Only the logical size is reset; the capacity and the old bytes remain and get
		// overwritten by later writes.
		size = 0;
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[])
	 */
	public void write(byte[] b)
	{
		write(b, 0, b.length);
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	public void write(byte[] b, int off, int len)
	{
		// The check on a negative off + len catches int overflow when off and len are both large.
		if
		(
			   (off < 0)
			|| (off > b.length)
			|| (len < 0)
			|| ((off + len) > b.length)
			|| ((off + len) < 0)
		)
		{
			throw new IndexOutOfBoundsException();
		}
		else if (len == 0)
		{
			return;
		}
		// Rounds the required size up to a multiple of increment, e.g. size 70 + len 25 with
		// increment 80 gives 160.
		int newSize = ((size() + len - 1) / increment + 1) * increment;

		ensureCapacity(newSize);
		System.arraycopy(b, off, buffer, size, len);
		size += len;
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int b)
	{
		if (size >= capacity)
		{
			// A single byte grows the buffer by exactly one increment, which is enough because
			// size never exceeds capacity.
			resize(size + increment);
		}
		buffer[size++] = (byte) b;
	}

	public byte[] toByteArray()
	{
		byte[] dest = new byte[size];
		System.arraycopy(buffer, 0, dest, 0, size);
		return dest;
	}

	public String toString(String encoding) throws UnsupportedEncodingException
	{
		return new String(buffer, 0, size, encoding);
	}

	/**
	 * Returns the buffer as a string assuming the default platform encoding
	 * @return string with default platform encoding
	 */
	public String toString()
	{
		return new String(buffer, 0, size);
	}
	
	/**
	 * Ensures that the buffer has at least the specified capacity
	 * (usually used internally by other methods)
	 * @param minCapacity minimum required capacity
	 */
	public void ensureCapacity(int minCapacity)
	{
		if (minCapacity > capacity)
		{
			resize(minCapacity);
		}
	}

	public int size()
	{
		return size;
	}


	public int capacity()
	{
		return capacity;
	}
	
	// resizes underlying byte[] to the specified capacity
	private void resize(int newCapacity)
	{
		byte[] newBuffer = new byte[newCapacity];
		// Copies the whole old capacity, which works only because resize is called with a larger
		// newCapacity.
		System.arraycopy(buffer, 0, newBuffer, 0, capacity);
		buffer = newBuffer;
		capacity = newCapacity;
	}
}
