/*
 * Shows a list of item keys in a RecyclerView inside a SwipeRefreshLayout and loads those keys
 * through a DataLoadPresenter. Subclasses supply the refresh layout and an adapter that must also
 * implement ItemSource, because every item access casts the adapter to it. Forward loads (mode 1)
 * come from a swipe, or from refresh while the list is empty; backward loads (mode 2) come from
 * onLoadMore. onResponse hands each result to updateData, where mode 1 appends and mode 2 inserts.
 * An order_change local broadcast, heard only between onStart and onStop, reloads the adapter and
 * then refreshes.
 */
package com.zalvilor.news.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.news.R;
import com.zalvilor.news.adapter.BaseNewsAdapter;
import com.zalvilor.news.adapter.DividerItemDecoration;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.presenter.DataLoadPresenter;
import com.zalvilor.news.util.Logger;
import com.zalvilor.news.util.NewsTypeUtil;
import com.zalvilor.news.view.DataView;
import com.zalvilor.news.view.ItemSource;
import com.zalvilor.news.view.LoadMoreScrollListener;
import com.zalvilor.news.view.Notifiable;

import java.util.ArrayList;

public abstract class ListDataFragment extends BaseFragment implements DataView {
    /**
     * Created in onCreate; refresh skips loading while this is still null.
     */
    private DataLoadPresenter loader;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Built once in onCreate, registered in onStart and unregistered in onStop, so broadcasts sent
     * while the fragment is stopped are missed.
     */
    private BroadcastReceiver orderChangeReceiver;
    /**
     * Each lifecycle trace is prefixed with the type name derived from getViewId, so the arguments
     * must hold "data" before onCreate runs.
     */
    private Logger logger = Logger.withTag("state");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loader=new DataLoadPresenter(this);
        orderChangeReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.zalvilor.news.order_change".equals(intent.getAction())) {
                    // The adapter reloads first; refresh then loads only if the adapter reports
                    // zero items afterwards.
                    notifyDataChanged();
                    refresh();
                }
            }
        };

        logger.verbose(NewsTypeUtil.getTypeName(getViewId())+" onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        refreshLayout=createRefreshLayout();
        // Only direct children are searched and the first RecyclerView wins; one nested deeper is
        // not found and ends in the exception below.
        for(int i=0;i<refreshLayout.getChildCount();i++){
            View child=refreshLayout.getChildAt(i);
            if(child instanceof RecyclerView){
                recyclerView=(RecyclerView)child;
                break;
            }
        }

        if(recyclerView==null){
            throw new IllegalStateException("refreshLayout must contains a recyclerView");
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // createAdapter runs on every onCreateView; the subclasses shown cache their adapter, so a
        // recreated view keeps its items.
        recyclerView.setAdapter(createAdapter());
        recyclerView.addItemDecoration(createItemDecoration());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                logger.verbose(String.format("try to update %s from forward",NewsTypeUtil.getTypeName(getViewId())));
                // Mode 1 is the forward load. onStart(1) has nothing to prepare for it.
                loader.loadData((byte) 1);
                onStart(1);
            }
        });

        recyclerView.addOnScrollListener(new LoadMoreScrollListener(this));

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        logger.verbose(NewsTypeUtil.getTypeName(getViewId())+" onCreateView");
        return refreshLayout;
    }

    protected RecyclerView getRecyclerView(){
        return recyclerView;
    }

    /**
     * Public so subclasses can replace the divider; the default uses the item margin as its size
     * and the divider colour.
     */
    public RecyclerView.ItemDecoration createItemDecoration(){
        return new DividerItemDecoration(
                (int)getResources().getDimension(R.dimen.news_item_margin),
                getResources().getColor(R.color.dividerColor));
    }
    public abstract BaseNewsAdapter createAdapter();

    /**
     * 向后更新数据
     */
    @Override
    public void onLoadMore() {
        // Clears any refresh animation and loading row through onFinish(0) on the UI thread, then
        // asks the presenter for older data in mode 2.
        logger.verbose(String.format("try to update %s from backward",NewsTypeUtil.getTypeName(getViewId())));
        onFinish(0);//结束刷新动画
        loader.loadData((byte) 2);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logger.verbose(NewsTypeUtil.getTypeName(getViewId())+" onViewCreated");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logger.verbose(NewsTypeUtil.getTypeName(getViewId())+" onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs before the receiver is registered; a fragment that already holds items does not
        // reload here.
        refresh();
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.zalvilor.news.order_change");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(orderChangeReceiver, filter);
        logger.verbose(NewsTypeUtil.getTypeName(getViewId())+" onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.verbose(NewsTypeUtil.getTypeName(getViewId())+" onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopRefresh also drops the loading row; the items shown stay.
        stopRefresh();
        logger.verbose(NewsTypeUtil.getTypeName(getViewId())+" onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(orderChangeReceiver);
        logger.verbose(NewsTypeUtil.getTypeName(getViewId())+" onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.verbose(NewsTypeUtil.getTypeName(getViewId())+" onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.verbose(NewsTypeUtil.getTypeName(getViewId())+" onDestroy");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        logger.verbose(NewsTypeUtil.getTypeName(getViewId())+" onViewStateRestored");
    }

    /**
     * Posted to the UI thread so the presenter may call it from any thread. The mode is the
     * response's args1: for example 2 inserts the items through insertItems, 1 appends them, and
     * any other value drops them.
     */
    public void updateData(final ArrayList<String> items, final int mode) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ItemSource adapter=(ItemSource)recyclerView.getAdapter();
                switch (mode){
                    case 1:
                        adapter.appendItems(items);
                        break;
                    case 2:
                        adapter.insertItems(items);
                        break;
                }
            }
        });
    }

    public abstract SwipeRefreshLayout createRefreshLayout();

    @Override
    public int getViewId(){
        // NewsListFragment and NewsGroupFragment store this with putSerializable as an Integer,
        // which getInt reads back as an int.
        return getArguments().getInt("data");
    }

    @Override
    public String getItemKey(int position) {
        // Position is passed straight to the adapter; its range is whatever ItemSource.getCount
        // reports.
        return ((ItemSource)recyclerView.getAdapter()).getItem(position);
    }

    @Override
    public int getItemCount() {
        return ((ItemSource)recyclerView.getAdapter()).getCount();
    }

    @Override
    public void setItem(final Object item) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ItemSource)recyclerView.getAdapter()).setItems((ArrayList) item);
            }
        });
    }

    /**
     * Touches views directly, so it must run on the UI thread; onFinish(0) and onPause call it
     * from there.
     */
    public void stopRefresh(){
        refreshLayout.setRefreshing(false);
        ((ItemSource)recyclerView.getAdapter()).removeLoadingItem();
    }

    @Override
    public void onStart(int mode) {
        // Mode 2 calls addLoadingItem with null before a backward load; mode 1 needs no preparation.
        switch (mode){
            case 1:
                break;
            case 2:
                ((ItemSource)recyclerView.getAdapter()).addLoadingItem(null);
                break;
        }
    }

    @Override
    public void onFinish(int mode) {
        if(getActivity()==null){//fragment已被销毁
            return;
        }
        // 0 stops the animation and removes the loading row, 1 only stops the animation, and 2
        // removes the loading row then stops the animation. Other modes do nothing.
        switch (mode) {
            case 0:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopRefresh();
                    }
                });
                break;
            case 1:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
                break;
            case 2:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ItemSource)recyclerView.getAdapter()).removeLoadingItem();
                        refreshLayout.setRefreshing(false);
                    }
                });
                break;
        }
    }



    @Override
    public void onResponse(Response response) {
        // The data is applied only when isValidResponse accepts it and isAdded() holds.
        if(isValidResponse(response)&&isAdded()){
            // args1 of the response picks append or insert in updateData.
            updateData((ArrayList)response.getObj(),response.getArgs1());
        }
    }

    //可根据返回结果是否要更新数据
    public boolean isValidResponse(Response response){
        // Default accepts every response; subclasses may override this to skip the update.
        return true;
    }

    @Override
    public void refresh() {
        // For example, returning to a list of 20 items does nothing here; a swipe still forces a
        // forward load through the refresh listener.
        if(loader !=null && getItemCount()==0){
            logger.verbose(String.format("try to update %s from forward",NewsTypeUtil.getTypeName(getViewId())));
            loader.loadData((byte) 1);
        }
    }

    /**
     * The host activity must implement Notifiable; otherwise the cast throws ClassCastException.
     */
    @Override
    public void showMessage(int resId) {
        ((Notifiable)getActivity()).showMessage(resId);
    }

    /**
     * Runs the reload on the UI thread; the order_change receiver calls this before refresh.
     */
    public void notifyDataChanged(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ItemSource)recyclerView.getAdapter()).reload();
            }
        });
    }

}
