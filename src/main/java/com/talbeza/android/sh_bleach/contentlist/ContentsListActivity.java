/*
 * Screen that shows the configured contents menu as a list and hands each tap to that row's
 * action. onCreate builds one info object per config index, gives the list to the adapter and
 * registers itself as the click listener. A tap on position p runs the action stored for index p
 * and passes p along, so the action can read its own row data. onDestroy tears down the view, the
 * adapter and the list in that order. The main-screen callbacks do nothing or return false.
 */
package com.talbeza.android.sh_bleach.contentlist;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.main.MainActivity;
import com.talbeza.android.util.ImageViewUtil;

import java.util.ArrayList;

public class ContentsListActivity extends CustomActivity implements AdapterView.OnItemClickListener, MainActivity.MainActivityInterface {

    private ListView listView;
    private ContentsListAdapter adapter;

    private ArrayList<ContentsListActivity$ContentsListInfo> infos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contents_list_activity);

        // データ作成
        infos = new ArrayList<ContentsListActivity$ContentsListInfo>();
        // The loop length comes from titleIds, so descriptionIds, iconIds and listeners need at
        // least as many entries or ArrayIndexOutOfBoundsException is thrown; array order sets row
        // order.
        for (int i = 0; i < ContentsListConfig.titleIds.length; i++) {
            infos.add(new ContentsListActivity$ContentsListInfo(
                    this.getString(ContentsListConfig.titleIds[i]),
                    this.getString(ContentsListConfig.descriptionIds[i]),
                    ContentsListConfig.iconIds[i],
                    ContentsListConfig.listeners[i]));
        }

        listView = (ListView)findViewById(R.id.contentslist_list);
        adapter = new ContentsListAdapter(this, infos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Images are released while the list still holds its adapter; then the adapter and the
        // click listener, which is this activity, are detached.
        if (listView != null) {
            ImageViewUtil.releaseImages(listView);
            listView.setAdapter(null);
            listView.setOnItemClickListener(null);
            listView = null;
        }

        if (adapter != null) {
            if (adapter.items != null) {
                adapter.items.clear();
                adapter.items = null;
            }
            adapter.inflater = null;
            adapter = null;
        }

        if (infos != null) { infos.clear(); infos = null; }
    }

    // ここからMainActivityInterfaceの実装。

    @Override
    public final void onShow()
    {
    }

    @Override
    public final void setLoading(boolean isAlreadyExeced)
    {
    }

    @Override
    public final boolean canGoBack()
    {
        return false;
    }

    @Override
    public final boolean handleStartUpNotify(MainActivity.OnStartUpNotifyInterface notify_interface)
    {
        return false;
    }
    // ここまでMainActivityInterfaceの実装。

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position is both the list index and the config index, because infos mirrors the config
        // arrays one to one.
        infos.get(position).listener.perform(this, position);
    }
}
