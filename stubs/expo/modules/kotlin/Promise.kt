// Stand-in for the Expo modules runtime's Promise (the host that loads the module is not here):
// what the host hands to an async function, settled with resolve or reject.
package expo.modules.kotlin

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, cause: Throwable?)
}
