// Stand-in for androidx.databinding.ObservableBoolean (databinding-runtime, not served here): a boolean value
// that a view model holds for its layout; no layout binds here.
package androidx.databinding;

public class ObservableBoolean {
    private boolean value;

    public ObservableBoolean() {
        this(false);
    }

    public ObservableBoolean(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }
}
