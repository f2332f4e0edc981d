package cache;

/** Makes the cache entry of one response, by its class and key. */
public interface CacheFactory {
    <T> Entry<T> create(Class<T> type, String key);

    /** One cached response: null when none is kept. */
    interface Entry<T> {
        T read();

        void write(T value);
    }
}
