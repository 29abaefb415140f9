package util

import androidx.lifecycle.Observer
import cb.Event

/** Calls [onEvent] once per [Event]. */
class EventObserver<T>(private val onEvent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(value: Event<T>) {
        value.getContentIfNotHandled()?.let(onEvent)
    }
}
