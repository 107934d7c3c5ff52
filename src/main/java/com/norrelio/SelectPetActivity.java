/*
 * Lists the user's pets so one can be picked for a new pet event of the type given in the
 * launching intent. A click forwards the pet's id, animal and status with that event type to
 * AddPetEventActivity and closes this screen. The add button opens AddPetActivity while the loaded
 * count is below MAX_PETS. PetPresenter loads the list with a map holding only the language and
 * answers through the PetMvp.View methods, which keep cantPets current.
 */
package com.norrelio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.di.DependencyProvider;
import com.norrelio.petevents.AddPetEventActivity;
import com.norrelio.petevents.InfinityScrollListener;
import com.norrelio.users.PetMvp;
import com.norrelio.users.PetPresenter;
import com.norrelio.users.PetsAdapter;
import com.norrelio.users.domain.Pet;
import com.norrelio.util.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectPetActivity extends AppCompatActivity implements PetMvp.View {

    private PetsAdapter mPetsAdapter;

    private RecyclerView mPetsList;

    private PetPresenter mPetsPresenter;

    private LinearLayoutManager lLayout;

    private int cantPets;
    /**
     * Read from the idEventType extra in onCreate, 0 when the extra is missing. Both the pet click
     * and the add button pass it on.
     */
    private int idEventType;
    private int idAnimal;
    private int idPet;
    HashMap<String, String> wsParams = new HashMap<>();

    // Opens the new pet event screen for the clicked pet
    private PetsAdapter.PetItemListener mItemListener = new PetsAdapter.PetItemListener() {
        @Override
        public void onPetClick(Pet pet) {
            Log.d("PROFILE", "onPetEventClick: idPet:" + pet.getIdPet());
            Intent intent = new Intent(SelectPetActivity.this, AddPetEventActivity.class);
            intent.putExtra("idPet", pet.getIdPet().intValue());
            intent.putExtra("idEventType", idEventType);
            intent.putExtra("idAnimal", pet.getIdAnimal());
            intent.putExtra("idPetStatus", pet.getIdPetStatus());
            startActivity(intent);
            // Finishing removes the picker from the back stack, so going back from the event
            // screen skips it.
            finish();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login is checked before any presenter or view is set up.
        checkLogin();
        Intent i = getIntent();
        idEventType = i.getIntExtra("idEventType", 0);

        mPetsAdapter = new PetsAdapter(this, new ArrayList<Pet>(0), mItemListener, false);

        // Create the presenter
        mPetsPresenter = new PetPresenter(
                DependencyProvider.provideUsersRepository(this),
                DependencyProvider.providePetsRepository(this),
                this);

        // The layout is set after the presenter exists but before the findViewById calls below,
        // which need it.
        setContentView(R.layout.activity_select_pet);
        setTitle("");

        // Set up pets view
        mPetsList = (RecyclerView) findViewById(R.id.pets_list);

        lLayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        LinearLayout btnAddPetEvent = (LinearLayout) findViewById(R.id.btnAddPet);

        btnAddPetEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same cap as the profile screen: once cantPets is MAX_PETS or more, only the
                // dialog appears.
                if (cantPets < NorreLioApplication.MAX_PETS) {
                    Intent intent = new Intent(SelectPetActivity.this, AddPetActivity.class);
                    intent.putExtra("idEventType", idEventType);
                    intent.putExtra("idAnimal", idAnimal);
                    startActivity(intent);
                } else {
                    new MaterialDialog.Builder(SelectPetActivity.this)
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

        setUpPetsList(lLayout);

        // The params are filled right before the first load. onResume then loads again, so a fresh
        // start makes two requests.
        setWsParams();
        mPetsPresenter.loadPets(wsParams);
    }

    private void setUpPetsList(LinearLayoutManager lLayout) {
        mPetsList.setHasFixedSize(true);
        mPetsList.setLayoutManager(lLayout);
        mPetsList.setAdapter(mPetsAdapter);

        final LinearLayoutManager mLayoutManager = (LinearLayoutManager) mPetsList.getLayoutManager();

        mPetsList.addOnScrollListener(new InfinityScrollListener(mPetsAdapter, mLayoutManager) {
            @Override
            public void onLoadMore() {
                Log.d("PROFILE", "onLoadMore: Petsfragment");
            }
        });
    }

    public void setWsParams () {
        wsParams.clear();
        wsParams.put("lang", NorreLioApplication.LANG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload the list of pets every time the activity is shown
        mPetsPresenter.loadPets(wsParams);
    }

    public void checkLogin() {

        UserUtils.checkLogin(this, true);

    }

    /**
     * Only the list is toggled; there is no separate empty view to show when it is hidden.
     */
    private void hideList(boolean hide) {
        mPetsList.setVisibility(hide ? View.GONE : View.VISIBLE);

    }

    @Override
    public void showPets(List<Pet> pets) {
        Log.d("PROFILE", "showPets cant=" + pets.size());
        // Unlike the profile screen, the list is shown even when the loaded list is empty.
        cantPets = pets.size();
        mPetsAdapter.replaceData(pets);
        hideList(false);
    }

    @Override
    public void showEmptyState() {
        hideList(true);
    }

    @Override
    public void showPetsError(String message) {
        Toast.makeText(NorreLioApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoadingState(final boolean show) {
        // The loading row is looked up by id on each call and either shown or removed from the
        // layout.
        if (show) findViewById(R.id.item_loading).setVisibility(View.VISIBLE);
        else findViewById(R.id.item_loading).setVisibility(View.GONE);
    }
}
