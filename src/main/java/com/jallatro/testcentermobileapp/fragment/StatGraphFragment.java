/*
 * Draws three report charts from a CReportBLV2 given to newInstance. The first is a pie of
 * correct, incorrect and unattempted totals from the summary report. The second is a stacked
 * horizontal bar chart that sums each section's answer counts by difficulty. The third is a pie of
 * elapsed time per section, which is hidden when there is at most one section. onCreateView
 * inflates the layout, binds the view fields with ButterKnife, and then runs the three init
 * methods, which all read objExamBL and the bound fields. On phones the time chart's legend is
 * replaced by a list of text rows built from the same entries and palette.
 */
package com.jallatro.testcentermobileapp.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.binaryfork.spanny.Spanny;
import com.examfunda.apex.R;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.jallatro.iconlibrary.FaIconTextView;
import com.jallatro.testcentermobileapp.BL.CReportBLV2;
import com.jallatro.testcentermobileapp.Entity.CReportSummary;
import com.jallatro.testcentermobileapp.Entity.CSection;
import com.utils.CDateUtils;

import java.util.ArrayList;

public class StatGraphFragment extends Fragment {

    /**
     * Animation length in milliseconds, passed to animateY on all three charts.
     */
    int animate_time = 3000;

    /**
     * Slice palette for the time chart. The phone legend list indexes this same array modulo its
     * length, so each row's dot matches its slice; with 12 sections, the 11th uses COLORS[0]
     * again.
     */
    int[] COLORS = {
            Color.rgb(217, 80, 138), Color.rgb(254, 149, 7), Color.rgb(254, 247, 120), Color.rgb(106, 167, 134),
            Color.rgb(53, 194, 209), Color.rgb(193, 37, 82),Color.rgb(255, 102, 0), Color.rgb(245, 199, 0),Color.rgb(106, 150, 31), Color.rgb(179, 100, 53)
    };

    /**
     * Report source used by every init method. It is assigned only in newInstance, so it must be
     * set before the view is created.
     */
    private CReportBLV2 objExamBL;

    @Bind(R.id.oPieChart)
    PieChart oPieChart;

    @Bind(R.id.oPieChartTimeTakenSection)
    PieChart oPieChartTimeTakenSection;

    @Bind(R.id.oPieChartTimeTakenSectionParent)
    CardView oPieChartTimeTakenSectionParent;

    @Bind(R.id.oBarChartQuestionSelectionLOD)
    HorizontalBarChart oBarChartQuestionSelectionLOD;

    @Bind(R.id.oPieChartTimeTakenSectionList)
    LinearLayout oPieChartTimeTakenSectionList;

    /**
     * The order matches the summary pie entries, the bar stack columns and the green/red/gray
     * color arrays: index 0 is correct, 1 incorrect, 2 unattempted.
     */
    String[] strCIULabel = {

      "Correct",
      "Incorrect",
      "Unattempted"
    };


