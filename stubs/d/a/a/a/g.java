// Stand-in for the billing library's result type (field a: response code, 0 = OK).
package d.a.a.a;

public class g {
    public final int a;

    public g(int a) {
        this.a = a;
    }
}
