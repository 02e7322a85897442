/*
 * Runs the calculator screen: two keypad pages in a ViewPager feed key strings into a
 * DisplayLayout, and "=" hands the current input to the presenter, whose output comes back through
 * showResult and showInputText. The pendingCalc flag links those steps and decides whether the
 * next key starts a new number or extends the last result. Other buttons copy the input, toggle
 * the stored angle/radian mode, open a slide-in panel filled through presenter.showNumber, or open
 * a history panel that is built on first use. Every press goes through playKeySound for optional
 * vibration and sound, and events are logged to both StatsAgent and Firebase Analytics. Unless
 * DFHManager.inspect() intercepts the back key, leaving takes a second back press within 2
 * seconds.
 */
package com.cytedex.elementcalculators.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dfhjl.df.DFHManager;
import com.dotools.umlibrary.stats.StatsAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallelia.autoupdate.UpdateChecker;
import com.cytedex.elementcalculators.R;
import com.cytedex.elementcalculators.adapter.HistoryAdapter;
import com.cytedex.elementcalculators.adapter.ViewListPagerAdapter;
import com.cytedex.elementcalculators.base.BasePresenterActivity;
import com.cytedex.elementcalculators.bean.CalculationRecord;
import com.cytedex.elementcalculators.contract.CalculationContract;
import com.cytedex.elementcalculators.listener.KeyClickListener;
import com.cytedex.elementcalculators.presenter.CalculationPresenter;
import com.cytedex.elementcalculators.model.CalculationModelImpl;
import com.cytedex.elementcalculators.uiview.DisplayLayout;
import com.cytedex.elementcalculators.uiview.ScienceLayout;
import com.cytedex.elementcalculators.uiview.StandardLayout;
import com.cytedex.elementcalculators.util.AnimationHelper;
import com.cytedex.elementcalculators.util.InputUtil;
import com.cytedex.elementcalculators.util.PreferenceUtil;
import com.cytedex.elementcalculators.util.SoundPlayer;
import com.cytedex.elementcalculators.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The presenter field used throughout comes from BasePresenterActivity; this activity attaches
 * itself to it at the end of initData and detaches in onDestroy.
 */
public class MainActivity extends BasePresenterActivity<CalculationPresenter, CalculationModelImpl> implements CalculationContract.ViewCallback {
    /**
     * True from the moment "=" is pressed until the next key. inputKey reads it so a digit typed
     * then replaces the result, while an operator keeps the result. "del" and "c" clear it.
     */
    private boolean pendingCalc = false;
    private FirebaseAnalytics analytics;
    private Button standardBtn;
    private Button scienceBtn;
    private Button modelBtn;
    private ViewPager viewPager;
    private StandardLayout standardLayout;
    private ScienceLayout scienceLayout;
    private ImageView headImg;
    private RelativeLayout slidImgLayout;
    /**
     * These touch fields are shared by both swipe listeners, the result panel and the history
     * bottom bar. Each ACTION_DOWN resets downY and moveY, so only vertical travel within one
     * gesture counts.
     */
    private float downX, downY;
    private float moveX, moveY;
    /**
     * Pages for the ViewPager in index order: 0 is the standard keypad and 1 the science keypad.
     * The tab buttons and onTabSelected rely on this order.
     */
    private ArrayList<View> layoutList = new ArrayList<>();
    private Typeface lcdTypeface;
    private DisplayLayout displayLayout;
    private SoundPlayer soundPlayer;
    private View historyView;
    private HistoryAdapter historyAdapter;
    private RecyclerView historyRecyclerView;
    /**
     * Latest list passed to onHistoryLoaded; the item click handler reads results from it by
     * adapter position.
     */
    private List<CalculationRecord> historyList;
    private RecyclerView.LayoutManager historyLayoutManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        analytics = FirebaseAnalytics.getInstance(this);
        standardBtn = findViewById(R.id.standard_btn);
        scienceBtn = findViewById(R.id.science_btn);
        modelBtn = findViewById(R.id.model_btn);
        headImg = findViewById(R.id.headImg);
        slidImgLayout = findViewById(R.id.slidImgLayout);
        Button copyBtn = findViewById(R.id.copy_btn);
        Button conversionBtn = findViewById(R.id.conversion_btn);
        Button historyBtn = findViewById(R.id.history_btn);
        Button aboutBtn = findViewById(R.id.about_btn);
        viewPager = findViewById(R.id.viewPager);
        displayLayout = findViewById(R.id.displayLayout);

