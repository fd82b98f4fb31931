/*
 * Holds a major.minor.patch version and packs it into one int, which drives equality, hashing and
 * ordering. The constructor rejects any component outside 0..255 through pack. CURRENT is built
 * during static initialization from VersionDefaults, after Companion.
 */
package app.core;

public final class Version implements Comparable {
   public static final Version CURRENT;
   public static final Version.Companion Companion;
   private final int major;
   private final int minor;
   /**
    * One byte per component. For example, 1.7.10 gives 65536 + 1792 + 10 = 67338.
    */
   private final int packed;
   private final int patch;

   static {
      Companion = new Version.Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);
      CURRENT = VersionDefaults.defaultVersion();
   }

   public Version(int major, int minor, int patch) {
      this.major = major;
      this.minor = minor;
      this.patch = patch;
      this.packed = this.pack(major, minor, patch);
   }

   // Packs the three components into one int, one byte each
   private final int pack(int major, int minor, int patch) {
      boolean inRange;
      // Each component is checked against the inclusive range 0..255. For example, Version(1, 256,
      // 0) throws with the message "Version components are out of range: 1.256.0".
      if ((new kotlin.ranges.IntRange(0, 255)).contains(major) && (new kotlin.ranges.IntRange(0, 255)).contains(minor) && (new kotlin.ranges.IntRange(0, 255)).contains(patch)) {
         inRange = true;
      } else {
         inRange = false;
      }

      if (inRange) {
         // Because each component is below 256 the bytes don't overlap, so numeric order of packed
         // matches ordering by major, then minor, then patch.
         return (major << 16) + (minor << 8) + patch;
      } else {
         StringBuilder message = new StringBuilder();
         message.append("Version components are out of range: ");
         message.append(major);
         message.append('.');
         message.append(minor);
         message.append('.');
         message.append(patch);
         throw new IllegalArgumentException(message.toString().toString());
      }
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         Version version;
         if (other instanceof Version) {
            version = (Version)other;
         } else {
            version = null;
         }

         if (version == null) {
            return false;
         } else {
            // Comparing packed is the same as comparing all three components, because packing is
            // one-to-one within the range.
            return this.packed == version.packed;
         }
      }
   }

   public int compareVersion(Version other) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(other, "other");
      // This cannot overflow, since packed lies in 0..16777215. For example, 1.7.10 compared with
      // 1.8.0 gives 67338 - 67584 = -246, which is negative.
      return this.packed - other.packed;
   }

   public int compareTo(Object other) {
      // Throws ClassCastException when other is not a Version.
      return this.compareVersion((Version)other);
   }

   public int hashCode() {
      return this.packed;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.major);
      builder.append('.');
      builder.append(this.minor);
      builder.append('.');
      builder.append(this.patch);
      return builder.toString();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }
   }
}
