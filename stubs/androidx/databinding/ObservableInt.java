// Stand-in for androidx.databinding.ObservableInt (databinding-runtime, not served here): a int value
// that a view model holds for its layout; no layout binds here.
package androidx.databinding;

public class ObservableInt {
    private int value;

    public ObservableInt() {
        this(0);
    }

    public ObservableInt(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }
}
