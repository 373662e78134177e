package com.fenvozo.stovesdk.control.slider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter of slider items: each item's view is inflated from the given layout and filled by
 * {@link #viewImpl}. Subclasses keep values read from the items in {@link #extras}.
 */
public abstract class ImageSliderAdapter<T extends LoaderInfo> extends ArrayAdapter<T> {

    private final int mResource;
    private final LayoutInflater mInflater;

    protected Map<String, String> extras = new HashMap<String, String>();

    public ImageSliderAdapter(Context pContext, int pResource, List<T> pObjectList) {
        super(pContext, pResource, pObjectList);
        mResource = pResource;
        mInflater = LayoutInflater.from(pContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(mResource, parent, false);
        }
        viewImpl(getItem(position), view);
        return view;
    }

    protected abstract void viewImpl(T item, View view);

    /** The ImageView the item at pIndex loads its image into. */
    public abstract ImageView getTargetView(int pIndex);

    public Object getExtra(String pKey) {
        return extras.get(pKey);
    }
}
