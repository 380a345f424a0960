// Stand-in for DataFixerUpper's DataResult (not served): a working replacement written from its callers.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** Either a value or an error message (with an optional partial value). */
public final class DataResult<R> {
    /**
     * No Lifecycle is carried here, unlike DataFixerUpper, where every success and error also
     * holds one.
     */
    public record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) {
        public String message() { return messageSupplier.get(); }
    }

    private final R value;
    private final Error<R> error;

    private DataResult(R value, Error<R> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }

    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, new Error<>(message, Optional.empty())); }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) { return new DataResult<>(null, new Error<>(message, Optional.ofNullable(partial))); }

    public boolean isSuccess() { return error == null; }

    public boolean isError() { return error != null; }

    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }

    public Optional<Error<R>> error() { return Optional.ofNullable(error); }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error == null) return Optional.ofNullable(value);
        onError.accept(error.message());
        return error.partialValue();
    }

    public Optional<R> resultOrPartial() { return error == null ? Optional.ofNullable(value) : error.partialValue(); }

    public R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (error != null) throw exception.apply(error.message());
        return value;
    }

    public R orElse(R other) { return error == null ? value : other; }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        if (error == null) return success(f.apply(value));
        return new DataResult<>(null, new Error<>(error.messageSupplier(), error.partialValue().map(f)));
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (error == null) return f.apply(value);
        // This drops any partial value, whereas DataFixerUpper's flatMap feeds the partial value
        // into f and keeps f's result as the new partial.
        return (DataResult<T>) new DataResult<>(null, new Error<>(error.messageSupplier(), Optional.empty()));
    }

    public DataResult<R> mapError(UnaryOperator<String> f) {
        if (error == null) return this;
        Supplier<String> old = error.messageSupplier();
        return new DataResult<>(null, new Error<>(() -> f.apply(old.get()), error.partialValue()));
    }

    public DataResult<R> ifSuccess(Consumer<? super R> action) {
        if (error == null) action.accept(value);
        return this;
    }

    public DataResult<R> ifError(Consumer<? super Error<R>> action) {
        if (error != null) action.accept(error);
        return this;
    }

    @Override
    public String toString() { return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.message() + "']"; }
}
