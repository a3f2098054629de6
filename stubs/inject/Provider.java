// Stand-in for the one-method provider interface of the injection library app.core.LazyValue implements.
package inject;

public interface Provider<T> {
    T get();
}
