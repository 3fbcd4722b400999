/*
 * Shows the user's contributions as a news list with a floating button that unfolds a contribute
 * button, and opens a full-screen dialog for a new piece, or the login screen when nobody is
 * logged in. In the dialog the user types a title and text and picks up to three gallery images.
 * Each picked image becomes a tile in a row, and its file path is stored as the tag of the tile's
 * image view. Thumbnails decode on a pool of three threads and are posted back to the UI thread.
 * Confirming builds a News from the dialog and hands it to NewsUploadPresenter, whose callbacks
 * with code 3 show progress and then report success or failure.
 */
package com.zalvilor.news.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.news.LoginActivity;
import com.zalvilor.news.MainActivity;
import com.zalvilor.news.R;
import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.adapter.BaseNewsAdapter;
import com.zalvilor.news.adapter.ContributeAdapter;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Resource;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.presenter.NewsUploadPresenter;
import com.zalvilor.news.util.Logger;
import com.zalvilor.news.view.ViewIndexer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 支持 投稿
 */
public class ContributeFragment extends NewsListFragment implements ViewIndexer {
    // 用来展现选取图片的dialog
    private Dialog dialog;
    //回收的不再使用的View
    private ArrayList<View> recycledViews;
    // 线程池
    private ThreadPoolExecutor executor;
    // 进度条
    private ProgressDialog progressDialog;

    /**
     * Created in onCreate with this fragment as its view; it answers the login check, uploads the
     * built News and reports back through onStart, onFinish and onResponse.
     */
    private NewsUploadPresenter presenter;

    /**
     * Built lazily by createAdapter, so repeated calls return the same adapter.
     */
    private ContributeAdapter adapter;

