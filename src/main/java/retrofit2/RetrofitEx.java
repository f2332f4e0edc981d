package retrofit2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import okhttp3.OkHttpClient;

/**
 * A Retrofit whose create serves an interface through its twin named {@code <Name>_Internal} in
 * the same package when there is one (a nested interface Outer.Name looks for
 * {@code <package>.Name_Internal}), calling the twin's method of the same name and parameters.
 * Without a twin it is plain Retrofit.
 */
public final class RetrofitEx {
    private final Retrofit retrofit;

    private RetrofitEx(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        Class<?> twin;
        try {
            String pkg = service.getPackage() == null ? "" : service.getPackage().getName() + ".";
            twin = Class.forName(pkg + service.getSimpleName() + "_Internal", true, service.getClassLoader());
        } catch (ClassNotFoundException e) {
            return retrofit.create(service);
        }
        Object impl = retrofit.create(twin);
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(impl, args);
            }
            Method target = twin.getMethod(method.getName(), method.getParameterTypes());
            try {
                return target.invoke(impl, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    public static final class Builder {
        private final Retrofit.Builder builder = new Retrofit.Builder();

        public Builder client(OkHttpClient client) {
            builder.client(client);
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            builder.baseUrl(baseUrl);
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            builder.addConverterFactory(factory);
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            builder.addCallAdapterFactory(factory);
            return this;
        }

        public RetrofitEx build() {
            return new RetrofitEx(builder.build());
        }
    }
}
