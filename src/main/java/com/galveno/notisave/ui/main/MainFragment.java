/*
 * Runs the main screen: a toolbar with search, a navigation drawer, a tabbed ViewPager of category
 * pages and a floating action button, and serves as the MainView that MainPresenterImpl drives.
 * Drawer items, option items, FAB clicks, search actions and back presses go to the presenter,
 * which calls back into the view methods here to add fragments to R.id.container_fragment, switch
 * edit mode or show dialogs and snack bars. Storage work runs in three static AsyncTask classes
 * that call presenter methods off the main thread and report back on it. onCreate must run first
 * because it builds the prefs and presenter that onCreateView and onResume use, and onResume and
 * onPause pair the event bus registration.
 */
package com.galveno.notisave.ui.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import lib.bus.core.EventHandler;
import lib.shared.app.event.BusProvider;
import lib.shared.app.manager.AnalyticsManager;
import lib.shared.app.manager.BatteryOptimizationHelper;
import lib.shared.app.manager.PrefManager;
import lib.shared.app.util.ActivityUtils;
import lib.shared.app.util.Constants;
import lib.shared.app.util.Injection;
import lib.shared.app.util.LogUtils;
import lib.shared.app.util.ReviewUtils;
import lib.shared.app.util.TraceLog;
import lib.shared.app.util.UiUtils;
import lib.shared.app.util.permission.OnPermissionGranted;
import lib.shared.app.util.permission.PermissionHelper;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.LinkObject;
import com.kakao.message.template.TextTemplate;
import com.galveno.notisave.R;
import com.galveno.notisave.ad.AdManager;
import com.galveno.notisave.ad.data.AdRepository;
import com.galveno.notisave.data.AdEvent;
import com.galveno.notisave.data.AppInfoData;
import com.galveno.notisave.data.CategoryInfo;
import com.galveno.notisave.data.InviteFriendTXT;
import com.galveno.notisave.data.InviteFriends;
import com.galveno.notisave.data.NotificationData;
import com.galveno.notisave.data.PopupNoticeInfo;
import com.galveno.notisave.ui.NotiSaveActivity;
import com.galveno.notisave.ui.RefreshFragment;
import com.galveno.notisave.ui.add_app.AddAppFragment;
import com.galveno.notisave.ui.billing.BillingFragment;
import com.galveno.notisave.ui.custom_view.CustomViewPager;
import com.galveno.notisave.ui.custom_view.PagerSlidingTabStrip;
import com.galveno.notisave.ui.detail_pkg.DetailPkgFragment;
import com.galveno.notisave.ui.detail_title.DetailTitleFragment;
import com.galveno.notisave.ui.dialog.NoticeEndDialogFragment;
import com.galveno.notisave.ui.edit_tab.EditTabFragment;
import com.galveno.notisave.ui.help.HelpPageFragment;
import com.galveno.notisave.ui.intro.IntroActivity;
import com.galveno.notisave.ui.main.page.MainParentPageFragment;
import com.galveno.notisave.ui.settings.SettingsFragment;
import com.galveno.notisave.ui.settings.show.SettingsShowFragment;
import com.galveno.notisave.ui.whats_app.status.StatusPageFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends RefreshFragment implements NavigationView.OnNavigationItemSelectedListener,
        MainPresenter.MainView, View.OnClickListener {
    public static final int EXPORT = 0;
    /**
     * Used as the screen name for analytics views and clicks and as the log tag in
     * onPrepareOptionsMenu.
     */
    public static final String TAG = "MainFragment";

    public DrawerLayout drawer;
    protected Toolbar toolbar;
    protected CustomViewPager viewPager;
    protected PagerSlidingTabStrip tabStrip;
    protected FloatingActionButton fab;
    MainPagerAdapter adapter;
    MainPresenter presenter;
    protected ActionBarDrawerToggle drawerToggle;

    private AnalyticsManager analytics;
    private PrefManager prefs;
    /**
     * exportPos and exportPath hold the arguments of the latest exportTask(int, String) call, so
     * the no-argument exportTask() can repeat that request.
     */
    private int exportPos;
    private String exportPath;
    private NavigationView navigationView;
    private SearchView searchView;
    /**
     * Created by showProgressDialog, updated from the export progress callback and closed by
     * dismissProgressDialog; it stays null until the first show.
     */
    private ProgressDialog progressDialog;
    private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListenerImpl(this);
    /**
     * Cached so onCreateView inflates and wires the layout only once per fragment instance; when
     * the view is recreated, for example on return from the back stack, the same views and their
     * state are reused.
     */
    private View rootView;
    private LinearLayout snackBarContainer;
    private AppBarLayout appBarLayout;
    private TextView titleView;

    /**
     * Opens the system list of battery optimization settings, then 500 ms later starts
     * IntroActivity with the extra WHERE set to 9, so that screen opens on top of the settings
     * list.
     */
    private void requestBatteryOptimization() {
        try {
            setIgnore(true);
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            startActivityForResult(intent, 206);
            // A Handler with no Looper argument binds to the calling thread's looper, which is the
            // main thread here because this runs from a click listener.
            new Handler().postDelayed(() ->
                    startActivity(new Intent(getContext(), IntroActivity.class).putExtra("WHERE", 9)), 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every onCreateView call, because the activity's support action bar has to be bound
     * again to this fragment's toolbar whenever the view is attached. The built-in title is turned
     * off so the custom titleView inside the toolbar is the only title shown.
     */
    private void setupDrawer() {
        ((NotiSaveActivity) getActivity()).setSupportActionBar(toolbar);
        ((NotiSaveActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerToggle.setDrawerSlideAnimationEnabled(true);
        drawerToggle.setHomeAsUpIndicator(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_menu_thin));
        // With the drawer indicator off, ActionBarDrawerToggle shows the home-as-up drawable set
        // above and sends navigation clicks to the toolbar click listener instead of toggling the
        // drawer itself. The presenter therefore receives the click, and setDrawerStatus is the
        // view call that opens or closes the drawer.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setToolbarNavigationClickListener(view -> presenter.onToolbarClicked());

        // Brings the toggle's indicator in line with the drawer's current open or closed state
        // after it has been configured.
        drawerToggle.syncState();

        // In edit mode the title is left unchanged, because onPrepareOptionsMenu and setMode
        // control it there.
        if (!presenter.isEditMode()) {
            String title = getString(R.string.app_name);
            titleView.setText(title);
        }
    }

    /**
     * Makes the activity build and prepare its options menu again, which runs onPrepareOptionsMenu
     * with the current edit mode. The null check lets presenter calls arrive safely after the
     * fragment has been detached.
     */
    private void invalidateOption() {
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * true moves the FAB back to its resting position (translationY 0). false slides it down by
     * its height plus its bottom margin so it ends fully below its parent's bottom edge. For
     * example, a 56 px tall FAB with a 16 px bottom margin moves down 72 px.
     */
    @Override
    public void doFabAnim(boolean gone) {
        if (gone) {
            fab.animate()
                    .translationY(0)
                    .setInterpolator(new LinearInterpolator())
                    .start();
        } else {
            // Assumes the FAB's direct parent is a CoordinatorLayout; if it is not, this cast
            // throws.
            CoordinatorLayout.LayoutParams layoutParams =
                    (CoordinatorLayout.LayoutParams) fab.getLayoutParams(); // 부모뷰에서 지정된 좌표를 가져옴
            int bottomMargin = layoutParams.bottomMargin;
            fab.animate()
                    .translationY(fab.getHeight() + bottomMargin)
                    .setInterpolator(new LinearInterpolator())
                    .start();
        }
    }

    /**
     * Repeats the most recent export with the stored position and path. Before any exportTask(int,
     * String) call these are 0 and null.
     */
    public void exportTask() {
        exportTask(exportPos, exportPath);
    }

    @Override
    public void finish() {
        // getActivity() is null when the fragment is not added, so the activity is finished only
        // while it is attached.
        if (isAdded())
            getActivity().finish();
    }

    /**
     * Each navigation method here adds its target fragment to R.id.container_fragment with the
     * final flag true. Each one does nothing when there is no fragment manager, that is, when the
     * fragment is detached.
     */
    @Override
    public void goAddApp(View v, int categoryId) {
        if (getFragmentManager() != null) {
            ActivityUtils.addFragmentToActivity(getFragmentManager(),
                    AddAppFragment.newInstance(categoryId),
                    R.id.container_fragment,
                    true);
        }
    }

    @Override
    public void goBillingFragment() {
        if (getFragmentManager() != null) {
            ActivityUtils.addFragmentToActivity(getFragmentManager(),
                    BillingFragment.newInstance(),
                    R.id.container_fragment,
                    true);
        }
    }

    @Override
    public void goDetailPkgFragment(View view, AppInfoData appData) {
        if (getFragmentManager() != null) {
            ActivityUtils.addFragmentToActivity(getFragmentManager(),
                    DetailPkgFragment.newInstance(appData),
                    R.id.container_fragment,
                    true);
        }
    }

    @Override
    public void goDetailStatusFragment(View view, AppInfoData appData) {
        if (getFragmentManager() != null) {
            ActivityUtils.addFragmentToActivity(getFragmentManager(),
                    StatusPageFragment.newInstance(appData),
                    R.id.container_fragment,
                    true);
        }
    }

    /**
     * Changes the caller's NotificationData in place before opening the detail screen. An empty
     * subtitle or the literal "none" groups by title. Otherwise the notification is grouped by
     * subtitle and the content is prefixed with the title. For example, title "Sender", subTitle
     * "Team", content "hi" gives groupTitle "Team" and content "Sender:hi".
     */
    @Override
    public void goDetailTitleFragment(View view, AppInfoData appInfo, NotificationData currentNotificationData, String info) {
        if (TextUtils.isEmpty(currentNotificationData.subTitle) || "none".equals(currentNotificationData.subTitle)) {
            currentNotificationData.groupTitle = currentNotificationData.title;
        } else {
            currentNotificationData.content = currentNotificationData.title + ":" + currentNotificationData.content;
            currentNotificationData.groupTitle = currentNotificationData.subTitle;
        }
        if (getFragmentManager() != null) {
            ActivityUtils.addFragmentToActivity(getFragmentManager(),
                    DetailTitleFragment.newInstance(appInfo, currentNotificationData, info),
                    R.id.container_fragment,
                    true);
        }
    }

    @Override
    public void goEditTagFragment() {
        if (getFragmentManager() != null) {
            ActivityUtils.addFragmentToActivity(getFragmentManager(),
                    EditTabFragment.newInstance(),
                    R.id.container_fragment,
                    true);
        }
    }

    /**
     * Offers the backup file to any app that accepts ACTION_SEND with a binary stream. Because the
     * chooser is started from the activity and not the fragment, its result with request code
     * EXPORT goes to the activity's onActivityResult. Does nothing for a null Uri or a detached
     * fragment.
     */
    @Override
    public void goExportApp(Uri backupFileUri) {
        if (backupFileUri != null && getActivity() != null) {
            try {
                setIgnore(true);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, backupFileUri);
                intent.setType("application/octet-stream");
                // FLAG_ACTIVITY_NO_USER_ACTION tells the platform this launch is not a
                // user-initiated leave, so onUserLeaveHint is not called on the current activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                getActivity().startActivityForResult(Intent.createChooser(intent, "Link Sharing"), EXPORT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void goFacebook() {
        // Opens the page in whatever app handles ACTION_VIEW for the URI; if no app can handle it,
        // the exception is printed and nothing else happens.
        try {
            setIgnore(true);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/app-page"));
            startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void goHelpPage() {
        if (getFragmentManager() != null) {
            ActivityUtils.addFragmentToActivity(getFragmentManager(),
                    HelpPageFragment.newInstance(),
                    R.id.container_fragment,
                    true);
        }
    }

    @Override
    public void goReview() {
        ReviewUtils.goReview(getContext());
    }

    @Override
    public void goSettingsFragment() {
        if (getFragmentManager() != null) {
            ActivityUtils.addFragmentToActivity(getFragmentManager(),
                    SettingsFragment.newInstance(),
                    R.id.container_fragment,
                    true);
        }
    }

    @Override
    public void goSettingsShowFragment() {
        if (getFragmentManager() != null) {
            ActivityUtils.addFragmentToActivity(getFragmentManager(),
                    SettingsShowFragment.newInstance(),
                    R.id.container_fragment,
                    true);
        }
    }

    @Override
    public boolean isActivityFinishing() {
        return isAdded();
    }

    /**
     * The flag is kept on the host NotiSaveActivity and not in this fragment, and reads as false
     * while detached. The cast requires the host to be a NotiSaveActivity.
     */
    @Override
    public boolean isNotiClicked() {
        if (getActivity() != null)
            return ((NotiSaveActivity) getActivity()).isNotiClicked();
        return false;
    }

    /**
     * Creates a new LoadCategoryTask for each call, because an AsyncTask can run only once. The
     * categories reach presenter.onCategoryLoaded on the main thread.
     */
    public void loadCategoryTask() {
        new LoadCategoryTask(presenter).execute();
    }

    @Override
    public void loadNotis(int categoryId, String keyword) {
        // Only the page fragment currently shown by the pager is reloaded, with the arguments
        // false and 0 plus the category id. If that page has not been created yet,
        // adapter.getFragment returns null and nothing is reloaded.
        MainParentPageFragment fragment = (MainParentPageFragment) adapter.getFragment(viewPager.getCurrentItem());
        if (fragment != null) {
            fragment.loadNotis(false, 0, categoryId);
        }
    }

    @Override
    public void notifyAdapter() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyTab() {
        tabStrip.notifyDataSetChanged();
    }

    /**
     * Collapses the search field, drops its focus and shows the toolbar title again. It has no
     * effect until onPrepareOptionsMenu has run in normal mode and created searchView. It is also
     * called from onPause, so the search is closed whenever the screen is left.
     */
    @Override
    public void onActionViewCollapsed() {
        if (searchView != null) {
            searchView.onActionViewCollapsed();
            searchView.clearFocus();
            setVisibilityToolbarTitle(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAdLoaded(Integer position) {
        try {
            // Forwards the loaded ad position to the visible page. Exceptions are printed and
            // ignored, for example a failed cast or an adapter that onCreateView has not yet
            // created.
            MainParentPageFragment fragment = (MainParentPageFragment) adapter.getFragment(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.onAdLoaded(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The FAB is the only view registered with this listener. Its view name goes to the
        // presenter, which decides what the click does.
        switch (view.getId()) {
            case R.id.fab:
                presenter.onFabClicked(UiUtils.getNameWithView(view));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, none of the options menu callbacks below would be invoked for this
        // fragment.
        setHasOptionsMenu(true);
        TraceLog.log(MainFragment.class.getSimpleName());
        analytics = AnalyticsManager.getInstance(getActivity());
        prefs = PrefManager.getInstance(getContext());
        analytics.sendView(TAG);
        // The ad manager receives its own AdRepository built from the analytics and prefs
        // singletons, and is handed to the presenter below; this fragment keeps no reference to
        // it.
        AdManager adManager = new AdManager(getActivity(), "Lv0", new AdRepository(AnalyticsManager.getInstance(getActivity()), PrefManager.getInstance(getActivity())));

        // The presenter is built once per fragment instance, here, and is not rebuilt in
        // onCreateView. It therefore survives view recreation and can be passed into the pager
        // adapter and the background tasks.
        presenter = new MainPresenterImpl(new ActivityContext(getActivity()), analytics,
                Injection.providePrefManager(getActivity()),
                Injection.provideFileManager(getActivity()),
                Injection.provideWhatsAppManager(getActivity()),
                adManager);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before calling super, so the groups that onPrepareOptionsMenu
        // toggles already exist when it runs.
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All view lookup and wiring happens only on the first call. Later calls skip this block
        // and go straight to setupDrawer.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main, container, false);
            toolbar = rootView.findViewById(R.id.app_toolbar);
            titleView = toolbar.findViewById(R.id.toolbar_title);

            appBarLayout = rootView.findViewById(R.id.appbar);
            navigationView = rootView.findViewById(R.id.nav_view);
            // Must come after navigationView is looked up, because it replaces the view's layout
            // params.
            setupNavigationLayout();
            navigationView.setNavigationItemSelectedListener(this);
            MenuItem menuItem = navigationView.getMenu().findItem(R.id.billing_dest);

            prefs.isEnabled("drawer_ad_free", false);
            // The billing entry in the drawer is hidden here whatever the preference holds.
            menuItem.setVisible(false);

            fab = rootView.findViewById(R.id.fab);
            fab.setOnClickListener(this);
            // The FAB starts hidden. setMode shows it again on the New category page when edit
            // mode is off.
            showOrHideFab(false);

            viewPager = rootView.findViewById(R.id.pager);
            // CustomViewPager's swipe paging starts enabled; setMode turns it off during edit
            // mode.
            viewPager.setPagingEnabled(true);
            // The child fragment manager makes the page fragments children of this fragment, which
            // is what lets adapter.getFragment return them for loadNotis and onAdLoaded.
            adapter = new MainPagerAdapter(getChildFragmentManager(), presenter);
            viewPager.setAdapter(adapter);

            tabStrip = rootView.findViewById(R.id.tabs);
            tabStrip.setShouldExpand(true);
            tabStrip.setViewPager(viewPager);
            // Page changes are observed through the tab strip's listener slot, not by a listener
            // set on the pager directly.
            tabStrip.setOnPageChangeListener(pageChangeListener);

            drawer = rootView.findViewById(R.id.drawer_layout);
        }

        // Runs on every call, including when rootView is reused, so the toolbar is bound to the
        // activity's action bar each time the view returns.
        setupDrawer();

        return rootView;
    }

    @Override
    public void onCustomBackPressed() {
        // isOpen is true while the start drawer is open. isClosed is true when the search field
        // exists and is collapsed to its icon. Missing views count as false for both, and the
        // presenter chooses the back action from the pair.
        boolean isOpen = (drawer != null && drawer.isDrawerOpen(GravityCompat.START));
        boolean isClosed = (searchView != null && searchView.isIconified());
        if (presenter != null) {
            presenter.onCustomBackPressed(isOpen, isClosed);
        } else {
            // Without a presenter the back press just ends the screen through the inherited
            // onFinish.
            onFinish();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        analytics.sendClick(UiUtils.getNameWithMenu(getResources(), item), TAG, "click");
        switch (item.getItemId()) {
            case R.id.edit_tab_dest: // 편집모드
                presenter.onEditTabItemSelected();
                break;
            case R.id.nav_review: // 평가하기
                presenter.onReviewItemSelected();
                break;
            case R.id.nav_facebook: // 페이스북 링크
                presenter.onFacebookItemSelected();
                break;
            case R.id.nav_recommend_app: // 친구에게 추천하기
                presenter.onRecommendItemSelected();
                break;
            case R.id.help_dest: // 사용 가이드
                presenter.onHelpItemSelected();
                break;
            case R.id.settings_dest: // 설정
                presenter.onSettingItemSelected();
                break;
            case R.id.settings_show_dest: // 표시할 앱목록 관리
                presenter.onSettingsShowItemSelected();
                break;
            case R.id.billing_dest: // 프리미엄 결제 화면
                presenter.onBillingItemSelected();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The label item falls through to super. The delete item returns false at once, after the
        // presenter has already handled it, so the event is reported as not consumed.
        analytics.sendClick(UiUtils.getNameWithMenu(getResources(), item), MainFragment.TAG, "click");
        switch (item.getItemId()) {
            case R.id.action_label: // 페이지 라벨 지정
                presenter.onClickLabelMenu();
                break;
            case R.id.action_delete_complete_mode: // 삭제하기
                presenter.onDeleteOptionSelected();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Unregistering here matches the register call at the end of onResume, so the bus holds
        // this fragment only while it is resumed.
        super.onPause();
        onActionViewCollapsed();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Runs on each invalidateOption call. Edit mode shows the delete group and keeps the title
     * visible. Normal mode shows the normal group, wires the search view again and resets the
     * title: setToolbarTitle("") shows the app name.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        LogUtils.LOGI(TAG, "onPrepareOptionsMenu");
        boolean isEditMode = presenter.isEditMode();
        menu.setGroupVisible(R.id.group_normal_mode, !isEditMode);
        menu.setGroupVisible(R.id.group_delete_mode, isEditMode);
        if (isEditMode) {
            setVisibilityToolbarTitle(View.VISIBLE);
        } else {
            setupSearchView(menu);
            setToolbarTitle("");
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fab != null) {
            fab.setEnabled(true);
        }
        // The presenter is given this view again on every resume. It must come before
        // loadCategoryTask, because loading ends in presenter callbacks into the view.
        presenter.initView(this);

        // Categories are reloaded when the shared static refresh flag is set or when the adapter
        // is still empty, as on the first resume. adapter is non-null here because onCreateView
        // always runs before onResume.
        if (Constants.RefreshState.lv0 || adapter.getCount() == 0) {
            loadCategoryTask();
        }
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void runDeleteNotiDataTask() {
        // A new task is needed each time, because an AsyncTask instance can execute only once.
        new DeleteNotiTask(presenter).execute();
    }

    /**
     * Writes "enabled/all" into the R.string.apps format in the drawer item's action view; for
     * example, enabled 3 and all 10 insert "3/10". The action view is assumed to be a TextView,
     * and any failure is printed and ignored.
     */
    @Override
    public void setAppCount(int enabled, int all) {
        try {
            if (isAdded()) {
                TextView view = (TextView) navigationView.getMenu().findItem(R.id.settings_show_dest)
                        .getActionView();
                view.setText(getString(R.string.apps, enabled + "/" + all));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAppbarElevation(int elevation) {
        // ViewCompat.setElevation takes pixels, so callers pass a pixel value, not dp.
        ViewCompat.setElevation(appBarLayout, elevation);
    }

    @Override
    public void setCategoryInfos(ArrayList<CategoryInfo> result) {
        if (adapter != null)
            adapter.setCategoryInfos(result);
    }

    @Override
    public void setDrawerStatus() {
        if (drawer != null) {
            // isDrawerVisible is also true while the drawer is only partly open, so a drawer
            // caught mid-slide is closed, not opened.
            if (drawer.isDrawerVisible(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
        }
    }

    @Override
    public void setFabEnabled(boolean flag) {
        if (fab != null) {
            fab.setEnabled(flag);
        }
    }

    @Override
    public void setIsNotiClicked(boolean flag) {
        if (getActivity() != null)
            ((NotiSaveActivity) getActivity()).setIsNotiClicked(flag);
    }

    @Override
    public void setLastPos(int pos) {
        if (viewPager != null) {
            viewPager.setCurrentItem(pos);
            // Moves the pager and then reports the selection, with the page's title, to the
            // presenter directly.
            presenter.onPageSelected(pos, adapter.getPageTitle(pos).toString());
        }
    }

    /**
     * Invalidating the menu first makes onPrepareOptionsMenu switch menu groups for the new mode.
     * Edit mode then locks the drawer closed, stops swiping and tab clicks, and shows the arrow
     * icon instead of the menu icon.
     */
    @Override
    public void setMode(boolean isEditMode) {
        invalidateOption();
        drawer.setDrawerLockMode(isEditMode ?
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        viewPager.setPagingEnabled(!isEditMode);

        tabStrip.setClickable(!isEditMode);
        if (getActivity() != null) {
            drawerToggle.setHomeAsUpIndicator(AppCompatResources.getDrawable(getActivity(),
                    isEditMode ? R.drawable.ic_arrow_thin : R.drawable.ic_menu_thin));
        }
        // The strip's first child is assumed to be the LinearLayout that holds one view per tab.
        LinearLayout parentTabLinear = (LinearLayout) tabStrip.getChildAt(0);
        parentTabLinear.setEnabled(!isEditMode);
        CategoryInfo categoryInfo = adapter.getCategoryInfo(viewPager.getCurrentItem());
        // The FAB is changed only when the current page is the New category; on other pages its
        // visibility is left as it is.
        if (categoryInfo.categoryId == Constants.CategoryType.New.ordinal()) {
            showOrHideFab(!isEditMode);
        }

        // Disabling the parent layout does not stop its children from taking clicks, so each tab
        // view has its clickable state set one by one.
        for (int i = 0; i < parentTabLinear.getChildCount(); i++) {
            View tabView = parentTabLinear.getChildAt(i);
            tabView.setClickable(!isEditMode);
        }
    }

    @Override
    public void setRateUsView(boolean isVisible) {
        navigationView.getMenu().findItem(R.id.nav_review).setVisible(isVisible);
    }

    @Override
    public void setToolbarTitle(String title) {
        // Both views must exist, which holds only after onCreateView. A null or empty title falls
        // back to the app name.
        if (toolbar != null && titleView != null)
            titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
    }

    @Override
    public void setVisibilityToolbarTitle(int show) {
        titleView.setVisibility(show);
    }

    @Override
    public void sharePage() {
        // The share text is built as subject = title and body = description, a blank line, the URL
        // and a newline. For example, description "Try it" and URL u give "Try it\n\nu\n".
        setIgnore(true);

        String[] reulst = buildShareTexts();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, reulst[0]);
        intent.putExtra(Intent.EXTRA_TEXT, reulst[1] + "\n\n" + reulst[2] + "\n");

        boolean isKakaoInstalled = false;

        if (getActivity() != null) {
            // MATCH_DEFAULT_ONLY limits the list to activities that accept CATEGORY_DEFAULT, which
            // are the ones startActivity could resolve for this intent.
            final List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (final ResolveInfo info : resInfos) {
                // The first handler whose package name starts with the KakaoTalk prefix becomes
                // the explicit target, and the loop stops there.
                if (info.activityInfo.packageName.
                        startsWith("com.kakao.talk")) {
                    intent.setClassName(info.activityInfo.packageName,
                            info.activityInfo.name);
                    isKakaoInstalled = true;
                    break;
                }
            }

            // When a KakaoTalk handler is found, the KakaoLink path is used and the now explicit
            // intent goes along with it; otherwise the plain system chooser is shown. A detached
            // fragment shares nothing.
            if (isKakaoInstalled)
                shareKakaoLink(intent, reulst[2]);
            else
                shareChooser(intent);
        }
    }

    @Override
    public void showDeleteSnackBar() {
        // Snackbar.make needs a view to attach to, so nothing is shown when the fragment has no
        // view. The undo action goes to the presenter, and dismissal events go to
        // SnackBarCallback.
        if (getView() == null) {
            return;
        }
        Snackbar.make(getView(), getResources().getString(R.string.snack_bar_deleted), Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.snack_bar_undo), v -> presenter.onClickSnackBarUndo())
                .addCallback(new SnackBarCallback(this))
                .show();
    }

    @Override
    public void showEditTabDialog() {
        // The dialog gets the presenter before it is shown. It is shown through the activity's
        // framework FragmentManager, not the support one used for NoticeEndDialogFragment.
        EditTabDialog dialog = EditTabDialog.newInstance();
        dialog.setPresenter(presenter);
        if (getActivity() != null)
            dialog.show(getActivity().getFragmentManager(), EditTabDialog.TAG);
    }

    @Override
    public void showNoticeEndDialog(PopupNoticeInfo popupNoticeInfo) {
        try {
            Fragment dialog = NoticeEndDialogFragment.newInstance(popupNoticeInfo);
            // A freshly created fragment is never added yet, so the add depends only on the
            // activity being attached. commitAllowingStateLoss lets the commit go through even
            // after the activity has saved its state, at the cost of the dialog not being
            // restored.
            if (!dialog.isAdded() && getActivity() != null) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(dialog, NoticeEndDialogFragment.TAG)
                        .commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // Any failure while creating or adding the dialog finishes the host activity.
            getActivity().finish();
        }
    }

    @Override
    public void showOrHideFab(boolean show) {
        if (fab != null) {
            if (show) {
                fab.show();
            } else {
                fab.hide();
            }
        }
    }

    @Override
    public void showOrHideProgressbar(int show) {
        showOrHideProgressBar(show);
    }

    @Override
    public void showProgressDialog() {
        if (getActivity() != null) {
            // Each call creates a new dialog and replaces the stored reference. The horizontal
            // style shows a bar that export progress updates through setProgress, with
            // ProgressDialog's default maximum of 100.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }
    }

    @Override
    public void showSnackBarForBattery() {
        // Must run after onCreateView, because it reads from rootView.
        snackBarContainer = rootView.findViewById(R.id.snack_bar_container);

        // The banner appears only while attached, after the IS_INIT preference is set and when the
        // battery helper reports it should be shown; in every other case it is hidden.
        if (isAdded() && prefs.isEnabled("IS_INIT", false) &&
                BatteryOptimizationHelper.getInstance((NotiSaveActivity) getActivity()).shouldShowBattery()) {
            snackBarContainer.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.banner_btn).setOnClickListener(v -> requestBatteryOptimization());
        } else {
            snackBarContainer.setVisibility(View.GONE);
        }
    }

    @EventHandler
    public void onAdLoaded(AdEvent event) {

    }

    @Override
    public void showAdDialog() {

    }


    /**
     * Declared static so it holds only the presenter and not the fragment. In the background it
     * first calls createNewStatusNoti and then loads the category list, and the list reaches
     * onCategoryLoaded on the main thread.
     */
    private static class LoadCategoryTask extends AsyncTask<Void, Void, ArrayList<CategoryInfo>> {
        private final MainPresenter presenter;

        LoadCategoryTask(MainPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        protected ArrayList<CategoryInfo> doInBackground(Void... arg0) {
            presenter.createNewStatusNoti();
            return presenter.loadCategoryInfos();
        }

        @Override
        protected void onPostExecute(ArrayList<CategoryInfo> result) {
            super.onPostExecute(result);
            presenter.onCategoryLoaded(result);
        }
    }

    /**
     * onPreExecute runs on the main thread before the background export starts. Any exception
     * during the export becomes a null Uri, so onPostExportTask must handle null.
     */
    static class ExportTask extends AsyncTask<Void, Void, Uri> {
        final MainPresenter presenter;
        final com.galveno.notisave.ui.detail_pkg.ProgressListener progressListener;
        final int position;
        final String path;

        ExportTask(MainPresenter presenter, int position, String path,
                   com.galveno.notisave.ui.detail_pkg.ProgressListener progressListener) {
            this.presenter = presenter;
            this.position = position;
            this.path = path;
            this.progressListener = progressListener;
        }

        @Override
        protected Uri doInBackground(Void... voids) {
            try {
                // Progress reported through progressListener comes from the background thread. The
                // listener built in exportTask(int, String) moves each update to the UI thread.
                return presenter.onBackgroundExportTask(position, path, progressListener);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (presenter != null)
                presenter.onPrepareExportTask();
        }

        @Override
        protected void onPostExecute(Uri result) {
            super.onPostExecute(result);
            if (presenter != null) {
                presenter.onPostExportTask(result);
            }
        }
    }

    /**
     * Deletes in the background, then calls onPostExecuteDeleteNotiTask on the main thread once
     * the deletion has finished.
     */
    public static class DeleteNotiTask extends AsyncTask<Void, Void, Void> {
        private MainPresenter presenter;

        DeleteNotiTask(MainPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            presenter.doInBackgroundDeleteNotiTask();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            presenter.onPostExecuteDeleteNotiTask();
        }
    }

    /**
     * Returns {title, description, url} in that order, and sharePage depends on that order.
     * Resource strings are the defaults. The invite_friends JSON replaces title and description
     * only with non-empty values. The tell_friends_url JSON, which defaults to a resource string,
     * supplies the default URL and per-language URLs.
     */
    private String[] buildShareTexts() {
        String title = getString(R.string.kakao_string_title);
        String desc = getString(R.string.kakao_string);
        String url = getString(R.string.kakao_link);
        try {

            String jsonTemp = prefs.loadStringValue("invite_friends",
                    "");

            if (!TextUtils.isEmpty(jsonTemp)) {
                Gson gson = new Gson();
                InviteFriendTXT temp = gson.fromJson(jsonTemp, InviteFriendTXT.class);
                if (!TextUtils.isEmpty(temp.getTitle())) {
                    title = temp.getTitle();
                }
                if (!TextUtils.isEmpty(temp.getDescription())) {
                    desc = temp.getDescription();
                }
            }

            String lang = getResources().getConfiguration().locale.getLanguage();

            jsonTemp = prefs.loadStringValue("tell_friends_url",
                    getResources().getString(R.string.tell_frients_url_json));

            Gson gson = new Gson();
            InviteFriends inviteFriends = gson.fromJson(jsonTemp, InviteFriends.class);

            url = inviteFriends.getDefaultUrl();
            List<InviteFriends.Urls> urls = inviteFriends.getUrls();
            // only the first entry for the current language is considered
            for (InviteFriends.Urls eachUrl : urls) {
                if (eachUrl.getLang().equals(lang)) {
                    if (!TextUtils.isEmpty(eachUrl.getUrl())) {
                        url = eachUrl.getUrl();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new String[]{title, desc, url};
    }

    /**
     * Start gravity is what makes DrawerLayout treat the view as its start drawer. The drawer
     * spans the full width, except in landscape, where it is limited to 320 dp converted to
     * pixels.
     */
    private void setupNavigationLayout() {
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(
                DrawerLayout.LayoutParams.MATCH_PARENT,
                DrawerLayout.LayoutParams.MATCH_PARENT
        );
        lp.gravity = Gravity.START;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = UiUtils.dpToPx(320);
        }
        navigationView.setFitsSystemWindows(true);
        navigationView.setLayoutParams(lp);
    }

    @Override
    @OnPermissionGranted(EXPORT)
    public void exportTask(int position, String path) {
        // The arguments are stored before any check, so exportTask() can repeat this request
        // later, for example once permission is granted.
        exportPos = position;
        exportPath = path;

        if (getActivity() == null) return;

        try {
            // With storage permission the export starts at once. Without it, only the permission
            // request is made, tagged with EXPORT.
            if (PermissionHelper.hasPermissions(getActivity(), Constants.Permission.PERMISSIONS_STORAGE)) {

                new ExportTask(presenter, position, path, pos -> {
                    // Updates from the background thread are posted to the UI thread, because the
                    // ProgressDialog must be changed on the main thread.
                    getActivity().runOnUiThread(() -> {
                        if (progressDialog != null)
                            progressDialog.setProgress(pos);
                    });
                }).execute();
            } else {
                PermissionHelper.requestPermissions(getActivity(), EXPORT, Constants.Permission.PERMISSIONS_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from each onPrepareOptionsMenu in normal mode and restores the presenter's stored
     * keyword into the field. The field starts collapsed only when that keyword is empty, so an
     * active search stays open after the menu is rebuilt.
     */
    private void setupSearchView(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null && searchItem.getActionView() instanceof SearchView) {
            searchView = (SearchView) searchItem.getActionView();

            if (searchView != null) {
                ImageView searchButton = searchView.findViewById(R.id.search_button);
                if (searchButton != null) {
                    searchButton.setImageResource(R.drawable.ic_search_thin);
                }
                searchView.setQuery(presenter.getSearchKeyword(), true);
                searchView.setIconifiedByDefault(TextUtils.isEmpty(presenter.getSearchKeyword()));
                searchView.setOnQueryTextListener(new SearchQueryListener(this));
                searchView.setOnSearchClickListener(new SearchClickListener(this));

                // Replaces the search view's own close button handling: the click is logged and
                // the presenter decides what closing the search does.
                searchView.findViewById(R.id.search_close_btn).setOnClickListener(v -> {
                    analytics.sendClick(UiUtils.getNameWithView(searchView), TAG, "click");
                    presenter.onCloseSearchButtonClicked(UiUtils.getNameWithView(searchView));
                });
            }

        }
    }

    @Override
    protected void onRefreshResult(int position, String keyword, boolean shouldRefresh) {
        // A refresh clears the shared static flag, so the next onResume does not reload categories
        // again on its account, and hands position and keyword to the presenter. Otherwise the
        // categories are reloaded.
        if (shouldRefresh) {
            Constants.RefreshState.lv0 = false;
            presenter.onRefresh(position, keyword);
        } else {
            loadCategoryTask();
        }
    }

    private void shareKakaoLink(Intent intent, String url) {
        try {
            setIgnore(true);
            // The message text comes from the R.string.kakao_string resource, while both the web
            // and mobile links use the URL chosen by buildShareTexts.
            TextTemplate params = TextTemplate.newBuilder(getString(R.string.kakao_string),
                    LinkObject.newBuilder().setWebUrl(url)
                            .setMobileWebUrl(url)
                            .build())
                    .setButtonTitle(getString(R.string.kakao_button_string))
                    .build();
            Map<String, String> serverCallbackArgs = new HashMap<>();
            // The callback argument values are plain string literals; Java does not substitute the
            // ${...} text.
            serverCallbackArgs.put("user_id", "${current_user_id}");
            serverCallbackArgs.put("product_id", "${shared_product_id}");
            // KakaoCallback receives this fragment and the already targeted intent. Exceptions
            // thrown while building or sending the message are printed and ignored.
            KakaoLinkService.getInstance().sendDefault(getActivity(), params, serverCallbackArgs, new KakaoCallback(this, intent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareChooser(Intent intent) {
        setIgnore(true);
        // The chooser lists every app that accepts the plain-text intent.
        startActivity(Intent.createChooser(intent, "share"));
    }
}
