package com.zalvilor.news.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
public class InputAccountFragment extends Fragment implements ContextView {


    public static Fragment newInstance() {
        return new InputAccountFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.reset_password);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        editText = new EditText(getContext());
        editText.setBackgroundDrawable(null);
        editText.setHint(R.string.register_input_hint);
        editText.setMaxLines(1);
        editText.setGravity(Gravity.CENTER_HORIZONTAL);
        return editText;
    }

    @Override
    public void showMessage(int resId) {
        ((Notifiable)getActivity()).showMessage(resId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.get_identify_code,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Only a valid phone number moves on to GetIdentityCodeFragment for that number. Otherwise
        // a format message is shown. Either way the item counts as handled.
        if (item.getItemId() == R.id.identify_code) {

            String number = editText.getText().toString();
            if (FileUtils.isPhoneNumber(number)) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.container,GetIdentityCodeFragment.newInstance(number));
                transaction.remove(this);
                transaction.commit();
            } else {
                showMessage(R.string.register_invalid_number_format);
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private EditText editText;
}
