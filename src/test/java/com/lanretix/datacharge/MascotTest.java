/*
 * Checks the gift screen's animated characters under Robolectric with choreographer frames paused,
 * so animation advances only as play() idles the main looper in 20 ms steps. gift() signs in,
 * selects a line, opens the gift screen and returns its fragment once the member list has rows.
 * Tests then read private controller fields through get() and drive the characters with touches,
 * clicks, a power-save broadcast and lifecycle calls. patternsSeen samples a controller's current
 * pattern every 100 ms of looper time.
 */
package com.lanretix.datacharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.testanimation.Controller;
import com.example.testanimation.LineController;
import com.example.testanimation.StillImageController;
import com.lanretix.dezilla.activity.GiftFragment;
import com.lanretix.dezilla.activity.MainActivity;
import com.lanretix.dezilla.common.PreferenceUtil;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The gift screen's characters (A1-A8). Their pattern loop keeps frames coming, so the choreographer
 * runs only as the looper's clock moves, which play() does in short steps.
 */
@RunWith(RobolectricTestRunner.class)
public class MascotTest {
    private static final String TARO = "09012345678"; // a LINE-type plan (stage plan)
    private static final String HANAKO = "08011112222"; // a 3GB plan

    @Before
    public void pauseFrames() {
        // Runs before each test, so frames come only as play() moves the looper clock.
        ShadowChoreographer.setPaused(true);
    }

