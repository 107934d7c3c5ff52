/*
 * Holds one pet event as received through Gson, with its pet, reporting user, place, date, image
 * and status fields, and carries it between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must stay in lockstep: both walk the fields in the same order,
 * writing each nullable number as a presence byte followed by its value and each string directly.
 * Several getters do more than return a field. They build image URLs, icon resource names,
 * relative dates and distances from NorreLioApplication settings and string resources, reading the
 * application context on each call.
 */
package com.norrelio.petevents.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.util.DateUtils;
import com.norrelio.util.LocationUtils;

import java.util.Locale;

/**
 * Gson fills the fields by the JSON keys in the SerializedName annotations, so renaming a Java
 * field keeps working, but changing an annotation value changes which key is read. The unannotated
 * _id is neither parsed by Gson nor written to a Parcel.
 */
public class PetEvent implements Parcelable {

    @SerializedName("idEvent")
    private Integer mIdEvent;

    @SerializedName("idPet")
    private Integer mIdPet;

    /**
     * Serves as the key into NorreLioApplication.hashEventType and as the second number in the
     * icon resource name. It has no setter, so only the constructors, Gson or the Parcel
     * constructor set it.
     */
    @SerializedName("idPetEventType")
    private Integer midPetEventType;

    @SerializedName("namePet")
    private String mNamePet;

    @SerializedName("idAge")
    private Integer mIdAge;

    @SerializedName("idGender")
    private Integer mIdGender;

    @SerializedName("idSize")
    private Integer mIdSize;

    @SerializedName("idBreed")
    private Integer mIdBreed;

    @SerializedName("petBreedName")
    private String mPetBreedName;

    @SerializedName("idColor1")
    private Integer mIdColor1;

    @SerializedName("idColor2")
    private Integer mIdColor2;

    @SerializedName("idColor3")
    private Integer mIdColor3;

    @SerializedName("idPeculiarity")
    private Integer mIdPeculiarity;

    @SerializedName("countFavPet")
    private Integer mCountFavPet;

    @SerializedName("idUser")
    private Integer mIdUser;

    @SerializedName("nameUser")
    private String mNameUser;

    @SerializedName("userPhotoUrl")
    private String mUserPhotoUrl;

    /**
     * Chooses between dog and cat text in getAnimalStr and is the first number in the icon
     * resource name. Like the event type, it has no setter.
     */
    @SerializedName("idAnimal")
    private Integer mIdAnimal;

    @SerializedName("datePetEvent")
    private String mDatePetEvent;

    /**
     * Stored as a bare name fragment. getImagePath and getImagePathThumb wrap it in base URL,
     * folder, optional prefix and extension, and neither returns it raw.
     */
    @SerializedName("imagePath")
    private String mImagePath;

    /**
     * Has no setter. It is filled only through the constructors, Gson or a Parcel.
     */
    @SerializedName("cantImages")
    private Integer mCantImages;

    @SerializedName("lngPetEvent")
    private Double mLngPetEvent;

    @SerializedName("latPetEvent")
    private Double mLatPetEvent;

    @SerializedName("notesPetEvent")
    private String mNotesPetEvent;

    @SerializedName("petEventStatus")
    private Integer mPetEventStatus;

    @SerializedName("createdPetEvent")
    private String mCreatedPetEvent;

    @SerializedName("updatedPetEvent")
    private String mUpdatedPetEvent;

    @SerializedName("petStatus")
    private Integer mPetStatus;

    @SerializedName("distance")
    private String mDistance;

    /** Sqlite id: cupboard stores a Notifications row's event as the id of its PetEvent row. */
    private Long _id;

    /**
     * Leaves every field null; Gson or the setters fill it afterwards.
     */
    public PetEvent() {

    }

