/*
 * Backs both the pets list screen and the pet edit screen, depending on which constructor built
 * it. loadPets refreshes the pets repository and lists the current user's pets. addPet and updPet
 * send a pet through the users repository, and delPet removes one through the pets repository.
 * Results arrive through repository callbacks, which hide the loading state and show a toast on
 * success or a generic localized error on failure, and a successful add also logs a new_pet
 * analytics event.
 */
package com.norrelio.users;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.common.base.Preconditions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.data.users.IPetsRepository;
import com.norrelio.data.users.IUsersRepository;
import com.norrelio.data.users.PetsRepository;
import com.norrelio.data.users.UsersRepository;
import com.norrelio.users.domain.Pet;
import com.norrelio.util.PrefUtil;

import java.util.List;
import java.util.Map;

import retrofit2.http.QueryMap;

/**
 * Listens to user actions from the UI, retrieves the data and updates the
 * UI as required.
 */
public class PetPresenter implements PetMvp.Presenter {

    private final PetsRepository mPetsRepository;
    private final PetMvp.View mPetsView;

    private final UsersRepository mUsersRepository;

    private final PetDetailMvp.View mPetDetailView;

    /**
     * Filled in addPet rather than the constructor and read later inside that call's success
     * callback.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Creates a presenter for the pet detail view.
     * @param usersRepository    The users repository
     * @param petDetailView      The pet detail view
      */
    public PetPresenter(UsersRepository usersRepository,
                        PetDetailMvp.View petDetailView) {
        // A presenter built this way supports only addPet and updPet, since loadPets and delPet
        // rely on the two fields left null here.
        mUsersRepository = Preconditions.checkNotNull(usersRepository);
        mPetDetailView = Preconditions.checkNotNull(petDetailView);
        mPetsRepository = null;
        mPetsView = null;
    }

    /**
     * Creates a presenter for the pets list view.
     * @param usersRepository    The users repository
     * @param petsRepository     The pets repository
     * @param petsView           The pets list view
      */
    public PetPresenter(UsersRepository usersRepository,
                        PetsRepository petsRepository,
                        PetMvp.View petsView) {
        // Only loadPets uses this combination; the detail view stays null, so the add, update and
        // delete methods need a presenter built with another constructor.
        mUsersRepository = Preconditions.checkNotNull(usersRepository);
        mPetsRepository = Preconditions.checkNotNull(petsRepository);
        mPetsView = Preconditions.checkNotNull(petsView);
        mPetDetailView = null;
    }

    /**
     * Package-private form for deletion: delPet needs exactly the pets repository and the detail
     * view. Unlike the other constructors, the detail view is stored without a null check.
     */
    PetPresenter(PetsRepository petsRepository,
                        PetDetailMvp.View petDetailView) {
        mPetsRepository = Preconditions.checkNotNull(petsRepository);
        mPetsView = null;
        mPetDetailView = petDetailView;
        mUsersRepository = null;
    }

    @Override
    public void loadPets(@QueryMap Map<String, String> params) {
        Log.d("PROFILE", "loadPets: ");
        Log.d("PROFILE", "loadPets reallyReload ");
        mPetsView.showLoadingState(true);
        mPetsRepository.refreshPets();

        mPetsRepository.getPets(PrefUtil.get().getUser(),new IPetsRepository.GetPetsCallback() {
            @Override
            public void onPetsLoaded(List<Pet> pets) {
                mPetsView.showLoadingState(false);
                processPets(pets);
            }

            @Override
            public void onDataNotAvailable(String error) {
                mPetsView.showLoadingState(false);
                // A null error only hides the loading state and shows no message.
                if(error != null)
                    mPetsView.showPetsError(error);
            }

            @Override
            public void onSuccess() {
            }
        },params);
    }

    private void processPets(List<Pet> pets) {
        // An empty list is still passed to showPets first, then showEmptyState is called in
        // addition; a non-empty list gets showPets alone.
        if (pets.isEmpty()) {
            Log.d("PROFILE", "processPets: Empty");
            // Show a message indicating there are no pets for show
            mPetsView.showPets(pets);
            mPetsView.showEmptyState();
        } else {
            // Show the list of pets
            mPetsView.showPets(pets);
        }
    }

