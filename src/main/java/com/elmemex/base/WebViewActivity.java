/*
 * Picks a title and an asset page from the launching intent's extras, sets the title in
 * BaseActivity's title bar and loads the page into the layout's WebView.
 */
package com.elmemex.base;

import android.webkit.WebView;

import com.elmemex.base.baseclass.BaseActivity;
import com.elmemex.measure.R;

/** Shows a page shipped in assets/web for the Int extra "type_key"; an unknown key shows the service terms. */
public class WebViewActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initView() {
        // These defaults stay for key 0 (the fallback when the extra is absent), for 2 and 3, and
        // for any other value, because the switch has no case or default for them.
        String title = "服务协议", page = "agreement.html";
        switch (getIntent().getIntExtra("type_key", 0)) {
            case 1:
                title = "隐私政策";
                page = "privacy.html";
                break;
            case 4:
                title = "第三方SDK清单";
                page = "sdk_list.html";
                break;
            case 5:
                title = "个人信息保护指引";
                page = "personal_info.html";
                break;
        }
        setTitleText(title);
        ((WebView) findViewById(R.id.web_view)).loadUrl("file:///android_asset/web/" + page);
    }
}
