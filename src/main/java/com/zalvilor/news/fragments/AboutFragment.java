/*
 * Builds the About screen of the settings activity and the three screens it leads to: an
 * introduction, a QR code for downloading the app, and a feedback form. Tapping a row replaces the
 * contents of R.id.container with one of the nested fragments and pushes that step onto the back
 * stack, so the back key returns to the list. Each fragment sets the SettingActivity title bar in
 * onActivityCreated, so a host of any other type fails that cast. Feedback goes out through the
 * DataProvider connection, and the QR bitmap is drawn on a worker thread and handed back to the UI
 * thread.
 */
package com.zalvilor.news.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.zalvilor.news.R;
import com.zalvilor.news.SettingActivity;
import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.Advice;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.bean.User;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.view.Notifiable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.about, container, false);

        ListView list = (ListView) content.findViewById(R.id.list);

        // Each row is a one-entry map whose "title" key feeds the R.id.text view through the
        // SimpleAdapter below.
        List<Map<String, String>> data = new ArrayList<>();
        // Row order is introduction, share, feedback, and it must match case 0, 1 and 2 in
        // onItemClick, since the click switch only sees the row index.
        int[] titles = new int[]{R.string.app_introduce, R.string.app_share, R.string.feed_back};
        for (int i = 0; i < titles.length; i++) {
            Map<String, String> m = new HashMap<>();
            m.put("title", getString(titles[i]));
            data.add(m);
        }

        SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.simple_text_gravity_start,
                new String[]{"title"}, new int[]{R.id.text});
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each click builds a fresh transaction; addToBackStack(null) lets the back key
                // pop the new screen and bring this list back.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                switch (position) {
                    case 0:
                        transaction.replace(R.id.container, new IntroductionFragment());
                        break;
                    case 1:
                        transaction.replace(R.id.container, new ShareAppFragment());
                        break;
                    case 2:
                        transaction.replace(R.id.container, new AdviceFragment());
                        break;
                }
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        TextView copyRightTime = (TextView) content.findViewById(R.id.copyright_time);
        copyRightTime.setText("2015-" + Calendar.getInstance().get(Calendar.YEAR));

        TextView version = (TextView) content.findViewById(R.id.version);
        // The version name comes from this app's own package info; if the lookup fails the stack
        // trace is printed and the version view keeps whatever text the layout gave it.
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            version.setText("版本 V" + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Tapping the copyright line opens the update screen, but only for one specific account
        content.findViewById(R.id.copyright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no current user is returned the tap does nothing.
                User user = DataProvider.getInstance(AboutFragment.this.getActivity()).getCurrentUser();
                if (user != null && "U1446427975896762".equals(user.getNuid())) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, new UpdateInformation());
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SettingActivity) getActivity()).getTitleBar().setTitle(R.string.preference_about);
    }

    /**
     * Feedback form whose whole view is one EditText; the submit menu item sends its trimmed text
     * together with the user id and the app version.
     */
    public static class AdviceFragment extends Fragment {
        /**
         * Holds the root view from onCreateView, so the advice layout's root must be an EditText
         * or the cast there fails.
         */
        private EditText input;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ((SettingActivity) getActivity()).getTitleBar().setTitle(R.string.feed_back);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without this call advice_menu, and with it the submit item, would never be shown for
            // this fragment.
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.advice_menu, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.submit_advice) {
                submit();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            input = (EditText) inflater.inflate(R.layout.advice, container, false);
            return input;
        }

        private void submit() {
            // Trimming means input of only spaces counts as empty and is refused with a Snackbar
            // before any request is built.
            String adviceData = input.getText().toString().trim();
            if ("".equals(adviceData)) {
                Snackbar.make(getActivity().findViewById(R.id.container), R.string.no_advice_data,
                        Snackbar.LENGTH_SHORT).show();
                return;
            }

            Advice advice = new Advice();
            advice.setAdviceContent(adviceData);
            DataProvider provider = DataProvider.getInstance(getActivity());
            // When no current user is returned the advice is sent without a user id.
            if (provider.getCurrentUser() != null) {
                advice.setUserId(provider.getCurrentUser().getNuid());
            }

            try {
                PackageInfo pi = getActivity().getPackageManager().getPackageInfo(
                        getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);

                // If the package lookup fails, code and name stay unset and the advice is still
                // sent.
                advice.setVersionCode(pi.versionCode);
                advice.setVersionName(pi.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Request code 21 submits the feedback to the server
            provider.getConnection().sendRequest((byte) 21, (byte) 0, (byte) 0, advice, new ResponseCallback() {
                @Override
                public void onResponse(Response response) {
                    // A form the user has already left shows nothing.
                    if (getActivity() == null) {
                        return;
                    }
                    // A second argument of 1 is taken as success; any other value shows the
                    // failure message and leaves the form open with its text.
                    if (response.getArgs2() == 1) {
                        showMessage(R.string.submit_succeed);
                        // The back step is posted to the UI thread and pops this form off the back
                        // stack after the success message.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().onBackPressed();
                            }
                        });
                    } else {
                        showMessage(R.string.submit_failed);
                    }
                }
            });
        }

        private void showMessage(int resId) {
            // The host activity must implement Notifiable, or this cast throws ClassCastException.
            Notifiable notifiable = (Notifiable) getActivity();
            notifiable.showMessage(resId);
        }
    }

    /**
     * Shows a QR code for the download page, sized to fit the shorter side of the screen.
     */
    public static class ShareAppFragment extends Fragment {
        private ImageView qrImage;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ((SettingActivity) getActivity()).getTitleBar().setTitle(R.string.scan_to_download);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A bare ImageView is the whole view; it stays empty until the worker thread delivers
            // the bitmap.
            qrImage = new ImageView(getActivity());
            return qrImage;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Generate the QR code off the UI thread, then show it
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int displayWidth = getResources().getDisplayMetrics().widthPixels;
                    int displayHeight = getResources().getDisplayMetrics().heightPixels;
                    int displaySize = Math.min(displayWidth, displayHeight);
                    // The square code is the shorter screen side less the qr_code_image_size
                    // dimension twice, once for each side; a 1080 by 1920 screen with a 60 pixel
                    // dimension gives 1080 - 120 = 960 pixels.
                    int qrImageSize = displaySize - (getResources().getDimensionPixelSize(R.dimen.qr_code_image_size) * 2);

                    final Bitmap qrBitmap = createQrCode("http://www.app-site.example/phone/scanner/scan.html",
                            qrImageSize, getResources().getColor(R.color.colorAccent));

                    // The ImageView may only be touched on the UI thread, so the bitmap is handed
                    // back there, unless the user has already left the screen.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrImage.setImageBitmap(qrBitmap);
                        }
                    });
                }
            }).start();
        }

        /**
         * Encodes content as a QR code and paints set modules in mainColor and all others white,
         * using the matrix's own width and height for the bitmap. Returns null when encoding
         * throws, since image is only assigned after encoding succeeds.
         */
        public Bitmap createQrCode(String content, int size, int mainColor) {
            Bitmap image = null;
            BitMatrix matrix = null;

            try {
                MultiFormatWriter writer = new MultiFormatWriter();
                matrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size, null);

                int width = matrix.getWidth();
                int height = matrix.getHeight();

                // Pixels are stored row by row: in a 300 pixel wide matrix, module x 5, y 2 lands
                // at index 2 * 300 + 5 = 605.
                int[] pixelArray = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (matrix.get(x, y)) {
                            pixelArray[y * width + x] = mainColor;
                        } else {
                            pixelArray[y * width + x] = Color.WHITE;
                        }
                    }
                }

                // RGB_565 stores no alpha, so any transparency in mainColor is dropped.
                image = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                image.setPixels(pixelArray, 0, width, 0, 0, width, height);
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException, for instance from a negative size when the
                // dimension outweighs half the screen, gives a null bitmap.
                image = null;
            } catch (WriterException e) {
                e.printStackTrace();
            }

            return image;
        }
    }

    /**
     * Builds the introduction page in code: three paragraphs stacked vertically inside a padded
     * LinearLayout.
     */
    public static class IntroductionFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout layout = new LinearLayout(getActivity());
            // One dimension serves both as the padding around the page and as the gap between
            // paragraphs.
            int padding = getResources().getDimensionPixelSize(R.dimen.app_introduction_padding);
            layout.setPadding(padding, padding, padding, padding);
            layout.setOrientation(LinearLayout.VERTICAL);

            int[] data = new int[]{R.string.app_introduction_p1, R.string.app_introduction_p2, R.string.app_introduction_p3};
            for (int i = 0; i < data.length; i++) {
                TextView textView = new TextView(getActivity());
                textView.setText(data[i]);
                textView.setTextColor(getResources().getColor(R.color.black_with_opacity_87));
                // The size is in sp, so it follows the user's font scaling.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only paragraphs after the first get a top margin, so the first sits right under
                // the top padding.
                if (i > 0) {
                    params.topMargin = padding;
                }
                layout.addView(textView, params);
            }

            return layout;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ((SettingActivity) getActivity()).getTitleBar().setTitle(R.string.app_introduce);
        }
    }
}
