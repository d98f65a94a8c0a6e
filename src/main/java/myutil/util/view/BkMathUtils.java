package myutil.util.view;

/**
 * Static helpers only; the private constructor blocks instances.
 */
public class BkMathUtils {
   
    private BkMathUtils() {
    }
   
    /**
     * 会导致 d较大时出现精度损失
     */
    public static int round(double d) {
        // Adds 0.5 then rounds down: 2.5 gives 3, 2.4 gives 2.
        return (int) Math.floor(d + 0.5);
    }
}
