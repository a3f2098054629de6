/*
 * Gives a temporal generic with, plus and minus by handing the work to the adjuster or amount
 * passed in, and defines minus by a unit in terms of plus.
 */
package app.time.era;

import org.threeten.bp.temporal.Temporal;
import org.threeten.bp.temporal.TemporalAdjuster;
import org.threeten.bp.temporal.TemporalAmount;
import org.threeten.bp.temporal.TemporalUnit;

public abstract class AbstractTemporal extends AbstractTemporalAccessor implements Temporal {

    @Override
    public Temporal with(TemporalAdjuster adjuster) {
        return adjuster.adjustInto(this);
    }

    @Override
    public Temporal plus(TemporalAmount amount) {
        return amount.addTo(this);
    }

    @Override
    public Temporal minus(TemporalAmount amount) {
        return amount.subtractFrom(this);
    }

    /**
     * Negating Long.MIN_VALUE overflows back to itself, so that case adds Long.MAX_VALUE and then
     * 1, which together subtract it.
     */
    @Override
    public Temporal minus(long amountToSubtract, TemporalUnit unit) {
        // handle Long.MIN_VALUE
        return (amountToSubtract == Long.MIN_VALUE ? plus(Long.MAX_VALUE, unit).plus(1, unit) : plus(-amountToSubtract, unit));
    }
}
