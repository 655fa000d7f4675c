/*
 * Holds the suspended state of a BufferReader.read call: the saved locals (source, decoder,
 * buffer, offset, length, state) and a resume label. On resume it stores the result, sets the
 * label's sign bit and re-enters read with itself as the continuation.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class BufferReadContinuation extends SuspendContinuation
{
    public BufferReadContinuation(BufferReader reader, SuspendContinuation completion)
    {
        super(completion);
        this.owner = reader;
    }

    public Object input;
    public int label;
    public final BufferReader owner;
    public ByteSource source;
    public ChannelDecoder decoder;
    public ByteBuffer buffer;
    public int offset;
    public int length;
    public Object state;

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.input = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.read(null, this);
    }
}
