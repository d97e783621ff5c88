/*
 * Runs GamePlayActivity under Robolectric with its real loop thread drawing on the view's surface.
 * play writes the settings, builds the activity, waits for the first frame and takes the loop
 * thread by reflection. Tests then poll with waitFor, which idles the main looper between checks
 * so work posted to it runs. Inside those checks, onDroid and at keep putting items or apples in
 * place until the loop reacts. Scores are read from the "avoidroid" preferences and switches from
 * the default preferences.
 */
package com.bellazo.avoidroid_englishver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The game's jobs, with the loop running on the view's surface as on a phone. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private ActivityController<GamePlayActivity> controller;
    private GamePlayActivity game;
    /**
     * Set only by play, after game, so a non-null loop means a game and its view exist; tests that
     * never call play leave it null and stopGame does nothing.
     */
    private Thread loop;

    @After
    public void stopGame() {
        if (loop != null) {
            game.st.stop();
        }
    }

    /**
     * Checks the condition first, then idles the main looper and sleeps 5 ms each round, for up to
     * 30 seconds; the condition runs on the test thread while the loop thread keeps changing the
     * state.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static SharedPreferences scores() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("avoidroid", 0);
    }

    /** Opens the game with the given difficulty and the given item switches off, and waits for its first frame. */
    private StarView play(String dif, boolean items, String... off) throws Exception {
        // Committed, which writes at once, before the activity is built, so the new game reads
        // these values when it starts.
        SharedPreferences.Editor e = settings().edit().putString("difficulty", dif).putBoolean("item_on_off", items);
        for (String key : off) {
            e.putBoolean(key, false);
        }
        e.commit();
        controller = Robolectric.buildActivity(GamePlayActivity.class).setup();
        game = controller.get();
        // The test takes a non-null canvas as the game having started; the surface's creation is
        // posted, so it only arrives through waitFor idling the main looper.
        waitFor(() -> game.st.canvas != null);
        // The private thread field is kept so stopGame knows a loop runs and the back-key test can
        // check the thread has ended.
        Field thread = StarView.class.getDeclaredField("thread");
        thread.setAccessible(true);
        loop = (Thread) thread.get(game.st);
        return game.st;
    }

    /** Puts the item on the droid for the loop to find; false, so that a wait goes on. */
    private static boolean onDroid(StarView s, StarView.StarItemState item) {
        // Used as "done || onDroid(...)": every poll puts the item back on the droid until the
        // loop takes it and the first part turns true.
        item.x = s.dr.x;
        item.y = s.dr.y;
        return false;
    }

    /** Puts the apple at rest at the given place; false, so that a wait goes on. */
    private static boolean at(StarView.AppleState apple, int x, int y) {
        // Zero xspeed means any later sideways speed can only come from a knock.
        apple.x = x;
        apple.y = y;
        apple.xspeed = 0;
        return false;
    }

    @Test
    public void applesFallAndCountWhenPassingTheBottom() throws Exception {
        // Extreme gives 10 apples, as appleCountFollowsTheDifficulty also checks.
        StarView s = play("Extreme", false);
        assertTrue(game.bgm.isLooping() && game.bgm.isPlaying());
        assertEquals(10, s.ap.length);
        StarView.AppleState apple = s.ap[0];
        apple.x = apple.r;
        // Two radii below the bottom edge, so the next frame counts the apple as avoided and sends
        // it back above the bottom.
        apple.y = s.getHeight() + apple.r * 2;
        waitFor(() -> s.avoidNum == 1);
        assertTrue(apple.y < s.getHeight());
    }

    @Test
    public void appleCountFollowsTheDifficulty() throws Exception {
        String[] names = {"Very Easy", "Easy", "Normal", "Hard", "Very Hard", "Extreme", "Unknown"};
        // A difficulty outside the list, here "Unknown", gets 5 apples, the same as Easy.
        int[] counts = {4, 5, 6, 7, 8, 10, 5};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], counts[i], play(names[i], false).ap.length);
            // Stops each loop before the next play replaces controller, game and loop, so only one
            // loop runs at a time.
            stopGame();
        }
    }

    @Test
    public void hitEndsTheRunAndStoresTheBest() throws Exception {
        // No items and ten apples: the test counts on an apple hitting the droid without help
        // inside the 30-second wait.
        play("Extreme", false);
        waitFor(game::isFinishing);
        Intent result = shadowOf(game).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        int avoidNum = result.getIntExtra("avoidNum", -1);
        // Nothing is stored yet, so any count is a new best.
        assertTrue(result.getBooleanExtra("best", false));
        // syutugeki counts runs, avoid adds up apples avoided, and the difficulty's own key keeps
        // the best.
        assertEquals(1, scores().getInt("syutugeki", 0));
        assertEquals(avoidNum, scores().getInt("avoid", -1));
        assertEquals(avoidNum, scores().getInt("Extreme", -1));
    }

    @Test
    public void scoresWithItemsGoUnderItemKeysAndKeepABetterBest() throws Exception {
        // A stored best of 1000, which the run is expected not to reach, so best must come back
        // false and the 1000 must stay.
        scores().edit().putInt("iNormal", 1000).commit();
        // Items are on but all four are switched off, so nothing can spawn, yet scores still go
        // under the keys with an "i" in front.
        play("Normal", true, "star", "jb", "rainbow", "donuts");
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent result = shadowOf(game).getNextStartedActivity();
        assertFalse(result.getBooleanExtra("best", true));
        assertEquals(1, scores().getInt("isyutugeki", 0));
        assertEquals(result.getIntExtra("avoidNum", -1), scores().getInt("iavoid", -1));
        assertEquals(1000, scores().getInt("iNormal", 0));
        // An item run writes no key without the "i", so the plain totals stay absent.
        assertFalse(scores().contains("syutugeki") || scores().contains("Normal"));
    }

    @Test
    public void dragMovesTheDroidWithinTheView() throws Exception {
        StarView s = play("Very Easy", false);
        int x = s.dr.x;
        int y = s.dr.y;
        long t = SystemClock.uptimeMillis();
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 140, 80, 0));
        // The droid moves by the finger's change, here 40 right and 20 up, not to where the finger
        // is.
        assertEquals(x + 40, s.dr.x);
        assertEquals(y - 20, s.dr.y);
        // A move that would take the droid out of the view is dropped whole, not clamped, so the
        // droid stays where the last move put it.
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 140 + s.getWidth(), 80 + s.getHeight(), 0));
        assertEquals(x + 40, s.dr.x);
        assertEquals(y - 20, s.dr.y);
    }

    @Test
    public void starMakesTheDroidUnhittable() throws Exception {
        StarView s = play("Normal", true, "jb", "rainbow", "donuts");
        // Switched-off items are never made, so their fields stay null.
        assertTrue(s.jellybeans == null && s.rain == null && s.donutst == null);
        waitFor(() -> s.droidmode.equals("star") || onDroid(s, s.ist));
        StarView.AppleState apple = s.ap[0];
        // Every poll puts the apple on the droid until it is knocked away at a sideways speed of
        // 20 or more; in star mode that touch neither sets hit nor ends the run.
        waitFor(() -> Math.abs(apple.xspeed) >= 20 || at(apple, s.dr.x, s.dr.y));
        assertFalse(s.hit);
        assertNull(shadowOf(game).peekNextStartedActivity());
    }

    @Test
    public void jellyBeanShieldsFromAbove() throws Exception {
        StarView s = play("Normal", true, "star", "rainbow", "donuts");
        waitFor(() -> s.jbdefence || onDroid(s, s.jellybeans));
        StarView.JbState jb = s.jellybeans;
        // The bean's radius is a tenth of the view's width and it sits right above the droid: with
        // width 480, droid radius 20 at y 700, the bean has radius 48 at y 700 - 40 - 96 = 564.
        waitFor(() -> jb.r == s.getWidth() / 10 && jb.x == s.dr.x && jb.y == s.dr.y - s.dr.r * 2 - jb.r * 2);
    }

    @Test
    public void donutsOrbitTheDroidAndKnockApplesAway() throws Exception {
        StarView s = play("Normal", true, "star", "jb", "rainbow");
        waitFor(() -> s.donutsdefence || onDroid(s, s.donutst[0]));
        // Orbit radius is twice the droid's radius plus a fifteenth of the width: radius 20 on a
        // 480-wide view gives 72; the 2-pixel margin allows for integer positions.
        int orbit = s.dr.r * 2 + s.getWidth() / 15;
        waitFor(() -> {
            for (StarView.DonutState d : s.donutst) {
                if (Math.abs(Math.hypot(d.x - s.dr.x, d.y - s.dr.y) - orbit) > 2) {
                    return false;
                }
            }
            return true;
        });
        StarView.AppleState apple = s.ap[0];
        // The apple is put on the first donut until one knock gives it a sideways speed of 50 or
        // more.
        waitFor(() -> Math.abs(apple.xspeed) >= 50 || at(apple, s.donutst[0].x, s.donutst[0].y));
    }

    @Test
    public void rainbowBurstResetsTheApplesAndCountsThem() throws Exception {
        StarView s = play("Normal", true, "star", "jb", "donuts");
        waitFor(() -> s.droidmode.equals("burst") || onDroid(s, s.rain));
        int before = s.avoidNum;
        waitFor(() -> s.droidmode.equals("normal"));
        // The burst counts every apple as avoided, so avoidNum grows by at least appleNum, and all
        // apples start again above the top edge.
        assertTrue(s.avoidNum >= before + s.appleNum);
        for (StarView.AppleState apple : s.ap) {
            assertTrue(apple.y < 0);
        }
    }

    @Test
    public void backKeyStopsTheLoopAndLeaves() throws Exception {
        play("Very Easy", false);
        game.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The test expects the thread to be dead as soon as the key returns, so the back handling
        // has to wait for the loop to end.
        assertTrue(game.isFinishing());
        assertFalse(loop.isAlive());
        // Leaving by back opens no result screen.
        assertNull(shadowOf(game).peekNextStartedActivity());
        controller.pause().stop().destroy();
        // Destroying the activity releases the music player, which puts it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(game.bgm).getState());
    }

    @Test
    public void itemScreenSwitchesAnItemOffForTheGame() throws Exception {
        ItemSwitch items = Robolectric.buildActivity(ItemSwitch.class).setup().get();
        for (String key : new String[] {"item_on_off", "star", "jb", "rainbow", "donuts"}) {
            // Every switch is on before anything is stored.
            assertTrue(key, ((CheckBoxPreference) items.findPreference(key)).isChecked());
        }
        // Position 1 is the star switch, as the next line shows; clicking it turns it off.
        items.getListView().performItemClick(null, 1, 0);
        assertFalse(settings().getBoolean("star", true));
        StarView s = play("Normal", true);
        // With star off only the star is never made; the other items still are.
        assertNull(s.ist);
        assertTrue(s.jellybeans != null && s.rain != null && s.donutst != null);
    }
}
