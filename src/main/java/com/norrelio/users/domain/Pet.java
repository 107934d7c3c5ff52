/*
 * Holds one pet record whose fields Gson fills from JSON keys, and which Android can pass between
 * components as a Parcelable. Most fields are numeric ids for animal type, gender, breed, size,
 * age, three colours, peculiarity and status, with their text meaning held elsewhere. A few
 * methods turn the stored values into things to show: an animal label, image URLs built from the
 * stored filename and app string resources, a reformatted birthday, and an event type looked up by
 * status. writeToParcel and the Parcel constructor must use the same field order, and CREATOR
 * joins them when Android rebuilds the object.
 */
package com.norrelio.users.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.util.DateUtils;

public class Pet implements Parcelable {
    @SerializedName("idPet")
    private Integer mIdPet;

    @SerializedName("Users_idUser")
    private String mIdUser;

    @SerializedName("namePet")
    private String mNamePet;

    @SerializedName("birthdayPet")
    private String mBirthdayPet;

    @SerializedName("notesPet")
    private String mNotesPet;

    @SerializedName("AnimalTypes_idAnimal")
    private Integer mIdAnimal;

    @SerializedName("PetGenders_idPetGender")
    private Integer mIdGender;

    @SerializedName("PetBreeds_idPetBreed")
    private Integer mIdBreed;

    @SerializedName("PetSizesId_idPetSizeId")
    private Integer mIdSize;

    @SerializedName("PetAges_idPetAge")
    private Integer mIdAge;

    @SerializedName("PetColors_idPetColor1")
    private Integer mIdColor1;

    @SerializedName("PetColors_idPetColor2")
    private Integer mIdColor2;

    @SerializedName("PetColors_idPetColor3")
    private Integer mIdColor3;

    @SerializedName("Peculiarities_idPeculiarity")
    private Integer mIdPeculiarity;

    @SerializedName("PetStatus_idPetStatus")
    private Integer mIdPetStatus;

    @SerializedName("imagePath")
    private String mImageFilename;

    /**
     * Stores all sixteen values exactly as given, with no checks, so any field may be null.
     */
    public Pet(Integer mIdPet, String mIdUser, String mNamePet, String mBirthdayPet, String mNotesPet, Integer mIdAnimal, Integer mIdGender, Integer mIdBreed, Integer mIdSize, Integer mIdAge, Integer mIdColor1, Integer mIdColor2, Integer mIdColor3, Integer mIdPeculiarity, Integer mIdPetStatus, String mImageFilename) {
        this.mIdPet = mIdPet;
        this.mIdUser = mIdUser;
        this.mNamePet = mNamePet;
        this.mBirthdayPet = mBirthdayPet;
        this.mNotesPet = mNotesPet;
        this.mIdAnimal = mIdAnimal;
        this.mIdGender = mIdGender;
        this.mIdBreed = mIdBreed;
        this.mIdSize = mIdSize;
        this.mIdAge = mIdAge;
        this.mIdColor1 = mIdColor1;
        this.mIdColor2 = mIdColor2;
        this.mIdColor3 = mIdColor3;
        this.mIdPeculiarity = mIdPeculiarity;
        this.mIdPetStatus = mIdPetStatus;
        this.mImageFilename = mImageFilename;
    }

    /**
     * Only the dog constant gives the dog text. Every other animal id, including ids for animals
     * that are not cats, gives the cat text.
     */
    public String getAnimalStr() {
        return (getIdAnimal() == NorreLioApplication.ANIMAL_DOG ? NorreLioApplication.TXTANIMAL_DOG : NorreLioApplication.TXTANIMAL_CAT);
    }

    public Integer getIdPet() {
        return mIdPet;
    }

    public String getIdUser() {
        return mIdUser;
    }

    public String getNamePet() {
        return mNamePet;
    }

    public String getBirthdayPet() {
        return mBirthdayPet;
    }

    public String getNotesPet() {
        return mNotesPet;
    }

    public Integer getIdAnimal() {
        return mIdAnimal;
    }

    public Integer getIdGender() {
        return mIdGender;
    }

    public Integer getIdBreed() {
        return mIdBreed;
    }

    public Integer getIdSize() {
        return mIdSize;
    }

