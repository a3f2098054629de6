/*
 * Edits a list of start and end time ranges in a RecyclerView, one row of hour, minute and seconds
 * fields per range, and checks each range against an upper limit in milliseconds. The constructor
 * copies the given ranges into durations. onBindViewHolder splits each range's StartTime and
 * EndTime into field text and attaches watchers that copy each text change into the row's text
 * properties (_StartHours and the like). findFirstInvalid parses those text properties, not the
 * stored times, back into milliseconds. It stores the times of valid rows, sets an Error message
 * on the rest, and redraws the rows whose flagged state flipped.
 */
package app.duration.ui;

import app.media.MediaUtils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.model.FilterDuration;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class DurationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Working copies of the ranges; the adapter reads and writes only these, so edits never reach
     * the objects the caller passed in.
     */
    public final ArrayList<FilterDuration> durations;
    /**
     * Upper bound for every range; 0 means no upper bound in findFirstInvalid, and a stored
     * EndTime of 0 is shown as this value when binding.
     */
    public final long limitMillis;
    /**
     * Used to look up the error message strings.
     */
    public final FragmentActivity context;

    public DurationAdapter(FragmentActivity context, long limitMillis, ArrayList<FilterDuration> durations) {
        // A null or empty list becomes a single range whose EndTime is limitMillis, so the adapter
        // always has at least one row.
        if (durations == null || durations.size() == 0) {
            durations = new ArrayList<>();
            FilterDuration fullRange = new FilterDuration();
            fullRange.EndTime = limitMillis;
            durations.add(fullRange);
        }
        this.durations = new ArrayList<>();
        // Only StartTime and EndTime are copied; the text properties and Error of the given
        // objects are not carried over.
        for (FilterDuration source : durations) {
            FilterDuration copy = new FilterDuration();
            copy.EndTime = source.EndTime;
            copy.StartTime = source.StartTime;
            this.durations.add(copy);
        }
        this.limitMillis = limitMillis;
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row inflates row_duration; the holder looks up its six fields and its error view
        // once, in its constructor.
        return new DurationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_duration, parent, false));
    }

    /**
     * Returns the index of the first row that fails validation, or -1 when every row passes. As it
     * goes it updates each row's Error, and the StartTime and EndTime of valid rows, so the stored
     * times are current only after a call.
     */
    public final int findFirstInvalid() {
        int errorIndex = -1;
        for (int i = 0; i < durations.size(); i++) {
            // Remember whether the row was flagged before, so the list is redrawn only where that
            // flag flips.
            boolean previousError = durations.get(i).Error != null && durations.get(i).Error.length() > 0;

            FilterDuration duration = durations.get(i);
            // Null text counts as empty, and an empty field leaves its part at 0.
            String startHoursText = duration._StartHours != null ? duration._StartHours.trim() : "";
            String startMinutesText = duration._StartMinutes != null ? duration._StartMinutes.trim() : "";
            String startSecondsText = duration._StartSeconds != null ? duration._StartSeconds.trim() : "";

            String endHoursText = duration._EndHours != null ? duration._EndHours.trim() : "";
            String endMinutesText = duration._EndMinutes != null ? duration._EndMinutes.trim() : "";
            String endSecondsText = duration._EndSeconds != null ? duration._EndSeconds.trim() : "";

            long hours = 0;
            long minutes = 0;
            long seconds = 0;
            long milliseconds = 0;

            // Hours and minutes count only when MediaUtils.isInteger accepts the text; otherwise
            // they stay 0.
            if (MediaUtils.isInteger(startHoursText)) {
                hours = Integer.parseInt(startHoursText);
            }

            if (MediaUtils.isInteger(startMinutesText)) {
                minutes = Integer.parseInt(startMinutesText);
            }

            // Seconds may carry a fraction; the text counts only if Double.parseDouble accepts it,
            // else seconds and milliseconds stay 0.
            boolean isStartNumber = false;
            try {
                Double.parseDouble(startSecondsText.trim());
                isStartNumber = true;
            } catch (NumberFormatException e) {
                // not a number, do nothing
            }

            if (isStartNumber) {
                // With a dot, the whole and fractional parts are read separately: "12.25" gives 12
                // seconds and 250 ms, and ".5" gives 0 seconds and 500 ms because the empty whole
                // part is skipped.
                if (startSecondsText.split("\\.").length > 1) {
                    String[] splitSecondMilliseconds = startSecondsText.split("\\.");

                    if (splitSecondMilliseconds[0].length() > 0) {
                        seconds = Integer.parseInt(splitSecondMilliseconds[0]);
                    }

                    if (splitSecondMilliseconds[1].length() > 0) {
                        milliseconds = (long) (Float.parseFloat("." + splitSecondMilliseconds[1]) * 1000);
                    }
                } else {
                    // Without a dot the text is parsed as a float and truncated, so "7" gives 7
                    // seconds.
                    seconds = (long) (Float.parseFloat(startSecondsText));
                }
            }

            long endHours = 0;
            long endMinutes = 0;
            long endSeconds = 0;
            long endMilliseconds = 0;

            if (MediaUtils.isInteger(endHoursText)) {
                endHours = Integer.parseInt(endHoursText);
            }

            if (MediaUtils.isInteger(endMinutesText)) {
                endMinutes = Integer.parseInt(endMinutesText);
            }

            // The end fields are parsed by the same rules as the start fields.
            boolean isEndNumber = false;
            try {
                Double.parseDouble(endSecondsText.trim());
                isEndNumber = true;
            } catch (NumberFormatException e) {
                // not a number, do nothing
            }

            if (isEndNumber) {
                if (endSecondsText.split("\\.").length > 1) {
                    String[] splitSecondMilliseconds = endSecondsText.split("\\.");

                    if (splitSecondMilliseconds[0].length() > 0) {
                        endSeconds = Integer.parseInt(splitSecondMilliseconds[0]);
                    }

                    if (splitSecondMilliseconds[1].length() > 0) {
                        endMilliseconds = (long) (Float.parseFloat("." + splitSecondMilliseconds[1]) * 1000);
                    }
                } else {
                    endSeconds = (long) (Float.parseFloat(endSecondsText));
                }
            }

            // Parts are summed without caps, e.g. 1 h, 2 min, 3 s and 500 ms give 3723500 ms, and
            // 90 minutes alone gives 5400000 ms.
            long startTime = TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes) + TimeUnit.SECONDS.toMillis(seconds) + milliseconds;
            long endTime = TimeUnit.HOURS.toMillis(endHours) + TimeUnit.MINUTES.toMillis(endMinutes) + TimeUnit.SECONDS.toMillis(endSeconds) + endMilliseconds;

            // an end time within half a second of the limit snaps to the limit
            if (Math.abs(endTime - limitMillis) < 500) {
                // With a limit of 60000, an end entered as 59.6 s is 59600 ms, 400 ms short, and
                // becomes 60000.
                endTime = limitMillis;
            }

            // A limit of 0 means no upper bound. Start after end counts as invalid only when there
            // is no limit, or when the end is under it and the start not past it. Otherwise the row
            // falls through to the exceeds check. Equal start and end is valid.
            if (startTime > endTime && (limitMillis == 0 || endTime < limitMillis && startTime <= limitMillis)) {
                // With a limit of 60000, start 30000 and end 20000 land here, while start 70000
                // and end 20000 skip this branch because the start is past the limit, and are
                // reported as exceeding it instead.
                durations.get(i).Error = context.getString(R.string._031_duration_invalid);
            } else if (limitMillis > 0 && (endTime > limitMillis || startTime > limitMillis)) {
                // The message shows the limit as formatted by MediaUtils.formatDuration; Locale.US
                // keeps any numbers String.format writes independent of the device locale.
                durations.get(i).Error = String.format(Locale.US, context.getString(R.string._034_duration_exceeds), MediaUtils.formatDuration(limitMillis));
            } else {
                // Only here are parsed times stored. A valid row is redrawn only when it was flagged
                // before, and skips the index step below.
                durations.get(i).StartTime = startTime;
                durations.get(i).EndTime = endTime;
                durations.get(i).Error = "";
                if (previousError) notifyItemChanged(i);

                continue;
            }

            // A row that was flagged before and still is gets no redraw, even if its message
            // changed, e.g. from invalid to exceeds.
            boolean newError = durations.get(i).Error != null && durations.get(i).Error.length() > 0;
            if (newError != previousError) notifyItemChanged(i);
            // Only the first failing index is kept, but the loop goes on so every row's Error is
            // updated.
            if (errorIndex == -1) {
                errorIndex = i;
            }
        }
        return errorIndex;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof DurationViewHolder) {
            long startValue = durations.get(position).StartTime;
            // An EndTime of 0 is shown as limitMillis, so a new full-range row displays the limit
            // as its end.
            long endValue = durations.get(position).EndTime == 0 ? limitMillis : durations.get(position).EndTime;

            // Peel off whole hours, then minutes, then seconds; e.g. 3723500 ms leaves 1 h, 2 min,
            // 3 s and 500 ms in startValue.
            long hours = TimeUnit.MILLISECONDS.toHours(startValue);
            startValue -= TimeUnit.HOURS.toMillis(hours);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(startValue);
            startValue -= TimeUnit.MINUTES.toMillis(minutes);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(startValue);
            startValue -= TimeUnit.SECONDS.toMillis(seconds);
            DurationViewHolder holder = (DurationViewHolder) viewHolder;
            // The row's watchers are added on its first bind only and write into the row it shows now.
            holder.position = position;
            // On a reused holder each setText fires its watchers at once, and they write into the
            // row at holder.position, which is why that is assigned before any text is set.
            holder.startHoursField.setText(String.valueOf(hours));
            durations.get(position)._StartHours = String.valueOf(hours);
            // The fresh check keeps each field at one watcher; recycled holders would otherwise
            // gather one more watcher per bind.
            if (holder.fresh) holder.startHoursField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    durations.get(holder.position)._StartHours = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            holder.startMinutesField.setText(String.valueOf(minutes));
            durations.get(position)._StartMinutes = String.valueOf(minutes);
            if (holder.fresh) holder.startMinutesField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    durations.get(holder.position)._StartMinutes = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            if (holder.fresh) holder.startSecondsField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    FilterDuration item = durations.get(holder.position);
                    item._StartSeconds = s.toString();
                    durations.set(holder.position, item);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // The leftover milliseconds become the fraction, so 3 s and 500 ms show as "3.5"; a
            // whole second shows as "3.0" because String.valueOf formats a float.
            float fraction = (startValue > 0 ? (float) ((startValue) * 1.0 / 1000) : 0);
            float startSeconds = seconds + fraction;
            durations.get(position)._StartSeconds = String.valueOf(startSeconds);
            holder.startSecondsField.setText(String.valueOf(startSeconds));

            // The end time is split the same way; endValue already holds limitMillis when EndTime
            // is 0.
            hours = TimeUnit.MILLISECONDS.toHours(endValue);
            endValue -= TimeUnit.HOURS.toMillis(hours);
            minutes = TimeUnit.MILLISECONDS.toMinutes(endValue);
            endValue -= TimeUnit.MINUTES.toMillis(minutes);
            seconds = TimeUnit.MILLISECONDS.toSeconds(endValue);
            endValue -= TimeUnit.SECONDS.toMillis(seconds);
            holder.endHoursField.setText(String.valueOf(hours));
            durations.get(position)._EndHours = String.valueOf(hours);
            if (holder.fresh) holder.endHoursField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    FilterDuration item = durations.get(holder.position);
                    item._EndHours = s.toString();
                    durations.set(holder.position, item);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            holder.endMinutesField.setText(String.valueOf(minutes));
            durations.get(position)._EndMinutes = String.valueOf(minutes);
            if (holder.fresh) holder.endMinutesField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    FilterDuration item = durations.get(holder.position);
                    item._EndMinutes = s.toString();
                    durations.set(holder.position, item);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            fraction = (endValue > 0 ? (float) ((endValue) * 1.0 / 1000) : 0);
            float endSeconds = seconds + fraction;
            holder.endSecondsField.setText(String.valueOf(endSeconds));
            durations.get(position)._EndSeconds = String.valueOf(endSeconds);
            if (holder.fresh) holder.endSecondsField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    FilterDuration item = durations.get(holder.position);
                    item._EndSeconds = s.toString();
                    durations.set(holder.position, item);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // The error line shows only for a non-empty Error, which findFirstInvalid sets or
            // clears.
            if (durations.get(position).Error != null && durations.get(position).Error.length() > 0) {
                holder.errorView.setVisibility(View.VISIBLE);
                holder.errorView.setText(durations.get(position).Error);
            } else {
                holder.errorView.setVisibility(View.GONE);
            }
            // Cleared after the first bind, so later binds of this holder skip adding watchers.
            holder.fresh = false;
        }
    }

    @Override
    public final int getItemCount() {
        return durations.size();
    }

    /**
     * Holds one row's six edit fields and its error view, plus the row index and first-bind flag
     * that the adapter's watchers rely on.
     */
    public static final class DurationViewHolder extends RecyclerView.ViewHolder {

        public final EditText startHoursField;
        public final EditText startMinutesField;
        public final EditText startSecondsField;
        public final EditText endHoursField;
        public final EditText endMinutesField;
        public final EditText endSecondsField;
        public final TextView errorView;
        /**
         * The adapter row this holder last bound; watchers read it at each text change instead of
         * keeping the position from the first bind.
         */
        public int position;
        /**
         * True until the holder's first bind.
         */
        public boolean fresh = true;

        public DurationViewHolder(View itemView) {
            super(itemView);

            startHoursField = itemView.findViewById(R.id.startHoursField);
            startMinutesField = itemView.findViewById(R.id.startMinutesField);
            startSecondsField = itemView.findViewById(R.id.startSecondsField);
            endHoursField = itemView.findViewById(R.id.endHoursField);
            endMinutesField = itemView.findViewById(R.id.endMinutesField);
            endSecondsField = itemView.findViewById(R.id.endSecondsField);
            errorView = itemView.findViewById(R.id.errorField);
        }
    }
}
