public final class ByteReader {
    /** The big-endian short of two bytes. */
    public static final int combine(byte hi, byte lo) {
        return (hi & 0xFF) << 8 | lo & 0xFF;
    }
}
