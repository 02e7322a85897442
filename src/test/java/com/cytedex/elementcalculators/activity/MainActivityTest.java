/*
 * Drives the calculator's main screen by clicking keypad buttons found by their labels, then reads
 * the upper display and the input field. setUp builds the activity and finds the standard and
 * science keypads as the grandparents of their clear keys. It also waits for the start-up update
 * check's failure toast, so that toast is already shown before any test reads toasts. Results and
 * saved history appear only after the main looper is idled, so calculate and the history checks
 * poll with waitFor. Tests that change the default locale depend on tearDown to set it back.
 */
package com.cytedex.elementcalculators.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cytedex.elementcalculators.R;
import com.cytedex.elementcalculators.bean.CalculationRecord;
import com.cytedex.elementcalculators.dao.CalculationDao;
import com.cytedex.elementcalculators.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.cytedex.elementcalculators.TestSupport.lastToast;
import static com.cytedex.elementcalculators.TestSupport.press;
import static com.cytedex.elementcalculators.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    /**
     * Keypad roots are found by going two parents up from each pad's clear key; press searches the
     * whole subtree beneath that root.
     */
    private View standard;
    private View science;
    private TextView upper;
    private EditText input;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        standard = (View) activity.findViewById(R.id.st_c_btn).getParent().getParent();
        science = (View) activity.findViewById(R.id.sc_c_btn).getParent().getParent();
        upper = activity.findViewById(R.id.display_text);
        input = activity.findViewById(R.id.display_editText);
        // the update check at start finds no server here and says so
        waitFor(() -> "Update check failed".equals(lastToast()));
    }

    @After
    public void tearDown() {
        // Locale.setDefault changes JVM-wide state, so a test that switches it would otherwise
        // leak its locale into the tests that run after it.
        Locale.setDefault(Locale.US);
    }

    /**
     * Snapshots both displays before pressing "=" and then waits until their joined text changes.
     * A calculation whose displays end up identical to the snapshot would therefore time out.
     */
    private void calculate(View keypad, String... keys) throws InterruptedException {
        press(keypad, keys);
        String before = upper.getText().toString() + input.getText();
        press(keypad, "=");
        waitFor(() -> !(upper.getText().toString() + input.getText()).equals(before));
    }

    @Test
    public void standardKeypadCalculatesAndSavesHistory() throws Exception {
        // Multiplication binds first: 3×4 = 12, then 12+12 = 24. The expression moves to the upper
        // display and the result goes to the input.
        calculate(standard, "1", "2", "+", "3", "×", "4");
        assertEquals("12+3×4", upper.getText().toString());
        assertEquals("24", input.getText().toString());
        // The record is written after the result appears, so the test polls the DAO before loading
        // it.
        waitFor(() -> new CalculationDao(activity).hasHistory());
        CalculationRecord record = new CalculationDao(activity).loadRecords().get(0);
        assertEquals("12+3×4", record.getExpression());
        assertEquals("24", record.getResult());

        // An operator pressed right after "=" continues from the result, giving "24-4".
        press(standard, "-", "4");
        assertEquals("24-4", input.getText().toString());
        // Pressing "=" alone evaluates the expression already in the input.
        calculate(standard);
        // A digit pressed right after "=" starts a new number instead of appending to the result.
        press(standard, "7");
        assertEquals("7", input.getText().toString());
        calculate(standard, "-", "7");
        assertEquals("0", input.getText().toString());
    }

    @Test
    public void scienceKeypadInsertsFunctionsAndCalculates() throws Exception {
        // In degree mode, sin inserts "sin(°)" and places the cursor at 4, between "(" and "°", so
        // typed digits land before the degree sign.
        press(science, "sin");
        assertEquals("sin(°)", input.getText().toString());
        assertEquals(4, input.getSelectionStart());
        press(science, "3", "0");
        calculate(science);
        assertEquals("sin(30°)", upper.getText().toString());
        assertEquals("0.5", input.getText().toString());

        // The key labels "n!" and "√×" are used as written on the buttons. The sum traces as 5! =
        // 120 and √9 = 3, giving 123.
        press(science, "c", "5", "n!", "+", "√×", "9");
        assertEquals("5!+√9", input.getText().toString());
        calculate(science);
        assertEquals("123", input.getText().toString());

        // Switching to radians makes sin insert no degree sign.
        activity.findViewById(R.id.model_btn).performClick();
        press(science, "c", "sin", "0");
        // Each function insertion leaves the cursor inside its parentheses, so it is moved to the
        // end before the next operator. The total traces as sin(0) = 0, lg(100) = 2 and ln(e) = 1,
        // giving 3.
        input.setSelection(input.length());
        press(science, "+", "lg", "1", "0", "0");
        input.setSelection(input.length());
        press(science, "+", "ln", "e");
        assertEquals("sin(0)+lg(100)+ln(e)", input.getText().toString());
        calculate(science);
        assertEquals("3", input.getText().toString());
    }

    @Test
    public void wrongExpressionShowsMessageAndKeepsInput() throws Exception {
        // Two adjacent operators produce the error text in the upper display while the input keeps
        // what was typed.
        calculate(standard, "5", "+", "×", "3");
        assertEquals("Syntax error", upper.getText().toString());
        assertEquals("5+×3", input.getText().toString());
    }

    @Test
    public void delAndClear() throws Exception {
        press(standard, "1", "2", "del");
        assertEquals("1", input.getText().toString());
        // After a conversion to words, del clears the whole field instead of removing one letter.
        input.setText("fifteen");
        press(standard, "del");
        assertEquals("", input.getText().toString());
        calculate(standard, "2", "+", "2");
        press(standard, "c");
        assertEquals("", upper.getText().toString() + input.getText());

        // on the science keypad too, del ends the after-"=" state: the next digit extends
        calculate(science, "2", "5", "-", "8");
        // 25-8 gives 17; del removes the 7, and the 4 then extends the remaining "1" to "14"
        // rather than starting a new number.
        press(science, "del", "4");
        assertEquals("14", input.getText().toString());

        // del just after a degree sign deletes the sign
        press(science, "c", "sin", "3", "0");
        // In "sin(30°)" the degree sign sits at index 6, so selection 7 places the cursor just
        // after it.
        input.setSelection(7);
        press(science, "del");
        assertEquals("sin(30)", input.getText().toString());
    }

    @Test
    public void degreeRadianButtonFlipsLabelAndSetting() {
        // The button starts in degrees. Each click flips its label and the "calculation_model"
        // preference, which is true for degrees. The default arguments are the opposite of the
        // expected values, so a missing write fails the assertion.
        Button model = activity.findViewById(R.id.model_btn);
        assertEquals("Deg", model.getText().toString());
        model.performClick();
        assertEquals("Rad", model.getText().toString());
        assertEquals(false, PreferenceUtil.getPreference(activity, "calculation_model", true));
        model.performClick();
        assertEquals("Deg", model.getText().toString());
        assertEquals(true, PreferenceUtil.getPreference(activity, "calculation_model", false));
    }

    @Test
    public void copyPutsInputOnClipboard() {
        activity.findViewById(R.id.copy_btn).performClick();
        assertEquals("No result to copy", lastToast());
        press(standard, "4", "2");
        activity.findViewById(R.id.copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("42", clipboard.getText().toString());
        assertEquals("Copied to clipboard", lastToast());
    }

    /**
     * Sends a down, move and up sequence at x = 10 with one timestamp, which amounts to a vertical
     * drag from fromY to toY.
     */
    private void swipe(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void conversionToWordsAndBack() {
        View panel = activity.findViewById(R.id.slidImgLayout);
        activity.findViewById(R.id.conversion_btn).performClick();
        assertEquals("Enter a number first", lastToast());
        press(standard, "1", "5");
        activity.findViewById(R.id.conversion_btn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // trim allows for spacing around the words. The upper display keeps the number that was
        // converted.
        assertEquals("fifteen", input.getText().toString().trim());
        assertEquals("15", upper.getText().toString());
        // A 20 px drag leaves the panel open while a 100 px drag closes it, so the closing
        // distance lies above 20 px and at most 100 px. Closing puts the number back in the input.
        swipe(panel, 100, 120);
        assertEquals(View.VISIBLE, panel.getVisibility());
        swipe(panel, 100, 200);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("15", input.getText().toString());

        // The conversion style follows the default locale at the time of the click, so the same 15
        // now comes out in Chinese financial capitals.
        Locale.setDefault(Locale.TAIWAN);
        activity.findViewById(R.id.conversion_btn).performClick();
        assertEquals("壹拾伍元整", input.getText().toString());

        // scientific notation is read at its decimal value: 2.9e-1 is 0.29
        Locale.setDefault(Locale.US);
        // The "e" key enters the exponent part of the number.
        press(science, "c", "2", ".", "9", "e", "-", "1");
        activity.findViewById(R.id.conversion_btn).performClick();
        assertEquals("zero point two nine", input.getText().toString().trim());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rCN")
    public void negativeResultInChineseCapitals() throws Exception {
        Locale.setDefault(Locale.CHINA);
        // 2-7.5 = -5.5, which the display writes with the Unicode minus sign U+2212.
        calculate(standard, "2", "-", "7", ".", "5");
        assertEquals("\u22125.5", input.getText().toString());
        activity.findViewById(R.id.conversion_btn).performClick();
        assertEquals("负伍元伍角零分", input.getText().toString());
    }

    @Test
    public void historyPanel() throws Exception {
        View history = activity.findViewById(R.id.history_view);
        calculate(standard, "1", "+", "1");
        // "+3" after "=" continues from 2, giving 5. The later wait confirms that both
        // calculations were saved.
        calculate(standard, "+", "3");
        waitFor(() -> new CalculationDao(activity).loadRecords().size() == 2);
        // Clears the displays, so the 5 seen later can only come from tapping the history row.
        press(standard, "c");

        activity.findViewById(R.id.history_btn).performClick();
        assertEquals(View.VISIBLE, history.getVisibility());
        RecyclerView list = activity.findViewById(R.id.history_recyclerView);
        // Lets the RecyclerView lay out its rows; findViewHolderForAdapterPosition returns null
        // for rows that are not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping a row puts its result in the input and closes the panel. Position 1 gives 5,
        // which is the second calculation.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("5", input.getText().toString());
        assertEquals(View.GONE, history.getVisibility());

        activity.findViewById(R.id.history_btn).performClick();
        // An upward drag of 40 px on the panel's bottom bar closes it.
        swipe(activity.findViewById(R.id.history_bottom), 200, 160);
        assertEquals(View.GONE, history.getVisibility());

        activity.findViewById(R.id.history_btn).performClick();
        activity.findViewById(R.id.clear_history).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        activity.findViewById(R.id.history_back).performClick();
        assertEquals(View.GONE, history.getVisibility());
        activity.findViewById(R.id.history_btn).performClick();
        // Still empty after reopening, so clearing also removed the stored records.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void pagesSwitchWithTabColours() {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        Button standardTab = activity.findViewById(R.id.standard_btn);
        Button scienceTab = activity.findViewById(R.id.science_btn);
        int pressed = activity.getResources().getColor(R.color.tab_text_press);
        int normal = activity.getResources().getColor(R.color.tab_text_normal);
        // The tab click moves the pager to page 1. Idling delivers the page-change callbacks that
        // recolour the tabs.
        scienceTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(pressed, scienceTab.getCurrentTextColor());
        assertEquals(normal, standardTab.getCurrentTextColor());
        // The Deg/Rad button is shown only on the science page and hidden again on the standard
        // page.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.model_btn).getVisibility());
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pressed, standardTab.getCurrentTextColor());
        assertEquals(View.GONE, activity.findViewById(R.id.model_btn).getVisibility());
    }

    @Test
    public void keySoundAndVibrationFollowSettings() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener collects the shadow of every MediaPlayer the app creates, so the
        // count shows how many key sounds started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        DataSource seven = DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + R.raw.seven);
        // Registers media info (50 ms long) for the "seven" sound so the shadow player can prepare
        // and play that source.
        ShadowMediaPlayer.addMediaInfo(seven, new ShadowMediaPlayer.MediaInfo(50, 0));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        press(standard, "7");
        assertEquals(1, players.size());
        assertEquals(seven, players.get(0).getDataSource());
        assertTrue(players.get(0).isReallyPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());

        PreferenceUtil.putPreference(activity, "calculation_sound", false);
        PreferenceUtil.putPreference(activity, "calculation_shock", true);
        press(standard, "7");
        // With sound off no player is created, and the vibrator records a 40 ms buzz.
        assertEquals(1, players.size());
        assertEquals(40, shadowOf(vibrator).getMilliseconds());

        // a screen started with sound off plays once sound is switched on in About
        MainActivity silent = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sound was switched off above, so this click turns it back on through the shared
        // preferences.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_sound_layout).performClick();
        int created = players.size();
        // The press on the screen built while sound was off still creates and plays a player. The
        // sound setting is therefore not fixed when the screen is created.
        press((View) silent.findViewById(R.id.st_c_btn).getParent().getParent(), "7");
        assertEquals(created + 1, players.size());
        ShadowMediaPlayer last = players.get(created);
        assertEquals(seven, last.getDataSource());
        assertTrue(last.isReallyPlaying());
    }

    @Test
    public void backTwiceLeaves() {
        // Both the down and up events are dispatched. The first back press only shows a toast; the
        // second one, sent straight after, finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Press back again to exit", lastToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
