/*
 * Checks the two feedback list adapters by creating and binding their view holders directly under
 * a detached FrameLayout, with no RecyclerView involved. The history test parses a two-entry JSON
 * list with Gson and binds one holder to both entries in turn. The second binding therefore also
 * proves that what the first entry set is reset when a holder is reused. The media test writes a
 * small PNG into the cache directory and feeds its path to the media adapter. It then checks the
 * trailing add tile, the delete callback and the limit of four tiles.
 */
package com.telvelia.agent.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telvelia.agent.App;
import com.telvelia.agent.R;
import com.telvelia.agent.model.FeedbackHistoryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAdaptersTest {
    private final FrameLayout parent = new FrameLayout(App.getContext());

    /**
     * Does for one position what a RecyclerView would do: it asks the adapter for that position's
     * view type, creates a holder of that type under parent, then binds it. The holder is returned
     * so a test can rebind it to another position.
     */
    private static <VH extends RecyclerView.ViewHolder> VH bind(RecyclerView.Adapter<VH> adapter, FrameLayout parent, int position) {
        VH holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void historyRowsShowTheReplyOnlyWhenAnsweredAndTheirLevelTag() {
        // The first entry is answered, with processResult, evaluateContent and level 1. The second
        // has no contact, a createTime that is not a number and level 3, so it exercises the
        // fallbacks.
        FeedbackHistoryModel model = new Gson().fromJson("{\"data\":["
                + "{\"contact\":\"138\",\"content\":\"第一行\\n第二行\",\"createTime\":\"1700000000000\",\"processResult\":\"已修复\",\"evaluateContent\":\"谢谢\",\"evaluateLevel\":1},"
                + "{\"content\":\"还没回复\",\"createTime\":\"不是时间\",\"evaluateLevel\":3}]}", FeedbackHistoryModel.class);
        FeedbackHistoryAdapter adapter = new FeedbackHistoryAdapter(model.getData(), App.getContext());

        FeedbackHistoryAdapter.ViewHolder row = bind(adapter, parent, 0);
        View answered = row.itemView;
        // The newline inside the content is shown as a space, so the message reads as one line.
        assertEquals("第一行 第二行", ((TextView) answered.findViewById(R.id.messageText)).getText().toString());
        // The reply text joins processResult and evaluateContent with a blank line between them.
        assertEquals("已修复\n\n谢谢", ((TextView) answered.findViewById(R.id.resultText)).getText().toString());
        assertEquals(View.VISIBLE, answered.findViewById(R.id.layout_reply_container).getVisibility());
        ImageView tag = answered.findViewById(R.id.iv_high_value_tag);
        // Level 1 maps to the very_good tag drawable; getCreatedFromResId tells which resource the
        // drawable was made from.
        assertEquals(R.drawable.ego_feedback_tag_very_good, shadowOf(tag.getDrawable()).getCreatedFromResId());

        adapter.bindViewHolder(row, 1); // the row recycled for the next entry
        View open = row.itemView;
        // Because the holder is reused, each assertion below checks that the adapter clears what
        // the first binding set, not only that it sets values.
        assertEquals("", ((TextView) open.findViewById(R.id.phoneText)).getText().toString());
        // A createTime that cannot be parsed is shown as a dash instead of failing the bind.
        assertEquals("-", ((TextView) open.findViewById(R.id.timeText)).getText().toString());
        assertEquals(View.GONE, open.findViewById(R.id.layout_reply_container).getVisibility());
        // Level 3 hides the tag view altogether.
        assertEquals(View.GONE, open.findViewById(R.id.iv_high_value_tag).getVisibility());
    }

    @Test
    public void mediaTilesAddAndDeleteUpToFour() throws Exception {
        // A real 8×8 PNG on disk gives the adapter an image file it can decode into a
        // BitmapDrawable.
        File image = new File(App.getContext().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FeedbackMediaAdapter adapter = new FeedbackMediaAdapter(App.getContext());
        List<String> media = new ArrayList<>();
        // The test keeps this list and adds to it later without calling setMediaList again, so the
        // counts below rely on the adapter reading this same list object.
        adapter.setMediaList(media);
        int[] adds = {0};
        List<Integer> deleted = new ArrayList<>();
        adapter.setOnItemClickListener(() -> adds[0]++);
        adapter.setOnDeleteClickListener(deleted::add);

        // With no media the adapter shows a single tile, the add tile, and tapping its card calls
        // the item-click listener once.
        assertEquals(1, adapter.getItemCount());
        bind(adapter, parent, 0).itemView.findViewById(R.id.card_container).performClick();
        assertEquals(1, adds[0]);

        media.add(image.getPath());
        FeedbackMediaAdapter.ViewHolder tile = bind(adapter, parent, 0);
        // With one image, position 0 is the image tile and position 1 is the add tile. Tapping the
        // delete icon reports position 0 to the delete listener, and media itself is left
        // untouched.
        assertTrue(tile.ivContent.getDrawable() instanceof BitmapDrawable);
        tile.ivDelete.performClick();
        assertEquals(List.of(0), deleted);
        assertEquals(FeedbackMediaAdapter.TYPE_ADD, adapter.getItemViewType(1));

        media.add(image.getPath());
        media.add(image.getPath());
        media.add(image.getPath());
        // With four images the count stays 4 and position 3 is an image, so no add tile is
        // appended once four items are present.
        assertEquals(4, adapter.getItemCount());
        assertEquals(FeedbackMediaAdapter.TYPE_MEDIA, adapter.getItemViewType(3));
    }
}
