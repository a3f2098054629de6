/*
 * Supplies the shared behaviour of an era, a temporal accessor with the single field ERA, whose
 * value comes from getValue(). Field reads, range checks, queries, adjusting another temporal and
 * formatting the era's name all rest on that one value.
 */
package app.time.era;

import com.yandex.div2.s_2;

import java.util.Locale;

import org.threeten.bp.chrono.Era;
import org.threeten.bp.format.DateTimeFormatterBuilder;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.temporal.ChronoUnit;
import org.threeten.bp.temporal.Temporal;
import org.threeten.bp.temporal.TemporalField;
import org.threeten.bp.temporal.TemporalQueries;
import org.threeten.bp.temporal.TemporalQuery;
import org.threeten.bp.temporal.UnsupportedTemporalTypeException;

public abstract class AbstractEra extends AbstractTemporalAccessor implements Era {

    @Override
    public boolean isSupported(TemporalField field) {
        // Among ChronoFields only ERA is supported; other field types decide through
        // isSupportedBy, and null is unsupported.
        if (field instanceof ChronoField) {
            return field == ChronoField.ERA;
        }
        return field != null && field.isSupportedBy(this);
    }

    @Override
    public int get(TemporalField field) {
        // ERA returns getValue() directly, skipping the range check applied to other fields.
        if (field == ChronoField.ERA) {
            return getValue();
        }
        return range(field).checkValidIntValue(getLong(field), field);
    }

    @Override
    public long getLong(TemporalField field) {
        if (field == ChronoField.ERA) {
            return getValue();
        } else if (field instanceof ChronoField) {
            // Any other ChronoField is refused with UnsupportedTemporalTypeException.
            throw new UnsupportedTemporalTypeException(s_2.c("Unsupported field: ", field));
        }
        return field.getFrom(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <R> R query(TemporalQuery<R> query) {
        // One listed query answers ChronoUnit.ERAS and six others answer null; any other query
        // computes its answer from this era.
        if (query == TemporalQueries.c) {
            return (R) ChronoUnit.ERAS;
        } else if (query == TemporalQueries.b || query == TemporalQueries.d ||
                query == TemporalQueries.a || query == TemporalQueries.e ||
                query == TemporalQueries.f || query == TemporalQueries.g) {
            return null;
        }
        return query.queryFrom(this);
    }

    @Override
    public Temporal adjustInto(Temporal temporal) {
        // Writes this era's value into the ERA field of the given temporal.
        return temporal.with(ChronoField.ERA, getValue());
    }

    public String getDisplayName(TextStyle style, Locale locale) {
        // Formats through a formatter holding only the ERA text field, so the name is that field's
        // text for this value in the given style and locale.
        DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();
        builder.appendText(ChronoField.ERA, style);
        return builder.toFormatter(locale).format(this);
    }
}
