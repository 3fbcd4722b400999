/*
 * Lets the signed-in user change their avatar and open the nickname screen. onCreateView shows the
 * current avatar and builds a bottom popup offering camera or gallery. The chosen source sends a
 * result back through onActivityResult, which resolves a file path, decodes a rounded preview and
 * shows it in a reusable confirm dialog. Confirming hands the bitmap to AvatarPresenter and
 * redraws the on-screen avatar from imagePath. The presenter reports back through onResponse,
 * which forwards certain outcomes to the hosting activity as PositionListener.
 */
package com.zalvilor.news.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.zalvilor.news.R;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.bean.User;
import com.zalvilor.news.presenter.AvatarPresenter;
import com.zalvilor.news.image.ImageLoader;
import com.zalvilor.news.model.ImageProvider;
import com.zalvilor.news.util.DrawableUtil;
import com.zalvilor.news.util.FileUtils;
import com.zalvilor.news.view.LoadingView;
import com.zalvilor.news.view.Notifiable;
import com.zalvilor.news.view.PositionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements LoadingView so AvatarPresenter can call back with messages and responses; imagePath
 * is shared between onActivityResult, the confirm dialog and refreshAvatar.
 */
public class UserPreferenceFragment extends Fragment implements LoadingView {
    private PopupWindow popupWindow;
    private AvatarPresenter presenter;
    private Dialog dialog;
    private int pendingAction = 0;
    private String imagePath = null;
    private ImageView avatarView;
    private PositionListener host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PositionListener, otherwise this cast throws
        // ClassCastException when the fragment attaches; onResponse relies on host being set.
        host = (PositionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before onCreateView, because onCreateView immediately
        // asks it for the current user.
        presenter = new AvatarPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.user_preference_activity_label);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.setting_for_user, viewGroup, false);
        avatarView = (ImageView) view.findViewById(R.id.avatar);

        User user = presenter.getCurrentUser();
        // A user with no resource is treated like one with a non-image URL: both fall through to
        // the bundled default drawable.
        String avatarUrl = user.getResource() == null ? null : user.getResource().getNrurl();
        if (FileUtils.isImageFile(avatarUrl)) {
            ImageLoader.with(getContext()).load(avatarUrl, avatarView, 2);
        } else {
            avatarView.setImageDrawable(DrawableUtil.decodeCroppedRoundedResource(
                    R.drawable.s2, getResources(), getResources().getDimensionPixelSize(R.dimen.control_normal_size)));
        }

        view.findViewById(R.id.change_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindow is never null here because initPopupWindow runs in onCreateView
                // before the view is returned and clickable. The window is dimmed to 0.8 alpha
                // while the popup is open; the popup's dismiss listener restores it to 1.0.
                popupWindow.showAtLocation((View) getActivity().findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
                setWindowAlpha(0.8f);
            }
        });

        view.findViewById(R.id.change_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, new ChangeNicknameFragment());
                // Added to the back stack so pressing back from the nickname screen returns here.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        initPopupWindow();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery action returns early, leaving imagePath and the avatar
        // unchanged.
        if (resultCode != Activity.RESULT_OK) return;
        // 1: photo taken with the camera, 2: image picked from the gallery
        switch (requestCode) {
            case 1:
                // For the camera case the path is always filesDir/avatar.jpg; the intent result
                // itself is not read.
                imagePath = new File(getActivity().getFilesDir(), "avatar.jpg").getAbsolutePath();
                break;
            case 2:
                Uri uri = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                // Only the first row is read. The DATA column gives a filesystem path, which is
                // what decodeCroppedRoundedFile needs; no cursor, no row or no path gives none.
                Cursor cursor = getActivity().getContentResolver().query(uri, filePath, null, null, null);
                // Cleared first so a failed lookup does not fall back to a path from an earlier
                // pick.
                imagePath = null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePath[0]);
                        imagePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
                break;
            default:
                // Any other request code leaves imagePath as it was, so a previous path, if any,
                // is previewed again below.
                break;
        }
        // An image without a file path is not offered, as a cancelled pick is not.
        if (imagePath == null) return;

        // The preview is decoded at control_normal_size, the same size refreshAvatar uses for the
        // on-screen avatar.
        RoundedBitmapDrawable drawable = DrawableUtil.decodeCroppedRoundedFile(new File(imagePath), getResources(), getResources().getDimensionPixelSize(R.dimen.control_normal_size));
        showConfirmDialog(drawable);
    }

    /**
     * Builds the dialog on first use only and reuses it afterwards; every call just swaps the
     * preview drawable and shows it.
     */
    private void showConfirmDialog(Drawable drawable) {
        if (dialog == null) {
            dialog = new Dialog(getContext(), R.style.DialogWithoutTitle);
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.confirm_dialog, null);
            view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The preview is read back from the dialog view at click time, so the bitmap
                    // uploaded is whatever the latest showConfirmDialog call put there.
                    ImageView imageView = (ImageView) view.getRootView().findViewById(R.id.image);
                    // A preview of type RoundedBitmapDrawable is uploaded as drawable.getBitmap(). Any other drawable is
                    // replaced by decoding avatar.jpg again at control_double_size.
                    if (imageView.getDrawable() instanceof RoundedBitmapDrawable) {
                        RoundedBitmapDrawable drawable = (RoundedBitmapDrawable) imageView.getDrawable();
                        presenter.uploadAvatar(drawable.getBitmap());
                    } else {
                        RoundedBitmapDrawable drawable = DrawableUtil.decodeCroppedRoundedFile(new File(getContext().getFilesDir(), "avatar.jpg"),
                                getResources(), getResources().getDimensionPixelSize(R.dimen.control_double_size));
                        presenter.uploadAvatar(drawable.getBitmap());
                    }
                    // The on-screen avatar is updated straight away from imagePath, whatever the
                    // upload's outcome turns out to be.
                    refreshAvatar();
                }
            });
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(view, layoutParams);
            // Not cancelable, so back or an outside tap does not close it; only the confirm and
            // cancel buttons do.
            dialog.setCancelable(false);
        }

        // Looked up through the decor view because the content view is not kept in a field; this
        // runs for both new and reused dialogs.
        ImageView imageView = (ImageView) dialog.getWindow().getDecorView().findViewById(R.id.image);
        imageView.setImageDrawable(drawable);
        dialog.show();
    }

    private void refreshAvatar() {
        // Nothing changes when no path has been resolved.
        if (imagePath != null) {
            RoundedBitmapDrawable drawable = DrawableUtil.decodeCroppedRoundedFile(new File(imagePath), getResources(), getResources().getDimensionPixelSize(R.dimen.control_normal_size));
            avatarView.setImageDrawable(drawable);
        }
    }

    /**
     * Changes the alpha of the whole activity window, not just this fragment's view.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = alpha;
        getActivity().getWindow().setAttributes(params);
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app is asked to write the photo to ImageProvider.AVATAR_URI instead of
        // returning it in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageProvider.AVATAR_URI);
        // The intent is only started when some app can handle it; without a camera app the tap
        // does nothing.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, 1);
        }
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }

    private void initPopupWindow() {
        popupWindow = new PopupWindow();

        ListView listView = new ListView(getContext());
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before starting the action so the dismiss listener restores full
                // window alpha first.
                popupWindow.dismiss();
                // Positions follow textResIds order: 0 is the camera entry, 1 the gallery entry.
                switch (position) {
                    case 0:
                        takePhoto();
                        break;
                    case 1:
                        pickFromGallery();
                        break;
                    default:
                        break;
                }
            }
        });

        int[] textResIds = {R.string.take_pic_from_camera, R.string.take_pic_from_local};
        List<Map<String, Object>> itemDataList = new ArrayList<>();
        for (int i = 0; i < textResIds.length; i++) {
            Map<String, Object> itemData = new HashMap<>();
            // Each row is a map with one "title" key, which SimpleAdapter binds to R.id.text in
            // simple_text.
            itemData.put("title", getString(textResIds[i]));
            itemDataList.add(itemData);
        }
        ListAdapter adapter = new SimpleAdapter(getContext(), itemDataList,
                R.layout.simple_text, new String[]{"title"}, new int[]{R.id.text});

        listView.setAdapter(adapter);
        popupWindow.setContentView(listView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90ffffff")));
        // Focusable so the popup takes touch and back-key events and can be dismissed by them.
        popupWindow.setFocusable(true);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Spans the full width and wraps the two rows in height, sitting at the bottom of
        // root_layout when shown.
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    @Override
    public void showMessage(int resId) {
        ((Notifiable) getActivity()).showMessage(resId);
    }

    @Override
    public void onResponse(Response response) {
        // Only getArgs2() == 1 triggers a host update; args1 values 1 and 2 map to
        // onUserChanged(2) and onUserChanged(8) respectively, and every other combination is
        // ignored.
        switch (response.getArgs1()) {
            case 1:
                if (response.getArgs2() == 1) {
                    host.onUserChanged(2);
                }
                break;
            case 2:
                if (response.getArgs2() == 1) {
                    host.onUserChanged(8);
                }
                break;
            default:
                break;
        }
    }
}
