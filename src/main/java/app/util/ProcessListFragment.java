package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.doradosec.taskmaster.activities.KillAppActivity;

import java.util.ArrayList;

/**
 * The running apps that may be stopped. A row is selected for stopping while its app's visible
 * flag is false (its check set, its row opened); the stop control hands the selected packages to
 * KillAppActivity.
 */
public class ProcessListFragment extends BaseFragment {
    /** Set by the protected-apps screens and by a reload request; each makes onResume reload. */
    public static boolean listChanged = false;
    public static boolean whitelistChanged = false;
    public static boolean needsReload = false;

    private ActivityRef activity;
    private SwipeListView listView;
    private AppItemAdapter adapter;
    private final ArrayList apps = new ArrayList();
    private AppDataManager dataManager;
    private final BroadcastReceiver initReceiver = new InitFinishReceiver();

    public static ProcessListFragment newInstance(int position) {
        return new ProcessListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (ActivityRef) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_process_list, container, false);
        listView = (SwipeListView) rootView.findViewById(R.id.process_list);
        adapter = new AppItemAdapter(activity, apps);
        listView.setAdapter(adapter);
        listView.setSwipeListViewListener(new SelectListener(activity));
        rootView.findViewById(R.id.stop_button).setOnClickListener(new StopClickListener());
        LocalBroadcastManager.getInstance(activity).registerReceiver(initReceiver,
                new IntentFilter("com.doradosec.utils.WhiteListUtil.init_finish"));
        reload();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listChanged || whitelistChanged || needsReload) {
            reload();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(initReceiver);
    }

    final void reload() {
        if (dataManager == null) {
            dataManager = new AppDataManager(activity);
        }
        apps.clear();
        apps.addAll(dataManager.filterStopList(dataManager.getRunningApps(true)));
        listChanged = false;
        whitelistChanged = false;
        needsReload = false;
        adapter.notifyDataSetChanged();
    }

    /** A swipe or a tap on the check opens a row to select its app, or closes it to unselect. */
    final class SelectListener extends AppSlideListener {
        SelectListener(ActivityRef activity) {
            super(activity);
        }

        @Override
        public void onSlideApp(int position, boolean opened) {
            super.onSlideApp(position, opened);
            if (position >= 0 && position < apps.size()) {
                ((AppInfo) apps.get(position)).visible = !opened;
                adapter.notifyDataSetChanged();
            }
        }
    }

    final class StopClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ArrayList<String> selected = new ArrayList<String>();
            for (Object app : apps) {
                if (!((AppInfo) app).visible) {
                    selected.add(((AppInfo) app).subtitle);
                }
            }
            if (selected.isEmpty()) {
                return;
            }
            Intent intent = new Intent(activity, KillAppActivity.class);
            intent.putStringArrayListExtra("com.doradosec.taskmaster.stop_list", selected);
            startActivity(intent);
            // The stopped apps leave the list when the user comes back.
            needsReload = true;
        }
    }

    final class InitFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    }
}
