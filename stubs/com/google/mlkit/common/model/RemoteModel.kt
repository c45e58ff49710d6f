// Small working replacement for ML Kit's model management (not served here): downloaded models are
// kept in memory for the life of the process; English is built in and needs none.
package com.google.mlkit.common.model

import com.google.android.gms.tasks.Task

abstract class RemoteModel

class DownloadConditions private constructor(val isWifiRequired: Boolean) {
  class Builder {
    private var wifi = false

    fun requireWifi() = apply { wifi = true }

    fun build() = DownloadConditions(wifi)
  }
}

class RemoteModelManager private constructor() {
  /**
   * Memory only; ML Kit keeps downloaded models on disk.
   */
  internal val models = mutableSetOf<RemoteModel>()

  fun <T : RemoteModel> getDownloadedModels(type: Class<T>): Task<Set<T>> =
    Task<Set<T>>().settle(models.filterIsInstance(type).toSet())

  fun deleteDownloadedModel(model: RemoteModel): Task<Void?> {
    models -= model
    return Task<Void?>().settle(null)
  }

  companion object {
    private val instance = RemoteModelManager()

    @JvmStatic
    fun getInstance() = instance
  }
}
