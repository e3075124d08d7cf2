package kotlin.streams.jdk8

import java.util.stream.Stream

fun streamOf(os: Array<Any?>): Stream<Any?> {
    // Spreading makes each element its own stream item; an empty array yields an empty stream.
    return Stream.of(*os)
}
