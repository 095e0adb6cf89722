package kotlinx.coroutines.flow.internal

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

abstract class ChannelFlowOperator<S, T>(
    @JvmField protected val p: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    /*
     * Changes collecting context to a current one (on collect) only when buffer is not used
     */
    override suspend fun collect(collector: FlowCollector<T>) {
        // The fast paths apply only when no buffer was requested; any explicit capacity always
        // goes through a channel.
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val collectContext = coroutineContext
            val newContext = collectContext + context // compute resulting collect context
            // #1: If the resulting context happens to be the same as it was -- delegate to upstream with the same context
            if (newContext == collectContext)
                // The context is unchanged, so the upstream runs directly in the caller's
                // coroutine.
                return l(collector)
            // #2: Do not create a separate dispatcher, but only wrap collector if the dispatcher is the same
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor])
                // Only non-dispatcher elements differ: run upstream in newContext without
                // dispatching, and emit back in the collector's context, with no channel.
                return collectWithContextUndispatched(collector, newContext)
        }
        // slow-path: fall back to ChannelFlow's collect
        super.collect(collector)
    }

    /**
     * Collects the upstream and applies the operator in the current context.
     */
    protected abstract suspend fun l(collector: FlowCollector<T>)

    /**
     * When a channel is used, emissions are sent into the producer's channel.
     */
    override suspend fun collectTo(scope: ProducerScope<T>) =
        l(SendingCollector(scope))

    // Collects upstream in newContext while emitting in the original collect context
    private suspend fun collectWithContextUndispatched(collector: FlowCollector<T>, newContext: CoroutineContext) {
        withContextUndispatched(newContext, collector.withUndispatchedContextCollector(coroutineContext), block = {
            l(it)
        })
    }

    override fun toString(): String {
        return "$p -> ${super.toString()}"
    }
}
