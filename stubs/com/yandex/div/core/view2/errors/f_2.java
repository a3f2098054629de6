// Stand-in for the Yandex Div error view state; a(..) gives a copy with the details flag changed.
package com.yandex.div.core.view2.errors;

import java.util.List;

public class f_2 {
    public boolean showDetails;

    public static f_2 a(f_2 state, boolean showDetails, int errorCount, int warningCount,
                        List<?> errors, List<?> warnings, int keptFields) {
        f_2 copy = new f_2();
        copy.showDetails = showDetails;
        return copy;
    }
}
