/*
 * Converts AVC video tags into samples on a track output. N0 must run first for each tag: it
 * stores the frame type from the header and rejects any codec id other than 7. O0 then reads that
 * stored type. It publishes the track format once from a type-0 configuration packet. For type-1
 * packets it writes samples from the first keyframe on, replacing each NAL length prefix with a
 * start code.
 */
package unnamed;

/** Reads AVC video tags and writes their NAL units to the track output. */
public final class FlvVideoReader extends hl {
    public boolean hasOutputFormat;
    public boolean hasOutputKeyframe;
    public int nalLengthSize;
    public int videoFrameType;
    public final lf5 nalLengthBuffer = new lf5(4);
    public final lf5 startCodeBuffer = new lf5(af4.e);

    public FlvVideoReader(kq7 output) {
        super(output);
    }

    public final boolean N0(lf5 data) {
        try {
            int header = data.A();
            int frameType = (header >> 4) & 15;
            int codecId = header & 15;
            if (codecId == 7) {
                this.videoFrameType = frameType;
                // Frame type 5, a video info or command frame in the FLV format, yields false;
                // every other frame type yields true.
                return frameType != 5;
            }
            throw new xd7(g07.f(codecId, "Video format not supported: "));
        } catch (Throwable thrown) {
            // Rethrows whatever was caught unchanged, checked or not, without wrapping it and
            // without a throws clause on N0.
            throw sneakyThrow(thrown);
        }
    }

    public final boolean O0(long timestamp, lf5 data) {
        kq7 output = (kq7) this.q;
        int packetType = data.A();
        data.f(3);
        byte[] bytes = data.a;
        int position = data.b;
        int second = position + 1;
        data.b = second;
        // Composition time is a signed 24-bit value
        int high = (bytes[position] & 255) << 24 >> 8;
        int third = position + 2;
        data.b = third;
        int middle = ((bytes[second] & 255) << 8) | high;
        data.b = position + 3;
        // Example: bytes FF FF FE give -2, so the sample time is timestamp minus 2000; the long
        // literal keeps the multiplication in long arithmetic.
        long frameTime = (((bytes[third] & 255) | middle) * 1000L) + timestamp;
        if (packetType == 0 && !this.hasOutputFormat) {
            byte[] config = new byte[data.a()];
            lf5 configData = new lf5(config);
            data.k(config, 0, data.a());
            fx avcConfig = fx.a(configData);
            this.nalLengthSize = avcConfig.b;
            gg2 format = new gg2();
            format.n = hr4.p("video/x-flv");
            format.o = hr4.p("video/avc");
            format.k = avcConfig.l;
            format.v = avcConfig.c;
            format.w = avcConfig.d;
            format.D = avcConfig.k;
            format.r = avcConfig.a;
            output.g(new hg2(format));
            this.hasOutputFormat = true;
            return false;
        }
        if (packetType != 1 || !this.hasOutputFormat) {
            return false;
        }
        // Only frame type 1 counts as a keyframe. Samples before the first one are dropped,
        // because hasOutputKeyframe stays false until a sample has been written.
        int keyframeFlag = this.videoFrameType == 1 ? 1 : 0;
        if (!this.hasOutputKeyframe && keyframeFlag == 0) {
            return false;
        }
        byte[] lengthBytes = this.nalLengthBuffer.a;
        lengthBytes[0] = 0;
        lengthBytes[1] = 0;
        lengthBytes[2] = 0;
        // Prefixes shorter than four bytes are right-aligned behind the zeroed leading bytes; for
        // nalLengthSize 2 they land at indices 2 and 3. The zeros are written once, before the
        // loop, because each pass overwrites only that same tail.
        int lengthOffset = 4 - this.nalLengthSize;
        int length = 0;
        // Replace each NAL length prefix with a start code
        while (data.a() > 0) {
            data.k(this.nalLengthBuffer.a, lengthOffset, this.nalLengthSize);
            this.nalLengthBuffer.N(0);
            int nalLength = this.nalLengthBuffer.E();
            lf5 startCode = this.startCodeBuffer;
            startCode.N(0);
            output.e(4, startCode);
            int withStartCode = length + 4;
            output.e(nalLength, data);
            // Each pass adds four start-code bytes plus the unit itself; units of 100 and 20 bytes
            // give a sample length of 128.
            length = withStartCode + nalLength;
        }
        output.a(frameTime, keyframeFlag, length, 0, null);
        this.hasOutputKeyframe = true;
        return true;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
