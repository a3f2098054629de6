// Stand-in for the Yandex Div error view whose details ClickHandler kind 10 opens through d.
package com.yandex.div.core.view2.errors;

public class e_2 {
    public ErrorModel d;
}
