// Small working replacement for Google Play services Tasks (not served here): a Task settles once,
// and its listeners run on the main looper, also when they are added after it settled.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnSuccessListener<T> {
  fun onSuccess(result: T)
}

fun interface OnFailureListener {
  fun onFailure(e: Exception)
}

class Task<T> {
  private val main = Handler(Looper.getMainLooper())
  private val listeners = mutableListOf<() -> Unit>()
  private var settled = false
  private var result: T? = null
  private var error: Exception? = null

  fun addOnSuccessListener(listener: OnSuccessListener<in T>) = listen {
    @Suppress("UNCHECKED_CAST")
    if (error == null) listener.onSuccess(result as T)
  }

  fun addOnFailureListener(listener: OnFailureListener) = listen { error?.let(listener::onFailure) }

  private fun listen(listener: () -> Unit): Task<T> {
    if (settled) main.post(listener) else listeners += listener
    return this
  }

  internal fun settle(value: T?, failure: Exception? = null): Task<T> {
    // A repeat settle is ignored; Play services' setResult throws on a completed task.
    if (settled) return this
    settled = true
    result = value
    error = failure
    listeners.forEach { main.post(it) }
    listeners.clear()
    return this
  }
}

object Tasks {
  /** Succeeds when every task succeeds, fails with the first failure. */
  fun whenAll(tasks: Collection<Task<*>>): Task<Void?> {
    val all = Task<Void?>()
    var left = tasks.size
    if (left == 0) all.settle(null)
    tasks.forEach { task ->
      task.addOnSuccessListener { if (--left == 0) all.settle(null) }
      task.addOnFailureListener { all.settle(null, it) }
    }
    return all
  }
}
