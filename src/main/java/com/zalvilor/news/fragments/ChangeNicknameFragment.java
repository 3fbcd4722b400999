/*
 * Lets the user type a new nickname and hands it to an AvatarPresenter, which reports back through
 * the LoadingView callbacks onResponse and showMessage. The host activity is kept as a
 * PositionListener from onAttach on. When a response with first argument 2 reports success through
 * a second argument of 1, the listener is told of the user change and the screen steps back.
 */
package com.zalvilor.news.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalvilor.news.R;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.presenter.AvatarPresenter;
import com.zalvilor.news.view.LoadingView;
import com.zalvilor.news.view.Notifiable;
import com.zalvilor.news.view.PositionListener;

/**
 * Nickname editor. The host must implement PositionListener and Notifiable, or the casts in
 * onAttach and showMessage throw ClassCastException.
 */
public class ChangeNicknameFragment extends Fragment implements LoadingView {
    /**
     * Built in onCreateView and read only when the done item is picked.
     */
    private EditText nicknameInput;
    private PositionListener positionListener;
    private AvatarPresenter avatarPresenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        positionListener = (PositionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // onCreate runs after onAttach, so the activity is there to take the title.
        getActivity().setTitle(R.string.change_nickname);

        // The presenter gets this fragment as its LoadingView, so its results come back through
        // onResponse and showMessage below.
        avatarPresenter = new AvatarPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        nicknameInput = new EditText(getContext());
        nicknameInput.setBackgroundDrawable(null);
        nicknameInput.setHint(R.string.change_nickname_hint);
        nicknameInput.setGravity(Gravity.TOP | Gravity.LEFT);

        return nicknameInput;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.change_nickname, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the done item whether or not a request is sent, so that menu event always
        // counts as handled.
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.done) {
            String nickname = nicknameInput.getText().toString().trim();
            // An empty or all-space entry is not sent; the hint text is reused as the error
            // message.
            if (nickname.length() > 0) {
                avatarPresenter.changeNickname(nickname);
            } else {
                showMessage(R.string.change_nickname_hint);
            }

        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onResponse(Response response) {
        // Only a first argument of 2 with a second argument of 1 is acted on; all other responses
        // are ignored.
        switch (response.getArgs1()) {
            case 2:
                if (response.getArgs2() == 1) {
                    // The listener hears of the user change before the screen steps back.
                    positionListener.onUserChanged(8);
                    // A screen the user has already left takes no back step.
                    if (getActivity() == null) {
                        break;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().onBackPressed();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void showMessage(int resId) {
        Notifiable notifiable = (Notifiable) getActivity();
        notifiable.showMessage(resId);
    }
}
