/*
 * Builds the Retrofit request and response converters for WUP calls, and resolves each of them
 * once per method from that method's annotations. requestBodyConverter fixes the servant name and
 * the user id provider, then on each call fills tId and packs the body with WupPacket.request.
 * responseBodyConverter fixes the target type, then on each call unpacks the answer's attributes.
 * Methods without WupMethod get null, so Retrofit asks the next factory.
 */
package com.dralavo.net.wup.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter for WUP calls: a method with {@link WupMethod} sends its body struct as a
 * WUP packet to the servant of its {@link WupServant} (the factory's servant when it has none),
 * after filling a null tId field with the user id of its {@link WupUserId} provider (the
 * factory's provider when it has none). The answer converts to Integer (the return code), to a
 * {@link WupResult} / {@link WupResponse} (code and response struct), or to the response struct.
 */
public final class WupConverterFactory extends Converter.Factory {
    private static final MediaType WUP = MediaType.parse("application/octet-stream");

    private final String servant;
    private final UserIdProvider<?> userIdProvider;

    private WupConverterFactory(String servant, UserIdProvider<?> userIdProvider) {
        this.servant = servant;
        this.userIdProvider = userIdProvider;
    }

    public static WupConverterFactory create(String servant, UserIdProvider<?> userIdProvider) {
        return new WupConverterFactory(servant, userIdProvider);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        WupMethod method = find(methodAnnotations, WupMethod.class);
        if (method == null) {
            return null;
        }
        WupServant wupServant = find(methodAnnotations, WupServant.class);
        String servantName = wupServant != null ? wupServant.value() : servant;
        WupUserId userId = find(methodAnnotations, WupUserId.class);
        // The annotated provider class is created once here, through its no-arg constructor, and
        // reused for every call of this method. A class without an accessible one makes the
        // converter lookup fail with IllegalArgumentException.
        UserIdProvider<?> provider = userId != null ? newProvider(userId.value()) : userIdProvider;
        return value -> {
            // tId is filled before encoding so the packet carries the id; the request object
            // itself is modified.
            fillUserId(value, provider);
            return RequestBody.create(WUP, WupPacket.request(servantName, method.value(), value));
        };
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (find(annotations, WupMethod.class) == null) {
            return null;
        }
        Class<?> raw = getRawType(type);
        boolean wrapped = WupResult.class.isAssignableFrom(raw);
        // For WupResult<Foo> the struct type is Foo; for a plain return type it is that type
        // itself.
        Type dataType = wrapped ? getParameterUpperBound(0, (ParameterizedType) type) : type;
        return body -> {
            Map<String, byte[]> attrs = WupPacket.attributes(body.bytes());
            // The return code sits under the empty attribute name. When that entry is absent,
            // decode returns the prototype 0.
            int code = WupPacket.decode(attrs.get(""), 0);
            // An Integer or int return type wants only the code, so tRsp is never decoded for it.
            if (raw == Integer.class || raw == int.class) {
                return code;
            }
            // Without a tRsp attribute the data is null, and a wrapped result carries that null
            // next to the code.
            Object data = attrs.containsKey("tRsp") ? WupPacket.decode(attrs.get("tRsp"), prototype(getRawType(dataType))) : null;
            return wrapped ? new WupResponse<>(code, data) : data;
        };
    }

    /**
     * Tars reads a value shaped like a given instance, so each target type needs an example.
     * String, Long and Integer get fixed ones; any other struct gets a new instance from its
     * no-arg constructor.
     */
    private static Object prototype(Class<?> type) {
        if (type == String.class) return "";
        if (type == Long.class) return 0L;
        if (type == Integer.class) return 0;
        try {
            return type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no WUP prototype for " + type, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void fillUserId(Object request, UserIdProvider<?> provider) {
        if (request == null || provider == null) {
            return;
        }
        try {
            // getField finds only a public tId, declared or inherited. Without one, the request
            // goes out unchanged.
            Field field = request.getClass().getField("tId");
            // A tId that is already set is left alone; the provider is asked only when the field
            // is null.
            Object id = field.get(request) == null ? provider.provideUserId() : null;
            if (id != null && field.getType().isInstance(id)) {
                field.set(request, id);
            }
        } catch (NoSuchFieldException | IllegalAccessException ignore) {
            // the request has no user id field
        }
    }

    private static UserIdProvider<?> newProvider(Class<? extends UserIdProvider> type) {
        try {
            return type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + type, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <A extends Annotation> A find(Annotation[] annotations, Class<A> type) {
        for (Annotation a : annotations) {
            if (type.isInstance(a)) return (A) a;
        }
        return null;
    }
}
