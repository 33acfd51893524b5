/*
 * Exception carrying the source text and an optional index; getMessage builds "message at index N:
 * source", or "message: source" when index is -1. Null source or message throws
 * NullPointerException, and an index below -1 throws IllegalArgumentException.
 */
package unnamed;

public final class IndexedException extends Exception
{
  private String source;
  private int index;

  public IndexedException(String source, String message, int index)
  {
    super(message);

    if ((source == null) || (message == null)) {
      throw new NullPointerException();
    }

    if (index < -1) {
      throw new IllegalArgumentException();
    }

    this.source = source;
    this.index = index;
  }

  public IndexedException(String source, String message) {
    this(source, message, -1);
  }

  public final String getMessage() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(super.getMessage());

    if (this.index > -1) {
      buffer.append(" at index ");
      buffer.append(this.index);
    }

    buffer.append(": ");
    buffer.append(this.source);

    return buffer.toString();
  }
}
