// Stand-in for the host's service base class with a lifetime.
package com.jetbrains.rd.platform.util.idea

import com.jetbrains.rd.util.lifetime.Lifetime

abstract class LifetimedService {
  protected val serviceLifetime = Lifetime()
}
