/*
 * Connects TvProgramFragment's annotated view fields to views found in an inflated layout, and
 * clears them again on unbind. The constructor assigns each field from the source view. Every
 * lookup except the action-help one is a required lookup that fails when the id is missing or the
 * view has the wrong type; the action-help lookup is plain and may yield null. unbind nulls the
 * same fields, and a second call throws.
 */
package org.garrivel.android.tvlab.tv.guide.program;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class TvProgramFragment_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; null afterwards marks the bindings as cleared.
     */
    private TvProgramFragment target;

    public TvProgramFragment_ViewBinding(TvProgramFragment target, View source) {
        this.target = target;

        target.mContentsContainer = Utils.findRequiredViewAsType(source, R.id.tv_program_contents, "field 'mContentsContainer'", ViewGroup.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.tv_program_week_days, "field 'mListView'", RecyclerView.class);
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tv_program_title, "field 'mTitleView'", TextView.class);
        target.mLiveIndicatorView = Utils.findRequiredView(source, R.id.tv_program_status_live, "field 'mLiveIndicatorView'");
        target.mRecordIndicatorView = Utils.findRequiredView(source, R.id.tv_program_status_record, "field 'mRecordIndicatorView'");
        target.mBeginTimeView = Utils.findRequiredViewAsType(source, R.id.tv_program_begin_time, "field 'mBeginTimeView'", TextView.class);
        target.mEndTimeDateView = Utils.findRequiredViewAsType(source, R.id.tv_program_end_time_date, "field 'mEndTimeDateView'", TextView.class);
        target.mTimeProgressView = Utils.findRequiredViewAsType(source, R.id.tv_program_progress, "field 'mTimeProgressView'", ProgressBar.class);
        target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.tv_program_description, "field 'mDescriptionView'", TextView.class);
        target.mFocusIndicatorView = Utils.findRequiredView(source, R.id.tv_program_focus_indicator, "field 'mFocusIndicatorView'");
        target.mNoDataBanner = Utils.findRequiredView(source, R.id.tv_program_no_data_banner, "field 'mNoDataBanner'");
        // Plain lookup, so a layout without this id leaves the field null, and the fragment checks
        // for that before using it.
        target.mActionHelp = source.findViewById(R.id.tv_program_action_help);
    }

    @Override
    public void unbind() {
        TvProgramFragment target = this.target;
        // Because target is cleared first, a repeated unbind throws instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContentsContainer = null;
        target.mListView = null;
        target.mTitleView = null;
        target.mLiveIndicatorView = null;
        target.mRecordIndicatorView = null;
        target.mBeginTimeView = null;
        target.mEndTimeDateView = null;
        target.mTimeProgressView = null;
        target.mDescriptionView = null;
        target.mFocusIndicatorView = null;
        target.mNoDataBanner = null;
        target.mActionHelp = null;
    }
}
