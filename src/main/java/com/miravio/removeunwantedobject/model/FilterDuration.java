/*
 * Holds a start and end time as longs, their hours, minutes and seconds as separate strings, and
 * an error message, all as a Serializable value.
 */
package com.miravio.removeunwantedobject.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class FilterDuration implements Serializable {
    private static final long serialVersionUID = -61792343477781946L;
    public long StartTime;
    public long EndTime;
    public String _StartHours;
    public String _StartMinutes;
    public String _StartSeconds;
    public String _EndHours;
    public String _EndMinutes;
    public String _EndSeconds;
    public String Error;

    /**
     * Copies every field, and since each is a primitive or an immutable String, changing the copy
     * never affects the original.
     */
    public FilterDuration copy(){
        FilterDuration copy =  new FilterDuration();
        copy.StartTime = this.StartTime;
        copy.EndTime = this.EndTime;
        copy.Error = this.Error;
        copy._StartHours = this._StartHours;
        copy._StartMinutes = this._StartMinutes;
        copy._StartSeconds = this._StartSeconds;
        copy._EndHours = this._EndHours;
        copy._EndMinutes = this._EndMinutes;
        copy._EndSeconds = this._EndSeconds;
        return copy;
    }
    @Override
    public String toString() {
        try {
            final StringBuilder sb = new StringBuilder();
            // Prints only the two long times, leaving out the string parts and Error.
            sb.append("StartTime=").append(this.StartTime);
            sb.append(" EndTime=").append(this.EndTime);
            return sb.toString();
        }catch (Exception ex){

        }
        return super.toString();
    }
}
