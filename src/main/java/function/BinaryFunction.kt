/*
 * Generic two-argument function contract that maps a P1 and a P2 to an R.
 */
package function

interface BinaryFunction<P1, P2, R> {
    fun apply(p1: P1, p2: P2): R
}
