package mv.codeworks.nihaz.buildingheightcalculator

import java.util.Locale

// Locale.ROOT keeps '.' as the decimal separator so toDouble() can parse the result
fun Double.round(decimals: Int = 2): Double {
    // For example, 3.14159 formats to "3.14" and parses back to 3.14.
    return "%.${decimals}f".format(Locale.ROOT, this).toDouble()
}