    public Integer getIdAge() {
        return mIdAge;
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

    public Integer getIdPetStatus() {
        return mIdPetStatus;
    }

    public Integer getCantImages() {
        // por defecto devuelve 1
        return 1;
    }

    /**
     * Builds the URL by joining the base image URL, the image-folder string resource, the stored
     * filename and the extension resource. For a filename "abc", the result is base + folder +
     * "abc" + extension. A null filename is joined as the literal text "null".
     */
    public String getImagePath() {
        return NorreLioApplication.BASE_URL_IMAGES + NorreLioApplication.getContext().getString(R.string.firebase_image_folder) + mImageFilename + NorreLioApplication.getContext().getString(R.string.base_url_image_extension);
    }

    public String getImageFilename(){return mImageFilename;}

    /**
     * Same joining as getImagePath, but with the thumb folder, and with the thumb prefix resource
     * placed directly before the filename.
     */
    public String getImagePathThumb() {
        return NorreLioApplication.BASE_URL_IMAGES + NorreLioApplication.getContext().getString(R.string.firebase_thumb_folder) + NorreLioApplication.getContext().getString(R.string.thumb_prefix) + mImageFilename + NorreLioApplication.getContext().getString(R.string.base_url_image_extension);
    }

    /**
     * A null birthday is logged at debug level and gives null. Otherwise the stored string and
     * both format patterns are passed to DateUtils.
     */
    public String getFormattedBirthdayPet(String initFormat, String outFormat){
        if (mBirthdayPet == null){
            Log.d("DATEUTILS", "getFormattedBirthdayPet: null en Pet.java");
            return null;
        } else {
            return DateUtils.getFormattedBirthdayPet(mBirthdayPet,initFormat,outFormat);
        }
    }

    /**
     * The result comes from the application-wide map, keyed by this pet's status id. It changes
     * whenever that map's contents change, not only when this pet changes.
     */
    public int getPetEventType(){
        int idEventType = NorreLioApplication.hashEventTypeByPetStatus.get(getIdPetStatus());
        return idEventType;
    }

    public void setIdPet(Integer mIdPet) {
        this.mIdPet = mIdPet;
    }

    public void setIdUser(String mIdUser) {
        this.mIdUser = mIdUser;
    }

    public void setNamePet(String mNamePet) {
        this.mNamePet = mNamePet;
    }

    public void setBirthdayPet(String mBirthdayPet) {
        this.mBirthdayPet = mBirthdayPet;
    }

    public void setNotesPet(String mNotesPet) {
        this.mNotesPet = mNotesPet;
    }

    public void setIdAnimal(Integer mIdAnimal) {
        this.mIdAnimal = mIdAnimal;
    }

    public void setIdGender(Integer mIdGender) {
        this.mIdGender = mIdGender;
    }

    public void setIdBreed(Integer mIdBreed) {
        this.mIdBreed = mIdBreed;
    }

    public void setIdSize(Integer mIdSize) {
        this.mIdSize = mIdSize;
    }

    public void setIdAge(Integer mIdAge) {
        this.mIdAge = mIdAge;
    }

    public void setIdColor1(Integer mIdColor1) {
        this.mIdColor1 = mIdColor1;
    }

    public void setIdColor2(Integer mIdColor2) {
        this.mIdColor2 = mIdColor2;
    }

    public void setIdColor3(Integer mIdColor3) {
        this.mIdColor3 = mIdColor3;
    }

    public void setIdPeculiarity(Integer mIdPeculiarity) {
        this.mIdPeculiarity = mIdPeculiarity;
    }

    public void setIdPetStatus(Integer mIdPetStatus) {
        this.mIdPetStatus = mIdPetStatus;
    }

    /**
     * The argument is stored as the bare filename. getImagePath and getImagePathThumb later wrap
     * it with folder, prefix and extension.
     */
    public void setImagePath(String mImagePath) {
        this.mImageFilename = mImagePath;
    }

    /***************************************** PARCEL METHODS *****************************************/
    protected Pet(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them. A flag byte of 0 means the
        // Integer was null and no int follows. Any other byte means the next int is the value.
        if (in.readByte() == 0) {
            mIdPet = null;
        } else {
            mIdPet = in.readInt();
        }
        // Strings need no flag byte, because Parcel string reads and writes carry their own null
        // marker.
        mIdUser = in.readString();
        mNamePet = in.readString();
        mBirthdayPet = in.readString();
        mNotesPet = in.readString();
        if (in.readByte() == 0) {
            mIdAnimal = null;
        } else {
            mIdAnimal = in.readInt();
        }
        if (in.readByte() == 0) {
            mIdGender = null;
        } else {
            mIdGender = in.readInt();
        }
        if (in.readByte() == 0) {
            mIdBreed = null;
        } else {
            mIdBreed = in.readInt();
        }
        if (in.readByte() == 0) {
            mIdSize = null;
        } else {
            mIdSize = in.readInt();
        }
        if (in.readByte() == 0) {
            mIdAge = null;
        } else {
            mIdAge = in.readInt();
        }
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
            mIdPetStatus = null;
        } else {
            mIdPetStatus = in.readInt();
        }
        // The filename is read last because it is written last. Adding a field means adding it at
        // the same spot in both methods.
        mImageFilename = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Integer is written as a presence byte, then the int only if present. For example,
        // mIdPet = 7 writes byte 1 then int 7, while null writes byte 0 alone. The reader must
        // check the byte before it calls readInt, or every later field shifts.
        if (mIdPet == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdPet);
        }
        dest.writeString(mIdUser);
        dest.writeString(mNamePet);
        dest.writeString(mBirthdayPet);
        dest.writeString(mNotesPet);
        if (mIdAnimal == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdAnimal);
        }
        if (mIdGender == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdGender);
        }
        if (mIdBreed == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdBreed);
        }
        if (mIdSize == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdSize);
        }
        if (mIdAge == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdAge);
        }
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
        if (mIdPetStatus == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mIdPetStatus);
        }
        // Written last, so the Parcel constructor must read it last.
        dest.writeString(mImageFilename);
    }

    /**
     * Android looks up this static CREATOR to rebuild Pet objects from a Parcel. It calls the
     * protected Parcel constructor for single objects.
     */
    public static final Creator<Pet> CREATOR = new Creator<Pet>() {
        @Override
        public Pet createFromParcel(Parcel in) {
            return new Pet(in);
        }

        @Override
        public Pet[] newArray(int size) {
            // Returns an array of the requested size with every slot null. Android fills the slots
            // afterwards.
            return new Pet[size];
        }
    };
}
