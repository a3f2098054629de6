/*
 * Three unrelated Robolectric checks of the app shell. SplashScreenActivity.b decides premium from
 * a purchase list; MainActivity.fitHeaderText fills and then trusts the header sizes cached in
 * PreferenceStore; MainActivity.isSendIntent rejects intents that are not a typed send. reset
 * clears the static splashShown before and after each test, so a splash from one test cannot
 * change the next. The premium state and the preferences are process state too, so each case sets
 * what it needs before acting.
 */
package com.miravio.removeunwantedobject.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.activities.MainActivity;
import com.miravio.removeunwantedobject.activities.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

import app.lib.core.util.AppUtils;
import app.media.PreferenceStore;
import d.a.a.a.g;

/** The splash's purchase handling, the header fitting cache, shared-media intents. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellRulesTest {

    /**
     * Builds a stub Purchase from JSON with the given purchaseState, acknowledged true and token
     * "t"; the constructor parses the JSON, hence the throws.
     */
    private static Purchase purchase(int state, String signature) throws Exception {
        return new Purchase("{\"purchaseState\":" + state + ",\"acknowledged\":true,\"purchaseToken\":\"t\"}", signature);
    }

    @Before
    @After
    public void reset() {
        SplashScreenActivity.splashShown = false;
    }

    @Test
    public void purchasesNeedAValidSignatureAndOnlyAnEmptyListClearsPremium() throws Exception {
        // The billing stand-in answers its empty list during create.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).create().get();

        // Pending purchase: nothing granted, nothing cleared, the splash goes on without premium.
        AppUtils.setPremiumState(98766522);
        // The assert shows that a list holding only a state-4 purchase leaves the premium state
        // set just before untouched.
        splash.b(new g(0), Collections.singletonList(purchase(4, "AAAA")));
        assertTrue(AppUtils.isPremium());
        assertFalse(splash.isFinishing());

        // Purchased but not signed by the store's key (or not even base64): no premium.
        AppUtils.setPremiumState(198766);
        // Neither purchase grants premium: "AAAA" fails the signature check and "not base64!"
        // cannot even be decoded, yet b must not throw.
        splash.b(new g(0), Arrays.asList(purchase(0, "AAAA"), purchase(1, "not base64!")));
        assertFalse(AppUtils.isPremium());
        assertFalse(splash.isFinishing());

        // An empty list clears premium.
        AppUtils.setPremiumState(98766522);
        splash.b(new g(0), Collections.emptyList());
        assertFalse(AppUtils.isPremium());
        // In all three cases the splash keeps going rather than finishing.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void headerSizesAreFittedOnceThenReused() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView header = main.findViewById(R.id.txt_main_header);
        // setup has already fitted the header once and stored the size, which is also the size
        // applied.
        float fitted = (Float) PreferenceStore.getPreferenceValue(0f, "main_activity_txt_header_size");
        assertTrue(fitted > 0);
        assertEquals(fitted, header.getTextSize(), 0.01);

        // No cache: the header shrinks until it fits the width.
        PreferenceStore.setPreferenceValue(0f, "main_activity_txt_header_size");
        // Storing 0 made this call measure again, at a width of 150 px.
        main.fitHeaderText(150);
        float narrow = (Float) PreferenceStore.getPreferenceValue(0f, "main_activity_txt_header_size");
        assertTrue(narrow < fitted);
        Rect bounds = new Rect();
        header.getPaint().getTextBounds(header.getText().toString(), 0, header.getText().length(), bounds);
        // getTextBounds measures the text at the fitted size, so the 150 px limit is checked
        // directly.
        assertTrue(bounds.width() <= 150);

        // Cached sizes win, whatever the width.
        PreferenceStore.setPreferenceValue(12f, "main_activity_txt_header_size");
        PreferenceStore.setPreferenceValue(9f, "main_activity_txt_sub_header_size");
        // With both sizes cached, the width of 5000 is never used: 12 goes to the header and 9 to
        // both buttons.
        main.fitHeaderText(5000);
        assertEquals(12f, header.getTextSize(), 0.01);
        assertEquals(9f, ((TextView) main.findViewById(R.id.btn_main_edit_video)).getTextSize(), 0.01);
        assertEquals(9f, ((TextView) main.findViewById(R.id.btn_main_view_saved_projects)).getTextSize(), 0.01);
    }

    @Test
    public void onlySendWithATypeIsSharedMedia() {
        assertFalse(MainActivity.isSendIntent(new Intent(Intent.ACTION_SEND)));
        assertFalse(MainActivity.isSendIntent(new Intent(Intent.ACTION_VIEW).setType("image/png")));
        // null is accepted and answers false rather than throwing.
        assertFalse(MainActivity.isSendIntent(null));
    }
}
