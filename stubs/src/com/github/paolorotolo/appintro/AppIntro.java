// Stand-in for AppIntro's AppIntro activity: a pager of slides over a bar with Skip and Next or
// Done, built in code. Moving onto a slide asks for the permissions set for it.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {

    private static final String PAGER_ID = "appintro_pager_id";

    private final List<Fragment> mSlides = new ArrayList<>();
    /** Permissions to ask for, by 1-based slide number. */
    private final SparseArray<String[]> mPermissions = new SparseArray<>();
    private ViewPager mPager;
    private FragmentPagerAdapter mAdapter;
    private View mSeparator;
    private LinearLayout mBar;
    private Button mSkip;
    private Button mNext;
    private Button mDone;
    private boolean mSkipShown = true;
    private boolean mProgressButtonEnabled = true;
    private boolean mSwipeLock;
    private int mCurrent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPager = new ViewPager(this) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return !mSwipeLock && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return !mSwipeLock && super.onTouchEvent(ev);
            }
        };
        // A restored activity keeps the id, so the restored slides find their container.
        mPager.setId(savedInstanceState != null
                ? savedInstanceState.getInt(PAGER_ID) : View.generateViewId());
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return mSlides.get(position);
            }

            @Override
            public int getCount() {
                return mSlides.size();
            }
        };
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment old = mSlides.get(mCurrent);
                mCurrent = position;
                updateButtons();
                String[] permissions = mPermissions.get(position + 1);
                if (permissions != null) {
                    mPermissions.remove(position + 1);
                    ActivityCompat.requestPermissions(AppIntro.this, permissions, 1);
                }
                onSlideChanged(old, mSlides.get(position));
            }
        });

        mSkip = barButton("SKIP", v -> onSkipPressed(mSlides.get(mCurrent)));
        mNext = barButton("NEXT", v -> mPager.setCurrentItem(mCurrent + 1));
        mDone = barButton("DONE", v -> onDonePressed(mSlides.get(mCurrent)));
        // The bar has no page indicator dots, unlike the library's AppIntro, which shows progress
        // between Skip and Next.
        mBar = new LinearLayout(this);
        mBar.addView(mSkip);
        mBar.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1));
        mBar.addView(mNext);
        mBar.addView(mDone);
        mSeparator = new View(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mPager, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(mSeparator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDisplayMetrics().density));
        root.addView(mBar);
        setContentView(root);
        updateButtons();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PAGER_ID, mPager.getId());
    }

    private Button barButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        return button;
    }

    /** Skip as set; Next before the last slide and Done on it, when the progress button is on. */
    private void updateButtons() {
        boolean last = mCurrent >= mSlides.size() - 1;
        mSkip.setVisibility(mSkipShown ? View.VISIBLE : View.INVISIBLE);
        mNext.setVisibility(mProgressButtonEnabled && !last ? View.VISIBLE : View.GONE);
        mDone.setVisibility(mProgressButtonEnabled && last ? View.VISIBLE : View.GONE);
    }

    public void addSlide(Fragment fragment) {
        mSlides.add(fragment);
        mAdapter.notifyDataSetChanged();
        updateButtons();
    }

    /** Asks for the permissions when the user moves onto the given 1-based slide. */
    public void askForPermissions(String[] permissions, int slideNumber) {
        mPermissions.put(slideNumber, permissions);
    }

    public void setBarColor(int color) {
        mBar.setBackgroundColor(color);
    }

    public void setSeparatorColor(int color) {
        mSeparator.setBackgroundColor(color);
    }

    public void showSkipButton(boolean show) {
        mSkipShown = show;
        updateButtons();
    }

    public void setProgressButtonEnabled(boolean enabled) {
        mProgressButtonEnabled = enabled;
        updateButtons();
    }

    /** True stops swiping between slides; the buttons still move on. */
    public void setSwipeLock(boolean lock) {
        mSwipeLock = lock;
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    }
}
