package com.norrelio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.colorpicker.ColorPickerPalette;
import com.android.colorpicker.ColorPickerSwatch;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.di.DependencyProvider;
import com.norrelio.users.PetDetailMvp;
import com.norrelio.users.PetDetailPresenter;
import com.norrelio.users.PetMvp;
import com.norrelio.users.PetPresenter;
import com.norrelio.users.domain.Pet;
import com.norrelio.util.DateUtils;
import com.norrelio.util.GlideApp;
import com.norrelio.util.PrefUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The pet form. With no "idPet" extra it adds a pet (POST Pets); from PetDetail's Edit ("idPet"
 * and the Parcelable "pet") it is prefilled and updates that pet (POST Pets/{id}). The photo is
 * picked and cropped in CropActivity, which hands the result back through the static fields.
 * Saving stores a photo cropped in this form in the photo store, at the file imagePath names and
 * the pet's image URLs point at, then sends the pet.
 */
public class AddPetActivity extends AppCompatActivity implements PetDetailMvp.View {

    // Written by CropActivity when a crop succeeds; imageChecked=false marks a result not shown yet.
    public static int sampleSize;
    public static Uri imageUri;
    public static Bitmap mCroppedImage;
    public static boolean imageChecked;

    private static final int REQUEST_PICK_IMAGE = 1;
    private int idPet;
    private String idUser;
    private int idPetStatus;
    private String imagePath;

    // NorreLioApplication ids in the order of the buttons of each RadioGroup.
    private int[] animals, genders, sizes, ages;
    private int[] breedIds;
    private final ArrayList<Integer> mSelectedColor = new ArrayList<>();

