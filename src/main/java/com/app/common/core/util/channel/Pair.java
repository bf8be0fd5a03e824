/*
 * Immutable generic two-value holder, visible only within its package, with value-based equals and
 * hashCode that both accept null components.
 */
package com.app.common.core.util.channel;

final class Pair<A,B> {

    private final A first;
    private final B second;

    private Pair(A a, B b) {
        first = a;
        second = b;
    }

    public static <A, B> Pair<A, B> of(A a, B b) {
        return new Pair<A, B>(a, b);
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((first == null) ? 0 : first.hashCode());
        result = prime * result
                + ((second == null) ? 0 : second.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class; because Pair is final, this accepts only Pair instances.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Pair other = (Pair) obj;
        // Each component is compared with equals, and two nulls count as equal.
        if (first == null) {
            if (other.first != null) {
                return false;
            }
        } else if (!first.equals(other.first)) {
            return false;
        }
        if (second == null) {
            if (other.second != null) {
                return false;
            }
        } else if (!second.equals(other.second)) {
            return false;
        }
        return true;
    }

}
