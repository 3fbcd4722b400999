/*
 * Shows the signed-in user's profile screen with a logout button. Logging out clears the stored
 * password, tells AccountPresenter to log out, shows a hint and replaces this screen with a
 * LoginFragment.
 */
package com.zalvilor.news.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalvilor.news.R;
import com.zalvilor.news.bean.User;
import com.zalvilor.news.presenter.AccountPresenter;
import com.zalvilor.news.view.PageSwitchable;
import com.zalvilor.news.view.Notifiable;

public class UserProfileFragment extends Fragment implements PageSwitchable {
    private AccountPresenter presenter;

    /**
     * The user is stored in the arguments under the key "hehe"; the fragment's shown code never
     * reads it back.
     */
    public static UserProfileFragment newInstance(User user) {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("hehe", user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new AccountPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The title is only set when the host activity has a support action bar; the cast requires
        // an AppCompatActivity host.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.usr_profile_title);
        }

        View view = layoutInflater.inflate(R.layout.personal_profile, null);
        Button logoutButton = (Button) view.findViewById(R.id.logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearLoginPassword();
                presenter.logout();
                showMessage(R.string.logout_hint);

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Not added to the back stack, so pressing back from the login screen does not
                // return to this profile.
                fragmentTransaction.replace(R.id.container, Fragment.instantiate(getContext(), LoginFragment.class.getName()), "login_fragment_tag");
                fragmentTransaction.commit();
            }
        });

        return view;
    }

    /**
     * Putting null for "login_password" in the "wisco_news" preferences removes that key, per
     * SharedPreferences behaviour; apply() writes asynchronously.
     */
    public void clearLoginPassword() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("wisco_news", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("login_password", null);
        editor.apply();
    }

    @Override
    public void switchTo(int position) {

    }

    @Override
    public void showMessage(int resId) {
        ((Notifiable) getActivity()).showMessage(resId);
    }

    @Override
    public void onStart(int total) {

    }

    @Override
    public void onFinish(int responseCode) {

    }
}
