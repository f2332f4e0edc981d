package coding;

/** Processes a span of bytes (an encoder or decoder step). */
public interface BufferProcessor {
    void processBuffer(byte[] buffer, int offset, int length);
}