    private ImageView mImage;
    private EditText mName, mNotes;
    private TextView mBirthday;
    private RadioGroup mAnimal, mGender, mSize, mAge;
    private Spinner mBreed, mPeculiar;
    private ColorPickerPalette mPalette;
    private ProgressDialog pd;
    private boolean mFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pet);
        setTitle(R.string.lay_p_title);
        animals = new int[]{NorreLioApplication.ANIMAL_DOG, NorreLioApplication.ANIMAL_CAT};
        genders = new int[]{NorreLioApplication.GENDER_MALE, NorreLioApplication.GENDER_FEMALE};
        sizes = new int[]{NorreLioApplication.SIZE_SMALL, NorreLioApplication.SIZE_MEDIUM, NorreLioApplication.SIZE_BIG};
        ages = new int[]{NorreLioApplication.AGE_PUPPY, NorreLioApplication.AGE_YOUNG, NorreLioApplication.AGE_ADULT};
        mImage = findViewById(R.id.addPetImage);
        mName = findViewById(R.id.addPetName);
        mNotes = findViewById(R.id.addPetNotes);
        mBirthday = findViewById(R.id.addPetBirthday);
        mAnimal = findViewById(R.id.addPetAnimal);
        mGender = findViewById(R.id.addPetGender);
        mSize = findViewById(R.id.addPetSize);
        mAge = findViewById(R.id.addPetAge);
        mBreed = findViewById(R.id.addPetBreed);
        mPeculiar = findViewById(R.id.addPetPeculiar);
        mPalette = findViewById(R.id.addPetColors);
        // A crop left from an earlier form is not this pet's.
        imageUri = null;
        mCroppedImage = null;
        imageChecked = true;

        DateUtils.loadDatePicker(mBirthday, mBirthday, this);
        mPeculiar.setAdapter(labels(R.array.filter_peculiar));
        // The animal group has no button checked in the layout, so the first check fills the breeds.
        mAnimal.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                fillBreeds();
            }
        });
        setColorPicker();
        findViewById(R.id.addPetPickImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE);
            }
        });
        findViewById(R.id.addPetSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePet();
            }
        });

        // A new pet is the logged-in user's, at home, with an image file named once for it.
        idPetStatus = NorreLioApplication.STATUS_WITHME;
        idUser = String.valueOf(PrefUtil.get().getIdUser());
        imagePath = idUser + "_" + System.currentTimeMillis();
        // SelectPetActivity passes "idAnimal" (and "idEventType", which a pet does not carry).
        showAnimal(getIntent().getIntExtra("idAnimal", 0) == NorreLioApplication.ANIMAL_CAT
                ? NorreLioApplication.ANIMAL_CAT : NorreLioApplication.ANIMAL_DOG);
        idPet = getIntent().getIntExtra("idPet", 0);
        if (idPet > 0) {
            // The show* callbacks below fill the form; PetDetail sends no pet before its load ends.
            PetDetailPresenter presenter = new PetDetailPresenter(
                    DependencyProvider.providePetsRepository(this), this, idPet);
            Pet pet = getIntent().getParcelableExtra("pet");
            if (pet != null) {
                presenter.setPetLocal(pet);
            } else {
                presenter.loadPet(Collections.singletonMap("lang", NorreLioApplication.LANG));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CropActivity leaves either a Uri or a bitmap; the other was cleared before it started.
        if (!imageChecked) {
            if (mCroppedImage != null) {
                mImage.setImageBitmap(mCroppedImage);
            } else {
                mImage.setImageURI(imageUri);
            }
            imageChecked = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            imageUri = null;
            mCroppedImage = null;
            // CropActivity parses a String extra; a Parcelable Uri would reach it as null.
            startActivity(new Intent(this, CropActivity.class)
                    .putExtra("imageUri", data.getData().toString()));
        }
    }

    // Spinner entries of a label array without its index-0 "any" entry: position p stands for
    // index p+1 of the paired id array.
    private ArrayAdapter<String> labels(int arrayId) {
        String[] all = getResources().getStringArray(arrayId);
        return new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                Arrays.copyOfRange(all, 1, all.length));
    }

    // Spinner position of an id; the id arrays are sorted. An unknown id gives the first entry.
    private static int position(int[] ids, int id) {
        return Math.max(0, Arrays.binarySearch(ids, id) - 1);
    }

    private void fillBreeds() {
        boolean cat = checked(mAnimal, animals) == NorreLioApplication.ANIMAL_CAT;
        breedIds = cat ? NorreLioApplication.BREED_CAT_ID_ARRAY : NorreLioApplication.BREED_DOG_ID_ARRAY;
        mBreed.setAdapter(labels(cat ? R.array.filter_breed_cat : R.array.filter_breed_dog));
    }

    private static int checked(RadioGroup group, int[] values) {
        return values[group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()))];
    }

    private static void check(RadioGroup group, int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                group.check(group.getChildAt(i).getId());
            }
        }
    }

    // Tapping a colour toggles it, as in the map filter; a new one is ignored at MAX_COLORS.
    private void setColorPicker() {
        mPalette.init(2, NorreLioApplication.COLOR_ID_ARRAY.length, new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                if (mSelectedColor.contains(color)) {
                    mSelectedColor.remove(Integer.valueOf(color));
                } else if (mSelectedColor.size() < NorreLioApplication.MAX_COLORS) {
                    mSelectedColor.add(color);
                }
                mPalette.drawPalette(NorreLioApplication.COLOR_ID_ARRAYLIST, mSelectedColor);
            }
        });
        mPalette.drawPalette(NorreLioApplication.COLOR_ID_ARRAYLIST, mSelectedColor);
        mPalette.setShrinkAllColumns(true);
    }

    // The id of the i-th selected colour, or COLORID_NO_COLOR.
    private int colorId(int i) {
        return i < mSelectedColor.size() ? NorreLioApplication.COLOR_ID_ARRAY[
                NorreLioApplication.COLOR_ID_ARRAYLIST.indexOf(mSelectedColor.get(i))]
                : NorreLioApplication.COLORID_NO_COLOR;
    }

    private void savePet() {
        String name = mName.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.lay_p_error_no_name, Toast.LENGTH_LONG).show();
            return;
        }
        // A new photo gets a file name of its own, so no cached copy of the old photo shows under
        // the pet's image URLs.
        byte[] photo = croppedPhoto();
        if (photo != null) {
            imagePath = idUser + "_" + System.currentTimeMillis();
        }
        // idPet 0, not null, for a new pet: the presenter unboxes it for its analytics event.
        final Pet pet = new Pet(idPet, idUser, name,
                DateUtils.getFormattedBirthdayPet(mBirthday.getText().toString(),
                        NorreLioApplication.DATE_INPUT, NorreLioApplication.DATE_OUTPUT),
                mNotes.getText().toString(), checked(mAnimal, animals), checked(mGender, genders),
                breedIds[mBreed.getSelectedItemPosition() + 1], checked(mSize, sizes),
                checked(mAge, ages), colorId(0), colorId(1), colorId(2),
                NorreLioApplication.PECULIAR_ID_ARRAY[mPeculiar.getSelectedItemPosition() + 1],
                idPetStatus, imagePath);
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.saving));
        pd.show();
        mFailed = false;
        // A photo cropped in this form is stored first; the pet is sent once the store answers.
        if (photo != null) {
            FirebaseStorage.getInstance().getReference()
                    .child(getString(R.string.firebase_image_folder) + imagePath + getString(R.string.base_url_image_extension))
                    .putBytes(photo)
                    .addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                            sendPet(pet);
                        }
                    });
        } else {
            sendPet(pet);
        }
    }

    // The crop handed back by CropActivity as JPEG, or null when none was made in this form.
    private byte[] croppedPhoto() {
        Bitmap photo = mCroppedImage;
        if (photo == null && imageUri != null) {
            try {
                photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
            } catch (FileNotFoundException e) {
                Log.e("ADDPET", "croppedPhoto: " + imageUri, e);
            }
        }
        if (photo == null) {
            return null;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    private void sendPet(Pet pet) {
        PetMvp.Presenter presenter = new PetPresenter(DependencyProvider.provideUsersRepository(this), this);
        if (idPet > 0) {
            presenter.updPet(pet);
        } else {
            presenter.addPet(pet);
        }
    }

    // The pet to edit could not be loaded.
    @Override
    public void showEmptyState() {
        finish();
    }

    @Override
    public void setPresenter(PetDetailMvp.Presenter presenter) {
    }

    // false ends a save. updPet reports an error right after it, so the screen closes one turn
    // of the main loop later, unless showPetError came in between.
    @Override
    public void showLoadingState(boolean show) {
        if (!show) {
            pd.dismiss();
            mImage.post(new Runnable() {
                @Override
                public void run() {
                    if (!mFailed) {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void showPetError(String e) {
        mFailed = true;
        if (pd != null) pd.dismiss();
        Toast.makeText(this, e, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgressIndicator(boolean show) {
    }

    @Override
    public void showDescription(String description) {
        mNotes.setText(description);
    }

    // An empty date would make the picker's click fail, so a missing birthday keeps today's.
    @Override
    public void showDate(String date) {
        if (date != null) {
            mBirthday.setText(date);
        }
    }

    @Override
    public void showSize(int size) {
        check(mSize, sizes, size);
    }

    @Override
    public void showAnimal(int animal) {
        check(mAnimal, animals, animal);
    }

    @Override
    public void showAge(int age) {
        check(mAge, ages, age);
    }

    @Override
    public void showGender(int gender) {
        check(mGender, genders, gender);
    }

    @Override
    public void showColor(int idColor1, int idColor2, int idColor3) {
        mSelectedColor.clear();
        for (int id : new int[]{idColor1, idColor2, idColor3}) {
            if (id != NorreLioApplication.COLORID_NO_COLOR && NorreLioApplication.hashColor.containsKey(id)) {
                mSelectedColor.add(NorreLioApplication.hashColor.get(id));
            }
        }
        mPalette.drawPalette(NorreLioApplication.COLOR_ID_ARRAYLIST, mSelectedColor);
    }

    // showAnimal comes first, so the spinner already holds this animal's breeds.
    @Override
    public void showBreed(int idBreed, int idAnimal) {
        mBreed.setSelection(position(breedIds, idBreed));
    }

    @Override
    public void showPeculiarity(int idPeculiarity) {
        mPeculiar.setSelection(position(NorreLioApplication.PECULIAR_ID_ARRAY, idPeculiarity));
    }

    @Override
    public void showPetStatus(int idStatus) {
        idPetStatus = idStatus;
    }

    @Override
    public void showName(String name) {
        mName.setText(name);
    }

    // imageFilename is the pet's image file name, which an update keeps unless a new photo is cropped.
    @Override
    public void showImage(String imageFilename, String imageUrl, int cantImages) {
        imagePath = imageFilename;
        GlideApp.with(this).load(imageUrl).centerCrop().into(mImage);
    }

    @Override
    public void setPet(Pet mPet) {
        idUser = mPet.getIdUser();
    }
}
