package com.lorvetro.module.other;

/** A presenter: its module (data) and its view, which the fragment attaches. */
public abstract class WeatherBasePresenter<M, V> {
    protected M module = createModule();
    protected V view;

    public abstract M createModule();

    public void attachView(V view) {
        this.view = view;
    }
}
