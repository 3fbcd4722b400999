/*
 * Fills a form for uploading release notes. It shows the installed version code and name read from
 * PackageManager, and the user types content and time. Tapping done builds an UpdateHistory for
 * the "android" OS and sends it through DataProvider's loader with this fragment as the callback.
 * onResponse treats args2 equal to 1 as success: it shows a message and goes back. Any other value
 * only shows a failure message.
 */
package com.zalvilor.news.fragments;

import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.news.R;
import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.bean.UpdateHistory;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.view.Notifiable;

public class UpdateInformation extends Fragment implements ResponseCallback, Notifiable {

    private TextView versionCodeView;
    private TextView versionNameView;
    private TextView contentView;
    private TextView timeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.update_info, container, false);

        versionNameView = (TextView)view.findViewById(R.id.versionName);
        versionCodeView = (TextView)view.findViewById(R.id.versionCode);
        contentView = (TextView)view.findViewById(R.id.update_content);
        timeView = (TextView)view.findViewById(R.id.update_time);

        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packageInfo;
        try {
            // Reads the app's own package, and the code and name shown here come from that
            // PackageInfo.
            packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            versionCodeView.setText("" + packageInfo.versionCode);
            versionNameView.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("upload update information");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean result;

        if(itemId == R.id.done){
            UpdateHistory historyBean = new UpdateHistory();
            historyBean.setOs("android");
            historyBean.setVersionContent(contentView.getText().toString().trim());
            historyBean.setVersionName(versionNameView.getText().toString().trim());
            historyBean.setVersionType(
                    Integer.parseInt(versionCodeView.getText().toString().trim()));
            historyBean.setVersionTime(timeView.getText().toString().trim());

            // This fragment is passed as the ResponseCallback, so the result of the request
            // arrives in onResponse.
            DataProvider.getInstance(getActivity()).getDataLoader().request((byte) 32, (byte) 3,
                    (byte) 0,
                    historyBean, this);

            result = true;
        }else{
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResponse(Response response) {
        if(response.getArgs2() == 0x01){
            showMessage(R.string.upload_update_information_succeed);
            // Leaves the form only after a successful upload; on failure the user stays and can
            // retry.
            getActivity().onBackPressed();
        }else{
            showMessage(R.string.upload_update_information_failed);
        }
    }

    @Override
    public void showMessage(int resId) {
        ((Notifiable)getActivity()).showMessage(resId);
    }
}
