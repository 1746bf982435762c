/*
 * Wraps a thrown exception in a serializable holder whose equality and hash code follow that
 * exception.
 */
package app.result

import java.io.Serializable

class Failure(val exception: Throwable) : Serializable {
    override fun equals(other: Any?) = other is Failure && exception == other.exception
    override fun hashCode(): Int = exception.hashCode()
    override fun toString() = "Failure($exception)"
}
