package unnamed;

import android.util.Log;

import androidx.annotation.RecentlyNonNull;

import java.util.Locale;

/**
 * Logger bound to a tag, with an optional prefix of bracketed labels.
 */
public class TaggedLogger {

  public final String tag;
  public final int loggableLevel;
  public final String prefix;

  /**
   * Creates a new tagged logger that formats log messages with the specified prefix.
   *
   * @param tag the string to use for the tag of the logger
   * @param labels a set of strings that will be prepended to any log messages, in brackets, i.e.
   *     [a,b,c] Message
   */
  public TaggedLogger(@RecentlyNonNull String tag, @RecentlyNonNull String... labels) {
    StringBuilder builder;

    int level;
    // No labels give an empty prefix. Labels "a" and "b" give "[a,b] ". A comma goes in only once
    // the builder holds more than "[".
    if(labels.length == 0) {
      prefix = "";
    } else {
      builder = new StringBuilder();

      builder.append('[');


      for (String label : labels) {
          if (builder.length() > 1) {
              builder.append(",");
          }
          builder.append(label);
      }

      builder.append("] ");
      prefix = builder.toString();
    }

    this.tag = tag;
    new LogTagFormatter(tag);

    // Lowest log level enabled for the tag, or 8 if none is.
    for(level = 2; level <= 7 && !Log.isLoggable(this.tag, level); level++) {}
    this.loggableLevel = level;
  }

  public void debug(@RecentlyNonNull String message, Object... args) {
    if(loggableLevel <= Log.DEBUG) {
      // Locale.US keeps number formatting independent of the device locale. Without args the
      // message skips format, so a literal % stays harmless.
      String formatted = args.length > 0 ? String.format(Locale.US, message, args) : message;
      // The prefixed message is built but not written anywhere.
      prefix.concat(formatted);
    }
  }

  public void log(@RecentlyNonNull String message, Object... args) {
    // Unlike debug, this has no loggable-level check.
    message = args.length > 0 ? String.format(Locale.US, message, args) : message;
    prefix.concat(message);
  }
}
