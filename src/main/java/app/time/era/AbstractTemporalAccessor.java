/*
 * Gives a temporal accessor default get, range and query, built on the isSupported and getLong
 * that subclasses must still provide.
 */
package app.time.era;

import com.yandex.div2.s_2;

import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.temporal.TemporalAccessor;
import org.threeten.bp.temporal.TemporalField;
import org.threeten.bp.temporal.TemporalQueries;
import org.threeten.bp.temporal.TemporalQuery;
import org.threeten.bp.temporal.UnsupportedTemporalTypeException;
import org.threeten.bp.temporal.ValueRange;

public abstract class AbstractTemporalAccessor implements TemporalAccessor {

    @Override
    public int get(TemporalField field) {
        // Reads the value through getLong and throws if it lies outside the field's range or does
        // not fit in an int.
        return range(field).checkValidIntValue(getLong(field), field);
    }

    @Override
    public ValueRange range(TemporalField field) {
        // A supported ChronoField reports its fixed range and an unsupported one is refused; any
        // other field computes its range from this object.
        if (field instanceof ChronoField) {
            if (isSupported(field)) {
                return field.range();
            }
            throw new UnsupportedTemporalTypeException(s_2.c("Unsupported field: ", field));
        }
        return field.rangeRefinedBy(this);
    }

    @Override
    public <R> R query(TemporalQuery<R> query) {
        // Three listed queries answer null here; every other query computes its answer from this
        // object.
        if (query == TemporalQueries.a || query == TemporalQueries.b || query == TemporalQueries.c) {
            return null;
        }
        return query.queryFrom(this);
    }
}
