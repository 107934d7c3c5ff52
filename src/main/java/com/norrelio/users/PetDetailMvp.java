/*
 * Contract between the pet detail screen and its presenter. The presenter loads a pet with query
 * variables and pushes each field to the View through a separate call, mostly as integer ids that
 * the View turns into text. It also sends loading, progress, error and empty-state signals, and
 * setPet hands the View the whole Pet.
 */
package com.norrelio.users;

import com.norrelio.users.domain.Pet;

import java.util.Map;

import retrofit2.http.QueryMap;

public interface PetDetailMvp {

    interface View {

        void showEmptyState();

        void setPresenter(PetDetailMvp.Presenter presenter);

        void showLoadingState(boolean show);

        void showPetError(String message);

        void showProgressIndicator(boolean show);

        void showDescription(String description);

        void showDate(String date);

        void showSize(int size);

        void showAnimal(int animal);

        void showAge(int age);

        void showGender(int gender);

        void showColor(int idColor1, int idColor2, int idColor3);

        /**
         * The animal id decides which breed table the View reads the breed id from.
         */
        void showBreed(int idBreed, int idAnimal);

        void showPeculiarity(int idPeculiarity);

        void showPetStatus(int idStatus);

        void showName(String name);

        void showImage(String imageFilename, String imageUrl, int cantImages);

        void setPet(Pet mPet);
    }

    interface Presenter {

        void loadPet(@QueryMap Map<String, String> vars);

        void setPetLocal(Pet mPet);
    }
}
