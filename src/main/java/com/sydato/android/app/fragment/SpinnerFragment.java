/*
 * Abstract base for guide fragments that have a HeaderSpinner in their header. Each subclass
 * receives selection callbacks as the spinner's listener. onCreateView inflates the content layout
 * and wraps its spinner container, and the protected helpers then pass item changes on to that
 * spinner.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.ui.view.HeaderSpinner;

import java.util.List;

public abstract class SpinnerFragment<T extends HeaderSpinner.Item> extends GuideFragment implements HeaderSpinner.Listener<T> {

    /**
     * Null until onCreateView runs, so the helpers below need the view to exist first.
     */
    protected HeaderSpinner<T> spinner;

    protected void addItem(T item) {
        spinner.addItem(item);
    }

    protected <O> void setItems(List<O> objects, HeaderSpinner.ItemConverter<O, T> converter) {
        spinner.setItems(objects, converter);
    }

    protected void setItems(List<T> items) {
        spinner.setItems(items);
    }

    protected void clear() {
        spinner.clear();
    }

    public void setSelection(int position) {
        spinner.setSelection(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentResource(), container, false);
        initSpinner(view);
        return view;
    }

    /**
     * Subclasses may return another layout, but it must contain R.id.spinner_container for
     * initSpinner to find.
     */
    protected int getContentResource() {
        return R.layout.activity_spinner;
    }

    protected void initSpinner(View view) {
        spinner = new HeaderSpinner<>(view.findViewById(R.id.spinner_container));
        spinner.setListener(this);
    }

}
