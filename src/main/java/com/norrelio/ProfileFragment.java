/*
 * Shows the signed-in user's profile: the stored name and a round photo, a list of their pets
 * loaded through PetPresenter, and buttons to add a pet or open the login screen. The presenter
 * answers through the PetMvp.View methods at the bottom, and showPets stores the pet count that
 * the add button checks against MAX_PETS. Loads are requested in onViewCreated (fresh start only),
 * in onResume, on pull-to-refresh and on reaching the list end, each with the same wsParams map.
 * Two one-time guides run on background threads that read and clear flags in the default shared
 * preferences, then post a tap sequence to the UI thread.
 */
package com.norrelio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.di.DependencyProvider;
import com.norrelio.petevents.InfinityScrollListener;
import com.norrelio.users.PetDetail;
import com.norrelio.users.PetMvp;
import com.norrelio.users.PetPresenter;
import com.norrelio.users.PetsAdapter;
import com.norrelio.users.domain.Pet;
import com.norrelio.util.AppRater;
import com.norrelio.util.GlideApp;
import com.norrelio.util.PrefUtil;
import com.norrelio.util.ShowCaseViewUtils;
import com.norrelio.util.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileFragment extends Fragment implements PetMvp.View {

    /**
     * Created empty in onCreate; showPets swaps in each loaded list through replaceData.
     */
    private PetsAdapter mPetsAdapter;

    private RecyclerView mPetsList;

    private PetPresenter mPetsPresenter;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Application context taken when the instance is built, so it does not depend on any one
     * activity; used for Glide, the logout intent and the error toast.
     */
    private Context mContext = NorreLioApplication.getContext();

    private ImageView noPetsIcon;

    private ImageView img_logout;

    FloatingActionButton buttonAddCaseView;

    private LinearLayoutManager lLayout;

    /**
     * Size of the last list passed to showPets. It starts at 0 and keeps its old value when
     * showEmptyState is called instead, so until a load returns pets the add button always allows
     * adding.
     */
    private int cantPets;
    /**
     * Set on a background thread from the stored firstStartProfile flag before that flag is
     * cleared. On the first run it therefore stays true for the rest of this instance, which keeps
     * the app rater off until a later instance.
     */
    public boolean isFirstStartProfile;
    /**
     * Both flags are set true in onCreate and cleared after first use in showPets, so the app
     * rater and the pet guide are each tried at most once per fragment instance.
     */
    public boolean mustShowAppRater;
    /**
     * Mirrors the hasPetEventsProfile preference read in petEventSetup; true means the pet-list
     * guide has not run yet.
     */
    public boolean hasPetEventsProfile;
    public boolean mustShowPetEventCaseUtils;

    /**
     * The same map instance goes to every loadPets call. Only setWsParams fills it, and
     * onViewCreated calls that on every view creation, restored or not.
     */
    HashMap<String, String> wsParams = new HashMap<>();

    /**
     * Shown in place of the list by hideList(true), which showEmptyState calls.
     */
    private View mEmptyView;

    // Opens the detail of the clicked pet
    private PetsAdapter.PetItemListener mItemListener = new PetsAdapter.PetItemListener() {
        @Override
        public void onPetClick(Pet pet) {
            Log.d("PROFILE", "onPetEventClick: idPet:" + pet.getIdPet());
            Intent intent = new Intent(getActivity(), PetDetail.class);
            // The boxed id is sent as a plain int extra under idPet.
            intent.putExtra("idPet", pet.getIdPet().intValue());
            startActivity(intent);
        }
    };

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mustShowAppRater = true;
        mustShowPetEventCaseUtils = true;

        // Built here rather than in onCreateView, so the adapter and presenter belong to the
        // fragment instance and outlive any one view.
        mPetsAdapter = new PetsAdapter(getActivity(), new ArrayList<Pet>(0), mItemListener, false);

        // Create the presenter
        mPetsPresenter = new PetPresenter(
                DependencyProvider.provideUsersRepository(getActivity()),
                DependencyProvider.providePetsRepository(getActivity()),
                this);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Login is checked first, before the layout is inflated.
        checkLogin(getActivity());

        view = inflater.inflate(R.layout.fragment_profile, container, false);

        noPetsIcon = (ImageView) view.findViewById(R.id.noPetsIcon);
         // Set up pets view
        mPetsList = (RecyclerView) view.findViewById(R.id.pets_list);
        mEmptyView = view.findViewById(R.id.noPets);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout_profile);

        lLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        img_logout = (ImageView) view.findViewById(R.id.img_logout);

        img_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only opens the login screen with a message that embeds the stored user name;
                // nothing is cleared here.
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("txtSlogan", getString(R.string.logout_message, PrefUtil.get().getName()));
                startActivity(intent);
            }
        });
        buttonAddCaseView = (FloatingActionButton) view.findViewById(R.id.btnAddPet);

        buttonAddCaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With n pets from the last load, the add screen opens only while n is below
                // MAX_PETS; once n reaches it, a dialog with a single accept button appears
                // instead.
                if (cantPets < NorreLioApplication.MAX_PETS) {
                    Intent intent = new Intent(getActivity(), AddPetActivity.class);
                    startActivity(intent);
                } else {
                    new MaterialDialog.Builder(getActivity())
                            .title(getString(R.string.max_pet_buy_premium, NorreLioApplication.MAX_PETS))
                            .titleColorRes(R.color.darkPrimaryColor)
                            .titleGravity(GravityEnum.CENTER)
                            .negativeText(R.string.accept)
                            .backgroundColorRes(R.color.txtColorLight)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Only dismisses the dialog
                                }
                            })
                            .build()
                            .show();
                }
            }
        });
        ImageButton imageView = (ImageButton) view.findViewById(R.id.user_profile_photo);

        // Loads the stored photo as a center-cropped bitmap, and the overridden setResource wraps
        // it in a circular RoundedBitmapDrawable instead of setting the square bitmap.
        GlideApp
                .with(mContext)
                .asBitmap()
                .load(PrefUtil.get().getPhoto())
                .centerCrop()
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });

        TextView txtUserName = (TextView) view.findViewById(R.id.user_profile_name);
        txtUserName.setText(PrefUtil.get().getName());

        setUpPetsList(lLayout);
        setUptRefreshLayout();

        // On a restored instance the list is made visible rather than the empty view;
        // onViewCreated then skips its own load and onResume fills the list.
        if (savedInstanceState!=null) {
            hideList(false);
        }

        // The first-start guide is set up only for a logged-in user.
        if (UserUtils.isLoggedIn()) {
            firstStartSetup();
        }

        return view;
    }

    /**
     * Runs the profile guide once per install. The preference is read and set to false on a
     * background thread, so the flag is cleared even if the fragment leaves before the UI-thread
     * part runs. The guide walks three targets in turn: the add button, the no-pets icon and the
     * logout image.
     */
    private void firstStartSetup () {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("CASEVIEW", "firstStartSetup: dentro de run() PROFILE");
                SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(NorreLioApplication.getContext());
                isFirstStartProfile = prefs.getBoolean("firstStartProfile", true);
                if (isFirstStartProfile && isAdded()) {
                    Log.d("CASEVIEW", "firstStartSetup: dentro de run() de UIThread PROFILE");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("firstStartProfile", false);
                    editor.apply();

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The user may have left the screen before this runs.
                            if (isAdded()) {
                                ShowCaseViewUtils.getTapSequence3(getActivity(),
                                buttonAddCaseView,getString(R.string.msg_add_pet),getString(R.string.msg_title_add_pet),
                                noPetsIcon,getString(R.string.msg_edit_pet),getString(R.string.msg_title_edit_pet),
                                img_logout,getString(R.string.msg_logout),getString(R.string.msg_title_logout)).start();
                            }
                        }
                    });

                }


            }
        }).start();

    }

    /**
     * Follows the same pattern as firstStartSetup under its own hasPetEventsProfile key. It is
     * started from showPets only after a load returns at least one pet, and all three of its steps
     * point at the pet list.
     */
    private void petEventSetup () {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("CASEVIEW", "petEventSetup: dentro de run() PROFILE");
                SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(NorreLioApplication.getContext());
                hasPetEventsProfile = prefs.getBoolean("hasPetEventsProfile", true);
                if (hasPetEventsProfile && isAdded()) {
                    Log.d("CASEVIEW", "petEventSetup: dentro de run() de UIThread PROFILE");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("hasPetEventsProfile", false);
                    editor.apply();

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                ShowCaseViewUtils.getTapSequence3(getActivity(),
                                mPetsList,getString(R.string.msg_edit_pet_profile), getString(R.string.msg_title_edit_pet_profile),
                                mPetsList,getString(R.string.msg_edit_pet_profile2), getString(R.string.msg_title_edit_petevent),
                                mPetsList,getString(R.string.msg_remember), getString(R.string.msg_title_remember)).start();
                            }
                        }
                    });

                }


            }
        }).start();

    }

    /**
     * Pull-to-refresh reuses wsParams; the spinner itself is turned on and off through
     * showLoadingState.
     */
    private void setUptRefreshLayout() {
        mSwipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getActivity(), R.color.primaryColor),
                ContextCompat.getColor(getActivity(), R.color.accentColor),
                ContextCompat.getColor(getActivity(), R.color.darkPrimaryColor)
        );
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh the list of pets
                mPetsPresenter.loadPets(wsParams);
            }
        });
    }

    /**
     * The layout manager and adapter are set before the scroll listener is added, and the listener
     * is handed the same manager, read back from the list.
     */
    private void setUpPetsList(LinearLayoutManager lLayout) {
        mPetsList.setHasFixedSize(true);
        mPetsList.setLayoutManager(lLayout);
        mPetsList.setAdapter(mPetsAdapter);

        final LinearLayoutManager mLayoutManager = (LinearLayoutManager) mPetsList.getLayoutManager();

        mPetsList.addOnScrollListener(new InfinityScrollListener(mPetsAdapter, mLayoutManager) {
            @Override
            public void onLoadMore() {
                // Reload the pets when the end of the list is reached
                Log.d("PROFILE", "onLoadMore: Petsfragment");
                // Carries no page or offset of its own; the parameters are the same as for a
                // refresh.
                mPetsPresenter.loadPets(wsParams);
            }
        });
    }

    @Override
    public void onViewCreated(View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map starts empty, so it is filled here before this load and before the one in
        // onResume.
        setWsParams();
        // On a fresh start this load is followed by the one in onResume; on a restore only
        // onResume loads.
        if (null == savedInstanceState){

            mPetsPresenter.loadPets(wsParams);

        }
    }

    public void setWsParams () {
        // Clearing first keeps the map at exactly one entry, lang, however often this runs.
        wsParams.clear();
        wsParams.put("lang", NorreLioApplication.LANG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload the list of pets every time the fragment is shown

        Log.d("DELPET", "onResume: ProfileFragment antes de loadPets");
        mPetsPresenter.loadPets(wsParams);
        // Uses the root kept from onCreateView, which the lifecycle runs before onResume.
        view.invalidate();
    }

    public void checkLogin(final Context context) {

        UserUtils.checkLogin(context, true);

    }

    private void hideList(boolean hide) {
        // The list and the empty view are always set to opposite visibilities.
        mPetsList.setVisibility(hide ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(hide ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPets(List<Pet> pets) {
        Log.d("PROFILE", "showPets cantPets=" + pets.size());
        mPetsAdapter.replaceData(pets);

        // Recorded after replaceData, so the add button checks the count just shown. With 0 pets
        // nothing below runs, and visibility is left as it was.
        cantPets = pets.size();

        if (cantPets > 0) {
            hideList(false);

            // The app rater is held back while the first-start guide is running, and runs once per
            // instance, while the fragment is attached (a load can answer after the user left).
            if (!isFirstStartProfile && mustShowAppRater && isAdded()) {
                AppRater.app_launched(getActivity());
                mustShowAppRater = false;
            }

            if (mustShowPetEventCaseUtils) {
                // The guide thread is started at most once per instance; the stored flag decides
                // whether anything is shown.
                petEventSetup();
                mustShowPetEventCaseUtils = false;
            }
        }

    }

    @Override
    public void showEmptyState() {
        hideList(true);
    }

    @Override
    public void showPetsError(String message) {
        // Uses the application context, so the toast does not need the fragment to be attached.
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoadingState(final boolean show) {
        // Before the view exists or after it is destroyed, the request is dropped; otherwise post
        // runs setRefreshing on the UI thread through the layout's queue.
        if (getView() == null) {
            return;
        }

        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(show);
            }
        });

    }
}
