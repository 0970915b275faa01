/*
 * Drives MainActivity through Robolectric as a user would: it types into the plot fields, clicks
 * radio buttons, the check box and links, then reads the results and unit labels back as text.
 * Results are asserted straight after each edit, with no waiting, except in the share flow, which
 * needs the main looper advanced. Started activities are taken from the shadow activity in launch
 * order. The last three tests call the calculate methods directly, with zero tolerance, to pin
 * band edges exactly.
 */
package mv.codeworks.nihaz.buildingheightcalculator

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * A field initializer, so JUnit's new instance per test gives every test a fresh activity that
     * has already been created, started and resumed.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    /**
     * Results are asserted right after this call, so the activity must recompute synchronously
     * when text changes.
     */
    private fun type(id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    private fun shown(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    private fun typePlot(area: String, length: String, roadWidth: String) {
        type(R.id.plotAreaEditText, area)
        type(R.id.plotLengthEditText, length)
        type(R.id.accessRoadWidthEditText, roadWidth)
    }

    private fun unitLabels() = listOf(R.id.heightBasedOnPlotUnitLbl, R.id.heightBasedOnAvgWidthUnitLbl,
        R.id.heightBasedOnAccRdWidthUnitLbl, R.id.maxHeightUnitTxt).map { shown(it) }

    /**
     * Order is plot area, average width, access road, then maximum; the maximum is the smallest of
     * the first three, e.g. 24.45 from 24.45, 29.669 and 26.4.
     */
    private fun results() = listOf(R.id.plotAreaBasedHeightTxt, R.id.averagePlotWidthHeightTxt,
        R.id.widthAccessRoadHeightTxt, R.id.maxAllowableHeightTxt).map { shown(it) }

    @Test
    fun opensWithActionBarInMetersAndParamsHidden() {
        assertNotNull(activity.supportActionBar)
        assertTrue(activity.findViewById<RadioButton>(R.id.radioMeters).isChecked)
        assertEquals(List(4) { "meters" }, unitLabels())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.paramsTxt).visibility)
    }

    @Test
    fun typingRecalculatesHeightsInMeters() {
        typePlot("60", "10", "3")

        assertEquals(listOf("24.45", "29.669", "26.4", "24.45"), results())
        assertTrue(shown(R.id.paramsTxt).startsWith("Plot: 60.0 sqm | Plot length: 10.0 m | Width Acc. Rd: 3.0 m"))
    }

    @Test
    fun feetReadsTheTypedNumbersAsFeetUntilMetersIsChosen() {
        click(R.id.radioInch)
        type(R.id.accessRoadWidthEditText, "5")
        // 5 ft is 1.524 m, which lies in the 9.0 m road band, and 9.0 m shown in feet is 29.528.
        assertEquals("29.528", shown(R.id.widthAccessRoadHeightTxt))

        typePlot("600", "30", "8")

        assertEquals(List(4) { "feet" }, unitLabels())
        // Results are shown in feet: 100.0 ft is the 30.48 m cap and 86.614 ft is 26.4 m.
        assertEquals(listOf("74.805", "100.0", "86.614", "74.805"), results())
        assertTrue(shown(R.id.paramsTxt).startsWith("Plot: 600.0 sqft | Plot length: 30.0 ft | Width Acc. Rd: 8.0 ft"))

        click(R.id.radioMeters)

        assertEquals(List(4) { "meters" }, unitLabels())
        // The same typed numbers are now read as meters, 600 sqm and an 8 m road, so every result
        // reaches 45.0.
        assertEquals(List(4) { "45.0" }, results())
    }

    @Test
    fun checkBoxAppliesTwelveThenFifteenFromTheBandsEnd() {
        typePlot("74", "10", "1")
        // A 1 m road is below the lowest band, so the road height starts at 0.0.
        assertEquals("0.0", shown(R.id.widthAccessRoadHeightTxt))

        click(R.id.checkBox)
        assertEquals("12.0", shown(R.id.widthAccessRoadHeightTxt))
        assertEquals("12.0", shown(R.id.maxAllowableHeightTxt))

        // A slightly larger plot moves the check-box height from 12.0 to 15.0; unchecking drops it
        // back to the band value.
        type(R.id.plotAreaEditText, "74.324")
        assertEquals("15.0", shown(R.id.widthAccessRoadHeightTxt))

        click(R.id.checkBox)
        assertEquals("0.0", shown(R.id.widthAccessRoadHeightTxt))
    }

    @Test
    fun shareWritesSnapshotAndStartsChooser() {
        typePlot("60", "10", "3")
        click(R.id.shareBtn)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.paramsTxt).visibility)
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.contains("select_content") })

        // The chooser is read after advancing the main looper 500 ms, so the posted share work has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share image via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        val file = File(activity.externalCacheDir, "logicchip.png")
        assertEquals(Uri.fromFile(file), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // Bytes 1 to 3 of the PNG signature spell PNG, so this checks that the snapshot was
        // encoded as PNG.
        assertEquals("PNG", String(file.readBytes(), 1, 3, Charsets.US_ASCII))

        // Pausing and resuming hides the parameter text again after the share made it visible for
        // the snapshot.
        controller.pause().resume()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.paramsTxt).visibility)
    }

    @Test
    fun phoneNumbersOpenTheDialer() {
        for ((id, number) in listOf(R.id.phoneNumOne to "tel:5550100", R.id.phoneNum2 to "tel:5550101")) {
            click(id)
            val call = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_DIAL, call.action)
            assertEquals(Uri.parse(number), call.data)
        }
    }

    @Test
    fun linksOpenTheBrowser() {
        for ((id, url) in listOf(R.id.instaHandleImg to "https://www.instagram.com/example_account/",
                R.id.devTxt to "https://developer.example")) {
            click(id)
            val browse = shadowOf(activity).nextStartedActivity
            // The browser category is carried by the intent's selector, not the intent itself,
            // while the URI is checked on the outer intent.
            assertTrue(browse.selector!!.hasCategory(Intent.CATEGORY_APP_BROWSER))
            assertEquals(Uri.parse(url), browse.data)
        }
    }

    @Test
    fun blankOrLoneDotFieldKeepsItsLastValue() {
        typePlot("60", "10", "3")
        type(R.id.plotAreaEditText, "")
        // The empty area field leaves the area at 60, so only the average-width height changes
        // with the new 20 m length.
        type(R.id.plotLengthEditText, "20")

        assertEquals("24.45", shown(R.id.plotAreaBasedHeightTxt))
        assertEquals("8.317", shown(R.id.averagePlotWidthHeightTxt))

        for (id in listOf(R.id.plotAreaEditText, R.id.plotLengthEditText, R.id.accessRoadWidthEditText)) type(id, ".")
        // A lone dot in every field is ignored like a blank, so all four results keep their
        // previous values.
        assertEquals(listOf("24.45", "8.317", "26.4", "8.317"), results())
    }

    @Test
    fun plotAreaAndAverageWidthCapAt30Point48Then45From3000Sqft() {
        // Just below the step between these two areas both heights cap at 30.48; just above it
        // they reach 45.0.
        assertEquals(30.48, activity.calculateHeightBasedOnPlotArea(278.7, 10.0, 3.0), 0.0)
        assertEquals(45.0, activity.calculateHeightBasedOnPlotArea(278.715898, 10.0, 3.0), 0.0)
        assertEquals(30.48, activity.calculateHeightBasedOnAvgPlotWidth(278.7, 10.0, 3.0), 0.0)
        assertEquals(45.0, activity.calculateHeightBasedOnAvgPlotWidth(278.715898, 10.0, 3.0), 0.0)
    }

    @Test
    fun roadWidthBandsAndCheckBoxOnlyRaiseTheHeight() {
        val bands = listOf(1.219 to 0.0, 1.22 to 9.0, 1.524 to 9.0, 1.829 to 19.2, 3.048 to 26.4,
            3.049 to 30.48, 7.619 to 30.48, 7.62 to 45.0)
        for ((width, height) in bands) {
            assertEquals("width $width", height, activity.calculateHeightBasedOnWidthAccessRoad(60.0, 10.0, width, false), 0.0)
        }
        // With the box ticked, a small plot on a 1 m road still gets 0.0, and a road in the 26.4
        // band keeps 26.4.
        assertEquals(0.0, activity.calculateHeightBasedOnWidthAccessRoad(55.73, 10.0, 1.0, true), 0.0)
        assertEquals(26.4, activity.calculateHeightBasedOnWidthAccessRoad(80.0, 10.0, 3.0, true), 0.0)
    }
}
