/*
 * Draws the written long division of a whole dividend by a whole divisor, both received as string
 * extras, by adding TextViews to a RelativeLayout. Each view is placed with rules that point at
 * the numeric ids of earlier views. The dividend digits are added first with ids 1..n, so the step
 * loop can find a digit by its position, and every later view takes the next id from the same
 * counter. The loop carries the running quotient, remainder and partial dividend in locals from
 * step to step, and the trimmed dividend string keeps the current digit at index 0 and the next
 * digit to bring down at index 1. The drawn result is then checked against Java's own / and %, and
 * a dialog closes the screen when they differ.
 */
package minonia.divmagic;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class DivisionActivity extends AppCompatActivity {
    /**
     * Loaded from assets in onCreate; the bold face is used for the title, the regular face for
     * the quotient and remainder texts.
     */
    Typeface productSans, productSansBold;

    /**
     * Multiplies by scaledDensity, which includes the user's font size setting as well as the
     * screen density.
     */
    public float spToPx(float sp) {
        return sp * getResources().getDisplayMetrics().scaledDensity;
    }
    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel; for example 1 dp
     * at density 2.75 gives 2.75 + 0.5 = 3.25, so 3 px.
     */
    public int dpToPx(float dp) {
        return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Coloring the status bar needs API 21. On API 23 and later the bar stays white and the
     * light-status-bar flag draws dark icons on it. On 21 and 22, where that flag does not exist,
     * the white is overwritten with gray.
     */
    @SuppressLint("InlinedApi")
    private void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // Translucent status has to be cleared and system bar backgrounds enabled, or
            // setStatusBarColor has no visible effect.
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
     * Held so the one-time listener below can be registered; the listener removes itself through
     * the layout's current observer, not through this stored one.
     */
    private ViewTreeObserver mViewTreeObserver;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_division_new);
        setStatusBarColor();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView concept_text = findViewById(R.id.concept_text);
        TextView sir_text = findViewById(R.id.sir_text);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvQuotient = findViewById(R.id.tv_quotient);
        TextView tvRemainder = findViewById(R.id.tv_remainder);

        // The typefaces are read from the app assets again each time this screen is created.
        productSans = Typeface.createFromAsset(getAssets(),  "fonts/product_sans.ttf");
        productSansBold = Typeface.createFromAsset(getAssets(),  "fonts/product_sans_bold.ttf");

        tvTitle.setTypeface(productSansBold);
        tvQuotient.setTypeface(productSans);
        tvRemainder.setTypeface(productSans);

        final RelativeLayout dividend_layout = findViewById(R.id.dividend);
        final TextView hor_div = findViewById(R.id.hor_div);
        final TextView divisor_text = findViewById(R.id.divisor);
        final TextView quotient_text = findViewById(R.id.quotient);

        Intent i = getIntent();
        // MainActivity starts this screen only with texts that Long.parseLong accepts, a divisor
        // other than zero and a dividend not below the divisor. The longValue() calls below
        // therefore only turn these whole values back into digits.
        double dividend = Double.parseDouble(i.getStringExtra("dividend"));
        double divisor = Double.parseDouble(i.getStringExtra("divisor"));

        divisor_text.setText(String.valueOf(Double.valueOf(divisor).longValue()));

        // One view per dividend digit; the digit views get the ids 1..n
        int id_counter = 1;
        // The dividend's digit string is rebuilt on each pass; for 156 it is "156", which gives
        // three views with ids 1, 2 and 3.
        for (int vct = 0; vct < String.valueOf(Double.valueOf(dividend).longValue()).length(); vct++) {
            final TextView text = new TextView(DivisionActivity.this);

            text.setId(id_counter++);
            text.setText(String.valueOf(String.valueOf(Double.valueOf(dividend).longValue()).charAt(vct)));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int id;
            // id is the 1-based digit position and equals the id just given to the view. Each
            // digit after the first is placed right of the previous digit's view, so the row reads
            // left to right.
            if ((id = vct + 1) != 1) {
                params.addRule(RelativeLayout.RIGHT_OF, id - 1);
                text.setLayoutParams(params);
            } else {
                // The first digit gets no rule, so it sits at the layout's top-left corner.
                text.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }

            text.setTextColor(Color.BLACK);
            // The size is set in px from a dimension resource, so the already converted value is
            // not scaled again.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sdp));
            dividend_layout.addView(text);
        }

        mViewTreeObserver = dividend_layout.getViewTreeObserver();

        // The bar above the dividend can only be sized once layout has measured the dividend
        // layout. The listener sets the bar to that width plus 25 px, places it right of the
        // vertical bar and below the blank view, and then unregisters itself so it runs only once.
        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                int width = dividend_layout.getMeasuredWidth();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width + 25, hor_div.getLayoutParams().height);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.ver_div);
                lp.addRule(RelativeLayout.BELOW, R.id.blank);
                hor_div.setLayoutParams(lp);
                dividend_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

        };
        mViewTreeObserver.addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        // tempDividend is used up from the left as the steps go on. take_length keeps the original
        // digit count, which is also the id of the last digit view.
        String tempDividend = String.valueOf(Double.valueOf(dividend).longValue());
        long take_dividend;
        int take_length = tempDividend.length();
        // quotient grows as quotient * 10 + next digit, and rem ends as the final remainder. back
        // tells how many leading characters to drop after a step. id holds the view id of the
        // latest brought-down digit. command is 1 only right after a first step that took several
        // digits. remCount carries the partial dividend into the next step.
        double quotient = 0, rem = 0;
        int back = 1, id = 0, command = 0;
        long remCount = 0;

        Log.d("tem", String.valueOf(Double.valueOf(dividend).longValue()));

        // Long division, one step per dividend digit
        for (int v = 1; v <= take_length; v++) {

            // Only the first step reads a digit; every later step starts from the partial dividend
            // the previous step left in remCount.
            if (v == 1)
                take_dividend = Long.parseLong(String.valueOf(tempDividend.charAt(0)));
            else
                take_dividend = remCount;

            // len is the count of digits still left; len > 1 means a next digit exists at
            // tempDividend index 1, and k = v + 1 is the id of that digit's view.
            int len = tempDividend.length();
            int k = v + 1;
            Log.d("noted", String.valueOf(id));

            // In the equal case the quotient digit is 1, the product is the divisor itself and the
            // remainder is 0; for 12 into 12 the rows are 12, a line and 0.
            if (divisor == take_dividend) {

                quotient = (quotient * 10) + 1;

                TextView product = new TextView(DivisionActivity.this);
                product.setId(id_counter++);
                Log.d("minus", String.valueOf(product.getId()));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // At the first step the product goes under the digit row, right of the vertical
                // bar. When quotient has just become 1 at a later step, no earlier step produced a
                // nonzero digit, so the product is right-aligned under digit view v, the last
                // digit taken. Otherwise it goes under the previous red row.
                if (v == 1) {
                    Log.d("if", "fisdj");
                    params.addRule(RelativeLayout.BELOW, 1);
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.ver_div);
                } else {
                    if (quotient == 1) {
                        Log.d("elseif", "dg");
                        params.addRule(RelativeLayout.BELOW, v);
                        params.addRule(RelativeLayout.ALIGN_RIGHT, v);
                    } else {
                        if (quotient > 1) {
                            Log.d("elseif2", "dvd");
                            params.addRule(RelativeLayout.BELOW, id);
                            params.addRule(RelativeLayout.ALIGN_RIGHT, id);
                        }
                    }

                }

                int take_dividend_len = String.valueOf(take_dividend).length();

                product.setText(String.valueOf(Double.valueOf(divisor).longValue()));
                Log.d("minustex", product.getText().toString());

                product.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sdp));
                product.setTextColor(Color.BLACK);

                product.setLayoutParams(params);
                dividend_layout.addView(product);

                TextView line = new TextView(DivisionActivity.this);
                line.setId(id_counter++);
                Log.d("hor", String.valueOf(line.getId()));


                line.setBackgroundColor(Color.BLACK);
                line.setHeight(dpToPx(1));
                RelativeLayout.LayoutParams line_pa = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                line_pa.addRule(RelativeLayout.BELOW, product.getId());
                // The line stretches up to the right edge of the last dividend digit, whose id is
                // take_length.
                line_pa.addRule(RelativeLayout.ALIGN_RIGHT, take_length);

                line.setLayoutParams(line_pa);
                dividend_layout.addView(line);

                // With a remainder of 0, the next partial dividend is just the next digit.
                if (len > 1)
                    take_dividend = Long.parseLong(String.valueOf(tempDividend.charAt(1)));

                TextView rem_0 = new TextView(DivisionActivity.this);
                rem_0.setId(id_counter++);
                Log.d("rem1id", String.valueOf(rem_0.getId()));

                rem_0.setText("0");

                RelativeLayout.LayoutParams rem_para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rem_para.addRule(RelativeLayout.BELOW, line.getId());
                rem_para.addRule(RelativeLayout.ALIGN_RIGHT, product.getId());

                rem_0.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sdp));
                rem_0.setTextColor(Color.BLACK);

                rem_0.setLayoutParams(rem_para);

                dividend_layout.addView(rem_0);

                if (len > 1) {
                    TextView text = new TextView(DivisionActivity.this);
                    text.setId(id_counter++);
                    Log.d("rem2", String.valueOf(text.getId()));

                    // The brought-down digit is copied from its view in the digit row (id k) and
                    // shown in red right of the remainder. Its id then anchors the next product
                    // row.
                    TextView get_text = findViewById(k);
                    text.setText(get_text.getText());

                    RelativeLayout.LayoutParams params_no = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params_no.addRule(RelativeLayout.BELOW, line.getId());
                    params_no.addRule(RelativeLayout.RIGHT_OF, rem_0.getId());

                    text.setLayoutParams(params_no);

                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sdp));
                    text.setTextColor(Color.RED);

                    text.setLayoutParams(params_no);
                    dividend_layout.addView(text);
                    id = text.getId();

                }
                // back = 0 makes the trim below drop one character, so the digit just brought down
                // moves to index 0.
                rem = 0;
                remCount = take_dividend;
                back = 0;
                command = 0;
            } else {

                // The divisor is still larger than the partial dividend, so no product row is
                // drawn in this step.
                if (divisor > take_dividend) {
                    if (v == 1) {

                        // Take further digits until the divisor fits
                        int y = 1;
                        // For 156 and 12 the first step takes 1, then 15, leaving y = 2. back = 2
                        // later keeps the 5 at index 0 of tempDividend, and command = 1 makes the
                        // next step right-align its product under digit view 2.
                        while (divisor > take_dividend) {
                            take_dividend = (take_dividend * 10) + Long.parseLong(String.valueOf(tempDividend.charAt(y)));
                            y++;
                        }
                        remCount = take_dividend;
                        back = y;
                        command = 1;

                    } else {
                        // At a later step a zero goes into the quotient. If a digit remains, it is
                        // brought down into the partial dividend and appended to the previous red
                        // row; for example remainder 1 and next digit 2 give 12.
                        if (len > 1) {
                            remCount = (take_dividend) * 10 + Long.parseLong(String.valueOf(tempDividend.charAt(1)));
                            quotient *= 10;

                            TextView get_text = findViewById(id);

                            TextView to = findViewById(k);
                            get_text.append(to.getText());

                        } else {

                            // At the last digit the partial dividend cannot be divided further, so
                            // it becomes the final remainder.
                            quotient *= 10;
                            remCount = take_dividend;
                            rem = take_dividend;

                        }

                        back = 0;

                    }
                } else {

                    TextView product = new TextView(DivisionActivity.this);
                    product.setId(id_counter++);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    product.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sdp));
                    product.setTextColor(Color.BLACK);

                    if (v == 1) {
                        // In a first step with a one-digit partial dividend, the truncated
                        // quotient is the first quotient digit. For example 9 and 4 give 2,
                        // product 8 and remainder 1, and with a next digit 3 the partial dividend
                        // becomes 13.
                        quotient = take_dividend / divisor;
                        quotient = Double.valueOf(quotient).longValue();
                        double multiply = divisor * quotient;
                        rem = take_dividend - divisor * quotient;

                        if (len > 1) {
                            take_dividend = Double.valueOf(rem).longValue();
                            take_dividend = take_dividend * 10 + Long.parseLong(String.valueOf(tempDividend.charAt(1)));
                        }
                        params.addRule(RelativeLayout.BELOW, 1);

                        product.setText(String.valueOf(Double.valueOf(multiply).longValue()));


                    } else {
                        // take_dividend / divisor is a double, and longValue() truncates it to the
                        // quotient digit; for 36 and 12 that gives 3, product 36 and remainder 0.
                        double temp_quotient = take_dividend / divisor;

                        quotient = quotient * 10 + Double.valueOf(temp_quotient).longValue();

                        rem = (take_dividend - (Double.valueOf(temp_quotient).longValue() * divisor));

                        product.setText(String.valueOf(Double.valueOf(Double.valueOf(temp_quotient).longValue() * divisor).longValue()));


                        if (len > 1) {
                            take_dividend = Double.valueOf(rem).longValue();
                            take_dividend = take_dividend * 10 + Long.parseLong(String.valueOf(tempDividend.charAt(1)));
                        }

                        // command = 1 means the first step took several digits, so the product is
                        // right-aligned under digit view v, the last of them. Otherwise it goes
                        // under the red row of the previous step.
                        if (command == 1) {
                            params.addRule(RelativeLayout.BELOW, v);
                            params.addRule(RelativeLayout.ALIGN_RIGHT, v);
                        } else {
                            params.addRule(RelativeLayout.BELOW, id);
                            params.addRule(RelativeLayout.ALIGN_RIGHT, id);
                        }
                    }
                    product.setLayoutParams(params);
                    dividend_layout.addView(product);

                    TextView line = new TextView(DivisionActivity.this);
                    line.setId(id_counter++);
                    Log.d("hor", String.valueOf(line.getId()));

                    line.setBackgroundColor(Color.BLACK);
                    line.setHeight(dpToPx(1));
                    RelativeLayout.LayoutParams line_pa = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    line_pa.addRule(RelativeLayout.BELOW, product.getId());
                    line_pa.addRule(RelativeLayout.ALIGN_RIGHT, take_length);

                    line.setLayoutParams(line_pa);
                    dividend_layout.addView(line);


                    TextView rem_0 = new TextView(DivisionActivity.this);
                    rem_0.setId(id_counter++);

                    rem_0.setText(String.valueOf(Double.valueOf(rem).longValue()));

                    RelativeLayout.LayoutParams rem_para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rem_para.addRule(RelativeLayout.BELOW, line.getId());
                    rem_para.addRule(RelativeLayout.ALIGN_RIGHT, product.getId());

                    rem_0.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sdp));
                    rem_0.setTextColor(Color.BLACK);

                    rem_0.setLayoutParams(rem_para);

                    dividend_layout.addView(rem_0);

                    if (len > 1) {
                        TextView text = new TextView(DivisionActivity.this);
                        text.setId(id_counter++);
                        Log.d("rem2", String.valueOf(text.getId()));

                        TextView get_text = findViewById(k);
                        text.setText(get_text.getText());

                        RelativeLayout.LayoutParams params_no = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params_no.addRule(RelativeLayout.BELOW, line.getId());
                        params_no.addRule(RelativeLayout.RIGHT_OF, rem_0.getId());

                        text.setLayoutParams(params_no);

                        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sdp));
                        text.setTextColor(Color.RED);

                        text.setLayoutParams(params_no);
                        dividend_layout.addView(text);
                        id = text.getId();

                    }
                    // take_dividend already holds remainder * 10 + next digit when a digit
                    // remains, or the unchanged partial dividend at the last step.
                    remCount = take_dividend;
                    back = 0;
                    command = 0;

                }
            }


            // Drop the digits used in this step from the remaining dividend
            if (back != 0) {
                // After a multi-digit first step, back - 1 characters are dropped so the last
                // digit taken stays at index 0. After any other step one character is dropped,
                // except when only one is left; len then stays 1 and marks the last step.
                tempDividend = tempDividend.substring(back - 1, len);
            } else {

                if (len != 1) {
                    tempDividend = tempDividend.substring(1, len);
                }

            }

            // Skip the extra digits taken in the first step
            if (back > 1) {
                // This leaves v at back - 1, and the loop increment then makes it back, the
                // position of the last digit taken; with y = 2 nothing is skipped.
                back -= 2;
                v += back;
            }

        }

        Log.d("ans_quo", String.valueOf(Double.valueOf(quotient).longValue()));
        Log.d("ans_rem", String.valueOf(Double.valueOf(rem).longValue()));

        // Highlight the last row, i.e. the final remainder
        int clr = id_counter - 1;
        TextView text;

        while (true) {
            text = findViewById(clr);

            // Lines never get text, so the walk stops at the line under the final product. Only
            // the final remainder, plus a red digit beside it if there is one, turns blue.
            if (!text.getText().toString().equals("")) {
                text.setTextColor(Color.BLUE);
                clr -= 1;
            } else {
                break;
            }
        }

        quotient_text.setText(String.valueOf(Double.valueOf(quotient).longValue()));
        quotient_text.setTextColor(Color.BLUE);
        final TextView setQuot = findViewById(R.id.setQuotient);
        setQuot.setTypeface(productSans);
        setQuot.setText(String.valueOf(Double.valueOf(quotient).longValue()));

        final TextView setRem = findViewById(R.id.setRemainder);
        setRem.setTypeface(productSans);
        setRem.setText(String.valueOf(Double.valueOf(rem).longValue()));

        // For 156 and 12 the truncated quotient is 13 and 156 % 12 is 0, matching the drawn
        // result. On a mismatch, a dialog that back and outside touches cannot close shows a toast
        // when OK is pressed and then finishes this screen.
        if (!(quotient == Double.valueOf(dividend / divisor).longValue() && rem == Double.valueOf(dividend % divisor).longValue())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DivisionActivity.this);
            builder.setMessage("Oops ! There is something wrong with the answer." +
                    "\nPlease Contact Developer for this bug.");
            builder.setCancelable(false);
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(DivisionActivity.this, "Sorry for the inconvenience", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
            builder.show();
        }
    }
}
