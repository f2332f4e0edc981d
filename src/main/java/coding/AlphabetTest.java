package coding;

/** Whether a byte belongs to a codec's alphabet. */
public interface AlphabetTest {
    boolean isInAlphabet(byte normalizedByte);
}
