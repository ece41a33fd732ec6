/*
 * Base for fragments paired with a presenter. In onCreate it builds the presenter through the
 * subclass, attaches itself as the presenter's view and registers with EventBus; onDestroy
 * unregisters it. The layout from getLayoutId is inflated without attaching it to the container,
 * and initView runs only after the view exists, so subclasses can look up their views there.
 */
package com.lorvetro.module.other;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

/** A fragment that creates its presenter, attaches itself as the presenter's view and listens on EventBus. */
public abstract class WeatherMvpFragment<P extends WeatherBasePresenter<?, ?>> extends Fragment {
    protected P presenter;
    protected Activity mContext;

    protected abstract P createPresenter();

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context is not an Activity.
        mContext = (Activity) context;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        ((WeatherBasePresenter) presenter).attachView(this);
        // EventBus throws on register if the subclass declares no @Subscribe method, so every
        // subclass needs one.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void visible(View... views) {
        for (View view : views) view.setVisibility(View.VISIBLE);
    }

    public void invisible(View... views) {
        // INVISIBLE hides the views but keeps their layout space, unlike GONE.
        for (View view : views) view.setVisibility(View.INVISIBLE);
    }
}
