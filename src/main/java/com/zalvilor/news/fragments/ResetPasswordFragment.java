/*
 * Shows one EditText for a new password. Its done menu item checks the length and asks
 * AccountPresenter to reset the password of the phone number passed to newInstance. When switchTo
 * gets request code 10020, it pops the back stack and replaces the container with the fragment
 * tagged "login_fragment_tag", removing this fragment in the same transaction.
 */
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
import com.zalvilor.news.presenter.AccountPresenter;
import com.zalvilor.news.view.Notifiable;
import com.zalvilor.news.view.PageSwitchable;

public class ResetPasswordFragment extends Fragment implements PageSwitchable{
    private EditText passwordInput;
    private AccountPresenter accountManager;

    /**
     * The phone number is kept in the arguments under "phone_number" and read back only when done
     * is tapped.
     */
    public static Fragment newInstance(String phoneNumber){
        Bundle arguments = new Bundle();
        arguments.putString("phone_number", phoneNumber);
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountManager = new AccountPresenter(this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The EditText is the whole view; no layout file is inflated.
        passwordInput = new EditText(getContext());
        passwordInput.setHint(R.string.reset_password_hint);
        passwordInput.setGravity(Gravity.CENTER_HORIZONTAL);
        passwordInput.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return passwordInput;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The done item is recognised by its title, not by its id.
        if(item.getTitle().equals(getString(R.string.done))){
            String password = passwordInput.getText().toString().trim();
            // Uses the same six-character minimum as registration, applied to the trimmed text.
            if(password.length() < 6){
                showMessage(R.string.register_password_too_short_hint);
            }else{
                accountManager.resetPassword(
                        getArguments().getString("phone_number"),
                        password);
            }
            result = true;
        }else{
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void showMessage(int resId) {
        ((Notifiable)getActivity()).showMessage(resId);
    }

    @Override
    public void switchTo(int requestCode) {
        if(requestCode == 10020){
            // The login fragment is looked up before the back stack is popped, and it is then used
            // as the replacement.
            Fragment loginFragment = getFragmentManager().findFragmentByTag("login_fragment_tag");
            // The login page left on the back stack comes back first, or a later back adds it twice.
            getFragmentManager().popBackStack();

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, loginFragment);
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onFinish(int requestCode) {

    }
}
