/*
 * Builds a Java stream over an array's elements.
 */
package kotlin.streams.jdk8

import java.util.stream.Stream

fun streamOf(elements: Array<Any?>): Stream<Any?> {
    // Spread makes each element a stream item, not the array.
    return Stream.of(*elements)
}
