/*
 * A ClassCastException with a fixed message about casting null to Handler.
 */
package app.result

@PublishedApi
internal class HandlerCastException : ClassCastException("null cannot be cast to non-null type android.os.Handler")
