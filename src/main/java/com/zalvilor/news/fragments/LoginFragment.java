/*
 * Login screen that pre-fills saved credentials through AccountPresenter and sends a User to
 * presenter.login. The login button is enabled by a successful fill or by a password longer than
 * five characters, and the login call is told whether the typed password differs from the one that
 * was filled in. The register button and the find-my-password menu item swap other fragments into
 * R.id.container. The presenter drives the progress dialog through onStart and onFinish, and
 * switchTo(1) closes the activity.
 */
package com.zalvilor.news.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zalvilor.news.R;
import com.zalvilor.news.bean.User;
import com.zalvilor.news.presenter.AccountPresenter;
import com.zalvilor.news.util.DrawableUtil;
import com.zalvilor.news.view.Notifiable;
import com.zalvilor.news.view.PageSwitchable;

/**
 * Account Fragment
 */
public class LoginFragment extends Fragment implements PageSwitchable {
    /**
     * Created lazily on the first onStart and then reused for later attempts.
     */
    private ProgressDialog progressDialog;
    private AccountPresenter presenter;
    /** The saved password filled in, already hashed. */
    private String savedPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateView, which calls updateLoginButton through it.
        presenter=new AccountPresenter(this);
        // Without this, onCreateOptionsMenu below is never called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.login_title);
        View result=inflater.inflate(R.layout.login,null);
        // Runs before the TextWatcher is attached, so text filled here does not go through the
        // length check; the button state comes from the fill result alone.
        updateLoginButton(result);

        final Button loginButton=(Button)result.findViewById(R.id.button_login);
        loginButton.setBackgroundDrawable(DrawableUtil.createStateListDrawable(18, 1,
                5, 5, 2,getContext(),
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled}));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are looked up from the button's parent, so the layout must keep them
                // as siblings of the button.
                View parent=(View)v.getParent();
                EditText usernameET=(EditText)parent.findViewById(R.id.login_username);
                EditText passwordET=(EditText)parent.findViewById(R.id.login_password);
                String account=usernameET.getText().toString().trim();
                String password=passwordET.getText().toString().trim();

                // Both values are trimmed first, so input of only spaces counts as empty and shows
                // the error message.
                if(!"".equals(account)&&!"".equals(password)){
                    User user=new User();
                    user.setAccount(usernameET.getText().toString().trim());
                    user.setNpwd(passwordET.getText().toString().trim());
                    // The flag is true when the typed password differs from savedPassword. For
                    // example, leaving a filled-in password untouched sends false, and editing it
                    // sends true.
                    presenter.login(user,!password.equals(savedPassword));
                }
                else{
                    showMessage(R.string.invalid_username_or_password);
                }
            }
        });

        EditText passwordET=(EditText)result.findViewById(R.id.login_password);
        passwordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw, untrimmed length is tested: "abcde" (5) disables the button and
                // "abcdef" (6) enables it. The username is not checked here.
                if(s.length()>5){
                    loginButton.setEnabled(true);
                }
                else{
                    loginButton.setEnabled(false);
                }
            }
        });

        Button registerButton=(Button)result.findViewById(R.id.button_register);
        registerButton.setBackgroundDrawable(DrawableUtil.createStateListDrawable(18, 1,
                5, 5, 2,getContext(),
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled}));
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter performs the switch on this fragment's manager, into the same
                // container.
                presenter.showRegisterFragment(getFragmentManager(), R.id.container);
            }
        });
        return result;
    }

    /**
     * A true result from the fill enables the button; otherwise it keeps its layout state.
     * savedPassword is whatever the password field holds after the fill.
     */
    private void updateLoginButton(View loginContainer) {
        final EditText usernameET=(EditText)loginContainer.findViewById(R.id.login_username);
        EditText passwordEt=(EditText)loginContainer.findViewById(R.id.login_password);
        final Button button=(Button)loginContainer.findViewById(R.id.button_login);
        if(presenter.fillSavedCredentials(getContext(),usernameET,passwordEt)){
            button.setEnabled(true);
        }
        savedPassword=passwordEt.getText().toString();
    }

    /**
     * Called when a fragment will display its options in the options menu/action bar.
     *
     * @param menu     The options menu in which you place your items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The size is read before adding, so getItem(size) is the item just added.
        int size=menu.size();
        menu.add(R.string.find_my_password);
        menu.getItem(size).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is matched by its title text, not by an id.
        if(item.getTitle().equals(getString(R.string.find_my_password))){
            FragmentTransaction transaction=getFragmentManager().beginTransaction();
            transaction.replace(R.id.container,InputAccountFragment.newInstance());
            // Kept on the back stack so Back returns to this login screen.
            transaction.addToBackStack(null);
            transaction.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void switchTo(int page) {
        // Page 1 ends the hosting activity; other page values are ignored.
        if(page==1){
            getActivity().finish();
        }
    }

    @Override
    public void showMessage(int resId){
        // Messages are dropped silently when the host is not Notifiable.
        if(getActivity() instanceof Notifiable){
            ((Notifiable)getActivity()).showMessage(resId);
        }
    }

    @Override
    public void onStart(int total) {
        // The count argument is unused; the dialog is only shown.
        if(progressDialog==null){
            progressDialog=new ProgressDialog(getContext());
            progressDialog.setTitle(R.string.processing_login);
        }
        progressDialog.show();
    }

    @Override
    public void onFinish(int responseCode) {
        // Relies on onStart having run first, because that is where the dialog is created.
        progressDialog.dismiss();
    }
}
