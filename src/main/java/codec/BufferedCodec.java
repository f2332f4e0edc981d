package codec;

import org.apache.commons.codec.binary.StringUtils;

import coding.AlphabetTest;
import coding.BufferProcessor;

/**
 * <p>
 * Common buffering code for codecs that process byte arrays.
 * <p>
 * Subclasses implement {@link #processBuffer(byte[], int, int)} and {@link #isInAlphabet(byte)}.
 */
public abstract class BufferedCodec implements BufferProcessor, AlphabetTest {
    /**
     * Current read position in the buffer
     */
    public int readPos;
    /**
     * Write position / Size of the buffer
     */
    public int writePos;
    /**
     * Processing state kept for subclasses; cleared by {@link #reset()}.
     */
    public int pendingCount;

    /**
     * EOF
     */
    public boolean eof;

    /**
     * The buffer holding the processed data.
     */
    public byte[] buffer;

    /**
     * Constructor for BufferedCodec.
     *
     * @param unencodedBlockSize   the size of an unencoded block
     * @param encodedBlockSize     the size of an encoded block
     * @param lineLength           the line length
     * @param chunkSeparatorLength the chunk separator length
     */
    public BufferedCodec(final int unencodedBlockSize, final int encodedBlockSize,
                         final int lineLength, final int chunkSeparatorLength) {
        if (lineLength > 0 && chunkSeparatorLength > 0) {
            int blockSize = lineLength / encodedBlockSize;
        }
    }

    /**
     * Returns how many bytes are immediately available in the buffer. Calling this method does not set the
     * {@link #eof} indicator. Calling {@link #read(byte[], int, int)} will move the data from the buffer into the
     * provided array.
     *
     * @return The number of bytes immediately available to be read
     */
    public int available() {
        // Zero once read() has drained everything, because read() then drops the buffer.
        return buffer != null ? writePos - readPos : 0;
    }

    /**
     * Tests a given byte array to see if it contains any characters within the alphabet or PAD.
     *
     * @param arrayOctet byte array to test
     * @return {@code true} if any byte is a valid character in the alphabet or PAD; {@code false} otherwise
     */
    public boolean containsAlphabetOrPad(final byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        // An empty array never enters the loop, so it yields false, the same as null.
        for (final byte element : arrayOctet) {
            // 61 is the '=' padding character
            if (61 == element || isInAlphabet(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Processes the UTF-8 bytes of the given string.
     *
     * @param str the string to process
     * @return the processed bytes
     */
    public byte[] encodeString(final String str) {
        return processBytes(StringUtils.getBytesUtf8(str));
    }

    /**
     * Resets first so state from an earlier call cannot leak into the result. Null or empty input
     * is returned as the same array, not a copy.
     */
    public byte[] processBytes(byte[] in) {
        reset();
        if (in != null && in.length != 0) {
            processBuffer(in, 0, in.length);
            processBuffer(in, 0, -1); // Notify the EOF
            // Sized from writePos alone: readPos is 0 after reset() and this method has read
            // nothing yet.
            int resultLength = writePos;
            byte[] result = new byte[resultLength];
            read(result, 0, result.length);
            return result;
        } else {
            return in;
        }
    }

    /**
     * Ensure that the buffer has room for <code>size</code> bytes
     *
     * @param size minimum spare space required
     */
    public void ensureBufferSize(final int size) {
        // Grows at most one step per call. A null buffer becomes 8192 bytes; otherwise the length
        // doubles, e.g. 8192 to 16384 when writePos 8000 needs 500 more.
        if ((buffer == null)
                || (buffer.length < writePos + size)) {
            expandBuffer();
        }
    }

    /**
     * Processes the given data into the buffer.
     *
     * @param buffer Array of data to process
     * @param offset Offset to start reading from
     * @param length Number of bytes to read
     */
    public abstract void processBuffer(byte[] buffer, int offset, int length);

    /**
     * The initial size of the buffer.
     *
     * @return Initial buffer size.
     */
    public int getDefaultBufferSize() {
        // Starting capacity for the first allocation; not final, so subclasses may override it.
        return 8192;
    }

    /**
     * Reads buffered data.
     *
     * @param array  Where to write buffered data
     * @param offset Position in the array to start writing
     * @param len    Maximum number of bytes to read
     * @return The number of bytes read, -1 if there is no buffer and the EOF indicator has been set, else 0
     */
    public int read(final byte[] array, int offset, int len) {
        if (buffer != null) {
            // Copies at most len bytes, never more than are buffered.
            final int read = Math.min(available(), len);
            System.arraycopy(buffer, readPos, array, offset, read);
            readPos += read;
            // Fully drained: dropping the buffer makes available() report 0 and later reads return
            // -1 after EOF or 0 before it.
            if (readPos >= writePos) {
                buffer = null;
            }
            return read;
        }
        return eof ? -1 : 0;
    }

    public abstract boolean isInAlphabet(byte normalizedByte);

    /**
     * Resets this codec for re-use.
     */
    public final void reset() {
        // Clears eof as well, so a finished codec can take fresh input.
        buffer = null;
        writePos = 0;
        readPos = 0;
        pendingCount = 0;
        eof = false;
    }

    public final void expandBuffer() {
        if (buffer == null) {
            buffer = new byte[getDefaultBufferSize()];
            writePos = 0;
            readPos = 0;
        } else {
            // Copies the whole old array so readPos and writePos stay valid after growth.
            byte[] b = new byte[buffer.length * 2];
            System.arraycopy(buffer, 0, b, 0, buffer.length);
            buffer = b;
        }
    }
}
