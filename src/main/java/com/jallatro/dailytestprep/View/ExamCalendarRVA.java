/*
 * Adapter that shows exam-calendar entries as rows with a title, three formatted dates and an
 * optional details button. Callers fill the list with add or addAll, may sort it by exam name, and
 * must notify the adapter themselves, since none of these methods do. Rows whose entry has an exam
 * file name get a clickable row and button, each tagged with that file name, so the one shared
 * listener can tell which exam was tapped.
 */
package com.jallatro.dailytestprep.View;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.examfunda.apex.R;
import com.jallatro.dailytestprep.Modal.CExamCalendarModal;
import com.utils.CDateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ExamCalendarRVA extends RecyclerView.Adapter<ExamCalendarRVA.ExamCalendarVH> {
    /**
     * The adapter's own list; addAll copies element references from the caller's list into it
     * instead of adopting that list.
     */
    ArrayList<CExamCalendarModal> arrModal=new ArrayList<>();
    /**
     * One listener shared by every row and details button; it receives the clicked view, whose tag
     * holds the exam file name.
     */
    private final View.OnClickListener onClickListener;

    public ExamCalendarRVA(View.OnClickListener onClickListener)
    {
        this.onClickListener=onClickListener;
    }


    public void addAll(ArrayList<CExamCalendarModal> arrModal)
    {
        this.arrModal.addAll(arrModal);
    }

    @Override
    public ExamCalendarVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_exam_calendar_view, parent, false);
        // Return a new holder instance
        ExamCalendarVH vh = new ExamCalendarVH(v);
        return  vh;
    }

    @Override
    public void onBindViewHolder(ExamCalendarVH holder, int position) {
        holder.bind(arrModal.get(position));
    }

    @Override
    public int getItemCount() {
        return arrModal.size();
    }

    public void clear() {
        arrModal.clear();
    }

    public void add(CExamCalendarModal cExamCalendarModal) {
        arrModal.add(cExamCalendarModal);
    }

    /**
     * Sorts in place by exam name with String.compareTo, which is case-sensitive, so every
     * uppercase initial sorts before any lowercase one, e.g. 'UPSC' comes before 'ssc'.
     */
    public void sort() {
        Collections.sort(arrModal, new Comparator<CExamCalendarModal>() {
            @Override
            public int compare(CExamCalendarModal lhs, CExamCalendarModal rhs) {
                return lhs.nvcExamName.compareTo(rhs.nvcExamName);
            }
        });    }

    class ExamCalendarVH extends RecyclerView.ViewHolder {

        AppCompatTextView strTitleView ;
        AppCompatTextView strExamFormStart;
        AppCompatTextView strExamFormEnds ;
        AppCompatTextView strExamDate;
        AppCompatTextView btnExamDetails;

        public ExamCalendarVH(View itemView) {
            super(itemView);

            strTitleView = (AppCompatTextView) itemView.findViewById(R.id.strTitleView);
            strExamFormStart = (AppCompatTextView) itemView.findViewById(R.id.strExamFormStart);
            strExamFormEnds = (AppCompatTextView) itemView.findViewById(R.id.strExamFormEnds);
            strExamDate = (AppCompatTextView) itemView.findViewById(R.id.strExamDate);
            btnExamDetails = (AppCompatTextView) itemView.findViewById(R.id.btnExamDetails);
        }

        void bind(CExamCalendarModal ecvModal) {
            // Predicted entries get an asterisk, e.g. 'CAT' with bPredicted true shows as 'CAT*'.
            strTitleView.setText(String.format("%s%s",ecvModal.nvcExamName,ecvModal.bPredicted?"*":""));
            strExamFormStart.setText(CDateUtils.StringfyTOD_DDMMMYYYY_FORMAT(ecvModal.dtFormSaleStartDate));
            strExamFormEnds.setText(CDateUtils.StringfyTOD_DDMMMYYYY_FORMAT(ecvModal.dtFormSubmitDate));
            strExamDate.setText(CDateUtils.StringfyTOD_DDMMMYYYY_FORMAT(ecvModal.dtUpcomingExamDate));

            // An empty file name hides the button; the model defaults the name to an empty string,
            // so length() does not meet null.
            btnExamDetails.setVisibility(ecvModal.nvcExamFileName.length()>0?View.VISIBLE:View.GONE);

            if(btnExamDetails.getVisibility()==View.VISIBLE) {
                btnExamDetails.setTag(ecvModal.nvcExamFileName);
                itemView.setTag(ecvModal.nvcExamFileName);

                btnExamDetails.setOnClickListener(onClickListener);
                itemView.setOnClickListener(onClickListener);

            }
            else{
                // Holders are recycled, so listeners are cleared here; otherwise a row for an exam
                // with no file would still fire clicks carrying the previous entry's tag.
                btnExamDetails.setOnClickListener(null);
                itemView.setOnClickListener(null);
            }
        }


    }
}
