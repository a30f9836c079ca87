/*
 * Shows a filterable list of exam calendar entries, with the host activity supplying the data and
 * receiving clicks. The host must implement CExamFragmentInterAction, which onAttach enforces. To
 * ask for data, the fragment sends a Message with what = 1 and reads an ArrayList back from m.obj
 * once onFragmentInteraction returns, so the host must fill it in that call. A click sends what =
 * 2 with the clicked view's tag. Each change of a category check box fetches the full list again
 * and keeps only the categories whose box is checked. A scroll callback hides the filter bar on
 * upward scrolls and shows it on downward scrolls, but only when the list is long enough.
 */
package com.jallatro.dailytestprep.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.examfunda.apex.R;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.jallatro.dailytestprep.Modal.CExamCalendarModal;
import com.jallatro.dailytestprep.View.DividerItemDecoration;
import com.jallatro.dailytestprep.View.ExamCalendarRVA;

import java.util.ArrayList;

public class ExamCalendarList extends Fragment implements View.OnClickListener
{
    /**
     * Set in onAttach and cleared in onDetach, so onClick and the filter handler work only while
     * the fragment is attached.
     */
    private CExamFragmentInterAction mListener;
    private ExamCalendarRVA adaptor;
    @Bind(R.id.objFilterView) LinearLayout mFilterView;
    @Override
    public void onClick(View v)
    {
        // The adapter is created with this fragment, and a click sends what = 2 so the host can
        // tell it apart from the what = 1 data request.
        Message m = Message.obtain();
        m.what = 2;
        m.obj = v.getTag();
        mListener.onFragmentInteraction(m);
    }

    /**
     * For a message with what = 1, the implementation is expected to put the entries in m.obj
     * before returning, because callers read it right after the call.
     */
    public interface CExamFragmentInterAction{
        void onFragmentInteraction(Message m);
    }
    public ExamCalendarList() {
    }
    public static ExamCalendarList newInstance() {
        return new ExamCalendarList();
    }

    @Bind(R.id.list)
    ObservableRecyclerView objList;
@Bind(R.id.chkMBA) AppCompatCheckBox mChkMBA;
@Bind(R.id.chkBANK) AppCompatCheckBox mChkBANK;
@Bind(R.id.chkGOVExams) AppCompatCheckBox mChkGOVExams;
@Bind(R.id.chkGATE) AppCompatCheckBox mChkGATE;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_calendar_list, container, false);

        // Must run before objList and the check boxes are used below. It also attaches the check
        // box listeners.
        ButterKnife.bind(this, view);
        adaptor = new ExamCalendarRVA(this);

        objList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        objList.addItemDecoration(new DividerItemDecoration(getContext()));
        objList.setAdapter(adaptor);
        // This is a synchronous data request. If m.obj is not an ArrayList (null included), the
        // adapter stays empty.
        Message m = Message.obtain();
        m.what=1;
        mListener.onFragmentInteraction(m);

        // The adapter is cleared first, so a recreated view does not add the entries twice.
        adaptor.clear();
        if(m.obj instanceof ArrayList) {
            adaptor.addAll((ArrayList) m.obj);
        }

        adaptor.sort();
        // The listener is already attached, so if this box was checked this call runs
        // onExamFilterChanged, which reloads without category 4. If it was already unchecked
        // nothing fires, and the unfiltered list loaded above stays. Hiding the box means the user
        // can't turn category 4 back on.
        mChkGATE.setChecked(false);
        mChkGATE.setVisibility(View.GONE);
        objList.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
            }
            @Override
            public void onDownMotionEvent() {
            }
            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                // This is last minus first visible position, so it is one less than the number of
                // visible rows. For example, rows 0–9 visible gives 9.
                LinearLayoutManager llm = (LinearLayoutManager)objList.getLayoutManager();
                int iTotalVisibleScreen = llm.findLastVisibleItemPosition() - llm.findFirstVisibleItemPosition();

                int iTotal = adaptor.getItemCount();
                // Lists with fewer than 3 items never toggle the filter bar.
                if(iTotal >= 3){
                    if(scrollState == ScrollState.UP) {
                        // The strict > here and the >= below differ only at equality. With span
                        // 10, 10 × 1.2 = 12, so 12 items show the bar on a downward scroll but do
                        // not hide it on an upward one.
                        if(iTotal > iTotalVisibleScreen*1.2){
                            // hide the filter view
                            if(mFilterView.getVisibility() != View.GONE)
                                mFilterView.setVisibility(View.GONE);

                        }
                    }else if(scrollState == ScrollState.DOWN){
                        if(iTotal >= iTotalVisibleScreen*1.2) {
                            // show the filter view
                            if (mFilterView.getVisibility() != View.VISIBLE)
                                mFilterView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
            return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement the interface, so mListener is never null while
        // the fragment is attached.
        if (context instanceof CExamFragmentInterAction) {
            mListener = (CExamFragmentInterAction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CExamFragmentInterAction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    @SuppressWarnings("unused")
    @OnCheckedChanged({R.id.chkMBA, R.id.chkBANK, R.id.chkGOVExams, R.id.chkGATE})
    void onExamFilterChanged(CompoundButton button, boolean checked)
    {
        // The handler ignores button and checked and reads all four boxes, so one method serves
        // every box.
        boolean chkMBA = mChkMBA.isChecked();
        boolean chkBANK = mChkBANK.isChecked();
        boolean chkGOVE = mChkGOVExams.isChecked();
        boolean chkGATE = mChkGATE.isChecked();

        // The full list is fetched again each time, so a box that is unchecked and then rechecked
        // brings its entries back.
        Message m = Message.obtain();
        m.what = 1;
        mListener.onFragmentInteraction(m);

        adaptor.clear();
        if(m.obj instanceof ArrayList) {
            ArrayList<CExamCalendarModal> arrList = (ArrayList)m.obj;
            for(CExamCalendarModal modal : arrList){
                // An entry is skipped only when its category is 1–4 and that category's box is
                // unchecked, and any other category is always kept. With MBA unchecked and BANK
                // checked, category 1 is dropped, while categories 2 and 5 are added.
                if (!chkMBA && modal.nProductCategoryID == 1 || !chkBANK && modal.nProductCategoryID == 2 || !chkGOVE && modal.nProductCategoryID == 3
                        || !chkGATE && modal.nProductCategoryID == 4)
                    continue;
                adaptor.add(modal);
            }

            // Sorting happens before the notify, so the RecyclerView redraws the entries already
            // in order.
            adaptor.sort();
            adaptor.notifyDataSetChanged();
        }
    }
}
