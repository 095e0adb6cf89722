/*
 * Robolectric tests that open LineSelectDialogFragment from a plain Activity through a fragment
 * that records each listener callback as a string, then press the dialog's list and buttons and
 * check what was recorded. Each test builds its own activity, adds the recording fragment with
 * commitNow, shows the dialog and idles the main looper so the dialog exists before getDialog is
 * read. One test checks a picked line followed by a cancel; the other checks that an empty line
 * array gives a single error callback and leaves no dialog showing.
 */
package com.lanretix.dezilla.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** C8: the line picked in the dialog, the close and an empty choice reach the screen that opened it. */
@RunWith(RobolectricTestRunner.class)
public class LineSelectDialogFragmentTest {

    /** A screen that opens the dialog, as DcopTermsFragment does. */
    public static class Screen extends Fragment implements LineSelectDialogFragment.OnSelectListener {
        /**
         * Callbacks in the order received; the tests read it by index, so event 0 is the first
         * callback of the test.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Recorded as "line <line> <scheme>", so a null scheme shows up as the literal text null.
         */
        @Override public void onLineSelected(String line, String scheme) { events.add("line " + line + " " + scheme); }
        @Override public void onClose() { events.add("close"); }
        @Override public void onErrorDismissed() { events.add("empty"); }
    }

    /**
     * commitNow attaches the fragment at once, before the dialog is handed it as its listener; a
     * plain commit would leave it pending until the looper runs.
     */
    private static Screen screen(Activity activity) {
        Screen screen = new Screen();
        activity.getFragmentManager().beginTransaction().add(screen, "screen").commitNow();
        return screen;
    }

    @Test
    public void pickedLineAndCloseGoToTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Screen screen = screen(activity);
        LineSelectDialogFragment dialog = LineSelectDialogFragment.newInstance(screen, new String[] {"090-1111-2222", "080-3333-4444"});
        dialog.show(activity.getFragmentManager(), null);
        // Idling the main looper runs the pending show, so getDialog below returns the built
        // AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertEquals(2, alert.getListView().getCount());
        // Selects position 1, the second entry "080-3333-4444", before the positive button
        // confirms it.
        alert.getListView().performItemClick(null, 1, 1);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picked line arrives with a null scheme, which the concatenation in Screen renders as
        // "null".
        assertEquals("line 080-3333-4444 null", screen.events.get(0));

        // A second dialog on the same screen; its negative button must add "close" as the second
        // event, after the line event above.
        LineSelectDialogFragment again = LineSelectDialogFragment.newInstance(screen, new String[] {"090-1111-2222"});
        again.show(activity.getFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) again.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("close", screen.events.get(1));
    }

    @Test
    public void noLineToOfferClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Screen screen = screen(activity);
        LineSelectDialogFragment dialog = LineSelectDialogFragment.newInstance(screen, new String[0]);
        dialog.show(activity.getFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("empty", screen.events.get(0));
        // Passes when the dialog was removed, never built, or is no longer showing.
        assertFalse(dialog.isAdded() && dialog.getDialog() != null && dialog.getDialog().isShowing());
        // Exactly one event: the empty case must not also report a close or a line.
        assertTrue(screen.events.size() == 1);
    }
}