        // Inflated with no parent. The casts need the root view of each layout file to be
        // StandardLayout and ScienceLayout, or a ClassCastException is thrown here.
        standardLayout = (StandardLayout) LayoutInflater.from(this).inflate(R.layout.standard_layout, null);
        scienceLayout = (ScienceLayout) LayoutInflater.from(this).inflate(R.layout.science_layout, null);
        layoutList.add(standardLayout);
        layoutList.add(scienceLayout);
        historyView = findViewById(R.id.history_view);

        modelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsAgent.onEvent(getApplicationContext(), "rad_deg");
                Bundle bundle = new Bundle();
                analytics.logEvent("rad_deg", bundle);
                playKeySound("");

                // The stored mode defaults to true. The tap flips it, and the label then names the
                // new mode, using the same mapping as initData: true shows the angle label and
                // false the radian label.
                if ((boolean) PreferenceUtil.getPreference(getApplicationContext(), "calculation_model", true)) {
                    modelBtn.setText(getResources().getText(R.string.radian));
                    PreferenceUtil.putPreference(getApplicationContext(), "calculation_model", false);
                } else {
                    modelBtn.setText(getResources().getText(R.string.angle));
                    PreferenceUtil.putPreference(getApplicationContext(), "calculation_model", true);
                }
            }
        });
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsAgent.onEvent(getApplicationContext(), "copy");
                Bundle bundle = new Bundle();
                analytics.logEvent("copy", bundle);
                playKeySound("");

                // An empty input shows a hint toast instead of putting an empty string on the
                // clipboard.
                if (!displayLayout.getEditTextStr().equals("")) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(displayLayout.getEditTextStr());
                    ToastUtil.show(getResources().getString(R.string.replicatedy));
                } else {
                    ToastUtil.show(getResources().getString(R.string.no_rsult));
                }
            }
        });
        conversionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel only slides in when there is input to pass to the presenter; otherwise
                // a toast is shown.
                if (!displayLayout.getEditTextStr().equals("")) {
                    slidImgLayout.setAnimation(AnimationHelper.slideInAnimation());
                    slidImgLayout.setVisibility(View.VISIBLE);
                    String countryCode;
                    Locale locale = null;
                    // From Android N the first entry of the user's locale list is used, and
                    // earlier releases use the default locale. Only the country code is passed on,
                    // together with the input text.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        locale = LocaleList.getDefault().get(0);
                    } else {
                        locale = Locale.getDefault();
                    }
                    countryCode = locale.getCountry();
                    presenter.showNumber(displayLayout.getEditTextStr(), countryCode, getApplicationContext());
                    StatsAgent.onEvent(getApplicationContext(), "capital");
                    Bundle bundle = new Bundle();
                    analytics.logEvent("capital", bundle);
                    playKeySound("");
                } else {
                    ToastUtil.show(getResources().getString(R.string.no_num));
                }
            }
        });
        historyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loading only while the panel is hidden means taps while it is open do nothing,
                // not even a sound.
                if (historyView.getVisibility() == View.GONE) {
                    StatsAgent.onEvent(getApplicationContext(), "history");
                    Bundle bundle = new Bundle();
                    analytics.logEvent("history", bundle);
                    playKeySound("");

                    presenter.loadHistory();
                }
            }
        });

        standardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playKeySound("");
                viewPager.setCurrentItem(0);
            }
        });

        scienceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playKeySound("");
                viewPager.setCurrentItem(1);
            }
        });

        aboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playKeySound("");
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
            }
        });

        standardLayout.setKeyClickListener(new KeyClickListener() {
            @Override
            public void onKeyClick(String key) {
                playKeySound(key);

                // "del" and "c" edit the display directly and drop pendingCalc. "=" sets
                // pendingCalc before handing the input text to the presenter. Every other key
                // string goes through inputKey.
                switch (key) {
                    case "del":
                        pendingCalc = false;
                        displayLayout.deleteChar();
                        break;
                    case "c":
                        pendingCalc = false;
                        displayLayout.clearAll();
                        break;
                    case "=":
                        pendingCalc = true;
                        presenter.start(displayLayout.getEditTextStr());
                        break;
                    default:
                        inputKey(key);
                        break;
                }
            }
        });

        scienceLayout.setKeyClickListener(new KeyClickListener() {
            @Override
            public void onKeyClick(String key) {
                playKeySound(key);

                // Same handling as the standard keypad, so both pages share one pendingCalc state
                // and one display.
                switch (key) {
                    case "del":
                        pendingCalc = false;
                        displayLayout.deleteChar();
                        break;
                    case "c":
                        pendingCalc = false;
                        displayLayout.clearAll();
                        break;
                    case "=":
                        pendingCalc = true;
                        presenter.start(displayLayout.getEditTextStr());
                        break;
                    default:
                        inputKey(key);
                        break;
                }
            }
        });
        // Swiping down on the result panel copies the result back into the input and hides the panel
        slidImgLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        // Starting moveY at downY means a tap with no ACTION_MOVE gives zero
                        // travel, so values left over from an earlier gesture cannot count as a
                        // swipe.
                        moveY = downY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveX = event.getX();
                        moveY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Needs downward travel of more than 25 pixels. For example, down at y=100
                        // and up after moving to y=130 gives 30 and closes the panel, while y=120
                        // gives 20 and does nothing.
                        if (moveY - downY > 0 && Math.abs(moveY - downY) > 25) {
                            if (slidImgLayout.getVisibility() == View.VISIBLE) {
                                // Whatever the text view holds replaces the input before the panel
                                // slides out.
                                displayLayout.clearInput();
                                displayLayout.insertText(displayLayout.getTextViewStr());
                                slidImgLayout.setAnimation(AnimationHelper.slideOutAnimation());
                                slidImgLayout.setVisibility(View.GONE);
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Returning true consumes every event, including ACTION_DOWN, so the MOVE and UP
                // events of the same gesture keep arriving here.
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        // The LCD typeface is loaded once and shared: the display gets it here, and the history
        // adapter receives the same instance when the panel is first built.
        lcdTypeface = Typeface.createFromAsset(getAssets(), "fonts/lcdm2n.ttf");
        displayLayout.setup(this, lcdTypeface);
        standardLayout.bindButtons();
        Bundle bundle = new Bundle();
        // Logged here because the pager opens on page 0, and the change listener added below only
        // reports later page changes.
        analytics.logEvent("simple_show", bundle);
        StatsAgent.onEvent(getApplicationContext(), "simple_show");
        scienceLayout.bindButtons();

        if ((boolean) PreferenceUtil.getPreference(getApplicationContext(), "calculation_model", true)) {
            modelBtn.setText(getResources().getText(R.string.angle));
        } else {
            modelBtn.setText(getResources().getText(R.string.radian));
        }

        // Sound defaults to on. The SoundPlayer is created whatever the setting, so sound switched
        // on later plays at once.
        soundPlayer = new SoundPlayer(getApplicationContext());
        // These defaults (sound true, vibration false) match the ones read in playKeySound. Each
        // event records the setting at start-up as "open" or "off".
        if ((boolean) PreferenceUtil.getPreference(getApplicationContext(), "calculation_sound", true)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("switch", "open");
            StatsAgent.onEvent(getApplicationContext(), "voice", map);

            Bundle bundle1 = new Bundle();
            bundle1.putString("switch", "open");
            analytics.logEvent("voice", bundle1);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("switch", "off");
            StatsAgent.onEvent(getApplicationContext(), "voice", map);

            Bundle bundle1 = new Bundle();
            bundle1.putString("switch", "off");
            analytics.logEvent("voice", bundle1);
        }
        if ((boolean) PreferenceUtil.getPreference(getApplicationContext(), "calculation_shock", false)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("switch", "open");
            StatsAgent.onEvent(getApplicationContext(), "vibration", map);

            Bundle bundle1 = new Bundle();
            bundle1.putString("switch", "open");
            analytics.logEvent("vibration", bundle1);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("switch", "off");
            StatsAgent.onEvent(getApplicationContext(), "vibration", map);

            Bundle bundle1 = new Bundle();
            bundle1.putString("switch", "off");
            analytics.logEvent("vibration", bundle1);
        }
        // The adapter receives layoutList, so the order set up in initViews decides which index
        // each keypad has.
        ViewListPagerAdapter pagerAdapter = new ViewListPagerAdapter(layoutList);
        viewPager.setAdapter(pagerAdapter);
        // Only onPageSelected has a body. It passes the position to onTabSelected, so tab colours and
        // the visibility of modelBtn follow the page index.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Attaching comes after all views and listeners are ready; onDestroy detaches before
        // calling super.
        presenter.attachView(this);
        checkUpdate();
    }

    /**
     * Both the automatic check and the manual check of the update library run on every initData
     * call.
     */
    private void checkUpdate() {
        UpdateChecker update = new UpdateChecker();
        update.checkUpdate(MainActivity.this, false);
        update.checkUpdateManually(MainActivity.this);
    }

    /**
     * After "=", a key that InputUtil.isNumber accepts clears the input first, so the result is
     * replaced; any other key is inserted with the result kept. For example, result 12 followed by
     * "5" leaves just "5". Either way pendingCalc is then cleared, so later keys are inserted
     * normally.
     */
    private void inputKey(String key) {
        if (pendingCalc) {
            if (InputUtil.isNumber(key)) {
                displayLayout.clearInput();
            }
            displayLayout.insertText(key);
            pendingCalc = false;
        } else {
            displayLayout.insertText(key);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();

        super.onDestroy();
    }

    @Override
    public void showResult(final String expression) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayLayout.setTextView(displayLayout.getEditTextStr());
                displayLayout.clearInput();
                displayLayout.insertText(expression);
            }
        });
    }

    @Override
    public void showInputText(final String textViewStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayLayout.setTextView(textViewStr);
            }
        });
    }

    @Override
    public void onHistoryLoaded(boolean skipAnimation, List<CalculationRecord> list) {
        if (list != null) {
            historyList = list;

            if (!skipAnimation) {
                historyView.setAnimation(AnimationHelper.historyInAnimation());
                historyView.setVisibility(View.VISIBLE);
            }

            if (historyRecyclerView == null) {
                historyRecyclerView = historyView.findViewById(R.id.history_recyclerView);
                LinearLayout layout = historyView.findViewById(R.id.history_bottom);
                historyLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                historyRecyclerView.setLayoutManager(historyLayoutManager);
                historyRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
                historyAdapter = new HistoryAdapter(historyList, new HistoryAdapter.OnHistoryItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Picking a record puts its result into the cleared input and hides the
                        // panel.
                        String s = historyList.get(position).getResult();
                        displayLayout.clearInput();
                        displayLayout.insertText(s);
                        historyView.setVisibility(View.GONE);
                        historyView.setAnimation(AnimationHelper.historyOutAnimation());
                    }
                }, lcdTypeface);

                historyRecyclerView.setAdapter(historyAdapter);
                Button clearHistoryBtn = historyView.findViewById(R.id.clear_history);
                // This handler only asks the presenter to clear; it does not touch the adapter,
                // which changes only when a list reaches onHistoryLoaded.
                clearHistoryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playKeySound("");
                        presenter.clearHistory();
                    }
                });
                Button historyBackBtn = historyView.findViewById(R.id.history_back);
                historyBackBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playKeySound("");
                        historyView.setVisibility(View.GONE);
                        historyView.setAnimation(AnimationHelper.historyOutAnimation());
                    }
                });
                // Swiping up on the bottom bar closes the history panel
                layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downX = event.getX();
                                downY = event.getY();
                                // The same touch fields as the result panel's listener are reused;
                                // resetting them here keeps one gesture from affecting the other.
                                moveY = downY;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                moveX = event.getX();
                                moveY = event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                // Needs upward travel of more than 25 pixels. For example, down at
                                // y=80 and up at y=40 gives -40 and closes the panel.
                                if (moveY - downY < 0 && Math.abs(moveY - downY) > 25) {
                                    historyView.setVisibility(View.GONE);
                                    historyView.setAnimation(AnimationHelper.historyOutAnimation());
                                }
                                break;
                            default:
                                break;
                        }

                        return true;
                    }
                });
                // Shows the newest end of the list; the last index is size minus one.
                historyRecyclerView.scrollToPosition(historyList.size() - 1);
            } else {
                historyAdapter.updateRecords(historyList);
                historyAdapter.notifyDataSetChanged();
                historyRecyclerView.scrollToPosition(historyList.size() - 1);
            }
        }
    }

    /**
     * Called from the pager listener with the selected page index. 0 shows the head image and
     * hides modelBtn, 1 does the reverse, and the pressed text colour moves to the matching tab.
     * Any other index changes nothing.
     */
    private void onTabSelected(int position) {
        switch (position) {
            case 0:
                StatsAgent.onEvent(getApplicationContext(), "simple_show");
                Bundle bundle = new Bundle();
                analytics.logEvent("simple_show", bundle);

                headImg.setVisibility(View.VISIBLE);
                modelBtn.setVisibility(View.GONE);
                headImg.setAnimation(AnimationUtils.makeInAnimation(this, true));
                modelBtn.setAnimation(AnimationUtils.makeOutAnimation(this, true));
                standardBtn.setTextColor(getResources().getColor(R.color.tab_text_press));
                scienceBtn.setTextColor(getResources().getColor(R.color.tab_text_normal));
                break;
            case 1:
                StatsAgent.onEvent(getApplicationContext(), "science_show");
                Bundle bundle1 = new Bundle();
                analytics.logEvent("science_show", bundle1);
                modelBtn.setVisibility(View.VISIBLE);
                headImg.setVisibility(View.GONE);
                modelBtn.setAnimation(AnimationUtils.makeInAnimation(this, false));
                headImg.setAnimation(AnimationUtils.makeOutAnimation(this, false));
                standardBtn.setTextColor(getResources().getColor(R.color.tab_text_normal));
                scienceBtn.setTextColor(getResources().getColor(R.color.tab_text_press));
                break;

            default:
                break;
        }
    }

    // Vibrates and/or plays the sound for the pressed key, depending on the settings
    private void playKeySound(String key) {
        // Vibration (default off) and sound (default on) are read from preferences on every press,
        // so a changed setting applies at the next key without a restart.
        if ((boolean) PreferenceUtil.getPreference(getApplicationContext(), "calculation_shock", false)) {
            vibrate(40);
        }

        if ((boolean) PreferenceUtil.getPreference(getApplicationContext(), "calculation_sound", true)) {
            // Keys are first mapped to an index from 0 to 17 and then to a sound name. -1 stays
            // for any other key, including the empty string the non-keypad buttons pass, and that
            // falls through to the "tap" sound.
            int id = -1;

            try {
                switch (key) {
                    case "0":
                        id = 0;
                        break;
                    case "1":
                        id = 1;
                        break;
                    case "2":
                        id = 2;
                        break;
                    case "3":
                        id = 3;
                        break;
                    case "4":
                        id = 4;
                        break;
                    case "5":
                        id = 5;
                        break;
                    case "6":
                        id = 6;
                        break;
                    case "7":
                        id = 7;
                        break;
                    case "8":
                        id = 8;
                        break;
                    case "9":
                        id = 9;
                        break;
                    case ".":
                        id = 10;
                        break;
                    case "+":
                        id = 11;
                        break;
                    case "-":
                        id = 12;
                        break;
                    case "\u00d7":
                        id = 13;
                        break;
                    case "\u00f7":
                        id = 14;
                        break;
                    case "=":
                        id = 15;
                        break;
                    case "del":
                        id = 16;
                        break;
                    case "c":
                        id = 17;
                        break;
                    default:
                        break;
                }

                switch (id) {
                    case 0:
                        soundPlayer.play("zero");
                        break;
                    case 1:
                        soundPlayer.play("one");
                        break;
                    case 2:
                        soundPlayer.play("two");
                        break;
                    case 3:
                        soundPlayer.play("three");
                        break;
                    case 4:
                        soundPlayer.play("four");
                        break;
                    case 5:
                        soundPlayer.play("five");
                        break;
                    case 6:
                        soundPlayer.play("six");
                        break;
                    case 7:
                        soundPlayer.play("seven");
                        break;
                    case 8:
                        soundPlayer.play("eight");
                        break;
                    case 9:
                        soundPlayer.play("nine");
                        break;
                    case 10:
                        soundPlayer.play("dot");
                        break;
                    case 11:
                        soundPlayer.play("plus");
                        break;
                    case 12:
                        soundPlayer.play("minus");
                        break;
                    case 13:
                        soundPlayer.play("multi");
                        break;
                    case 14:
                        soundPlayer.play("div");
                        break;
                    case 15:
                        soundPlayer.play("equal");
                        break;
                    case 16:
                        soundPlayer.play("del");
                        break;
                    case 17:
                        soundPlayer.play("c");
                        break;
                    default:
                        soundPlayer.play("tap");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the system vibrator on each call and vibrates for the given number of milliseconds;
     * key presses use 40.
     */
    public void vibrate(long milliseconds) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While DFHManager.inspect() is true, the back key's down event is consumed here, and
        // onKeyUp returns DFHManager.onBackPress() for the up event.
        if(keyCode == KeyEvent.KEYCODE_BACK && DFHManager.inspect()){
            return true;
        }

        // Only a back press with repeat count 0 can return true; held-down repeats and every other
        // key return false without reaching super. handleBackPress runs first, and super.onKeyDown
        // is reached only when it lets the press through.
        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && (handleBackPress() || super.onKeyDown(keyCode, event));
    }

    // The first back press (or one after more than 2 seconds) only shows a hint and is consumed;
    // a second press within 2 seconds is passed on so the activity closes.
    private boolean handleBackPress() {
        // Trace: the first press at t=0 has no earlier time, so the hint shows and lastBackTime
        // becomes 0. A press at t=1500 is within 2000 ms and is not consumed. If the second press
        // came at t=5000 instead, it would be past 2000 ms and show the hint again.
        long currentTime = System.currentTimeMillis();
        boolean consumed = true;

        boolean pressAgain = exitPending;
        exitPending = true;
        boolean hasExpired = (lastBackTime == -1 || currentTime - lastBackTime > 2000);

        // exitPending is always true at this point, so the test reduces to: first press ever, or
        // more than 2000 ms since the last hint.
        if (exitPending && (exitPending != pressAgain || hasExpired)) {
            lastBackTime = System.currentTimeMillis();
            ToastUtil.show(getResources().getString(R.string.exit_app));
        } else if (exitPending) {
            consumed = false;
        }

        return consumed;
    }

    /**
     * Nothing here sets exitPending back to false, so after the first press only lastBackTime
     * decides. -1 means no hint has been shown yet.
     */
    private boolean exitPending = false;
    private long lastBackTime = -1;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && DFHManager.inspect()){
            return DFHManager.onBackPress();
        }

        return super.onKeyUp(keyCode, event);
    }
}
