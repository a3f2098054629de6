// Stand-in for the Yandex Div error model: g is its current view state, a(..) replaces it.
package com.yandex.div.core.view2.errors;

public class ErrorModel {
    public f_2 g;

    public void a(f_2 state) {
        g = state;
    }
}
