/*
 * Shows a five-slide introduction, asks for fine location permission, and then hands over to the
 * next screen. onCreate builds each slide through createSliderPage and adds them in order. The
 * Done button, the Skip button and a slide change with no new slide each finish the intro and call
 * showNextActivity. That method sets the current location and then runs the login check. Back is
 * swallowed, so these three handlers are the ones that move the user on.
 */
package com.norrelio;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntro2Fragment;
import com.github.paolorotolo.appintro.model.SliderPage;
import com.norrelio.util.LocationUtils;
import com.norrelio.util.UserUtils;

/**
 * This activity shows different slides explaining the usage of the app.
 */
public class IntroActivity extends AppIntro {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SliderPage sliderPage = null;
        sliderPage = createSliderPage(getString(R.string.dialog_intro1_title), getString(R.string.dialog_intro1), R.drawable.intro1, ContextCompat.getColor(getApplicationContext(), R.color.firstColorSlide));
        addSlide(AppIntro2Fragment.newInstance(sliderPage));
        sliderPage = createSliderPage(getString(R.string.dialog_intro2_title), getString(R.string.dialog_intro2), R.drawable.intro2, ContextCompat.getColor(getApplicationContext(), R.color.secondColorSlide));
        addSlide(AppIntro2Fragment.newInstance(sliderPage));
        sliderPage = createSliderPage(getString(R.string.dialog_intro3_title), getString(R.string.dialog_intro3), R.drawable.intro3, ContextCompat.getColor(getApplicationContext(), R.color.secondColorSlide));
        addSlide(AppIntro2Fragment.newInstance(sliderPage));
        sliderPage = createSliderPage(getString(R.string.dialog_intro4_title), getString(R.string.dialog_intro4), R.drawable.intro4, ContextCompat.getColor(getApplicationContext(), R.color.thirdColorSlide));
        addSlide(AppIntro2Fragment.newInstance(sliderPage));
        //Details of the app usage with maps
        sliderPage = createSliderPage(getString(R.string.dialog_why_install_title), getString(R.string.dialog_why_install), R.drawable.intro_map, ContextCompat.getColor(getApplicationContext(), R.color.fourthColorSlide));
        addSlide(AppIntro2Fragment.newInstance(sliderPage));
        // The second argument is the slide number at which AppIntro asks for the permission, here
        // the fifth, which is the map slide added just above.
        askForPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 5);

        setBarColor(ContextCompat.getColor(getApplicationContext(), R.color.darkPrimaryColor));
        setSeparatorColor(ContextCompat.getColor(getApplicationContext(), R.color.accentColor));

        // Hide Skip button, show Done button.
        showSkipButton(false);
        setProgressButtonEnabled(true);
        // Allow swiping between slides.
        setSwipeLock(false);
    }

    /**
     * Packs one slide's title, description, drawable resource id and background color into a
     * SliderPage for AppIntro2Fragment.newInstance.
     */
    private SliderPage createSliderPage(String title, String description, int image, int backgroundColor) {
        SliderPage sliderPage = new SliderPage();
        sliderPage.setTitle(title);
        sliderPage.setDescription(description);
        sliderPage.setImageDrawable(image);
        sliderPage.setBgColor(backgroundColor);
        return sliderPage;
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // The skip button is hidden in onCreate, but this handler still ends the intro the same
        // way as Done.
        super.onSkipPressed(currentFragment);
        // Do something when users tap on Skip button.
        finish();
        Log.d("CASEVIEW", "onSkipPressed: ");
        showNextActivity();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // Do something when users tap on Done button.
        finish();
        Log.d("CASEVIEW", "onDonePressed: ");
        // finish only schedules the close, so this activity can still serve as the context passed
        // to checkLogin.
        showNextActivity();
    }

    private void showNextActivity() {
        // The location is set first, then the login check runs with this activity as context and
        // false as its flag.
        LocationUtils.setCurrentLocation();
        UserUtils.checkLogin(this, false);
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
        // Leaving the last slide ends the intro.
        if (newFragment == null) {
            finish();
            Log.d("CASEVIEW", "onSlideChanged: ");
            showNextActivity();
        }
    }

    /**
     * Leaving out the call to super keeps the back key from closing the intro, so only the
     * finishing handlers above can leave it.
     */
    @Override
    public void onBackPressed() {
        // Back is disabled during the intro.
    }
}
