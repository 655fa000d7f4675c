/*
 * Holds one shared Integer option, created once with default value 18000.
 */
package unnamed;

public abstract class NetworkDefaults {
    public static final rl2 TIMEOUT_OPTION = vl2.e(nx5.W, null, 18000, rk8.INT32, Integer.class);
}
