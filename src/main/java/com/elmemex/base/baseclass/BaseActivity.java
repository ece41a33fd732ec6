/*
 * Base for the app's screens. onCreate builds a shared frame with a title bar, inflates the
 * subclass's layout into its content area, then calls initView, so subclasses find their views
 * already attached. Each screen also gets a loading dialog, an ImmersionBar handle and visibility
 * helpers. Permission results are passed on to PermissionUtils so the callback it saved can run.
 */
package com.elmemex.base.baseclass;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.elmemex.base.util.permission.PermissionUtils;
import com.elmemex.base.widget.loaddialog.LoadingDialog;
import com.elmemex.measure.R;
import com.gyf.immersionbar.ImmersionBar;

/** Puts the screen's layout under a title bar (back image, title, right icon). */
public abstract class BaseActivity extends AppCompatActivity {
    protected Activity mContext;
    protected LoadingDialog loadingDialog;
    protected ImmersionBar mImmersionBar;
    /** The title bar. */
    protected View actionBar;
    private TextView titleText;
    private ImageView backImg;
    private ImageView rightIcon;

    /**
     * The layout resource that is inflated into base_content, below the title bar.
     */
    protected abstract int getLayoutId();

    /**
     * Runs at the end of onCreate, after the title bar fields and the content layout exist, so
     * findViewById and setTitleText work here.
     */
    protected abstract void initView();

    /**
     * A subclass returns false to hide the whole title bar; GONE means it takes no space.
     */
    protected boolean isActionBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        loadingDialog = new LoadingDialog(this);
        mImmersionBar = ImmersionBar.with(this);
        setContentView(R.layout.activity_base);
        actionBar = findViewById(R.id.base_action_bar);
        titleText = findViewById(R.id.base_title);
        backImg = findViewById(R.id.base_back);
        rightIcon = findViewById(R.id.base_right);
        backImg.setOnClickListener(v -> finish());
        if (!isActionBar()) actionBar.setVisibility(View.GONE);
        // attachToRoot true adds the inflated layout directly into base_content. initView must
        // come after this line or the subclass's views would not be found.
        getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.base_content), true);
        initView();
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setTitleText(@StringRes int title) {
        titleText.setText(title);
    }

    public void setShowBackImg(boolean show) {
        backImg.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setActionBarRightIcon(@DrawableRes int icon, View.OnClickListener onClick) {
        rightIcon.setImageResource(icon);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setOnClickListener(onClick);
    }

    public void showLoading() {
        loadingDialog.show();
    }

    public void dismissLoading() {
        // Dismissing only when showing makes repeated calls harmless.
        if (loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    public void gone(View... views) {
        for (View view : views) view.setVisibility(View.GONE);
    }

    public void visible(View... views) {
        for (View view : views) view.setVisibility(View.VISIBLE);
    }

    public void invisible(View... views) {
        for (View view : views) view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils runs the callback it stored when the request began, and it ignores any
        // request code other than its own.
        PermissionUtils.INSTANCE.onRequestPermissionsResult(requestCode, grantResults);
    }
}
