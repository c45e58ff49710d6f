// Small working replacement for ML Kit's translation (not served here). Models come through
// RemoteModelManager: a download needs a network and, where Wi-Fi is required and the device is not on
// Wi-Fi, stays pending and never settles (it does not resume on a later Wi-Fi). Translating itself
// is a plain stand-in, since no served package translates: it marks the text with the target language.
package com.google.mlkit.nl.translate

import android.app.ActivityThread
import android.content.Context
import android.net.ConnectivityManager
import com.google.android.gms.tasks.Task
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModel
import com.google.mlkit.common.model.RemoteModelManager

object TranslateLanguage {
  const val ENGLISH = "en"

  private val languages = ("af ar be bg bn ca cs cy da de el en eo es et fa fi fr ga gl gu he hi hr ht hu id is it " +
    "ja ka kn ko lt lv mk mr ms mt nl no pl pt ro ru sk sl sq sv sw ta te th tl tr uk ur vi zh").split(" ").toSet()

  @JvmStatic
  fun fromLanguageTag(tag: String) = tag.takeIf { it in languages }
}

data class TranslateRemoteModel(val language: String) : RemoteModel()

class TranslatorOptions private constructor(val sourceLanguage: String, val targetLanguage: String) {
  class Builder {
    private var source = ""
    private var target = ""

    fun setSourceLanguage(language: String) = apply { source = language }

    fun setTargetLanguage(language: String) = apply { target = language }

    fun build() = TranslatorOptions(source, target)
  }
}

object Translation {
  @JvmStatic
  fun getClient(options: TranslatorOptions) = Translator(options)
}

class Translator internal constructor(private val options: TranslatorOptions) {
  private var closed = false

  fun downloadModelIfNeeded(conditions: DownloadConditions): Task<Void?> {
    val task = Task<Void?>()
    val models = RemoteModelManager.getInstance().models
    val needed = listOf(options.sourceLanguage, options.targetLanguage)
      .filter { it != TranslateLanguage.ENGLISH }
      .map(::TranslateRemoteModel)
    if (models.containsAll(needed)) return task.settle(null)
    val connectivity = ActivityThread.currentApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = connectivity.activeNetworkInfo
    if (network?.isConnected != true) return task.settle(null, IllegalStateException("No network to download the model."))
    if (conditions.isWifiRequired && network.type != ConnectivityManager.TYPE_WIFI) return task
    // Marks the models downloaded at once; ML Kit downloads them in the background.
    models += needed
    return task.settle(null)
  }

  fun translate(text: String): Task<String> = Task<String>().apply {
    if (closed) settle(null, IllegalStateException("Translator is closed.")) else settle("[${options.targetLanguage}] $text")
  }

  fun close() {
    closed = true
  }
}
