package com.android.common.download;

public class Pair<F, S> {
	public final F mFirst;
	public final S mSecond;

	public Pair(F first, S second) {
		this.mFirst = first;
		this.mSecond = second;
	}

	public boolean equals(Object o) {
		boolean result = false;
		if (o == this) {
			result = true;
		} else if (!(o instanceof Pair)) {
			result = false;
		} else {
			Pair other;
			try {
				other = (Pair) o;
			} catch (ClassCastException e) {
				return false;
			}
			if ((this.mFirst.equals(other.mFirst))
					&& (this.mSecond.equals(other.mSecond)))
				result = true;
			else
				result = false;
		}
		return result;
	}

	public int hashCode() {
		// Both fields must be non-null here and in equals; for example, hashes 1 and 2 give (31 +
		// 1) * 31 + 2 = 994.
		int hash = 31 + this.mFirst.hashCode();
		return hash * 31 + this.mSecond.hashCode();
	}

	public static <A, B> Pair<A, B> create(A a, B b) {
		return new Pair<A, B>(a, b);
	}
}
