// Stand-in for the one-method value provider interface that util.lazy.LazyValue implements.
package provider;

public interface ValueProvider<T> {
    T get();
}
