/*
 * Exercises MainActivity: the window styling at launch, input checks on Calculate, the intent
 * handed to DivisionActivity, the share chooser, the rate link's fallback chain and the
 * instant-app install button. Started intents are read from ShadowActivity's queue, where
 * getNextStartedActivity removes one each call, so a null afterwards proves nothing else was
 * started. The rate and instant tests change application-wide state (activity checking, resolvable
 * intents, application flags) before launching, because the activity reads that state when it
 * starts or when it is clicked.
 */
package minonia.divmagic;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launchShowsTheEntryScreen() {
        MainActivity activity = launch();
        // A white status bar goes with the light-status-bar flag, which switches the status icons
        // to a dark colour so they stay visible.
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_bottom).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_rate_us).getVisibility());
        // The install button appears only for an instant app, and this launch is not one.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_install_now).getVisibility());
    }

    @Test
    public void badInputShowsAnErrorOnTheFieldInError() {
        // Columns: dividend text, divisor text, the field expected to show the error, and the
        // error text. Empty dividend is reported before divisor. 5 below 12 fails the size check.
        // The 20-digit value is larger than Long.MAX_VALUE, and "1.5" is not a whole number.
        String[][] cases = {
                {"", "12", "dividend", "Please enter dividend"},
                {"156", "", "divisor", "Please enter divisor"},
                {"156", "0", "divisor", "Divisor must be greater than zero"},
                {"5", "12", "dividend", "Dividend must be greater than divisor"},
                {"12345678901234567890", "12", "dividend", "Please enter a valid number"},
                {"156", "1.5", "divisor", "Please enter a valid number"},
        };
        MainActivity activity = launch();
        EditText dividend = activity.findViewById(R.id.editDividend);
        EditText divisor = activity.findViewById(R.id.editDivisor);
        for (String[] c : cases) {
            EditText inError = c[2].equals("dividend") ? dividend : divisor;
            EditText other = inError == dividend ? divisor : dividend;
            // One activity serves all cases, so errors left by the previous case are cleared
            // first; otherwise the null check on the other field could fail.
            dividend.setError(null);
            divisor.setError(null);
            dividend.setText(c[0]);
            divisor.setText(c[1]);
            // Focus starts on the other field, so hasFocus afterwards proves that the click moved
            // focus to the field in error.
            other.requestFocus();

            activity.findViewById(R.id.btn_calculate).performClick();
            // getError returns a CharSequence, so it is turned into a String before comparing.
            assertEquals(c[3], String.valueOf(inError.getError()));
            assertNull(other.getError());
            assertTrue(c[3], inError.hasFocus());
            // Invalid input must start nothing, and this call also empties the queue for the next
            // case.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void calculateOpensTheDivisionAndClearsTheFields() {
        MainActivity activity = launch();
        EditText dividend = activity.findViewById(R.id.editDividend);
        EditText divisor = activity.findViewById(R.id.editDivisor);
        dividend.setText("156");
        divisor.setText("12");
        activity.findViewById(R.id.btn_calculate).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DivisionActivity.class.getName(), started.getComponent().getClassName());
        // These are the same extra keys that DivisionActivityTest uses to open the division
        // screen.
        assertEquals("156", started.getStringExtra("dividend"));
        assertEquals("12", started.getStringExtra("divisor"));
        // Both fields are emptied once the division screen has been started.
        assertEquals("", dividend.getText().toString());
        assertEquals("", divisor.getText().toString());
    }

    @Test
    public void shareOffersTheStoreLink() {
        MainActivity activity = launch();
        activity.findViewById(R.id.iv_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share With", String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("DivMagic - Android App", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the ending is checked, which ties the link to the app's package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=minonia.divmagic"));
    }

    /**
     * Registers a made-up handler for a VIEW intent on this URI, so that the intent resolves while
     * activity checking is on.
     */
    private static void handle(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.View";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void rateOpensTheStoreAppThenTheWebPageElseAToast() {
        String market = "market://details?id=minonia.divmagic";
        String web = "https://play.google.com/store/apps/details?id=minonia.divmagic";
        // With checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException instead of being recorded, which is how each unavailable
        // target is simulated.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);

        // Nothing resolves yet, so no intent is recorded and the activity falls back to a toast.
        activity.findViewById(R.id.tv_rate_us).performClick();
        assertNull(shadow.getNextStartedActivity());
        assertEquals("Could not open PlayStore.", ShadowToast.getTextOfLatestToast());

        // Only the web page resolves, so the store attempt fails and the web page is opened; the
        // null that follows proves it is the single intent started.
        handle(web);
        activity.findViewById(R.id.tv_rate_us).performClick();
        assertEquals(web, shadow.getNextStartedActivity().getDataString());
        assertNull(shadow.getNextStartedActivity());

        // Once the store URI also resolves, it is opened first and the web page is never tried.
        handle(market);
        activity.findViewById(R.id.tv_rate_us).performClick();
        assertEquals(market, shadow.getNextStartedActivity().getDataString());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void instantAppShowsAPulsingInstallButtonThatPromptsTheInstall() {
        Application application = RuntimeEnvironment.getApplication();
        // The flag is set before launch because the activity decides whether it is an instant app
        // when it starts.
        application.getApplicationInfo().privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        MainActivity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_rate_us).getVisibility());
        View install = activity.findViewById(R.id.tv_install_now);
        assertEquals(View.VISIBLE, install.getVisibility());
        // An infinitely repeating scale animation is what makes the button pulse.
        ScaleAnimation pulse = (ScaleAnimation) install.getAnimation();
        assertEquals(Animation.INFINITE, pulse.getRepeatCount());

        install.performClick();
        // The prompt goes through startActivityForResult with request code 1.
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, prompt.requestCode);
        assertEquals(Intent.ACTION_VIEW, prompt.intent.getAction());
        // The store URI carries the package id and the referrer "DivMagic-Instant".
        assertEquals("market://details?id=minonia.divmagic&referrer=DivMagic-Instant", prompt.intent.getDataString());
        Intent postInstall = prompt.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // After installing, the prompt's inner intent reopens MainActivity.
        assertEquals(new ComponentName(application, MainActivity.class), postInstall.getComponent());
    }
}
