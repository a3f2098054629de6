/*
 * Runs the launch screen. It shows a splash image, or a fallback of text and dots sized to the
 * screen, calls the ad setup when the user is not premium, and connects a billing client whose
 * purchase callback b chooses the next step. A static flag lets the full splash run only once per
 * process; later launches jump to MainActivity. A purchase that passes the check and is already
 * acknowledged marks the user premium and opens MainActivity; otherwise requestConsentAndLoad
 * handles consent and posts a one-second timer. An unacknowledged purchase is acknowledged first
 * and holds back navigation in that callback.
 */
package com.miravio.removeunwantedobject.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.lib.core.ui.AcknowledgePurchaseRunnable;
import app.lib.core.ui.BillingActivity;
import app.lib.core.ui.BillingConnectedRunnable;
import app.lib.core.ui.BillingConnectionListener;
import app.lib.core.ui.BillingFailedRunnable;
import app.lib.core.ui.ConsentUpdateListener;
import app.lib.core.ui.SplashTimerRunnable;
import app.lib.core.util.AppUtils;

import com.android.billingclient.api.Purchase;
import com.google.ads.consent.ConsentInformation;
import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.RemoveUnwantedApplication;
import com.miravio.removeunwantedobject.components.DottedProgressBar;

import d.a.a.a.d_2;
import d.a.a.a.g;
import d.d.b.c.a;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SplashScreenActivity extends BillingActivity {

    /**
     * Static, so it lives for the whole process: true after the first full splash, making any
     * later onCreate forward to MainActivity instead.
     */
    public static boolean splashShown = false;
    public long startTime = 0;
    /**
     * Set to 106 directly when the stored consent preference already holds 106;
     * requestConsentAndLoad leaves it unchanged otherwise.
     */
    public int gdprConsentState = 0;
    public Object pendingResult = null;

    @Override
    public void b(g billingResult, List<Purchase> purchases) {

        boolean purchaseComplete = true;
        boolean isPremium = false;

        // A null list or a non-zero billingResult.a skips the loop entirely, leaving
        // purchaseComplete true and isPremium false, so the consent path runs.
        if (purchases != null && billingResult.a == 0) {

            for (Purchase purchase : purchases) {

                // A raw state of 4 marks a pending purchase, anything else counts as purchased
                int purchaseState = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;

                if (purchaseState == 1) {

                    // An IOException from the check below leaves this false, so the purchase is
                    // passed over as if the check had failed.
                    boolean isSignatureValid = false;

                    try {
                        isSignatureValid = a.X("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiXhp7osecvjeVcXSmr+dTGQKWbiMgtNfwWvMl/A+z9AAveFha6a2ZUIIIkFoAzSbS1a9N0KjvIyl4H5iRxH1qpMv+W0KOZedQpLanQPQD3elG/zzFfv2jenpRBvWBHDog8ZyqZTwOzlTt6M1YmTswVOlSbCiBZGR2T7A4L6LclAqWwjhNsPTRO5iJrHEfJKo1t1c/i9ZmUXoBxLNzWHU9rhS4sXbXqxf2sZ355V5TVY1IBrqdZW7voC7QRLOSNTBCxu+eVuT2XNlwDTaPBCibZzL++StoVuO9IH2SqXoNZTN3RZSWZD6kJzoFh9wwM6eLq76cgwDIAX9JU43ow1rjwIDAQAB", purchase.a, purchase.b);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (isSignatureValid) {

                        JSONObject jsonObject = purchase.c;
                        // A missing acknowledged key defaults to true, so only an explicit false
                        // triggers acknowledgement. The runnable runs at once when billing is
                        // connected, otherwise after a fresh connection. purchaseComplete becomes
                        // false, so this callback neither navigates nor asks for consent, and
                        // continue skips the premium marking for this purchase.
                        if (!jsonObject.optBoolean("acknowledged", true)) {
                            String token = purchase.a();
                            AcknowledgePurchaseRunnable acknowledgeRunnable = new AcknowledgePurchaseRunnable(SplashScreenActivity.this, token);
                            if (billingConnected) {
                                acknowledgeRunnable.run();
                            } else {
                                billingClient.c(new BillingConnectionListener(SplashScreenActivity.this, acknowledgeRunnable, null));
                            }
                            purchaseComplete = false;
                            continue;
                        }

                        AppUtils.setPremiumState(98766522);
                        isPremium = true;

                    }

                }
            }

            // isPremium is always false when the list is empty, so every successful empty result
            // lands here. A user still recorded as premium gets the ad setup that onCreate skipped
            // for them, and the premium state is then set to 198766.
            if (purchases.size() == 0 && !isPremium) {

                if (AppUtils.isPremium()) {
                    a.G(SplashScreenActivity.this);
                    RemoveUnwantedApplication.prepareAds();
                }
                AppUtils.setPremiumState(198766);

            }
        }

        // Example: one acknowledged purchase that passes the check leaves purchaseComplete and
        // isPremium true, so MainActivity opens; one unacknowledged purchase sets purchaseComplete
        // false and nothing more happens here.
        if (purchaseComplete) {

            onBillingCheckFinished();

            if (isPremium) {
                finish();
                startActivity(new Intent(this, MainActivity.class));
            } else {
                requestConsentAndLoad();
            }
        }
    }

    public final void requestConsentAndLoad() {

        // A stored consent value of 106 skips the network request. Any other value, including the
        // default 0, starts an asynchronous consent info update that reports to
        // ConsentUpdateListener.
        if ((Integer) AppUtils.getPreference("gdpr_consent", 0) != 106) {

            ConsentInformation consentInformation = ConsentInformation.d(SplashScreenActivity.this);
            String[] publisherIds = {"pub-0000000000000000"};
            ConsentUpdateListener listener = new ConsentUpdateListener(SplashScreenActivity.this);
            if (consentInformation.f()) {
                Log.i("ConsentInformation", "This request is sent from a test device.");
            } else {
                String hashedDeviceId = consentInformation.c();
                Log.i("ConsentInformation", new StringBuilder(93 + String.valueOf(hashedDeviceId).length()).append("Use ConsentInformation.getInstance(context).addTestDevice(\"").append(hashedDeviceId).append("\") to get test ads on this device.").toString());
            }
            new ConsentInformation.ConsentInfoUpdateTask("https://adservice.google.com/getconfig/pubvendors", consentInformation, Arrays.asList(publisherIds), listener).execute(new Void[]{});
        } else {

            gdprConsentState = 106;
        }
        // Both paths record the start time and post SplashTimerRunnable after 1000 ms on the
        // application's handler, so the timer starts whether or not the consent request has
        // finished.
        startTime = (new Date()).getTime();
        RemoveUnwantedApplication.getInstance().handler.postDelayed(new SplashTimerRunnable(SplashScreenActivity.this), 1000);
    }

    public final void setSplashImage(int parentWidth, int parentHeight) {

        // A width of 0 means layout has not happened yet, as in onCreate; the else branch retries
        // once the root view is measured.
        if (parentWidth > 0) {

            try {
                // Height is passed before width. A null bitmap is turned into an exception so that
                // the same fallback runs as for any decode failure.
                Bitmap bitmap = a.o(R.drawable.splash_screen, SplashScreenActivity.this, parentHeight, parentWidth);
                if (bitmap == null) {
                    throw new Exception("generateThumbnail Returned Null");
                }
                ImageView splashImage = findViewById(R.id.img_splash_screen);
                splashImage.setImageBitmap(bitmap);
            } catch (Exception ex) {
                AppUtils.logMessage("Exception while setting splash screen image");
                AppUtils.logException(ex);
                setSplashTextSize(parentWidth);
                findViewById(R.id.img_splash_screen).setVisibility(View.GONE);
                findViewById(R.id.txt_splash).setVisibility(View.VISIBLE);
                findViewById(R.id.dotsProgressBar).setVisibility(View.VISIBLE);
                // The dots start at activeIndex -1 so the first tick of animationRunnable moves to
                // 0. Removing callbacks before posting keeps a single animation loop even if this
                // path runs twice.
                DottedProgressBar progressBar = findViewById(R.id.dotsProgressBar);
                progressBar.showActiveDot = true;
                progressBar.activeIndex = -1;
                progressBar.handler.removeCallbacks(progressBar.animationRunnable);
                progressBar.handler.post(progressBar.animationRunnable);
            }
        } else {

            findViewById(R.id.rl_root).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first because global layout fires on every
                    // layout pass; if the width is still 0, the retry registers a new listener.
                    findViewById(R.id.rl_root).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setSplashImage(findViewById(R.id.rl_root).getWidth(), findViewById(R.id.rl_root).getHeight());
                }
            });
        }
    }

    public final void setSplashTextSize(int parentWidth) {

        if (parentWidth > 0) {

            int maxWidth = parentWidth;
            int widthTolerance = 80;
            int defaultFontSize = 25;
            // A size cached by an earlier launch skips the measuring; 0, the default, means none
            // is stored. The cached value is used whatever the current width is.
            int textSize = (int) AppUtils.getPreference("splash_screen_text_size", 0);
            Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/azosans_regular.otf");
            if (textSize == 0) {
                Paint paint = new Paint();
                Rect bounds = new Rect();
                paint.setTypeface(customFont);
                String text = getString(R.string.app_name);
                textSize = defaultFontSize;
                paint.setTextSize(textSize);
                paint.getTextBounds(text, 0, text.length(), bounds);
                int textWidth = bounds.width();
                // The search moves in 1 px steps from 25 until the text width drops below maxWidth
                // + 80 when shrinking, or rises above maxWidth - 80 when growing. Example: with
                // maxWidth 1080 and a 300 px width at size 25, the size grows until the text
                // passes 1000 px. A width between maxWidth and maxWidth + 80 keeps 25.
                if (textWidth > maxWidth) {
                    while (textWidth >= maxWidth + widthTolerance) {
                        textSize--;
                        paint.setTextSize(textSize);
                        paint.getTextBounds(text, 0, text.length(), bounds);
                        textWidth = bounds.width();
                    }
                } else {
                    while (textWidth <= maxWidth - widthTolerance) {
                        textSize++;
                        paint.setTextSize(textSize);
                        paint.getTextBounds(text, 0, text.length(), bounds);
                        textWidth = bounds.width();
                    }
                }
                // The size is stored so later launches reuse it; the view then gets the font and
                // this size in pixels, not scaled units.
                AppUtils.savePreference("splash_screen_text_size", textSize);
            }
            ((TextView) findViewById(R.id.txt_splash)).setTypeface(customFont);
            ((TextView) findViewById(R.id.txt_splash)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        } else {
            findViewById(R.id.rl_root).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    findViewById(R.id.rl_root).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setSplashTextSize(findViewById(R.id.rl_root).getWidth());
                }
            });
        }
    }

    @Override
    public void onBackPressed() {

        // After finishing, back ends the whole process rather than only closing this screen.
        finish();
        System.exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the first in its task, it closes at once without any setup.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        if (!splashShown) {
            setContentView(R.layout.splash_screen_activity);
            splashShown = true;

            if (!AppUtils.isPremium()) {
                a.G(SplashScreenActivity.this);
                RemoveUnwantedApplication.prepareAds();
            }

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The root has not been laid out yet in onCreate, so these are 0 and setSplashImage
            // defers to its layout listener.
            setSplashImage(findViewById(R.id.rl_root).getWidth(), findViewById(R.id.rl_root).getHeight());

            billingClient = new d_2(null, SplashScreenActivity.this, SplashScreenActivity.this);
            BillingConnectedRunnable onSuccess = new BillingConnectedRunnable(SplashScreenActivity.this);
            BillingFailedRunnable onError = new BillingFailedRunnable(SplashScreenActivity.this);
            // The connection listener is handed one runnable for success and one for failure.
            billingClient.c(new BillingConnectionListener(SplashScreenActivity.this, onSuccess, onError));
        } else {

            Intent intent = new Intent(this, MainActivity.class);
            // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }
}