    /**
     * Builds an event field by field. Mind the order: idAnimal comes third and idEventType fourth,
     * and latitude comes before longitude, unlike the shorter constructor. cantImages is a
     * primitive int, so it cannot be passed as null and is boxed into the field.
     */
    public PetEvent(Integer idEvent, Integer idPet,Integer idAnimal,Integer idEventType, String namePet,
                    Integer idAge, Integer idGender, Integer idSize, Integer idBreed, String petBreedName,
                    Integer idColor1, Integer idColor2, Integer idColor3, Integer idPeculiarity, Integer countFavPet,
                    Integer idUser, String nameUser, String userPhotoUrl, String datePetEvent, String imagePath,
                    int cantImages, Double latPetEvent, Double lngPetEvent, String notesPetEvent, Integer petEventStatus,
                    String createdPetEvent, String updatedPetEvent, Integer petStatus, String distance){

        this.mIdEvent = idEvent;

        this.mIdPet = idPet;
        this.mNamePet = namePet;
        this.mIdAge = idAge;
        this.mIdGender = idGender;
        this.mIdSize = idSize;
        this.mIdBreed = idBreed;
        this.mPetBreedName = petBreedName;
        this.mIdColor1 = idColor1;
        this.mIdColor2 = idColor2;
        this.mIdColor3 = idColor3;
        this.mIdPeculiarity = idPeculiarity;
        this.mCountFavPet = countFavPet;

        this.mIdUser = idUser;
        this.mNameUser = nameUser;
        this.mUserPhotoUrl = userPhotoUrl;


        this.mIdAnimal = idAnimal;
        this.midPetEventType = idEventType;
        this.mDatePetEvent = datePetEvent;

        this.mImagePath = imagePath;
        this.mCantImages = cantImages;

        this.mLatPetEvent = latPetEvent;
        this.mLngPetEvent = lngPetEvent;
        this.mNotesPetEvent = notesPetEvent;
        this.mPetEventStatus = petEventStatus;
        this.mCreatedPetEvent = createdPetEvent;
        this.mUpdatedPetEvent = updatedPetEvent;
        this.mPetStatus = petStatus;
        this.mDistance = distance;
    }

