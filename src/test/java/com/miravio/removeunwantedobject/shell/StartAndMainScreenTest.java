/*
 * Walks the app's first screens under Robolectric. It checks the splash dots' colour attributes,
 * the launcher flow from splash to main screen and a relaunch, then the drawer, the persisted
 * dark-theme switch and back navigation through the rate prompt. AppCompat's registered
 * activities, the default night mode, splashShown and the helper's stored rate answer are all
 * process-wide. reset clears them before and after each test, since the tests rely on starting in
 * follow-system mode, with no splash shown and no rate answer.
 */
package com.miravio.removeunwantedobject.shell;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.activities.MainActivity;
import com.miravio.removeunwantedobject.activities.SplashScreenActivity;
import com.miravio.removeunwantedobject.components.DottedProgressBar;
import com.telriro.premiumhelper.PremiumHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;

import app.lib.core.util.AppUtils;
import app.media.PreferenceStore;

/** The launcher, splash and main screen, and the drawer, theme switch and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAndMainScreenTest {

    @Before
    @After
    public void reset() throws Exception {
        SplashScreenActivity.splashShown = false;
        // Activities of earlier tests stay registered with AppCompat, and a night-mode change
        // would recreate them in an environment that is gone: forget them.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // Called only after the clear, since it applies the mode to every activity AppCompat still
        // has registered.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The helper SDK stand-in is one per process: forget a rate answer given here.
        PremiumHelper.getInstance().h.l("");
    }

    @Test
    public void splashDotsTakeLiteralColoursAndColourResources() {
        // One colour is a literal ARGB string and the other a colour resource reference, so both
        // attribute forms must resolve to the ints the view keeps.
        DottedProgressBar dots = new DottedProgressBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dpb_activeDot, "#ff112233").addAttribute(R.attr.dpb_inactiveDot, "@color/alto").build());
        assertEquals(0xff112233, dots.activeDotColor);
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.alto), dots.inactiveDotColor);
    }

    @Test
    public void launcherSplashGivesWayToMainScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // Idling runs what the splash posted at once; the image is set and the splash is still
        // open.
        shadowOf(getMainLooper()).idle();
        assertNotNull(((ImageView) splash.findViewById(R.id.img_splash_screen)).getDrawable());
        assertFalse(splash.isFinishing());

        // After two seconds of looper time the splash has finished, with no premium, 106 stored
        // under gdpr_consent and MainActivity started next.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        assertFalse(AppUtils.isPremium());
        assertEquals(106, AppUtils.getPreference("gdpr_consent", 0));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The main screen is built from the very intent the splash started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("Edit photo", ((Button) main.findViewById(R.id.btn_main_edit_photo)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_main_view_saved_projects).getVisibility());
        FrameLayout banner = main.findViewById(R.id.adplaceholder_always_top);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The top banner placeholder holds exactly one child view.
        assertEquals(1, banner.getChildCount());

        // A second launch in the same process brings MainActivity to the front.
        SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // Nothing is reset between the two launches, so this launch sees the first one's process
        // state and goes straight to MainActivity.
        Intent front = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        // REORDER_TO_FRONT brings a running main screen forward instead of stacking a new one.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(again.isFinishing());
    }

    @Test
    public void drawerThemeSwitchAndBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.menu_toggle).performClick();
        // Robolectric draws no frames: step the drawer's slide by hand.
        for (int frame = 0; frame < 60; frame++) {
            // 60 steps of 17 ms give about one second of looper time, and computeScroll after each
            // step advances the slide.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(17));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        SwitchCompat theme = main.findViewById(R.id.header_theme);
        assertFalse(theme.isChecked());
        theme.performClick();
        shadowOf(getMainLooper()).idle();
        // The switch stores 2 under is_dark_mode and turns the default night mode to YES.
        assertEquals(2, PreferenceStore.getPreferenceValue(0, "is_dark_mode"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // Read through the controller, the activity shows the switch on after the mode change.
        assertTrue(((SwitchCompat) controller.get().findViewById(R.id.header_theme)).isChecked());

        // Remembered: the next main screen starts dark with the switch on.
        controller.destroy();
        // The activity was destroyed first, so this reset does not reach it; the new screen then
        // sets YES again from the stored value.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(((SwitchCompat) main.findViewById(R.id.header_theme)).isChecked());

        // Back leaves through showRateOrFinish: no rate prompt before a positive answer.
        main.onBackPressed();
        // With no answer stored, back finishes at once.
        assertTrue(main.isFinishing());

        // After a positive answer, back shows the rate prompt first and leaves once it closes.
        PremiumHelper.getInstance().h.l("positive");
        // A fresh main screen picks up the answer "positive" set just above.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // After back the screen stays open, with the prompt shown under the tag RateDialog.
        assertFalse(main.isFinishing());
        DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("RateDialog");
        prompt.dismiss();
        shadowOf(getMainLooper()).idle();
        // Dismissing the prompt is what finishes the activity.
        assertTrue(main.isFinishing());
    }
}
