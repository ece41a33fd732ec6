/*
 * Robolectric tests of two dialogs. A menu fragment reports the tapped entry to its host activity
 * and closes. A height dialog refuses an empty value and passes the typed number to its callback.
 */
package com.elmemex.ui

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.elmemex.measure.R
import com.elmemex.ui.dialog.DialogMenu
import com.elmemex.ui.dialog.TallDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /** A host of the menu, as DialogMenu requires. */
    class MenuHost : FragmentActivity(), DialogMenu.MenuListener {
        /**
         * Records each position the menu reports, in order.
         */
        val positions = ArrayList<Int>()
        override fun MenuComplete(position: Int) {
            positions.add(position)
        }
    }

    @Test
    fun menuReportsTheTappedEntryAndCloses() {
        val host = Robolectric.buildActivity(MenuHost::class.java).setup().get()
        // Each pass shows a new menu and taps one view: first an entry, then the root view.
        for (id in listOf(R.id.ll_jingzi, R.id.root_view)) {
            val menu = DialogMenu()
            menu.show(host.supportFragmentManager, "menu")
            // Idling the main looper lets the fragment's view exist before the click, and lets the
            // dismissal finish after it.
            shadowOf(Looper.getMainLooper()).idle()
            menu.requireView().findViewById<android.view.View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(host.supportFragmentManager.findFragmentByTag("menu"))
        }
        // The entry reports 5 and the root view reports 0, and each tap also removed the menu.
        assertEquals(listOf(5, 0), host.positions)
    }

    @Test
    fun tallDialogNeedsAHeight() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var tall = 0
        val dialog = TallDialog(activity) { tall = it }
        dialog.show()
        dialog.findViewById<TextView>(R.id.btn)!!.performClick()
        // An empty height shows a toast saying the height cannot be empty, and the dialog stays
        // open.
        assertEquals("身高不可为空", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.editText)!!.setText("172")
        dialog.findViewById<TextView>(R.id.btn)!!.performClick()
        // The text 172 reaches the callback as the number 172, and the dialog then closes.
        assertEquals(172, tall)
        assertFalse(dialog.isShowing)
    }
}
