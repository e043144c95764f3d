/*
 * Coroutine dispatcher base that keeps a lazily created ring-buffer queue of tasks plus a use
 * counter. Tasks are added with enqueue and run one at a time, first in first out, by
 * processNextTask on the caller's thread. The counter starts a shutdown once it drops to zero
 * after any bounded use has been registered.
 */
package unnamed

import kotlinx.coroutines.CoroutineDispatcher

abstract class EventLoop : CoroutineDispatcher() {

    private var queue: TaskQueue<QueuedTask<*>>? = null

    open fun shutdown() {
    }

    private var useCount = 0L
    private var shutdownRequested = false

    fun enqueue(task: QueuedTask<*>) {
        var queue = this.queue
        if (queue == null) {
            queue = TaskQueue()
            this.queue = queue
        }
        // ring buffer: store at tail, double the capacity once tail catches up with head
        val elements = queue.elements
        elements[queue.tail] = task
        // Masking only wraps correctly while elements.size is a power of two; doubling keeps it
        // one if the first size was one.
        val mask = elements.size - 1
        queue.tail = (queue.tail + 1) and mask

        // Example: capacity 4 and head 2. The write at slot 1 moves tail to 2, so slots 2..3 are
        // copied to 0..1 and slots 0..1 to 2..3. Then head is 0, tail is 4 and the capacity is 8.
        if (queue.head == queue.tail) {
            val capacity = elements.size
            val buffer: Array<Any?> = arrayOfNulls(capacity shl 1)
            elements.copyInto(buffer, 0, queue.head, capacity)
            elements.copyInto(buffer, capacity - queue.head, 0, queue.head)
            queue.elements = buffer
            queue.head = 0
            queue.tail = capacity
        }
    }

    fun processNextTask() : Boolean {
        val queue = this.queue ?: return false
        var next: QueuedTask<*>? = null
        val head = queue.head
        if (head != queue.tail) {
            val elements = queue.elements
            val element = elements[head]
            // Clears the slot so the buffer holds no reference to a task already taken.
            elements[head] = null
            queue.head = (head + 1) and (elements.size - 1)
            next = element as QueuedTask<*>
        }
        if (next != null) {
            next.run()
            return true
        }
        return false
    }

    fun incrementUseCount(unbounded: Boolean) {
        useCount += useCountUnit(unbounded)
        if (!unbounded) {
            // Only a bounded use arms the shutdown; a loop with only unbounded uses never shuts
            // down from the counter.
            shutdownRequested = true
        }
    }

    fun decrementUseCount(unbounded: Boolean) {
        useCount -= useCountUnit(unbounded)
        // Example: one unbounded plus one bounded use gives 4294967297. Releasing the bounded one
        // leaves 4294967296 and returns here; releasing the unbounded one reaches 0 and calls
        // shutdown.
        if (useCount > 0) return

        if (shutdownRequested) shutdown()
    }

    // unbounded uses are counted in the upper 32 bits
    fun useCountUnit(unbounded: Boolean) =
        if (unbounded) (1L shl 32) else 1L

    /**
     * True while at least one unbounded use is counted, since a single unit is 1 shl 32.
     */
    val hasUnitCount: Boolean get() = useCount >= useCountUnit(true)
}
