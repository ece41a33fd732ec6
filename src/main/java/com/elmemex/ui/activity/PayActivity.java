/*
 * Sells VIP membership: the screen lists four fixed plans, lets the user choose one of two payment
 * methods and agree to the member terms, then starts payment through PayUtils inside a web
 * container. A buy tap checks the stored login flag and VIP state first, sending users who are not
 * logged in to LoginActivity. Eight seconds after payment starts, a non-cancelable dialog asks
 * whether payment finished; either answer destroys the payment web view and logs in again, by
 * mobile or third-party credentials, to refresh the stored user data. Login callbacks report
 * results as codes 1 to 3 through a main-looper Handler that dismisses the shared loading dialog
 * and shows a toast.
 */
package com.elmemex.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.base.BaseApplication;
import com.elmemex.base.WebViewActivity;
import com.elmemex.base.baseclass.BaseActivity;
import com.elmemex.base.util.GsonUtils;
import com.elmemex.base.util.LogUtils;
import com.elmemex.base.util.MD5Utlis;
import com.elmemex.base.util.PackageUtils;
import com.elmemex.base.util.SPUtil;
import com.elmemex.base.util.ToastUtils;
import com.elmemex.base.widget.SmoothCheckBox;
import com.elmemex.base.widget.loaddialog.LoadingDialog;
import com.elmemex.bean.PayBean;
import com.elmemex.bean.RegAndCheckCode;
import com.elmemex.bean.UserBean;
import com.elmemex.measure.R;
import com.elmemex.ui.adapter.VipRecylerViewAdapter;
import com.elmemex.ui.dialog.ConfirmPaymentDialog;
import com.elmemex.utils.GetDataUtils;
import com.elmemex.utils.HttpUtils;
import com.elmemex.utils.PayUtils;
import com.just.agentweb.AgentWeb;
import com.tencent.mm.opensdk.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class PayActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Reset to 0 when the loading dialog is tapped and when buyVip starts; nothing in this class
     * reads it.
     */
    int showDialog = 0;

    /**
     * Set true once buyVip runs; onResume only logs it.
     */
    boolean isPaying = false;

    RecyclerView recyclerView;
    /**
     * Container that hosts the payment web page created by PayUtils.payByWXOrALI.
     */
    LinearLayout layout_2;
    CheckBox ckAliPay;
    CheckBox ckWeChatPay;
    private SmoothCheckBox smoothCheckBox;
    private TextView agreeText;

    /**
     * Plan list shared with the adapter; buyVip takes the first entry whose select flag is true.
     */
    List<PayBean> list;

    /*
     * alipay 0
     * wxPay 1
     */
    int payType;

    public Context context;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initView() {
        // Keeps the base class's mContext so the VIP toast in onClick can use it.
        context = mContext;
        recyclerView = findViewById(R.id.recyclerView);
        layout_2 = findViewById(R.id.web);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_btn_buy).setOnClickListener(this);

        ckAliPay = findViewById(R.id.ck_ali_pay);
        ckWeChatPay = findViewById(R.id.ck_wechat_pay);
        smoothCheckBox = findViewById(R.id.smooth_check_box);
        agreeText = findViewById(R.id.agree_text);
        // Starts with the ALI box checked and payType 0, the same pairing toggleChecking enforces.
        ckAliPay.setChecked(true);
        ckAliPay.setOnClickListener(this);
        ckWeChatPay.setOnClickListener(this);
        payType = 0;


        // The list must be filled before the adapter is built, since the adapter receives this
        // same list object.
        addDataForlist();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new VipRecylerViewAdapter(list));

        setTitleText("VIP购买");
        setShowBackImg(true);

        // LinkMovementMethod is what routes taps to the ClickableSpan in the agreement text;
        // without it the link text would not respond.
        agreeText.setMovementMethod(new LinkMovementMethod());
        agreeText.setText(getAgreeText());

        // Tapping the loading dialog closes it, so the user is not stuck if a login request never
        // answers.
        loadingDialog.setClickListener(new LoadingDialog.clickListener() {
            @Override
            public void click() {
                showDialog = 0;
                loadingDialog.dismiss();
            }
        });
    }


    private SpannableStringBuilder getAgreeText(){
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString("《会员协议》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(PayActivity.this, WebViewActivity.class);
                intent.putExtra("type_key",0);
                startActivity(intent);
            }
        },0,spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#807704")),0
                ,spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append("我已阅读并同意").append(spannableString).append("。");
        return stringBuilder;
    }

    /**
     * Makes the two checkboxes act as a radio pair: a CheckBox flips itself on click, so tapping
     * the already-checked box would uncheck it without this resync from payType.
     */
    private void toggleChecking(){
        if (payType == 0){
            ckAliPay.setChecked(true);
            ckWeChatPay.setChecked(false);
        }else {
            ckAliPay.setChecked(false);
            ckWeChatPay.setChecked(true);
        }
    }


    /**
     * Four fixed plans, each with a code, a display term, a price such as 18.0 and a title and
     * description built from the app name; only the first starts with select set to true.
     */
    private void addDataForlist(){
        list = new ArrayList<>();
        list.add(new PayBean("VIP13","永久卡",18.0,true,PackageUtils.getAppName(this)+"永久VIP",PackageUtils.getAppName(this)+"永久VIP"));
        list.add(new PayBean("VIP1","一个月",12.99,false,PackageUtils.getAppName(this)+"一个月VIP",PackageUtils.getAppName(this)+"一个月VIP"));
        list.add(new PayBean("VIP3","三个月",15.99,false,PackageUtils.getAppName(this)+"三个月VIP",PackageUtils.getAppName(this)+"三个月VIP"));
        list.add(new PayBean("VIP12","一年",22.99,false,PackageUtils.getAppName(this)+"一年VIP",PackageUtils.getAppName(this)+"一年VIP"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_btn_buy) {
            // Checks run in order: logged in, then not already VIP, then the terms box; failing
            // the first opens LoginActivity, failing the second only shows a toast.
            if (SPUtil.getInstance().getBoolean("islogin",false)){
                if (!GetDataUtils.isVip()){
                    if (smoothCheckBox.isChecked()){
                        buyVip();
                    }else {
                        // With the terms box unticked, the confirm dialog runs the callback only
                        // on agreement; the callback ticks the box and then buys, and returns null
                        // as the Unit value expected from Java.
                        new ConfirmPaymentDialog(this, new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                smoothCheckBox.setChecked(true);
                                buyVip();
                                return null;
                            }
                        }).show();
                    }
                }else {
                    Toast.makeText(context, "您已是VIP", Toast.LENGTH_SHORT).show();
                }
            }else {
                startActivity(new Intent(this,LoginActivity.class));
            }
        } else if (id == R.id.ck_ali_pay) {
            payType = 0;
            toggleChecking();
        } else if (id == R.id.ck_wechat_pay) {
            payType = 1;
            toggleChecking();
        }
    }

    private void buyVip(){
        isPaying = true;
        showDialog = 0;
        Log.e("支付测试----->","开始执行充值事件");
        // If no plan has select set, an empty PayBean is passed on to PayUtils.
        PayBean payBean = new PayBean();
        for (PayBean payBean1 : list) {
            if (payBean1.getSelect()){
                payBean = payBean1;
                break;
            }
        }

        // The method code is taken from the checkbox state, "ALI" by default or "WX" otherwise;
        // toggleChecking keeps it in step with the int field.
        String payType = "ALI";
        if (ckAliPay.isChecked()){
            // Returns before the loading dialog is shown when the payment app for the chosen
            // method is not installed.
            if (!PackageUtils.isAppExist(this,"com.eg.android.AlipayGphone")){
                ToastUtils.getInstance(this).showShortToast("支付宝未安装");
                return;
            }
        }else {
            payType = "WX";
            if (!PackageUtils.isAppExist(this,"com.tencent.mm")){
                ToastUtils.getInstance(this).showShortToast("微信未安装");
                return;
            }
        }


        loadingDialog.show();
        // The returned AgentWeb is kept so that either dialog button can destroy it later.
        AgentWeb web = PayUtils.payByWXOrALI(this,layout_2,payBean,payType);

        // After 8000 ms the user is asked whether payment completed; the finishing/destroyed guard
        // avoids showing a dialog on an activity that is gone.
        BaseApplication.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) return;
                loadingDialog.dismiss();
                new AlertDialog.Builder(PayActivity.this)
                        .setCancelable(false)
                        .setTitle("提示")
                        .setMessage("是否完成支付？")
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                web.destroy();
                                checkVip();
                            }
                        }).setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        web.destroy();
                        checkVip();
                    }
                }).show();
            }
        },8000);
    }

    /**
     * Chooses the re-login route from the stored isloginbythird flag; the loading dialog stays up
     * until the handler dismisses it when the request reports back.
     */
    private void checkVip(){
        loadingDialog.show();
        if (SPUtil.getInstance().getBoolean("isloginbythird")){
            otherLogin();
        }else {
            login();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("ispaying",""+isPaying);
        // Leaves the screen as soon as the stored isvip flag reads true, e.g. on returning from
        // the payment app.
        if (SPUtil.getInstance().getBoolean("isvip"))finish();

    }

    /**
     * Re-logs in with the stored openid and login type; TreeMap keeps the parameters in key order.
     */
    private void otherLogin() {
        Map<String, String> params = new TreeMap<>();
        params.put("openId", SPUtil.getInstance().getString("openid"));
        params.put("type", SPUtil.getInstance().getString("logintype"));

        HttpUtils.getData(params, "passport.loginThird", new HttpUtils.RequestCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtils.INSTANCE.e("支付后--------->" + s);
                String msg;
                try {
                    // Tries UserBean first and falls back to RegAndCheckCode; if both parsing
                    // attempts throw, code 3 is sent.
                    msg = GsonUtils.parseObject(s, UserBean.class).getMsg();
                } catch (Exception e) {
                    try {
                        msg = GsonUtils.parseObject(s, RegAndCheckCode.class).getMsg();
                    } catch (Exception exception) {
                        msg(3);
                        return;
                    }
                }
                try {
                    // A null msg throws here and lands in the catch, which also sends code 3.
                    if (msg.equals("OK")){
                        SPUtil.getInstance().putString("userbean", s);
                        // On success the fresh response is stored as userbean before isVip is
                        // read, so the VIP check sees the refreshed data.
                        SPUtil.getInstance().putBoolean("isloginbythird",true);
                        if (GetDataUtils.isVip()){
                            msg(2);
                            finish();
                        }else {
                            msg(1);
                        }
                    }else {
                        msg(3);
                    }
                } catch (Exception e) {
                    msg(3);
                }
            }

            @Override
            public void onFailure(String error, Exception e) {
                msg(3);
            }
        });
    }

    /**
     * Mobile re-login sends the stored username and the MD5 of the stored password; its success
     * path matches otherLogin but leaves isloginbythird unchanged.
     */
    private void login(){
        Map<String, String> params = new TreeMap<>();
        params.put("mobile", SPUtil.getInstance().getString("username"));
        params.put("password", MD5Utlis.md5(SPUtil.getInstance().getString("userpwd")));


        HttpUtils.getData(params, "passport.loginMobile", new HttpUtils.RequestCallback() {

            @Override
            public void onSuccess(String s) {
                LogUtils.INSTANCE.e("支付后--------->" + s);
                String msg;
                try {
                    msg = GsonUtils.parseObject(s, UserBean.class).getMsg();
                } catch (Exception e) {
                    try {
                        msg = GsonUtils.parseObject(s, RegAndCheckCode.class).getMsg();
                    } catch (Exception exception) {
                        msg(3);
                        return;
                    }
                }
                try {
                    if (msg.equals("OK")){
                        SPUtil.getInstance().putString("userbean", s);
                        if (GetDataUtils.isVip()){
                            msg(2);
                            finish();
                        }else {
                            msg(1);
                        }
                    }else {
                        msg(3);
                    }
                } catch (Exception e) {
                    msg(3);
                }
            }

            @Override
            public void onFailure(String error, Exception e) {
                msg(3);
            }
        });
    }

    /**
     * Callbacks post codes here instead of touching views directly, so dismissal and toasts always
     * run on the main thread.
     */
    private void msg(int what) {
        Message message = Message.obtain();
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Code 1 means login succeeded but the user is still not VIP (payment failed), 2 means VIP
     * (success), 3 means the request or parsing failed; every message, known or not, dismisses the
     * loading dialog.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismiss();
            if (msg.what == 1) {
                Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3) {
                Toast.makeText(mContext, "请求失败,请从试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected boolean isActionBar() {
        return true;
    }
}
