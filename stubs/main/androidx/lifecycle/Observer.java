// Stand-in for AndroidX Lifecycle's Observer: receives LiveData values.
package androidx.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