    /**
     * Builds an event from event-level data only. Pet, user, image and animal fields stay null, so
     * getPetEventTypeIcon would put the text null in place of the animal id. Longitude is taken
     * before latitude here.
     */
    public PetEvent(Integer idEvent, Integer idPet, Integer idEventType,
                    String datePetEvent, Double lngPetEvent, Double latPetEvent, String notesPetEvent,
                    Integer petEventStatus, Integer petStatus) {

        this.mIdEvent = idEvent;
        this.mIdPet = idPet;
        this.midPetEventType = idEventType;
        this.mDatePetEvent = datePetEvent;
        this.mLngPetEvent = lngPetEvent;
        this.mLatPetEvent = latPetEvent;
        this.mNotesPetEvent = notesPetEvent;
        this.mPetEventStatus = petEventStatus;
        this.mPetStatus = petStatus;
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them. Each nullable number is
     * preceded by a byte where 0 means null and anything else means a value follows. For example,
     * a null mIdEvent is the single byte 0, while 42 is the byte 1 then the int 42. Adding,
     * removing or reordering a field here without the same change in writeToParcel shifts every
     * later read.
     */
    protected PetEvent(Parcel in) {
        if (in.readByte() == 0) {
            mIdEvent = null;
        } else {
            mIdEvent = in.readInt();
        }
        if (in.readByte() == 0) {
            mIdAnimal = null;
        } else {
            mIdAnimal = in.readInt();
        }
        if (in.readByte() == 0) {
            midPetEventType = null;
        } else {
            midPetEventType = in.readInt();
        }
        if (in.readByte() == 0) {
            mIdPet = null;
        } else {
            mIdPet = in.readInt();
        }
        mNamePet = in.readString();
        if (in.readByte() == 0) {
            mIdAge = null;
        } else {
            mIdAge = in.readInt();
        }
        if (in.readByte() == 0) {
            mIdGender = null;
        } else {
            mIdGender = in.readInt();
        }
        if (in.readByte() == 0) {
            mIdSize = null;
        } else {
            mIdSize = in.readInt();
        }
        if (in.readByte() == 0) {
            mIdBreed = null;
        } else {
            mIdBreed = in.readInt();
        }
        mPetBreedName = in.readString();
        if (in.readByte() == 0) {
            mIdColor1 = null;
        } else {
            mIdColor1 = in.readInt();
        }
        if (in.readByte() == 0) {
            mIdColor2 = null;
        } else {
            mIdColor2 = in.readInt();
        }
        if (in.readByte() == 0) {
            mIdColor3 = null;
        } else {
            mIdColor3 = in.readInt();
        }
        if (in.readByte() == 0) {
            mIdPeculiarity = null;
        } else {
            mIdPeculiarity = in.readInt();
        }
        if (in.readByte() == 0) {
            mCountFavPet = null;
        } else {
            mCountFavPet = in.readInt();
        }
        if (in.readByte() == 0) {
            mIdUser = null;
        } else {
            mIdUser = in.readInt();
        }
        mNameUser = in.readString();
        mUserPhotoUrl = in.readString();
        mDatePetEvent = in.readString();
        mImagePath = in.readString();
        if (in.readByte() == 0) {
            mCantImages = null;
        } else {
            mCantImages = in.readInt();
        }
        if (in.readByte() == 0) {
            mLngPetEvent = null;
        } else {
            mLngPetEvent = in.readDouble();
        }
        if (in.readByte() == 0) {
            mLatPetEvent = null;
        } else {
            mLatPetEvent = in.readDouble();
        }
        mNotesPetEvent = in.readString();
        if (in.readByte() == 0) {
            mPetEventStatus = null;
        } else {
            mPetEventStatus = in.readInt();
        }
        mCreatedPetEvent = in.readString();
        mUpdatedPetEvent = in.readString();
        if (in.readByte() == 0) {
            mPetStatus = null;
        } else {
            mPetStatus = in.readInt();
        }
        mDistance= in.readString();
    }

    /**
     * Android uses this to rebuild PetEvent objects and arrays from a Parcel, such as one carried
     * in Intent extras or a Bundle.
     */
    public static final Creator<PetEvent> CREATOR = new Creator<PetEvent>() {
        @Override
        public PetEvent createFromParcel(Parcel in) {
            return new PetEvent(in);
        }

        @Override
        public PetEvent[] newArray(int size) {
            return new PetEvent[size];
        }
    };

    public Integer getIdPet() {
        return mIdPet;
    }
    public String getNamePet() {
        return mNamePet;
    }

    public Integer getIdAge() {
        return mIdAge;
    }

    public Integer getIdGender() {
        return mIdGender;
    }

    public Integer getIdSize() {
        return mIdSize;
    }

    public Integer getIdBreed() {
        return mIdBreed;
    }

    public String getBreedName() {
        return mPetBreedName;
    }

    public Integer getIdColor1() {
        return mIdColor1;
    }
    public Integer getIdColor2() {
        return mIdColor2;
    }
    public Integer getIdColor3() {
        return mIdColor3;
    }

    public Integer getIdPeculiarity() {
        return mIdPeculiarity;
    }

    public Integer getCountFavPet() {
        return mCountFavPet;
    }

    public Integer getIdUser() {
        return mIdUser;
    }

    public String getNameUser() {
        return mNameUser;
    }

    public String getUserPhotoUrl() {return mUserPhotoUrl;}

    public Integer getIdAnimal() {
        return mIdAnimal;
    }

    public Integer getIdPetEventType() {
        return midPetEventType;
    }

    /**
     * Looks up the display name by event-type id in the shared hashEventType map, so the result
     * depends on what that map was loaded with.
     */
    public String getPetEventTypeName() {
        return NorreLioApplication.hashEventType.get(getIdPetEventType());
    }

    /**
     * Fills the icon_event_type_name format string with three arguments: an optional small-icon
     * prefix, the animal id and the event type id. For example, with iconSmall false, animal 1 and
     * type 3, the arguments are no prefix, "1" and "3". String.valueOf turns a null id into the
     * text null.
     */
    public String getPetEventTypeIcon(boolean iconSmall) {
        String smallPrefix = "";
        if (iconSmall)
            smallPrefix = NorreLioApplication.getContext().getString(R.string.icon_small_prefix);
        return NorreLioApplication.getContext().getString(
                R.string.icon_event_type_name,
                smallPrefix,
                String.valueOf(getIdAnimal()),
                String.valueOf(getIdPetEventType()));
    }

    public Integer getIdEvent() {
        return mIdEvent;
    }

    public String getNotesPetEvent() {
        return mNotesPetEvent;
    }

    /**
     * Builds the full image URL by concatenating the base URL, the image folder resource, the
     * stored name and the extension resource. A null mImagePath becomes the text null inside the
     * URL.
     */
    public String getImagePath() {
        return NorreLioApplication.BASE_URL_IMAGES +
                NorreLioApplication.getContext().getString(R.string.firebase_image_folder) + mImagePath +
                NorreLioApplication.getContext().getString(R.string.base_url_image_extension);
    }

    /**
     * Works like getImagePath but uses the thumbnail folder and puts the thumb prefix resource
     * directly before the stored name.
     */
    public String getImagePathThumb() {
        return NorreLioApplication.BASE_URL_IMAGES +
                NorreLioApplication.getContext().getString(R.string.firebase_thumb_folder) +
                NorreLioApplication.getContext().getString(R.string.thumb_prefix) + mImagePath +
                NorreLioApplication.getContext().getString(R.string.base_url_image_extension);
    }

    public Integer getCantImages() {
        return mCantImages;
    }

    public Double getLngPetEvent() {
        return mLngPetEvent;
    }

    public Double getLatPetEvent() {
        return mLatPetEvent;
    }

    public String getDatePetEvent() {
        return mDatePetEvent;
    }

    public Integer getPetEventStatus() {
        return mPetEventStatus;
    }

    public String getCreatedPetEvent() {
        return mCreatedPetEvent;
    }

    public String getUpdatedPetEvent() {
        return mUpdatedPetEvent;
    }

    // The shown distance is recomputed from the current location; mDistance only tells whether to show one
    public String getDistance() {
        // Formats the kilometre distance to one decimal in the default locale, so 3.456 becomes
        // 3.5, or 3,5 where the locale uses a decimal comma. It then fills the distance resource
        // with that number and the kms unit text. The current location is fetched twice, once for
        // each coordinate.
        if (mDistance != null)
            return NorreLioApplication.getContext().getResources().
                    getString(R.string.distance,
                            String.format(Locale.getDefault(), "%.1f",
                            LocationUtils.getDistanceLocation(getLatPetEvent(), getLngPetEvent(),
                                    LocationUtils.getCurrentLocation().getLatitudeInDegrees(),
                                    LocationUtils.getCurrentLocation().getLongitudeInDegrees(),
                                    "km")),
                            NorreLioApplication.getContext().getResources().getString(R.string.kms));
        else return "";
    }

    public Integer getPetStatus() {
        return mPetStatus;
    }

    public void setIdPet(Integer idPet) {
        this.mIdPet = idPet;
    }
    public void setNamePet(String namePet) {
        this.mNamePet = namePet;
    }
    public void setIdAge(Integer idAge) {
        this.mIdAge = idAge;
    }
    public void setIdGender(Integer idGender) {
        this.mIdGender = idGender;
    }
    public void setIdSize(Integer idSize) {this.mIdSize = idSize;}
    public void setIdBreed(Integer idBreed) {
        this.mIdBreed = idBreed;
    }
    public void setPetBreedName(String petBreedName) {
        this.mPetBreedName = petBreedName;
    }
    public void setIdColor1(Integer idColor1) {this.mIdColor1 = idColor1;}
    public void setIdColor2(Integer idColor2) {this.mIdColor2 = idColor2;}
    public void setIdColor3(Integer idColor3) {this.mIdColor3 = idColor3;}
    public void setIdPeculiarity(Integer idPeculiarity) {
        this.mIdPeculiarity = idPeculiarity;
    }
    public void setCountFavPet(Integer countFavPet) {
        this.mCountFavPet = countFavPet;
    }
    public void setIdUser(Integer idUser) {this.mIdUser = idUser;}
    public void setNameUser(String nameUser) {
        this.mNameUser = nameUser;
    }
    public void setUserPhotoUrl(String userPhotoUrl) {
        this.mUserPhotoUrl = userPhotoUrl;
    }
    public void setIdEvent(Integer idEvent) {
        this.mIdEvent = idEvent;
    }
    public void setNotesPetEvent(String notesPetEvent) {
        this.mNotesPetEvent = notesPetEvent;
    }
    public void setPetEventStatus(Integer petEventStatus) {
        this.mPetEventStatus = petEventStatus;
    }
    public void setDatePetEvent(String datePetEvent) {this.mDatePetEvent = datePetEvent;}
    public void setLngPetEvent(Double lngPetEvent) {this.mLngPetEvent = lngPetEvent;}
    public void setLatPetEvent(Double latPetEvent) {this.mLatPetEvent = latPetEvent;}
    public void setImagePath(String imagePath) {this.mImagePath = imagePath;}
    public void setCreatedPetEvent(String createdPetEvent) {this.mCreatedPetEvent = createdPetEvent;}
    public void setUpdatedPetEvent(String updatedPetEvent) {this.mUpdatedPetEvent = updatedPetEvent;}
    public void setDistance(String distance) {this.mDistance= distance;}
    /**
     * Any animal id other than ANIMAL_DOG, including an unknown one, yields the cat text.
     */
    public String getAnimalStr() {
        return (getIdAnimal() == NorreLioApplication.ANIMAL_DOG ?
                NorreLioApplication.TXTANIMAL_DOG : NorreLioApplication.TXTANIMAL_CAT);
    }

    /**
     * Returns null without calling DateUtils when no date is set. Otherwise it passes the raw date
     * string and the DATE_OUTPUT format to DateUtils.getDateDiff and returns that result
     * unchanged.
     */
    public String getFormattedDatePetEvent(){
        if (mDatePetEvent == null) return null;
        return DateUtils.getDateDiff(mDatePetEvent, NorreLioApplication.DATE_OUTPUT);
    }
    /**
     * Covers only event-level fields for logging; pet, user, image and distance data are left out.
     */
    @Override
    public String toString() {
        return "idEvent=" + getIdEvent() + " idPet=" + getIdPet() + " idEventType=" +
                getIdPetEventType() + " idLocation=lat " +
                getLatPetEvent() +
                " lng " + getLngPetEvent() +
                " date=" + getDatePetEvent() + " notes=" + getNotesPetEvent() +
                " idStatus=" + getPetEventStatus();
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them: the four ids, pet name, pet
     * attributes, user, date and image strings, image count, coordinates, notes, event status,
     * timestamps, pet status and the raw distance string. _id is not written, so an event passed
     * through a Parcel comes out without its SQLite id.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mIdEvent == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdEvent);
        }
        if (mIdAnimal == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdAnimal);
        }
        if (midPetEventType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(midPetEventType);
        }
        if (mIdPet == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdPet);
        }
        dest.writeString(mNamePet);
        if (mIdAge == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdAge);
        }
        if (mIdGender == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdGender);
        }
        if (mIdSize == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdSize);
        }
        if (mIdBreed == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdBreed);
        }
        dest.writeString(mPetBreedName);
        if (mIdColor1 == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdColor1);
        }
        if (mIdColor2 == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdColor2);
        }
        if (mIdColor3 == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdColor3);
        }
        if (mIdPeculiarity == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdPeculiarity);
        }
        if (mCountFavPet == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mCountFavPet);
        }
        if (mIdUser == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdUser);
        }
        dest.writeString(mNameUser);
        dest.writeString(mUserPhotoUrl);
        dest.writeString(mDatePetEvent);
        // Only the stored name fragment is written, not the URL that getImagePath builds.
        dest.writeString(mImagePath);
        if (mCantImages == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mCantImages);
        }
        // Longitude is written before latitude, and the reader relies on that order. Both are
        // plain doubles, so a swap on one side would not fail; it would only exchange the
        // coordinates.
        if (mLngPetEvent == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(mLngPetEvent);
        }
        if (mLatPetEvent == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(mLatPetEvent);
        }
        dest.writeString(mNotesPetEvent);
        if (mPetEventStatus == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mPetEventStatus);
        }
        dest.writeString(mCreatedPetEvent);
        dest.writeString(mUpdatedPetEvent);
        if (mPetStatus == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mPetStatus);
        }
        // mDistance travels as-is, so the receiver keeps the same show-or-hide choice in
        // getDistance.
        dest.writeString(mDistance);
    }
}
