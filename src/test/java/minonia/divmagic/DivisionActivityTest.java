/*
 * Runs DivisionActivity under Robolectric with the dividend and divisor passed as string extras,
 * then reads back what it fills in. That covers the quotient and remainder, the digit views and
 * step rows placed inside the dividend layout, their colours, the width of the horizontal rule,
 * the fonts and the error dialog. Every test builds a fresh activity through open, so no view
 * state carries over between tests.
 */
package minonia.divmagic;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DivisionActivityTest {

    /**
     * Both numbers travel as Strings under the keys "dividend" and "divisor". setup drives the
     * activity through create and resume and makes it visible, so every view exists before a test
     * looks it up.
     */
    private static DivisionActivity open(String dividend, String divisor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DivisionActivity.class);
        intent.putExtra("dividend", dividend);
        intent.putExtra("divisor", divisor);
        return Robolectric.buildActivity(DivisionActivity.class, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(DivisionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStepsOfTheDivision() {
        // Worked case: 15 divided by 12 gives 1 remainder 3, and bringing down the 6 gives 36,
        // which divided by 12 gives 3 remainder 0, so the quotient is 13 and the remainder is 0.
        DivisionActivity activity = open("156", "12");
        assertEquals("13", text(activity, R.id.setQuotient));
        assertEquals("0", text(activity, R.id.setRemainder));
        assertEquals("13", text(activity, R.id.quotient));
        assertEquals("12", text(activity, R.id.divisor));

        RelativeLayout dividend = activity.findViewById(R.id.dividend);
        // The activity gives the dividend's digit views the plain ids 1 to 3, one per digit, so id
        // 2 must hold "5", the second character of "156".
        for (int id = 1; id <= 3; id++) {
            assertSame(dividend, dividend.findViewById(id).getParent());
            assertEquals("156".substring(id - 1, id), text(activity, id));
        }
        // Rows: 12, line, 3 with the red brought-down 6, then 36, line, 0 in blue.
        TextView broughtDown = (TextView) dividend.getChildAt(6);
        assertEquals("6", broughtDown.getText().toString());
        assertEquals(Color.RED, broughtDown.getCurrentTextColor());
        // The final remainder row is the last child added to the layout.
        TextView last = (TextView) dividend.getChildAt(dividend.getChildCount() - 1);
        assertEquals("0", last.getText().toString());
        assertEquals(Color.BLUE, last.getCurrentTextColor());

        View horDiv = activity.findViewById(R.id.hor_div);
        // The rule is 25 px wider than the measured dividend block, so a block measured at 120
        // gives a rule width of 145.
        assertEquals(dividend.getMeasuredWidth() + 25, horDiv.getLayoutParams().width);

        assertSame(activity.productSansBold, ((TextView) activity.findViewById(R.id.tv_title)).getTypeface());
        assertSame(activity.productSans, ((TextView) activity.findViewById(R.id.tv_quotient)).getTypeface());
        assertSame(activity.productSans, ((TextView) activity.findViewById(R.id.setRemainder)).getTypeface());
        // No dialog means the activity's own check of the answer passed.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachBranchOfTheStepLoopGivesQuotientAndRemainder() {
        // Each row holds dividend, divisor, expected quotient and expected remainder. 1234/123 and
        // 1212/12 put a zero digit in the quotient, 9/3 is a single step, and 1000/7 gives 142
        // remainder 6 because 7 × 142 = 994.
        String[][] cases = {
                {"1234", "123", "10", "4"},
                {"1212", "12", "101", "0"},
                {"9", "3", "3", "0"},
                {"1000", "7", "142", "6"},
        };
        for (String[] c : cases) {
            DivisionActivity activity = open(c[0], c[1]);
            // The message prefix names the failing case, since all cases share one test.
            assertEquals(c[0] + " / " + c[1], c[2], text(activity, R.id.setQuotient));
            assertEquals(c[0] + " % " + c[1], c[3], text(activity, R.id.setRemainder));
            // The latest dialog is not cleared between iterations, so a null here proves that none
            // of the cases so far showed one.
            assertNull(c[0] + " / " + c[1], ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void backClosesTheScreen() {
        DivisionActivity activity = open("156", "12");
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void crossCheckDialogClosesTheScreen() {
        // This 19-digit dividend still fits in a long, yet the activity's cross-check rejects the
        // answer and shows the error dialog.
        DivisionActivity activity = open("7045577470827281968", "66");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Because the dialog is not cancelable, only its button can dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Oops ! There is something wrong with the answer.\nPlease Contact Developer for this bug.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The screen stays open while the dialog waits for the user.
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the messages queued by the button click before the toast and the finish are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals("Sorry for the inconvenience", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
