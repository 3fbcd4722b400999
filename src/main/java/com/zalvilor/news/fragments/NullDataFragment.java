/*
 * Tells the user that a list came back empty by showing one centred text message, built in code
 * from the string resource id passed to newInstance. It forwards messages to the host activity
 * only when the host implements Notifiable.
 */
package com.zalvilor.news.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.news.R;
import com.zalvilor.news.view.AppContextView;
import com.zalvilor.news.view.Notifiable;

/**
 * 某些列表返回无数据的情况，利用该fragment提示用户
 */
public class NullDataFragment extends Fragment implements AppContextView {
    /**
     * msg must be a string resource id, since onCreateView passes it to setText(int).
     */
    public static NullDataFragment newInstance(int msg,int type){
        NullDataFragment result=new NullDataFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("msg", msg);//值目前是int
        bundle.putInt("type", type);//值目前是int
        result.setArguments(bundle);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the container's context, so the container must not be null.
        TextView view=new TextView(container.getContext());
        // The same vertical-margin dimension pads all four sides.
        int dimen=(int)getResources().getDimension(R.dimen.news_description_layout_item_vertical_margin);
        view.setPadding(dimen, dimen,dimen, dimen);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(getResources().getColor(R.color.black));
        // getDimension already returns pixels, so the unit is PX; passing SP would scale the size
        // a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.news_title_text_size));
        view.setText(getArguments().getInt("msg"));
        return view;
    }

    @Override
    public void showMessage(int resId) {
        // Messages are dropped silently when the host does not implement Notifiable.
        if(getActivity() instanceof Notifiable){
            ((Notifiable)getActivity()).showMessage(resId);
        }
    }

}
