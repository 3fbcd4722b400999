/*
 * Chooses where the profile entry point leads and supplies the user to a UserReceiver. When logged
 * in, openProfile starts ProfileActivity with the current user; otherwise it starts LoginActivity
 * marked for login. loadProfile hands over the current user, or null when logged out.
 */
package com.zalvilor.news.presenter;

import android.content.Intent;

import com.zalvilor.news.LoginActivity;
import com.zalvilor.news.ProfileActivity;
import com.zalvilor.news.bean.User;
import com.zalvilor.news.view.ContextView;
import com.zalvilor.news.view.UserReceiver;

public class ProfilePresenter extends BasePresenter {

    private UserReceiver profileView;
    private ContextView contextView;

    public ProfilePresenter(UserReceiver profileView, ContextView contextView) {
        super(contextView.getContext());
        this.contextView = contextView;
        this.profileView = profileView;
        // Calls into the view during construction, so profileView must be ready to receive a user
        // before this presenter exists.
        initUser();
    }

    public void openProfile() {
        Intent intent = new Intent();
        if (dataProvider.isLoggedIn()) {
            // For login users, open ProfileActivity
            intent.setClass(contextView.getContext(), ProfileActivity.class);
            intent.putExtra("data", dataProvider.getCurrentUser());
        } else {
            // For non-login users, open LoginActivity
            intent.setClass(contextView.getContext(), LoginActivity.class);
            intent.putExtra("ex_data", "for_login");
        }
        contextView.getContext().startActivity(intent);
    }

    public void loadProfile() {
        if (dataProvider.isLoggedIn()) {
            profileView.onUserLoaded(dataProvider.getCurrentUser());
        } else {
            profileView.onUserLoaded(null);
        }
    }

    private void initUser() {
        User user = findCachedUser();
        profileView.onUserLoaded(user);
    }

    /**
     * Returns null, so the constructor always hands the view a null user until loadProfile is
     * called.
     */
    private User findCachedUser() {
        return null;
    }
}
