/*
 * Implements MemoryAccessor over sun.misc.Unsafe, with behaviour split by the variant byte. For
 * variant 1, isPlatformSupported adds reflective checks for object-offset get and put methods for
 * byte, boolean, float and double. isMemoryAccessSupported answers false for variant 0 and a null
 * Unsafe. Otherwise it checks for field-offset, raw-address and copyMemory methods plus an address
 * field. The typed accessors call Unsafe directly for nonzero variants. Variant 0 instead uses
 * UnsafeHelper byte helpers or reinterprets float and double bits as int and long. Any reflection
 * failure is logged and reported as unsupported.
 */
package unnamed;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

public final class UnsafeMemoryAccessor extends MemoryAccessor {
    /**
     * Zero selects the fallback paths and nonzero selects direct Unsafe calls; isPlatformSupported
     * singles out the value 1.
     */
    public final byte variant;

    public UnsafeMemoryAccessor(Unsafe unsafe, byte variant) {
        super(unsafe);
        this.variant = variant;
    }

    @Override
    public boolean isPlatformSupported() {
        // Only variant 1 adds the method probes; any other value returns the base answer
        // unchanged.
        if (variant == 1) {
            boolean platformSupported = super.isPlatformSupported();
            boolean result = false;
            // A false base answer ends the check without probing any methods.
            if (platformSupported) {
                boolean supported = result;

                // getMethod throws when a signature is absent, which lands in the catch with
                // supported still false.
                try {
                    supported = result;
                    Unsafe instance = (Unsafe) unsafe;
                    Class unsafeClass = instance.getClass();
                    Class[] params = new Class[2];
                    params[0] = Object.class;
                    Class longType = Long.TYPE;
                    params[1] = longType;
                    // Each getter probed takes (Object, long), and each setter adds its value
                    // type, matching Unsafe's object-plus-offset accessors.
                    unsafeClass.getMethod("getByte", params);
                    params = new Class[3];
                    params[0] = Object.class;
                    params[1] = longType;
                    params[2] = Byte.TYPE;
                    unsafeClass.getMethod("putByte", params);
                    params = new Class[2];
                    params[0] = Object.class;
                    params[1] = longType;
                    unsafeClass.getMethod("getBoolean", params);
                    params = new Class[3];
                    params[0] = Object.class;
                    params[1] = longType;
                    params[2] = Boolean.TYPE;
                    unsafeClass.getMethod("putBoolean", params);
                    params = new Class[2];
                    params[0] = Object.class;
                    params[1] = longType;
                    unsafeClass.getMethod("getFloat", params);
                    params = new Class[3];
                    params[0] = Object.class;
                    params[1] = longType;
                    params[2] = Float.TYPE;
                    unsafeClass.getMethod("putFloat", params);
                    params = new Class[2];
                    params[0] = Object.class;
                    params[1] = longType;
                    unsafeClass.getMethod("getDouble", params);
                    params = new Class[3];
                    params[0] = Object.class;
                    params[1] = longType;
                    params[2] = Double.TYPE;
                    unsafeClass.getMethod("putDouble", params);
                } catch (Throwable e) {
                    UnsafeHelper.logFailure(e);
                    return supported;
                }

                // Reached only when all eight lookups succeed.
                supported = true;
                return supported;
            } else {
                result = false;
                return result;
            }
        } else {
            return super.isPlatformSupported();
        }
    }

    @Override
    public final boolean isMemoryAccessSupported() {
        byte variant = this.variant;
        boolean result = false;
        Unsafe instance;
        // Variant 0 and a missing Unsafe instance both report no memory access.
        if (variant != 0) {
            instance = (Unsafe) unsafe;
            if (instance == null) {
                return false;
            }
        } else {
            return false;
        }

        boolean supported = result;

        try {
            supported = result;
            Class unsafeClass = instance.getClass();
            // objectFieldOffset and getLong(Object, long) must both exist before any address-based
            // checks run.
            unsafeClass.getMethod("objectFieldOffset", Field.class);
            Class[] params = new Class[2];
            params[0] = Object.class;
            Class longType = Long.TYPE;
            params[1] = longType;
            unsafeClass.getMethod("getLong", params);
            // A null address field from UnsafeHelper ends the check with false, before the
            // raw-address methods are probed.
            if (UnsafeHelper.getAddressField() == null) {
                supported = result;
                return supported;
            }

            unsafeClass = instance.getClass();
            // These overloads take a raw address as a long rather than an object plus offset.
            unsafeClass.getMethod("getByte", longType);
            unsafeClass.getMethod("putByte", longType, Byte.TYPE);
            unsafeClass.getMethod("getInt", longType);
            unsafeClass.getMethod("putInt", longType, Integer.TYPE);
            unsafeClass.getMethod("getLong", longType);
            unsafeClass.getMethod("putLong", longType, longType);
            unsafeClass.getMethod("copyMemory", longType, longType, longType);
            // The five-argument copyMemory takes source object and offset, destination object and
            // offset, then a byte count.
            params = new Class[5];
            Class objectType = Object.class;
            params[0] = objectType;
            params[1] = longType;
            params[2] = objectType;
            params[3] = longType;
            params[4] = longType;
            unsafeClass.getMethod("copyMemory", params);
        } catch (Throwable e) {
            UnsafeHelper.logFailure(e);
            return supported;
        }

        supported = true;
        return supported;
    }

