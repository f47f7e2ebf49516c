package util;

/**
 * Helpers for int values used as sets of bit flags.
 */
public final class BitFlags {

    private BitFlags() {
    }

    /**
     * True if every bit of flag is set in flags.
     */
    public static boolean hasFlag(int flags, int flag) {
        // A flag of 0 is always present. A multi-bit flag needs all of its bits.
        return (flags & flag) == flag;
    }

    public static int setFlag(int flags, int flag) {
        return flags | flag;
    }

    public static int removeFlag(int flags, int flag) {
        // Bits of flag that are not set in flags are left unset.
        return flags & ~flag;
    }
}
