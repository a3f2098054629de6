// Stand-in for the Yandex Div error view state; a(..) gives the next state.
package com.yandex.div.core.view2.errors;

import java.util.List;

public class f_2 {
    public static f_2 a(f_2 state, boolean showDetails, int errorCount, int warningCount,
                        List<?> errors, List<?> warnings, int keptFields) {
        return new f_2();
    }
}
