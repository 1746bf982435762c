package app.result

/**
 * Represents a general two-element tuple.
 *
 * @param A the type of the first element.
 * @param B the type of the second element.
 * @property first The first element of the tuple.
 * @property second The second element of the tuple.
 */
data class Pair<out A, out B>(
        val first: A,
        val second: B
) : java.io.Serializable {

    /**
     * The tuple prints as "(a, b)", so Pair(1, 2) gives "(1, 2)".
     */
    override fun toString(): String = "($first, $second)"
}
