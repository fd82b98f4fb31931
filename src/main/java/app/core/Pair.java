/*
 * Immutable two-value holder with value equality. equals and hashCode look at both components and
 * treat null safely, and toString prints "(first, second)". component1 and getFirst return the
 * same field, as do component2 and getSecond.
 */
package app.core;

import java.io.Serializable;

/**
 * Serializing a pair succeeds only when both components are themselves serializable.
 */
public final class Pair<F, S> implements Serializable {
   private final F first;
   private final S second;

   public Pair(F first, S second) {
      this.first = first;
      this.second = second;
   }

   public final F component1() {
      return this.first;
   }

   public final S component2() {
      return this.second;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof Pair)) {
            return false;
         }

         // The raw cast checks no type arguments, so pairs with different declared types but equal
         // values are equal.
         Pair pair = (Pair)other;
         // The pairs are unequal only when a component comparison fails. The same instance returns
         // true at once.
         if (!kotlin.jvm.internal.Intrinsics.areEqual(this.first, pair.first) || !kotlin.jvm.internal.Intrinsics.areEqual(this.second, pair.second)) {
            return false;
         }
      }

      // Reached only when the argument is this same instance or when both components compared
      // equal.
      return true;
   }

   public final F getFirst() {
      return this.first;
   }

   public final S getSecond() {
      return this.second;
   }

   /**
    * Consistent with equals: equal components always give equal hashes.
    */
   public int hashCode() {
      Object value = this.first;
      int secondHash = 0;
      int firstHash;
      if (value == null) {
         firstHash = 0;
      } else {
         firstHash = value.hashCode();
      }

      // Null components hash as 0. Hashes 2 and 5 give 2 * 31 + 5 = 67, so swapping the components
      // usually changes the hash.
      int scaled = firstHash * 31;
      value = this.second;
      if (value != null) {
         secondHash = value.hashCode();
      }

      return scaled + secondHash;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append('(');
      builder.append(this.first);
      builder.append(", ");
      builder.append(this.second);
      builder.append(')');
      // Null components print as null, so a pair of "a" and null prints (a, null).
      return builder.toString();
   }
}
