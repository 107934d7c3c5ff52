/*
 * Lets the user mark a pet's event as lost, found or up for adoption. The pet and animal ids
 * arrive as intent extras, each 0 when missing. Each of the three buttons starts
 * AddPetEventActivity with its own type constant plus those two ids, then finishes this screen.
 * All three choices show the same animal icon, found by resource name.
 */
package com.norrelio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.norrelio.application.NorreLioApplication;
import com.norrelio.petevents.AddPetEventActivity;

public class SelectPetEventTypeActivity extends AppCompatActivity {

    private int idPet;
    private int idAnimal;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        idAnimal = i.getIntExtra("idAnimal", 0);
        idPet = i.getIntExtra("idPet", 0);

        setContentView(R.layout.activity_select_peteventtype);

        ImageView icoAnimalLost = (ImageView) findViewById(R.id.icoAnimalLost);
        ImageView icoAnimalFound = (ImageView) findViewById(R.id.icoAnimalFound);
        ImageView icoAnimalAdopt = (ImageView) findViewById(R.id.icoAnimalAdopt);

        Log.d("SELECTPET", "onCreate: idAnimal=" + idAnimal + " idPet=" + idPet);

        // The name is the text of txt_icon_animal followed by the animal id, so idAnimal 3 gives
        // that text plus 3; it is looked up among drawables in the app package.
        String strImageName = getString(R.string.txt_icon_animal) + idAnimal;

        int idIcon = getResources().getIdentifier(strImageName,
                "drawable", NorreLioApplication.PACKAGE_NAME);

        // One resource id serves all three icons, so only the layout around them and their click
        // targets tell the options apart.
        icoAnimalLost.setImageDrawable(getResources().getDrawable(idIcon));
        icoAnimalFound.setImageDrawable(getResources().getDrawable(idIcon));
        icoAnimalAdopt.setImageDrawable(getResources().getDrawable(idIcon));

        setTitle(getResources().getString(R.string.title_report_event));

        LinearLayout btnPetLost = (LinearLayout) findViewById(R.id.selectPetLost);
        LinearLayout btnPetFound = (LinearLayout) findViewById(R.id.selectPetFound);
        LinearLayout btnPetAdopt = (LinearLayout) findViewById(R.id.selectPetAdopt);

        btnPetLost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SelectPetEventTypeActivity.this, AddPetEventActivity.class);
                intent.putExtra("idEventType", NorreLioApplication.TYPE_LOST);
                intent.putExtra("idAnimal", idAnimal);
                intent.putExtra("idPet", idPet);
                startActivity(intent);
                // Finishing here, as in the other two handlers, replaces this screen with the
                // event screen on the back stack.
                finish();
            }
        });

        btnPetFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SelectPetEventTypeActivity.this, AddPetEventActivity.class);
                intent.putExtra("idEventType", NorreLioApplication.TYPE_FOUND);
                intent.putExtra("idAnimal", idAnimal);
                intent.putExtra("idPet", idPet);
                startActivity(intent);
                finish();
            }
        });

        btnPetAdopt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SelectPetEventTypeActivity.this, AddPetEventActivity.class);
                intent.putExtra("idEventType", NorreLioApplication.TYPE_ADOPT);
                intent.putExtra("idAnimal", idAnimal);
                intent.putExtra("idPet", idPet);
                startActivity(intent);
                finish();
            }
        });
    }
}
