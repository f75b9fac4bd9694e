/*
 * Robolectric tests that drive CombinePlayerHelper over a template folder written to the cache
 * directory. Each test builds the helper through helperFor, which gives it a PlayerView and a
 * listener that only records load-ready callbacks. It then calls newPlayer and checks what comes
 * back through its callback. The first test waits for a player to be built from compose.json. The
 * second expects an empty element list to be answered with null before newPlayer returns.
 */
package com.cydelor.edit

import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.player.IPlayerManager
import com.calnonex.component.staticedit.bean.Layer
import com.calnonex.component.staticedit.bean.LayerElement
import com.cydelor.base.BaseEditActivity
import com.cydelor.host.idleUntil
import com.cydelor.slideplayer.module.player.PlayerView
import com.cydelor.slideplayersdk.view.SPSlideView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The editor's player helper over a template folder as the pre-edit page hands it on. */
@RunWith(RobolectricTestRunner::class)
class CombinePlayerHelperTest {
    /**
     * Built and taken through setup() for each test instance, so the activity is resumed before
     * any helper is made with it.
     */
    private val activity = Robolectric.buildActivity(BaseEditActivity::class.java).setup().get()

    /**
     * Only onSlideLoadResReady leaves a trace, as one "loaded" entry. The other callbacks do
     * nothing, so the events list counts load-ready notifications alone.
     */
    private fun helperFor(folder: File, events: MutableList<String>) =
        CombinePlayerHelper(activity, folder.path, PlayerView(activity)).apply {
            setPreviewCallback(object : CombinePlayerHelper.SlidePlayerListener {
                override fun onSlideLoadResReady() { events += "loaded" }
                override fun onSlideError(slideInfo: SPSlideView?, errorCode: Int, errorMssage: String?) = Unit
                override fun onSlideReady() = Unit
                override fun glOnSlidePrepareRender(time: Long) = Unit
                override fun onSlidePlayProgress(current: Long) = Unit
            })
        }

    @Test
    fun `a template folder's trigger is read and the player loads its compose json`() {
        val folder = File(activity.cacheDir, "202").apply { mkdirs() }
        // The 6000 duration written here is what getSlideDuration must report as 6000L at the end
        // of the test.
        File(folder, "compose.json").writeText("""{"width":480,"height":853,"duration":6000}""")
        // An empty JSON object is enough for helper.trigger to be non-null after loading.
        File(folder, "trigger.json").writeText("{}")
        ComponentFactory.get().buildStaticEditComponent()
        val events = mutableListOf<String>()
        val helper = helperFor(folder, events)
        var player: IPlayerManager? = null
        // One element with an empty Layer and the folder's path. The player comes back through the
        // callback later, so the test polls for it below rather than reading it right away.
        helper.newPlayer(listOf(LayerElement(Layer(), folder.path, 0, 0))) { player = it }

        idleUntil("player made") { player != null }
        assertNotNull(helper.trigger)
        // An exact list, so a second load-ready notification or a missing one fails the test.
        assertEquals(listOf("loaded"), events)
        assertEquals(6000L, player!!.getSlideDuration())
    }

    @Test
    fun `no elements give no player`() {
        var answered = false
        // No idling happens between the call and the check, so the null answer has to arrive
        // before newPlayer returns.
        helperFor(activity.cacheDir, mutableListOf()).newPlayer(emptyList()) { assertNull(it); answered = true }
        assert(answered)
    }
}
