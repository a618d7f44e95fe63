package app.callbacks;

import java.util.Arrays;


@SuppressWarnings({"ResultOfMethodCallIgnored", "unchecked"})
public class NullChecks {

  /**
   * Returns whether two possibly-null values are equal.
   *
   * @param a a value
   * @param b a value
   * @return true if either both values are null or if {@code a.equals(b)}.
   */
  public static boolean equal(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * Ensures that an object reference passed as a parameter to the calling method is not null.
   *
   * @param reference an object reference
   * @throws NullPointerException if {@code reference} is null
   */
  public static void checkNotNull(Object reference) {
    if (reference == null) {
      // The trace is trimmed so that it starts in the caller of checkNotNull.
      throw sanitizeStackTrace(new NullPointerException(), NullChecks.class.getName());
    }
  }

  /**
   * Ensures that an object reference passed as a parameter to the calling method is not null.
   *
   * @param reference an object reference
   * @param errorMessage the name put in front of " must not be null" in the exception message
   * @throws NullPointerException if {@code reference} is null
   */
  public static void checkNotNullWithMessage(Object reference, String errorMessage) {
    if (reference == null) {
      throw sanitizeStackTrace(
          new NullPointerException(concat(errorMessage, " must not be null")),
          NullChecks.class.getName());
    }
  }

  /**
   * Ensures that an object reference passed as a parameter to the calling method is not null.
   *
   * @param reference an object reference
   * @param parameterName the parameter name used in the exception message
   * @throws NullPointerException if {@code reference} is null
   */
  public static void checkParameterNotNull(Object reference, String parameterName) {
    if (reference == null) {
      // Frame 0 is getStackTrace and frame 1 this method, so frame 2 is the method that got null.
      StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[2];
      throw sanitizeStackTrace(
          new NullPointerException(
              "Parameter specified as non-null is null: "
                  + "method "
                  + stackTraceElement.getClassName()
                  + "."
                  + stackTraceElement.getMethodName()
                  + ", parameter "
                  + parameterName),
          NullChecks.class.getName());
    }
  }

  /** Drops the stack frames up to and including the last one of the named class. */
  public static <T extends Throwable> T sanitizeStackTrace(T throwable, String name) {
    StackTraceElement[] stackTrace = throwable.getStackTrace();
    int size = stackTrace.length;

    // Stays -1 when the class never appears, so the whole trace is kept. E.g. frames [NullChecks,
    // NullChecks, Caller] keep only [Caller].
    int lastIntrinsic = -1;
    for (int i = 0; i < size; i++) {
      if (name.equals(stackTrace[i].getClassName())) {
        lastIntrinsic = i;
      }
    }

    throwable.setStackTrace(Arrays.copyOfRange(stackTrace, lastIntrinsic + 1, size));
    return throwable;
  }

  // A null arg is appended as "null", e.g. concat("a", null) gives "anull". A null template
  // likewise becomes "null".
  public static String concat(final String template, final Object arg) {
    final StringBuilder sb = new StringBuilder();
    sb.append(template).append(arg);
    final String s = sb.toString();
    return s;
  }
}
