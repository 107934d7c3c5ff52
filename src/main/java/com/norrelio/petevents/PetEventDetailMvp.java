/*
 * Contract between the pet event screen and its presenter. The presenter loads, adds or updates an
 * event from a map of query parameters marked with Retrofit's QueryMap. It reports back through
 * the View's show and set methods, such as setVars, showLocation and showProgressIndicator.
 */
package com.norrelio.petevents;

import com.norrelio.petevents.domain.model.PetEvent;

import java.util.Map;

import retrofit2.http.QueryMap;

public interface PetEventDetailMvp {

    interface View {
        void showPetEventError(String msg);

        void showEmptyState();

        void setPresenter(Presenter presenter);

        void setPetEvent(PetEvent petEvent);

        void showName(String name);

        void showAge(int age);

        void showGender(int idGender);

        void showDescription(String description);

        void showBreed(int idBreed, int idAnimal);

        void showSize(int sizeAnimal);

        void showColor(int colorAnimal, int colorAnimalSecondary, int colorAnimalThird);

        void showDate(String dateAnimal);

        void showDistance(String distanceAnimal);

        void showPetStatus(int idPetStatus);

        void showImage(String animalImage, int cantImages);

        void showProgressIndicator(boolean active);

        void showPeculiarity(int peculiarity);

        void showNotesPetEvent(String notesPetEvent);

        /**
         * Passes the loaded event's ids to the view so a later save can use them.
         */
        void setVars(int idPetEvent, int idPet, int petEventStatus);

        /**
         * Longitude comes before latitude here, the reverse of showMap.
         */
        void showLocation(double longitude, double latitude, int idEventType, int idAnimal);

        void showEventType(int typePetEvent);

        void showRelated(int idEvent, int idPet, String namePet, int idEventType, int idAnimal, double longitude, double latitude, int idBreed, int color1, int color2);

        void showMap(Double latitude, Double longitude, int idAnimal, int idEventType);
    }

    interface Presenter {
        /**
         * isUpdate tells the presenter that the screen opened to edit an existing event.
         */
        void loadPetEvent(@QueryMap Map<String, String> wsParams, boolean isUpdate);
        void addPetEvent(PetEvent newPetEvent, @QueryMap Map<String, String> wsParams);
        void updPetEvent(PetEvent newPetEvent, @QueryMap Map<String, String> wsParams);
    }
}
