package com.norrelio.petevents;

import com.norrelio.petevents.domain.model.PetEvent;

import java.util.Map;

import retrofit2.http.QueryMap;

/**
 * Contract between the pet event detail presenter and a screen that shows or edits one event.
 */
public interface PetEventDetailMvp {

    interface View {
        void showPetEventError(String msg);

        void showEmptyState();

        void setPresenter(Presenter presenter);

        void setPetEvent(PetEvent petEvent);

        void showName(String name);

        void showAge(int age);

        void showGender(int genderName);

        void showDescription(String description);

        void showBreed(int idAnimal, int idBreed);

        void showSize(int sizeAnimal);

        void showColor(int colorAnimal, int colorAnimalSecondary, int colorAnimalThird);

        void showDate(String dateAnimal);

        void showDistance(String distanceAnimal);

        void showPetStatus(int idPetStatus);

        void showImage(String animalImage, int idPet);

        void showProgressIndicator(boolean active);

        void showPeculiarity(int peculiarity);

        void showNotesPetEvent(String notesPetEvent);

        void setVars(int idPetEvent, int idPet, int idPetStatus);

        /**
         * Longitude comes before latitude.
         */
        void showLocation(double longitude, double latitude, int idEventType, int idPet);

        void showEventType(int typePetEvent);

        void showRelated(int idAnimal, int idPet, String imgPet, int idBreed, int gender, double latitude, double longitude, int idPetStatus, int idEventType, int idSize);

        void showMap(Double latitude, Double longitude, int idEventType, int idAnimal);
    }

    interface Presenter {
        /**
         * wsParams holds the request's query parameters; AddPetEventActivity fills in lang, action
         * and idPet.
         */
        void loadPetEvent(@QueryMap Map<String, String> wsParams, boolean isUpdate);
        void addPetEvent(PetEvent newPetEvent, @QueryMap Map<String, String> wsParams);
        /**
         * Used when the event already has a nonzero id; addPetEvent is used for id 0.
         */
        void updPetEvent(PetEvent newPetEvent, @QueryMap Map<String, String> wsParams);
    }
}
