/*
 * Sends profile changes for the logged-in user and turns the server's replies into messages on a
 * LoadingView. Both uploadAvatar and changeNickname build a fresh User that carries only the
 * current user's nuid and account plus the changed field. Both replies come back to onResponse on
 * this object, and a successful reply replaces the provider's current user with the one returned.
 */
package com.zalvilor.news.presenter;

import android.graphics.Bitmap;
import android.util.Base64;

import com.zalvilor.news.R;
import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.Resource;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.bean.User;
import com.zalvilor.news.view.LoadingView;

import java.io.ByteArrayOutputStream;

public class AvatarPresenter extends BasePresenter implements ResponseCallback {
    private LoadingView avatarView;

    public AvatarPresenter(LoadingView avatarView) {
        super(avatarView.getContext());
        this.avatarView = avatarView;
    }

    /**
     * Runs on its own thread because JPEG compression at quality 100 and Base64 encoding of a full
     * bitmap can take long. The encoded image travels in the resource's nrurl field, and
     * Base64.DEFAULT inserts line breaks into it.
     */
    public void uploadAvatar(final Bitmap avatar) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                User user = new User();
                user.setNuid(getCurrentUser().getNuid());
                user.setAccount(getCurrentUser().getAccount());
                Resource resource = new Resource();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                avatar.compress(Bitmap.CompressFormat.JPEG, 100, out);
                resource.setNrurl(Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
                user.setResource(resource);
                dataProvider.reviseUser(user, (byte) 1, asListener());
            }
        }).start();
    }

    public void changeNickname(String nickname) {
        User user = new User();
        user.setNuid(getCurrentUser().getNuid());
        user.setAccount(getCurrentUser().getAccount());
        user.setNnickname(nickname);
        // Protocol 18 with args1 set to 2 is the pair that onResponse later matches to report the
        // nickname result.
        dataProvider.getRequester().send(
                (byte) 18,
                (byte) 2,
                (byte) 0,
                user, this);
    }

    public User getCurrentUser() {
        return dataProvider.getCurrentUser();
    }

    @Override
    public void onResponse(Response response) {
        // Replies of other protocols are ignored. args1 picks avatar (1) or nickname (2), and an
        // args2 of 1 means success, so the returned user becomes current before the message shows.
        // The view gets the raw response afterwards in every protocol-18 case, even for an unknown
        // args1.
        if (response.getProtocol() == 18) {
            switch(response.getArgs1()) {
                case 1:
                    if (1 == response.getArgs2()) {
                        User user = (User) response.getObj();
                        dataProvider.setCurrentUser(user);
                        avatarView.showMessage(R.string.change_avatar_succeed);
                    } else {
                        avatarView.showMessage(R.string.change_avatar_failed);
                    }
                    break;
                case 2:
                    if (1 == response.getArgs2()) {
                        User user = (User) response.getObj();
                        dataProvider.setCurrentUser(user);
                        avatarView.showMessage(R.string.change_nickname_succeed);
                    } else {
                        avatarView.showMessage(R.string.change_nickname_failed);
                    }
                    break;
            }
            avatarView.onResponse(response);
        }
    }

    public ResponseCallback asListener() {
        return this;
    }
}
