// Stand-in for MultiBlockSystem: an amount of a resource.
package com.multiblocksystem.api.amount;

public record Amount(long value) implements Comparable<Amount> {

    public static final Amount ZERO = new Amount(0);

    public static Amount of(long value) {
        return new Amount(value);
    }

    public Amount add(Amount other) {
        return new Amount(value + other.value);
    }

    public Amount subtract(Amount other) {
        return new Amount(value - other.value);
    }

    public Amount min(Amount other) {
        return value <= other.value ? this : other;
    }

    @Override
    public int compareTo(Amount other) {
        return Long.compare(value, other.value);
    }

    public boolean isZero() {
        return value == 0;
    }

    public boolean isNegative() {
        return value < 0;
    }

    public boolean isPositive() {
        return value > 0;
    }

    public long toLong() {
        return value;
    }
}
