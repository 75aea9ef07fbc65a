/*
 * Retrofit call adapter factory that lets the RxJava 2 adapter factory build each reactive call,
 * then wraps the result so any error the stream emits is replaced by a RetrofitException. Retrofit
 * calls get for each service method, and get pairs the Retrofit instance with the delegate's
 * adapter. When a call runs, adapt first lets the delegate build the Rx type. It then attaches
 * onErrorResumeNext, which passes each throwable through toRetrofitException. Subscribers
 * therefore see one exception type, whether the failure was an HTTP status, an I/O problem or
 * something else.
 */
package de.calbezo.core.api;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.functions.Function;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

class ErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
    /**
     * Delegate that does the real Rx adaptation; this class only adds error mapping on top of its
     * output.
     */
    private final RxJava2CallAdapterFactory rxJavaFactory;

    private ErrorHandlingCallAdapterFactory() {
        // The delegate factory is created with the scheduler returned by Schedulers.io(), so every adapted
        // call is bound to that scheduler.
        rxJavaFactory = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());
    }

    /**
     * The constructor is private, so this is the only way to obtain an instance, for example when
     * registering it as a call adapter factory on a Retrofit builder.
     */
    public static CallAdapter.Factory create() {
        return new ErrorHandlingCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit lRetrofit) {
        // The Retrofit instance is kept so that httpError can later be given it along with the
        // failed response.
        return new ErrorHandlingCallAdapter(lRetrofit, rxJavaFactory.get(type, annotations, lRetrofit));
    }

    //wraps the RxJava call adapter to convert its errors to RetrofitException
    private static class ErrorHandlingCallAdapter<R> implements CallAdapter<R, Object> {
        private final Retrofit retrofit;
        /**
         * Adapter chosen by the RxJava factory for this method's return type; responseType and
         * adapt both defer to it.
         */
        private final CallAdapter<R, Object> delegate;

        ErrorHandlingCallAdapter(final Retrofit lRetrofit,
                                 final CallAdapter<R, Object> lDelegate) {
            retrofit = lRetrofit;
            delegate = lDelegate;
        }

        @Override
        public Type responseType() {
            // Retrofit uses this type to pick the body converter, so it must match what the
            // delegate expects or responses would be converted to the wrong type.
            return delegate.responseType();
        }

        //wrap retrofit error to custom retrofit error
        private RetrofitException toRetrofitException(final Throwable lThrowable) {
            // Order of checks matters: HttpException carries a Response with the request URL,
            // IOException covers network failures such as a socket timeout, and anything else,
            // such as a converter RuntimeException, becomes unexpectedError.
            if (lThrowable instanceof HttpException) {
                final Response response = ((HttpException) lThrowable).response();
                return RetrofitException.httpError(response.raw().request().url().toString(), response, retrofit);
            } else if (lThrowable instanceof IOException) {
                return RetrofitException.networkError((IOException) lThrowable);
            } else {
                return RetrofitException.unexpectedError(lThrowable);
            }
        }

        //wrap Rx stream errors to retrofit exception
        @Override
        public Object adapt(final Call<R> call) {
            // The delegate decides the concrete Rx type from the method's declared return type;
            // each branch below matches one such type and adds the same error mapping.
            final Object o = delegate.adapt(call);
            if (o instanceof Flowable) {
                return ((Flowable) o).onErrorResumeNext(new Function<Throwable, Flowable>() {
                    @Override
                    public Flowable apply(final Throwable throwable) {
                        return Flowable.error(toRetrofitException(throwable));
                    }
                });
            }
            if (o instanceof Single) {
                return ((Single) o).onErrorResumeNext(new Function() {
                    @Override
                    public Single apply(final Object throwable) {
                        return Single.error(toRetrofitException((Throwable) throwable));
                    }
                });
            }
            if (o instanceof Maybe) {
                return ((Maybe) o).onErrorResumeNext(new Function() {
                    @Override
                    public Maybe apply(final Object throwable) {
                        return Maybe.error(toRetrofitException((Throwable) throwable));
                    }
                });
            }
            if (o instanceof Completable) {
                return ((Completable) o).onErrorResumeNext(new Function<Throwable, Completable>() {
                    @Override
                    public Completable apply(final Throwable throwable) {
                        return Completable.error(toRetrofitException(throwable));
                    }
                });
            }
            if (o instanceof Observable) {
                return ((Observable) o).onErrorResumeNext(new Function() {
                    @Override
                    public Observable apply(final Object throwable) {
                        return Observable.error(toRetrofitException((Throwable) throwable));
                    }
                });
            }
            // A value that is none of the five Rx types is returned as the delegate built it,
            // without error mapping.
            return o;
        }
    }
}
