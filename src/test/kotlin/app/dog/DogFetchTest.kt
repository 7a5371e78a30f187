/*
 * Plays the grandpa and dog fetch scene frame by frame in the main screen's village and checks how
 * it runs. A listener on the life part's events records the fetch events in the order they fire.
 * Each frame also records which script the dog runs and the step its command queue is on. Linked
 * sets keep these in first-seen order and drop repeats, so each script and step appears once.
 */
package app.dog

import android.os.Looper
import app.grandpa.VillageLandscape
import app.main.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import events.EventListeners
import yo.app.AppTest
import yo.app.R
import kotlin.random.Random

class DogFetchTest : AppTest() {
    @Test
    fun grandpaThrowsTheStickTillTheSausagesRunOutThenPetsTheDogWhichRetreats() {
        val activity = launchMain().get()
        shadowOf(Looper.getMainLooper()).idle()
        val village = (activity.supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment).landscapeView.landscape as VillageLandscape
        val life = village.getLifePart()
        val events = ArrayList<String>()
        val types = listOf("dog_fetch", "dog_fetch_start", "dog_fetch_sausage", "dog_fetch_jump", "dog_fetch_throwover_start", "dog_fetch_go_to_initial",
            "dog_fetch_pet", "dog_fetch_finish")
        val listener = object : EventListeners.EventListener<EventListeners.Event> {
            override fun onEvent(event: EventListeners.Event) {
                events.add(event.type)
            }
        }
        types.forEach { life.events.addListener(it, listener) }
        val dogSteps = LinkedHashSet<String>()
        val dogScripts = LinkedHashSet<String>()

        // A fixed seed makes the scene's random choices the same on every run, so the asserted
        // event order holds.
        life.random = Random(5) // a game that opens with a sausage round, the dog being far from grandpa
        val scene = life.startScene("grandpa_dog_play")
        var time = 0f
        // The scene ends when the life part moves on to another scene. The 200 s bound, about 6000
        // ticks at 30 frames a second, fails a scene that never ends.
        while (life.scene === scene) {
            assertTrue("still playing after ${time}s", time < 200f)
            village.tick(1 / 30f)
            time += 1 / 30f
            life.world.dog.currentScript?.let { dog ->
                dogScripts.add(dog.javaClass.simpleName)
                dog.getCommandQueue().current()?.describe()?.let { dogSteps.add(it) }
            }
        }

        assertEquals(listOf("dog_fetch", "dog_fetch_start", "dog_fetch_sausage"), events.take(3))
        // each throw over takes a sausage's round; the dog fetches the stick each time
        assertTrue(events.toString(), events.count { it == "dog_fetch_throwover_start" } >= 3)
        assertTrue(dogSteps.toString(), dogSteps.containsAll(listOf("eatSausage", "takeStick", "putStick", "pet")))
        // Only the first pet and the first finish are checked, in that order. The script list then
        // shows the dog switched from fetching to retreating, and with that done it has no script
        // and grandpa is hidden.
        assertEquals(listOf("dog_fetch_pet", "dog_fetch_finish"), events.filter { it == "dog_fetch_pet" || it == "dog_fetch_finish" }.take(2))
        assertEquals(listOf("DogFetch", "DogRetreat"), dogScripts.toList())
        assertEquals(null, life.world.dog.currentScript)
        assertFalse(life.grandpa.isVisible)
    }
}
