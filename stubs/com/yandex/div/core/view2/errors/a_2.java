// Stand-in for the Yandex Div error view's action holder: ClickHandler kind 9 runs its action d.
package com.yandex.div.core.view2.errors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class a_2 {
    public Function0<Unit> d;
}
