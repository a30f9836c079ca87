/*
 * Shows a sequence of word cards, one per ViewPager page, built from the int ids passed in the
 * "Sequence" intent extra. The inner adapter creates a FlashCardWordView fragment per position and
 * keeps a map from position to the live fragment, so the activity can find the fragment on screen
 * by page number. After a swipe settles, a shuffle, an arrow tap or startup, the current fragment
 * is looked up, competeWord is called on it, and updateView refreshes the arrows, the "n of total"
 * label and the bookmark star. _currentFragment is shared by all listeners. Listeners that find it
 * null look it up again before using it.
 */
package com.jallatro.dailytestprep;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.examfunda.apex.R;
import com.squareup.picasso.Picasso;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.dailytestprep.Fragment.FlashCardWordView;
import com.jallatro.dailytestprep.Fragment.OnFragmentInteractionListener;
import com.jallatro.dailytestprep.Modal.WordModal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FlashCardsActivity extends BaseActivity implements OnFragmentInteractionListener {

    @Bind(R.id.checkboxWord)
    CheckBox checkboxWord;
    @Bind(R.id.shuffleBox)
    TextView shuffleBox;
    @Bind(R.id.bookMarkButton)
    TextView bookMarkButton;
    /**
     * Word ids in page order; pager positions index straight into this list, and shuffling
     * reorders it in place.
     */
    ArrayList<Integer> iWordIDList;
    @Bind(R.id.arrowLeft)
    TextView arrowLeft;
    @Bind(R.id.arrowRight)
    TextView arrowRight;
    @Bind(R.id.viewpager)
    ViewPager mpager;
    @Bind(R.id.viewNumbering)
    TextView viewNumbering;
    /**
     * Fragment of the page last handled; null until a lookup succeeds, and a lookup returns null
     * when the adapter has not yet recorded that page.
     */
    private FlashCardWordView _currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_cards);
        ButterKnife.bind(this);

        iWordIDList = new ArrayList<>();
        setTitle(getIntent().getStringExtra("strTitle"));
        // getIntArrayExtra returns null when the extra is absent, so the caller must supply
        // "Sequence" for the loop below to run.
        int[] Sequence = getIntent().getIntArrayExtra("Sequence");

        for (int iFlashCardID : Sequence) {
            iWordIDList.add(iFlashCardID);
        }

        // The adapter reads iWordIDList for its count and items, so the list is filled before the
        // adapter is set.
        mpager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        mpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Only acts once scrolling has stopped, when getCurrentItem holds the final page.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int pageNumber = mpager.getCurrentItem();
                    Log.i("Bookmark", "Page NO : " + pageNumber);
                    if (mpager.getAdapter() instanceof MyPagerAdapter) {
                        _currentFragment = (FlashCardWordView) ((MyPagerAdapter) mpager.getAdapter()).getFragment(pageNumber);
                        if (_currentFragment != null) {
                            _currentFragment.competeWord();
                            WordModal modal=_currentFragment.getWord();
                            updateView(pageNumber,modal);
                        }
                    }
                }
            }
        });

        checkboxWord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Falls back to a fresh lookup when no fragment has been tracked yet.
                if (_currentFragment == null && mpager != null) {
                    int pageNumber = mpager.getCurrentItem();
                    _currentFragment = (FlashCardWordView) ((MyPagerAdapter) mpager.getAdapter()).getFragment(pageNumber);
                }

                if (_currentFragment != null) {
                    _currentFragment.competeWord();
                    // A checked box hides the flip button (btnSync from BaseActivity); unchecking
                    // shows it again.
                    btnSync.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });

        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_currentFragment == null && mpager != null) {
                    int pageNumber = mpager.getCurrentItem();
                    _currentFragment = (FlashCardWordView) ((MyPagerAdapter) mpager.getAdapter()).getFragment(pageNumber);
                }

                if (_currentFragment != null) _currentFragment.flipWord();
            }
        });

        shuffleBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is shuffled and a new adapter is set, so the pages are rebuilt in the
                // new order; viewpagerPost then refreshes the header once the pager has laid out.
                Collections.shuffle(iWordIDList);
                mpager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
                viewpagerPost();
            }
        });

        bookMarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bookmarking does nothing until a current fragment is known.
                if (_currentFragment == null) {
                    return;
                }
                _currentFragment.bookmarkWordUpdate();
                // The header is redrawn after the fragment updates its word, so the star reflects
                // the new bookmark status.
                int pos = mpager.getCurrentItem();
                updateView(pos, _currentFragment.getWord());
            }
        });

        btnSync.setVisibility(View.VISIBLE);
        Picasso.with(this).load(R.drawable.flip).into(btnSync);

        if (getIntent().getBooleanExtra("bEvent", false)) {
            super.createEventActivityStart();
        }

        // Posted rather than run now, so the first page's fragment has been instantiated and
        // recorded before the lookup.
        viewpagerPost();

        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 0 this asks for item -1; the left arrow is hidden there by updateView,
                // so the tap does not normally reach this case.
                mpager.setCurrentItem(getItemNumber(-1));
                viewpagerPost();
            }
        });
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpager.setCurrentItem(getItemNumber(1));
                viewpagerPost();
            }
        });

    }

    private int getItemNumber(int offset) {
        return mpager.getCurrentItem() + offset;

    }

    /**
     * Defers the lookup to the pager's message queue so pending layout, and with it
     * instantiateItem, runs first; if the page is still not recorded, nothing is updated.
     */
    private void viewpagerPost() {
        mpager.post(new Runnable() {
            @Override
            public void run() {
                int pageNumber = mpager.getCurrentItem();
                _currentFragment = (FlashCardWordView) ((MyPagerAdapter) mpager.getAdapter()).getFragment(pageNumber);
                if(_currentFragment!=null){
                    _currentFragment.competeWord();
                    WordModal modal = _currentFragment.getWord();
                    updateView(pageNumber, modal);
                }
            }
        });
    }

    /**
     * For 5 words: page 0 hides the left arrow and shows "1 of 5"; page 4 hides the right arrow
     * and shows "5 of 5". A null modal leaves the header unchanged.
     */
    private void updateView(int pageNumber, WordModal modal) {
        if (modal != null) {
            arrowLeft.setVisibility(pageNumber == 0 ? View.INVISIBLE : View.VISIBLE);
            arrowRight.setVisibility(pageNumber == iWordIDList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            viewNumbering.setText(String.format(Locale.getDefault(), "%d of %d", (pageNumber +1),
                    iWordIDList.size()));
            // status 2 marks a bookmarked word
            if (modal.ibookmarkstatus.intValue() == 2) {
                bookMarkButton.setText(getResources().getString(R.string.fa_star));
            }else{
                bookMarkButton.setText(getResources().getString(R.string.fa_star_o));
            }
        }
    }

    @Override
    public boolean isCompleteWord() {
        // Fragments query this through OnFragmentInteractionListener; it reports the checkbox
        // state.
        return checkboxWord.isChecked();
    }

    @Override
    public void refreshFailed(@NonNull Message objMessage) {
        // Only failures tagged with arg1 9999 show their obj text in a snackbar; the rest are
        // ignored.
        if (objMessage.arg1 == 9999) {
            super.showSnackBar(objMessage.obj.toString());
        }
    }

    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds only pages that currently exist: filled on creation or restore, emptied on
         * destroy.
         */
        Map<Integer, Fragment> mPageReferenceMap = new HashMap<>();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {// prepare a page for display
            // pos is both the index into iWordIDList and the fragment's own position.
            Fragment myFragment = FlashCardWordView.newInstance(iWordIDList.get(pos), pos);
            mPageReferenceMap.put(pos, myFragment);
            return myFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Also records fragments restored from saved state, for which getItem is not called.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mPageReferenceMap.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removing the entry makes getFragment return null for a destroyed page instead of a
            // stale fragment.
            mPageReferenceMap.remove(position);
        }

        public Fragment getFragment(int key) {
            return mPageReferenceMap.get(key);
        }

        @Override
        public int getCount() {// how many pages you want to support

            // One page per word id, so updateView's last index is size - 1.
            return iWordIDList.size();
        }
    }
}
