/*
 * Exposes on-device translation to the Expo JavaScript side, using ML Kit language identification,
 * translation and model management. Each async function posts its work to the main thread and
 * wraps its promise in an Operation, which settles the promise once, rejects it after 90 seconds,
 * and frees the identifier and translator it holds. Translators are cached per source:target pair
 * in a map shared by all calls. A translator is leased through translator() and given back by the
 * Operation's release hook, which closes it after a minute of disuse. The pending and warm
 * collections are changed only inside main-thread posts and task listeners.
 */
package expo.modules.aroundtranslation

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.google.mlkit.nl.languageid.LanguageIdentifier
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.Translator
import com.google.mlkit.nl.translate.TranslatorOptions
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class AroundTranslationModule : Module() {
  /**
   * users counts Operations currently holding the client; generation changes on every lease and
   * release, so a delayed close can tell whether anything happened after it was scheduled.
   */
  private class WarmTranslator(val client: Translator) {
    var generation = 0
    var users = 0
  }

  /**
   * Construction registers the Operation in pending and arms the timeout, so it must happen on the
   * main thread before any asynchronous work starts.
   */
  private inner class Operation(val promise: Promise) {
    private val timeout = Runnable { fail("E_MODEL_DOWNLOAD", "Language unavailable. Connect to Wi-Fi and retry.") }

    /**
     * The first of result, failure, timeout or destroy sets this, and every later settle or
     * listener becomes a no-op.
     */
    var done = false
    var identifier: LanguageIdentifier? = null
    var releaseTranslator: (() -> Unit)? = null
    var translator: Translator? = null

    init {
      pending += this
      main.postDelayed(timeout, 90_000)
    }

    fun finish(value: Any?) {
      if (done) return
      dispose()
      promise.resolve(value)
    }

    fun fail(code: String = "E_TRANSLATION", message: String = "Translation unavailable.") {
      if (done) return
      dispose()
      promise.reject(code, message, null)
    }

    private fun dispose() {
      done = true
      main.removeCallbacks(timeout)
      identifier?.close()
      // Clearing the hook after calling it keeps a translator lease from being returned twice.
      releaseTranslator?.invoke()
      releaseTranslator = null
      translator = null
      pending -= this
    }
  }

  private val main = Handler(Looper.getMainLooper())
  private val pending = mutableSetOf<Operation>()
  private val warm = mutableMapOf<String, WarmTranslator>()

  /**
   * Returns null for tags that ML Kit translation does not support, and callers report that as
   * unsupported.
   */
  private fun language(tag: String) = TranslateLanguage.fromLanguageTag(if (tag == "fil") "tl" else tag)

  /**
   * Example: the first en:es lease gives users=1 and generation=1. The release makes users=0 and
   * generation=2, then schedules a check for generation 2. If another call leases the client
   * within the minute, generation becomes 3, the check fails, and the client stays open.
   */
  private fun translator(source: String, target: String, op: Operation): Translator {
    val key = "$source:$target"
    val item = warm.getOrPut(key) {
      WarmTranslator(
        Translation.getClient(
          TranslatorOptions.Builder().setSourceLanguage(source).setTargetLanguage(target).build(),
        ),
      )
    }
    item.users += 1
    item.generation += 1
    op.releaseTranslator = {
      item.users -= 1
      item.generation += 1
      val generation = item.generation
      // Close the translator after a minute unless it was reused in the meantime.
      main.postDelayed({
        // The identity check skips clients that were already evicted or replaced under the same
        // key, so they are not closed twice.
        if (item.users == 0 && item.generation == generation && warm[key] === item) {
          warm.remove(key)
          item.client.close()
        }
      }, 60_000)
    }
    // Keep at most two cached translators, evicting idle ones first.
    warm.toMap().forEach { (candidate, value) ->
      if (warm.size > 2 && value.users == 0) {
        warm.remove(candidate)
        value.client.close()
      }
    }
    return item.client
  }

  private fun conditions(wifiOnly: Boolean) = DownloadConditions.Builder()
    .apply { if (wifiOnly) requireWifi() }
    .build()

  override fun definition() = ModuleDefinition {
    Name("AroundTranslation")

    AsyncFunction("translateAsync") { text: String, target: String, wifiOnly: Boolean, promise: Promise ->
      main.post {
        val op = Operation(promise)
        val targetLanguage = language(target)
        // Text over 12,000 characters is rejected with the default E_TRANSLATION before any ML Kit
        // call.
        if (text.length > 12_000) return@post op.fail()
        if (targetLanguage == null) return@post op.finish(mapOf("status" to "unsupported"))
        if (text.isBlank()) return@post op.finish(mapOf("status" to "same", "text" to text))
        val identifier = LanguageIdentification.getClient().also { op.identifier = it }
        identifier.identifyLanguage(text).addOnSuccessListener detect@{ tag ->
          if (op.done) return@detect
          val source = language(tag)
          // This test comes before the null check so that undetermined text reports unknown rather
          // than unsupported.
          if (tag == "und") return@detect op.finish(mapOf("status" to "unknown"))
          if (source == null) return@detect op.finish(mapOf("status" to "unsupported", "source" to tag))
          if (source == targetLanguage) return@detect op.finish(mapOf("status" to "same", "text" to text))
          // A lease is taken only once a real translation is needed, so same-language text never
          // creates a client.
          val client = translator(source, targetLanguage, op).also { op.translator = it }
          client.downloadModelIfNeeded(conditions(wifiOnly)).addOnSuccessListener model@{
            // The timeout may have fired during the download; by then the lease has already been
            // released.
            if (op.done) return@model
            client.translate(text)
              .addOnSuccessListener { translated ->
                op.finish(mapOf("status" to "translated", "text" to translated, "source" to source))
              }
              .addOnFailureListener { op.fail() }
          }.addOnFailureListener { op.fail("E_MODEL_DOWNLOAD", "Language download unavailable. Connect to Wi-Fi and retry.") }
        }.addOnFailureListener { op.fail() }
      }
    }

    AsyncFunction("prepareAsync") { target: String, wifiOnly: Boolean, promise: Promise ->
      main.post {
        val op = Operation(promise)
        val targetLanguage = language(target) ?: return@post op.fail("E_UNSUPPORTED", "Language is not supported on this device.")
        // English is the source here, so an English target needs no model.
        if (targetLanguage == TranslateLanguage.ENGLISH) return@post op.finish(true)
        val client = translator(TranslateLanguage.ENGLISH, targetLanguage, op).also { op.translator = it }
        client.downloadModelIfNeeded(conditions(wifiOnly))
          .addOnSuccessListener { op.finish(true) }
          .addOnFailureListener { op.fail("E_MODEL_DOWNLOAD", "Language download unavailable. Connect to Wi-Fi and retry.") }
      }
    }

    AsyncFunction("downloadedAsync") { promise: Promise ->
      main.post {
        val op = Operation(promise)
        RemoteModelManager.getInstance().getDownloadedModels(TranslateRemoteModel::class.java)
          .addOnSuccessListener { models -> op.finish(models.map { it.language }.sorted()) }
          .addOnFailureListener { op.fail() }
      }
    }

    AsyncFunction("deleteModelsAsync") { promise: Promise ->
      main.post {
        val op = Operation(promise)
        // Only idle clients are closed; clients in use stay cached until their Operations release
        // them.
        warm.values.filter { it.users == 0 }.forEach { it.client.close() }
        warm.entries.removeAll { it.value.users == 0 }
        val manager = RemoteModelManager.getInstance()
        manager.getDownloadedModels(TranslateRemoteModel::class.java)
          .addOnSuccessListener models@{ models ->
            if (op.done) return@models
            // whenAll fails if any single delete fails; an empty model list resolves true.
            Tasks.whenAll(models.map { manager.deleteDownloadedModel(it) })
              .addOnSuccessListener { op.finish(true) }
              .addOnFailureListener { op.fail() }
          }
          .addOnFailureListener { op.fail() }
      }
    }

    OnDestroy {
      main.post {
        // The loop runs over a copy because fail removes each Operation from pending. The cached
        // clients are then closed whatever their users count.
        pending.toList().forEach { it.fail("E_CANCELLED", "Translation closed.") }
        warm.values.forEach { it.client.close() }
        warm.clear()
      }
    }
  }
}