    // 当点击投稿按钮的时候调用 如果没有登录就先跳转登录 否则就直接显示dialog
    private View.OnClickListener contributeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is built in onViewCreated through initDialog, so this click path expects
            // the view to exist already.
            if (presenter.getDataProvider().isLoggedIn()) {
                dialog.show();
            } else {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.putExtra("ex_data", "for_login");
                startActivity(intent);
            }
        }
    };

    // 点击加号时 展开或收起投稿按钮
    private View.OnClickListener pickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored unless the host is MainActivity, which owns both floating
            // buttons.
            if (getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) getActivity();

                // INVISIBLE means the picker is folded, so it unfolds with the contribute listener
                // attached; any other visibility, GONE included, folds it.
                View view = v.getRootView().findViewById(R.id.picker);
                if (view.getVisibility() == View.INVISIBLE) {
                    activity.showContributeFab(contributeClickListener);
                } else {
                    activity.collapsePickerFab();
                }
            }
        }
    };

    // 点击dialog中某个按钮时触发的事件
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    dialog.dismiss();
                    break;
                case R.id.camera:
                    // Anchoring to the dialog's decor view makes the snackbar appear over the
                    // dialog instead of behind it.
                    showSnackbar(R.string.camera_not_available, dialog.getWindow().getDecorView());
                    break;
                case R.id.gallery:
                    pickImage();
                    break;
                case R.id.ok:// 建立News上传
                    // buildNews shows its own hint and returns null when the title is blank, or
                    // when there is neither text nor an image, so nothing is uploaded then.
                    News news = buildNews();
                    if (news != null) {
                        presenter.uploadNews(news);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 回收的图片View
        recycledViews = new ArrayList<>();
        // 创建加载图片使用的线程池
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);

        // 创建新闻发送逻辑
        presenter = new NewsUploadPresenter(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks are ignored; request code 2 is the one pickImage sends.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2://选取图片
                    Uri uri = data.getData();
                    String mediaColumn[] = {MediaStore.Images.Media.DATA};

                    // Only the DATA column is read, because ThumbnailLoader decodes from a file
                    // path with BitmapFactory.decodeFile.
                    Cursor cursor = getActivity().getContentResolver().query(uri, mediaColumn, null, null, null);
                    // The first row is added before the loop and the loop walks the rest; once
                    // addImage returns false because three tiles exist, valid stays false, so
                    // later rows are skipped and only one snackbar is shown.
                    cursor.moveToFirst();
                    boolean valid;
                    valid = addImage(cursor.getString(cursor.getColumnIndex(mediaColumn[0])));

                    while (!cursor.isLast()) {
                        cursor.moveToNext();
                        int index = cursor.getColumnIndex(mediaColumn[0]);
                        if (valid) {
                            valid = addImage(cursor.getString(index));
                        }
                    }

                    cursor.close();

                    if (!valid) {
                        showSnackbar(R.string.too_many_image, dialog.getWindow().getDecorView());
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 设置背景色
        getRecyclerView().setBackgroundColor(getResources().getColor(R.color.Grey_300));

        // The dialog is built here instead of onCreate because its views are inflated from the
        // fragment's context once the view is ready.
        initDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pool made in onCreate serves every pick until the fragment goes.
        if (!executor.isShutdown()) {
            // shutdownNow drops queued thumbnail jobs and interrupts running ones, so no new
            // results are posted after the fragment is gone.
            executor.shutdownNow();
        }
    }

    /**
     * 处理发送新闻的返回
     */
    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        // Code 3 is also the one onStart and onFinish use to show and hide the progress dialog.
        switch (response.getArgs1()) {
            case 3:
                // On success the dismiss clears the dialog through its dismiss listener; on
                // failure the dialog stays open with its inputs so the user can try again.
                if (response.getArgs2() == 1) {
                    dialog.dismiss();
                    showMessage(R.string.upload_news_return_success);
                } else { //失败
                    showSnackbar(R.string.upload_news_return_failed, dialog.getWindow().getDecorView());
                }
                break;
            default:
                break;
        }
    }

    private void initDialog() {
        // 初始化Dialog
        View root = LayoutInflater.from(getContext()).inflate(R.layout.contribute, null);
        ImageView cancel = (ImageView) root.findViewById(R.id.cancel);
        ImageView camera = (ImageView) root.findViewById(R.id.camera);
        ImageView gallery = (ImageView) root.findViewById(R.id.gallery);
        ImageView ok = (ImageView) root.findViewById(R.id.ok);

        // All four buttons share one listener, which dispatches on the view id.
        cancel.setOnClickListener(actionClickListener);
        camera.setOnClickListener(actionClickListener);
        gallery.setOnClickListener(actionClickListener);
        ok.setOnClickListener(actionClickListener);

        dialog = new Dialog(getContext(), R.style.DialogWithoutTitle);
        // The dialog is dismissed on both cancel and a successful upload, so this listener empties
        // the title, the text and the image row so that the next opening starts blank.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The listener's own parameter is also named dialog, so the field has to be
                // reached through ContributeFragment.this.
                TextView title = (TextView) ContributeFragment.this.dialog.getWindow().getDecorView().findViewById(R.id.title);
                title.setText("");

                TextView content = (TextView) ContributeFragment.this.dialog.getWindow().getDecorView().findViewById(R.id.text_for_contribute);
                content.setText("");

                LinearLayout linearLayout = (LinearLayout) ContributeFragment.this.dialog.getWindow().getDecorView().findViewById(R.id.images);
                linearLayout.removeAllViews();
            }
        });
        // The window attributes below are set as well, so the window itself
        // fills the screen, not only its content.
        dialog.setContentView(root, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; //填充整个Activity
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * start another activity to pick a image
     */
    private void pickImage() {
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The request code 2 here is the one onActivityResult checks to read the picked images.
        startActivityForResult(i, 2);
    }

    private News buildNews() {
        News news = new News();
        // Every contributed item gets these same two fixed ids.
        news.setNtid(256);
        news.setNpid(2);

        // 获取内容
        View view = dialog.getWindow().getDecorView();

        //1.获取标题
        String title = ((TextView) view.findViewById(R.id.title)).getText().toString().trim();
        // The title is trimmed first, so a title of spaces alone counts as missing.
        if (title.length() == 0) {
            showSnackbar(R.string.hint_title_null, view);// 提示用户输入标题
            return null;
        } else {
            news.setNtitle(title);

            // 2.获取用户信息
            news.setUser(DataProvider.getInstance(getContext()).getUser());

            // 3.获取内容
            String content = ((TextView) view.findViewById(R.id.text_for_contribute)).getText().toString().trim();
            // Blank text is never stored, so the check below sees content only when real text was
            // typed.
            if (content.length() > 0) {
                news.setNcontent(content);
            }

            // 获取图片内容
            ArrayList<Resource> images = new ArrayList<>();
            LinearLayout linearLayout = (LinearLayout) dialog.getWindow().getDecorView().findViewById(R.id.images);
            // Each tile's inner image view carries the file path set in addImage; a tile without
            // that tag adds no Resource.
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                View child = linearLayout.getChildAt(i);
                ImageView imageView = (ImageView) child.findViewById(R.id.image);
                if (imageView.getTag() != null) {// 获取图片路径
                    Resource image = new Resource();
                    image.setNtype(1);//图片
                    image.setNrurl((String) imageView.getTag());
                    images.add(image);
                }
            }
            news.setImages(images);

            // 如果没有内容 且没有图片 必须要有内容
            if (news.getImages().size() == 0 && news.getNcontent() == null) {
                showSnackbar(R.string.hint_for_no_content, view);
                return null;
            }
        }

        return news;
    }

    /**
     * Callers pass the dialog's decor view so that the snackbar shows inside the dialog while it
     * is open.
     */
    public void showSnackbar(int stringId, View view) {
        Snackbar.make(view, stringId, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * 添加新图片并异步加载缩略图
     *
     * @param path 图片路径
     * @return 是否添加成功
     */
    private boolean addImage(String path) {
        // 获取顶层View
        View view = dialog.getWindow().getDecorView();
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.images);
        // The row holds at most three tiles; a fourth pick returns false and leaves the row
        // unchanged.
        if (linearLayout.getChildCount() >= 3) { // 最多选3张
            return false;
        } else {
            RelativeLayout relativeLayout = null;
            // A tile that the delete button removed is reused before a new one is inflated; a new
            // tile is inflated against the row for its params but not attached, because addView
            // attaches it below with weighted params.
            if (!recycledViews.isEmpty()) {
                relativeLayout = (RelativeLayout) recycledViews.get(0);

                recycledViews.remove(0);
            } else {
                relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.image_with_delete_button, linearLayout, false);
            }

            // 设置tag
            ImageView img = (ImageView) relativeLayout.findViewById(R.id.image);
            // The inner image's tag holds the path, while the outer tile's tag later holds its
            // loader runnable; the two tags must not be swapped.
            img.setTag(path);

            ImageView del = (ImageView) relativeLayout.findViewById(R.id.delete);
            // The delete listener is set again on every reuse; v's parent is the whole tile, which
            // leaves the row and goes to recycledViews.
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View parent = (View) v.getParent();
                    ((ViewGroup) parent.getParent()).removeView(parent);
                    recycledViews.add(parent);
                }
            });

            // A zero width with weight 1 splits the row evenly, so one tile takes the full width
            // and three take a third each.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            linearLayout.addView(relativeLayout, params);

            // Adding a tile changes every tile's width and ratio, so all thumbnails are reloaded,
            // not only the new one.
            loadImageThumbnails();
            return true;
        }
    }

    /**
     * 为所有已选图片重新加载缩略图
     */
    private void loadImageThumbnails() {
        // 获取顶层View
        View view = dialog.getWindow().getDecorView();
        LinearLayout imagesLayout = (LinearLayout) view.findViewById(R.id.images);
        // One image is shown at 16:9, and two or three images at 4:3.
        int ratioWidth = imagesLayout.getChildCount() > 1 ? 4 : 16;
        int ratioHeight = imagesLayout.getChildCount() > 1 ? 3 : 9;
        for (int i = 0; i < imagesLayout.getChildCount(); i++) {
            View v = imagesLayout.getChildAt(i);
            ImageView imageView = (ImageView) v.findViewById(R.id.image);

            // The earlier loader of this tile is dropped if it is still queued; one that is
            // already running still finishes and posts its bitmap.
            if (v.getTag() != null) {
                executor.remove((Runnable) v.getTag());
            }

            // The height passed is 0, so the loader derives it from the ratio: a row 900 px wide
            // with three tiles gives 300 px wide at 4:3, which is 225 px high; if the row has not
            // been measured, the width is 0 and the loader does nothing.
            ThumbnailLoader runnable = new ThumbnailLoader(imagesLayout.getWidth() / imagesLayout.getChildCount(), 0, (String) imageView.getTag(), new ResponseCallback() {
                @Override
                public void onResponse(final Response response) {
                    // The callback runs on a pool thread, so views are touched only inside
                    // runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = (Bitmap) response.getObj();
                            ViewGroup.LayoutParams params = v.getLayoutParams();
                            // The tile is resized to the bitmap only when both its width and its
                            // height differ.
                            if (params.width != bitmap.getWidth() && params.height != bitmap.getHeight()) {
                                params.width = bitmap.getWidth();
                                params.height = bitmap.getHeight();
                                v.setLayoutParams(params);
                            }

                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }, ratioWidth, ratioHeight);
            // The runnable is stored on the tile so that the next reload can remove it from the
            // queue.
            v.setTag(runnable);
            executor.execute(runnable);
        }
    }

    @Override
    public void onStart(int args) {
        super.onStart(args);
        // The progress dialog is built once on the first code-3 start and reused afterwards.
        if (args == 3) {// 出现加载进度条
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString(R.string.process_data));
            }
            progressDialog.show();
        }
    }

    @Override
    public void onFinish(int args) {
        super.onFinish(args);
        // This assumes onStart(3) ran first and created the dialog.
        if (args == 3) {
            progressDialog.dismiss();
        }
    }

    @Override
    public BaseNewsAdapter createAdapter() {
        if (adapter == null) {
            adapter = new ContributeAdapter(getContext());
        }
        return adapter;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        // The divider is as thick as the spacing between cards.
        return new DividerDecoration(getResources().getDimensionPixelSize(R.dimen.md_card_space_between_cards), getContext());
    }

    @Override
    public int bindFab(View fab) {
        fab.setOnClickListener(pickerClickListener);
        return 2;
    }

    /**
     * Decodes one image file downsampled near the requested size, crops it about its centre to the
     * given aspect ratio, scales it to the exact size and hands the bitmap to the callback on the
     * calling thread; either requested side may be zero and is then derived from the ratio.
     */
    private static class ThumbnailLoader implements Runnable {
        private int reqWidth;
        private int reqHeight;
        private String imagePath;
        private ResponseCallback callback;
        private int ratioWidth;
        private int ratioHeight;

        public ThumbnailLoader(int reqWidth, int reqHeight, String imagePath, ResponseCallback callback, int ratioWidth, int ratioHeight) {
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
            this.imagePath = imagePath;
            this.callback = callback;
            this.ratioWidth = ratioWidth;
            this.ratioHeight = ratioHeight;
        }

        @Override
        public void run() {
            // With no positive size or no path, the method returns without ever calling the
            // callback.
            if ((reqWidth > 0 || reqHeight > 0) && imagePath != null) {// 压缩
                //1.设置为只读取图片边框内容
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(imagePath, options);

                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel and has no alpha, which is enough for photo
                // thumbnails.
                decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                // Cross-multiplying compares aspect ratios without integer division, e.g. 1080 *
                // 16 == 1920 * 9 for a 1920x1080 picture at 16:9. Only a picture of another
                // ratio is cropped.
                boolean needClip = options.outHeight * ratioWidth != options.outWidth * ratioHeight;

                // The sample size is the ceiling of source over requested, so the decode is no
                // larger than asked: 1000 px wide for 300 px gives 4, which decodes about 250 px
                // wide and is scaled up at the end.
                if (reqWidth <= 0) {
                    if (options.outHeight % reqHeight != 0) {
                        decodeOptions.inSampleSize = (options.outHeight / reqHeight + 1);
                    } else {
                        decodeOptions.inSampleSize = options.outHeight / reqHeight;
                    }
                } else {
                    if (options.outWidth % reqWidth != 0) {
                        decodeOptions.inSampleSize = (options.outWidth / reqWidth + 1);
                    } else {
                        decodeOptions.inSampleSize = (options.outWidth / reqWidth);
                    }
                }
                Bitmap src = BitmapFactory.decodeFile(imagePath, decodeOptions);

                // The crop rectangle is computed from the decoded bitmap, while the decision to
                // crop used the original bounds.
                if (needClip) { // 执行剪裁操作
                    try {
                        // The region decoder reads encoded image data, not raw pixels, so the
                        // bitmap is encoded as PNG first.
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        src.compress(Bitmap.CompressFormat.PNG, 100, buffer);
                        byte[] array = buffer.toByteArray();
                        BitmapRegionDecoder bitmapRegionDecoder =
                                BitmapRegionDecoder.newInstance(array, 0, array.length, false);
                        Rect rect = new Rect();

                        // A taller picture loses equal strips at top and bottom: a 480x640 decode
                        // at 4:3 keeps 480*3/4 = 360 rows, so the top is 140 and the bottom 500.
                        if (options.outHeight * ratioWidth > options.outWidth * ratioHeight) {
                            int height = src.getHeight() - src.getWidth() * ratioHeight / ratioWidth;
                            int top = height / 2;
                            int bottom = src.getHeight() - top;
                            rect.set(0, top, src.getWidth(), bottom);
                        } else {
                            int width = src.getWidth() - src.getHeight() * ratioWidth / ratioHeight;
                            int left = width / 2;
                            int right = src.getWidth() - left;
                            rect.set(left, 0, right, src.getHeight());
                        }
                        BitmapFactory.Options regionOptions = new BitmapFactory.Options();
                        regionOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                        src = bitmapRegionDecoder.decodeRegion(rect, regionOptions);

                    } catch (IOException e) {
                        // On failure src stays uncropped and is still scaled below, so the
                        // thumbnail may be stretched.
                        Logger.error("decode bitmap ->" + e.getLocalizedMessage());
                    }
                }

                // The missing side comes from the ratio, for example a width of 300 at 4:3 gives a
                // height of 225.
                if (reqWidth <= 0) {
                    reqWidth = reqHeight * ratioWidth / ratioHeight;
                } else if (reqHeight <= 0) {
                    reqHeight = reqWidth * ratioHeight / ratioWidth;
                }
                // Filtering smooths the final resize from the sampled or cropped bitmap to the
                // exact tile size.
                Bitmap dst = Bitmap.createScaledBitmap(src, reqWidth, reqHeight, true);
                // Code 10000 carries the bitmap as the response object; the caller is still on the
                // pool thread here.
                callback.onResponse(new Response(10000, dst));
            }
        }
    }

    /**
     * Draws a grey bar of the given thickness under every visible item, spanning the list between
     * its left and right padding.
     */
    public static class DividerDecoration extends RecyclerView.ItemDecoration {
        private GradientDrawable divider; //直接使用GradientDrawable生成矩形分割条

        private final int spacing;

        public DividerDecoration(int spacing, Context ctx) {
            this.spacing = spacing;
            divider = new GradientDrawable();
            divider.setColor(ctx.getResources().getColor(R.color.Grey_300));

            divider.setShape(GradientDrawable.RECTANGLE);
        }

        //在每个item的下方绘制分割条
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The bar starts below the child's bottom margin.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + spacing;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
