/*
 * Carries the id of a channel on which an action was requested. The four-argument constructor
 * first records the channel, its position and the list size as the guide context's current
 * channel. The one-argument constructor reads the id back from that current channel.
 */
package org.garrivel.android.tvlab.tv.guide.channels;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

/**
 * Tells upper layer components that an action was requested for given channel.
 */
public class TvChannelActionEvent {

    long channelId;

    public TvChannelActionEvent(TvGuideContext tvGuideContext, TvGuideChannel channel, int position, int size) {
        tvGuideContext.setCurrentChannel(channel, position, size);
        this.channelId = channel.getId();
    }

    public TvChannelActionEvent(TvGuideContext tvGuideContext) {
        this.channelId = tvGuideContext.getCurrentChannel().getId();
    }

    public long getChannelId() {
        return channelId;
    }
}
