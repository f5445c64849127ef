package org.garrivel.android.tvlab;

import static org.garrivel.android.tvlab.ProviderTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.tv.guide.TvGuideActivity;
import org.robolectric.Robolectric;

/** Test helpers for the TV guide screen. */
public final class GuideTestSupport {

    /**
     * Starts the guide and waits until its categories are listed and the EPG is loaded, then lets
     * the main looper's clock pass the screens' start-up delays.
     */
    public static TvGuideActivity startGuide(Intent intent) {
        TvGuideActivity guide = Robolectric.buildActivity(TvGuideActivity.class, intent).setup().get();
        await(() -> !categoryTitles(guide).isEmpty()
                && App.getComponent().getTvGuideDataSource().isEpgPreloadedEndUpToDate());
        // await's idle() runs only tasks that are already due. Advancing the paused main looper's
        // clock by one second also runs work the screens posted with a delay at start-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return guide;
    }

    /** The titles the categories pane shows. */
    public static List<String> categoryTitles(TvGuideActivity guide) {
        return texts(guide.findViewById(R.id.tv_categories_fragment_list), R.id.tv_category_item_view_title);
    }

    /** The texts of the given view in each row of a list. */
    public static List<String> texts(RecyclerView list, int textViewId) {
        List<String> texts = new ArrayList<>();
        // The list is null until the categories fragment has inflated it, so the result is empty
        // and await keeps polling. Only attached rows are read, so items scrolled out of the list
        // are not included.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textViewId);
            texts.add(text.getText().toString());
        }
        return texts;
    }
}
