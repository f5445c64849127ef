/*
 * Building this event has a side effect: it records the channel, its position and the category
 * total on the shared guide context. After that it keeps only the channel id for whoever receives
 * it.
 */
package org.garrivel.android.tvlab.tv.guide.channels;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

public class TvChannelSelectedEvent {

    long channelId;

    public TvChannelSelectedEvent( TvGuideContext context, TvGuideChannel channel, int channelPosition, int categoryTotal ) {
        context.setCurrentChannel( channel, channelPosition, categoryTotal );
        this.channelId = channel.getId();
    }

    public long getChannelId() {
        return this.channelId;
    }
}
