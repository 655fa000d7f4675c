// Stand-in for the device's MP3 decoder: Robolectric's MediaCodec shadow, listed as an MP3 decoder,
// turns each frame of the stand-in's silent MP3 (IptvStandIn.silence) into as many samples of
// silence, so that media3 selects and plays the stand-in's audio tracks as on a device.
package stubs

import android.media.MediaFormat
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

object DecoderStandIn {
    private const val NAME = "standin.mp3.decoder"

    fun register() {
        val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat.createAudioFormat("audio/mpeg", 8000, 1)).build()
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(NAME).setCapabilities(caps).build())
        ShadowMediaCodec.addDecoder(NAME, ShadowMediaCodec.CodecConfig(4096, 8192) { input, output ->
            val frames = (input.remaining() + IptvStandIn.FRAME_BYTES - 1) / IptvStandIn.FRAME_BYTES
            input.position(input.limit())
            output.put(ByteArray(frames * 576 * 2))
        })
    }
}
