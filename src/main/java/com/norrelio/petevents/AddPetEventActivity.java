/*
 * Screen for creating or editing a pet event from a status chosen in one of three radio groups, a
 * date, notes and a map location. onCreate reads ids from the launching intent and builds the
 * status radios and the map. For an existing event or an update it asks a PetEventDetailPresenter
 * to load data, which comes back through View callbacks such as setVars, showLocation, showDate
 * and showPetStatus. The radio listeners keep idEventType, idPetStatus and idStatus in step with
 * the selection, and tapping the map opens a pointer screen whose result moves the marker. The
 * confirm menu action may show a confirmation dialog, then savePetEvent sends an add or update
 * through a presenter, and the screen closes when the progress indicator is turned off.
 */
package com.norrelio.petevents;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.florent37.fiftyshadesof.FiftyShadesOf;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.base.Preconditions;
import com.norrelio.MapPointerAddPetEventActivity;
import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.di.DependencyProvider;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.util.DateUtils;
import com.norrelio.util.GeoLocation;
import com.norrelio.util.LocationUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AddPetEventActivity extends AppCompatActivity implements PetEventDetailMvp.View{

    /**
     * Set from the intent's "update" extra; it triggers loading in onCreate and reveals the extra
     * closing option in the visible status group.
     */
    private boolean isUpdate;
    private int idEvent;
    private int idEventType;
    private int idPet;
    private int idAnimal;
    private int idStatus;
    private int idPetStatus;
    private int idOldPetStatus;
    /**
     * Snapshot of the intent's event status taken before any radio change; choosing a non-closing
     * option copies it back into idStatus, undoing an earlier pick of a closing option.
     */
    private int idOldStatus;

    private MapView map;
    private GeoLocation location;
    private LatLng latlngPet;
    private CameraUpdate petLocation;
    /**
     * Event coordinates: they start at the device location and are replaced by a loaded event
     * (showLocation) or by the pointer screen's result, and savePetEvent sends them.
     */
    private double latitude;
    private double longitude;

    private ImageView mImageView;

    private TextView datePetEvent;
    private EditText notesPetEvent;

    protected ArrayList<Integer> mSelectedColor;

    private PetEventDetailMvp.Presenter mPetEventDetailPresenter;
    private FiftyShadesOf fiftyShadesOf;
    /**
     * Kept so showMap can pass the saved state to MapView.onCreate.
     */
    private Bundle localSavedInstanceState;
    /**
     * Created only by savePetEvent; while it is non-null, showProgressIndicator(false) treats the
     * call as the end of a save and closes the screen.
     */
    private ProgressDialog pd;

    /**
     * Query parameters shared by every presenter call from this screen; setWsParams rebuilds it.
     */
    HashMap<String, String> wsParams = new HashMap<>();

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localSavedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_addpetevent);

        Toolbar toolbarAddPetEvent = (Toolbar) findViewById(R.id.toolbarAddPetEvent);
        setSupportActionBar(toolbarAddPetEvent);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setTitle(getString(R.string.titleAddPetEvent));

        Intent petEventIntent = getIntent();
        // An id of 0 means no existing event; idStatus defaults to 1 when the extra is absent.
        idEvent = petEventIntent.getIntExtra("idEvent", 0);
        idStatus = petEventIntent.getIntExtra("idStatus", 1);
        idEventType = petEventIntent.getIntExtra("idEventType", 0);
        idAnimal = petEventIntent.getIntExtra("idAnimal", 0);
        isUpdate = petEventIntent.getBooleanExtra("update", false);
        idPet = petEventIntent.getIntExtra("idPet", 0);
        // Built as soon as idPet is known, so the map already holds it.
        setWsParams();
        idPetStatus = petEventIntent.getIntExtra("idPetStatus", NorreLioApplication.STATUS_WITHME);
        // Snapshots taken before setRadioEventType checks any button, so they hold the values the
        // screen was opened with.
        idOldStatus = idStatus;
        idOldPetStatus = idPetStatus;

        map = (MapView) findViewById(R.id.map);

        // Runs after setContentView so the MapView exists, and after localSavedInstanceState is
        // stored because showMap reads it.
        showMap();

        notesPetEvent = (EditText) findViewById(R.id.notesPetEvent);

        datePetEvent = (TextView) findViewById(R.id.datePetEvent);
        DateUtils.loadDatePicker(findViewById(R.id.linearDate), datePetEvent, this);

        // Runs before loading so the radio listeners are in place when showPetStatus later checks
        // a button.
        setRadioEventType();
        // Loads only for an existing event id or an explicit update; a new event keeps the intent
        // values and the device location.
        if(idEvent>0||isUpdate) {
            Log.d("ADDPETEVENT", "onCreate: Antes de PetDetailPresenter");
            mPetEventDetailPresenter = new PetEventDetailPresenter(
                    DependencyProvider.providePetEventsRepository(this),
                    this, null, idEvent, null);
            setPresenter(mPetEventDetailPresenter);
            // Rebuilt so the load request carries the current idPet.
            setWsParams();
            mPetEventDetailPresenter.loadPetEvent(wsParams,isUpdate);
        }
    }

    /**
     * Registers a listener on each of the three status groups, then shows only the group that
     * matches idEventType and checks its default button. The listeners come first because checking
     * a button inside a RadioGroup fires the group's listener, which sets idEventType, idPetStatus
     * and idStatus. Example: for TYPE_LOST with an incoming STATUS_STOLEN, radioPetStatus8 is
     * checked and the listener keeps STATUS_STOLEN with idStatus taken from idOldStatus. For an
     * idEventType that matches none of the three types, no visibility is changed and no button is
     * checked.
     */
    public void setRadioEventType() {
        Log.d("ADDPETEVENT", "onCreate: typePetEvent=" + idEventType);
        RadioGroup radioButtonStatusLost = (RadioGroup) findViewById(R.id.statusgrouplost);
        radioButtonStatusLost.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                Log.d("ADDPETEVENT", "onClick: statusgrouplost");
                idEventType = NorreLioApplication.TYPE_LOST;
                // Any checked id other than radioPetStatus2 and radioPetStatus8 is the closing
                // choice: pet status STATUS_JOINED and event status EVENTSTATUS_CLOSED.
                if(checkedId == R.id.radioPetStatus2){
                    idPetStatus = NorreLioApplication.STATUS_LOST;
                    idStatus = idOldStatus;
                } else if(checkedId == R.id.radioPetStatus8) {
                    idPetStatus = NorreLioApplication.STATUS_STOLEN;
                    idStatus = idOldStatus;
                } else {
                    idPetStatus = NorreLioApplication.STATUS_JOINED;
                    idStatus = NorreLioApplication.EVENTSTATUS_CLOSED;
                }
            }
        });

        RadioGroup radioButtonStatusFound = (RadioGroup) findViewById(R.id.statusgroupfound);
        radioButtonStatusFound.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                Log.d("ADDPETEVENT", "onClick: statusgroupfound");
                idEventType = NorreLioApplication.TYPE_FOUND;
                // Same pattern for found events: radioPetStatus3 and radioPetStatus6 keep the
                // original event status, and any other id closes the event as STATUS_JOINED.
                if(checkedId == R.id.radioPetStatus3){
                    idPetStatus = NorreLioApplication.STATUS_FOUND;
                    idStatus = idOldStatus;
                } else if(checkedId == R.id.radioPetStatus6) {
                    idPetStatus = NorreLioApplication.STATUS_SEEN;
                    idStatus = idOldStatus;
                } else {
                    idPetStatus = NorreLioApplication.STATUS_JOINED;
                    idStatus = NorreLioApplication.EVENTSTATUS_CLOSED;
                }
            }
        });

        RadioGroup radioButtonStatusAdopt = (RadioGroup) findViewById(R.id.statusgroupadopt);
        radioButtonStatusAdopt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                Log.d("ADDPETEVENT", "onClick: statusgroupadopt");
                idEventType = NorreLioApplication.TYPE_ADOPT;
                // For adoptions only radioPetStatus4 keeps the event open; any other checked id
                // marks the pet STATUS_ADOPTED and closes the event.
                if(checkedId == R.id.radioPetStatus4){
                    idPetStatus = NorreLioApplication.STATUS_ADOPT;
                    idStatus = idOldStatus;
                } else {
                    idPetStatus = NorreLioApplication.STATUS_ADOPTED;
                    idStatus = NorreLioApplication.EVENTSTATUS_CLOSED;
                }
            }
        });

        if(idEventType == NorreLioApplication.TYPE_LOST) {
            findViewById(R.id.statusgrouplost).setVisibility(View.VISIBLE);
            findViewById(R.id.statusgroupfound).setVisibility(View.GONE);
            findViewById(R.id.statusgroupadopt).setVisibility(View.GONE);
            // radioPetStatus5 is offered only when editing an existing event.
            if(isUpdate) {
                findViewById(R.id.radioPetStatus5).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.radioPetStatus5).setVisibility(View.GONE);
            }
            // Any incoming pet status other than STATUS_STOLEN falls back to the lost option, so
            // STATUS_WITHME, for example, becomes STATUS_LOST.
            if(idPetStatus == NorreLioApplication.STATUS_STOLEN) {
                ((RadioButton) findViewById(R.id.radioPetStatus8)).setChecked(true);
            }else {
                ((RadioButton) findViewById(R.id.radioPetStatus2)).setChecked(true);
                idPetStatus = NorreLioApplication.STATUS_LOST;
            }
        }else if(idEventType == NorreLioApplication.TYPE_FOUND) {
            findViewById(R.id.statusgrouplost).setVisibility(View.GONE);
            findViewById(R.id.statusgroupfound).setVisibility(View.VISIBLE);
            findViewById(R.id.statusgroupadopt).setVisibility(View.GONE);
            if(isUpdate) {
                findViewById(R.id.radioPetStatus5b).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.radioPetStatus5b).setVisibility(View.GONE);
            }
            // Any incoming pet status other than STATUS_SEEN falls back to STATUS_FOUND.
            if(idPetStatus == NorreLioApplication.STATUS_SEEN) {
                ((RadioButton) findViewById(R.id.radioPetStatus6)).setChecked(true);
            }else {
                ((RadioButton) findViewById(R.id.radioPetStatus3)).setChecked(true);
                idPetStatus = NorreLioApplication.STATUS_FOUND;
            }
        }else if(idEventType == NorreLioApplication.TYPE_ADOPT){
            findViewById(R.id.statusgrouplost).setVisibility(View.GONE);
            findViewById(R.id.statusgroupfound).setVisibility(View.GONE);
            findViewById(R.id.statusgroupadopt).setVisibility(View.VISIBLE);
            if(isUpdate) {
                findViewById(R.id.radioPetStatus7).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.radioPetStatus7).setVisibility(View.GONE);
            }

            ((RadioButton) findViewById(R.id.radioPetStatus4)).setChecked(true);
            idPetStatus = NorreLioApplication.STATUS_ADOPT;
        }

    }

    /**
     * Clears and refills the map so it holds exactly lang, action and the current idPet; with
     * idPet 42 it carries idPet "42".
     */
    private void setWsParams() {
        wsParams.clear();
        wsParams.put("lang", NorreLioApplication.LANG);
        wsParams.put("action", "0");
        wsParams.put("idPet", idPet + "");
    }

    /**
     * Passes the saved state to MapView.onCreate and centres on the current device location at
     * zoom level 15. Once the map is ready it places the event marker and a click handler.
     */
    public void showMap () {
        map.onCreate(localSavedInstanceState);

        location = LocationUtils.getCurrentLocation();

        latitude = location.getLatitudeInDegrees();
        longitude = location.getLongitudeInDegrees();

        latlngPet = new LatLng(latitude, longitude);
        petLocation = CameraUpdateFactory.newLatLngZoom(latlngPet, 15);

        map.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The marker drawable name joins animal and event type: idAnimal 2 with
                // idEventType 1 gives ic_mkr_2_1, which is looked up in
                // NorreLioApplication.PACKAGE_NAME.
                String stringImg = "ic_mkr_" + idAnimal + "_" + idEventType;
                int imgId = getResources().getIdentifier(stringImg, "drawable", NorreLioApplication.PACKAGE_NAME);
                googleMap.addMarker(new MarkerOptions()
                        .position(latlngPet)
                        .icon(BitmapDescriptorFactory.fromResource(imgId))
                );
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                // A tap anywhere on the map opens the pointer screen with the current coordinates
                // and marker inputs; request code 1 is matched in onActivityResult.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        Intent intent = new Intent(AddPetEventActivity.this, MapPointerAddPetEventActivity.class);
                        Log.d("ADDPETEVENT", "onClick: latitude=" + latitude + " longitude=" + longitude);
                        intent.putExtra("latPetEvent", latitude);
                        intent.putExtra("lngPetEvent", longitude);
                        intent.putExtra("idEventType", idEventType);
                        intent.putExtra("idAnimal", idAnimal);
                        startActivityForResult(intent, 1);
                    }
                });
                googleMap.animateCamera(petLocation);
            }
        });
    }
    /**
     * Redraws after latitude, longitude, idEventType or idAnimal change: it re-adds the marker and
     * click handler at the new position and animates the camera there.
     */
    public void updateMap () {
        // Also resumes the MapView, since showLocation can call this right after loading.
        map.onResume();
        latlngPet = new LatLng(latitude, longitude);
        petLocation = CameraUpdateFactory.newLatLngZoom(latlngPet, 15);

        map.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                String stringImg = "ic_mkr_" + idAnimal + "_" + idEventType;
                int imgId = getResources().getIdentifier(stringImg, "drawable", NorreLioApplication.PACKAGE_NAME);
                // Without clear the old marker would stay beside the new one.
                googleMap.clear();
                googleMap.addMarker(new MarkerOptions()
                        .position(latlngPet)
                        .icon(BitmapDescriptorFactory.fromResource(imgId))
                );
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        Intent intent = new Intent(AddPetEventActivity.this, MapPointerAddPetEventActivity.class);
                        Log.d("ADDPETEVENT", "onClick: latitude=" + latitude + " longitude=" + longitude);
                        intent.putExtra("latPetEvent", latitude);
                        intent.putExtra("lngPetEvent", longitude);
                        intent.putExtra("idEventType", idEventType);
                        intent.putExtra("idAnimal", idAnimal);
                        startActivityForResult(intent, 1);
                    }
                });
                googleMap.animateCamera(petLocation);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the host's lifecycle calls forwarded; onPause and onDestroy pass to the
        // map before the activity's own handling.
        map.onResume();
    }

    @Override
    protected void onPause() {
        map.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        map.onDestroy();
        super.onDestroy();
    }

    /**
     * Checks the notes, builds a PetEvent from the current fields and sends it. Empty notes only
     * show a toast, and nothing is sent.
     */
    private void savePetEvent() {
        String notesInsert = notesPetEvent.getText().toString();
        if (notesInsert.equals("") ){
            Toast.makeText(this, getString(R.string.error_no_notes), Toast.LENGTH_LONG).show();
        }
        else {
            // The picker's text is in DATE_INPUT form and is converted to DATE_OUTPUT for sending;
            // showDate does the reverse conversion.
            String petEventDate = DateUtils.getFormattedBirthdayPet(datePetEvent.getText().toString(),
                    NorreLioApplication.DATE_INPUT, NorreLioApplication.DATE_OUTPUT);

            PetEvent newPetEvent = new PetEvent(idEvent, idPet, idEventType, petEventDate,
                    longitude, latitude, notesInsert, idStatus, idPetStatus);

            // Stays up until the presenter turns the progress indicator off, which dismisses it
            // and leaves the screen.
            pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.sending));
            pd.show();

            PetEventDetailPresenter petEventDetailPresenter = new PetEventDetailPresenter(
                    DependencyProvider.providePetEventsRepository(this),
                    this, null, idEvent, null);

            // A nonzero id, from the intent or from setVars after loading, means update; zero
            // means a new event.
            if(idEvent != 0) {
                petEventDetailPresenter.updPetEvent(newPetEvent, wsParams);
            } else {
                petEventDetailPresenter.addPetEvent(newPetEvent, wsParams);
            }
        }
    }

    /**
     * Asks for confirmation only when the chosen pet status is STATUS_ADOPTED or STATUS_JOINED,
     * the choices that close the event. Every other status saves at once.
     */
    public void dialogConfirma() {
        int stringAdopted = 0;
        if(idPetStatus == NorreLioApplication.STATUS_ADOPTED) {
            stringAdopted = R.string.confirm_adopted;
        } else if(idPetStatus == NorreLioApplication.STATUS_JOINED){
            stringAdopted = R.string.confirm_joined;
        } else {
            savePetEvent();
            return;
        }

        new MaterialDialog.Builder(this)
                .title(stringAdopted)
                .titleColorRes(R.color.darkPrimaryColor)
                .positiveText(R.string.accept)
                .negativeText(R.string.cancel)
                .backgroundColorRes(R.color.txtColorLight)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        savePetEvent();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        //nothing - closing dialog
                    }
                })

                .build().show();


    }
    @Override
    public void showEmptyState() {}
    @Override
    public void showPetEventError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    @Override
    public void setPetEvent(PetEvent petEvent) {}
    @Override
    public void setPresenter(PetEventDetailMvp.Presenter presenter) {
        mPetEventDetailPresenter = Preconditions.checkNotNull(mPetEventDetailPresenter);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_addpet, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Confirm saves the event; the action bar's Up/Home button goes back
        if (item.getItemId() == R.id.add_pet_confirm) {
            dialogConfirma();
            return true;
        }else if (item.getItemId() == android.R.id.home) {
            // Up is handled as a back press, so it returns to the caller.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The pet-profile callbacks of the View contract have nothing to show on this screen and are
     * left empty.
     */
    @Override
    public void showName(String name) {}
    @Override
    public void showGender(int gender) {}
    @Override
    public void showAge(int age) {
    }
    @Override
    public void showDescription(String description) {
    }
    @Override
    public void showBreed(int idBreed, int idAnimal) {}
    @Override
    public void showSize(int size) {
    }
    @Override
    public void showColor(final int colorInsertAdd0, final int colorInsertAdd1, final int colorInsertAdd2) {
    }
    @Override
    public void showDate(String setDate){
        datePetEvent.setText(DateUtils.getFormattedBirthdayPet(setDate, NorreLioApplication.DATE_OUTPUT , NorreLioApplication.DATE_INPUT));
    }
    @Override
    public void showDistance(String distance) {
    }
    @Override
    public void showImage(String imagePath, int cantImages) {
    }
    /**
     * Turning on starts a shaded placeholder over addpeteventlayaout. Turning off stops it and, if
     * a save created pd, dismisses that dialog and goes back; after a plain load pd is null and
     * the screen stays open.
     */
    @Override
    public void showProgressIndicator(boolean active) {

        if(active){
            fiftyShadesOf =  FiftyShadesOf.with(this).on(R.id.addpeteventlayaout).start();
        }else {
            if(fiftyShadesOf !=null) {
                Log.d("FIFTYSHADES", "showProgressIndicator: progress stop");
                fiftyShadesOf.stop();
            }
            if(pd != null){
                pd.dismiss();
                onBackPressed();
            }
        }
    }
    @Override
    public void showPeculiarity(int peculiarity) {
    }
    @Override
    public void showRelated(int idEvent, int idPet, String namePet, int idEventType, int idAnimal, double longitude, double latitude, int idBreed, int color1, int color2) {
    }
    @Override
    public void showMap(Double latitude, Double longitude, int idAnimal, int idEventType) {
    }
    /**
     * Checks the radio that matches the loaded pet status, and the group's listener then updates
     * idEventType, idPetStatus and idStatus. STATUS_WITHME, STATUS_JOINED, STATUS_ADOPTED and any
     * other value leave the selection unchanged.
     */
    @Override
    public void showPetStatus(int idPetStatus) {
        if(idPetStatus == NorreLioApplication.STATUS_LOST){
            RadioGroup radioButtonStatus = (RadioGroup) findViewById(R.id.statusgrouplost);
            radioButtonStatus.check(R.id.radioPetStatus2);
        } else if(idPetStatus == NorreLioApplication.STATUS_STOLEN){
            RadioGroup radioButtonStatus = (RadioGroup) findViewById(R.id.statusgrouplost);
            radioButtonStatus.check(R.id.radioPetStatus8);
        } else if(idPetStatus == NorreLioApplication.STATUS_FOUND){
            RadioGroup radioButtonStatus = (RadioGroup) findViewById(R.id.statusgroupfound);
            radioButtonStatus.check(R.id.radioPetStatus3);
        } else if(idPetStatus == NorreLioApplication.STATUS_SEEN) {
            RadioGroup radioButtonStatus = (RadioGroup) findViewById(R.id.statusgroupfound);
            radioButtonStatus.check(R.id.radioPetStatus6);
        } else if(idPetStatus == NorreLioApplication.STATUS_ADOPT) {
            RadioGroup radioButtonStatus = (RadioGroup) findViewById(R.id.statusgroupadopt);
            radioButtonStatus.check(R.id.radioPetStatus4);
        }
    }
    @Override
    public void showNotesPetEvent(String notesPetEvent) {
        this.notesPetEvent.setText(notesPetEvent);
    }
    /**
     * Takes the loaded event's ids; a nonzero idPetEvent makes savePetEvent update instead of add.
     */
    @Override
    public void setVars(int idPetEvent, int idPet, int idStatus) {
        Log.d("ADDPETEVENT", "setVars: idEvent="+idPetEvent);
        this.idEvent = idPetEvent;
        this.idPet = idPet;
        this.idStatus = idStatus;
    }
    /**
     * Longitude comes before latitude in the parameters. The values replace the device location
     * and the marker inputs, and then the map is redrawn.
     */
    @Override
    public void showLocation(double longitude, double latitude, int typePetEvent, int idAnimal) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.idEventType = typePetEvent;
        this.idAnimal = idAnimal;

        updateMap();

    }
    @Override
    public void showEventType(int idEventType) {}
    /**
     * Receives the pointer screen started from a map click; a missing extra falls back to 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                latitude = data.getDoubleExtra("latitude", 0);
                longitude = data.getDoubleExtra("longitude",0);
                updateMap();

            }
        }
    }

}