    /**
     * The getters take (offset, target), reversed from Unsafe and from the putters, which take
     * (target, offset).
     */
    @Override
    public final boolean getBoolean2(long offset, Object target) {
        // On little-endian, offset & -4 aligns down to a word, and (offset & 3) * 8 shifts the
        // wanted byte to the bottom. For example, offset 13 reads the word at 12 and shifts right
        // by 8 bits.
        if (variant != 0) {
            return ((Unsafe) unsafe).getBoolean(target, offset);
        } else {
            // Read the byte out of its aligned 4-byte word.
            return UnsafeHelper.BIG_ENDIAN ? UnsafeHelper.getBooleanBigEndian(offset, target) : (UnsafeHelper.getInt(offset & -4L, target) >>> ((int) (offset & 3L) << 3) & 255) != 0;
        }
    }

    @Override
    public final double getDouble2(long offset, Object target) {
        if (variant != 0) {
            return ((Unsafe) unsafe).getDouble(target, offset);
        } else {
            // Reads the eight bytes as a long and reinterprets the bits, matching how putDouble2
            // stores them for variant 0.
            return Double.longBitsToDouble(((Unsafe) unsafe).getLong(target, offset));
        }
    }

    @Override
    public final float getFloat2(long offset, Object target) {
        if (variant != 0) {
            return ((Unsafe) unsafe).getFloat(target, offset);
        } else {
            // Reads four bytes as an int and reinterprets them, the inverse of putFloat2's variant
            // 0 path.
            return Float.intBitsToFloat(((Unsafe) unsafe).getInt(target, offset));
        }
    }

    @Override
    public final void putBoolean2(Object target, long offset, boolean value) {
        if (variant != 0) {
            ((Unsafe) unsafe).putBoolean(target, offset, value);
        } else if (UnsafeHelper.BIG_ENDIAN) {
            // true is written as byte 1 and false as 0, which getBoolean2 turns back into a
            // boolean by testing for nonzero.
            UnsafeHelper.putByteBigEndian(target, offset, value ? (byte) 1 : 0);
        } else {
            UnsafeHelper.putByteLittleEndian(target, offset, value ? (byte) 1 : 0);
        }

    }

    @Override
    public final void putByte2(Object target, long offset, byte value) {
        // Variant 0 picks the byte writer matching the byte order recorded in
        // UnsafeHelper.BIG_ENDIAN.
        if (variant != 0) {
            ((Unsafe) unsafe).putByte(target, offset, value);
        } else if (UnsafeHelper.BIG_ENDIAN) {
            UnsafeHelper.putByteBigEndian(target, offset, value);
        } else {
            UnsafeHelper.putByteLittleEndian(target, offset, value);
        }

    }

    @Override
    public final void putDouble2(Object target, long offset, double value) {
        if (variant != 0) {
            ((Unsafe) unsafe).putDouble(target, offset, value);
        } else {
            // Stores the raw bit pattern through putLong so getDouble2 can rebuild the same value.
            long bits = Double.doubleToLongBits(value);
            ((Unsafe) unsafe).putLong(target, offset, bits);
        }
    }

    @Override
    public final void putFloat2(Object target, long offset, float value) {
        if (variant != 0) {
            ((Unsafe) unsafe).putFloat(target, offset, value);
        } else {
            // Stores the float's raw bits through putInt, mirroring getFloat2.
            int bits = Float.floatToIntBits(value);
            ((Unsafe) unsafe).putInt(target, offset, bits);
        }

    }
}
