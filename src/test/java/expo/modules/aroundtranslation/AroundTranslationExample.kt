// The example that does the host's part, under Robolectric: it creates the module that
// expo-module.config.json registers, calls a function for each line on standard input, such as
// `translateAsync ["Bonjour tout le monde", "en", false]`, prints how its promise settles, and at the
// end of input destroys the module. It is started by main, not by Surefire.
package expo.modules.aroundtranslation

import android.os.Looper
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import java.io.File
import kotlin.system.exitProcess
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AroundTranslationExample {
  @Test
  fun run() {
    // The path is relative, so this must run from the module root; only the first class under
    // android.modules is created.
    val config = JSONObject(File("expo-module.config.json").readText())
    val module = Class.forName(config.getJSONObject("android").getJSONArray("modules").getString(0))
      .getDeclaredConstructor().newInstance() as Module
    val definition = module.definition()
    val looper = shadowOf(Looper.getMainLooper())
    System.`in`.bufferedReader().forEachLine { line ->
      val name = line.substringBefore(' ').trim()
      val function = definition.functions[name]
      // A blank line has an empty name and is skipped without an error line.
      if (function == null) {
        if (name.isNotEmpty()) println("error: ${definition.name} has no function '$name'")
        return@forEachLine
      }
      try {
        // A line with no space gets "[]", so a function can be called with no arguments.
        val args = JSONArray(line.substringAfter(' ', "[]"))
        function((0 until args.length()).map(args::get), printing(name))
      } catch (e: Exception) {
        println("error: $name: $e")
      }
      // Task listeners are posted to the main looper, so the promise settles here, before the next
      // line is read.
      looper.idle()
    }
    // Destroying only after input ends lets calls still waiting, such as Wi-Fi downloads, settle
    // as cancelled.
    definition.onDestroy()
    looper.idle()
  }

  private fun printing(name: String) = object : Promise {
    override fun resolve(value: Any?) = println("$name resolved $value")

    override fun reject(code: String, message: String?, cause: Throwable?) = println("$name rejected $code: $message")
  }

  companion object {
    @JvmStatic
    fun main(args: Array<String>) {
      val result = JUnitCore().run(AroundTranslationExample::class.java)
      result.failures.forEach { System.err.println(it.trace) }
      // Robolectric's main thread would keep the process alive.
      exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
  }
}
