package unnamed;

/**
 * Fixed point numbers with 12 fraction bits. A rope length of about 300 px squared still fits in
 * an int, which 16 fraction bits would not.
 */
public final class FixedMath
{
    public static final int ONE = 1 << 12;

    public static int toFixed(int value)
    {
        return value << 12;
    }

    // Rounds down, so -0.5 becomes -1.
    public static int toInt(int value)
    {
        return value >> 12;
    }

    public static int mul(int a, int b)
    {
        // The product is formed in a long, so two values near 2^19 do not overflow before the
        // shift.
        return (int) (((long) a * b) >> 12);
    }

    public static int div(int a, int b)
    {
        // The dividend is shifted in a long to keep its high bits; a b of zero throws
        // ArithmeticException.
        return (int) (((long) a << 12) / b);
    }

    public static int sqrt(int value)
    {
        // sqrt(v * 2^12) equals sqrt(v / 2^12) * 2^12, so the result stays fixed point: 4 * ONE
        // gives 2 * ONE.
        return (int) Math.sqrt((double) value * ONE);
    }

    public static int sin(int degrees)
    {
        // The cast truncates toward zero.
        return (int) (Math.sin(Math.toRadians(degrees)) * ONE);
    }

    public static int cos(int degrees)
    {
        return (int) (Math.cos(Math.toRadians(degrees)) * ONE);
    }

    public static String format(int value)
    {
        return String.valueOf((double) value / ONE);
    }
}
