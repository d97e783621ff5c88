/*
 * Builds the title, setting, result and score screens under Robolectric and checks their text,
 * colours, which screen each button starts and the music player's life through pause, resume and
 * destroy. Stored data is seeded through GameTest's settings and scores preferences before a
 * screen is built, since the screens read it as they show. content gives each screen's root
 * layout, and tests walk down from it by child index or tag.
 */
package com.bellazo.avoidroid_englishver;

import static com.bellazo.avoidroid_englishver.GameTest.scores;
import static com.bellazo.avoidroid_englishver.GameTest.settings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The title, setting, result and score screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The view given to setContentView is the only child of android.R.id.content.
     */
    private static View content(android.app.Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void titleScreenOpensFromTheLauncher() {
        settings().edit().putString("difficulty", "Hard").commit();
        // "Hard" keeps the best without items and "iHard" the best with them; the title shows them
        // as Score:12(34).
        scores().edit().putInt("Hard", 12).putInt("iHard", 34).commit();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent resolves to StartActivity, so the title is the app's entry screen.
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<StartActivity> title = Robolectric.buildActivity(StartActivity.class, launch).setup();
        StartActivity a = title.get();
        // The background is the first child so everything added after it draws on top.
        assertTrue(((ViewGroup) content(a)).getChildAt(0) instanceof BackgroundView);
        assertEquals("Difficulty:Hard\nScore:12(34)", a.mode.getText().toString());
        // Orange for Hard, the same colour the score screen gives the Hard row.
        assertEquals(0xffffa500, a.mode.getCurrentTextColor());
        assertTrue(a.bgm.isLooping() && a.bgm.isPlaying());
        title.pause();
        assertFalse(a.bgm.isPlaying());
        // Changed while paused; resume must read the scores again for the 56 to show.
        scores().edit().putInt("Hard", 56).commit();
        title.resume();
        assertTrue(a.bgm.isPlaying());
        assertEquals("Difficulty:Hard\nScore:56(34)", a.mode.getText().toString());
        title.pause().stop().destroy();
        // Destroy releases the player, which puts it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.bgm).getState());
    }

    @Test
    public void titleButtonsOpenTheirScreens() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        String[] tags = {"start", "set", "score", "item"};
        String[] labels = {"Start", "Setting", "Score", "Item"};
        Class<?>[] screens = {GamePlayActivity.class, Setting.class, ScoreActivity.class, ItemSwitch.class};
        for (int i = 0; i < tags.length; i++) {
            // Buttons are found by tag; getNextStartedActivity also takes the intent off the list,
            // so each round reads only its own click.
            TextView button = content(a).findViewWithTag(tags[i]);
            assertEquals(labels[i], button.getText().toString());
            button.performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void chosenDifficultyShowsOnTheTitleScreen() {
        ActivityController<StartActivity> title = Robolectric.buildActivity(StartActivity.class).setup();
        // With nothing stored, difficulty falls back to Normal and both scores to 0.
        assertEquals("Difficulty:Normal\nScore:0(0)", title.get().mode.getText().toString());
        content(title.get()).findViewWithTag("set").performClick();
        Intent open = shadowOf(title.get()).getNextStartedActivity();
        // Paused as when the setting screen covers the title, so the later resume reloads the
        // text.
        title.pause();
        Setting setting = Robolectric.buildActivity(Setting.class, open).setup().get();
        ListPreference difficulty = (ListPreference) setting.findPreference("difficulty");
        String[] names = {"Very Easy", "Easy", "Normal", "Hard", "Very Hard", "Extreme"};
        assertArrayEquals(names, difficulty.getEntries());
        assertArrayEquals(names, difficulty.getEntryValues());
        assertEquals("Normal", difficulty.getValue());
        // Row 0 of the setting list is the difficulty list; clicking it opens its dialog, and
        // idling the looper lets it show.
        setting.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Extreme", settings().getString("difficulty", null));
        title.resume();
        assertEquals("Difficulty:Extreme\nScore:0(0)", title.get().mode.getText().toString());
        // Yellow for Extreme, as on the score screen.
        assertEquals(Color.YELLOW, title.get().mode.getCurrentTextColor());
    }

    @Test
    public void resultScreenShowsTheRecordAndClosesOnTouch() {
        // Very Hard gives the result number its red.
        settings().edit().putString("difficulty", "Very Hard").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("avoidNum", 42).putExtra("best", true);
        ActivityController<ResultActivity> result = Robolectric.buildActivity(ResultActivity.class, intent).setup();
        ResultActivity a = result.get();
        assertEquals("42", a.mode.getText().toString());
        assertEquals(Color.RED, a.mode.getCurrentTextColor());
        assertEquals("New record!!!", a.New.getText().toString());
        assertEquals(Color.YELLOW, a.New.getCurrentTextColor());
        assertTrue(a.bgm.isLooping() && a.bgm.isPlaying());
        long t = SystemClock.uptimeMillis();
        // A touch anywhere on the window closes the screen.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(a.isFinishing());
        result.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.bgm).getState());
    }

    @Test
    public void resultRowIsEmptyUnlessBestAndDefaultsToANewZero() {
        // Without extras the count shows 0 and the record line still shows, so a missing best
        // reads as true.
        ResultActivity none = Robolectric.buildActivity(ResultActivity.class).setup().get();
        assertEquals("0", none.mode.getText().toString());
        assertEquals("New record!!!", none.New.getText().toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("avoidNum", 7).putExtra("best", false);
        ResultActivity notBest = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals("7", notBest.mode.getText().toString());
        // When best is false the record line is empty, not hidden.
        assertEquals("", notBest.New.getText().toString());
    }

    @Test
    public void scoreScreenListsTotalsAndBestsScrollingUp() {
        // Keys left unset read as 0, so each difficulty row gets a value from only one of its two
        // keys.
        scores().edit().putInt("syutugeki", 3).putInt("isyutugeki", 4).putInt("avoid", 50).putInt("iavoid", 60)
                .putInt("Very Easy", 1).putInt("iEasy", 2).putInt("Normal", 3).putInt("iHard", 4)
                .putInt("Very Hard", 5).putInt("iExtreme", 6).commit();
        // only created: once the screen shows, the ten-second scroll runs to its end at once here
        ActivityController<ScoreActivity> score = Robolectric.buildActivity(ScoreActivity.class).create();
        ScoreActivity a = score.get();
        // The root holds a frame whose first child is the background and whose second holds the
        // list.
        ViewGroup frame = (ViewGroup) ((ViewGroup) content(a)).getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof BackgroundView);
        ViewGroup list = (ViewGroup) ((ViewGroup) frame.getChildAt(1)).getChildAt(0);
        // Row names drop the space that the keys have: the key "Very Easy" shows as VeryEasy.
        String[] rows = {"The number of sorties:3(4)", "The number of avoidance:50(60)", "VeryEasy:1(0)", "Easy:0(2)",
            "Normal:3(0)", "Hard:0(4)", "VeryHard:5(0)", "Extreme:0(6)"};
        int[] colours = {Color.WHITE, Color.WHITE, Color.MAGENTA, 0xff1e90ff, Color.GREEN, 0xffffa500, Color.RED,
            Color.YELLOW};
        assertEquals(rows.length, list.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            TextView row = (TextView) list.getChildAt(i);
            assertEquals(rows[i], row.getText().toString());
            assertEquals(rows[i], colours[i], row.getCurrentTextColor());
        }
        // The list carries the scroll animation.
        assertNotNull(list.getAnimation());
        assertTrue(a.bgm.isLooping() && a.bgm.isPlaying());
        // Destroy straight from the created state still releases the player.
        score.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.bgm).getState());
    }
}
