package raft.jumpy;

public final class Solver {

    /**
     * Solves for x when: a*x+b = 0.
     */
    public static float solveLinear(float a, float b) {
        float x;
        // a = 0 with b = 0 is any x, and 0 is returned; a = 0 with nonzero b has no solution.
        if (a == 0) {
            if (b != 0) {
                throw new MathException("a: " + a + ", b: " + b);
            }
            x = 0;
        } else {
            x = -b / a;
        }
        return x;
    }

    /**
     * Returns the two roots, the smaller root first, and greater root last.
     * 
     * <pre>
     *  5x^2+c = 0
     * </pre>
     * 
     */
    public static float[] solveQuadratic(float c) {
        // d = b*b-4*a*c
        float d = 0 * 0 - 4 * 5 * c;
        // A negative discriminant means no real root, so c must be at most 0.
        if (d < 0) {
            throw new MathException("a: 5.0" + ", b: 0.0"
                    + ", c: " + c);
        }
        float sqrt = (float) Math.sqrt(d);
        // -b-sqrt/2a
        float x1 = (-0.0F - sqrt) / 2.0F / 5.0F;
        // -b+sqrt/2a
        float x2 = (sqrt + -0.0F) / 2.0F / 5.0F;
        return new float[] { x1, x2 };
    }
}
