/*
 * Reads a dividend and a divisor from two text fields, validates them and opens DivisionActivity
 * with both as string extras. The same screen also offers sharing a store link, rating in the
 * store and, when running as an instant app, an install prompt. Every button is routed through the
 * single onClick switch, and attachBaseContext wraps the context with Calligraphy, the font
 * library.
 */
package minonia.divmagic;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.instantapps.InstantApps;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView ivBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        setStatusBarColor();

        ivBottom = findViewById(R.id.iv_bottom);

        // The bottom image plays the bottom_up animation when the screen is created.
        Animation bottom = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        ivBottom.startAnimation(bottom);
        ivBottom.setVisibility(View.VISIBLE);

        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.tv_rate_us).setOnClickListener(this);
        findViewById(R.id.btn_calculate).setOnClickListener(this);
        findViewById(R.id.tv_install_now).setOnClickListener(this);

        // In an instant app the rate link is hidden and the install link shown instead. The
        // install link pulses between full and 90% size around its center, taking 800 ms each way
        // and repeating forever.
        if (InstantApps.isInstantApp(this)) {
            findViewById(R.id.tv_rate_us).setVisibility(View.GONE);
            findViewById(R.id.tv_install_now).setVisibility(View.VISIBLE);

            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            scaleAnimation.setDuration(800);

            findViewById(R.id.tv_install_now).setAnimation(scaleAnimation);
            scaleAnimation.start();
        }
    }

    /**
     * Same status bar setup as in DivisionActivity: white with dark icons on API 23 and later,
     * gray on 21 and 22, unchanged below 21.
     */
    @SuppressLint("InlinedApi")
    private void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray));
            }
        }
    }

    /**
     * The intent is filled before validation but started only when every check passes. Afterwards
     * both fields are cleared and the dividend field takes focus for the next division.
     */
    public void calculate() {
        EditText dividend_edit = findViewById(R.id.editDividend);
        EditText divisor_edit = findViewById(R.id.editDivisor);

        String dividend = dividend_edit.getText().toString();
        String divisor = divisor_edit.getText().toString();
        Intent intent = new Intent(MainActivity.this, DivisionActivity.class);
        intent.putExtra("dividend", dividend);
        intent.putExtra("divisor", divisor);

        // Empty fields and text that is not a whole number within long range are checked first,
        // so that Long.parseLong below never throws.
        if (dividend.equals("") || divisor.equals("")) {
            // When both fields are empty, only the dividend field gets the error and the focus.
            if (dividend.equals("")) {
                dividend_edit.setError("Please enter dividend");
                dividend_edit.requestFocus();
            } else if (divisor.equals("")) {
                divisor_edit.setError("Please enter divisor");
                divisor_edit.requestFocus();
            }

        } else if (!isNumber(dividend)) {
            dividend_edit.setError("Please enter a valid number");
            dividend_edit.requestFocus();
        } else if (!isNumber(divisor)) {
            divisor_edit.setError("Please enter a valid number");
            divisor_edit.requestFocus();
        } else if (Long.parseLong(divisor) == 0) {
            divisor_edit.setError("Divisor must be greater than zero");
            divisor_edit.requestFocus();
        } else if (Long.parseLong(dividend) < Long.parseLong(divisor)) {
            dividend_edit.setError("Dividend must be greater than divisor");
            dividend_edit.requestFocus();
        } else {
            // Errors left from an earlier failed attempt are cleared before the next screen opens.
            dividend_edit.setError(null);
            divisor_edit.setError(null);
            startActivity(intent);
            dividend_edit.setText("");
            divisor_edit.setText("");
            dividend_edit.requestFocus();
        }
    }

    /**
     * This returns false instead of throwing when the text is not a whole number within long range.
     */
    private boolean isNumber(String text) {
        try
        {
            Long.parseLong(text);
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // The package name is used in the shared text and in both store links.
        String appPackageName = getApplicationContext().getPackageName();

        switch (v.getId()) {
            case R.id.btn_calculate:
                calculate();
                break;
            case R.id.iv_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String appPackageText = "Want quick help for performing the division?\nDivMagic shows the integer division with steps.\n" + "https://play.google.com/store/apps/details?id=" +
                        appPackageName;
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "DivMagic - Android App");
                sendIntent.putExtra(Intent.EXTRA_TEXT, appPackageText);
                startActivity(Intent.createChooser(sendIntent, "Share With"));
                break;
            case R.id.tv_install_now:
                // Shows the install prompt for this app with request code 1 and a fixed referrer
                // string.
                InstantApps.showInstallPrompt(MainActivity.this, new Intent(getApplicationContext(),
                        MainActivity.class), 1, "DivMagic-Instant");
                break;
            case R.id.tv_rate_us:
                // The store app's market link is tried first. If no activity handles it, the web
                // address is tried, and if that also fails a short toast reports it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + appPackageName));
                if (!MyStartActivity(intent)) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    if (!MyStartActivity(intent)) {
                        Toast.makeText(getApplicationContext(), "Could not open PlayStore.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Reports failure by returning false when no app can handle the intent, instead of letting
     * ActivityNotFoundException escape.
     */
    private boolean MyStartActivity(Intent intent) {
        try
        {
            startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
