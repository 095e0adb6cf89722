package app.provider;

import com.google.firebase.inject.Provider;

import java.util.Collections;

/** Provider that returns an empty set. */
public final class EmptySetProvider implements Provider {

  @Override
  public final Object get() {
    // Returns the same immutable raw empty set on every call; callers cannot add to it.
    return Collections.EMPTY_SET;
  }
}
