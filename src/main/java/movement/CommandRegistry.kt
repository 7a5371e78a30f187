/*
 * Maps a command class to a list of creator functions. create tries them in registration order
 * with the given arguments and returns the first result that is a ScriptCommand. It throws if the
 * class has no entry or no creator succeeds.
 */
package movement

import kotlin.reflect.KClass

class CommandRegistry {
    private val creators = mutableMapOf<KClass<*>, MutableList<(Array<out Any>) -> Any>>()

    fun register(id: KClass<*>, creatorFunc: (Array<out Any>) -> Any) {
        creators.getOrPut(id) { mutableListOf() }.add(creatorFunc)
    }

    fun create(id: KClass<*>, vararg args: Any): ScriptCommand {
        val funcs = creators[id] ?: throw NoSuchElementException("Unregistered type: $id")
        for(f in funcs) {
            try {
                val r = f(args) as ScriptCommand;
                // typeKey records the requested key, which can differ from the created instance's
                // own class.
                r.typeKey = id;
                return r;
            } catch(_: Exception) {
            } catch(_: Error) {}
        }
         throw NoSuchElementException("Unregistered constructor for $id")
    }
}
