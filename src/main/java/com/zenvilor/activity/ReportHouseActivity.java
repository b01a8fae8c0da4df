/*
 * Lets the user report a listing: they pick reasons with radio buttons or type their own, enter a
 * phone number, and the report is submitted on a background thread through ReportHouseBll. init
 * must run first, because it reads saleid and typeid from the launching intent. The worker thread
 * stores the server reply in result and calls sendMessage, which leads to onHandleMessage on the
 * UI side. contents, tel and result are fields shared between reportHouse, the thread and the
 * handler.
 */
package com.zenvilor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.zenvilor.bll.ReportHouseBll;
import com.zenvilor.main.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 举报界面
 */

public class ReportHouseActivity extends BaseActivity {

    /**
     * Rebuilt from scratch on every submit tap, so an earlier attempt's reasons never carry over.
     */
    private String contents = "";
    private int saleid;
    private int typeid;
    private InputMethodManager imm;
    /**
     * Written by the worker thread and read only after sendMessage, in onHandleMessage.
     */
    private String result;
    private String tel = "";
    private RadioButton reason1;
    private RadioButton reason2;
    private RadioButton reason3;
    private EditText editTextContent;
    private EditText editTextPhoneNumber;

    @Override
    protected void init() {
        setContentView(R.layout.m_report_house);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        reason1 = (RadioButton) findViewById(R.id.RadioButton_reason1);
        reason2 = (RadioButton) findViewById(R.id.RadioButton_reason2);
        reason3 = (RadioButton) findViewById(R.id.RadioButton_reason3);
        editTextContent = (EditText) findViewById(R.id.EditText_report_content);
        editTextPhoneNumber = (EditText) findViewById(R.id.EditText_report_phone);
        Intent i = getIntent();
        // Both detail screens send saleid as a String.
        saleid = Integer.parseInt(i.getStringExtra("saleid"));
        // If the typeid extra is missing, typeid falls back to 1.
        typeid = i.getIntExtra("typeid", 1);
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * A non-empty reply is shown as the toast text and closes the screen. An empty reply shows a
     * generic failure toast and keeps the form open for another try.
     */
    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        hideProgressDialog();
        if (!result.equals("")) {
            Toast.makeText(getContext(), result,
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(getContext(), "提交失败，请稍后再试",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Joins the checked reasons with no separator: reason1 and reason2 add their own labels, while
     * reason3 adds the typed text instead of its label. For example, ticking the first two gives
     * label1 followed directly by label2.
     */
    public void reportHouse(View view) {
        contents = "";
        if (reason1.isChecked()) {
            contents += reason1.getText().toString();
        }
        if (reason2.isChecked()) {
            contents += reason2.getText().toString();
        }
        if (reason3.isChecked()) {
            contents += editTextContent.getText().toString();
        }
        // Reaching here with reason3 checked means the typed text was blank and no other reason
        // was chosen.
        if (contents.equals("") && reason3.isChecked()) {
            Toast.makeText(getContext(), "请填写举报理由",
                    Toast.LENGTH_SHORT).show();
        } else if (contents.equals("")) {
            Toast.makeText(getContext(), "请选择举报理由",
                    Toast.LENGTH_SHORT).show();
        } else {
            // The phone number is checked only once at least one reason is present.
            tel = editTextPhoneNumber.getText().toString();
            if (tel.equals("")) {
                Toast.makeText(getContext(), "请填写手机号码", Toast.LENGTH_SHORT).show();
            } else if (!isCorrectPhone(tel)) {
                Toast.makeText(getContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT)
                        .show();
            } else {
                showProgressDialog("正在提交，请稍后...");
                // The network call runs off the UI thread, so its outcome comes back through the
                // message handler rather than a toast here.
                new Thread() {
                    public void run() {
                        result = ReportHouseBll.ReportHouse(saleid, typeid, tel,
                                contents);
                        sendMessage();
                    }
                }.start();
            }
        }
    }

    private boolean isCorrectPhone(String phoneString) {
        // The whole string must match one form: 11 digits, or 7 or 8 digits with an optional area
        // code and extension, e.g. "12345678", "010-12345678" or "0755-1234567-89".
        String phoneRegex = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
        // Because matches() requires the whole input to match, any extra characters such as spaces
        // or a leading plus sign make the number fail.
        Pattern pattern = Pattern.compile(phoneRegex);
        Matcher matcher = pattern.matcher(phoneString);
        return matcher.matches();
    }

    /**
     * 点击空白处隐藏输入法
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger-down hides the keyboard. The event is still passed on below, so the
        // touched view receives it as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
