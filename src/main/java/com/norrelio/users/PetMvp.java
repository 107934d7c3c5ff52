package com.norrelio.users;

import com.norrelio.users.domain.Pet;

import java.util.List;
import java.util.Map;

import retrofit2.http.QueryMap;

/**
 * This interface specifies the contract between the view and the presenter.
 */
public interface PetMvp {

    /**
     * Methods to be implemented by the View.
     */
    interface View {
        /**
         * The presenter calls this even for an empty list, then calls showEmptyState.
         */
        void showPets(List<Pet> pets);

        void showEmptyState();

        void showPetsError(String error);

        /**
         * Update the loading indicator visibility.
         *
         * @param active {@code true} to show the loading indicator, {@code false} to hide it
         */
        void showLoadingState(boolean active);

    }

    /**
     * Methods to be implemented by the Presenter.
     */
    interface Presenter {
        void loadPets(@QueryMap Map<String, String> params);

        void addPet(Pet pet);

        void updPet(Pet pet);

        /**
         * idPet selects the pet to delete; params are passed to the repository unchanged.
         */
        void delPet(int idPet, @QueryMap Map<String, String> params);
    }
}
