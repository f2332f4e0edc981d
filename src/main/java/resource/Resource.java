package resource;

import com.dralavo.arch.repository.DataFrom;

/**
 * The answer of a repository: where it came from (cache or network), its data, or the error that
 * kept it from coming.
 */
public class Resource<T> {
    private final DataFrom from;
    private final T data;
    private final Throwable throwable;

    public Resource(DataFrom from, T data, Throwable throwable) {
        this.from = from;
        this.data = data;
        this.throwable = throwable;
    }

    public DataFrom getFrom() {
        return from;
    }

    public DataFrom getDataFrom() {
        return from;
    }

    public T getData() {
        return data;
    }

    public Throwable getError() {
        return throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
