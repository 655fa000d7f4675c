/*
 * Loads each listed module's resource class by reflection and checks every field against the app's
 * Resources. The type name must equal the nested class the field sits in, and the entry name must
 * equal the field name. A second test formats two strings with caller arguments.
 */
package com.norteren.doevstream.core.ui

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    // The R classes the first commit ships, with ids fixed by res/values/public.xml.
    private val shipped = listOf(
        "core.ui", "feature.home", "feature.iptv", "feature.livetv", "feature.livetv.affiliates",
        "feature.search", "feature.settings", "feature.updater", "feature.vpn",
    ).map { Class.forName("com.norteren.doevstream.$it.R") }

    @Test
    fun everyShippedIdResolvesToAResourceOfItsType() {
        var count = 0
        // Each nested class stands for one resource type, and its static fields hold the ids, read
        // with getInt(null) because there is no instance.
        for (r in shipped) for (type in r.declaredClasses) for (field in type.declaredFields) {
            val id = field.getInt(null)
            assertEquals("${r.name}.${type.simpleName}.${field.name}", type.simpleName, context.resources.getResourceTypeName(id))
            assertEquals(field.name, context.resources.getResourceEntryName(id))
            count++
        }
        // The lower bound keeps the test from passing vacuously if the classes load but yield few
        // or no fields.
        assertEquals(true, count > 800)
    }

    @Test
    fun formatStringsTakeTheirCallersArguments() {
        assertEquals("Downloading… 42%", context.getString(com.norteren.doevstream.feature.updater.R.string.update_downloading, 42))
        assertEquals("2 of 5", context.getString(R.string.tour_step_counter, 2, 5))
    }
}
