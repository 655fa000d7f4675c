/*
 * Singleton exposing a set built once, at class load, from ten fixed registry keys.
 */
package unnamed;

import java.util.Set;

public final class RegistrySet {

    public static final RegistrySet INSTANCE = new RegistrySet();
    public static final Set entries = ArrayUtils.toSet(new RegistryKey[]{AlphaKey.INSTANCE, BetaKey.INSTANCE, GammaKey.INSTANCE, DeltaKey.INSTANCE, EpsilonKey.INSTANCE, EtaKey.INSTANCE, ZetaKey.INSTANCE, ThetaKey.INSTANCE, KappaKey.INSTANCE, IotaKey.INSTANCE});
}
