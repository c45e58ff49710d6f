/*
 * Tests AroundTranslationModule the way a host would, by calling its async functions through the
 * definition's function map with a Promise that records each settlement. Promises settle only when
 * the main looper runs, because every Task listener is posted there, so most checks go through
 * call, which idles the looper before returning. Network loss is simulated through Robolectric's
 * ConnectivityManager shadow, and the private translator cache is read by reflection.
 */
package expo.modules.aroundtranslation

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import expo.modules.kotlin.Promise
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AroundTranslationModuleTest {
  /**
   * JUnit builds a new instance for each test, so each test gets its own module and translator
   * cache; downloaded models are still shared.
   */
  private val module = AroundTranslationModule()
  private val definition = module.definition()
  private val looper = shadowOf(Looper.getMainLooper())
  private val french = "Bonjour tout le monde, comment allez-vous aujourd'hui ?"
  private val german = "Guten Morgen, wie geht es dir heute? Ich hoffe, alles ist gut."

  /** Calls a function as the host does; the list gathers what its promise resolved or the rejection's code. */
  private fun start(name: String, vararg args: Any): List<Any?> {
    val settled = mutableListOf<Any?>()
    // getValue throws if the module defines no function with this name.
    definition.functions.getValue(name)(args.toList(), object : Promise {
      override fun resolve(value: Any?) { settled += value }
      override fun reject(code: String, message: String?, cause: Throwable?) { settled += code }
    })
    // The same mutable list is returned, so settlements that happen after the call, such as on
    // destroy or timeout, still show up in it.
    return settled
  }

  private fun call(name: String, vararg args: Any) = start(name, *args).also { looper.idle() }

  /**
   * Matches how Translator.translate marks text: French text to "en" comes back as "[en]
   * Bonjour…", with the detected source added.
   */
  private fun translated(text: String, target: String, source: String) =
    listOf(mapOf("status" to "translated", "text" to "[$target] $text", "source" to source))

  private fun disconnect() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network, downloadModelIfNeeded fails unless all the needed models are already
    // kept.
    shadowOf(connectivity).setActiveNetworkInfo(null)
  }

  /**
   * Keys are source:target pairs such as "fr:en".
   */
  @Suppress("UNCHECKED_CAST")
  private fun cached() = (AroundTranslationModule::class.java.getDeclaredField("warm").apply { isAccessible = true }
    .get(module) as Map<String, Any>).keys

  @Before
  fun forgetModels() {
    call("deleteModelsAsync") // the stand-in keeps models for the whole process
  }

  @Test
  fun translatesIntoTheTarget() {
    assertEquals(translated(french, "en", "fr"), call("translateAsync", french, "en", false))
    assertEquals(translated(german, "en", "de"), call("translateAsync", german, "en", false))
  }

  @Test
  fun preparesModelsThatTranslateOffline() {
    // English needs no model, so preparing it succeeds without a download.
    assertEquals(listOf(true, true), call("prepareAsync", "fr", false) + call("prepareAsync", "en", false))
    disconnect()
    assertEquals(translated(french, "en", "fr"), call("translateAsync", french, "en", false))
    // "xx" is not a known language, so fromLanguageTag yields null.
    assertEquals(listOf("E_UNSUPPORTED"), call("prepareAsync", "xx", false))
  }

  @Test
  fun listsDownloadedLanguagesSorted() {
    call("prepareAsync", "fr", false)
    call("prepareAsync", "de", false)
    assertEquals(listOf(listOf("de", "fr")), call("downloadedAsync"))
  }

  @Test
  fun deletesEveryModel() {
    call("prepareAsync", "fr", false)
    call("prepareAsync", "de", false)
    assertEquals(listOf(true), call("deleteModelsAsync"))
    assertEquals(listOf(emptyList<String>()), call("downloadedAsync"))
  }

  @Test
  fun destroyCancelsWaitingCalls() {
    // With the last argument true, the download waits for Wi-Fi, which the emulated network does
    // not give, so neither promise settles.
    val waiting = listOf(call("translateAsync", french, "en", true), call("prepareAsync", "de", true))
    assertEquals(listOf(emptyList<Any>(), emptyList()), waiting)
    definition.onDestroy()
    looper.idle()
    assertEquals(listOf(listOf("E_CANCELLED"), listOf("E_CANCELLED")), waiting)
    assertEquals(emptySet<String>(), cached())
  }

  @Test
  fun answersWithoutTranslating() {
    assertEquals(listOf(mapOf("status" to "same", "text" to "Hello everyone, how are you today?")),
      call("translateAsync", "Hello everyone, how are you today?", "en", false))
    assertEquals(listOf(mapOf("status" to "same", "text" to "  ")), call("translateAsync", "  ", "en", false))
    // Digits give no confident language, so identification answers "und".
    assertEquals(listOf(mapOf("status" to "unknown")), call("translateAsync", "12345 67890", "en", false))
    assertEquals(listOf(mapOf("status" to "unsupported")), call("translateAsync", french, "xx", false))
    // Basque is detected but is not a translation language.
    assertEquals(listOf(mapOf("status" to "unsupported", "source" to "eu")),
      call("translateAsync", "Kaixo, zer moduz zaude gaur? Euskal Herrian bizi naiz.", "en", false))
    // "fil" is expected to reach the translator as "tl".
    assertEquals(translated(french, "tl", "fr"), call("translateAsync", french, "fil", false))
    assertEquals(listOf("E_TRANSLATION"), call("translateAsync", "a".repeat(12_001), "en", false))
  }

  @Test
  fun downloadFailsWithoutNetworkAndTimesOutWaitingForWifi() {
    val waiting = call("translateAsync", german, "en", true)
    disconnect()
    assertEquals(listOf("E_MODEL_DOWNLOAD"), call("prepareAsync", "fr", false))
    // The wait for Wi-Fi is expected to give up at exactly 90 seconds: nothing at 89, a rejection
    // at 90.
    looper.idleFor(Duration.ofSeconds(89))
    assertEquals(emptyList<Any>(), waiting)
    looper.idleFor(Duration.ofSeconds(1))
    assertEquals(listOf("E_MODEL_DOWNLOAD"), waiting)
  }

  @Test
  fun settlesOnceWhenDestroyedInFlight() {
    // start does not idle, so destroy runs while the translation's listeners are still queued; the
    // promise must settle only once.
    val result = start("translateAsync", french, "en", false)
    definition.onDestroy()
    looper.idleFor(Duration.ofSeconds(90))
    assertEquals(listOf("E_CANCELLED"), result)
  }

  @Test
  fun thirdPairEvictsAnIdleTranslator() {
    val waiting = call("translateAsync", german, "en", true) // holds de:en while its download waits for Wi-Fi
    // This fr:en translator is idle, so it is the one the third pair evicts; de:en stays because
    // its call is still waiting.
    call("translateAsync", french, "en", false)
    val spanish = "Buenos días, ¿cómo estás hoy?"
    assertEquals(translated(spanish, "en", "es"), call("translateAsync", spanish, "en", false))
    assertEquals(setOf("de:en", "es:en"), cached())
    assertEquals(emptyList<Any>(), waiting)
  }

  @Test
  fun idleTranslatorClosesAfter60Seconds() {
    call("translateAsync", french, "en", false)
    // An idle translator is expected to close at 60 seconds, and a later call opens a new one.
    looper.idleFor(Duration.ofSeconds(59))
    assertEquals(setOf("fr:en"), cached())
    looper.idleFor(Duration.ofSeconds(1))
    assertEquals(emptySet<String>(), cached())
    assertEquals(translated(french, "en", "fr"), call("translateAsync", french, "en", false))
  }
}
