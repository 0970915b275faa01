package mv.codeworks.nihaz.buildingheightcalculator

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import java.io.FileOutputStream

class MainActivity : AppCompatActivity() {


    //widget vars
    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    lateinit var mPlotAreaEditText: EditText
    lateinit var mPlotLengthEditText: EditText
    lateinit var mWidthAccessEditText: EditText
    lateinit var mPlotAreaTxt: TextView
    lateinit var mAvgPlotWidthTxt: TextView
    lateinit var mWidthAccessTxt: TextView
    lateinit var mMeterRadioButton: RadioButton
    lateinit var mFeetRadioButton: RadioButton
    lateinit var mCheckbox: CheckBox



    //vars
    var mPlotArea = 0.0
    var mPlotLength = 0.0
    var mWidthAccessRoad = 0.0
    var mIsFoot = false
    var mCondition = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        //FireBase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        //connect Widgets
        mPlotAreaEditText = findViewById(R.id.plotAreaEditText)
        mPlotLengthEditText = findViewById(R.id.plotLengthEditText)
        mWidthAccessEditText= findViewById(R.id.accessRoadWidthEditText)

        mPlotAreaTxt = findViewById(R.id.plotAreaBasedHeightTxt)
        mAvgPlotWidthTxt = findViewById(R.id.averagePlotWidthHeightTxt)
        mWidthAccessTxt = findViewById(R.id.widthAccessRoadHeightTxt)
        mMeterRadioButton = findViewById(R.id.radioMeters)
        mFeetRadioButton = findViewById(R.id.radioInch)
        mCheckbox = findViewById(R.id.checkBox)


        //change meters to feet and vice versa
        mMeterRadioButton.setOnClickListener {
            // Stored inputs keep their typed numbers, so switching units reinterprets them in the
            // new unit rather than converting them.
            mIsFoot = false
            findViewById<TextView>(R.id.heightBasedOnAccRdWidthUnitLbl).text = getString(R.string.meters)
            findViewById<TextView>(R.id.heightBasedOnAvgWidthUnitLbl).text = getString(R.string.meters)
            findViewById<TextView>(R.id.heightBasedOnPlotUnitLbl).text = getString(R.string.meters)
            findViewById<TextView>(R.id.maxHeightUnitTxt).text = getString(R.string.meters)

            //re calculate everything
            calculateEverything()
        }

        mFeetRadioButton.setOnClickListener{
            // Like the meter button, this reinterprets the stored numbers as feet and square feet
            // without changing them.
            mIsFoot = true

            findViewById<TextView>(R.id.heightBasedOnAccRdWidthUnitLbl).text = getString(R.string.feet)
            findViewById<TextView>(R.id.heightBasedOnAvgWidthUnitLbl).text = getString(R.string.feet)
            findViewById<TextView>(R.id.heightBasedOnPlotUnitLbl).text = getString(R.string.feet)
            findViewById<TextView>(R.id.maxHeightUnitTxt).text = getString(R.string.feet)

            //re calculate everything
            calculateEverything()

        }

