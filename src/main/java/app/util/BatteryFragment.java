package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows remaining battery time, counting it down locally every 30 s and adding minutes announced
 * by broadcast.
 */
public class BatteryFragment extends BaseFragment
{
  /**
   * Both are static, so the countdown outlives the fragment; lastUpdateTime changes only on a
   * non-negative update.
   */
  static long lastUpdateTime;
  static long remainingSeconds;
  ActivityRef activity;
  private Handler handler = new Handler();
  private AppDataManager dataManager;
  private View rootView;
  private TextView hoursView;
  private TextView minutesView;
  TextView timerView;
  private TimerTicker timerTask = null;
  private Object batteryEstimator;
  private BatteryLifeReceiver receiver = new BatteryLifeReceiver();
  long addedMinutes;
  private SlidingPanel drawerLayout;
  private ArrayList menuItems;
  private ListView drawerList;
  private BadgeView badgeView;
  private IconItemAdapter drawerAdapter;
  private static boolean closeDrawerOnResume = false;
  private View batteryButton;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    activity = (ActivityRef) getActivity();
    dataManager = new AppDataManager(activity);
    batteryEstimator = new BatteryEstimator(activity);
    // Unregistered in onDestroyView and registered again in onResume when receiver is null.
    activity.registerReceiver(receiver, new IntentFilter("com.doradosec.taskmaster.battery-life-increase"));
    rootView = inflater.inflate(2130903082, container, false);
    timerView = ((TextView)rootView.findViewById(2131493067));
    timerView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "AndroidClock.ttf"));
    hoursView = ((TextView)rootView.findViewById(2131493069));
    minutesView = ((TextView)rootView.findViewById(2131493070));
    return rootView;
  }

  public void onDestroyView()
  {
    super.onDestroyView();
    if (receiver != null)
    {
      getActivity().unregisterReceiver(receiver);
      // Null marks the receiver as unregistered, so onResume registers a fresh one and a second
      // unregister is skipped.
      receiver = null;
    }
    // The badge sits on this view's button; the next view gets its own.
    badgeView = null;
  }

  /**
   * Negative values leave the display and lastUpdateTime untouched; e.g. 3725 s shows "01" and
   * "02".
   */
  final void updateDisplay(long value)
  {
    if (value >= 0L)
    {
      long h = value / 3600L;
      long m = value / 60L % 60L;
      try
      {
        this.hoursView.setText(String.format("%1$02d", new Object[] { Long.valueOf(h) }));
        this.minutesView.setText(String.format("%1$02d", new Object[] { Long.valueOf(m) }));
      }
      catch (Exception e)
      {
        AnalyticsAgent.reportError(this.activity, "setText:" + e.getMessage());
      }
      lastUpdateTime = System.currentTimeMillis();
    }
  }

  public void onPause()
  {
    // Stopping the tick here pairs with onResume, which starts one only when none is pending.
    if (timerTask != null)
    {
      this.handler.removeCallbacks(this.timerTask);
      this.timerTask = null;
    }
    super.onPause();
  }

  public void onResume()
  {
    super.onResume();
    if (timerTask == null)
    {
      this.timerTask = new TimerTicker();
      this.handler.post(this.timerTask);
    }
    if (this.receiver == null)
    {
      this.receiver = new BatteryLifeReceiver();
      getActivity().registerReceiver(this.receiver, new IntentFilter("com.doradosec.taskmaster.battery-life-increase"));
    }
    // Rebuilt on every resume so item badges follow the current preferences.
    setupDrawer(this.activity);
    // Set after a menu item acted; closes the drawer when the user comes back.
    if ((closeDrawerOnResume) && (drawerLayout.isPanelOpen()))
      drawerLayout.closePanel();
  }

  private void setupDrawer(final ActivityRef activityRef)
  {
    this.batteryButton = rootView.findViewById(2131493072);
    this.drawerLayout = ((SlidingPanel)getActivity().findViewById(2131493007));
    this.drawerLayout.setScrimColor(0);
    this.drawerLayout.setDrawerListener(new SlidingPanel.PanelListener(this));
    this.drawerList = ((ListView)getActivity().findViewById(2131493011));
    this.menuItems = DrawerMenuItem.createList(activityRef);
    this.drawerAdapter = new IconItemAdapter(activityRef, this.menuItems);
    this.drawerList.setAdapter(this.drawerAdapter);
    this.drawerAdapter.notifyDataSetChanged();
    this.drawerList.setOnItemClickListener(new DrawerItemClickListener());

    // Created once per view and reused across rebuilds; hidden by hand, including its visible flag,
    // when nothing is new.
    if (this.badgeView == null)
      this.badgeView = new BadgeView(activityRef, batteryButton);
    if (new PrefsEditor(activityRef).getNewItemCount() > 0)
      this.badgeView.show();
    else {
      this.badgeView.setVisibility(View.GONE);
      this.badgeView.visible = false;
    }
    this.batteryButton.setOnClickListener(new BatteryClickListener(this));
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // T is inferred as RuntimeException at the call, so checked throwables pass; the return type
    // lets callers write throw.
    throw (T) thrown;
  }

  final class BatteryLifeReceiver extends BroadcastReceiver
  {
    private BatteryFragment fragment = BatteryFragment.this;

    BatteryLifeReceiver()
    {
    }

    public final void onReceive(Context context, Intent intent)
    {
      // A missing extra reads as 0; the cast drops the fraction, so 2.9 becomes 2.
      double d = intent.getDoubleExtra("com.doradosec.taskmaster.battery-left-inc-minutes", 0.0D);
      this.fragment.addedMinutes = ((long)d);
      Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
      fadeIn.setDuration(100L);
      // The label fades in from 900 to 1000 ms, then the loaded animation starts; its end adds the
      // minutes.
      fadeIn.setStartOffset(900L);
      Animation minutesAdded = AnimationUtils.loadAnimation(this.fragment.activity, 2130968576);
      minutesAdded.setStartOffset(1000L);
      minutesAdded.setAnimationListener(new TimeAddAnimationListener(this.fragment));
      AnimationSet animationSet = new AnimationSet(true);
      animationSet.addAnimation(fadeIn);
      animationSet.addAnimation(minutesAdded);
      this.fragment.getView().findViewById(2131493071).setAnimation(animationSet);
      animationSet.start();
    }
  }

  final class TimerTicker
    implements Runnable
  {
    private BatteryFragment fragment = BatteryFragment.this;

    private TimerTicker()
    {
    }

    public final void run()
    {
      // Subtracts whole seconds since the last update, e.g. 3600 with 30500 ms elapsed gives 3570;
      // the 500 ms left over count toward the next tick.
      long elapsed = System.currentTimeMillis() - BatteryFragment.lastUpdateTime;
      BatteryFragment.remainingSeconds = (BatteryFragment.remainingSeconds - elapsed / 1000L);
      this.fragment.updateDisplay(BatteryFragment.remainingSeconds);
      if (BatteryFragment.remainingSeconds >= 0L)
        BatteryFragment.lastUpdateTime -= elapsed % 1000L;
      this.fragment.handler.postDelayed(this, 30000L);
    }
  }

  public final class DrawerItemClickListener
    implements AdapterView.OnItemClickListener
  {
    private BatteryFragment fragment = BatteryFragment.this;

    // Returns the cached editor, creating it on first use
    private SharedPreferences.Editor editorOf(PrefsEditor prefs)
    {
      if (prefs.editor == null)
        prefs.editor = prefs.preferences.edit();
      return prefs.editor;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // Positions outside the menu list are ignored.
      if ((position >= 0) && (position <= this.fragment.menuItems.size() - 1))
      {
        Intent intent = null;
        ProcessListFragment.needsReload = false;
        // A new PrefsEditor on each click, so the cached editor lives only for this click.
        PrefsEditor prefs = new PrefsEditor(this.fragment.activity);
        DrawerMenuItem item = (DrawerMenuItem)this.fragment.menuItems.get(position);

        switch (item.type)
        {
          default:
            break;
          case 5:
            intent = new Intent(this.fragment.activity, AboutActivity.class);

            // Clearing the badge preference and rebuilding the drawer removes the badge at once.
            if (item.badge != 0)
            {
              editorOf(prefs).putInt("about", 0);
              editorOf(prefs).commit();
              this.fragment.setupDrawer(this.fragment.activity);
            }
            break;
          case 4:
            AnalyticsAgent.startFeedback( this.fragment.activity);
            if (item.badge != 0)
            {
              editorOf(prefs).putInt("feed_back", 0);
              editorOf(prefs).commit();
              this.fragment.setupDrawer( this.fragment.activity);
            }
            // Returns without an intent, so the drawer is not closed here.
            closeDrawerOnResume = true;
            return;
          case 3:
            intent = new Intent( this.fragment.activity, WebHelpActivity.class);
            break;
          case 2:
            AnalyticsAgent.onEvent( this.fragment.activity, "check_update");
            AnalyticsAgent.checkUpdate( this.fragment.activity, true);

            if (item.badge != 0)
            {
              editorOf(prefs).putInt("update", 0);
              editorOf(prefs).commit();
              this.fragment.setupDrawer( this.fragment.activity);
            }
            break;
          case 1:
            intent = new Intent( this.fragment.activity, AppListActivity2.class);
            if (item.badge != 0)
            {
              editorOf(prefs).putInt("ignore_list", 0);
              editorOf(prefs).commit();
              this.fragment.setupDrawer( this.fragment.activity);
            }
            break;
          case 0:
            intent = new Intent( this.fragment.activity, ConfigContext.class);
            if (item.badge != 0)
            {
              editorOf(prefs).putInt("func_setting", 0);
              editorOf(prefs).commit();
              this.fragment.setupDrawer(this.fragment.activity);
            }
            break;
        }
        if (intent != null)
        {
          this.fragment.startActivity(intent);
          this.fragment.activity.overridePendingTransition(2130968585, 2130968589);
          // Lets onResume close the drawer when the user returns.
          closeDrawerOnResume = true;
          return;
        }
        // Reached only by items that start no activity, such as case 2.
        BatteryFragment.closeDrawer(this.fragment);
      }
    }
  }

  public static void openDrawer(BatteryFragment fragment)
  {
    // Checks state first, so the call does nothing when already open.
    if (!fragment.drawerLayout.isPanelOpen())
      fragment.drawerLayout.openPanel();
  }

  public static void closeDrawer(BatteryFragment fragment)
  {
    // Does nothing when already closed.
    if (fragment.drawerLayout.isPanelOpen())
      fragment.drawerLayout.closePanel();
  }
}
