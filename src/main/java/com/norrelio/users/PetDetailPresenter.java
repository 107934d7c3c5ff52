/*
 * Drives the pet detail screen. loadPet fetches one pet for the current user by the id fixed at
 * construction and pushes its fields to the view. setPetLocal sends a pet the caller already holds
 * through the same showPet path, with no fetch. The repository answers through callbacks, so the
 * progress indicator is switched on before the request and switched off again in both the loaded
 * and the failure callback.
 */
package com.norrelio.users;

import android.util.Log;

import com.google.common.base.Preconditions;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.data.users.IPetsRepository;
import com.norrelio.data.users.PetsRepository;
import com.norrelio.users.domain.Pet;
import com.norrelio.util.PrefUtil;

import java.util.List;
import java.util.Map;

import retrofit2.http.QueryMap;

/**
 * Listens to user actions from the UI, retrieves the data and updates the
 * UI as required.
 */
public class PetDetailPresenter implements PetDetailMvp.Presenter {

    private final PetsRepository mPetsRepository;

    private final PetDetailMvp.View mPetDetailView;

    private Map<String, String> mParams;
    /**
     * Id of the pet to fetch, set once in the constructor; zero means no pet is selected, so
     * loadPet shows the empty state and never calls the repository.
     */
    private int mPetId;

    /**
     * Creates a presenter for the pet detail view.
     *
     * @param petDetailView      The pet detail view
     */
    public PetDetailPresenter(PetsRepository petsRepository,
                              PetDetailMvp.View petDetailView,
                              int idPet) {
        mPetId = idPet;
        mPetsRepository = Preconditions.checkNotNull(petsRepository);
        mPetDetailView = Preconditions.checkNotNull(petDetailView);
    }

    @Override
    public void loadPet(@QueryMap Map<String, String> params) {
        Log.d("markers", "loadPetEvents: ");
        if (mPetId == 0){
            mPetDetailView.showEmptyState();
            return;
        }
        mPetDetailView.showProgressIndicator(true);
        Log.d("markers", "loadPetEvents reallyReload ");
        // The query params are forwarded with the current user from PrefUtil and mPetId; the
        // result arrives as a list even though a single pet is requested.
        mPetsRepository.getPetById(PrefUtil.get().getUser(),new IPetsRepository.GetPetsCallback() {
            @Override
            public void onPetsLoaded(List<Pet> pets) {
                mPetDetailView.showProgressIndicator(false);
                // Only the first pet of the returned list is displayed; any further entries are
                // ignored.
                processPets(pets.get(0));
            }

            @Override
            public void onDataNotAvailable(String error) {
                mPetDetailView.showProgressIndicator(false);
                // On failure the view gets both the empty state and the error text, so the screen
                // shows why it is blank.
                mPetDetailView.showEmptyState();
                mPetDetailView.showPetError(error);
            }

            @Override
            public void onSuccess() {
            }
        },mPetId,params);
    }

    private void processPets(Pet pet) {
        showPet(pet);
    }

    //muestro una mascota pasada directamente, no la traigo de la db
    @Override
    public void setPetLocal(Pet pet) {
        showPet(pet);
    }

    /**
     * Pushes every displayed field to the view and finally hands the whole pet to setPet. The
     * birthday is reformatted from the application's input date pattern to its output pattern,
     * breed is shown together with the animal id, and all three color ids go in one call.
     */
    private void showPet(Pet pet){
        mPetDetailView.showImage(pet.getImageFilename(),pet.getImagePath(),pet.getCantImages());
        mPetDetailView.showDate(pet.getFormattedBirthdayPet(NorreLioApplication.DATE_OUTPUT,NorreLioApplication.DATE_INPUT));
        mPetDetailView.showName(pet.getNamePet());
        mPetDetailView.showDescription(pet.getNotesPet());
        mPetDetailView.showAnimal(pet.getIdAnimal());
        mPetDetailView.showGender(pet.getIdGender());
        mPetDetailView.showSize(pet.getIdSize());
        mPetDetailView.showAge(pet.getIdAge());
        mPetDetailView.showBreed(pet.getIdBreed(),pet.getIdAnimal());
        mPetDetailView.showColor(pet.getIdColor1(),pet.getIdColor2(),pet.getIdColor3());
        mPetDetailView.showPeculiarity(pet.getIdPeculiarity());
        mPetDetailView.showPetStatus(pet.getIdPetStatus());
        mPetDetailView.setPet(pet);
    }
}