        //edit text listener
        mPlotLengthEditText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //does nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val inputText = mPlotLengthEditText.text.toString()
                if(inputText.isNotBlank()){
                    // A blank field, or one that is not yet a number such as a lone ".", is skipped,
                    // so it keeps the last parsed mPlotLength and the results do not reset.
                    mPlotLength = inputText.toDoubleOrNull() ?: return

                    //calculate everything
                    calculateEverything()
                }
            }
        })
        mPlotAreaEditText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //does nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val inputText = mPlotAreaEditText.text.toString()
                if(inputText.isNotBlank()){
                    // As with plot length, blank or unparsable input leaves mPlotArea at its previous
                    // value.
                    mPlotArea = inputText.toDoubleOrNull() ?: return

                    //calculate everything
                    calculateEverything()
                }
            }
        })
        mWidthAccessEditText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //does nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val inputText = mWidthAccessEditText.text.toString()
                if(inputText.isNotBlank()){
                    // As with plot length, blank or unparsable input leaves mWidthAccessRoad at its
                    // previous value.
                    mWidthAccessRoad = inputText.toDoubleOrNull() ?: return

                    //calculate everything
                    calculateEverything()
                }
            }
        })


        findViewById<Button>(R.id.shareBtn).setOnClickListener {
            // share image with text
            findViewById<TextView>(R.id.paramsTxt).visibility = View.VISIBLE
            // The delay gives paramsTxt time to be laid out as visible, so the snapshot includes
            // it.
            Handler().postDelayed({
                val linearParent = findViewById<ConstraintLayout>(R.id.linearparent)
                shareImage(linearParent)
            }, 500L)

            var bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "share")
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)

        }

        // Check box function

        mCheckbox.setOnClickListener {
            // The type check smart-casts the view so that isChecked can be read.
            if (it is CheckBox) {
                //Do task base on the check state..
                mCondition = it.isChecked

                //recalculate
                calculateEverything()
            }

        }

        // launch dialers and browsers

        findViewById<TextView>(R.id.phoneNumOne).setOnClickListener {
            openDialer("5550100")
        }
        findViewById<TextView>(R.id.phoneNum2).setOnClickListener {
            openDialer("5550101")
        }

        findViewById<ImageView>(R.id.instaHandleImg).setOnClickListener {
            openBrowser("https://www.instagram.com/example_account/")
        }

        findViewById<TextView>(R.id.devTxt).setOnClickListener {
            openBrowser("https://developer.example")
        }



    }

    //remove the share txt when it resumes from sharing
    override fun onResume() {
        super.onResume()

        // This also runs on first start, so the shared parameters line stays hidden until a share
        // is requested.
        findViewById<TextView>(R.id.paramsTxt).visibility = View.GONE
    }


    //open the url in the default browser
    private fun openBrowser(url: String){
        val intent =
            Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER)
        intent.data = Uri.parse(url)
        startActivity(
            intent
        )
    }

    private fun openDialer(phone: String) {
        val call = Intent(Intent.ACTION_DIAL)
        call.data = Uri.parse("tel:$phone")
        startActivity(call)
    }

    //save a snapshot of the view as an image and share it
    fun shareImage(view: View) {
        val screenshotBmp = getBitmapFromView(view)
        try{
            // The name is fixed, so each share overwrites the previous snapshot in
            // externalCacheDir.
            val fileName = "logicchip.png"

            // Saving bitmap of view to disk
            val file =  File(externalCacheDir , fileName)
            val fOut = FileOutputStream( file)
            screenshotBmp.compress(Bitmap.CompressFormat.PNG, 100, fOut)
            fOut.flush()
            fOut.close()
            // Setting read permission
            file.setReadable(true, false)

            val intent = Intent(Intent.ACTION_SEND).apply {
                // Start the target in a new task
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Clear the VM policy so a file:// uri can be shared
                val builder = StrictMode.VmPolicy.Builder()
                // setVmPolicy affects the whole process, and this policy stays in force after the
                // share completes.
                StrictMode.setVmPolicy(builder.build())

                putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                type = "image/png"
            }

            startActivity(Intent.createChooser(intent,"Share image via"))


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The view must already be laid out, because createBitmap throws for a zero width or height,
     * and shareImage calls this outside its try block.
     */
    private fun getBitmapFromView(view: View): Bitmap {
        //Define a bitmap with the same size as the view
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        //Bind a canvas to it
        val canvas = Canvas(returnedBitmap)
        //Get the view's background
        val bgDrawable = view.background
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas)
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE)
        }
        // draw the view on the canvas
        view.draw(canvas)
        //return the bitmap
        return returnedBitmap
    }
    
    fun calculateEverything() {
        // The height limits are defined by meter based on calculations but to convert to feet (or any other units) multiply by constants 
        // calculate based on plot area
        
        val plotBasedHeight = calculateHeightBasedOnPlotArea(convertFeetToMeters(mPlotArea, true ),  convertFeetToMeters(mPlotLength), convertFeetToMeters(mWidthAccessRoad))
        //calculate based of avg plot width
        val avgPlotWidthHeight = calculateHeightBasedOnAvgPlotWidth(convertFeetToMeters(mPlotArea, true), convertFeetToMeters(mPlotLength), convertFeetToMeters(mWidthAccessRoad))
        //calculate based on access road width
        val widthAccessRdHeight = calculateHeightBasedOnWidthAccessRoad(convertFeetToMeters(mPlotArea, true), convertFeetToMeters(mPlotLength), convertFeetToMeters(mWidthAccessRoad), mCondition)


        //assign it to the widgets
        mPlotAreaTxt.text = convertMetersToFeet(plotBasedHeight).round(3).toString()
        mAvgPlotWidthTxt.text = convertMetersToFeet(avgPlotWidthHeight).round(3).toString()
        mWidthAccessTxt.text = convertMetersToFeet(widthAccessRdHeight).round(3).toString()


        //Set the max allowable height
        val maxHeightValue = arrayOf<Double>(convertMetersToFeet(plotBasedHeight), convertMetersToFeet(avgPlotWidthHeight), convertMetersToFeet(widthAccessRdHeight)).min()
        findViewById<TextView>(R.id.maxAllowableHeightTxt).text = maxHeightValue.round(3).toString()


        // set the parameters that is shared

        findViewById<TextView>(R.id.paramsTxt).text = if(mIsFoot){
            "Plot: $mPlotArea sqft | Plot length: $mPlotLength ft | Width Acc. Rd: $mWidthAccessRoad ft \n " +
                    "calculated from Building Height Calculator App 🇲🇻"
        } else {
            "Plot: $mPlotArea sqm | Plot length: $mPlotLength m | Width Acc. Rd: $mWidthAccessRoad m \n " +
                    "calculated from Building Height Calculator App 🇲🇻"
        }

    }
    //function to calculate height based on plot area
    fun calculateHeightBasedOnPlotArea(plotArea: Double, plotLength: Double, widthAccessRoad: Double): Double{
        Log.d(TAG, "Calculating height based on plot area road with plot area $plotArea, plot length $plotLength and access road width $widthAccessRoad \n")

        //plots of 278.715898 sqm or more get the max allowable height of 45m
        if(plotArea >= 278.715898){
            Log.d(TAG, "Returning plot area: 45.0")
            return 45.0
        }

        //heightis 0.3875 * area + 1.2
        val calculatedHeight = (0.3875 * plotArea) + 1.2

        // if it exceeds 100 feet return 100 feet

        if(calculatedHeight > 30.48){
            Log.d(TAG, "Returning plot area: $calculatedHeight > 30.48")

            return 30.48
        } else {
            Log.d(TAG, "Returning plot area: $calculatedHeight")
            return calculatedHeight
        }


    }


    //function to calculate height based on average width from plot length
    fun calculateHeightBasedOnAvgPlotWidth(plotArea: Double, plotLength: Double, widthAccessRoad: Double): Double{
        // A plot length of 0 gives Infinity, which the cap below turns into 30.48. If area and
        // length are both 0 the result is NaN, which fails every comparison and is returned as
        // NaN.
        val avgPlotWidth = plotArea / plotLength

        Log.d(TAG, "Calculating height based on avg plot width with plot area $plotArea, plot length $plotLength and access road width $widthAccessRoad avg plot width $avgPlotWidth")


        //height = 0.3875 * (avg width / 0.7)^2 + 1.2

        if(plotArea >= 278.715898){
            Log.d(TAG, "Height based on avg plot width is 45")
            return 45.0
        }
        // For example, 60 sqm over 10 m gives a width of 6, and (6 / 0.7)^2 * 0.3875 + 1.2 is
        // about 29.67.
        val height = Math.pow(avgPlotWidth / 0.7, 2.0)*0.3875 + 1.2

        if(height > 30.48){
            Log.d(TAG, "Height based on avg plot width is 30.48")
            return 30.48
        } else{
            Log.d(TAG, "Height based on avg plot width is $height")
            return height

        }



    }


    //function to calculate height based on width access road
    fun calculateHeightBasedOnWidthAccessRoad(plotArea: Double, plotLength: Double, widthAccessRoad: Double, condition: Boolean): Double {
        Log.d(TAG, "Calculating height based on width of access road with plot area $plotArea, plot length $plotLength and access road width $widthAccessRoad")
        // heightBasedOn Width Access Road

        // first get goalhi width
        val calculateGoalHiWidth = when {
            widthAccessRoad == 0.0 -> {
                0.0
            }
            widthAccessRoad > 0 -> {
                when {
                    widthAccessRoad < 1.219 -> -1
                    widthAccessRoad == 1.219 -> 0
                    else -> 1
                }
            }
            else -> 1
        }
        var goalhiWidthHeight = 0.0

        // These bands do not overlap, so at most one of them applies. A width of 1.219 or less, or
        // a negative width, leaves the height at 0.
        if(widthAccessRoad > 1.219 && widthAccessRoad <= 1.524){
             goalhiWidthHeight = 9.0
        }
        if(widthAccessRoad > 1.524 && widthAccessRoad <= 1.829){
             goalhiWidthHeight = 19.2
        }
        if(widthAccessRoad > 1.829 && widthAccessRoad <= 3.048){
            goalhiWidthHeight = 26.4
        }
        if(widthAccessRoad > 3.048){
            goalhiWidthHeight = 30.48
        }

        //Case if the width acc rd is >= 25
        var heightBasedOnAccRdWidth = goalhiWidthHeight
        // From 7.62 upward this replaces the band value of 30.48.
        if(widthAccessRoad >= 7.62){
            heightBasedOnAccRdWidth = 45.0
        }

        // variable condition for area between 55.74 and 74.324 sqm
        val cond1 = plotArea >= 55.74 && condition && plotArea < 74.324
        var modifiedheightBasedOnAccRdWidth = heightBasedOnAccRdWidth
        if(cond1){
            modifiedheightBasedOnAccRdWidth = 12.0
        }


        // cond2 starts where cond1's band ends, so plots of 74.324 sqm or more get 15.
        val cond2 = plotArea >= 74.324 && condition
        var finalHeightBasedOnAccRdWidth = modifiedheightBasedOnAccRdWidth

        if(cond2){
            finalHeightBasedOnAccRdWidth = 15.0
        }
        Log.d(TAG, "\nCalculated height for goalhi Width: $goalhiWidthHeight \n " +
                "firt height: $heightBasedOnAccRdWidth \n second height $modifiedheightBasedOnAccRdWidth \n " +
                "third height: $finalHeightBasedOnAccRdWidth")

        Log.d(TAG, "calculated height based on avg acc rd width ${arrayOf<Double>(heightBasedOnAccRdWidth, modifiedheightBasedOnAccRdWidth, finalHeightBasedOnAccRdWidth).max()}")
        // Taking the maximum means the checkbox steps can only raise the result. For example, a
        // 3.0 m road gives 26.4, which stays 26.4 even when cond2 would give 15.
        return arrayOf<Double>(heightBasedOnAccRdWidth, modifiedheightBasedOnAccRdWidth, finalHeightBasedOnAccRdWidth).max()

    }


    // function to convert feet to meters. Remember everything is stored as meters and counted back. We are just displaying if its feet
    fun convertFeetToMeters(feet: Double, isArea: Boolean = false): Double{

        var value = feet

        if(isArea){
            // The area factor is 3.2808 squared, 10.76364864; the area limits were set with it, so
            // 3000 sqft reaches 278.715898.
            Log.d(TAG, "Is area $feet = ${if(mIsFoot) feet/(3.2808 * 3.2808) else feet}")
            if(mIsFoot){
                value /= (3.2808 * 3.2808)
                Log.d(TAG, "is foot $mIsFoot area is $value")
            }
        } else{
            // In meter mode both branches return the input unchanged.
            // A foot is exactly 0.3048 m, so 5, 10 and 25 ft land on the road width band edges.
            if(mIsFoot){
                value *= 0.3048
            }
        }
        return value
    }


    // function to convert meter back to feet to be displayed
    fun convertMetersToFeet(meters: Double): Double {
        // This is used only for display. All limits have already been compared in meters.
        Log.d(TAG, "converting $meters to feet ${if (mIsFoot) meters * 3.28084 else meters}")
        if(mIsFoot){
            return meters * 3.28084
        }
        return meters
    }

    //constants
    companion object {
        const val TAG = "MainAct"
    }
}