    @Override
    public void addPet(final Pet pet) {
        // The analytics instance is obtained from the Facebook SDK's application context and kept
        // in the field because the success callback reads it later.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(FacebookSdk.getApplicationContext());
        mUsersRepository.addPet(PrefUtil.get().getUser(), pet, new IUsersRepository.OnAuthenticateListener() {
            @Override
            public void onSuccess(String idPet) {
                Log.d("ADDPET", "onSuccess: IdPet: " + idPet);
                mPetDetailView.showLoadingState(false);
                Toast.makeText(NorreLioApplication.getContext(), R.string.addSuccess, Toast.LENGTH_SHORT).show();
                Bundle bundle = new Bundle();
                // The event bundle is built from the submitted pet, not from the idPet string
                // returned in the callback, so id_pet holds whatever id the pet carried before
                // saving.
                bundle.putInt("id_animal", pet.getIdAnimal());
                bundle.putInt("id_pet", pet.getIdPet());
                bundle.putString("id_user", pet.getIdUser());
                mFirebaseAnalytics.logEvent("new_pet", bundle);
            }

            @Override
            public void onSuccessFav(FavPresenter.FavResponse response) {

            }

            @Override
            public void onError(String error) {
                Log.d("ADDPET", "onError: mPetParams.idAnimal=" + pet.getIdAnimal());
                Log.d("ADDPET", "onError: mPetParams.idUser=" + pet.getIdUser());
                Log.d("ADDPET", "onError: error=" + error);
                // The raw error goes only to the log; the user sees the generic error_action
                // string.
                mPetDetailView.showPetError(NorreLioApplication.getContext().getString(R.string.error_action));
            }
        });
    }
    @Override
    public void updPet(final Pet pet) {
        mPetDetailView.showLoadingState(true);
        // The pet id is sent both as its own argument and inside the pet object.
        mUsersRepository.updPet(PrefUtil.get().getUser(), pet.getIdPet(), pet, new IUsersRepository.OnAuthenticateListener() {
            @Override
            public void onSuccess(String idPet) {
                Log.d("ADDPET", "onSuccess: IdPet: " + idPet);
                mPetDetailView.showLoadingState(false);
                // A successful update shows the same addSuccess message as an add.
                Toast.makeText(NorreLioApplication.getContext(), R.string.addSuccess, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccessFav(FavPresenter.FavResponse favResponse) {

            }

            @Override
            public void onError(String error) {
                Log.d("ADDPET", "onError: mPetParams.idAnimal=" + pet.getIdAnimal());
                Log.d("ADDPET", "onError: mPetParams.idUser=" + pet.getIdUser());
                Log.d("ADDPET", "onError: error=" + error);
                mPetDetailView.showLoadingState(false);
                mPetDetailView.showPetError(NorreLioApplication.getContext().getString(R.string.error_action));
            }

        });
    }

    /**
     * Inner, non-static class that wraps a single message string, so creating one needs an
     * enclosing PetPresenter.
     */
    public class PetResponse {
        String message;

        public PetResponse(String s) {
            message = s;
        }
    }

    @Override
    public void delPet(final int idPet,Map<String, String> params) {
        mPetDetailView.showLoadingState(true);
        // The delete result comes through the pet-list callback type: onSuccess marks completion,
        // onDataNotAvailable marks failure, and the list callback is left empty.
        mPetsRepository.delPet(PrefUtil.get().getUser(), idPet,params, new IPetsRepository.GetPetsCallback() {
            @Override
            public void onSuccess() {
                Log.d("DELPET", "onSuccess: IdPet: " + idPet);
                mPetDetailView.showLoadingState(false);
                Toast.makeText(NorreLioApplication.getContext(), R.string.deleteSuccess, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPetsLoaded(List<Pet> pets) {

            }

            @Override
            public void onDataNotAvailable(String error) {
                Log.d("DELPET", "onError: idPet=" + idPet);
                Log.d("DELPET", "onError: error=" + error);
                // Loading is hidden before the error is shown, matching the success path, so the
                // indicator never stays on after a failed delete.
                mPetDetailView.showLoadingState(false);
                mPetDetailView.showPetError(NorreLioApplication.getContext().getString(R.string.error_action));
            }

        });
    }
}
