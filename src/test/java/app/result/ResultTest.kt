/*
 * Checks that Failure equality and hash follow the wrapped exception's identity, not its message,
 * and that Pair prints as a parenthesised tuple.
 */
package app.result

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class ResultTest {
    @Test
    fun failureComparesByExceptionAndPairPrintsAsTuple() {
        val cause = IllegalStateException("x")
        assertEquals(Failure(cause), Failure(cause))
        assertEquals(Failure(cause).hashCode(), Failure(cause).hashCode())
        assertNotEquals(Failure(cause), Failure(IllegalStateException("x")))
        assertEquals("(1, 2)", Pair(1, 2).toString())
    }
}
