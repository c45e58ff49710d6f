// Stand-in for the Expo modules runtime's Module and ModuleDefinition builder (the host that loads
// the module is not here): it keeps the module's name, its async functions by name, callable with a
// list of arguments and a Promise, and its OnDestroy block, so that a host can run them.
@file:Suppress("FunctionName", "UNCHECKED_CAST")

package expo.modules.kotlin.modules

import expo.modules.kotlin.Promise

abstract class Module {
  abstract fun definition(): ModuleDefinitionBuilder
}

class ModuleDefinitionBuilder {
  var name = ""
  val functions = mutableMapOf<String, (List<Any?>, Promise) -> Unit>()
  var onDestroy: () -> Unit = {}

  fun Name(name: String) {
    this.name = name
  }

  fun AsyncFunction(name: String, body: (Promise) -> Any?) {
    functions[name] = { _, promise -> body(promise) }
  }

  fun <P0, P1> AsyncFunction(name: String, body: (P0, P1, Promise) -> Any?) {
    functions[name] = { args, promise -> body(args[0] as P0, args[1] as P1, promise) }
  }

  fun <P0, P1, P2> AsyncFunction(name: String, body: (P0, P1, P2, Promise) -> Any?) {
    // Casts are unchecked; Expo converts and checks arguments against the declared types.
    functions[name] = { args, promise -> body(args[0] as P0, args[1] as P1, args[2] as P2, promise) }
  }

  fun OnDestroy(body: () -> Unit) {
    onDestroy = body
  }
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block)
