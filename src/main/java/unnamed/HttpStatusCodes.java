/*
 * Exposes seven HTTP status codes, from 300 to 501, as one static Set.
 */
package unnamed;

import java.util.Set;

public final class HttpStatusCodes implements pc0 {
    public static final Set statusCodes = rp.M0(new Integer[]{300, 301, 404, 405, 410, 414, 501});
}
