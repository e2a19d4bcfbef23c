/**
 * Holds a kind code, argument objects and offsets, each set once by the constructor.
 */
public final class TextSpec
{
    public final short kind;
    public final int[] offsets;
    public final Object[] args;

    public TextSpec(short kind, Object[] args, int[] offsets)
    {
        this.kind = kind;
        this.offsets = offsets;
        this.args = args;
    }
}
