package com.zalvilor.news.fragments;

import android.os.Bundle;
import android.support.v4.app.j;
import android.support.v4.app.s;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalvilor.news.R;
import com.zalvilor.news.util.FileUtils;
import com.zalvilor.news.view.ContextView;
import com.zalvilor.news.view.Notifiable;

/**
 * Reset-password step. The user enters a phone number, and the menu action checks it before moving
 * on to GetIdentityCodeFragment.
 */
public class InputAccountFragment extends j implements ContextView {


    public static j newInstance() {
        return new InputAccountFragment();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        d(true);
        h().setTitle(R.string.reset_password);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        editText = new EditText(getContext());
        editText.setBackgroundDrawable(null);
        editText.setHint(R.string.register_input_hint);
        editText.setMaxLines(1);
        editText.setGravity(Gravity.CENTER_HORIZONTAL);
        return editText;
    }

    @Override
    public void setIndex(int index) {
        ((Notifiable)h()).setIndex(index);
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.get_identify_code,menu);
    }

    @Override
    public boolean a(MenuItem item) {
        boolean result = false;

        // Only a valid phone number moves on to GetIdentityCodeFragment for that number. Otherwise
        // a format message is shown. Either way the item counts as handled.
        if (item.getItemId() == R.id.identify_code) {

            String number;
            number = editText.getText().toString().toString();
            if (FileUtils.isPhoneNumber(number)) {
                s transaction = j().a();
                transaction.b(R.id.container,GetIdentityCodeFragment.newInstance(number));
                transaction.a(this);
                transaction.a();
            } else {
                setIndex(R.string.register_invalid_number_format);
            }
            result = true;
        } else {
            result = super.a(item);
        }
        return result;
    }

    private EditText editText;
}
