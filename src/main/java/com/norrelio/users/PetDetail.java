/*
 * Shows one pet's details on a collapsing-toolbar screen and lets the owner edit or delete it.
 * onCreate reads idPet from the intent, builds a PetDetailPresenter and finds the views, and
 * onResume sets wsParams to the app language and asks the presenter to load the pet. The presenter
 * then fills each field through the show methods, mostly by looking ids up in the application's
 * maps. A shimmer placeholder covers the screen while loading, and the edit and delete menu items
 * appear only once a pet is set or the shimmer stops. Deleting asks for confirmation and then
 * sends the request through a separate PetPresenter.
 */
package com.norrelio.users;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.colorpicker.ColorPickerPalette;
import com.github.florent37.fiftyshadesof.FiftyShadesOf;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.common.base.Preconditions;
import com.norrelio.AddPetActivity;
import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.di.DependencyProvider;
import com.norrelio.users.domain.Pet;
import com.norrelio.util.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class PetDetail extends AppCompatActivity implements PetDetailMvp.View {

    /**
     * Assigned at construction and then passed through setPresenter, which rejects null.
     */
    private PetDetailMvp.Presenter mPetDetailPresenter;
    private View mDetailContainer;
    private ImageView mImage;
    private TextView mGender;
    private TextView mSize;
    private TextView mColor1;
    private TextView mColor2;
    private TextView mColor3;
    private TextView mAge;
    private TextView mBreed;
    private TextView mPeculiarity;
    private ViewPager mImageSlider;
    /**
     * Taken from the "idPet" extra, 0 when absent; used for the presenter, the image adapter, the
     * edit screen and the delete request.
     */
    private int idPet;
    /**
     * Null until setPet runs; it decides whether the menu items start visible and is what the edit
     * screen receives.
     */
    private Pet mPet;
    private ProgressBar mProgressView;
    private CollapsingToolbarLayout collapser;
    /**
     * Stays null until the first showProgressIndicator(true), so stopping it checks for null
     * first.
     */
    private FiftyShadesOf fiftyShadesOf;
    public static final String EXTRA_ID = "com.norrelio.extra.ID";
    /**
     * Rebuilt on each onResume and holds only the language.
     */
    HashMap<String,String> wsParams = new HashMap<>();
    /**
     * Filled each time the delete dialog is shown, with the single key "action".
     */
    HashMap<String,String> delParams = new HashMap<>();
    /**
     * Created when the delete dialog shows, shown on confirm, and dismissed by
     * showLoadingState(false).
     */
    private ProgressDialog pd;
    private ColorPickerPalette paletteColorPicker;
    private Bundle localSavedInstanceState;
    /**
     * Null until onCreateOptionsMenu runs; every use checks for this.
     */
    private Menu menu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localSavedInstanceState = savedInstanceState;
        setContentView(R.layout.pet_detail);
        mDetailContainer = findViewById(R.id.coordinatorPet);
        mProgressView = findViewById(R.id.progress_indicator);
        paletteColorPicker = findViewById(R.id.colorPickerPalette);
        usarToolbar();

        // A missing extra gives 0.
        idPet = getIntent().getIntExtra("idPet",0);
        // The presenter only gets the id here; loading starts when onResume calls loadPet.
        mPetDetailPresenter = new PetDetailPresenter(DependencyProvider.providePetsRepository(this),this,idPet);

        setPresenter(mPetDetailPresenter);
        setWsParams();
        mImageSlider = findViewById(R.id.imageSliderPet);
        mGender= findViewById(R.id.txtGender);
        mSize = findViewById(R.id.txtSize);
        mAge= findViewById(R.id.txtAge);
        mBreed= findViewById(R.id.txtBreed);
        mPeculiarity = findViewById(R.id.txtPeculiarity);
        collapser = findViewById(R.id.collapserPet);

    }

    /**
     * Clears and refills the map, so after any call it holds only "lang" mapped to the app
     * language.
     */
    private void setWsParams() {
        wsParams.clear();
        wsParams.put("lang",NorreLioApplication.LANG);
    }


    /**
     * The title is cleared so the collapsing layout's title from showName is what shows; the up
     * arrow it enables is handled as back in onOptionsItemSelected.
     */
    private void usarToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Edit and delete show once a pet has loaded: here when the load ended before the menu
     * existed, else when showProgressIndicator(false) stops a running shimmer.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_pet_detail, menu);
        // Both items stay hidden until setPet has stored a pet.
        menu.findItem(R.id.editPet).setVisible(mPet != null);
        menu.findItem(R.id.deletePet).setVisible(mPet != null);
        updateOptionsMenu();

        return true;
    }

    /**
     * Calls onPrepareOptionsMenu directly on the stored menu, and does nothing before the menu
     * exists.
     */
    private void updateOptionsMenu() {
        if(menu!=null)
            onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.editPet) {
            editPet();
            return true;
        }
        if (id == R.id.deletePet) {
            deletePet();
            return true;
        }

        // The up arrow goes back, and onBackPressed also finishes the activity.
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the id and the loaded pet to AddPetActivity; the menu item that calls this is visible
     * only after a pet is set.
     */
    private void editPet() {
        Intent intent = new Intent(this, AddPetActivity.class);
        intent.putExtra("idPet", idPet);
        intent.putExtra("pet", mPet);
        // putExtras with an empty Bundle adds no extras.
        intent.putExtras(new Bundle());
        startActivity(intent);
    }

    /**
     * Asks for confirmation before deleting; the show listener prepares the params and progress
     * dialog, and only the positive button sends the request.
     */
    private void deletePet() {
        new MaterialDialog.Builder(this)
                .title(R.string.title_del_pet)
                .titleColorRes(R.color.darkPrimaryColor)
                .positiveText(R.string.accept)
                .negativeText(R.string.cancel)
                .backgroundColorRes(R.color.txtColorLight)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // Cleared first, so showing the dialog again leaves a single "action"
                        // entry.
                        delParams.clear();
                        delParams.put("action",NorreLioApplication.getContext().getString(R.string.ws_action_del));
                        pd = new ProgressDialog(PetDetail.this);
                        pd.setMessage(getString(R.string.deleting));
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // pd was created in onShow, which runs before any button can be pressed.
                        pd.show();
                        // A fresh PetPresenter, given this activity as its view, sends the delete
                        // for idPet with delParams.
                        new PetPresenter(DependencyProvider.providePetsRepository(NorreLioApplication.getContext()),PetDetail.this)
                                .delPet(idPet,delParams);



                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .build()
                .show();
            }

    @Override
    public void showEmptyState() {
        // The whole detail container is hidden, not just its fields.
        mDetailContainer.setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(PetDetailMvp.Presenter presenter) {
        mPetDetailPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showLoadingState(boolean show) {
        // Only false acts: it dismisses pd and leaves the screen, so it needs pd, which is created
        // only by the delete dialog.
        if(!show){
            pd.dismiss();
            onBackPressed();
        }


    }

    @Override
    public void onBackPressed() {
        // finish() after super.onBackPressed() closes the activity for the up arrow and for
        // showLoadingState(false) as well.
        super.onBackPressed();
        finish();
    }

    @Override
    public void showPetError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgressIndicator(boolean show) {
        // true hides edit and delete and starts a new shimmer over the coordinator layout; false
        // stops the running shimmer and shows the items again.
        if(show) {
            if(menu!=null){
                menu.findItem(R.id.editPet).setVisible(false);
                menu.findItem(R.id.deletePet).setVisible(false);
                updateOptionsMenu();
            }
            Log.d("FIFTYSHADES", "showProgressIndicator: progress start");
            // Each true call starts a new shimmer and keeps only the newest reference.
            fiftyShadesOf = FiftyShadesOf.with(this).on(R.id.coordinatorPet).start();
        }else {
            // Stopping needs a shimmer started earlier; without one the menu is left as it is.
            if(fiftyShadesOf!= null) {
                Log.d("FIFTYSHADES", "showProgressIndicator: progress stop");
                fiftyShadesOf.stop();
                // A load can end before the menu exists (at once when offline); see onCreateOptionsMenu.
                if (menu == null) return;
                menu.findItem(R.id.editPet).setVisible(true);
                menu.findItem(R.id.deletePet).setVisible(true);
                updateOptionsMenu();
            }

        }
    }

    @Override
    public void showDescription(String description) {

    }

    @Override
    public void showSize(int size) {
        mSize.setText(NorreLioApplication.hashSize.get(size));

    }

    @Override
    public void showAnimal(int animal) {

    }

    @Override
    public void showAge(int age) {
        mAge.setText(NorreLioApplication.hashAge.get(age));
    }

    @Override
    public void showGender(int gender) {
        // The gender id must be in hashGender, since the looked-up value is upper-cased directly.
        mGender.setText(NorreLioApplication.hashGender.get(gender).toUpperCase());
    }

    /**
     * Collects up to three colours, skipping ids equal to COLORID_NO_COLOR; for example ids (5, no
     * colour, 7) give two colours, and the palette is initialised with that count of 2 and drawn
     * from the list.
     */
    @Override
    public void showColor(int idColor1, int idColor2, int idColor3) {

        ArrayList<Integer> colorArray = new ArrayList<>();
        if(idColor1!=NorreLioApplication.COLORID_NO_COLOR) {
            Log.d("ADDPET", "showColor: idColor1=" + idColor1);
            Log.d("ADDPET", "showColor: hashColor 2 is null?=" + (NorreLioApplication.hashColor.get(2)==null? "nulo":NorreLioApplication.hashColor.get(2)));
            Log.d("ADDPET", "showColor: hashcolor idcolor1=" + NorreLioApplication.hashColor.get(idColor1));
            colorArray.add(NorreLioApplication.hashColor.get(idColor1));
        }
        if(idColor2!=NorreLioApplication.COLORID_NO_COLOR) {
            Log.d("ADDPET", "showColor: idColor2=" + idColor2);
            colorArray.add(NorreLioApplication.hashColor.get(idColor2));
        }
        if(idColor3!=NorreLioApplication.COLORID_NO_COLOR) {
            Log.d("ADDPET", "showColor: idColor3=" + idColor3);
            colorArray.add(NorreLioApplication.hashColor.get(idColor3));
        }
        Log.d("ADDPET", "showColor: colorarray size="+colorArray.size());
        paletteColorPicker.init(2, colorArray.size(), null);
        paletteColorPicker.drawPalette(colorArray, new ArrayList<Integer>(), null);

    }
    @Override
    public void showBreed(int breed, int animal) {

        // Any animal id other than ANIMAL_DOG takes its breed name from the cat map.
        if(animal==NorreLioApplication.ANIMAL_DOG)
            mBreed.setText(NorreLioApplication.hashBreedDog.get(breed));
        else
            mBreed.setText(NorreLioApplication.hashBreedCat.get(breed));
    }

    @Override
    public void showPeculiarity(int idPeculiarity) {
            mPeculiarity.setText(NorreLioApplication.hashPeculiarity.get(idPeculiarity));

    }

    @Override
    public void showPetStatus(int status) {

    }

    @Override
    public void showName(String name) {
        collapser.setTitle(name);
    }


    @Override
    public void showImage(String imageFilename, String imageUrl, int cantImages) {
        // A new adapter is built for each call, bound to idPet and filled from the image URL and
        // image count.
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, idPet);
        adapter.fillAdapter(imageUrl, cantImages);
        mImageSlider.setAdapter(adapter);
    }



    @Override
    public void setPet(Pet mPetDetail) {
        // Only stores the pet; the menu reads it when it is created.
        mPet = mPetDetail;
    }

    @Override
    public void showDate(String date) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, such as on return from the edit screen; the container check
        // guards against a layout without the coordinator view.
        if(mDetailContainer!= null ) {
            setWsParams();
            mPetDetailPresenter.loadPet(wsParams);
        }
    }


}
