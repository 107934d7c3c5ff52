/*
 * Lists the stored notifications in a vertical list with swipe-to-refresh, and lets the user open
 * one to see its events or delete them from the menu. onCreate builds the adapter and a presenter
 * bound to this fragment. onCreateView wires the list, the refresh layout and the toolbar, and
 * resets the stored unread count to 0, and onViewCreated asks the presenter to load. The presenter
 * answers through the NotificationsMvp.View methods, which switch between the list and the empty
 * view and show or hide the delete menu item. Tapping a notification puts a
 * NotificationsEventsFragment for its id in place of this one, on the back stack.
 */
package com.norrelio.notifications;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrelio.MainActivity;
import com.norrelio.R;
import com.norrelio.SettingsActivity;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.di.DependencyProvider;
import com.norrelio.petevents.InfinityScrollListener;
import com.norrelio.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationsFragment extends Fragment implements NotificationsMvp.View{

    /**
     * Root view inflated in onCreateView.
     */
    private View view;
    /**
     * Kept as a field so the delete dialog can start the same reload as a swipe.
     */
    private SwipeRefreshLayout.OnRefreshListener swipeRefreshListner;
    private RecyclerView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NotificationsAdapter mAdapter;
    /**
     * First item of menu_noti, set in onCreateOptionsMenu; it is null until the menu is built,
     * which is why showDelMenu checks it.
     */
    private MenuItem delMenuItem;
    private NotificationsPresenter mNotificationsPresenter;
    private View mEmptyView;
    /**
     * Progress dialog for a delete: the confirm dialog's show listener creates it, the positive
     * button shows it, and showLoadingState dismisses it.
     */
    private ProgressDialog pd;
    private LinearLayoutManager lLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The adapter is built with the application context rather than the activity.
        mAdapter = new NotificationsAdapter(new ArrayList<Notifications>(0), NorreLioApplication.getContext() ,mItemListener);
        Log.d("NOTIFYHPH", "onCreate: Luego de Adapter antes de Presenter");
        // The presenter holds this fragment as its view, so its results come back through the show
        // methods below.
        mNotificationsPresenter = new NotificationsPresenter(DependencyProvider.provideNotificationsRepository(NorreLioApplication.getContext()), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.notificaciones, container, false);

        setHasOptionsMenu(true);

        // Set up notifications view
        mListView = (RecyclerView) view.findViewById(R.id.noti_list);

        mEmptyView = view.findViewById(R.id.noNoti);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout_noti);

        lLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // setUpNotiList sets this manager on the list and then reads it back for the scroll
        // listener, so the manager must exist first.
        setUpNotiList(lLayout);
        setUpRefreshLayout();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.title_activity_notifications);

        // Calls the helper's onUpgrade from version 1 to 2 on the writable database each time the
        // view is created.
        NorreLioApplication.dbHelper.onUpgrade(NorreLioApplication.dbHelper.getWritableDatabase(), 1, 2);

        // Opening the list sets the stored unread count to 0.
        PrefUtil.get().saveNotiUnread(0);
        Log.d("NOTIFYHPH", "onCreateView: volvio a Cero el badge");

        mListView.setAdapter(mAdapter);
        // After a restore the list is shown at once, and onViewCreated loads the data again.
        if (savedInstanceState != null) {
            hideList(false);
        }
        return view;
    }

    private void setUpNotiList(LinearLayoutManager lLayout) {

        mListView.setHasFixedSize(true);

        mListView.setLayoutManager(lLayout);
        mListView.setAdapter(mAdapter);

        LinearLayoutManager layoutManager = (LinearLayoutManager) mListView.getLayoutManager();

        // InfinityScrollListener works from the adapter and layout manager; here a load-more
        // request runs loadNotifications, the same call a refresh makes.
        mListView.addOnScrollListener(new InfinityScrollListener(mAdapter,layoutManager) {
            @Override
            public void onLoadMore() {
                Log.d("PROFILE", "onLoadMore: Petsfragment");
                                mNotificationsPresenter.loadNotifications();
            }
});

    }

    /**
     *  Listener for clicks on notifications in the list.
     */
    private NotificationsAdapter.NotiItemListener mItemListener = new NotificationsAdapter.NotiItemListener() {
        @Override
        public void onNotiClick(Notifications clickedNotification) {
            // The notification's _id becomes the argument the events fragment uses to look up its
            // linked events.
            Fragment notiFragment = NotificationsEventsFragment.newInstance(clickedNotification.get_id());

            // Because of addToBackStack(null), Back pops the events fragment and shows this list
            // again.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in,  android.R.anim.fade_out)
                    .replace(R.id.frame_container, notiFragment)
                    .addToBackStack(null)
                    .commit();
        }
    };

    private void setUpRefreshLayout() {

        // The refresh spinner cycles through these three colors.
        mSwipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getActivity(), R.color.primaryColor),
                ContextCompat.getColor(getActivity(), R.color.accentColor),
                ContextCompat.getColor(getActivity(), R.color.darkPrimaryColor)
        );

        swipeRefreshListner = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads through the presenter, then redraws the rows the adapter holds
                // now.
                mNotificationsPresenter.loadNotifications();
                mAdapter.notifyDataSetChanged();
            }
        };

        mSwipeRefreshLayout.setOnRefreshListener(swipeRefreshListner);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads on every new view: a fragment restored from saved state has a new, empty adapter.
        mNotificationsPresenter.loadNotifications();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_noti, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The item is taken by position, so showDelMenu toggles whichever item comes first in
        // menu_noti.
        delMenuItem = menu.getItem(0);
        if (delMenuItem!= null) {
            Log.d("NOTIFYHPH", "onCreateOptionsMenu: delMenuItem true");
        } else {
            Log.d("NOTIFYHPH", "onCreateOptionsMenu: delMenuItem false");
        }
    }

    @Override
    public void showDelMenu(boolean show) {
        // Calls made before the menu exists are ignored.
        if (delMenuItem!= null) {
            if (show){
                delMenuItem.setVisible(true);
            }
            else {
                delMenuItem.setVisible(false);
            }

        }
    }
    /**
     * Keeps exactly one of the list and the empty view visible.
     */
    private void hideList(boolean hide) {
        mListView.setVisibility(hide ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(hide ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEmptyState() {
        // Only switches views; the presenter passes the empty list to showNotifications before
        // calling this.
        hideList(true);
    }


    @Override
    public void showNotiError(String message) {
        Toast.makeText(NorreLioApplication.getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showNotifications(List<Notifications> notifications) {
        Log.d("NOTIFYHPH", "showNotifications");
        // Replaces all rows with the new list, then makes the list visible.
        mAdapter.replaceData(notifications);
        hideList(false);
    }

    @Override
    public void showLoadingState(final boolean show) {
        // Returns early once the view is gone, because the refresh layout and the list belong to
        // that view.
        if (getView() == null) {
            return;
        }
        // A pending delete dialog is dismissed on every loading-state change, whether show is true
        // or false.
        if (pd != null) {
            pd.dismiss();
        }
        mAdapter.notifyDataSetChanged();

        // Make sure setRefreshing() is called after the layout is done with everything else.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(show);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Opens settings with the anim_right resource for both the enter and exit animation.
        if (itemId == R.id.menu_item_settings) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            getActivity().overridePendingTransition(R.xml.anim_right, R.xml.anim_right);
            return true;
        }
        // Opens the confirm dialog, then at once sets the activity badge to 0 and clears the
        // launcher icon count. This happens right after the dialog is shown, not in its accept
        // callback.
        if (itemId == R.id.menu_del_noti) {
            deleteNoti();
            ((MainActivity)getActivity()).updateBadge(0, getResources().getString(R.string.cantNoti));
            ShortcutBadger.removeCount(NorreLioApplication.getContext());
            return true;
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Shows a confirm dialog. On accept, a new presenter bound to this fragment deletes, and the
     * same listener a swipe uses then reloads the list. Cancel does nothing.
     */
    private void deleteNoti() {

        new MaterialDialog.Builder(getActivity())
                .title(R.string.delete_item)
                .titleColorRes(R.color.darkPrimaryColor)
                .positiveText(R.string.accept)
                .negativeText(R.string.cancel)
                .backgroundColorRes(R.color.txtColorLight)

                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The progress dialog is built when the confirm dialog appears, so pd
                        // exists by the time the accept callback calls show.
                        pd = new ProgressDialog(getActivity());
                        pd.setMessage(getString(R.string.deleting_noti));
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        pd.show();
                        // This second presenter also reports to this fragment, so its
                        // showLoadingState(false) dismisses pd here.
                        NotificationsPresenter mPresenter = new NotificationsPresenter(
                                DependencyProvider.provideNotificationsRepository(getActivity()), NotificationsFragment.this);
                        mPresenter.delNoti();
                        getView().findViewById(R.id.menu_del_noti).setVisibility(View.GONE);
                        // Reloads through the swipe listener, so the rows and the delete item
                        // follow what the presenter loads next.
                        swipeRefreshListner.onRefresh();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .build()
                .show();
    }
}
