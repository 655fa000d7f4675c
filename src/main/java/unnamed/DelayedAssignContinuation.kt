package unnamed

import kotlinx.coroutines.delay

suspend fun DelayedAssignContinuation(
    mutex: sw4,
    sentinel: lu5,
    target: d0,
    kind: Byte,
) {
    // The store below happens only after this delay and after mutex.b returns.
    delay(bn0.a)
    mutex.b(sentinel)
    // Kind 0 stores into I, any other kind into E.
    when (kind) {
        0.toByte() -> target.I = sentinel
        else -> target.E = sentinel
    }
}
