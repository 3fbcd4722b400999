/*
 * Handles the identity code step for a phone number passed in the arguments: opening it asks
 * AccountPresenter to send a code, then shows a single-line field built in code. Each edit checks
 * the typed code and locks the field once it matches. The next-step menu item checks again and, on
 * a match, swaps in ResetPasswordFragment for the same number, otherwise shows an error through
 * the host activity.
 */
package com.zalvilor.news.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalvilor.news.R;
import com.zalvilor.news.presenter.AccountPresenter;
import com.zalvilor.news.view.Notifiable;
import com.zalvilor.news.view.PageSwitchable;

public class GetIdentityCodeFragment extends Fragment implements PageSwitchable {
    private MenuItem nextStepItem;
    private AccountPresenter presenter;
    private EditText codeInput;

    /**
     * The fragment must be created here, since onCreate and the next step both read "phone_number"
     * from the arguments with no null check.
     */
    public static Fragment newInstance(String phoneNumber) {
        Bundle args = new Bundle();
        args.putString("phone_number", phoneNumber);

        GetIdentityCodeFragment fragment = new GetIdentityCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new AccountPresenter(this);
        setHasOptionsMenu(true);
        // One code is requested when the step opens; a return to it keeps that code.
        presenter.sendIdentifyCode(getArguments().getString("phone_number"), (byte) 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field is the whole view; no layout file is used, and removing the background leaves
        // only the centred text.
        codeInput = new EditText(getContext());
        codeInput.setBackgroundDrawable(null);
        codeInput.setMaxLines(1);
        codeInput.setHint(R.string.register_identify_code);
        codeInput.setGravity(Gravity.CENTER_HORIZONTAL);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field is disabled as soon as the trimmed text verifies, so a correct code
                // cannot be edited afterwards.
                if (presenter.verifyIdentifyCode(s.toString().trim())) {
                    codeInput.setEnabled(false);
                }
            }
        });
        return codeInput;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.next_step, menu);
        nextStepItem = menu.findItem(R.id.next_step);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            String input = codeInput.getText().toString().trim();
            if (presenter.verifyIdentifyCode(input)) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // The reset step gets the same phone number; the transaction is not added to the
                // back stack, so Back does not return to this step.
                transaction.replace(R.id.container,
                        ResetPasswordFragment.newInstance(getArguments().getString("phone_number")),
                        "get_identify_code_fragment");
                transaction.remove(this);
                transaction.commit();
            } else {
                showMessage(R.string.register_identify_code_error);
            }

            // The item is reported as handled whether or not the code matched; other items fall
            // through to super.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The presenter's start and finish callbacks show no progress on this step.
     */
    @Override
    public void onStart(int args) {

    }

    @Override
    public void onFinish(int args) {

    }

    @Override
    public void switchTo(int index) {

    }

    /**
     * The host activity must implement Notifiable, or the cast throws.
     */
    @Override
    public void showMessage(int resId) {
        ((Notifiable) getActivity()).showMessage(resId);
    }
}
