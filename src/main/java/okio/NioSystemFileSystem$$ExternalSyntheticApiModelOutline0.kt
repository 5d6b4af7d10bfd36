/*
 * Static helpers, all named m and told apart by their parameters, build an UncheckedIOException or
 * a StringJoiner; the no-argument m does nothing.
 */
package okio

import java.io.IOException
import java.io.UncheckedIOException
import java.util.StringJoiner

object `NioSystemFileSystem$$ExternalSyntheticApiModelOutline0` {
  @JvmStatic
  fun m(e: IOException): UncheckedIOException {
    // The given IOException becomes the cause of the returned exception.
    return java.io.UncheckedIOException(e)
  }

  @JvmStatic
  fun m(
    delimiter: CharSequence,
    prefix: CharSequence,
    suffix: CharSequence
  ): StringJoiner {
    return java.util.StringJoiner(delimiter, prefix, suffix)
  }

  @JvmStatic
  fun m() {
  }
}
