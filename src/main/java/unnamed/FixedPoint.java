/*
 * Multiplies and divides through long intermediates; for example, multiply(8192, 6144) returns
 * 12288, which is 2.0 × 1.5 = 3.0.
 */
package unnamed;

// Fixed-point arithmetic with 12 fractional bits
public abstract class FixedPoint
{
    public static int multiply(int a, int b)
    {
        return (int)((long)a * (long)b >> 12);
    }

    public static int divide(int a, int b)
    {
        return (int)(((long)a << 24) / (long)b >> 12);
    }
}
