/*
 * Hosts the main screen, where a bottom navigation bar swaps tab fragments into one frame
 * container and a floating action menu opens SelectPetActivity with an adopt, found or lost event
 * type. onCreate sets up ads and event logging, reads the loginLater extra, and starts a
 * background first-run check in lanzarIntro. It then wires the navigation and buttons, and either
 * jumps to the notifications tab when launched from a notification or runs a first-start showcase.
 * addBadge builds the unread badge and updateBadge refreshes it. onNewIntent and onResume let a
 * later intent with loginLater=1 return to the home tab.
 */
package com.norrelio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationManagerCompat;

import com.facebook.appevents.AppEventsLogger;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.notifications.NotificationsFragment;
import com.norrelio.petevents.PetEventDetail;
import com.norrelio.petevents.PetEventsAdapter;
import com.norrelio.petevents.PetEventsFragment;
import com.norrelio.users.FavFragment;
import com.norrelio.util.BottomNavigation.BottomNavigationViewBehavior;
import com.norrelio.util.BottomNavigation.FabBehavior;
import com.norrelio.util.LocationUtils;
import com.norrelio.util.MapsUtils;
import com.norrelio.util.PrefUtil;
import com.norrelio.util.ShowCaseViewUtils;
import com.norrelio.util.UserUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends AppCompatActivity
        implements  PetEventsAdapter.OnItemClickListener, BottomNavigationView.OnNavigationItemSelectedListener{
    /**
     * Bundle key for NorreLioApplication.mLastJobId; onSaveInstanceState writes it and onCreate
     * reads it back.
     */
    private static final String LAST_JOB_ID = "LAST_JOB_ID";
    /**
     * Written by the lanzarIntro background thread from the "firstStart" preference; onCreate only
     * logs it.
     */
    public boolean isFirstStart;
    /**
     * Copy of the "loginLater" intent extra, 0 when absent. The lanzarIntro thread checks the
     * login only when it is 0, and onResume returns to the home tab when it is 1.
     */
    int loginLater;
    private static final int PROFILE_SETTING = 1;
    public boolean isFirstStartLocal;
    FloatingActionsMenu fab;

    private TabLayout tabLayout;

    //static int to identify the tabs (Bottom navigation view items)
    private static final int TAB_HOME = R.id.menu_item_home;
    private static final int TAB_FAV = R.id.menu_item_fav;
    private static final int TAB_NOTI = R.id.menu_item_noti;
    private static final int TAB_MAP = R.id.menu_item_location;
    private static final int TAB_PROFILE = R.id.menu_item_profile;
    /**
     * Badge view that addBadge inflates into a navigation item; it stays null until addBadge sees
     * an unread count above zero.
     */
    public View badge;

    BottomNavigationView navigation;

    /**
     * Tab fragments are created on first selection and reused afterwards.
     * onRequestPermissionsResult also replaces mMapsFragment when location permission is granted.
     */
    MapsFragment mMapsFragment;
    PetEventsFragment mPetEventsFragment;
    FavFragment mFavFragment;
    ProfileFragment mProfileFragment;
    NotificationsFragment mNotificationsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NorreLioApplication.initResources(NorreLioApplication.getContext());
        MobileAds.initialize(this, getString(R.string.admob_appid));
        // Read before lanzarIntro so its background thread sees this value when deciding whether
        // to check the login.
        loginLater = getIntent().getIntExtra("loginLater", 0);
        Log.d("LOGIN", "onCreate: loginLater="+loginLater);
        lanzarIntro();
        LocationUtils.setCurrentLocation();
        //se registra el evento cuando la app queda active
        AppEventsLogger.activateApp(this);

        // Setup the view default
        setContentView(R.layout.activity_petevents);

        // Both views must be found before setupBottomNavigation, which casts their layout params
        // and sets their behaviours.
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        fab = (FloatingActionsMenu) findViewById(R.id.multiple_actions);

        // Registers the selection listener first, so the notify branch below can switch tabs
        // through setSelectedItemId.
        setupBottomNavigation();

        // With readAgain=false the defaults from settings_noti are written only if they were never
        // applied, so values the user changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.settings_noti, false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int freq= Integer.parseInt(sharedPreferences.getString("noti_freq", "2"));

        FloatingActionButton btnFabAdopt = (FloatingActionButton) findViewById(R.id.action_add_adopt);
        FloatingActionButton btnFabFound = (FloatingActionButton) findViewById(R.id.action_add_found);
        FloatingActionButton btnFabLost = (FloatingActionButton) findViewById(R.id.action_add_lost);

        // All three buttons collapse the menu before launching, so it is closed when the user
        // comes back; only the idEventType extra differs between them.
        btnFabAdopt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i2pet = new Intent(MainActivity.this, SelectPetActivity.class);
                i2pet.putExtra("idEventType", NorreLioApplication.TYPE_ADOPT);
                fab.collapse();
                startActivity(i2pet);
            }
        });
        btnFabFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i2pet = new Intent(MainActivity.this, SelectPetActivity.class);
                i2pet.putExtra("idEventType", NorreLioApplication.TYPE_FOUND);
                fab.collapse();
                startActivity(i2pet);
            }
        });
        btnFabLost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i2pet = new Intent(MainActivity.this, SelectPetActivity.class);
                i2pet.putExtra("idEventType", NorreLioApplication.TYPE_LOST);
                fab.collapse();
                startActivity(i2pet);
            }
        });

        // Restores the job id saved by onSaveInstanceState, or 0 if the key is missing.
        if (savedInstanceState != null)
            NorreLioApplication.mLastJobId = savedInstanceState.getInt(LAST_JOB_ID, 0);

        String notify = getIntent().getStringExtra("notify");

        if(notify!=null){
            //si existe "notify" en el intent la acción viene de click en una notificación
            if(notify.equals(getResources().getString(R.string.tab_title_noti))) {
                // Only a notify value equal to the notifications tab title switches tabs; any
                // other value leaves home selected and skips the showcase below.
                navigation.setSelectedItemId(R.id.menu_item_noti);
            }
        } else{
            //sino sigue el flow normal actual.
            Log.d("CASEVIEW", "onCreate: isFirstStart="+isFirstStart);

            // isFirstStartLocal is read in lanzarIntro before its thread starts, so it holds the
            // stored first-start flag here.
            if(isFirstStartLocal){
                // Chains five highlighted targets, each with its own message and title string: the
                // profile tab, the adopt, lost and found buttons, and the map tab.
                ShowCaseViewUtils.getTapSequence5(this,
                        findViewById(R.id.menu_item_profile), getString(R.string.msg_go_profile), getString(R.string.msg_title_profile),
                        btnFabAdopt,getString(R.string.msg_addpeteventAdopt),getString(R.string.msg_title_adopt),
                        btnFabLost,getString(R.string.msg_addpeteventLost),getString(R.string.msg_title_lost),
                        btnFabFound,getString(R.string.msg_addpeteventFound),getString(R.string.msg_title_found),
                        findViewById(R.id.menu_item_location),getString(R.string.msg_go_map),getString(R.string.msg_title_map)).start();
            }

        }

    }//de oncreate

    @Override
    protected void onResume() {
        super.onResume();
        Intent i= getIntent();
        // Re-read on every resume because onNewIntent may have replaced the intent. Removing the
        // extra after use stops later resumes from forcing the home tab again.
        loginLater = i.getIntExtra("loginLater", 0);
        if(loginLater==1){
            i.removeExtra("loginLater");
            navigation.setSelectedItemId(TAB_HOME);
        }
    }

    /**
     * Reads the stored unread count and does nothing unless it is above zero. The navigation's
     * first child is the menu view, and the badge layout is inflated into its item view at index
     * 2. Counts above 9 show the cantNoti string, so 4 shows "4" and 12 shows that string. Each
     * call inflates and adds a new view, and the field keeps the newest one.
     */
    private void addBadge(){
        int cantNoti = PrefUtil.get().getNotiUnread();
        Log.d("NOTIFYHPH", "setupBottomNavigation: cantNoti=" + cantNoti);
        if (cantNoti > 0){
            if (navigation != null) {
                BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigation.getChildAt(0);
                View v = menuView.getChildAt(2);
                BottomNavigationItemView itemView = (BottomNavigationItemView) v;
                badge = LayoutInflater.from(v.getContext())
                        .inflate(R.layout.bottomnavigation_badge, menuView, false);
                TextView badgeText = (TextView) badge.findViewById(R.id.notificationsBadge);
                String textResult;
                if(cantNoti>9) { textResult = NorreLioApplication.getContext().getResources().getString(R.string.cantNoti); }
                else { textResult = String.valueOf(cantNoti); }
                badgeText.setText(textResult);

                itemView.addView(badge);
            }
        }
    }

    /**
     * Adds the badge, gives the bar and the action menu their CoordinatorLayout behaviours,
     * registers this activity as the listener and selects home. It then commits a new
     * PetEventsFragment straight into the frame; that instance is not stored in
     * mPetEventsFragment.
     */
    private void setupBottomNavigation() {
        addBadge();

        // These casts require both views to sit directly in a CoordinatorLayout, otherwise they
        // throw ClassCastException.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) navigation.getLayoutParams();
        CoordinatorLayout.LayoutParams layoutParamsFAB = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        layoutParams.setBehavior(new BottomNavigationViewBehavior());
        layoutParamsFAB.setBehavior(new FabBehavior());

        navigation.setOnNavigationItemSelectedListener(this);
        Log.d("HOME", "setupBottomNavigation: pasa por setselecteditemposition");
        navigation.setSelectedItemId(R.id.menu_item_home);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.frame_container,new PetEventsFragment())
                .commit();

    }

    /**
     * Swaps the frame content for the chosen tab with a fade, reusing each cached fragment after
     * its first creation. Home shows the action menu, while the other tabs collapse and hide it
     * when they show their fragment. Returning true marks the item as selected; an unknown id
     * returns false.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case TAB_HOME:
                fab.setVisibility(View.VISIBLE);
                if (mPetEventsFragment == null) {
                    Log.d("HOME", "onBottomNavigationItemSelected: mPetEventsFragment==null");
                    mPetEventsFragment = new PetEventsFragment();
                }
                getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.frame_container, mPetEventsFragment)
                        .commit();
                return true;

            case TAB_MAP:
                if (mMapsFragment == null) {
                    // When maps are not ready, no fragment is created or shown, yet the tab still
                    // reports selected. The map then appears only through a later selection or
                    // through onRequestPermissionsResult.
                    if(MapsUtils.mapsReady(this)) {
                        mMapsFragment = new MapsFragment();
                        showMapsFragment();
                    }
                } else {
                    showMapsFragment();
                }
                return true;

            case TAB_PROFILE:
                fab.collapse();
                fab.setVisibility(View.GONE);
                if (mProfileFragment == null)
                    mProfileFragment = new ProfileFragment();
                getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.frame_container, mProfileFragment)
                        .commit();
                return true;
            case TAB_FAV:
                fab.collapse();
                fab.setVisibility(View.GONE);
                if (mFavFragment == null)
                    mFavFragment = new FavFragment();
                getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.frame_container, mFavFragment)
                        .commit();
                return true;
            case TAB_NOTI:
                fab.collapse();
                fab.setVisibility(View.GONE);
                // Passing 0 hides the badge and resets its text; the string is used only for
                // counts above 9.
                updateBadge(0,getResources().getString(R.string.cantNoti));
                // Clears the launcher icon count; the cancelAll below also removes this app's
                // posted notifications once the list is shown.
                ShortcutBadger.removeCount(NorreLioApplication.getContext());
                if(mNotificationsFragment == null){ mNotificationsFragment = new NotificationsFragment(); }
                getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.frame_container, mNotificationsFragment)
                        .commit();
                NotificationManagerCompat.from(NorreLioApplication.getContext()).cancelAll();
                return  true;
            default:
                return false;
        }
    }


    /**
     * Both location request codes share one branch, which checks only the first result. On a grant
     * it refreshes the current location and shows a new MapsFragment in place of any cached one.
     * Denials, empty results and other request codes do nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MapsFragment.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
            case MapsFragment.MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                Log.d("hola3", "Pasó por asignar permisos Fine");
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("hola5", "Antes de Setupmap dentro de Fine location");
                    LocationUtils.setCurrentLocation();
                    mMapsFragment = new MapsFragment();
                    showMapsFragment();
                }
                break;
            }
        }

    }

    /**
     * Requires mMapsFragment to be non-null; both callers assign it before calling.
     */
    private void showMapsFragment(){
        fab.collapse();
        fab.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.frame_container,mMapsFragment)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(LAST_JOB_ID, NorreLioApplication.mLastJobId);
    }

    /**
     * Opens the detail screen for a tapped row, passing the event and pet ids held by its view
     * holder.
     */
    @Override
    public void onItemClick(PetEventsAdapter.PetEventsHolder vh, int position) {
        Intent iDetails = new Intent(MainActivity.this, PetEventDetail.class);
        iDetails.putExtra("idEvent",vh.idEvent);
        iDetails.putExtra("idPet",vh.idPet);
        startActivity(iDetails);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that getIntent in onResume reads its extras instead of those of
        // the launch intent.
        setIntent(intent);
    }

    /**
     * cantNoti above 9 shows txtNoti; 0 or less hides the badge and resets its text to "0". If the
     * badge was never added, a cantNoti above 0 adds it from the stored unread count, and 0 or
     * less adds none.
     */
    public void updateBadge(int cantNoti, String txtNoti){
        if( badge == null ){
            Log.d("NOTIFYHPH", "updateBadge: badge=null");
            if (cantNoti > 0) {
                addBadge();
            }
        } else {
            Log.d("NOTIFYHPH", "updateBadge: badge!=null");
            TextView badgeText = (TextView) badge.findViewById(R.id.notificationsBadge);
            if (cantNoti > 0) {
                String textResult;
                if(cantNoti>9) { textResult = txtNoti; }
                else { textResult = String.valueOf(cantNoti); }

                badgeText.setText(textResult);
                badge.setVisibility(View.VISIBLE);
                badge.invalidate();
            } else {
                badgeText.setText("0");
                badge.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Called from onCreate only after loginLater has been read, because the thread below branches
     * on it.
     */
    protected void lanzarIntro(){
        Log.d("CASEVIEW", "lanzarIntro: antes de declarar Thread");
        // Preferences are read and written off the main thread, all but the first-start copy that
        // onCreate's showcase check reads: it is taken here, before the thread writes
        // firstStart=false.
        isFirstStartLocal = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("firstStart", true);
        // On first start the thread opens IntroActivity and stores firstStart=false. On later
        // starts it asks UserUtils to check the login, but only when loginLater is 0.
        Thread SplashTh = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("CASEVIEW", "lanzarIntro: dentro de run()");
              SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                // Capturando si es la primera vez que carga la app (VALOR POR DEFECTO ES TRUE)
                isFirstStart = prefs.getBoolean("firstStart", true);
                //Si es el primer inicio - FORZAR A MOSTRAR LA INTRO
                if(isFirstStart){
                    Log.d("CASEVIEW", "lanzarIntro: dentro de run() de UIThread");
                    Intent i = new Intent(MainActivity.this, IntroActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                    startActivity(i);
                    Log.d("CASEVIEW", "lanzarIntro: despues de startActivity()");

                    //  Now make sure we don't to this again (
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("firstStart", false);

                    // Handling the commit
                    editor.apply();
                } else if(loginLater==0) {
                    UserUtils.checkLogin(MainActivity.this,false);
                }
            } });// Fin del new runnable
// Start the thread
        Log.d("CASEVIEW", "lanzarIntro: antes de start Thread");
        SplashTh.start();
        Log.d("CASEVIEW", "lanzarIntro: después de start Thread");
    }

    @Override
    protected void onStop() {
        Log.d("CASEVIEW", "onStop: MainActivity");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("CASEVIEW", "onDestroy: MainActivity");
        super.onDestroy();
    }

    /**
     * Pairs with the activateApp call in onCreate.
     */
    @Override
    protected void onPause() {
        Log.d("CASEVIEW", "onPause: MainActivity");
        //se elimina el evento cuando la app queda desactive
        AppEventsLogger.deactivateApp(this);

        super.onPause();
    }

    /**
     * Counts only the platform fragment manager's back stack. The tab switches above commit
     * without addToBackStack, so they add no entries. With that stack empty, back from any tab
     * except home selects home, and back from home takes the default action.
     */
    @Override
    public void onBackPressed() {
        if(getFragmentManager().getBackStackEntryCount() == 0) {
            //obtengo cual TAB es el actual
            int activeTab= navigation.getSelectedItemId();
            //si el TAB actual no es mainFragment entonces vuelve a mainFragment como RootBack
            if(activeTab!=TAB_HOME){
                navigation.setSelectedItemId(TAB_HOME);

            } else { //sino es el mainfragment entonces si debe desconectar la app.
                super.onBackPressed();
            }
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Up pops one platform back-stack entry if there is one. Otherwise it calls the superclass
     * back handling directly, which skips the return-to-home step of onBackPressed. It always
     * reports the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if(getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
        }
        return true;
    }
}