    /**
     * The report object is stored in a plain field, not in fragment arguments.
     */
    public static Fragment newInstance(CReportBLV2 cReportBL) {
        StatGraphFragment objStatGraphFragment = new StatGraphFragment();
        objStatGraphFragment.objExamBL = cReportBL;
        return objStatGraphFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_stat_graph, container, false);
        // This must run before initViewContent, because the init methods dereference the bound
        // chart fields.
        ButterKnife.bind(this, view);
        initViewContent(view);
        return view;
    }

    private void initViewContent(View view) {
        initPieChart();
        initBarChartLOD();
        initPieTimeTakenSectionWise();
    }

    /**
     * Builds one stacked bar per difficulty level, where each bar's segments are the summed
     * correct, incorrect and unattempted counts across all sections.
     */
    private void initBarChartLOD() {

        // These colors apply to the stack segments in column order, so they must stay aligned with
        // strCIULabel.
        int[] CIRColors = {
        getResources().getColor(R.color.green_500),
        getResources().getColor(R.color.red_900),
        getResources().getColor(R.color.gray_600)
        };

        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        // rows: easy / moderate / hard; columns: correct / incorrect / unattempted
        float[][] arr = new float[3][3];

        // Each section's iEasyQs, iModerateQs and iHardQs need at least three elements. For
        // example, easy counts {2,1,0} and {3,0,1} from two sections sum to arr[0] = {5,1,1}.
        for (CSection section : objExamBL.getReportData().arrSections) {
            for(int i=0;i<3;i++)
            {
                arr[0][i]+=section.iEasyQs[i];
                arr[1][i]+=section.iModerateQs[i];
                arr[2][i]+=section.iHardQs[i];
            }
        }

        // Rows go to x = 1, 2, 3 so the axis formatter below can map them to Easy, Moderate and
        // Difficult. Passing a float[] makes each entry a stacked bar.
        for(int i=0;i<3;i++)
        {
            yVals1.add(new BarEntry(i+1, arr[i]));
        }

        BarDataSet set1;
        set1 = new BarDataSet(yVals1, "");
        set1.setColors(CIRColors);
        set1.setStackLabels(strCIULabel);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextColor(Color.WHITE);
        // Zero-count segments get no label, and other values are truncated to whole numbers.
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

                return value == 0 ? "" : "" + ((int)value);
            }
        });

        // With bars one unit apart, a width of 0.9 leaves a 0.1 gap between bars.
        data.setBarWidth(0.9f);

        oBarChartQuestionSelectionLOD.setData(data);
        oBarChartQuestionSelectionLOD.setFitBars(true);

        YAxis leftY = oBarChartQuestionSelectionLOD.getAxisLeft();
        leftY.setDrawLabels(false);
        leftY.setDrawAxisLine(true);
        leftY.setDrawGridLines(false);
        leftY.setDrawZeroLine(true);
        // The value axis starts at 0 so segment lengths are proportional to their counts.
        leftY.setAxisMinimum(0);
        leftY.setGranularity(1);
        leftY.setDrawLimitLinesBehindData(true);

        YAxis rightY = oBarChartQuestionSelectionLOD.getAxisRight();
        rightY.setDrawZeroLine(true);
        rightY.setAxisMinimum(0);
        rightY.setGranularity(1);
        rightY.setDrawLimitLinesBehindData(true);

        XAxis xAxis = oBarChartQuestionSelectionLOD.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawLimitLinesBehindData(true);
        xAxis.setDrawLabels(true);
        xAxis.setGranularity(1);
        xAxis.setLabelCount(3);
        // Starting at 0 leaves room before the first bar, which spans 0.55 to 1.45.
        xAxis.setAxisMinimum(0);

        xAxis.setLabelRotationAngle(-45F);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Only the exact positions 1, 2 and 3 get text; any other position, such as 0,
                // gets an empty label.
                return value == 1 ? "Easy" : value == 2 ? "Moderate" : value == 3 ? "Difficult":"";
            }
        });

        oBarChartQuestionSelectionLOD.setDrawValueAboveBar(false);

        oBarChartQuestionSelectionLOD.setDescription(null);

        Legend objLegend = oBarChartQuestionSelectionLOD.getLegend();
        objLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        objLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        objLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        objLegend.setDrawInside(false);
        objLegend.setFormSize(8f);
        objLegend.setFormToTextSpace(4f);
        objLegend.setXEntrySpace(6f);

        oBarChartQuestionSelectionLOD.animateY(animate_time);
        oBarChartQuestionSelectionLOD.setDoubleTapToZoomEnabled(false);
        oBarChartQuestionSelectionLOD.invalidate();
    }

    /**
     * Builds the per-section time pie, or hides its card when there is nothing to compare.
     */
    private void initPieTimeTakenSectionWise() {

        // Zero or one section would give at most a single full-circle slice, so the whole card is
        // hidden instead.
        if (objExamBL.getReportData().arrSections.size() <= 1) {
            oPieChartTimeTakenSectionParent.setVisibility(View.GONE);
        } else {

        ArrayList<PieEntry> entries = new ArrayList<>();

        for (CSection sec : objExamBL.getReportData().arrSections)
        {
            // Sections with no elapsed time are skipped. Because the phone legend list is built
            // from entries, its rows stay aligned with the slices.
            if (sec.iSectionElapsedTime != 0) {
                        entries.add(new PieEntry(sec.iSectionElapsedTime, sec.strSectionName));
                 }
            }

        PieDataSet dataset = new PieDataSet(entries, "");
        dataset.setDrawValues(true);
        dataset.setSliceSpace(1f);
        dataset.setColors(ColorTemplate.createColors(COLORS));
        dataset.setValueTextSize(14f);
        dataset.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataset.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataset.setValueTextColor(getResources().getColor(R.color.black));
        dataset.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

                // The value is truncated to an int and formatted by CDateUtils; zero-valued slices
                // show no text.
                return value == 0 ? "":  CDateUtils.fncGetTimeFormat((int)value);
            }
        });

        PieData data = new PieData(dataset);

        oPieChartTimeTakenSection.setData(data);
        oPieChartTimeTakenSection.setDrawEntryLabels(false);
        oPieChartTimeTakenSection.setDescription(null);

        Legend objLegend = oPieChartTimeTakenSection.getLegend();
        boolean isTab = getResources().getBoolean(R.bool.isTablet);
        // The chart draws its own legend only on tablets. On phones it is disabled and replaced by
        // the list built below.
        objLegend.setEnabled(isTab);
        objLegend.setDrawInside(false);
        objLegend.setVerticalAlignment(isTab ? Legend.LegendVerticalAlignment.TOP :
                Legend.LegendVerticalAlignment.BOTTOM);
        objLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        objLegend.setWordWrapEnabled(true);
        objLegend.setMaxSizePercent(0.50f);
        objLegend.setFormSize(12);
        objLegend.setForm(Legend.LegendForm.CIRCLE);
        objLegend.setTextColor(Color.BLACK);
        objLegend.setOrientation(Legend.LegendOrientation.VERTICAL);

        // on phones the legend is drawn as a separate list below the chart
        if(!isTab)
        {
            // Existing rows are cleared so the list holds exactly one row per entry.
            oPieChartTimeTakenSectionList.removeAllViews();

            int iSectionCounter = 0;
            for (PieEntry sec : entries)
            {
                FaIconTextView textView = new FaIconTextView(getContext());
                // The counter advances once per entry, in the same order as the slices, so the dot
                // color matches that slice's color.
                CharSequence objSpan = new Spanny(getString(R.string.fa_circle),
                        new ForegroundColorSpan(COLORS[iSectionCounter++ % COLORS.length])).append(" ").append(sec.getLabel(), new ForegroundColorSpan(getResources().getColor(R.color.black)));
                textView.setText(objSpan);
                textView.setPadding(10,10,10,0);
                oPieChartTimeTakenSectionList.addView(textView);
           }
        }

        oPieChartTimeTakenSection.animateY(animate_time);
       }
    }

    /**
     * Draws the overall correct, incorrect and unattempted pie from the summary report, with the
     * question total shown in the center.
     */
    private void initPieChart() {
        CReportSummary objReportData = objExamBL.getObjSummaryReport();
        ArrayList<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(objReportData.iCorrect, strCIULabel[0]));
        entries.add(new PieEntry(objReportData.iInCorrect, strCIULabel[1]));
        entries.add(new PieEntry(objReportData.iUnAttempted, strCIULabel[2]));

        PieDataSet dataset = new PieDataSet(entries, "");
        dataset.setSliceSpace(3f);

        int[] CIRColors = {
                getResources().getColor(R.color.green_500),
                getResources().getColor(R.color.red_900),
                getResources().getColor(R.color.gray_600)
        };

        dataset.setColors(CIRColors);

        dataset.setDrawValues(true);
        dataset.setValueTextSize(14f);
        dataset.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

                return value == 0 ? "":  "" + ((int)value);
            }
        });

        PieData data = new PieData(dataset);
        // White value text is used because the values are drawn inside the slices, unlike the time
        // pie, whose values are drawn outside.
        data.setValueTextColor(getResources().getColor(R.color.white));
        oPieChart.setData(data);
        oPieChart.animateY(animate_time);
        oPieChart.setDrawEntryLabels(false);

        // The center text shows the sum of the three counts; for example, 12 + 5 + 3 gives "20
        // Q's".
        int iTotal = objReportData.iCorrect + objReportData.iInCorrect + objReportData.iUnAttempted;
        oPieChart.setCenterText(iTotal + " Q's");
        oPieChart.setCenterTextColor(getResources().getColor(R.color.black));
        oPieChart.setDescription(null);

        Legend objLegend = oPieChart.getLegend();
        objLegend.setEnabled(true);
        objLegend.setDrawInside(false);
        objLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        objLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        objLegend.setWordWrapEnabled(true);
        objLegend.setFormSize(12);
        objLegend.setForm(Legend.LegendForm.CIRCLE);
        objLegend.setTextColor(Color.BLACK);
        objLegend.setOrientation(Legend.LegendOrientation.VERTICAL);
    }
}
