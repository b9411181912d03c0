/*
 * Collects an account, a real name and an amount for a withdrawal, then posts them to
 * withdrawals.do together with the logged-in user id. The maximum amount comes from the "qudou"
 * intent extra and is shown formatted, and checkEditText must pass before toget sends anything.
 * The server reply reaches the result callback. That callback closes the progress dialog and shows
 * the server's message, and on code 200 it finishes with RESULT_OK.
 */
package app.privorix.cybergo.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.privorix.cybergo.net.HttpRequest;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.JsonUtil;
import app.privorix.cybergo.util.TextUtil;
import app.privorix.cybergo.util.ToastUtil;

import com.talrolor.go.jp.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提现界面
 */
public class CrashActivity extends MyActivity implements View.OnClickListener {

    private ImageView titleLeft;
    private TextView titleCenter;
    private TextView max_money;
    private Button crashQuer;

    private EditText alipayAccount, realName, cashMoney;

    /**
     * Upper limit for a withdrawal, taken from the "qudou" extra. With no extra it stays 0, so no
     * amount can pass checkEditText, since the amount must be at least 1.
     */
    private int maxMoney = 0;

    private CyberGoUtil cyberGoUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        cyberGoUtil = new CyberGoUtil(this);
        titleLeft = (ImageView) findViewById(R.id.title_left);
        titleCenter = (TextView) findViewById(R.id.title_center);
        titleLeft.setVisibility(View.VISIBLE);

        crashQuer = (Button) findViewById(R.id.crashQuer);
        max_money = (TextView) findViewById(R.id.max_money);

        alipayAccount = (EditText) findViewById(R.id.alipayAccount);
        realName = (EditText) findViewById(R.id.realName);
        cashMoney = (EditText) findViewById(R.id.cashMoney);

        // The extra is text and is parsed with Integer.parseInt, so it must hold an integer.
        if (getIntent().getStringExtra("qudou") != null) {
            maxMoney = Integer.parseInt(getIntent().getStringExtra("qudou"));
        }
        // The output of TextUtil.getPrice is rendered as HTML.
        max_money.setText(Html.fromHtml(TextUtil.getPrice(maxMoney + "")));

        titleCenter.setText(getResources().getString(R.string.sy_crash_reflect));

        titleLeft.setImageDrawable(getResources().getDrawable(R.drawable.back));

        titleLeft.setOnClickListener(this);
        crashQuer.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                CrashActivity.this.finish();
                break;
            case R.id.crashQuer:
                toget();
                break;
        }
    }

    /**
     * 提现操作
     */
    private void toget() {
        String alipay, name, money;
        // Inputs are trimmed first, so a field holding only spaces counts as empty.
        alipay = alipayAccount.getText().toString().trim();
        name = realName.getText().toString().trim();
        money = cashMoney.getText().toString().trim();
        if (!checkEditText(alipay, name, money)) {
            return;
        }
        // The dialog opened here is closed by both failResult and successResult.
        cyberGoUtil.startProgressDialog(getResources().getString(R.string.network));
        HashMap<String, String> mapValue = new HashMap<String, String>();
        mapValue.put("alipay", alipay);
        mapValue.put("username", name);
        mapValue.put("money", money);
        mapValue.put("user_id", CyberGoCanst.userId + "");
        // The reply is delivered to result below.
        HttpRequest.httpPost(result, getResources().getString(R.string.request_url) + "/service!withdrawals.do", mapValue);
    }


    /**
     * 校验输入框的内容是否合法
     */
    private boolean checkEditText(String alipay, String name, String money) {
        // Checks run in field order, and only the first failing field's message is shown. The
        // amount must be a whole number between 1 and maxMoney inclusive. For example, with
        // maxMoney 500, 500 passes while 0, 1.5 and 501 are rejected.
        if (alipay.equals("")) {
            showAlertDialog(getResources().getString(R.string.sy_crash_alipay_num));
            return false;
        } else if (name.equals("")) {
            showAlertDialog(getResources().getString(R.string.sy_crash_real_name));
            return false;
        } else if (money.equals("") || !money.matches("\\d{1,9}") || Integer.parseInt(money) <= 0 || Integer.parseInt(money) > maxMoney) {
            showAlertDialog(getResources().getString(R.string.sy_crash_true_money));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 提现获取结果的回调接口
     */
    HttpRequest.Result result = new HttpRequest.Result() {
        @Override
        public void failResult(String objStr) {
            cyberGoUtil.stopProgressDialog();
        }

        @Override
        public void successResult(String objStr) {
            cyberGoUtil.stopProgressDialog();
            // The server's message is shown whatever the code is. Only code 200 closes the screen
            // with RESULT_OK, so any other code leaves the form open for correction.
            JSONObject json = JsonUtil.str2Json(objStr);
            int code = JsonUtil.json2Int(json, "code");
            String message = JsonUtil.json2Str(json, "message");
            ToastUtil.show(CrashActivity.this, message);
            if (code == 200) {
                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        public void loadResult(String objStr) {

        }
    };


    /**
     * 包装提示框
     */
    private void showAlertDialog(String msg) {
        // With a null listener on the positive button, tapping it just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.sure), null)
                .create()
                .show();
    }
}
