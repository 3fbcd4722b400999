/*
 * Lets the user write a comment on an item identified by a critics id, then posts it through
 * CommentPresenter and closes itself when the server reports success. newInstance checks both
 * strings first and returns a NullDataFragment instead when either is null or empty. The clear,
 * restore and send buttons share draftComment. Clearing and sending both park the trimmed text
 * there, and the Snackbar action or the restore button put it back and reset it to null. Entering
 * and leaving slide from the right unless the transaction supplies its own animation.
 */
package com.zalvilor.news.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.news.R;
import com.zalvilor.news.bean.Comment;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.presenter.CommentPresenter;
import com.zalvilor.news.util.Logger;
import com.zalvilor.news.view.FullView;
import com.zalvilor.news.view.Notifiable;
import com.zalvilor.news.view.Refreshable;

public class WriteCommentFragment extends Fragment implements Refreshable, FullView {
    // data from GUI
    private String draftComment = null;
    private CommentPresenter presenter;

    /**
     * The return type is Fragment because invalid input yields a different fragment. The id goes
     * under "data" and the title under "ex_data", and getCriticsId and getCommentTitle read them
     * back.
     */
    public static Fragment newInstance(String title, String criticsId) {
        Fragment fragment = null;
        if (title == null || title.equals("") || criticsId == null || criticsId.equals("")) {
            fragment = NullDataFragment.newInstance(R.string.invalid_data, -1);
        } else {
            fragment = new WriteCommentFragment();
            Bundle bundle = new Bundle();
            bundle.putString("data", criticsId);
            bundle.putString("ex_data", title);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CommentPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.comment_dialog, container, false);
        ImageView quitButton = (ImageView) rootView.findViewById(R.id.quit);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing relies on the back stack, since popBackStack reverses the last
                // transaction recorded there.
                WriteCommentFragment.this.getFragmentManager().popBackStack();
            }
        });
        // 撤销
        ImageView redoButton = (ImageView) rootView.findViewById(R.id.redo);
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText editText = (EditText) getView().findViewById(R.id.comment_content);
                // Clearing an empty field stores "" rather than null, so restore then reports that
                // data was restored and puts back an empty string.
                draftComment = editText.getText().toString().trim();
                editText.setText("");
                // snake bar
                View container = (View) view.getParent().getParent().getParent();
                Snackbar.make(container, R.string.redo_hint, Snackbar.LENGTH_LONG).setAction(R.string.cancel_redo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo restores the text and resets the draft, so the restore button
                        // afterwards shows the nothing-to-restore message.
                        editText.setText(draftComment);
                        draftComment = null;
                    }
                }).show();
            }
        });
        // 恢复
        ImageView restoreButton = (ImageView) rootView.findViewById(R.id.restore);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (draftComment == null) {
                    showMessage(R.string.do_not_need_restore);
                } else {
                    EditText editText = (EditText) getView().findViewById(R.id.comment_content);
                    editText.setText(draftComment);
                    draftComment = null;
                    showMessage(R.string.data_have_been_restored);
                }
            }
        });
        // 发送comment
        ImageView sendButton = (ImageView) rootView.findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = (EditText) getView().findViewById(R.id.comment_content);
                // Empty text keeps the buffer, so a cleared draft can still be restored.
                // Whitespace-only input trims to "" and leaves the field as it was.
                String content = editText.getText().toString().trim();
                if ("".equals(content)) {
                    showMessage(R.string.comment_no_data);
                } else {
                    // Kept before the field is cleared, so the sent text can still be brought back
                    // with restore.
                    draftComment = content;
                    editText.setText("");
                    Comment comment = new Comment();
                    // The comment carries the stored user, the critics id from the arguments and
                    // the trimmed text.
                    comment.setUser(DataProvider.getInstance(getContext()).getUser());
                    comment.setCriticsid(getCriticsId());
                    comment.setNccontent(draftComment);
                    presenter.postComment(comment);
                }
            }
        });
        TextView commentTitle = (TextView) rootView.findViewById(R.id.comment_title);
        // The title was checked as non-empty in newInstance, so the header always has text when
        // built through it.
        commentTitle.setText(getCommentTitle());
        return rootView;
    }

    public String getCriticsId() {
        return getArguments().getString("data");
    }

    public String getCommentTitle() {
        return getArguments().getString("ex_data");
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onStart(int state) {

    }

    @Override
    public void onFinish(int state) {

    }

    @Override
    public void onResponse(Response response) {
        // Only protocol 16 with args1 1 and args2 1 shows the success message and calls getFragmentManager().popBackStack();
        // every other response is ignored.
        if (response.getProtocol() == 16) {
            switch (response.getArgs1()) {
                case 1:
                    if (response.getArgs2() == 1) {
                        showMessage(R.string.write_comment_success);
                        getFragmentManager().popBackStack();
                    }
                    break;
            }
        }
    }

    @Override
    public void showMessage(int resId) {
        // -1 and hosts that do not implement Notifiable are skipped, and nothing is
        // forwarded unless isAdded() holds.
        if (isAdded() && resId != -1 && getActivity() instanceof Notifiable) {
            ((Notifiable) getActivity()).showMessage(resId);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // 0 means the transaction set no animation, so the defaults are used: slide in from the
        // right on enter and slide out to the right on exit.
        if (nextAnim == 0) {
            if (enter) {
                nextAnim = R.anim.slide_in_right;
            } else {
                nextAnim = R.anim.slide_out_right;
            }
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        // The listener only logs each animation stage with the class name.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Logger.debug(getClassName() + " onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.debug(getClassName() + " onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Logger.debug(getClassName() + " onAnimationRepeat");
            }
        });
        return animation;
    }

    public String getClassName() {
        return getClass().getCanonicalName();
    }
}