    static Object get(Object o, String name) throws Exception {
        // The loop has no condition and ends only by returning or throwing. It walks from the
        // runtime class up through its superclasses until one declares the field, and reads it
        // with access forced. NoSuchFieldException is rethrown once a class with no superclass has
        // been searched.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** Logs in, picks the line (as the line choice does) and opens the gift screen with its member list. */
    private static GiftFragment gift(String tel) throws Exception {
        // The contacts provider is registered before sign-in, so contact queries from the screens
        // return an empty cursor.
        Robolectric.buildContentProvider(CouponJobsTest.NoContacts.class).create(ContactsContract.AUTHORITY);
        MainActivity a = AppHost.login();
        // Stored in dashed 3-4-4 form: 08011112222 becomes 080-1111-2222. A string with no run of
        // 11 digits is stored unchanged.
        PreferenceUtil.setSelectedLineHash(a, tel.replaceAll("(\\d{3})(\\d{4})(\\d{4})", "$1-$2-$3"));
        a.launchInternal("datacharge://gift");
        assertTrue(String.valueOf(CouponJobsTest.current(a)), CouponJobsTest.shows(a, GiftFragment.class));
        ViewGroup members = CouponJobsTest.current(a).getView().findViewById(R.id.gift_select_member_layout);
        // Waits up to 100 × 200 ms for member rows, so selectFirstMember has a row to click. After
        // that it returns regardless.
        for (int i = 0; i < 100 && members.getChildCount() == 0; i++) {
            AppHost.settle(200);
        }
        return (GiftFragment) CouponJobsTest.current(a);
    }

    private static void play(long millis) {
        // Steps of 20 ms, rounding millis up to a multiple of 20: play(100) runs 5 steps and
        // play(30) runs 2.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Clicks the first member row, then plays 100 ms so the receiver's character can be built.
     */
    private static void selectFirstMember(GiftFragment f) {
        ((ViewGroup) f.getView().findViewById(R.id.gift_select_member_layout)).getChildAt(0).performClick();
        play(100);
    }

    private static Set<Object> patternsSeen(Object controller, long millis) throws Exception {
        Set<Object> seen = new HashSet<>();
        // One sample per 100 ms, so 10000 ms gives 100 samples. A pattern that starts and ends
        // between two samples is not seen.
        for (long t = 0; t < millis; t += 100) {
            play(100);
            seen.add(get(controller, "currentPattern"));
        }
        return seen;
    }

    @Test
    public void a1_myMascotFollowsThePlanType() throws Exception {
        GiftFragment f = gift(HANAKO);
        Object main = get(f, "mainController");
        assertTrue(String.valueOf(main), main instanceof Controller);
        assertEquals(3, get(main, "charactorType"));
        ViewGroup body = f.getView().findViewById(R.id.body);
        // Exactly one character view is built for this plan, and it is visible.
        assertEquals(1, body.getChildCount());
        assertEquals(View.VISIBLE, body.getChildAt(0).getVisibility());
        assertEquals(1, get(main, "currentPattern"));
    }

    @Test
    public void a2_receiversMascotIsMirrored() throws Exception {
        GiftFragment f = gift(HANAKO);
        selectFirstMember(f);
        Object sub = get(f, "subController");
        assertTrue(String.valueOf(sub), sub instanceof Controller);
        assertEquals(4, get(sub, "charactorType"));
        ViewGroup body2 = f.getView().findViewById(R.id.body_2);
        // A scaleX of exactly -1 flips the receiver's character horizontally. The delta of 0
        // allows no other value.
        assertEquals(-1f, body2.getChildAt(0).getScaleX(), 0f);
    }

    @Test
    public void a3_patternLoopAlternatesTheGivenPatterns() throws Exception {
        GiftFragment f = gift(HANAKO);
        selectFirstMember(f);
        // the receiver plays 1 and 101 in turn, my character 1 again and again
        Set<Object> seen = patternsSeen(get(f, "subController"), 10000);
        assertTrue(String.valueOf(seen), seen.contains(1) && seen.contains(101));
        // The main controller must still be running after the 10 seconds of samples.
        assertTrue((Boolean) get(get(f, "mainController"), "running"));
    }

    @Test
    public void a4_dragUpMakesItSleepyThenItSpringsBack() throws Exception {
        Object main = get(gift(HANAKO), "mainController");
        View body = (View) get(main, "bodyGroup");
        View root = (View) get(main, "rootGroup");
        long now = SystemClock.uptimeMillis();
        // Events go straight to bodyGroup: down at y 800, then a move to 700. rootGroup must
        // follow the 100-pixel upward drag, ending at -100 within 0.5.
        body.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 800, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 700, 0));
        assertEquals(-100f, root.getTranslationY(), 0.5f);
        // Holding for 700 ms must bring pattern 32.
        play(700);
        assertEquals(32, get(main, "currentPattern"));
        body.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 700, 0));
        // After release, 600 ms must return the translation to 0 and clear dragging.
        play(600);
        assertEquals(0f, root.getTranslationY(), 0.5f);
        assertFalse((Boolean) get(main, "dragging"));
    }

    @Test
    public void a4b_dragOnTheCharacterMovesItOnlyPastTheTouchSlop() throws Exception {
        Object main = get(gift(HANAKO), "mainController");
        View body = (View) get(main, "bodyGroup");
        View root = (View) get(main, "rootGroup");
        // Plays 100 ms so layout positions exist. The touch point is then body's centre in root's
        // coordinates, computed from both window locations.
        play(100);
        int[] at = new int[2];
        int[] rootAt = new int[2];
        body.getLocationInWindow(at);
        root.getLocationInWindow(rootAt);
        int x = at[0] - rootAt[0] + body.getWidth() / 2;
        int y = at[1] - rootAt[1] + body.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 2-pixel move must leave the translation at exactly 0, while the 100-pixel move below
        // drags the character.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y - 2, 0));
        assertEquals(0f, root.getTranslationY(), 0f);
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        assertEquals(-100f, root.getTranslationY(), 0.5f);
    }

    @Test
    public void a5_fifteenTapsMakeItAngryOutsideRandomMode() throws Exception {
        // the gift screen builds its characters through createView (random mode), which leaves taps out
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds a bare Controller on a plain activity instead of the gift screen.
        Controller c = new Controller();
        c.getModel(a, 0.5f, 100);
        View body = (View) get(c, "bodyGroup");
        c.startRandom(new int[] {1});
        // Fifteen clicks on bodyGroup must bring pattern 12 within 2 seconds of samples.
        for (int i = 0; i < 15; i++) {
            body.performClick();
        }
        Set<Object> seen = patternsSeen(c, 2000);
        assertTrue(String.valueOf(seen), seen.contains(12));
    }

    @Test
    public void a6_lineTypePlanShowsSixCharactersInStep() throws Exception {
        GiftFragment f = gift(TARO);
        Object main = get(f, "mainController");
        assertTrue(String.valueOf(main), main instanceof LineController);
        // Six sub-controllers, shown as six children of one view in body.
        java.util.List<?> six = (java.util.List<?>) get(main, "controllers");
        assertEquals(6, ((ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.body)).getChildAt(0)).getChildCount());
        play(5000);
        // After 5 seconds, sub-controller i must have type 6 - i, so 6 down to 1, and each must
        // share the first one's current pattern.
        for (int i = 0; i < 6; i++) {
            assertEquals(6 - i, get(six.get(i), "charactorType"));
            assertEquals(get(six.get(0), "currentPattern"), get(six.get(i), "currentPattern"));
        }
    }

    @Test
    public void a7_powerSaveShowsStillImagesUntilItEnds() throws Exception {
        PowerManager power = RuntimeEnvironment.getApplication().getSystemService(PowerManager.class);
        // Power save is switched on before the screen is built, so a still image is shown instead
        // of an animation.
        shadowOf(power).setIsPowerSaveMode(true);
        GiftFragment f = gift(HANAKO);
        assertTrue(get(f, "mainController") instanceof StillImageController);
        ViewGroup still = (ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.body)).getChildAt(0);
        assertEquals(R.drawable.still_image_dejira_3, shadowOf(((ImageView) still.getChildAt(0)).getDrawable()).getCreatedFromResId());
        shadowOf(power).setIsPowerSaveMode(false);
        // Switching power save off and broadcasting the change must replace the still image with
        // an animated Controller within 200 ms.
        f.getActivity().sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        play(200);
        assertTrue(String.valueOf(get(f, "mainController")), get(f, "mainController") instanceof Controller);
    }

    @Test
    public void a8_pauseStopsTheLoopAndResumeRestartsIt() throws Exception {
        GiftFragment f = gift(HANAKO);
        Object main = get(f, "mainController");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(f.getActivity());
        // Pausing must stop the loop. After 2 seconds of looper time, no animator is current.
        assertFalse((Boolean) get(main, "running"));
        play(2000);
        assertEquals(null, get(main, "currentAnimator"));
        // as the system resumes it (Instrumentation.callActivityOnResume leaves the fragments out)
        java.lang.reflect.Method resume = Activity.class.getDeclaredMethod("performResume", boolean.class, String.class);
        // performResume is invoked reflectively with false and "back". The resumed controller must
        // be running and have an animator within 2 seconds.
        resume.setAccessible(true);
        resume.invoke(f.getActivity(), false, "back");
        assertTrue((Boolean) get(main, "running"));
        play(2000);
        assertTrue(get(main, "currentAnimator") != null);
    }
}
