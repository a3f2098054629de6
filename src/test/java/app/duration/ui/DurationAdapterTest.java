/*
 * Checks DurationAdapter's time range validation and its view holder binding against a video
 * length given in milliseconds. Rows are entered as hour, minute and second strings and read back
 * as millisecond start and end times with an error message per row.
 */
package app.duration.ui;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import androidx.fragment.app.FragmentActivity;
import com.miravio.removeunwantedobject.model.FilterDuration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DurationAdapterTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /**
     * Builds a row as the user would type it, all six parts as strings.
     */
    private static FilterDuration row(String sh, String sm, String ss, String eh, String em, String es) {
        FilterDuration d = new FilterDuration();
        d._StartHours = sh; d._StartMinutes = sm; d._StartSeconds = ss;
        d._EndHours = eh; d._EndMinutes = em; d._EndSeconds = es;
        return d;
    }

    @Test
    public void rowsAreCheckedAgainstEachOtherAndTheVideoLength() {
        // 10_000 ms is the video length; the adapter's own rows are cleared and replaced by the
        // four below.
        DurationAdapter adapter = new DurationAdapter(activity, 10_000, null);
        adapter.durations.clear();
        adapter.durations.add(row(" 0", "0 ", " 2.5", "0", "0", "9.7")); // spaces are trimmed; end snaps
        adapter.durations.add(row("0", "0", "8", "0", "0", "3"));       // start after end
        adapter.durations.add(row("0", "0", "1", "0", "0", "12"));      // beyond the length
        adapter.durations.add(row("0", "0", "12", "0", "0", "5"));      // start beyond: length message
        // Index 1 is the first bad row, yet rows 2 and 3 also get messages, so every row is
        // checked. Row 0 reads 2.5 s as 2500 ms and its 9.7 s end becomes 10000, the length.
        assertEquals(1, adapter.findFirstInvalid());
        assertEquals(2500, adapter.durations.get(0).StartTime);
        assertEquals(10_000, adapter.durations.get(0).EndTime);
        assertEquals("", adapter.durations.get(0).Error);
        assertEquals("The start time must not be after the end time.", adapter.durations.get(1).Error);
        assertEquals("Times must not exceed the video length (00:10).", adapter.durations.get(2).Error);
        // Row 3 breaks both rules but shows the length message, so the length check wins.
        assertEquals(adapter.durations.get(2).Error, adapter.durations.get(3).Error);
        // A start equal to the length is not beyond it, so the order message shows instead.
        adapter.durations.set(3, row("0", "0", "10", "0", "0", "5"));    // start at the length, end before it
        adapter.findFirstInvalid();
        assertEquals(adapter.durations.get(1).Error, adapter.durations.get(3).Error);

        // A length of 0 sets no limit: a 1 h to 2 h range passes and ends at 7,200,000 ms.
        DurationAdapter unlimited = new DurationAdapter(activity, 0, null);
        unlimited.durations.set(0, row("1", "0", "0", "2", "0", "0"));
        assertEquals(-1, unlimited.findFirstInvalid());
        assertEquals(7_200_000, unlimited.durations.get(0).EndTime);
    }

    @Test
    public void aRecycledRowWritesOnlyIntoTheRangeItShows() {
        ArrayList<FilterDuration> ranges = new ArrayList<>();
        ranges.add(new FilterDuration());
        ranges.add(new FilterDuration());
        ranges.get(1).StartTime = 3000;
        DurationAdapter adapter = new DurationAdapter(activity, 10_000, ranges);
        // One holder bound to row 0 and then row 1 stands for a recycled view; edits after the
        // second bind must reach row 1 only.
        DurationAdapter.DurationViewHolder holder =
                (DurationAdapter.DurationViewHolder) adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // StartTime 3000 ms is shown as the seconds text "3.0".
        assertEquals("3.0", holder.startSecondsField.getText().toString());
        holder.startSecondsField.setText("4.5");
        holder.endSecondsField.setText("8");
        assertEquals(-1, adapter.findFirstInvalid());
        assertEquals(4500, adapter.durations.get(1).StartTime);
        assertEquals(8000, adapter.durations.get(1).EndTime);
        // Row 0 still starts at 0 and ends at the length, so nothing typed leaked into it.
        assertEquals(0, adapter.durations.get(0).StartTime);
        assertEquals(10_000, adapter.durations.get(0).EndTime);
    }
}
