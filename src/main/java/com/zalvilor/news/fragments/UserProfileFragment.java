package com.zalvilor.news.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.j;
import android.support.v4.app.s;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalvilor.news.R;
import com.zalvilor.news.bean.User;
import com.zalvilor.news.presenter.LoginPresenter2;
import com.zalvilor.news.view.PageSwitchable;
import com.zalvilor.news.view.Notifiable;

/**
 * Profile screen whose only action is logging out and returning to the login screen.
 */
public class UserProfileFragment extends j implements PageSwitchable {
    private LoginPresenter2 presenter;

    public static UserProfileFragment newInstance(User user) {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle bundle = new Bundle();
        // Any reader of this user must use the same key, "hehe".
        bundle.putSerializable("hehe", user);
        fragment.g(bundle);
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        presenter = new LoginPresenter2(this);
    }

    @Override
    public View a(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        AppCompatActivity activity = (AppCompatActivity) h();
        if (activity.g() != null) {
            activity.g().a(R.string.usr_profile_title);
        }

        // Inflated with a null parent, so layout parameters on the XML root are not applied.
        View view = layoutInflater.inflate(R.layout.personal_profile, null);
        Button logoutButton = (Button) view.findViewById(R.id.logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order: the saved password is cleared, then the presenter logs out, then the
                // login screen replaces this one. That replace is not put on the back stack, so
                // back does not return here.
                clearLoginPassword();
                presenter.logout();
                setIndex(R.string.logout_hint);

                s fragmentManager = j().a();
                fragmentManager.b(R.id.container, LoginFragment.newInstance(getContext(), LoginFragment.class.getName()));
                fragmentManager.a();
            }
        });

        return view;
    }

    public void clearLoginPassword() {
        // The preferences file name and key must match wherever the password is written.
        SharedPreferences sharedPreferences = h().getSharedPreferences("wisco_news", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Putting null removes the key. apply() writes asynchronously.
        editor.putString("login_password", null);
        editor.apply();
    }

    @Override
    public void switchTo(int position) {

    }

    @Override
    public void setIndex(int index) {
        ((Notifiable) h()).setIndex(index);
    }

    @Override
    public void onStart2(int i) {

    }

    @Override
    public void onFinish(int i) {

    }
}
