/*
 * Full-screen-styled menu dialog that turns a tap on one of its entries into a number and hands it
 * to the hosting activity. The entries, the close icon and the root view all go to onClick, which
 * maps the view id to 1 to 9 for the entries and 0 otherwise, calls MenuComplete on the activity
 * and dismisses the dialog. Building the view also shows an ad for the "list_page" slot in the
 * frameAd container. The host activity must implement MenuListener, because onClick casts
 * getActivity() to it.
 */
package com.elmemex.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.elmemex.ad.manager.AdController;
import com.elmemex.measure.R;

public class DialogMenu extends DialogFragment implements View.OnClickListener {
    private Context mContext;
    AdController adController;
    RelativeLayout rootView;
    LinearLayout ceju, liangjiaoqi, fenbei, shuiping, more, jingzi, light, chahua, zhinan;
    ImageView ivClose;
    FrameLayout frameLayout;

    /**
     * The position values follow the order of the id checks in onClick, with 0 for close or for a
     * tap on the root view.
     */
    public interface MenuListener {
        void MenuComplete(int position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The style is set here so it is in place before the dialog is created. It applies
        // R.style.FullDialog without a frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_menu, container, false);
        rootView = view.findViewById(R.id.root_view);
        ceju = view.findViewById(R.id.ll_celiang);
        liangjiaoqi = view.findViewById(R.id.ll_liangjiaoqi);
        fenbei = view.findViewById(R.id.ll_fenbei);
        shuiping = view.findViewById(R.id.ll_shuiping);
        jingzi = view.findViewById(R.id.ll_jingzi);
        light = view.findViewById(R.id.ll_light);
        zhinan = view.findViewById(R.id.ll_zhinan);
        chahua = view.findViewById(R.id.ll_chahua);
        more = view.findViewById(R.id.ll_more);
        ivClose = view.findViewById(R.id.iv_close);
        frameLayout = view.findViewById(R.id.frameAd);
        // The root view also listens, so a tap outside the entries still reports 0 and closes the
        // menu.
        rootView.setOnClickListener(this);
        ceju.setOnClickListener(this);
        liangjiaoqi.setOnClickListener(this);
        fenbei.setOnClickListener(this);
        shuiping.setOnClickListener(this);
        jingzi.setOnClickListener(this);
        light.setOnClickListener(this);
        zhinan.setOnClickListener(this);
        chahua.setOnClickListener(this);
        more.setOnClickListener(this);
        ivClose.setOnClickListener(this);


        // The attach context is cast to Activity for the ad builder, and a new ad controller is
        // created and shown each time the view is built.
        adController = new AdController.Builder((Activity) mContext,"list_page")
                .setContainer(frameLayout)
                .create();
        adController.show();

        return view;
    }

    @Override
    public void onClick(View view) {
        // The default of 0 covers the root view and the close icon. The ids are distinct, so at
        // most one later check matches; for example, ll_fenbei gives 3.
        int position = 0;
        if (view.getId() == R.id.iv_close) {
            position = 0;
            dismiss();
        }
        if (view.getId() == R.id.ll_celiang) {
            position = 1;
        }
        if (view.getId() == R.id.ll_liangjiaoqi) {
            position = 2;
        }
        if (view.getId() == R.id.ll_fenbei) {
            position = 3;
        }
        if (view.getId() == R.id.ll_shuiping) {
            position = 4;
        }
        if (view.getId() == R.id.ll_jingzi) {
            position = 5;
        }
        if (view.getId() == R.id.ll_light) {
            position = 6;
        }
        if (view.getId() == R.id.ll_zhinan) {
            position = 7;
        }
        if (view.getId() == R.id.ll_chahua) {
            position = 8;
        }
        if (view.getId() == R.id.ll_more) {
            position = 9;
        }
        ((MenuListener) getActivity()).MenuComplete(position);
        dismiss();
    }

}
