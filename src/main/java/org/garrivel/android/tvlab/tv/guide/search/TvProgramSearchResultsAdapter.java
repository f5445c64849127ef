/*
 * Renders each found program as a list row showing its start time and title, plus a live or record
 * icon chosen from the program's disposition and the channel's archive flag. Rows are recycled:
 * the first inflation creates a holder, stores it as the view's tag, and later calls read it back.
 * The archive flag is fixed when the adapter is built.
 */
package org.garrivel.android.tvlab.tv.guide.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

public class TvProgramSearchResultsAdapter extends ArrayAdapter<TvGuideProgram> {
    /**
     * Pattern "d MMM   HH:mm", for example "5 Mar   20:30", followed by three spaces and the
     * title.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM   HH:mm");
    private final Context mContext;
    private final boolean mChannelHasArchive;
    private final LayoutInflater mInflater;

    public TvProgramSearchResultsAdapter(Context context, List<TvGuideProgram> searchResults, boolean channelHasArchive) {
        // The list passed in backs the adapter, so positions match the presenter's saved results.
        super(context, R.layout.tv_program_search_result_item, searchResults);
        mContext = context;
        mChannelHasArchive = channelHasArchive;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View targetView;
        ItemViewHolder viewHolder;

        // A recycled row already holds its holder as a tag, so inflation and view lookup happen
        // only for new rows.
        if (convertView == null) {
            targetView = mInflater.inflate(R.layout.tv_program_search_result_item2, parent, false);
            viewHolder = new ItemViewHolder(targetView);
        } else {
            targetView = convertView;
            viewHolder = (ItemViewHolder) convertView.getTag();
        }
        viewHolder.bind(getItem(position));

        return targetView;
    }

    protected class ItemViewHolder {
        @BindView(R.id.tv_program_search_result_text) TextView mTimeTitleView;
        @BindView(R.id.tv_program_search_result_status_record)  ImageView mRecordImageView;
        @BindView(R.id.tv_program_search_result_status_live)  ImageView mLiveImageView;

        private final View itemView;

        public ItemViewHolder(View itemView) {
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
            // Storing the holder as the tag is what lets getView reuse it for convertView.
            itemView.setTag(this);
        }

        public void bind(TvGuideProgram program) {
            long startTime = program.getTime().getStartUnixTimeMillis();
            // A start time of 0 drops the time prefix and shows only the title.
            mTimeTitleView.setText(program != null
                    ? ((startTime != 0 ? dateFormatter.format(startTime) + "   ": "") + program.getTitle())
                    : "--");
            // At most one icon is visible: live, record, or neither for any other disposition.
            switch (program.getDisposition(mChannelHasArchive)) {
                case LIVE:
                    mLiveImageView.setVisibility(View.VISIBLE);
                    mRecordImageView.setVisibility(View.GONE);
                    break;
                case RECORD:
                    mRecordImageView.setVisibility(View.VISIBLE);
                    mLiveImageView.setVisibility(View.GONE);
                    break;
                default:
                    mRecordImageView.setVisibility(View.GONE);
                    mLiveImageView.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
