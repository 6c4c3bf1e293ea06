/*
 * Plain holder pairing an error message and reason code with an optional IOException; the
 * two-argument constructor leaves exc null.
 */
package flap;

import java.io.IOException;

class FlapError {
  public String msg;
  public int reason;
  public IOException exc;

  FlapError(String msg, int reason, IOException exc) {
    this.msg = msg;
    this.reason = reason;
    this.exc = exc;
  }

  FlapError(String msg, int reason) {
    this.msg = msg;
    this.reason = reason;
    this.exc = null;
  }
}
