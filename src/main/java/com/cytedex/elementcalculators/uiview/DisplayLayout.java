/*
 * Manages the calculator display: an editable expression line with autofit text and no soft
 * keyboard, plus a separate result text view. setup must run after the layout's children exist and
 * before any other method, because it is where both views are looked up. The insert, delete and
 * clear methods edit the expression at the current selection. A TextWatcher installed in setup
 * re-sets the text after each edit to strip spans, and after a multi-character insertion ending in
 * "()" or "(°)" it moves the cursor back inside the brackets.
 */
package com.cytedex.elementcalculators.uiview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytedex.elementcalculators.R;
import com.cytedex.elementcalculators.util.InputUtil;

import java.lang.reflect.Method;

import me.grantland.widget.AutofitHelper;

/**
 * 显示区域
 */
public class DisplayLayout extends LinearLayout {
    private TextView textView;
    private EditText editText;
    // 控制监听的开关
    private boolean watching;
    // 输入框的光标移动位置
    private int cursorPos;
    // 最近一次编辑插入的字符数
    private int insertedCount;

    public DisplayLayout(Context context) {
        super(context);
        watching = true;
    }

    public DisplayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        watching = true;
    }

    public DisplayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        watching = true;
    }

    /**
     * 初始化 EditText 和 TextView
     *
     * @param context     上下文对象
     * @param typeface 显示数字的字体
     */
    public void setup(Context context, Typeface typeface) {
        editText = findViewById(R.id.display_editText);
        textView = findViewById(R.id.display_text);
        editText.requestFocus();
        editText.requestFocusFromTouch();

        if (typeface != null) {
            textView.setTypeface(typeface);
            editText.setTypeface(typeface);
        }

        // Autofit shrinks the expression text as it grows, down to a minimum size of 26, so that
        // it stays on one line.
        AutofitHelper.create(editText).setMinTextSize(26.0F).setMaxLines(1);

        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Reflection calls setShowSoftInputOnFocus(false) so that focusing the field does not
            // open the soft keyboard, and the next step hides any keyboard already showing; any
            // failure is only logged, and the field keeps its default keyboard behaviour.
            Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(editText, false);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (watching) {
                    // count is the number of characters just inserted, for example 5 when
                    // insertText adds "sin()".
                    insertedCount = count;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (watching) {
                    // The cursor is saved first because the setText below moves it; watching is
                    // turned off around that call because setText fires this watcher again, and
                    // the nested pass must not overwrite insertedCount or cursorPos or recurse.
                    cursorPos = editText.getSelectionStart();
                    editable.clearSpans();
                    watching = false;
                    editText.setText(editable);
                    watching = true;
                    // Example: inserting "sin()" at the start leaves cursorPos 5 with "()" just
                    // before it, so the cursor moves to 4, between the brackets. Inserting
                    // "cos(°)" leaves cursorPos 6 and moves it to 4, between "(" and "°".
                    // Single-character edits never move the cursor.
                    if (insertedCount > 1 && cursorPos >= 2 && editable.toString()
                            .substring(cursorPos - 2, cursorPos).equals("()")) {
                        cursorPos -= 1;
                    } else if (insertedCount > 1 && cursorPos >= 3 && editable.toString()
                            .substring(cursorPos - 3, cursorPos).equals("(°)")) {
                        cursorPos -= 2;
                    }
                    editText.setSelection(cursorPos);
                }
            }
        });
    }

    /**
     * 输入字符串
     *
     * @param str 需要输入的字符
     */
    public void insertText(String str) {
        // With no selection, start equals end and the text goes in at the cursor; otherwise it
        // replaces the selection. In both cases the watcher then repositions the cursor.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        // 判断是否存在选中区域
        if (start == end) {
            // 不存在选中区域
            editText.getText().insert(start, str);
        } else {
            // 存在选中区域，用输入替换选中区域
            editText.getText().replace(start, end, str);
        }
    }

    /**
     * 获取 EditText 的内容
     */
    public String getEditTextStr() {
        return editText.getText().toString();
    }

    /**
     * 获取 TextView 的内容
     */
    public String getTextViewStr() {
        return textView.getText().toString();
    }

    /**
     * 设置 TextView 的内容
     */
    public void setTextView(String str) {
        textView.setText(str);
    }

    /**
     * 删除光标前的字符
     */
    public void deleteChar() {
        Editable editable = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        // If the whole expression fails InputUtil.isValidInput, a delete clears all of it instead
        // of removing one character.
        if (!InputUtil.isValidInput(editable.toString())) {
            editText.setText("");
        } else {
            if (start == end) {
                // With the cursor at position 0 and nothing selected, there is no character before
                // it, so nothing is deleted.
                if (start > 0) {
                    editable.delete(start - 1, start);
                }
            } else {
                editable.delete(start, end);
            }
        }
    }

    /**
     * 清空内容
     */
    public void clearAll() {
        editText.setText("");
        textView.setText("");
    }

    /**
     * 清空 EditText 的内容
     */
    public void clearInput() {
        // Unlike clearAll, this leaves the result text view unchanged.
        editText.setText("");
    }
}
