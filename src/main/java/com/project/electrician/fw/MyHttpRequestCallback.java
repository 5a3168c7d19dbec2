package com.project.electrician.fw;

import com.project.electrician.bizentity.AppResponseData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

// Callers subclass it anonymously with a concrete T, so T can be read back for parsing.
public abstract class MyHttpRequestCallback<T> {
    public abstract void onLoadResponse(AppResponseData<T> resp);

    public abstract void onLoadNetException(Exception e, AppResponseData<T> resp);

    public Type getResultType() {
        Type sup = getClass().getGenericSuperclass();
        return ((ParameterizedType) sup).getActualTypeArguments()[0];
    }
}
